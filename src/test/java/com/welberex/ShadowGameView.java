package com.welberex;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Test support: records the calls that GameView makes into the native engine, each as its name
 * and arguments, e.g. "nativeOnRated 0". Use with @Config(shadows = ShadowGameView.class).
 */
@Implements(GameView.class)
public class ShadowGameView extends ShadowGLSurfaceView
{
	public static final List<String> Calls = new ArrayList<String>();

	@Implementation
	protected void nativeInit(GameActivity activity, int textureCompressionType, String dataFolder) { Calls.add("nativeInit " + textureCompressionType); }
	@Implementation
	protected void nativeOnEditTextChanged(String text) { Calls.add("nativeOnEditTextChanged " + text); }
	@Implementation
	protected void nativeOnDestroy() { Calls.add("nativeOnDestroy"); }
	@Implementation
	protected void nativeOnKeyEvent(int action, int keyCode, int unicodeChar) { Calls.add("nativeOnKeyEvent " + action + " " + keyCode); }
	@Implementation
	protected void nativeOnRated(int choice) { Calls.add("nativeOnRated " + choice); }
	@Implementation
	protected void nativeOnResumeMusic() { Calls.add("nativeOnResumeMusic"); }
	@Implementation
	protected void nativeOnPauseMusic() { Calls.add("nativeOnPauseMusic"); }
	@Implementation
	protected void nativeOnAdColonyV4VCReward(int amount) { Calls.add("nativeOnAdColonyV4VCReward " + amount); }
	@Implementation
	protected void nativeOnFlurryReward(String currency, int amount) { Calls.add("nativeOnFlurryReward " + currency + " " + amount); }
}
