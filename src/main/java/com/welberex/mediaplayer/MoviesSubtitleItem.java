/*
 * Holds one timed subtitle and lets it pass through a Parcel between Android components.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order: text, then start,
 * then end.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subtitle: its text shows from m_start (inclusive) to m_end (exclusive), in ms of the movie.
 */
public class MoviesSubtitleItem implements Parcelable
{
	public String m_text;
	public int m_start;
	public int m_end;

	public MoviesSubtitleItem(String text, int start, int end)
	{
		m_text = text;
		m_start = start;
		m_end = end;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_text);
		dest.writeInt(m_start);
		dest.writeInt(m_end);
	}

	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>()
	{
		public MoviesSubtitleItem createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the first readInt gives the start and the
			// second gives the end, matching the write order.
			return new MoviesSubtitleItem(in.readString(), in.readInt(), in.readInt());
		}

		public MoviesSubtitleItem[] newArray(int size)
		{
			return new MoviesSubtitleItem[size];
		}
	};
}
