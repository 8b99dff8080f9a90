/*
 * Turns a failed Play Games connection or sign-in into either the platform's resolution screen or
 * a plain dialog with one OK button. Both methods are static and keep no state.
 */
package com.game.chinchon;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helpers shared by the screens that connect to Play Games.
 */
public class BaseGameUtils {

	/**
	 * Starts the failure's resolution under requestCode and returns true when it has one;
	 * otherwise shows errorMessage in a dialog and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String errorMessage) {
		if (result.hasResolution()) {
			// The outcome of the resolution screen comes back to the activity's onActivityResult
			// under requestCode, so the caller has to handle that code there.
			result.startResolutionForResult(activity, requestCode);
			return true;
		}
		// With a null listener, the OK button only dismisses the dialog.
		new AlertDialog.Builder(activity).setMessage(errorMessage)
				.setNeutralButton(android.R.string.ok, null).show();
		return false;
	}

	/**
	 * Shows the errorDescription string in a dialog after a sign-in screen gave back responseCode.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int responseCode,
			int errorDescription) {
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescription))
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
