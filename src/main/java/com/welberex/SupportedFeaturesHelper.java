/*
 * Keeps the application context from Init and answers each feature query by looking up its bool
 * setting through ResValuesManager on every call, so nothing is cached and a Java system property
 * of the same name can turn a feature on or off. A query can return true only once Init has run.
 */
package com.welberex;

import android.app.Activity;
import android.content.Context;

/**
 * The game's features, each a bool setting of the same name as its query (see res/values). Before
 * Init every feature is off.
 */
public class SupportedFeaturesHelper
{
	private static Context m_context = null;

	public static void Init(Activity activity)
	{
		// The application context rather than the activity, so this static field does not keep a
		// destroyed activity alive.
		m_context = activity.getApplicationContext();
	}

	private static boolean IsOn(String feature)
	{
		// A null context gives false without touching resources; a setting missing from the
		// resources gives false, as does any property value other than "true" (case ignored).
		return m_context != null && ResValuesManager.getBoolValue(m_context, feature);
	}

	public static boolean isApkExpansionsSupported() { return IsOn("isApkExpansionsSupported"); }
	public static boolean isFlurryReportFromEngineDisabled() { return IsOn("isFlurryReportFromEngineDisabled"); }
	public static boolean isPushWooshSupported() { return IsOn("isPushWooshSupported"); }
	public static boolean isSponsropayEnabled() { return IsOn("isSponsropayEnabled"); }
	public static boolean isFacebookEnabled() { return IsOn("isFacebookEnabled"); }
	public static boolean isOdnoklassnikiEnabled() { return IsOn("isOdnoklassnikiEnabled"); }
	public static boolean isVkontakteEnabled() { return IsOn("isVkontakteEnabled"); }
	public static boolean AreGooglePlayServicesEnabled() { return IsOn("AreGooglePlayServicesEnabled"); }
	public static boolean isChartBoostEnabled() { return IsOn("isChartBoostEnabled"); }
	public static boolean isWelberexPropertiesEnabled() { return IsOn("isWelberexPropertiesEnabled"); }
	public static boolean isAmazonVersion() { return IsOn("isAmazonVersion"); }
	public static boolean isKontagentEnabled() { return IsOn("isKontagentEnabled"); }
	public static boolean isWelberexStatisticsEnabled() { return IsOn("isWelberexStatisticsEnabled"); }
	public static boolean isLeadBoltSupported() { return IsOn("isLeadBoltSupported"); }
	public static boolean isAdColonyEnabled() { return IsOn("isAdColonyEnabled"); }
	public static boolean isAutorotateSupported() { return IsOn("isAutorotateSupported"); }
	public static boolean isGettingReferrerEnabled() { return IsOn("isGettingReferrerEnabled"); }
}
