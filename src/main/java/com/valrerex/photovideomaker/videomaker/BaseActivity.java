package com.valrerex.photovideomaker.videomaker;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {
    public boolean inputEnabled = true;

    /** While input is disabled, touches are swallowed before they reach any view. */
    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !inputEnabled || super.dispatchTouchEvent(event);
    }
}
