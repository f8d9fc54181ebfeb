/*
 * Opens the private "com.crittercism.usersettings" preferences and stores a session ID setting of
 * 0 if none exists. The first instance created in the process logs a debug message when it is
 * built on the main thread.
 */
package com.crittercism.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

public final class SessionSettings {
	public SharedPreferences prefs;
	public static boolean firstRun = true;


	public SessionSettings(Context context) {
		if(firstRun) {
			firstRun = false;
			// The two loopers are the same only when this constructor runs on the main thread.
			if(Looper.getMainLooper() == Looper.myLooper()) {
				CrittercismLog.debug(LogMessage.StrictModeSessionId.getMessage());
			}
		}

		prefs = context.getSharedPreferences("com.crittercism.usersettings", Context.MODE_PRIVATE);

		if(!prefs.contains("sessionIDSetting")) {
			SharedPreferences.Editor editor = prefs.edit();
			// commit() writes synchronously, so the default is on disk before the constructor
			// returns.
			editor.putInt("sessionIDSetting", 0).commit();
		}
	}
}
