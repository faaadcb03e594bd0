/*
 * Shows the settings layout and sets up its top bar with the title "Settings", no action button
 * and a working back button.
 */
package com.valrerex.photovideomaker.videomaker.Settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valrerex.photovideomaker.videomaker.BaseActivity;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;

/** The settings screen: its top bar, whose back button returns to the home page. */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        TopBarHelper topBar = new TopBarHelper((ViewGroup) findViewById(R.id.top_bar));
        topBar.titleView.setText("Settings");
        // GONE also removes the action button's space from the bar.
        topBar.actionButton.setVisibility(View.GONE);
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaseActivity does not override onBackPressed, so this button behaves like the
                // system Back key and finishes the screen.
                onBackPressed();
            }
        });
    }
}
