// Stand-in for the Odnoklassniki Android SDK's OkTokenRequestListener (ru.ok.android.sdk).
package ru.ok.android.sdk;

/**
 * Hears the outcome of a sign-in, on the main thread.
 */
public interface OkTokenRequestListener
{
	void onSuccess(String token);

	void onError();

	void onCancel();
}
