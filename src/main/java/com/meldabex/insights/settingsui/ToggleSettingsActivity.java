/*
 * Lists every toggle from ToggleManager through ToggleAdapter, which writes switch changes into
 * the "meldabex_prefs" file. Those stored values are passed to ToggleManager.applyOverrides only
 * when leaving through Back or any menu item, and the navigation drawer is then marked for reload.
 */
package com.meldabex.insights.settingsui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldabex.ToggleManager;
import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.NavDrawerManager;
import com.meldabex.insights.R;

public class ToggleSettingsActivity extends BaseActivity {
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // Pushes the edited preferences into ToggleManager before the screen closes; prefs is set
        // in onCreate, which has run before any back press.
        ToggleManager.getInstance().applyOverrides(prefs);
        NavDrawerManager.getInstance().setShouldReload(true);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toggles);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle(getResources().getString(R.string.feature_toggles));

        RecyclerView recyclerView = findViewById(R.id.toggles_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The same SharedPreferences object goes to the adapter, which writes to it, and to
        // applyOverrides, which reads it.
        prefs = getSharedPreferences("meldabex_prefs", Context.MODE_PRIVATE);
        recyclerView.setAdapter(new ToggleAdapter(prefs, ToggleManager.getInstance().getToggles()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, goes through onBackPressed so the toggle
        // overrides are always applied before leaving.
        onBackPressed();
        return true;
    }

}
