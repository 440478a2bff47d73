/*
 * Wraps the VK Android SDK for a game activity: login, user and friends queries, app requests,
 * wall posts and group joins. Each result goes back through a JNICallback as a Bundle with the
 * success flag under "PARAM_0" and an optional message or data bundle under "PARAM_1". onCreate
 * must run first, because it loads the app id and the comma-separated scope from properties,
 * initializes the SDK with sdkListener and resumes any saved session. Login parks its callback in
 * mLoginCallback, and the listener takes it and clears it when a token arrives or access is
 * denied, so at most one login is pending. Each query and posting method answers false at once
 * when not logged in.
 */
package com.welberex.socialconnect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welberex.GameActivity;
import com.welberex.JNICallback;
import com.welberex.properties.WelberexProperties;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkontakteSC 
{
	private static final String TAG = VkontakteSC.class.getSimpleName();
	/**
	 * Property keys read in onCreate; the scope value is split on commas into mVkScope.
	 */
	private static final String KEY_FOR_VKONTAKTE_APP_ID = "VKONTAKTE_APP_ID";
	private static final String KEY_FOR_VKONTAKTE_SCOPE = "VKONTAKTE_SCOPE";
	/**
	 * Keys of the Bundle that getUserInfo fills for one user, shared by RequestUserInfo and by
	 * each friend entry in RequestFriendsList.
	 */
	private static final String VKONTAKTE_USER_INFO_ID_KEY = "id";
	private static final String VKONTAKTE_USER_INFO_NAME_KEY = "name";
	private static final String VKONTAKTE_USER_INFO_IMAGEURL_KEY = "imageUrl";
	
	// Authorization is asynchronous, so the login callback is called from the SDK listener,
	// not at the point of the login request.
	private GameActivity mActivity = null;
	/**
	 * Stays null until onCreate runs, and both authorize calls pass it unchanged, so Login must
	 * not come before onCreate.
	 */
	private String[] mVkScope = null;
	/**
	 * Non-null exactly while a login started by Login is waiting for the listener; Login sets it
	 * and the listener clears it.
	 */
	private JNICallback mLoginCallback = null;
	
	/**
	 * Receives asynchronous SDK events; only the denied and new-token events resolve a pending
	 * login.
	 */
	private final VKSdkListener sdkListener = new VKSdkListener() 
	{
        @Override
        public void onCaptchaError(VKError captchaError) 
        {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) 
        {
            // Re-authorizes with the same scope and leaves mLoginCallback alone, so a pending
            // login is still resolved by whichever denied or new-token event follows.
            VKSdk.authorize(mVkScope, true, false);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) 
        {
        	if (mLoginCallback != null)
        	{
        		// Copy then clear before invoking, so the slot is already free inside the
        		// callback; a callback that calls Login again starts a new authorization instead
        		// of being told a login is in progress.
        		final JNICallback loginCallback = mLoginCallback;
				mLoginCallback = null;
				// Call callback of login operation in case if it is not null
				callCallback(loginCallback, false, "VK Login failed with error: " + authorizationError.toString());
        	}
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) 
        {
        	if (mLoginCallback != null)
        	{
        		final JNICallback loginCallback = mLoginCallback;
        		mLoginCallback = null;
        		// Call callback of login operation in case if it is not null
        		callCallback(loginCallback, true, "VK Login success");
        	}
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {}
    };
    
    public VkontakteSC(GameActivity activity)
    {
    	mActivity = activity;
    }
    
    // Returns information about whether Vkontakte is authorized
    public boolean IsAuthorized()
    {
    	return VKSdk.isLoggedIn();
    }
	
	/**
	 * Three cases: logged in with show_ui false succeeds at once; a login already pending gets
	 * false with "already in progress" and the stored callback is kept; anything else, including
	 * show_ui true while logged in, stores onLogin and starts authorization.
	 */
	public void Login(boolean show_ui, final JNICallback onLogin)
	{
		if (IsAuthorized() && !show_ui)
		{
			callCallback(onLogin, true, "VK Login success");
		}
		else if (mLoginCallback != null)
		{
			callCallback(onLogin, false, "VK Login is already in progress");
		} 
		else 
		{
			mLoginCallback = onLogin;
			
			VKSdk.authorize(mVkScope, true, false);
		}
	}
	
	public void Logout() 
	{
		VKSdk.logout();
	}
	
	// Returns information about the given user
	// If an empty user ID is passed, then request returns the info of the currently logged in user
	public void RequestUserInfo(final String userId, final JNICallback onUserInfo)
	{
		// Not logged in: the data bundle under "PARAM_1" is empty.
		if (!IsAuthorized())
		{
			callCallback(onUserInfo, false, new Bundle());
		}
		else
		{
			final VKRequest request;
			
			// userId must be non-null; an empty string asks for the logged-in user.
			if (userId.isEmpty())
			{
				// These fields are exactly the ones getUserInfo reads; dropping one makes it throw
				// JSONException, and the callback reports false.
				request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,photo_200_orig"));
			}
			else
			{
				request = VKApi.users().get(VKParameters.from("user_ids", userId, "fields", "id,first_name,last_name,photo_200_orig"));
			}
			
			request.executeWithListener(new VKRequest.VKRequestListener() 
			{			
				@Override
				public void onComplete(VKResponse response) 
				{
					boolean success = true;
					final Bundle userInfo = new Bundle();
					
					try
					{
						// users.get answers with an array under "response"; only its first element
						// is read.
						final JSONObject jsonUserInfo = response.json.getJSONArray("response").getJSONObject(0);
						
						getUserInfo(jsonUserInfo, userInfo);
					}
					catch (JSONException e)
					{
						success = false;
						
						Log.e(TAG, "Requesting user info has failed. Invalid response.");
						e.printStackTrace();
					}
					
					// On a JSON failure the bundle can still hold keys getUserInfo wrote before
					// the throw, such as id and name when only the photo field is missing, while
					// success is false.
					callCallback(onUserInfo, success, userInfo);
				}
				
				@Override
				public void onError(VKError error)
				{
					Log.e(TAG, "Requesting user info from VK has failed.");
					Log.e(TAG, "Requesting user info error: " + error.toString());
					
					// May log the user out before the failure is reported, so IsAuthorized can be
					// false inside the callback.
					logoutOnPermissionDeniedError(error);

					callCallback(onUserInfo, false, new Bundle());
				} 	
			});
		}
	}
	
	// Returns list of friends of the currently logged in user
	public void RequestFriendsList(final JNICallback onFriendsListReady)
	{
		if (!IsAuthorized())
		{
			callCallback(onFriendsListReady, false, new Bundle());
		}
		else
		{
			// friends.get with fields answers with an object whose "items" array holds the user
			// objects.
			final VKRequest request = VKApi.friends().get(VKParameters.from("fields", "id,first_name,last_name,photo_200_orig"));			
		
			request.executeWithListener(new VKRequest.VKRequestListener() 
			{			
				@Override
				public void onComplete(VKResponse response) 
				{
					boolean success = true;
					final Bundle friends = new Bundle();
					
					try
					{
						final JSONArray jsonFriends = response.json.getJSONObject("response").getJSONArray("items");
					
						// Friends are stored by index, so three items become "PARAM_0" to
						// "PARAM_2". An exception partway through keeps the earlier entries but
						// reports false.
						for (int i = 0; i < jsonFriends.length(); ++i)
						{
							final JSONObject jsonFriend = jsonFriends.getJSONObject(i);
							final Bundle friend = new Bundle();
							
							getUserInfo(jsonFriend, friend);
							
							friends.putBundle("PARAM_" + i, friend);
						}
					}
					catch (JSONException e)
					{
						success = false;
						
						Log.e(TAG, "Requesting user friends list has failed. Invalid response.");
						e.printStackTrace();
					}
					
					callCallback(onFriendsListReady, success, friends);
				}
				
				@Override
				public void onError(VKError error)
				{
					Log.e(TAG, "Requesting user friends from VK has failed.");
					Log.e(TAG, "Requesting user friends error: " + error.toString());
					
					logoutOnPermissionDeniedError(error);
					
					callCallback(onFriendsListReady, false, new Bundle());
				} 	
			});
		}
	}
	
    // Parameters:
    //	[in] friends - list of friends to whom APP request must be sent
    //  [in] type - type of request
    //  [in] message - optional request message
	// Sends APP request to the selected users
	// The UI is not shown to the user.
	// Requests are sent in a background batch.
	public void SendAppRequests(final Bundle friends, final String type, final String message, final JNICallback onRequestSent)
	{
		if (!IsAuthorized())
		{
			callCallback(onRequestSent, false);
		}
		else if (friends.isEmpty())
		{
			Log.w(TAG, "Sending APP request has been requested for empty friends list.");

			callCallback(onRequestSent, false);
		}
		else if (!type.equals("invite") && !type.endsWith("request"))
		{
			Log.e(TAG, "Sending APP request type is invalid. Value = " + type);

			callCallback(onRequestSent, false);
		}
		else
		{
			// The input bundle is keyed by index as strings, "0", "1" and so on, so keys "0" and
			// "1" give two requests. size() counts every key, and a missing index gives a null
			// friendId.
			final int friendsCount = friends.size();
			final VKRequest requests[] = new VKRequest[friendsCount];
			
			for (int i = 0; i < friendsCount; ++i)
			{
				final String friendId = friends.getString(Integer.toString(i));
				
				// The same type string is sent as type, name and key.
				requests[i] = new VKRequest("apps.sendRequest", VKParameters.from("user_id", friendId, "text", message, "type", type, "name", type, "key", type));
			}
			
			// All requests go out as one batch; one listener covers them.
			final VKBatchRequest batch = new VKBatchRequest(requests);
	 
			batch.executeWithListener(new VKBatchRequest.VKBatchRequestListener() 
			{
	            @Override
	            public void onComplete(VKResponse[] responses) 
	            {
	            	// Reports true without inspecting the individual responses, and unlike the
	            	// other error paths the batch onError does not check for a permission error.
	            	callCallback(onRequestSent, true);
	            }
	            
	            @Override
	            public void onError(VKError error)
	            {
	            	Log.e(TAG, "Sending app requests to VK users has failed.");
	            	Log.e(TAG, "Sending app requests error: " + error.toString());
	            	
	            	callCallback(onRequestSent, false);
	            }
	        });
		}
	}
	
    // userId is a number - ID of the owner of the wall to post to, or empty string about self
    // message is a message text
    // imageUrl is URL of the image which should be attached to post
    // link is URL of the link which should be attached to post, if it is '' no link should be attached
	// Posts a message, image and link to a vkontakte wall
	// The UI is not shown to the user.
	// If message, image and link are all empty then callback gets the false value.
	public void PostOnTheWall(final String userId, final String message, final String imageUrl, final String link, final JNICallback onWallPostCompleted)
	{
		if (!IsAuthorized())
		{
			callCallback(onWallPostCompleted, false);
		}
		else
		{
			// A post needs a message, an image or a link; an owner id alone does not count.
			boolean requiredParamsIsSet = false;
			final VKParameters wallPostParams = new VKParameters();
			long lUserId = 0;

			if (!userId.isEmpty()) 
			{
				try
				{
					// The parsed value only validates the id and feeds the image upload; owner_id
					// is sent as the original string. An empty userId leaves 0 for the upload.
					lUserId = Long.parseLong(userId);
				}
				catch (NumberFormatException e)
				{
					Log.e(TAG, "Uploading the image onto the VK wall has failed due to invalid user ID.");
					e.printStackTrace();

					callCallback(onWallPostCompleted, false);

					return;
				}

				wallPostParams.put("owner_id", userId);
			}
			
			if (!message.isEmpty()) 
			{
				wallPostParams.put("message", message);
				requiredParamsIsSet = true;
			}
				
			if (!imageUrl.isEmpty())
			{
				requiredParamsIsSet = true;
			}

			// One list shared by both paths: the link goes in first, and any photo is appended
			// later.
			final VKAttachments attachments = new VKAttachments();

			if (!link.isEmpty())
			{
				attachments.add(new VKApiLink(link));

				// Set now for link-only posts; when a photo is added later the same list, now
				// holding link and photo, is set again with addExtraParameter.
				wallPostParams.put("attachments", attachments);

				requiredParamsIsSet = true;
			}
		
			if (!requiredParamsIsSet)
			{
				callCallback(onWallPostCompleted, false);
			}
			else
			{
				final VKRequest wallPostRequest = VKApi.wall().post(wallPostParams);
				final VKRequest.VKRequestListener wallPostRequestListener = new VKRequest.VKRequestListener()
				{
					@Override
					public void onComplete(VKResponse response)
					{
						callCallback(onWallPostCompleted, true);
					}
					
					@Override
					public void onError(VKError error)
					{
						Log.e(TAG, "Posting onto VK wall has failed.");
						Log.e(TAG, "Posting error: " + error.toString());
						
						logoutOnPermissionDeniedError(error);
						
						callCallback(onWallPostCompleted, false);
					}
				};
				
				// An image given by URL is downloaded and uploaded first; an existing "photo..." id is attached directly
				if ((!imageUrl.isEmpty()) && !imageUrl.trim().startsWith("photo"))
				{
					// Copied into a final local so the anonymous task can capture it.
					final long saveImageUserId = lUserId;
					
					// Downloads the bitmap off the main thread; onPostExecute then chains the
					// upload and the wall post. doInBackground reads the captured imageUrl, not
					// params.
					new AsyncTask<String, Void, Bitmap>()
					{
			            @Override
			            protected Bitmap doInBackground(String... params) 
			            {
			            	Bitmap image = null;
			            	
			            	try 
			            	{
			            		final InputStream imageStream = new URL(imageUrl).openStream();
			            		
			            		// decodeStream returns null for data that is not an image, and
			            		// onPostExecute reports that as failure.
			            		image = BitmapFactory.decodeStream(imageStream);
			            		imageStream.close();
			            	} 
			            	catch (MalformedURLException e) 
			            	{
			            		Log.e(TAG, "Uploading the image onto the VK wall has failed due to malformed url.");
			            		e.printStackTrace();
							} 
			            	catch (IOException e) 
			            	{
			            		Log.e(TAG, "Uploading the image onto the VK wall has failed due to IO errors.");
			            		e.printStackTrace();
							}
			            	
			                return image;
			            }
			            
			            @Override
			            protected void onPostExecute(Bitmap image) 
			            {
			            	if (image == null)
			            	{
			            		callCallback(onWallPostCompleted, false);
			            	}
			            	else
			            	{
			            		// Uploads as PNG to the wall of saveImageUserId, which is 0 when
			            		// posting to one's own wall.
			            		final VKRequest uploadImageRequest = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.pngImage()), saveImageUserId, 0);
			        
			            		uploadImageRequest.executeWithListener(new VKRequest.VKRequestListener()
								{
									@Override
									public void onComplete(VKResponse response)
									{
										// Attaches the first uploaded photo, then sends the
										// already built post request with the full attachment
										// list.
										final VKApiPhoto photo = ((VKPhotoArray) response.parsedModel).get(0);
										
										attachments.add(photo);
										
										wallPostRequest.addExtraParameter("attachments", attachments);
										
										wallPostRequest.executeWithListener(wallPostRequestListener);
									}
									
									@Override
									public void onError(VKError error)
									{
										Log.e(TAG, "Uploading the image onto the VK wall has failed.");
										Log.e(TAG, "Uploading error: " + error.toString());
										
										logoutOnPermissionDeniedError(error);
										
										callCallback(onWallPostCompleted, false);
									}
								});
			            	}
			            }
			        }.execute(imageUrl);
				}
				else
				{
					// The image string is an existing photo id here, so it is attached without
					// upload.
					if (!imageUrl.isEmpty())
					{
						final VKApiPhoto photo = new VKApiPhoto(imageUrl);
						
						attachments.add(photo);
						
						wallPostRequest.addExtraParameter("attachments", attachments);
					}
					
					wallPostRequest.executeWithListener(wallPostRequestListener);
				}
			}
		}
	}

	public void JoinGroup(final String groupId, final JNICallback onJoinCompleted)
	{
		if (!IsAuthorized())
		{
			callCallback(onJoinCompleted, false);
		}
		else if (groupId.isEmpty())
		{
			callCallback(onJoinCompleted, false);
		}
		else
		{
			// group_id is passed through as given; only emptiness is checked beforehand.
			final VKRequest request = VKApi.groups().join(VKParameters.from("group_id", groupId));			
		
			request.executeWithListener(new VKRequest.VKRequestListener() 
			{			
				@Override
				public void onComplete(VKResponse response) 
				{
					callCallback(onJoinCompleted, true);
				}
				
				@Override
				public void onError(VKError error)
				{
					Log.e(TAG, "Requesting user info from VK has failed.");
					Log.e(TAG, "Requesting user info error: " + error.toString());
					
					// Same permission-error logout as the other single requests, then false.
					logoutOnPermissionDeniedError(error);

					callCallback(onJoinCompleted, false);
				} 	
			});
		}
	}
	
	/**
	 * Builds the full name from both parts and trims it, so a first name "A" with an empty last
	 * name gives "A" rather than "A ". Any missing field throws JSONException and leaves the
	 * bundle partly filled.
	 */
	private void getUserInfo(JSONObject jsonUserInfo, Bundle userInfo) throws JSONException
	{
		final String friendFirstName = jsonUserInfo.getString("first_name");
		final String friendLastName = jsonUserInfo.getString("last_name");
		final String friendFullName = friendFirstName + " " + friendLastName; 
		
		userInfo.putString(VKONTAKTE_USER_INFO_ID_KEY, jsonUserInfo.getString(VKONTAKTE_USER_INFO_ID_KEY));
		userInfo.putString(VKONTAKTE_USER_INFO_NAME_KEY, friendFullName.trim());
		userInfo.putString(VKONTAKTE_USER_INFO_IMAGEURL_KEY, jsonUserInfo.getString("photo_200_orig"));
	}
	
	/*
	 * Initialization methods.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		VKUIHelper.onCreate(mActivity);
		
		// Properties must be loaded before either key is read.
		WelberexProperties.loadProperties(mActivity);
		final String VkontakteAppId = WelberexProperties.getProperty(KEY_FOR_VKONTAKTE_APP_ID);
		
		// A scope value of "friends,wall" becomes the array {"friends", "wall"}.
		mVkScope = WelberexProperties.getProperty(KEY_FOR_VKONTAKTE_SCOPE).split(",");
		
        // The SDK needs its listener and app id before wakeUpSession. wakeUpSession is true when a
        // saved session is restored, and only then is the user id fetched.
        VKSdk.initialize(sdkListener, VkontakteAppId);
        if (VKSdk.wakeUpSession()) 
        {
        	requestUserId();
        }
    }
	
    public void onResume() 
    {
        VKUIHelper.onResume(mActivity);
    }

    public void onDestroy() 
    {
        VKUIHelper.onDestroy(mActivity);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        VKUIHelper.onActivityResult(mActivity, requestCode, resultCode, data);
    }
    
    /**
     * Sends a secure users.get for the id field; the answer is discarded, and only failures are
     * logged.
     */
    private void requestUserId() 
	{
		final VKRequest request = VKApi.users().get(VKParameters.from("fields", "id"));
		
		request.secure = true;
		request.executeWithListener(new VKRequest.VKRequestListener()
		{
			   @Override
			   public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
			   {
			        Log.e(TAG, "Requesting user ID attempts has ran out");
			   }
			   
			   @Override
			   public void onComplete(VKResponse response) {}
			   
			   @Override
			   public void onError(VKError error)
			   {
			        Log.e(TAG, "Requesting user ID has finished with the error: " + error.toString());
			   }
			   
			   @Override
			   public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {}
			});
	}
    
    /*
     * Service methods.
     */
    
    // Logs out when the API reports that the request has no permissions (API error 7)
    private void logoutOnPermissionDeniedError(VKError error)
    {
    	// apiError is read only when errorCode is -101; the && test stops before apiError in every
    	// other case.
    	if ((error.errorCode == -101) && (error.apiError.errorCode == 7))
    	{
    		VKSdk.logout();
    	}
    }
    
    /**
     * Each overload puts the success flag under "PARAM_0" and does nothing for a null callback, so
     * callers may pass null.
     */
    private static void callCallback(JNICallback callback, boolean success)
	{
		if (callback != null)
		{
			final Bundle values = new Bundle();
			
			values.putBoolean("PARAM_0", success);
			
			callback.InvokeMe(values);
		}
	}
	
	private static void callCallback(JNICallback callback, boolean success, String message)
	{
		if (callback != null)
		{
			final Bundle values = new Bundle();
			
			values.putBoolean("PARAM_0", success);
			// The message goes under "PARAM_1", the same key the Bundle overload uses for data.
			values.putString("PARAM_1", message);
			
			callback.InvokeMe(values);
		}
	}
	
	private static void callCallback(JNICallback callback, boolean success, Bundle data)
	{
		if (callback != null)
		{
			final Bundle values = new Bundle();
			
			values.putBoolean("PARAM_0", success);
			// Wraps the data bundle under "PARAM_1" without changing it, so the receiver unpacks
			// two levels.
			values.putBundle("PARAM_1", data);
			
			callback.InvokeMe(values);
		}
	}
}
