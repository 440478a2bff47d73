package com.welberex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that stays for the given number of seconds: it is shown again each second (a toast
 * lasts only a few) until the time is up or hide is called.
 */
public class CustomToast
{
	private static final long SHOW_STEP_MS = 1000;

	private final Toast m_toast;
	private final long m_durationMs;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private long m_hideTime = 0;

	private final Runnable m_keepShown = new Runnable()
	{
		@Override
		public void run()
		{
			if (SystemClock.uptimeMillis() >= m_hideTime)
			{
				hide();
				return;
			}
			m_toast.show();
			m_handler.postDelayed(this, Math.min(SHOW_STEP_MS, m_hideTime - SystemClock.uptimeMillis()));
		}
	};

	private CustomToast(Toast toast, long durationMs)
	{
		m_toast = toast;
		m_durationMs = durationMs;
	}

	public static CustomToast makeToast(Context context, String message, float seconds)
	{
		return new CustomToast(Toast.makeText(context, message, Toast.LENGTH_SHORT), (long) (seconds * 1000));
	}

	public void setGravity(int gravity, int xOffset, int yOffset)
	{
		m_toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show()
	{
		m_hideTime = SystemClock.uptimeMillis() + m_durationMs;
		m_keepShown.run();
	}

	public void hide()
	{
		m_handler.removeCallbacks(m_keepShown);
		m_toast.cancel();
	}
}
