package com.welberex;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view (layout engine, id GameView): its renderer draws through the engine.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * What the view tells its activity.
	 */
	public interface GameViewCB
	{
		/**
		 * Called when the GL surface is created, with the GL extension string.
		 */
		void OnGLReady(String glExtensionString);
	}

	private GameActivity m_activity = null;
	private GameViewCB m_cb = null;
	private int m_textureCompressionType = 1;
	private volatile boolean m_nativeInited = false;

	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * GL ES 2 when the activity supports it. The renderer runs on GL's own thread.
	 */
	public void Init(Activity activity, GameViewCB cb)
	{
		m_activity = (GameActivity) activity;
		m_cb = cb;
		if (m_activity.IsSupportedGles2())
			setEGLContextClientVersion(2);
		setRenderer(this);
	}

	public void setTextureCompressionType(int type)
	{
		m_textureCompressionType = type;
	}

	/**
	 * Runs on the caller's thread (StartGame holds its lock over it). The engine then loads the
	 * game on the GL thread, telling the activity through SetProgressValue, StopLogos and
	 * requestShowGameView.
	 */
	public void StartNativeInit()
	{
		nativeInit(m_activity, m_textureCompressionType, AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources());
		m_nativeInited = true;
	}

	public boolean IsNativeInited()
	{
		return m_nativeInited;
	}

	/**
	 * The loading screen, or the game when the engine is ready (see launchLoadingScreen).
	 */
	public void afterLogos()
	{
		m_activity.launchLoadingScreen();
	}

	public void OnEditTextChanged(String text)
	{
		nativeOnEditTextChanged(text);
	}

	public void onStart()
	{
		if (m_nativeInited)
			nativeOnStart();
	}

	public void onStop()
	{
		if (m_nativeInited)
			nativeOnStop();
	}

	public void onFocusChanged(boolean hasFocus)
	{
		if (m_nativeInited)
			nativeOnFocusChanged(hasFocus);
	}

	// Renderer, on the GL thread; a new surface (after a lost context) has the engine reload.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		m_cb.OnGLReady(gl.glGetString(GL10.GL_EXTENSIONS));
		if (m_nativeInited)
			nativeOnSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if (m_nativeInited)
			nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (m_nativeInited)
			nativeOnDrawFrame();
	}

	// Calls into the native engine
	private native void nativeInit(GameActivity activity, int textureCompressionType, String dataFolder);
	private native void nativeOnEditTextChanged(String text);
	private native void nativeOnStart();
	private native void nativeOnStop();
	private native void nativeOnFocusChanged(boolean hasFocus);
	private native void nativeOnSurfaceCreated();
	private native void nativeOnSurfaceChanged(int width, int height);
	private native void nativeOnDrawFrame();
	public native void nativeOnDestroy();
	public native void nativeOnKeyEvent(int action, int keyCode, int unicodeChar);
	public native void nativeOnRated(int choice);
	public native void nativeOnResumeMusic();
	public native void nativeOnPauseMusic();
	public native void nativeOnAdColonyV4VCReward(int amount);
	public native void nativeOnFlurryReward(String currency, int amount);
}
