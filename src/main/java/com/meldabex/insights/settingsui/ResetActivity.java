/*
 * Wipes the app's local data and restarts it. Preferences, databases and the contents of the files
 * and cache folders are cleared, then BootStrapActivity starts in a new task and this process is
 * killed.
 */
package com.meldabex.insights.settingsui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.BootStrapActivity;

import java.io.File;

/**
 * Internal builds: clears the app's data (preferences, databases, files, cache) and starts the app again.
 */
public class ResetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] prefsFiles = new File(getApplicationInfo().dataDir, "shared_prefs").list();
        if (prefsFiles != null) {
            for (String prefsFile : prefsFiles) {
                // File names without .xml are the preference names. commit() writes synchronously,
                // so each clear reaches disk before the process is killed.
                getSharedPreferences(prefsFile.replace(".xml", ""), MODE_PRIVATE).edit().clear().commit();
            }
        }
        for (String database : databaseList()) {
            deleteDatabase(database);
        }
        deleteContents(getFilesDir());
        deleteContents(getCacheDir());

        Intent intent = new Intent(this, BootStrapActivity.class);
        // CLEAR_TASK drops the current back stack, leaving BootStrapActivity alone in the new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // the singletons still hold the old state: the app starts again in a new process
        Process.killProcess(Process.myPid());
    }

    private void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Child directories are emptied first because File.delete() fails on a
                    // directory that is not empty.
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
