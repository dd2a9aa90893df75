package de.nornero.calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * End user license agreement (asset "EULA"). It is shown until the user accepts it; the acceptance
 * is kept in the preferences.
 */
class Eula {
	private static final String ASSET_EULA = "EULA";
	private static final String PB_EULA_ACCEPTED = "ccb_eula_accepted";

	/** Implemented by the activity that shows the agreement. */
	interface OnEulaAgreedTo {
		/** called if user agrees to end user license agreement */
		void onEulaAgreedTo();
	}

	/**
	 * Returns true if the agreement was accepted before. Otherwise shows it: accept stores the
	 * acceptance and calls the activity's onEulaAgreedTo(), refuse or cancel finish the activity.
	 */
	static boolean show(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(PB_EULA_ACCEPTED, false))
			return true;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("EULA");
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(PB_EULA_ACCEPTED, true).commit();
				((OnEulaAgreedTo) activity).onEulaAgreedTo();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
		return false;
	}

	/** Reads the agreement's text from the assets. */
	static CharSequence readEula(Activity activity) {
		StringBuilder buffer = new StringBuilder();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
			String line;
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
		} catch (IOException e) {
			Log.e(xipa.TAG, e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		return buffer;
	}
}
