/*
 * Wraps the Odnoklassniki Android SDK for callers that receive results through JNICallback
 * objects. onCreate must run first: it creates the SDK instance that every other method uses, and
 * installs a token listener that reports login results through onLogin. Login asks for
 * authorization with the VALUABLE_ACCESS and APP_INVITE permissions and stores the callback in
 * mOnLogin, which onLogin invokes once and clears. Each data request runs in its own AsyncTask:
 * doInBackground calls an API method with a parameter map, and onPostExecute parses the JSON and
 * hands the callback a Bundle with a success flag under "PARAM_0" and, in most cases, a payload
 * under "PARAM_1". Each task nulls its callback after the first call, so a background failure
 * followed by a null result reaches the caller once.
 */
package com.welberex.socialconnect;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welberex.JNICallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

public class OdnoklassnikiSC {
	/**
	 * Needed to create the SDK instance and for authorization, token refresh and clearing tokens.
	 */
	Activity mActivity = null;
	/**
	 * Null until onCreate; only IsAuthorised checks for null, and every other method dereferences
	 * it directly.
	 */
	Odnoklassniki mOdnoklassniki = null;
	
	private static final String LOG_TAG = "OdnoklassnikiSC";
	
	public OdnoklassnikiSC(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * The token listener maps a received token to onLogin(true) and both error and cancel to
	 * onLogin(false).
	 */
	public void onCreate(String APP_ID, String APP_SECRET, String APP_KEY) {
		mOdnoklassniki = Odnoklassniki.createInstance(mActivity.getApplicationContext(), APP_ID, APP_SECRET, APP_KEY);
		mOdnoklassniki.setTokenRequestListener(new OkTokenRequestListener() {
			@Override
			public void onSuccess(String token) {
				Log.v(LOG_TAG, "OK RequestListener token received");
				onLogin(true);
			}

			@Override
			public void onError() {
				Log.v(LOG_TAG, "OK RequestListener Error");
				onLogin(false);
			}

			@Override
			public void onCancel() {
				Log.v(LOG_TAG, "OK RequestListener Cancel");
				onLogin(false);
			}
		});
	}

	public void onStart() {
		Log.d(LOG_TAG, "OK onStart");

		// Refreshes only when a token is already held; with no token, onStart does nothing
		// further.
		RefreshToken();
	}
	
	public void onStop() {
		mOdnoklassniki.removeTokenRequestListener();
	}	

	public boolean IsAuthorised() {
		boolean bRet = false;
		if (mOdnoklassniki != null) {
			bRet = mOdnoklassniki.hasAccessToken();
		}
		
		return bRet;
	}

	public void Login(boolean show_ui, JNICallback on_login) {
		Log.d(LOG_TAG, "OK Logging in");

		// With show_ui false neither authorization starts nor is the callback stored, so on_login
		// is never invoked.
		if(show_ui) {
			mOdnoklassniki.requestAuthorization(mActivity, false, "VALUABLE_ACCESS", "APP_INVITE");
			mOnLogin = on_login;
		}
	}
	
	public void Logout() {
		Log.d(LOG_TAG, "OK Logging out");

		mOdnoklassniki.clearTokens(mActivity);
	}

	public void RequestUserInfo(String url, String params, JNICallback on_user_info) {
	    Log.d(LOG_TAG, "OK RequestUserInfo: url = " + url + ", params = " + params);

		new AsyncTask<String, Void, String>() {
            // Copying the callback into a field lets the task null it after its first invocation.
            private JNICallback mOnUserInfo = on_user_info;

            // Failure result is PARAM_0 false with an empty Bundle as PARAM_1.
            private void onUserInfoError() {
                if ( mOnUserInfo != null ) {
                	Bundle param = new Bundle();
                    param.putBoolean("PARAM_0", false);
                    param.putBundle("PARAM_1", new Bundle());

                    mOnUserInfo.InvokeMe(param);
                    mOnUserInfo = null;
                }
            }


			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					// Argument order follows execute(url, params): params[0] is the API method,
					// params[1] the requested fields.
					parameters.put("fields", params[1]);

					String url = params[0];
					json = mOdnoklassniki.request(url, parameters, "get");
				} catch (Exception e) {
					Log.e("LOG_TAG", "OK Failed to get current user info", e);
					// Runs on the background thread; because it nulls the callback, the null
					// result that follows finds no callback in onPostExecute's error path.
					onUserInfoError();
				}
				return json;
			}

			protected void onPostExecute(String result) {
				if ( result == null || result.isEmpty() ) {
					onUserInfoError();
				}
				else {
					Log.v(LOG_TAG, "OK Get current user result: " + result);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						Log.e("LOG_TAG", "OK Failed to parse current user info", e);
					}
					
					if ( jsonObject == null ) {
						onUserInfoError();
					}
					else {
						Bundle param = new Bundle();

						// optString returns an empty string when "error_msg" is absent, so a
						// non-empty value marks an API error; a token refresh is attempted before
						// the failure is reported.
						String error = jsonObject.optString("error_msg");
						if(!error.isEmpty()) {
							RefreshToken();
							onUserInfoError();
							Log.e(LOG_TAG, "OK ERROR: Get current user result: " + error);
						}
						else {
							Bundle user_info = new Bundle();
							// The API's "uid" is renamed to "id"; fields missing from the response
							// are stored as empty strings.
							user_info.putString("id", jsonObject.optString("uid"));
							user_info.putString("name", jsonObject.optString("name"));
							user_info.putString("gender", jsonObject.optString("gender"));
							user_info.putString("birthday", jsonObject.optString("birthday"));
							user_info.putString("location", jsonObject.optString("location"));
							user_info.putString("pic128x128", jsonObject.optString("pic128x128"));
							
							param.putBoolean("PARAM_0", true);
							param.putBundle("PARAM_1", user_info);

							if ( mOnUserInfo != null ) {
								mOnUserInfo.InvokeMe(param);
								mOnUserInfo = null;
							}
						}
					}
				}
			}
		}.execute(url, params);		
	}

	public void RequestFriendIds(JNICallback on_get_friend_ids) {
		Log.d(LOG_TAG, "OK RequestFriendsList");

    	// "friends.get" is sent with no parameters.
    	LoadFriendIds("friends.get", on_get_friend_ids);
	}
	
	public void RequestFriendIdsForInvite(JNICallback on_get_friend_ids) {
	    Log.d(LOG_TAG, "OK RequestFriendsList");
	    
	    // "friends.getByDevices" gets devices=ANDROID added in LoadFriendIds.
	    LoadFriendIds("friends.getByDevices", on_get_friend_ids);
	}	

	public void RequestUsersInfo(String uids, String params, JNICallback on_get_user_info) {
	    Log.d(LOG_TAG, "OK RequestUserInfos: users = " + uids + ", params = " + params);

		new AsyncTask<String, Void, String>() {
            private JNICallback mOnUsersInfo = on_get_user_info;

            private void onUserInfosError() {
                if ( mOnUsersInfo != null ) {
                	Bundle param = new Bundle();
                    param.putBoolean("PARAM_0", false);
                    param.putBundle("PARAM_1", new Bundle());

                    mOnUsersInfo.InvokeMe(param);
                    mOnUsersInfo = null;
                }
            }


			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					// uids and fields are passed through unchanged in the order given to execute.
					parameters.put("uids", params[0]);
					parameters.put("fields", params[1]);

					json = mOdnoklassniki.request("users.getInfo", parameters, "get");
				} catch (Exception e) {
					Log.e("LOG_TAG", "OK Failed to get user infos", e);
					onUserInfosError();
				}
				return json;
			}

			protected void onPostExecute(String result) {
				if ( result == null || result.isEmpty() ) {
					onUserInfosError();
				}
				else {
					Log.v(LOG_TAG, "OK Get user infos result: " + result);
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						Log.e("LOG_TAG", "OK Failed to parse user infos", e);
					}
					
					if ( jsonArray == null || jsonArray.length() == 0 ) {
						onUserInfosError();
					}
					else {
						Bundle friends = new Bundle();
						// Keys follow array positions and non-object entries are skipped, so
						// [object, 5, object] yields PARAM_0 and PARAM_2 with no PARAM_1.
						for(int i = 0;i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if( jsonObject != null ) {
								Bundle user_info = new Bundle();
								user_info.putString("id", jsonObject.optString("uid"));
								user_info.putString("name", jsonObject.optString("name"));
								
								friends.putBundle("PARAM_" + i, user_info);
							}
						}

						Bundle param = new Bundle();
						param.putBoolean("PARAM_0", true);
						param.putBundle("PARAM_1", friends);

						if ( mOnUsersInfo != null ) {
							mOnUsersInfo.InvokeMe(param);
							mOnUsersInfo = null;
						}
					}
				}
			}
		}.execute(uids, params);		
	}
	
	/**
	 * Shared by both friend-id requests; method_name selects the API method and whether the device
	 * filter is added.
	 */
	public void LoadFriendIds(String method_name, JNICallback on_get_user_info) {

		new AsyncTask<String, Void, String>() {
            private JNICallback mOnFriends = on_get_user_info;

            private void onFriendListError() {
                if ( mOnFriends != null ) {
                	Bundle param = new Bundle();
                    param.putBoolean("PARAM_0", false);
                    param.putBundle("PARAM_1", new Bundle());

                    mOnFriends.InvokeMe(param);
                    mOnFriends = null;
                }
            }


			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					String method_name = params[0];
					Map<String, String> parameters = new HashMap<String, String>();
					// Only "friends.getByDevices" carries the device filter; any other method name
					// is sent with an empty map.
					if("friends.getByDevices".equals(method_name)) {
						parameters.put("devices", "ANDROID");
					}
					
					json = mOdnoklassniki.request(method_name, parameters, "get");
				} catch (IOException e) {
					Log.e("LOG_TAG", "OK Failed to request friends list", e);
					onFriendListError();
				}
				return json;
			}

			protected void onPostExecute(String result) {
				if ( result == null || result.isEmpty() ) {
					onFriendListError();
				}
				else {
					Log.v(LOG_TAG, "OK Response on friends.get/getByDevices: " + result);
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						Log.e("LOG_TAG", "OK Failed to parse user friend ids", e);
					}
					
					if ( jsonArray == null || jsonArray.length() == 0 ) {
						onFriendListError();
					}
					else {
						Bundle friends = new Bundle();
						for(int i = 0;i < jsonArray.length(); i++) {
							// Ids are stored as "to[0]", "to[1]" and so on, in response order; an
							// element that cannot be read as a string is stored as an empty
							// string.
							friends.putString("to[" + i + "]", jsonArray.optString(i, ""));
						}

						Bundle param = new Bundle();
						param.putBoolean("PARAM_0", true);
						param.putBundle("PARAM_1", friends);

						if ( mOnFriends != null ) {
							mOnFriends.InvokeMe(param);
							mOnFriends = null;
						}
					}
				}
			}
		}.execute(method_name);		
	}

	public void RequestUserPic(String url, String uids, String params, JNICallback on_get_user_pic) {
	    Log.d(LOG_TAG, "OK RequestUserPic: url = " + url + ", uids = " + uids + ", param = " + params);

		new AsyncTask<String, Void, String>() {
            private JNICallback mOnUserPic = on_get_user_pic;

            private void onUserPicError() {
                if ( mOnUserPic != null ) {
                	Bundle param = new Bundle();
                    param.putBoolean("PARAM_0", false);
                    param.putBundle("PARAM_1", new Bundle());

                    mOnUserPic.InvokeMe(param);
                    mOnUserPic = null;
                }
            }


			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					// params[0] is the API method, params[1] the uids and params[2] the fields,
					// matching execute(url, uids, params).
					parameters.put("uids", params[1]);
					parameters.put("fields", params[2]);

					String url = params[0];
					json = mOdnoklassniki.request(url, parameters, "get");
				} catch (Exception e) {
					Log.e("LOG_TAG", "OK Failed to get user pic", e);
					onUserPicError();
				}
				return json;
			}

			protected void onPostExecute(String result) {
				if ( result == null || result.isEmpty() ) {
					onUserPicError();
				}
				else {
					Log.v(LOG_TAG, "OK Get user pic: " + result);
					Bundle param = new Bundle();

					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						Log.e("LOG_TAG", "OK Failed to parse user friends", e);
					}
					
					if( jsonArray == null || jsonArray.length() == 0 ) {
						onUserPicError();
					}
					else {
						param.putBoolean("PARAM_0", true);
						// Only the first element of the array is used; the id and the pic128x128
						// value become the payload.
						JSONObject jsonObject = jsonArray.optJSONObject(0);
						Bundle user_pic = new Bundle();
						user_pic.putString("id", jsonObject.optString("uid"));
						user_pic.putString("url", jsonObject.optString("pic128x128"));
						param.putBundle("PARAM_1", user_pic);

						if ( mOnUserPic != null ) {
							mOnUserPic.InvokeMe(param);
							mOnUserPic = null;
						}
					}
				}
			}
		}.execute(url, uids, params);
	}
	
	public void InviteFriends(String uids, String invite_message, JNICallback on_invite) {
	    Log.d(LOG_TAG, "OK InviteUsers friends uid = " + uids);
	    Log.d(LOG_TAG, "OK InviteUsers invitationText = " + invite_message);

		new AsyncTask<String, Void, String>() {
            private JNICallback mOnInvite = on_invite;

            private void onInviteError() {
                if ( mOnInvite != null ) {
                	Bundle param = new Bundle();
                    // Invite results carry only PARAM_0; no payload Bundle is sent, even on
                    // failure.
                    param.putBoolean("PARAM_0", false);

                    mOnInvite.InvokeMe(param);
                    mOnInvite = null;
                }
            }


			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("uids", params[0]);
					parameters.put("text", params[1]);
					// Invitations are always restricted to Android devices, whatever the caller
					// passes.
					parameters.put("devices", "ANDROID");

					json = mOdnoklassniki.request("friends.appInvite", parameters, "get");
				} catch (Exception e) {
					Log.e(LOG_TAG, "OK Failed to invite friends", e);
					onInviteError();
				}
				return json;
			}

			protected void onPostExecute(String result) {
				if ( result == null || result.isEmpty() ) {
					onInviteError();
				}
				else {
					Log.v(LOG_TAG, "OK Get current user result: " + result);
					Bundle param = new Bundle();
					JSONObject jsonObject = null;
					String error = null;
					try {
						jsonObject = new JSONObject(result);
						error = jsonObject.optString("error_msg");
					} catch (JSONException e) {
						Log.e(LOG_TAG, "OK Failed to parsing invite friends result", e);
					}

					// error stays null only when the response was not a JSON object, and is
					// non-empty when the API reported an error; both count as failure.
					if(error == null || !error.isEmpty()) {
						Log.e(LOG_TAG, "OK ERROR: Invite users result: " + error);
						onInviteError();
					}
					else {
						// Success is reported only when "count" is above 0, so a response
						// {"count":0} gives PARAM_0 false.
						param.putBoolean("PARAM_0", jsonObject.optInt("count", 0) > 0);
						if ( mOnInvite != null ) {
							mOnInvite.InvokeMe(param);
							mOnInvite = null;
						}
					}
				}
			}
		}.execute(uids, invite_message);
	}
	
	public void RequestUserLikesGroup(String uid, String gid, JNICallback on_like) {
	    Log.d(LOG_TAG, "OK RequestUserLikesGroup uid = " + uid + ", gid = " + gid);

		new AsyncTask<String, Void, String>() {
            private JNICallback mOnLike = on_like;

            private void onLikeError() {
                if ( mOnLike != null ) {
                	Bundle param = new Bundle();
                    param.putBoolean("PARAM_0", false);
                    // Here PARAM_1 is a boolean rather than a Bundle, so the failure shape is
                    // PARAM_0 false and PARAM_1 false.
                    param.putBoolean("PARAM_1", false);

                    mOnLike.InvokeMe(param);
                    mOnLike = null;
                }
            }


			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("uids", params[0]);
					parameters.put("group_id", params[1]);

					json = mOdnoklassniki.request("group.getUserGroupsByIds", parameters, "get");
				} catch (Exception e) {
					Log.e(LOG_TAG, "OK Failed to request like group", e);
					onLikeError();
				}
				return json;
			}

			protected void onPostExecute(String result) {
				if ( result == null || result.isEmpty() ) {
					onLikeError();
				}
				else {
					Log.v(LOG_TAG, "OK Get like group result: " + result);
					Bundle param = new Bundle();
					
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						Log.e(LOG_TAG, "OK Failed to parsing like group result", e);
					}

					if ( jsonArray == null || jsonArray.length() == 0 ) {
						onLikeError();
					}
					else {
						
						JSONObject jsonObject = jsonArray.optJSONObject(0);

						// A missing "status" becomes an empty string, which the check below treats
						// as failure.
						String status = jsonObject.optString("status", "");
						
						param.putBoolean("PARAM_0", true);
						// compareTo returns 0 only for the exact string "ACTIVE", so "active" or
						// "BLOCKED" both give PARAM_1 false.
						int is_active = status.compareTo("ACTIVE");
						boolean is_like = (is_active == 0);
						Log.v(LOG_TAG, "OK Get like group status: " + status + ", isActive = " + is_active);

						// The Bundle already holding PARAM_0 true is dropped here and onLikeError
						// sends a fresh failure result.
						if(status.isEmpty()) {
							onLikeError();
						} else {
							param.putBoolean("PARAM_1", is_like);

							if ( mOnLike != null ) {
								mOnLike.InvokeMe(param);
								mOnLike = null;
							}
						}
					}
				}
			}
		}.execute(uid, gid);
	}
	
    /**
     * Reached only through the token listener; the callback stored by Login runs once and is
     * cleared, so a later token event with no new Login call notifies nobody.
     */
    private void onLogin(boolean isLogged)
    {
        Log.v(LOG_TAG, "OK onLogin isLogged = " + isLogged);

    	if( mOnLogin != null ) {
    		Bundle param = new Bundle();
			param.putBoolean("PARAM_0", isLogged);

			mOnLogin.InvokeMe(param);
			mOnLogin = null;
    	}
    }
    
    private void RefreshToken() {
		Log.d(LOG_TAG, "OK try RefreshToken");
		
		// Refresh is attempted only when a token is held, so it never starts authorization for a
		// user who has not logged in.
		if(mOdnoklassniki.hasAccessToken()) {
			Log.d(LOG_TAG, "OK Token Refreshed");
			mOdnoklassniki.refreshToken(mActivity);
		}    	
    }
    
	/**
	 * Set by Login when show_ui is true and cleared by onLogin after its single invocation.
	 */
	private JNICallback mOnLogin = null;	
	
}
