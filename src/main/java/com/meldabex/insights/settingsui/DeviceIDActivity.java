package com.meldabex.insights.settingsui;

import android.os.Bundle;
import android.widget.TextView;

import com.meldabex.insights.BaseActivity;
import com.meldabex.insights.R;

/**
 * Internal builds: shows the id this installation sends as {@code deviceid}.
 */
public class DeviceIDActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_id);
        setTitle(R.string.device_id_label);

        TextView deviceIdView = findViewById(R.id.textview_device_id);
        // The id is read each time the screen is created. The screen only displays it.
        deviceIdView.setText(getApp().getAppDeviceId());
    }
}
