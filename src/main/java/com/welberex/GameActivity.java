/*
 * Hosts a native game inside an Android activity and connects it to the platform, ad, payment,
 * social and statistics SDKs. onCreate loads the native libraries once per process, registers
 * crash reporting, creates the helpers that SupportedFeaturesHelper flags allow, and builds the
 * layout. When GameView reports that GL is ready, the pack files manager checks resolutions. It
 * then either loads the game or starts DownloaderActivity, whose result comes back through
 * onActivityResult into afterDownload. LoadGame copies the database asset if it is missing, starts
 * native init and runs the logo splash chain in AnimateBackground. Work that may arrive off the UI
 * thread is posted to mHandler or sent as codes to mViewCommandHandler, and lifecycle callbacks
 * are forwarded to GameView and to whichever SDK helpers were created.
 */
package com.welberex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welberex.Billing.MoneyBankListener;
import com.welberex.biglib.facades.AnalyticsFacade;
import com.welberex.biglib.payments.PaymentFacade;
import com.welberex.biglib.utils.sponsorpay.SponsorPayHelper;
import com.welberex.platform.AwPlatform;
import com.welberex.properties.WelberexProperties;
import com.welberex.socialconnect.FacebookSC;
import com.welberex.socialconnect.GoogleServicesSC;
import com.welberex.socialconnect.OdnoklassnikiSC;
import com.welberex.socialconnect.VkontakteSC;
import com.welberex.sponsorpay.CurrencyListener;
import com.welberex.sponsorpay.SponsorpayHandler;
import com.welberex.statistics.WelberexStatisticsAPI;
import com.welberex.statistics.FlurryReportAPI;
import com.welberex.statistics.KontagentAPI;
import com.welberex.subscriber.SubscriberActivity;
import com.azakh.zge.AssetsFileDescriptorData;
import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import junit.framework.Assert;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.NativeCrashManager;

public abstract class GameActivity extends Activity implements TextWatcher, GameView.GameViewCB
{
	/**
	 * Key of the first-run flag read in onStart; its default of true makes a missing key count as
	 * the first run.
	 */
	private static final String FIRST_RUN_PREFERENCES_VALUE_ID = "FirstRun";
	
	/**
	 * Name of the private SharedPreferences file that holds the first-run flag.
	 */
	private static final String USER_DETAILS_PREFERENCES_ID = "UserDetails";

	// This is simple tag for Log class (main tag for all messages for almost)
	protected static final String LOG_TAG = "GameActivity"; 
    
	//errors
    protected static final int ERR_BILLING_RESPONSE = -1;	
	

	//native calls values
    protected static final int URL_MORE_GAMES = 0;
    /**
     * Ids accepted by ShowBrowser(int); any other id leaves the URL null.
     */
    protected static final int URL_RATE_ME = 2;
    
    /**
     * Message codes for mViewCommandHandler: the what field of each empty message picks a branch
     * of its switch, and a code with no matching case does nothing.
     */
    protected static final int EDIT_SHOW = 0;
    protected static final int EDIT_HIDE = 1;
    protected static final int SPLASH_SHOW = 2;
    protected static final int SPLASH_HIDE = 3;
    protected static final int RATE_SHOW = 4;
    protected static final int SUBSCRIBER_SHOW = 5;
    protected static final int LOADING_SCREEN_SHOW = 6;
    protected static final int GAME_FEED_HIDE = 7;
    protected static final int GAME_FEED_SHOW = 8;
    protected static final int ENABLE_OPEN_FEINT = 9;
    protected static final int ALERT_SHOW = 20;
    
    protected static final int REQUEST_PURCHASE_FORTUMO = 11;
    
    protected static final int OTHER = 6;
    
    protected static final int SUBMIT_HIGH_SCORE = 30;
    protected static final int RETRIEVE_SCORE = 31;
    /**
     * Sent by requestShowGameView; the handler answers it with showGameLayout on the handler's
     * thread.
     */
    protected static final int GAME_SCREEN_SHOW = 32;
    
    /**
     * Drawable ids for the splash logos, zero until localizePictures fills them; setupLogoSplashes
     * calls localizePictures before StartLogos reads mResLogoWelberex.
     */
    protected int mResLogoWelberex = 0; 
    protected int mResLogoFridays = 0;  
    /**
     * Background drawn by launchLoadingScreen; also filled by localizePictures.
     */
    private int mResLoadingScreen = 0;
    
    /**
     * Static, so it outlives a recreated activity instance and keeps loadNativeLibs and
     * setupNativeCrashHandler to one run per process.
     */
    static private boolean mNativeLoaded = false;
	/**
	 * Logo drawables still to be shown; AnimateBackground polls one each time a logo starts fading
	 * in, and an empty queue with the fade state at 0 ends the splash.
	 */
	private Queue<Integer> m_logoResQueue;
	
	private ViewGroup mGameLayout = null;// layout of the game view
	private ViewGroup mLogoLoading = null;// layout of loading
	private ViewGroup mBlackBackground = null; // layout of background
	private ProgressBar mProgressBar = null; // logo progress bar
	private GameView mGameView = null; // game game view
	private EditText mTextEdit = null;
	/**
	 * Created in onCreate on the activity's thread, so runnables posted to it from other threads
	 * run there; posting before onCreate would fail.
	 */
	private Handler mHandler = null; //current view's handler
    /**
     * Last non-empty alert text; an ALERT_SHOW message whose title and message are both empty
     * reuses these values.
     */
    private String mMessageTitle = null;
    private String mMessage = null;  
    private boolean billingSupported = false;
    
    /**
     * Serves as the lock for StartGame and destroyGame; StartGame does its work only while the
     * value is false.
     */
    private Boolean m_bCloseApp = false;
    /**
     * Cleared by the runnable posted from OnGLReady, so the resolution check and download-or-load
     * step run at most once per activity instance.
     */
    private boolean m_needAskDownloadData = true;
	
    private NativeCallsReciever m_nativeReciever = null;//for receiving messages from game    
    
    //social networks connect
    private FacebookSC m_facebook = null;
	private OdnoklassnikiSC m_odnoklassniki = null;
	private VkontakteSC m_vkontakte = null;
	private GoogleServicesSC m_googlePlayServices = null;
    
    /**
     * Created in onCreate and handed out through GetMoneyBank.
     */
    private MoneyBankListener m_moneyBank = null; // moneyBank listener
    
    private SponsorpayHandler m_sponsorpayHandler = null;    
	
    private PushwooshHandler mPushwooshHandler = null;
    
    private Chartboost m_cb = null;
    
    /**
     * Most recent toast from ToastNotification, kept so ToastHide and onStop can hide it.
     */
    private CustomToast toast = null;
    
    private AwPlatform m_awPlatform = null;
    
    /**
     * Holds either the legacy android.text ClipboardManager or the android.content one, chosen by
     * SDK level in onCreate; CopyToClipboard repeats the same SDK test to cast it back.
     */
    private Object m_clipboard = null;
    
    private CurrencyListener m_currencyListener = null;
    
    /**
     * Estimated free memory in bytes, set once by calcFreeMemory during onCreate.
     */
    private long m_freeMemory = 0L;
    
    /**
     * Adds MemFree, Buffers and Cached from /proc/meminfo and converts kilobytes to bytes, so
     * cached and buffer pages count as free; for example 100000 + 20000 + 30000 kB gives 150000 *
     * 1024 = 153600000 bytes.
     */
    private void calcFreeMemory () {
    	
    	// Keys in the map are upper-cased by readMemInfoFromProc, which is why the lookups use
    	// MEMFREE, BUFFERS and CACHED.
    	HashMap<String, Long> memInfo = readMemInfoFromProc();
    	
    	long memFree = memInfo.get("MEMFREE");        
        long buffers = memInfo.get("BUFFERS");
        long cached = memInfo.get("CACHED");
        
        m_freeMemory = (memFree + cached + buffers) * 1024L; // memInfo is in kBs. 
        
        Log.d(LOG_TAG, "Free memory size is " + m_freeMemory);
    }
    
    
    /**
     * Reads /proc/meminfo line by line into a map of upper-cased field names to the first number
     * after the colon; a line such as "MemFree:   123456 kB" becomes MEMFREE -> 123456.
     */
    private static HashMap<String, Long> readMemInfoFromProc() {     
    	  String memoryInfo = "/proc/meminfo"; //The standard path to memory info in linux
    	  String line = ""; //A line in the memInfo
    	  HashMap<String, Long> mhash = new HashMap<String, Long>();

    	    try {
    	      FileInputStream fileIn = new FileInputStream(new File(memoryInfo));            
    	      BufferedReader reader = new BufferedReader(new InputStreamReader(fileIn), 8);

    	      while ((line = reader.readLine()) != null ) {
    	        // The part before the colon is the field name; the part after it is trimmed and
    	        // split on spaces so only the number is parsed and the unit is dropped.
    	        String arr[] = line.split(":");

    	        String value[] = arr[1].trim().split(" ");

    	        mhash.put(arr[0].toUpperCase(), Long.parseLong(value[0]));

    	        Log.d(LOG_TAG, "KEY = " + arr[0] + " VALUE = " + mhash.get(arr[0]));
    	      }

    	            reader.close();
    	    } catch (FileNotFoundException e) {
    	      Log.e(LOG_TAG, "File " + memoryInfo + " was not found!");
    	    } catch (IOException e) {
    	      Log.e(LOG_TAG, "Unable to read from file");
    	    }

    	  return mhash;
    	}
    
    
    /**
     * Returns the value computed in onCreate, or 0 when it is called before then.
     */
    public long GetFreeMemorySize () {
    	return m_freeMemory;
    }
    
    /**
     * Safe to call from a thread other than the UI thread, since it only queues GAME_SCREEN_SHOW
     * and the handler then calls showGameLayout.
     */
    public void requestShowGameView()
    {
    	mViewCommandHandler.sendEmptyMessage(GAME_SCREEN_SHOW);
    }
    
    public String GetDeviceUpdatableResourcesFolder() {
    	// Returns an empty string when AppData has no pack files manager yet.
    	return AppData.GetPackFilesManager() != null ? AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources() : "";
    }
    
    public String GetRemoteUpdatableResourcesFolder()
	{
		return "";
	}
    //deviceplatform server
    public String GetWelberexServicesPath() {
    	return "";
    }
    
    public String GetWelberexServicesProtocolVersion() {
    	return "";
    }
    
    public String GetOdnoklassnikiAppId() { 
    	return ""; 
    }
    
    public String GetOdnoklassnikiAppSecret() {
    	return ""; 
    }
    
    public String GetOdnoklassnikiAppKey() { 
    	return ""; 
    }
    
	public String getAdColonyAppId() { return ""; }
	public String getAdColonyZoneId() { return ""; }
    
    /**
     * With APK expansion support it goes straight to the downloader activity; otherwise
     * preDownload first measures the download and asks the user.
     */
    public void DownloadData () {
    	
	    	if(SupportedFeaturesHelper.isApkExpansionsSupported())
	    	{  	    		
	    		runDownload();    		
	    	}
	    	else	    	
				preDownload();
    }
    
    /**
     * The URL list comes from ResValuesManager; the size is measured in an AsyncTask because it
     * opens network connections, and the result returns to the UI thread in onPostExecute.
     */
    public void preDownload() {    	
    	final String[] urls = ResValuesManager.getUrls(this, AppData.GetPackFilesManager()); 	
    	new CountDownloadingSizeTask().execute(new String[][] {urls});
    }    
    
    /**
     * Adds up the Content-Length of every URL whose file the pack files manager still needs, then
     * hands the total to askUserForDownload.
     */
    private class CountDownloadingSizeTask extends AsyncTask<String[], Integer, Long> {

		@Override
		protected Long doInBackground(String[]... params) {
			String[] urls = params[0];
			
			long totalSize = 0;
			for (int i = 0; i < urls.length; i++) {
				// Files already present are skipped, so the total covers only missing data.
				if(AppData.GetPackFilesManager().IsNeedFile(urls[i])) {
					
					try {
						HttpURLConnection httpConnection = (HttpURLConnection) (new URL(urls[i]).openConnection());
						
						httpConnection.setInstanceFollowRedirects(true);
					   
						// getResponseCode sends the request; redirects are followed first because
						// of the line above.
						int statuscode = httpConnection.getResponseCode();
						Log.v("engine", httpConnection.getResponseMessage());
						Log.v("engine", "code:" + statuscode);
					   
						// A redirect status that is still returned, including 307 Temporary
						// Redirect, which has no named constant in HttpURLConnection, stops the
						// whole count and reports 0 bytes, so the dialog shows 0 MB.
						if (statuscode == HttpURLConnection.HTTP_MOVED_TEMP  || statuscode == HttpURLConnection.HTTP_MOVED_PERM ||
								statuscode == HttpURLConnection.HTTP_SEE_OTHER || statuscode == 307) {
							Log.v("engine", httpConnection.getResponseMessage());
							httpConnection.disconnect();
							return 0L;
						}
						
						// getContentLength returns -1 when the server sends no length, and that
						// value is added as it is.
						totalSize += httpConnection.getContentLength();
						httpConnection.disconnect();
					} catch (MalformedURLException ex) {
					    ex.printStackTrace();
					} catch (IOException ex) {
					    ex.printStackTrace();
					}
				}
			}	
			
			return totalSize;
		}
		
		@Override
        protected void onPostExecute(Long result) {
			// onPostExecute runs on the UI thread, so the dialog can be built here.
			askUserForDownload(result);
		}
	}
    
    /**
     * Shows the download-size dialog: OK reports the request and starts the downloader, while
     * cancelling reports the cancel and finishes the activity; any exception while building it
     * reports a failure and posts the quit dialog.
     */
    public void askUserForDownload(long downloadSize)
	{
		try
		{
			Resources res = getResources();
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.app_name);
			
			String message = res.getString(R.string.NeedToDownloadMsg);
			// Converts bytes to whole megabytes by integer division and puts the result in place
			// of the first "#" in the text; 157286400 bytes becomes 150, and anything under 1 MB
			// shows as 0.
			message = message.replaceFirst("#", Long.toString(downloadSize / 1024 / 1024));
			
			
			alertDialog.setMessage(message);			
			alertDialog.setButton(res.getString(android.R.string.ok), new DialogInterface.OnClickListener()
			{
	
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
						FlurryReportAPI.ReportDowloadEvent(GameActivity.this, FlurryReportAPI.DownloadEventValue.REQUESTED, null);
					
					runDownload();
				}
			});
			
			// Cancelling, for example with the back key, closes the activity because the game
			// cannot run without the data.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{			
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
						FlurryReportAPI.ReportDowloadEvent(GameActivity.this, FlurryReportAPI.DownloadEventValue.CANCELED, null);
					finish();			
				}
			});
			
			if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
			{
				FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.SCREEN_SHOWN, null);
				FlurryReportAPI.ReportEvent(this, 
											R.string.DownloadEvent, 
											R.string.DownloadResolutionsParam, 
											AppData.GetPackFilesManager().GetDisplayResolutionString() + " " +  AppData.GetPackFilesManager().GetResolution());
			}
			
			alertDialog.show();
		}
		catch(Exception e)
		{
			if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
			{
				FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
				FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.FAILED, e.getMessage());
			}
			// The quit dialog is posted rather than shown at once, so it appears after the current
			// call returns; mHandler must already exist, which onCreate ensures.
			mHandler.post(new Runnable(){
				@Override
				public void run()
				{
					showMessageAndQuit(getString(R.string.ConnectionFailed));
				}
				
			});
		}
	}
    
    /**
     * Request code 1 ties the downloader's result to the first branch of onActivityResult: result
     * 1 continues into afterDownload and result 2 finishes. The zero transitions turn off the
     * switch animation.
     */
    void runDownload()
	{
		Intent i = new Intent(this,DownloaderActivity.class);
		startActivityForResult(i, 1);	
		overridePendingTransition(0,0);
	}
    
    /**
     * Both the OK button and a cancel dismiss the dialog and finish the activity.
     */
    public void showMessageAndQuit(String msg){
    	
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
		});
		
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
				finish();			
			}
		});
		
		alertDialog.show();
    }
    
    /**
     * Reached from onActivityResult when the downloader returns result 1.
     */
    public void afterDownload()
	{
		LoadGame();
	}
    
    /**
     * Must run before any method touches the view fields; onCreate calls it after the SDK setup.
     * The edit text starts hidden until EDIT_SHOW, and the activity listens to it as a
     * TextWatcher.
     */
    void InitiateLayout ()
    {		
    	setContentView (R.layout.engine);
    	
    	
    	// Splash
    	mLogoLoading = (ViewGroup)findViewById(R.id.LogoLayoutInMain);
    	mProgressBar = (ProgressBar)findViewById(R.id.LogoProgressBarInMain);
    	
    	// Game
    	mGameLayout = (ViewGroup)findViewById(R.id.GameLayout);
    	mTextEdit = (EditText)findViewById(R.id.EditText);
    	mTextEdit.setVisibility(View.GONE);
    	mTextEdit.addTextChangedListener(this);
    	
    	mBlackBackground = (ViewGroup) findViewById (R.id.BlackBackground);    	
    	mGameView = (GameView)findViewById(R.id.GameView);
    	// GameView receives the activity both as its Context and as its GameViewCB callback.
    	mGameView.Init(this, this);	// Pass the Activity Context!!  	
    }
    
	/**
	 * Runs the startup in order: crash reporting, native libraries once per process, memory
	 * estimate, handler, native receiver, feature flags, orientation and AppData, then SDK
	 * helpers, layout, clipboard and AdColony.
	 */
	@Override
    public void onCreate (Bundle savedInstanceState)
    {    	
    	Log.d(this.getClass().getSimpleName(), "GameActivity: onCreate started");    	

    	super.onCreate(savedInstanceState);
    	
    	// Registers the crash manager and handles native dump files from earlier runs when a
    	// HockeyApp id is configured; otherwise it only logs.
    	checkForCrashes();
    	
    	// The static flag keeps library loading and the breakpad setup to one run per process,
    	// since a recreated activity comes through onCreate again.
    	if(!mNativeLoaded) {//load native libraries only once
        	mNativeLoaded = true;
        	loadNativeLibs();
        	
        	setupNativeCrashHandler();
    	}
    	
    	calcFreeMemory();  
    	
    	mHandler = new Handler (); // instantiate default handler
    	
    	m_nativeReciever = NativeCallsReciever.Instance(this);
    	
    	// Initialised before every SupportedFeaturesHelper check that follows in this method.
    	SupportedFeaturesHelper.Init (this);
    	GameActivity.setupOrientationForActivity(this);
    	AppData.Init(getApplicationContext());
    	
    	m_awPlatform = new AwPlatform(getApplicationContext());
    	m_moneyBank = new MoneyBankListener(this);
    	
    	AnalyticsFacade.onApplicationStarted(this);
    	
    	if (SupportedFeaturesHelper.isPushWooshSupported()) {
        	// Both ids are read from manifest meta-data and are null when a key is absent.
        	mPushwooshHandler = new PushwooshHandler(this, getValueFromAppMetadata("PUSHWOOSH_APPLICATION_ID"), getValueFromAppMetadata("PUSHWOOSH_SENDER_ID") );
        	try {
        		mPushwooshHandler.onCreate(savedInstanceState);
        	}
        	catch(NoClassDefFoundError e) {
        		Log.e(LOG_TAG, e.toString());
        	}
    	}
    	
    	// Any Throwable from one social or offer SDK is logged, and onCreate continues with the
    	// remaining fields left null; several lifecycle methods test these fields for null before
    	// use.
    	try
        {
        	if(SupportedFeaturesHelper.isSponsropayEnabled())
        		m_sponsorpayHandler = new SponsorpayHandler(this);
        	    	
        	if(SupportedFeaturesHelper.isFacebookEnabled())
        	{
        		m_facebook = new FacebookSC(this);
        		m_facebook.onCreate(savedInstanceState);
        	}
        	
        	if(SupportedFeaturesHelper.isOdnoklassnikiEnabled())
        	{
        		m_odnoklassniki = new OdnoklassnikiSC(this);
        		m_odnoklassniki.onCreate(GetOdnoklassnikiAppId(), GetOdnoklassnikiAppSecret(), GetOdnoklassnikiAppKey());
        	}
        	
        	if(SupportedFeaturesHelper.isVkontakteEnabled())
        	{
        		m_vkontakte = new VkontakteSC(this);
        		m_vkontakte.onCreate(savedInstanceState);
        	}
        	
        	if(SupportedFeaturesHelper.AreGooglePlayServicesEnabled())
        	{
        		String leaderbordId = ResValuesManager.getStringValue(this, "GooglePlayServicesLeaderdbordID");
        		m_googlePlayServices = new GoogleServicesSC(this, leaderbordId); 
        		m_googlePlayServices.onCreate(savedInstanceState);
        	}
        	
        } catch (Throwable e) {
        	Log.e(LOG_TAG, "Exeption on SocialConnectMng creation: " + e.getMessage());
        	e.printStackTrace();
        }
    	
    	// IsChartBoostAllowed also excludes Amazon builds; a failure while setting Chartboost up
    	// is logged and startup continues.
    	if(IsChartBoostAllowed()) {
    		try  {    		
    			initChartBoost();
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "Exception: " + e.getMessage());
	        }
    	}
    	
    	if(SupportedFeaturesHelper.isWelberexPropertiesEnabled())
    		WelberexProperties.loadProperties(this);
 
    	InitiateLayout(); // set up layout and views

    	// Before Honeycomb only android.text.ClipboardManager exists, so the service is cast to
    	// the type that matches the running SDK.
    	if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    		this.m_clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    	else
    		this.m_clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);    	
    	    		
    	// Configured unconditionally, with the ids taken from getAdColonyAppId and
    	// getAdColonyZoneId, which a subclass can override.
    	AdColony.configure(
				    		this, 			 	// Activity Reference
				    		"version:1.0,store:google", 	// Arbitrary app version and target store
				    		getAdColonyAppId(), 		// AdColony App ID
				    		getAdColonyZoneId()  	// AdColony Zone ID
				    		);
    	
    	Log.d(this.getClass().getSimpleName(), "GameActivity: onCreate finished");
    }
	
	/**
	 * The base version throws through junit's Assert.fail, so a subclass must override it to load
	 * its native libraries; onCreate calls it only once per process.
	 */
	protected void loadNativeLibs() {
		Assert.fail("You must override this method in your GameActivity extender and load native libraries from there.");
	}
	
	/**
	 * Reads the app id and signature from manifest meta-data; a missing value is only logged, and
	 * Chartboost is still started with whatever values were found.
	 */
	private void initChartBoost() {
		String strAppId = getValueFromAppMetadata("CHARTBOOST_APP_ID"); 
		String strAppSignature = getValueFromAppMetadata("CHARTBOOST_APP_SIGNATURE");
		if(!(strAppId != null && strAppSignature != null)) {
    		Log.e(LOG_TAG, "Failed to recieve CHARTBOOST_APP_ID or CHARTBOOST_APP_SIGNATURE from manifest");
    	}
		m_cb = Chartboost.sharedChartboost();
        m_cb.onCreate(
                this,
                strAppId,
                strAppSignature,
                null);
				
		m_cb.setImpressionsUseActivities(true);
	} 
	
	/**
	 * GameView callback that may come from the GL thread; posting to mHandler moves the check onto
	 * the UI thread, and the flag keeps it to one run even if GL becomes ready again.
	 */
	@Override
	public void OnGLReady(final String glExtensionString)
	{
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				if (m_needAskDownloadData){ //ask for data only once
					DownloadData(glExtensionString);
					m_needAskDownloadData = false;
				}
			}		
		});		
	}
	
	/**
	 * Gives the pack files manager the GL extension string before it checks resolutions; when the
	 * check fails nothing more happens here. Ready data loads the game at once, and missing data
	 * goes through the download path.
	 */
	private void DownloadData(String glExtensionString){
		
		AppData.GetPackFilesManager().SetUpGLExtensionsString(glExtensionString);
		
		if (AppData.GetPackFilesManager().SetUpAndCheckResolutions(this)){
			
			AppData.GetPackFilesManager().PrepareDataDirectory();  
		
			if(AppData.GetPackFilesManager().IsDataReady()) 
				LoadGame();
			else
				DownloadData();
		}
	}
	
	private boolean IsChartBoostAllowed() {
		return !IsAmazonVersion() && SupportedFeaturesHelper.isChartBoostEnabled();
	}
	
    /**
     * getActiveNetworkInfo returns null when there is no network, and that exception, like any
     * other, leaves the result false.
     */
    public boolean isOnline() {
    	Logger.Debug(LOG_TAG, "isOnline");
    	boolean bRet = false; 
    	try
    	{
    		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		bRet = cm.getActiveNetworkInfo().isConnectedOrConnecting();
    	}
    	catch (Exception e)
    	{
    	}
        return bRet;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID of the device.
     */
    public String getUDID() {
    	return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * TelephonyManager.getDeviceId can return null, for example on devices without telephony.
     */
    public String getIMEI() {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager.getDeviceId();
    }    
    
    // Play Game after loading is over
    private void StartGame ()
    {
    	synchronized (m_bCloseApp) {
			if(m_bCloseApp == false)
			{
		   		mGameView.setId (777);
		    	mGameView.setFocusable (true);
		    	mGameView.setFocusableInTouchMode (true);
	
		    	//Select texture type
		    	mGameView.setTextureCompressionType(AppData.GetPackFilesManager().GetTexturesType());
		    	mGameView.StartNativeInit();
		    	
		    	if (mGameView == null)
		    	{
		    		Log.e(LOG_TAG, "StartGame: mGameView == null");
		    	}
		    	getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    	
		    	// The segment index, 0 or 1, picks the event name from the AB_SegmentEvents string
		    	// array.
		    	int iABSegmentId = GetABSegmentIdx();
		    	if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
		    	{
		    		FlurryReportAPI.ReportEvent(getResources().getStringArray(R.array.AB_SegmentEvents)[iABSegmentId], "param", "value");
		    	}
			}   	    	
		}    	
    }
    

	/**
	 * A remainder by 2 in Java is -1, 0 or 1, and abs folds that to 0 or 1; a hash of -7 gives -1
	 * and so segment 1, while a hash of 10 gives segment 0.
	 */
	public int GetABSegmentIdx() {
		// A/B segment derived from the unique id hash
		int iId = GetUniqueIdHash();
		return StrictMath.abs(iId % 2);
	}

	/**
	 * Concatenates the IMEI and ANDROID_ID after a prefix; a null IMEI is written as the text
	 * "null", so the id still stays the same from run to run on that device.
	 */
	public String GetUniqueId() {
		return "UID:" + getIMEI() + getUDID(); 
	}
	
	public int GetUniqueIdHash() {
		// String.hashCode depends only on the characters, so the same id always yields the same
		// hash and the same A/B segment.
		return GetUniqueId().hashCode();
	}
    
    /**
     * Creates a new queue with one logo, so a queue set earlier through SetLogoQueue is replaced;
     * SetLogoQueue only takes effect when called after this method.
     */
    protected void StartLogos ()
    {
		m_logoResQueue = new LinkedList<Integer>();
		m_logoResQueue.add(mResLogoWelberex);
    	showLogoLoading();
    	AnimateBackground();
    }

    protected void SetLogoQueue (Queue<Integer> q) {
    	m_logoResQueue = q;
    }
    
    // state: 0 - out, 1 - fading in, 2 - fully displayed
    private int m_logoFadeState = 0;

    private void SkipLogo () {
    	m_logoFadeState = 0;
    	mLogoLoading.clearAnimation ();
    	mGameView.afterLogos ();
    }
    
    /**
     * A tap with nothing on screen and no logo queued ends the splash at once; otherwise the
     * current logo fades out over 100 ms, the state resets to 0, and at the end AnimateBackground
     * shows the next logo or ends the splash, so each tap skips one logo.
     */
    protected void SkipAnimation () {
    	if ((m_logoFadeState == 0) && (m_logoResQueue.isEmpty ())) {
    		mGameView.afterLogos ();
    	} else {
    		AlphaAnimation fadeAnim = new AlphaAnimation (1.0f, 0.0f);
    		fadeAnim.setDuration (100);
    		m_logoFadeState = 0;
    		Animation.AnimationListener animList = new Animation.AnimationListener () {
				@Override
				public void onAnimationEnd (Animation animation) {
					AnimateBackground ();
				}
				public void onAnimationRepeat (Animation animation) {}
				public void onAnimationStart (Animation animation) {}
			};
    		fadeAnim.setAnimationListener (animList);
    		mLogoLoading.startAnimation (fadeAnim);
    	}
    }
    
    /**
     * Runs a three-step cycle per logo, each step's end calling this method again: state 0 loads
     * the next logo and fades it in over 1 s, state 1 holds it for 1 s, and state 2 fades it out
     * over 1 s, so one logo lasts about 3 s. The splash ends with afterLogos when the state is 0
     * and the queue is empty.
     */
    protected void AnimateBackground () {
    	long fadeDuration = 1000;
    	long visibleDuration = 1000;
    	if ((m_logoFadeState == 0) && (m_logoResQueue.isEmpty ())) {
    		mGameView.afterLogos ();
    		return;
    	}
    	AlphaAnimation fadeAnim;
    	
    	if (m_logoFadeState == 0) {
    		// poll cannot return null here, because the early return above already covers state 0
    		// with an empty queue.
    		mLogoLoading.setBackgroundResource(m_logoResQueue.poll ());
    		fadeAnim = new AlphaAnimation (0.0f, 1.0f);
    		fadeAnim.setDuration (fadeDuration);
    		m_logoFadeState = 1;
    	} else if (m_logoFadeState == 1) {
    		// An alpha animation from 1 to 1 changes nothing on screen; it only times how long the
    		// logo stays fully visible.
    		fadeAnim = new AlphaAnimation (1.0f, 1.0f);
    		fadeAnim.setDuration (visibleDuration);
    		m_logoFadeState = 2;
    	} else {
    		fadeAnim = new AlphaAnimation (1.0f, 0.0f);
    		fadeAnim.setDuration (fadeDuration);
    		m_logoFadeState = 0;
    	}
    	
    	//Set animation listener
    	Animation.AnimationListener animList = new Animation.AnimationListener () {
    		@Override
    		public void onAnimationEnd (Animation animation) {
    			AnimateBackground ();
    		}
    		public void onAnimationRepeat (Animation animation) {}
    		public void onAnimationStart (Animation animation) {}
    	};
    	fadeAnim.setAnimationListener (animList);
    	mLogoLoading.startAnimation (fadeAnim);
    }

    /**
     * Reloads the drawable ids so the splash and loading images match the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	localizePictures();
    }
    
    protected void localizePictures() {
    	mResLogoWelberex = R.drawable.logo_welberex;	
    	mResLogoFridays =  R.drawable.logo_fridays;
    	mResLoadingScreen = R.drawable.load_game;	
    }
    
    /**
     * Copies the database asset to the updatable resources folder when it is not there yet, then
     * shows the layouts, starts native init and begins the logo splash.
     */
    private void LoadGame ()
    {
    	try {
    		String dbPath = AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources() + "TOMBLITZ2.db";
    		File dbFile = new File(dbPath);
    		if(!dbFile.exists()) {
    		
		    	AssetFileDescriptor desc = AppData.GetPackFilesManager().GetAssetFileDescriptor("TOMBLITZ2.db", null);
		    	if(desc != null) {
			    	// The whole asset is read into one buffer sized from the descriptor's length
			    	// and then written to the target file.
			    	byte[] buffer = new byte[(int) ( desc.getLength() )];
			        FileInputStream isr = desc.createInputStream();
					isr.read(buffer);
			        isr.close();
			        
			        FileOutputStream fOut = new FileOutputStream(dbFile); 
			        fOut.write(buffer);
					fOut.close();
		    	}
    		}
    	}
    	catch(FileNotFoundException e)
    	{
    		Log.e("PackFilesManager", e.toString());
    	}
    	catch(IOException e)
    	{
    		Log.e("PackFilesManager", e.toString());
    	}

        showAllLayoutElements();

    	// The logo layout is brought above the game view so the splash covers it while native init
    	// runs.
    	mLogoLoading.bringToFront();
    	
    	StartGame ();
    	setupLogoSplashes();
    }

	/* handler for commands to update the UI */
    private Handler mViewCommandHandler = new Handler() {
		public void handleMessage(Message msg)
		{  
			try
			{
				switch(msg.what)
				{
					case EDIT_SHOW:
					{
						InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// The text is cleared while the field is still hidden, so afterTextChanged
						// does not pass the empty string to the game.
						mTextEdit.setText ("");
						mTextEdit.setVisibility(View.VISIBLE);
						mTextEdit.requestFocus();
						mgr.showSoftInput(mTextEdit, InputMethodManager.SHOW_FORCED);
						break;
					}
					case EDIT_HIDE:
					{
						InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
						// Keeps the soft keyboard hidden and moves focus back to the game layout
						// before the edit text is hidden.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						mGameLayout.requestFocus();
						mTextEdit.setVisibility(View.GONE);
						break;
					}
					case RATE_SHOW:
					{
						createRateMyApp();
						break;
					}
					case SUBSCRIBER_SHOW:
					{
						launchSubscriberActivity ();
						break;
					}
					case LOADING_SCREEN_SHOW:
					{
						launchLoadingScreen();
						break;
					}
					case GAME_FEED_HIDE:
					{
						if(!IsAmazonVersion()){
							
						}
						break;
					}
					case GAME_FEED_SHOW:
					{
						if(!IsAmazonVersion()){
							
						}
						break;
					}
					case ENABLE_OPEN_FEINT:
					{
						if(!IsAmazonVersion()){
							
						}
						break;
					}
					case ALERT_SHOW:
					{
						// Both keys must be present in the message's bundle; when both texts are
						// empty, the alert repeats the last non-empty title and message.
						String strMessageTitle = msg.getData().getString ("Title");
						String strMessage = msg.getData().getString ("Message");
						if(strMessageTitle.length() != 0 || strMessage.length() != 0)
						{
							mMessageTitle = strMessageTitle;
							mMessage = strMessage;
						}
						showAlert(mMessageTitle, mMessage);
						break;
					}
					case GAME_SCREEN_SHOW:
					{
						showGameLayout();
						break;
					}
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
    	}
    };
    
    /**
     * Statistics sessions start only with a non-empty user id, and the base getFlurryUserId
     * returns null, so a subclass must supply one; Sponsorpay receives the id even when it is
     * null.
     */
    protected void StartStatisticsSesion() {
    	String userId = getFlurryUserId();
    	if(userId != null && !userId.equals(""))
    	{
    		// Created once and reused on later onStart calls; RequestRewards does nothing until it
    		// exists.
    		if(flurryRewardAPI == null) {
    			flurryRewardAPI = new FlurryRewardAPI(this, getString(R.string.flurry_access_code), getFlurryAPIKey());
    		}
    		
    		FlurryReportAPI.StartSession (this, getPackageName() + ".ACTION_CATALOG", 
					 						    getFlurryAPIKey(),
					 						    userId);
    		
    		if(SupportedFeaturesHelper.isKontagentEnabled())
	    		KontagentAPI.StartSession(this, userId);
    		
    		if(SupportedFeaturesHelper.isWelberexStatisticsEnabled())
    			WelberexStatisticsAPI.StartSession(this, userId); 		
    	}
    	
    	if(SupportedFeaturesHelper.isSponsropayEnabled())
    	{
    		m_sponsorpayHandler.SetUserId(userId);
    	}
    }
    
    /**
     * Ends the sessions whether or not StartStatisticsSesion managed to start them.
     */
    protected void EndStatisticsSesion() {
    	FlurryReportAPI.EndSession ();
    	if(SupportedFeaturesHelper.isKontagentEnabled())
    		KontagentAPI.EndSession();
		
		if(SupportedFeaturesHelper.isWelberexStatisticsEnabled())
			WelberexStatisticsAPI.EndSession();
    }
    
    /**
     * A null location falls back to Chartboost's default interstitial.
     */
    public void showInterstitial(String location) {
        if(IsChartBoostAllowed()) {
    		if(location != null) {
    			m_cb.showInterstitial(location);
    		}
    		else {
    			m_cb.showInterstitial();
    		}
    	}
    }
    
    /**
     * Each call registers one more listener with AdColony; a reward that did not succeed is passed
     * to the native side as 0, and a successful one as its amount cast to int.
     */
    public void ShowAdColonyV4VCAd() {
    	if(SupportedFeaturesHelper.isAdColonyEnabled()) {	    	
    		AdColonyV4VCAd v4vc_ad = new AdColonyV4VCAd(getAdColonyZoneId());
    		AdColonyV4VCListener listener;
    		listener = new AdColonyV4VCListener() 
    		{
	    		@Override
	    		public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
	    		{ 
	    			int res = 0;
	    			if ( reward.success()) { 
	    				res = (int)reward.amount();
	    			} 
	    			mGameView.nativeOnAdColonyV4VCReward(res);
	    		} 
	    	};
	    	 
	    	AdColony.addV4VCListener( listener );
	    	v4vc_ad.show(); 
    	}
   }
    
    private FlurryRewardAPI flurryRewardAPI = null;
    
    @Override
    protected void onRestart() {
    	Log.d(LOG_TAG, "onRestart");
    	super.onRestart();
    }
    
    /**
     * Opens a statistics session for each start, matched by EndStatisticsSesion in onStop. The
     * first-run flag is written once and triggers LeadBolt tracking and the texture report, and
     * then the social SDKs, Chartboost and GameView get their onStart calls.
     */
    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart");
        super.onStart();
        
        StartStatisticsSesion ();
        
        SharedPreferences preferences = getSharedPreferences(USER_DETAILS_PREFERENCES_ID, Context.MODE_PRIVATE);
        if(preferences.getBoolean(FIRST_RUN_PREFERENCES_VALUE_ID, true)) {
	        // commit writes the flag at once, so a crash during the trackers below cannot make
	        // them run again on the next start.
	        preferences.edit().putBoolean(FIRST_RUN_PREFERENCES_VALUE_ID, false).commit();	        
	        if(SupportedFeaturesHelper.isLeadBoltSupported())
	        	LeadBoltTracker.TrackApp(this);
	        if(GetPackFilesManager().GetTextureName() != null && !SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
	        	FlurryReportAPI.ReportEvent("UsedTextures", "TexturesType", GetPackFilesManager().GetTextureName());
        }
        
        if(m_facebook != null)
        	m_facebook.onStart();
        if(m_odnoklassniki != null)
        	m_odnoklassniki.onStart();
        if(SupportedFeaturesHelper.AreGooglePlayServicesEnabled() && m_googlePlayServices != null)
        	m_googlePlayServices.onStart();
       
        if(IsChartBoostAllowed()) {
        	try  {        		
        		m_cb.onStart(this);
        		m_cb.startSession();
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "Exception: " + e.getMessage());
	        }
        }      
          
        if (mGameView != null)
        	mGameView.onStart();
    }

    @Override
    protected void onResume()
    {
        // Vkontakte, Pushwoosh and AdColony resume before GameView; mGameView is checked for null
        // because this can run before the layout exists.
        super.onResume();
        Log.d(LOG_TAG, "onResume");
       	
       	if(m_vkontakte != null) {
        	m_vkontakte.onResume();
        }
       
    	if(SupportedFeaturesHelper.isPushWooshSupported()) {
        	mPushwooshHandler.onResume();
    	}
    	
    	if(SupportedFeaturesHelper.isAdColonyEnabled())
    		AdColony.resume(this);
    	
    	if (mGameView != null)
        	mGameView.onResume();
    }

    @Override
    protected void onPause()
    {
        // Pauses Pushwoosh and AdColony, then GameView; music is paused separately through window
        // focus.
        super.onPause();
        
        if(SupportedFeaturesHelper.isPushWooshSupported()) {
        	mPushwooshHandler.onPause();
    	}
        
        if(SupportedFeaturesHelper.isAdColonyEnabled())
    		AdColony.pause();
        
        Log.d(LOG_TAG, "OnPause");
        
        if (mGameView != null)
        	mGameView.onPause();
    }
    
    
    @Override
    protected void onStop()
    {
    	Log.d(LOG_TAG, "OnStop");
    	
    	// The toast is hidden first so that it does not stay on screen after the activity leaves
    	// the foreground.
    	ToastHide();
    	
        super.onStop();
        
        if (mGameView != null)
        	mGameView.onStop();
        
        EndStatisticsSesion ();
        
      	if(m_facebook != null)
        	m_facebook.onStop();
      	
      	if(IsChartBoostAllowed()) {
			try  {
        		m_cb.onStop(this);
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "Exception: " + e.getMessage());
	        }
      	}
    }

    /**
     * Ends with destroyGame, which kills the process when native init has happened, so calls
     * placed after it might never run.
     */
    @Override
    protected void onDestroy()
    {    
        super.onDestroy();
        
        if(m_vkontakte != null)
        	m_vkontakte.onDestroy();
        if(IsChartBoostAllowed()) {
        	try  {
        		m_cb.onDestroy(this);
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "Exception: " + e.getMessage());
	        }
        }
        Log.w(LOG_TAG, "OnDestroy");
        destroyGame();
    }    
        
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {    
        Log.d(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if(m_facebook != null)
        	m_facebook.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {    
        Log.d(LOG_TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }    
    
    /**
     * Music follows window focus rather than onPause, so a dialog that takes focus also pauses it
     * and dismissing the dialog resumes it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(LOG_TAG, "onWindowFocusChanged hasFocus: " + hasFocus);
        if (mGameView != null)
        {
            if(hasFocus)
            {
                Log.d(LOG_TAG, "before nativeOnResumeMusic");
                mGameView.nativeOnResumeMusic();
                Log.d(LOG_TAG, "after nativeOnResumeMusic");
            }
            else
            {
                mGameView.nativeOnPauseMusic();
            }
            mGameView.onFocusChanged(hasFocus);
        }
    }
    
    protected String getFlurryAPIKey() {
    	return ResValuesManager.getStringValue(this, "flurryAPIKey");
    }
    
	/**
	 * The base version returns null, and then StartStatisticsSesion starts no sessions.
	 */
	protected String getFlurryUserId() {
		return null;
	}
	
	public void ShowFlurryOffers(String offersPlace) {
		Log.w(LOG_TAG, "Flurry offers have been temporary turned off");
	}
	
	/**
	 * Works only after StartStatisticsSesion has created the reward API; otherwise it only logs.
	 */
	public void RequestRewards(GameView view, long lastInstallTime) {
		Log.w(LOG_TAG, "RequestRewards");
		if (flurryRewardAPI != null)
		{
			flurryRewardAPI.RequestRewardsInThread(view, lastInstallTime);
		}
	}
	

    /**
     * The SilentQuit resource chooses between an immediate finish and the confirmation dialog;
     * both are posted to mHandler, so the method can be called from a thread other than the UI
     * thread.
     */
    public void terminateGame()
    {
         boolean silentQuit = ResValuesManager.getBoolValue(this, "SilentQuit");
         
         if(silentQuit)
         {
	         mHandler.post(new Runnable() {
	    		 @Override
	    		 public void run() {
		    		 GameActivity.this.finish();
		    		 GameActivity.this.destroyGame();
	    		 }
	         });
         }
         else
         {
	         mHandler.post(new Runnable() {
	    		 @Override
	    		 public void run() {
	    			 showMessageAndQuit();
	    		 }
	         });
         }
    }        
    
    /**
     * Stops Odnoklassniki and destroys payments, then, under the same lock as StartGame, shuts
     * down native code and kills the process if native init has happened.
     */
    public void destroyGame()
    {
        if (m_odnoklassniki != null)
        {
        	m_odnoklassniki.onStop();
        }
        PaymentFacade.destroy(this);
        
        synchronized (m_bCloseApp) {
			if((mGameView != null) && mGameView.IsNativeInited())
			{
				mGameView.nativeOnDestroy();
				// Killing the process also resets static state such as mNativeLoaded, so the next
				// launch loads the libraries again.
				android.os.Process.killProcess (android.os.Process.myPid ());
			}
		}
    }
    
    // Callbacks from edittext view
    public void afterTextChanged (Editable s)
    {
    	// Text changes reach the game only while the field is visible.
    	if (mTextEdit.getVisibility() == View.VISIBLE)
    		mGameView.OnEditTextChanged (s.toString());
    }
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
    public void onTextChanged (CharSequence s, int start, int before, int count) {}

    /**
     * Both methods only queue a command, so they may be called from any thread.
     */
    public void showEditText() {
    	mViewCommandHandler.sendEmptyMessage (EDIT_SHOW);
    }
    
    public void hideEditText() { 
    	mViewCommandHandler.sendEmptyMessage (EDIT_HIDE);
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
    	// The volume keys move the music stream up or down one step and show the system volume UI;
    	// they return true here and never reach the game.
    	if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ||(keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
        	int index_increment;
        	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        		index_increment = -1;
        	else
        		index_increment = 1;
        	
        	AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        	int volume_index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume_index + index_increment, AudioManager.FLAG_SHOW_UI);
			return true;
		}
    	// All other keys go to native code; without a game view, back finishes the activity.
    	if (mGameView != null)
    	{
    		mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
    	}
    	else
    	{
    		//case when activity should be restored
    		if(keyCode == KeyEvent.KEYCODE_BACK)
    			finish();
    	}
    	
        // Every key press is reported as handled, so the framework's default key actions do not
        // run.
        return true;
    }
   
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event)
    {
    	if ((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) &&(keyCode != KeyEvent.KEYCODE_VOLUME_UP)) {
    		
    		// Back is offered to Chartboost first, so an open ad closes without the game seeing
    		// the key.
    		if(keyCode == KeyEvent.KEYCODE_BACK && IsChartBoostAllowed()) {
    			if(m_cb.onBackPressed())
    				return true;
    		}
    		
        	if (mGameView != null)
        		mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
        	else
        	{
        		// Without a game view, releasing back asks for confirmation before quitting.
        		if(keyCode == KeyEvent.KEYCODE_BACK) {
        			showMessageAndQuit();
        		}
        	}
		}
        return true;
    }
    
    public void showNewsSubscriber() {
    	mViewCommandHandler.sendEmptyMessage(SUBSCRIBER_SHOW);
    }
    
	private void  launchSubscriberActivity() {
		Intent intent = new Intent(this, SubscriberActivity.class);
		intent.putExtra("Application Name", getString(R.string.app_name));
		startActivity(intent);
	}
	
    /**
     * With showChoice the dialog is shown through the handler; without it the rating page opens at
     * once.
     */
    public void showRateMyApp(boolean showChoice) {
    	if(showChoice)
    	{
    		mViewCommandHandler.sendEmptyMessage(RATE_SHOW);
    	}
    	else
    	{
    		ShowBrowser(URL_RATE_ME);
    	}
    }
    
    /**
     * Reports the answer to native code as 0 for yes, which also opens the store page, 1 for no
     * and 2 for later.
     */
    public void createRateMyApp() {
    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		Context ctx = getApplicationContext();
    		alertDialog.setTitle(ctx.getString(R.string.rate_me_title));
    		if (SupportedFeaturesHelper.isAmazonVersion())
    			alertDialog.setMessage(ctx.getString(R.string.rate_me_text_amazon_store));
    		else
    			alertDialog.setMessage(ctx.getString(R.string.rate_me_text_google_play));
    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getString(R.string.rate_me_yes), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				mGameView.nativeOnRated(0);
    				dialog.dismiss();
    				
    				ShowBrowser(URL_RATE_ME);
    			}
    		});
    		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(R.string.rate_me_no), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				mGameView.nativeOnRated(1);
    				dialog.dismiss();
    			}
    		});
    		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, ctx.getString(R.string.rate_me_later), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				mGameView.nativeOnRated(2);
    				dialog.dismiss();
    			}
    		});
    		
    		alertDialog.show();
    }
	
    /**
     * A plain dialog whose single OK button only dismisses it.
     */
    public void showAlert(final String title, final String message){
    	
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                }
        });
        
        alertDialog.show();
    }
    
	/**
	 * urlID is not used; this behaves like ShowBrowser(String).
	 */
	public void ShowBrowser(String url, int urlID) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse( url ) );
        startActivity( intent );
	}
	
	public void ShowBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse( url ) );
        startActivity( intent );
	}
	
    /**
     * Maps a URL id to an Amazon or Google Play address; URL_RATE_ME uses GetRateUrl.
     */
    public void ShowBrowser(int urlID)
    {
        String zURL = null;
        switch(urlID)
        {
            case URL_MORE_GAMES:
                zURL = IsAmazonVersion() ? "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() + "&showAll=1" : "market://search?q=welberex";
                break;
            case URL_RATE_ME:            	
                zURL =  GetRateUrl();
                break;
            default:
                break;
        }
        ShowBrowser(zURL);
    }
    
    /**
     * An empty URI does nothing; request code 1100 is not 1, so the result goes through the
     * general branch of onActivityResult.
     */
    public void ShowCustomBrowser(String uri) {
    	if(!uri.isEmpty()) {
	        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
			intent.putExtra("BROWSE_URI", uri);
			startActivityForResult(intent, 1100);
		}
    }
    
    /**
     * The package name is lower-cased for both stores.
     */
    private String GetRateUrl() {
        return IsAmazonVersion() ? "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() :  "market://details?id=" + getPackageName().toLowerCase();
    }
    
    public void setBillingSupported(boolean isBillingSupported){
		billingSupported = isBillingSupported;
	}
    
    public boolean isBillingSupported(){		
		return billingSupported;		
	}
    
	
	/**
	 * Flurry always receives the event; Kontagent and the internal statistics receive it only when
	 * their feature flags are on.
	 */
	public void SendStatisticsEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		FlurryReportAPI.SendEvent(eventId, parameters, timed);
		
		if(SupportedFeaturesHelper.isKontagentEnabled())
			KontagentAPI.TrackRevenue(eventId, parameters);
		
		if(SupportedFeaturesHelper.isWelberexStatisticsEnabled())
			WelberexStatisticsAPI.SendEvent(eventId, parameters);
	}
	
	public void EndFlurryTimedEvent(String eventId)
	{
		FlurryReportAPI.EndTimedEvent(eventId);
	}
	
	
	public void GameFeedHide(){
		Log.w(LOG_TAG, "..................GameFeedHide");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);
	}  
	
	public void GameFeedShow(){
		Log.w(LOG_TAG, "..................GameFeedShow");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
	} 
	
	public void EnableOpenFeint(){
		Log.w(LOG_TAG, "..................EnableOpenFeint");
		mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
	}

	/**
	 * The MIME type is looked up from the file extension; FLAG_ACTIVITY_NEW_TASK lets the given
	 * context start the installer even when it is not an activity.
	 */
	public void InstallExternalApk(Context context, File file)
	{
		Log.d(LOG_TAG, "Begin InstallExternalApk, strApkPath = " + file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		                        
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
	    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	
	    intent.setDataAndType(Uri.fromFile(file),mimetype);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
	    Log.w("Test","xxx: end InstallExternalApk");
	}
	
	public int SponsorPayCallRewarder(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer, String strOfferTypes)
	{
		Log.e(LOG_TAG, "SponsorPayCallRewarder");
		
		return -1;
	}
	
	public int SponsorPayRequestFeatureUnlockStatus(String strAppID, String strPlayer, String strSecurityToken)
	{
		Log.e(LOG_TAG, "SponsorPayRequestFeatureUnlockStatus: not implemented");
		return -1;
	}
	
	public void ShowSponsorPayFeatureUnlockWall(String strAppID, String strSecurityToken, String strPlayer, String strOfferTypes, String unlockItemId, String unlockItemName){
		Log.e(LOG_TAG, "SponsorPayRequestFeatureUnlockStatus: not implemented");
	}
	
	public void ShowSponsorPayOfferwall(String strAppID, String strSecurityToken, String strPlayer, String strOfferTypes)
	{
	}
	
	/**
	 * Falls back to getFlurryUserId when userId is null or empty.
	 */
	protected void StartSponsorPay(	String appId,
									String securityToken,
									String userId) {	
		// Initializing Sponsorpay
		String s = userId == null || userId.isEmpty() ? getFlurryUserId() : userId;
		
		CurrencyListener listener = new CurrencyListener(appId,
				null);			
		
		SponsorPayHelper.start(this, appId, securityToken, s, listener);
	}
	
	/**
	 * Request code 1 belongs to the downloader: result 2 finishes, result 1 continues loading, and
	 * other results are ignored. Every other code goes to payments, Sponsorpay and the social
	 * SDKs.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult");
		if(requestCode==1)
		{
			if(resultCode==2)
		    {
				finish();
		    }
			else if(resultCode==1)
			{
				afterDownload();
			}
		}
		else
		{		
			super.onActivityResult(requestCode, resultCode, data);					
			
			PaymentFacade.handlePayResponse(data, requestCode, resultCode);
			
			if( SupportedFeaturesHelper.isSponsropayEnabled() ) {
				m_sponsorpayHandler.onActivityResult(requestCode, resultCode, data);
			}
			if(m_facebook != null)
				m_facebook.onActivityResult(requestCode, resultCode, data);
			if(SupportedFeaturesHelper.AreGooglePlayServicesEnabled())
				m_googlePlayServices.onActivityResult(requestCode, resultCode, data);
			if(m_vkontakte != null)
				m_vkontakte.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	public boolean IsSupportedGles2(){
		return false;
	}
	
	public boolean IsAmazonVersion(){
		return SupportedFeaturesHelper.isAmazonVersion();
	}
	
	/**
	 * The body is followed by the store link on a new line; a failure to start the chooser is only
	 * printed.
	 */
	public void OpenSendMessageWindow(String body, String subject){
		try{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body + "\n" + GetRateUrl());
			startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
		catch(Exception e){			
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the UI thread and keeps the new toast so that ToastHide can close it later.
	 */
	public void ToastNotification(final String message, final float time, final int gravity) {
		runOnUiThread(new Runnable() {
		    public void run() {
		    		toast = CustomToast.makeToast(getApplicationContext(), message, time);
		    		toast.setGravity(gravity, 0, 0);
		    		toast.show();
		    	}
			});	
	}
	
	public void ToastHide() {
		if(toast != null)
		{
			toast.hide();
			toast = null;
		}
	}
	
	/**
	 * The intent is stored so getIntent returns it while Pushwoosh reads it, then replaced with an
	 * empty intent so that later getIntent calls do not see the same push again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (SupportedFeaturesHelper.isPushWooshSupported())
			mPushwooshHandler.OnNewIntent(intent);
		setIntent(new Intent());
	}

    /**
     * A dialog that cannot be cancelled: yes finishes the activity and then calls destroyGame,
     * while no only closes the dialog.
     */
    public void showMessageAndQuit(){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(getString(R.string.confirm_message))
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	           	GameActivity.this.finish();
    	        	GameActivity.this.destroyGame();
    	           }
    	       })
    	       .setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
    
	/**
	 * Decodes the bytes and re-encodes them as PNG; the quality value is ignored for PNG, and any
	 * failure, such as undecodable data, returns null.
	 */
	byte[] ConvertJPGtoPNG(byte[] jpg) {
		byte[] bs = null;
		try {
    		Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
    		bs = stream.toByteArray();
    	}
    	catch(Exception e) {}
		return bs; 
	}
	
	/**
	 * Crops the centre square before encoding; a 640x480 image gives size 480, xoff 80 and yoff 0.
	 */
	byte[] ConvertJpgToSquarePng(byte[] jpg) {
		byte[] bs = null;
		try {
    		Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);   
    		
    		int width = bmp.getWidth();
    		int height = bmp.getHeight();
    		
    		if(width != height) {
    		
    			int size = width < height ? width : height;    		
        		int xoff = width < height ? 0 : (width - height) / 2;
        		int yoff = width < height ? (height - width) / 2 : 0;
        		
        		bmp = Bitmap.createBitmap(bmp, xoff, yoff, size, size);
    		}  
    		
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
    		bs = stream.toByteArray();
    	}
    	catch(Exception e) {}
		return bs; 
	}
	
	/**
	 * Returns null when the package cannot be found, and applicationInfo.metaData is null when the
	 * manifest has no meta-data.
	 */
	public static Bundle GetAppMetadata(Context context) { 
		ApplicationInfo applicationInfo; 
		try { 
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} 
		catch (PackageManager.NameNotFoundException e) { 
			Log.e(LOG_TAG, "NameNotFoundException: " + e.getMessage()); 
			return null; 
		} 
		return applicationInfo.metaData; 
	}
	
	/**
	 * toString makes numeric meta-data come back as text, so an integer 5 gives "5"; a missing key
	 * or missing meta-data gives null.
	 */
	public String getValueFromAppMetadata(String key) {
		String s = null;
		Bundle appMetadata = GetAppMetadata (this);
    	if(appMetadata != null) {
    		Object retrievedValue = appMetadata.get(key);
    		if(retrievedValue != null)
				s = retrievedValue.toString();    		
    	}
    	
    	return s;
	}
	
	//autorotation is off unless supported; on API 9+ sensor landscape follows the system rotation setting
	public static void setupOrientationForActivity(Activity activity) {
	
		if(SupportedFeaturesHelper.isAutorotateSupported()) {
		
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					if (android.provider.Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);						}
					else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			}
			else { activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
		}
	}
	
	/**
	 * A touch-down on the logo layout skips the current logo; localizePictures runs before
	 * StartLogos so the logo id is no longer zero.
	 */
	private void setupLogoSplashes() {
		
		mLogoLoading.setOnTouchListener(new View.OnTouchListener() {
			
			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean consumed = false;            		
           	
            	if (event.getAction() == MotionEvent.ACTION_DOWN) { 					            		
            		GameActivity.this.SkipAnimation();
            		consumed = true;
            	}            	
            	return consumed;				
			}
		});
		
		localizePictures();
		StartLogos ();
	}
	
	/**
	 * Makes all three layers visible before LoadGame brings the logo layout to the front.
	 */
	public void showAllLayoutElements() {
		mLogoLoading.setVisibility(View.VISIBLE);
	    mGameLayout.setVisibility(View.VISIBLE);
	    mBlackBackground.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Puts the game layout on top and hides the splash and the loading background.
	 */
	public void showGameLayout() {

		Log.w(LOG_TAG, "showGameLayout");  
		mGameLayout.setVisibility(View.VISIBLE);
		mGameLayout.bringToFront();
		mBlackBackground.setVisibility(View.GONE);
		mLogoLoading.setVisibility(View.GONE);
	}
	
	public boolean isGameViewShown() {
		return mGameLayout.isShown();
	}
	
	public void showLogoLoading() {
		mBlackBackground.setVisibility(View.GONE);	    
	    mGameLayout.setVisibility(View.GONE);
	    mLogoLoading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Set by StopLogos when the loading background is not showing, so a later launchLoadingScreen
	 * goes straight to the game layout.
	 */
	private boolean mStopAnim = false;
	/**
	 * Shows the loading background only while native init has not finished and StopLogos has not
	 * come first; otherwise it shows the game at once.
	 */
	public void launchLoadingScreen() { // should be called on ui thread

		if(!mStopAnim && !mGameView.IsNativeInited()) {
			Log.w(LOG_TAG, "launchLoadingScreen");
		    mGameLayout.setVisibility(View.VISIBLE);	    
		    
		    mBlackBackground.setVisibility(View.VISIBLE);
		    mBlackBackground.setBackgroundResource(mResLoadingScreen);
		    
		    mBlackBackground.bringToFront ();
		    
		    mProgressBar.setVisibility(getProgressBarVisibility());
		}
		else
		{
			showGameLayout();
		}
	}

	/**
	 * Maps a fraction from 0 to 1 onto the bar's 0 to 100 range, truncating, so 0.375 becomes 37;
	 * the bar is updated only while the loading background is on screen.
	 */
	public void SetProgressValue(double val) {
		final int pos = (int) (val * 100);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mBlackBackground.isShown())
					mProgressBar.setProgress(pos);
			}
		});
	}

	/**
	 * Posted to the UI thread: with the loading screen showing it switches to the game now,
	 * otherwise it sets mStopAnim so the loading screen is skipped later.
	 */
	public void StopLogos(boolean hideLogo) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(mBlackBackground.isShown())
					showGameLayout ();
				else{
					mStopAnim = true;
				}
			}
		});
	}
	

	protected int getProgressBarVisibility()
	{
		return View.VISIBLE;
	}
	
	public PackFilesManager GetPackFilesManager () 
	{
		return AppData.GetPackFilesManager();
	}
	
	/**
	 * Returns an empty string if the package info cannot be read.
	 */
	public String GetAppVersion()
	{
		String version = "";
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return version;		
	}
	
	public String GetAppVersionCode()
	{
		String version = "";
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    version = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return version;		
	}
	
	public String GetGivenBalanceGroupId(){
		return "";
	}
	
	public void SetStatisticsDetails(String details) {
	}
	
    public void SetFlurryAPIKey(String flurryAPIKey, String details){
    	
    }
    
   
	/**
	 * Name of the first account of type com.google, or an empty string when there is none.
	 */
	public String GoogleUsername(){
                  AccountManager manager = AccountManager.get(this); 
                  Account[] accounts = manager.getAccountsByType("com.google"); 
                  return accounts.length>0 ? accounts[0].name : ""; 
	}
	
    
	public String MarketURL(){
                  return "market://details?id=" + getApplicationContext().getPackageName();
	}
	
	
	public String KontagentSenderId()
	{	
		return SupportedFeaturesHelper.isKontagentEnabled() ? KontagentAPI.UserID() : "";
	}
	
	
	/**
	 * Uses the SIM country and falls back to the network country when the SIM gives none.
	 */
	public String CountryIsoCode()
	{
		String strCountryCode = "";
		 
		TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		if(teleMgr !=null)
		{
			strCountryCode = teleMgr.getSimCountryIso();
			if(strCountryCode == null || strCountryCode.length() == 0)
				strCountryCode = teleMgr.getNetworkCountryIso();
		}
		
		return strCountryCode;
		
	}
	
	/**
	 * False for a missing, empty or "0" EXPANSION_VERSION_CODE_PATCH value.
	 */
	public boolean HasExpansionPatch()
	{
		String version = getValueFromAppMetadata ("EXPANSION_VERSION_CODE_PATCH");

		return !(version == null || version.length() == 0 || version.equals("0")); 
	}
	
	public String MarketReferrer()
	{
		return SupportedFeaturesHelper.isGettingReferrerEnabled() ? ReferralReceiver.Referrer(getApplicationContext()) : "";
	}

	
	public String ActualLanguage()
	{
		return AppData.GetPackFilesManager().GetActualLanguage();
	}
	
	public boolean UseLocalDownloadableResources()
	{
		return false;
	}
	
	/**
	 * A missing connectivity service yields false.
	 */
	public boolean IsWifiConnected(){
		boolean bRez = true;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null){
        	NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	bRez = wifi.isAvailable() && (wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
        }
        else{
        	bRez = false;
        }
        return bRez;
	}
	
	/**
	 * Returns the downloadable resources array followed by the app version and a texture name, or
	 * null if either array resource is missing. The texture type is a 1-based index into
	 * texture_compression_types; with three entries, type 2 picks the second, and a type beyond
	 * the array length keeps "pvr".
	 */
	public String[] DownloadManagerProperties(){
		String[] properties;
		int downloadablesResourceId = getResources().getIdentifier("downloadable_resources_properties", "array", getPackageName());
		int texturesResourceId = getResources().getIdentifier("texture_compression_types", "array", getPackageName());
		if((downloadablesResourceId == 0) || (texturesResourceId == 0)){
			properties = null;
		} else {
			String[] raw = getResources().getStringArray(downloadablesResourceId);
			ArrayList<String> pr = new ArrayList<String>(Arrays.asList(raw));
			pr.add(GetAppVersion());
			String[] texturesArray = getResources().getStringArray(texturesResourceId);
			String texture = "pvr";
			int type = AppData.GetPackFilesManager().GetTexturesType();
			if(type <= texturesArray.length)
				texture = texturesArray[type - 1];
			pr.add(texture);
			properties = pr.toArray(new String[pr.size()]);
		}
		return properties;
	}
	
	/**
	 * Uses the same SDK test as onCreate, so the cast matches the clipboard type stored there.
	 */
	@SuppressLint("NewApi")
	public void CopyToClipboard(String text)
	{	
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			ClipboardManager clipboard = (ClipboardManager)m_clipboard;
			clipboard.setText (text);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)m_clipboard;
			ClipData clip = ClipData.newPlainText("text label",text);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	public FacebookSC GetFacebookSC() {
		return m_facebook;
	}
	
	public OdnoklassnikiSC GetOdnoklassnikiSC() {
		return m_odnoklassniki;
	}
	
	public SponsorpayHandler GetSponsorpayHandler(){
		return m_sponsorpayHandler;
	}
	
	public MoneyBankListener GetMoneyBank() {
		return m_moneyBank;
	}
	
	public GoogleServicesSC GetGoogleServicesSC() {
		return m_googlePlayServices;
	}
	
	public VkontakteSC GetVkontakteSC(){
		return m_vkontakte;
	}
      
    public void SendPurchaseInfo(String signedData, String signature)
    {
    }
    
    public void ReportPurchaseInfo(String product_name, String product_price)
    {
    	if(SupportedFeaturesHelper.isPushWooshSupported())
    		mPushwooshHandler.ReportPurchaseInfo(product_price);
    }    
    
    /**
     * Synchronised on the activity, so lookups from different threads run one at a time.
     */
    public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name)
    {
    	synchronized(this)
    	{
    		return AppData.GetPackFilesManager().GetAssetsFileDescriptorData(name);
    	}
	}
    
    public void SetLocalTimeNotification(int period, String title, String message){    	
    }
    
    public void SetLocalEnergyNotification(int period, String title, String message){    	
    }
    
    /**
     * Holds one notification's period, title and message; the fields are private and have no
     * setters, so they stay as the constructor set them.
     */
    public class NotificationInfo
    {
		private int m_period = -1;
		private String m_title = "";
		private String m_message = "";
		
		public NotificationInfo (int period, String title, String mes)
		{
			m_period = period;
			m_title = title;
			m_message = mes;
		}
		
		public int GetPeriod()
		{
			return m_period;
		}
		
		public String GetTitle ()
		{
			return m_title;
		}
		
		public String GetMessage ()
		{
			return m_message;
		}
    }

	public String GetResValue(String key)
	{
		return ResValuesManager.getStringValue(this, key);
	}
	
	public AppProperties GetAppProperties(){
		//It's mock for engine. Inheritants with property functionality enabled must return fully ready AppProperties object
		return null;
	}
	
	/**
	 * True when the package manager knows the package; only its existence matters, not the
	 * meta-data that is fetched.
	 */
	public boolean IsApplicationInstalled(String packageName){
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		    installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		    installed = false;
		}
		return installed;
	}    
    
    /**
     * Returns early without a HockeyApp id; otherwise it registers for automatic crash upload and
     * hands any native dump files to NativeCrashManager.
     */
    private void checkForCrashes() {
    	String hockeyAppId = ResValuesManager.getHockeyAppId(this);
		if(hockeyAppId == null || hockeyAppId.isEmpty()) {
			Log.w(LOG_TAG, "CrashManager NOT registered. HockeyAppId is empty");
			return;
		}
		CrashManager.register(this, hockeyAppId, new CrashManagerListener() {
	        public boolean shouldAutoUploadCrashes() {
	            return true;
	        }
	        
	        public void onCrashesSent() {
				Log.d(LOG_TAG, "Crash data sent");
			}
			
			public void onCrashesNotSent() {
				Log.d(LOG_TAG, "Crash data not sent");
			}
	    });
		
		Log.i(LOG_TAG, "CrashManager registered");
		
		
		NativeCrashManager.handleDumpFiles(this, hockeyAppId);
    }
    
    /**
     * Implemented in the native libraries, so it can only be called after loadNativeLibs; onCreate
     * keeps that order.
     */
    private native void setUpBreakpad(String filesPath);
    
    /**
     * Needs a HockeyApp id; Constants.loadFromContext fills FILES_PATH, the folder passed to
     * breakpad for native crash dumps, which checkForCrashes then hands to NativeCrashManager on a
     * later start.
     */
    private void setupNativeCrashHandler() {
    	String hockeyAppId = ResValuesManager.getHockeyAppId(this);
		if(hockeyAppId == null || hockeyAppId.isEmpty()) {
			Log.w(LOG_TAG, "NativeCrashManager NOT registered. HockeyAppId is empty");
			return;
		}
		Constants.loadFromContext(this);
		setUpBreakpad(Constants.FILES_PATH);
    	
    	Log.i(LOG_TAG, "NativeCrashManager registered");
    }

}
