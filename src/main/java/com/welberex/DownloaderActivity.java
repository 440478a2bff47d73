/*
 * Lists the data files still missing from the data folder, then hands their URLs to an AsyncTask
 * that fetches them one after another off the UI thread. The task posts progress to the bar on the
 * UI thread and, when it ends, sets the activity's result and finishes it; the back button cancels
 * the task and finishes at once. When engine reporting is on, a timed download event starts in
 * onCreate and ends on the back press or when the task completes.
 */
package com.welberex;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.welberex.statistics.FlurryReportAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the game data files that are still missing into the data folder. Result 1 when all
 * are there, 2 when a download failed or the player backed out (request code 1 of GameActivity).
 */
public class DownloaderActivity extends Activity
{
	private static final int RESULT_DONE = 1;
	private static final int RESULT_FAILED = 2;

	private ProgressBar mProgressBar = null;
	private DownloadTask mTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		mProgressBar = (ProgressBar) findViewById(R.id.DownloadProgressBar);

		// Only files not yet in the data folder are fetched; with none missing the task gets an
		// empty array and ends at once with result 1.
		ArrayList<String> urls = new ArrayList<String>();
		for (String url : ResValuesManager.getUrls(this, AppData.GetPackFilesManager()))
		{
			if (AppData.GetPackFilesManager().IsNeedFile(url))
				urls.add(url);
		}
		// 100 units per file: with 3 missing files the maximum is 300 and file i fills i*100 to
		// i*100+100.
		mProgressBar.setMax(urls.size() * 100);
		if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
			FlurryReportAPI.SendEvent(getString(R.string.DownloadTimeEvent), new HashMap<String, String>(), true);
		mTask = new DownloadTask();
		mTask.execute(urls.toArray(new String[urls.size()]));
	}

	@Override
	public void onBackPressed()
	{
		// The running read is not interrupted; the loop sees isCancelled and stops, and a
		// cancelled task never reaches onPostExecute, so this result stands.
		mTask.cancel(false);
		if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
		{
			FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
			FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.CANCELED, null);
		}
		setResult(RESULT_FAILED);
		finish();
	}

	/**
	 * Gives null when every file is saved, otherwise the error message. Each file is written under
	 * a temporary name and renamed when complete, so a broken download leaves no data file.
	 * Progress is 100 a file.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... urls)
		{
			String folder = AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources();
			for (int i = 0; i < urls.length && !isCancelled(); i++)
			{
				// Named by the URL's last path segment, as IsNeedFile checks it, so a saved file
				// is not fetched again.
				File file = new File(folder + Uri.parse(urls[i]).getLastPathSegment());
				File part = new File(file.getPath() + ".part");
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(urls[i]).openConnection();
					long length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					long done = 0;
					int read;
					try
					{
						while (!isCancelled() && (read = in.read(buffer)) != -1)
						{
							out.write(buffer, 0, read);
							done += read;
							// Example: second file (i=1), 50 of 200 bytes read gives 100+25=125.
							// With no length known the bar stays at the file's start.
							publishProgress(i * 100 + (length > 0 ? (int) (done * 100 / length) : 0));
						}
					}
					finally
					{
						out.close();
						in.close();
					}
					// With no length from the server (-1) any amount read is accepted.
					if (isCancelled() || (length >= 0 && done != length) || !part.renameTo(file))
						throw new IOException("Download failed: " + urls[i]);
				}
				catch (IOException e)
				{
					part.delete();
					// The first failure ends the task; files saved earlier stay, so a later run
					// fetches only the rest.
					return e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			mProgressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String error)
		{
			if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
			{
				FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
				if (error != null)
					FlurryReportAPI.ReportDowloadEvent(DownloaderActivity.this, FlurryReportAPI.DownloadEventValue.FAILED, error);
			}
			setResult(error == null ? RESULT_DONE : RESULT_FAILED);
			finish();
		}
	}
}
