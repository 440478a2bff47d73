/*
 * Checks FirsActivity's device, network, app and file queries against Robolectric's shadow
 * services. These cover the unique id and A/B segment, country, free memory, connectivity, version
 * and locale, expansion patch, download manager settings, resource values overridden by system
 * properties, asset descriptors, and JPEG to PNG conversion.
 */
package com.welberex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.net.*;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.azakh.zge.AssetsFileDescriptorData;
import com.evvitra.elki1914.FirsActivity;
import com.evvitra.elki1914.Host;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceQueriesTest
{
	@Test
	public void deviceAndNetwork() throws Exception
	{
		FirsActivity a = Host.Start().get();
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// With no device id set, the id part prints as null and is followed by the Android id.
		assertEquals("UID:nullabc", a.GetUniqueId());
		assertEquals(1, a.GetABSegmentIdx()); // negative odd hash
		shadowOf(tm).setDeviceId("350000");
		// Setting a device id moves the segment from 1 to 0.
		assertEquals(0, a.GetABSegmentIdx());
		shadowOf(tm).setSimCountryIso("ru");
		shadowOf(tm).setNetworkCountryIso("de");
		// The SIM country wins when it is set.
		assertEquals("ru", a.CountryIsoCode());
		shadowOf(tm).setSimCountryIso("");
		// An empty SIM country falls back to the network country.
		assertEquals("de", a.CountryIsoCode());

		assertTrue(a.GetFreeMemorySize() > 0);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// By default no connected Wi-Fi network info exists.
		assertFalse(a.IsWifiConnected());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(a.IsWifiConnected());
		assertTrue(a.isOnline());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, isOnline is false even though connected Wi-Fi info is still set.
		assertFalse(a.isOnline());
	}

	@Test
	@Config(qualifiers = "fr")
	public void appAndSettings() throws Exception
	{
		FirsActivity a = Host.Start().get();
		// The fr qualifier makes ActualLanguage report fr.
		assertEquals("1.0 1 fr", a.GetAppVersion() + " " + a.GetAppVersionCode() + " " + a.ActualLanguage());
		assertFalse(a.HasExpansionPatch());
		Bundle meta = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData;
		meta.putString("EXPANSION_VERSION_CODE_PATCH", "0");
		// A patch version of 0 counts as no patch; 2 counts as a patch.
		assertFalse(a.HasExpansionPatch());
		meta.putString("EXPANSION_VERSION_CODE_PATCH", "2");
		assertTrue(a.HasExpansionPatch());

		// Before any GL extensions are given, the texture kind is uni.
		assertEquals(Arrays.asList("elki1914", "1.0", "uni"), Arrays.asList(a.DownloadManagerProperties()));
		a.GetPackFilesManager().SetUpGLExtensionsString("GL_OES_compressed_ETC1_RGB8_texture GL_AMD_compressed_ATC_texture");
		// With both ETC1 and ATC in the string, atc is chosen.
		assertEquals("atc", a.DownloadManagerProperties()[2]);
		assertEquals("ok-app-key adcolony-zone-id", a.GetOdnoklassnikiAppKey() + " " + a.getAdColonyZoneId());
		try
		{
			System.setProperty("useLocalDownloadableResources", "Yes");
			System.setProperty("flurryAPIKey", "K");
			// A system property overrides the resource value of the same name.
			assertEquals("K", a.GetResValue("flurryAPIKey"));
			// The comparison is case-sensitive: Yes gives false, and only yes gives true.
			assertFalse(a.UseLocalDownloadableResources());
			System.setProperty("useLocalDownloadableResources", "yes");
			assertTrue(a.UseLocalDownloadableResources());
		}
		finally
		{
			System.clearProperty("useLocalDownloadableResources");
			System.clearProperty("flurryAPIKey");
		}

		byte[] head = new byte[15];
		AssetsFileDescriptorData d = a.GetAssetsFileDescriptorData("TOMBLITZ2.db");
		FileInputStream in = new FileInputStream(d.m_descriptor);
		in.getChannel().position(d.m_startOffset);
		in.read(head);
		// The asset's first 15 bytes are the SQLite header text, and its descriptor covers 4096
		// bytes starting at m_startOffset within the file.
		assertEquals("SQLite format 3 4096", new String(head, "US-ASCII") + " " + d.m_length);
		FileOutputStream out = new FileOutputStream(a.GetDeviceUpdatableResourcesFolder() + "TOMBLITZ2.db");
		out.write(head);
		out.close();
		d = a.GetAssetsFileDescriptorData("TOMBLITZ2.db"); // a data file comes first
		// The copied data file holds only the 15 header bytes, so its descriptor starts at 0 with
		// length 15.
		assertEquals("0 15", d.m_startOffset + " " + d.m_length);
		// A name found neither among data files nor among assets gives null.
		assertNull(a.GetAssetsFileDescriptorData("none.pak"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void jpegToPng() throws Exception
	{
		GameActivity a = Host.Start().get();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		byte[] png = a.ConvertJpgToSquarePng(jpg.toByteArray());
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		// A 64x48 JPEG comes out square at 48x48. Bytes 1 to 3 of any PNG file read PNG.
		assertEquals("48x48 PNG", b.getWidth() + "x" + b.getHeight() + " " + new String(png, 1, 3, "US-ASCII"));
		png = a.ConvertJPGtoPNG(jpg.toByteArray());
		// The plain conversion keeps the original width of 64.
		assertEquals(64, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// Bytes that do not decode as an image give null.
		assertNull(a.ConvertJpgToSquarePng(new byte[] { 1, 2, 3 }));
	}
}
