/*
 * Supplies the base game activity with its native libraries, app properties and configuration
 * strings read from resources or application metadata. It also connects a billing and server-data
 * service: the service is created in onCreate and then receives the start/stop lifecycle and
 * purchase data for payment reporting. Local notifications are scheduled through AlarmManager, one
 * pending alarm per notification receiver class. The delegate callbacks this class registers for
 * have empty bodies, so their results are not acted on here.
 */
package com.evvitra.elki1914;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welberex.AppProperties;
import com.welberex.GameActivity;
import com.welberex.ResValuesManager;
import com.evvitra.elki1914.notifications.EnergyNotification;
import com.evvitra.elki1914.notifications.TimeNotification;
import com.evvitra.elki1914.properties.FirsProperties;

import java.util.ArrayList;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSBillingDelegate;
import ru.mail.mrgservice.MRGSGoogleBilling;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSPurchaseItem;
import ru.mail.mrgservice.MRGSServerData;
import ru.mail.mrgservice.MRGService;

public class FirsActivity extends GameActivity implements MRGSServerData.MRGSServerDataDelegate, MRGSBillingDelegate
{
	/**
	 * Libraries load in this order; the shared C++ runtime comes first so that the libraries
	 * linked against it can resolve it when they load.
	 */
	@Override
    protected void loadNativeLibs(){
    	// Load native libraries needed by our app.
    	System.loadLibrary("gnustl_shared");  
    	System.loadLibrary("amagic");  
    	System.loadLibrary("openal"); 
        System.loadLibrary("Firs");
    }    


    /**
     * Holds the last string passed to SetStatisticsDetails; it is assigned before the session
     * start is posted to the UI thread.
     */
    private String m_details = null;
	
	/**
	 * Builds a new FirsProperties bound to this activity on every call.
	 */
	@Override
	public AppProperties GetAppProperties() {
        return new FirsProperties(this);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Initialize MRGService
	String myComAppId = ResValuesManager.getStringValue (this, "my_com_app_id");
	String myComSecret = ResValuesManager.getStringValue (this, "my_com_secret");
	// Creates the service instance that onStart and onStop later reach through
	// MRGService.instance(). This activity serves as both the context and the server-data
	// delegate, and the app id and secret come from string resources.
	MRGService.service(this, this, myComAppId, myComSecret);

	// Makes this activity the receiver of product-load and purchase result callbacks.
	MRGSBilling.instance().setDelegate(this);
    }
    
    @Override
    protected void onStart() {
            super.onStart();
            // Runs after super.onStart so the service sees the activity only once it has started.
            MRGService.instance().onStart(this);
    }
    

	
	@Override
	public void loadProductsDidFinished(MRGSBilling mrgsBilling, ArrayList<MRGSPurchaseItem> list) {
		
	}
	
	@Override
	public void loadServerDataDidFinished(MRGSMap mrgsMap) {
		
	}
	
	@Override
	public void purchaseComplete(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {
		
	}
	
	@Override
	public void purchaseFail(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {
		
	}

	@Override
	public void loadPromoBannersDidFinished(MRGSMap mrgsMap) {
		
	}

    @Override
    public void SendPurchaseInfo(String purchaseData, String purchaseSignature) {
		// Passes the store's purchase data and its signature unchanged to the billing service.
		MRGSGoogleBilling.instance().sendPaymentInfo(purchaseData, purchaseSignature);        
    }

    @Override
    protected void onStop()
    {
            super.onStop();
            MRGService.instance().onStop(this);
    }

	@Override
	protected String getFlurryAPIKey() 
	{
		return ResValuesManager.getStringValue (this, "flurryAPIKey");
	}
	
	@Override
	protected String getFlurryUserId() 
	{
               // Analytics uses the same unique id that the base activity returns from
               // GetUniqueId.
               return GetUniqueId();
	}
	
	@Override
	public boolean IsSupportedGles2()
	{
		return true;
	}
	
	@Override
	public String GetGivenBalanceGroupId() {
		// A missing BALANCE_GROUP_ID metadata entry gives null, which is mapped to an empty string
		// so callers never receive null.
		String groupIdValue = getValueFromAppMetadata("BALANCE_GROUP_ID");
		if (groupIdValue == null) return "";
		return groupIdValue;
	}
	
	@Override
	public String GetRemoteUpdatableResourcesFolder() {
		return ResValuesManager.getRemoteUpdatableResourcesFolder (this);
	}

	@Override
	public String GetWelberexServicesPath() {
		return ResValuesManager.getWelberexServicesPath(this);
	}

	@Override
	public String GetWelberexServicesProtocolVersion() {
		return ResValuesManager.getWelberexServicesProtocolVersion(this);
	}

	@Override
	public String GetOdnoklassnikiAppId() {
		return ResValuesManager.getOdnoklassnikiAppId(this);
	}

	@Override
	public String GetOdnoklassnikiAppSecret() {
		return ResValuesManager.getOdnoklassnikiAppSecret(this);
	}

	@Override
	public String GetOdnoklassnikiAppKey() {
		return ResValuesManager.getOdnoklassnikiAppKey(this);
	}

	@Override
	public boolean UseLocalDownloadableResources() 
	{
		// Only the exact lowercase "yes" enables local resources; null, "Yes" or "true" all give
		// false.
		String use = ResValuesManager.useLocalDownloadableResources(this);
		if (use == null) return false;
		return use.equals("yes");
	}
	
	@Override
	public String getAdColonyAppId() {
		return ResValuesManager.getAdColonyAppId(this);
	}
	
	@Override
	public String getAdColonyZoneId() {
		return ResValuesManager.getAdColonyZoneId(this);
	}

  @Override
	public void SetStatisticsDetails(String details) {
		m_details = details;
		// The session start is queued on the UI thread and runs after this method returns, so
		// m_details is already set when it runs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StartStatisticsSesion();
			}
		});

	}
  
  	/**
  	 * delay is in seconds. Zero or negative delays schedule nothing and leave any earlier alarm
  	 * untouched.
  	 */
  	private void StartLocalNotification(int delay, String title, String message, Class<?> notifyClass){
  		if (delay<=0){
  			return;
  		}
  		AlarmManager manager = (AlarmManager)getSystemService (Context.ALARM_SERVICE);

  		Intent intent  = new Intent(this,notifyClass);
  		intent.putExtra("title", title);
  		intent.putExtra("message", message);

  		// Request code 0 and an intent aimed at the same class give one pending intent per
  		// receiver class; FLAG_CANCEL_CURRENT replaces it so the new title and message extras
  		// apply.
  		PendingIntent pendingIntent  = PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);

  		// Clears any earlier alarm for this receiver class, so only the latest request fires.
  		manager.cancel(pendingIntent);

  		// Converts seconds to milliseconds, for example 3600 becomes 3600000. Delays above 2147483
  		// seconds overflow int.
  		delay = 1000*delay;
  		// Uses a wall-clock alarm that wakes the device when it fires.
  		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delay, pendingIntent);

  		Log.d("NOTIFY", "LocalNotification will start local notification in "+delay+"ms");
  	}

  	@Override
  	public void SetLocalTimeNotification(int delay, String title, String message){
  			StartLocalNotification(delay, title, message, TimeNotification.class);
  	}

  	@Override
  	public void SetLocalEnergyNotification(int delay, String title, String message){
  			StartLocalNotification(delay, title, message, EnergyNotification.class);
  	}
  
}
