/*
 * Shows a speed slider in a panel inflated into the given layout. The SeekBar's 0..STEPS range
 * maps linearly onto min..max. Dragging only updates the text label; the listener is told the
 * speed once, when the finger lifts.
 */
package com.valrerex.photovideomaker.videomaker.feature;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.R;

import java.util.Locale;

import app.editor.feature.BaseFeature;

/** Speed panel: a slider from min to max; each change reports the speed to the listener. */
public class SpeedFeature extends BaseFeature implements SeekBar.OnSeekBarChangeListener {
    public interface SpeedListener {
        void onSpeedChanged(float speed);
    }

    /**
     * The number of slider steps: 0 is min and STEPS is max.
     */
    public static final int STEPS = 100;
    public SpeedListener listener;
    public final View rootView;
    public final float min, max;
    public final TextView valueText;

    public SpeedFeature(RelativeLayout parent, float current, float min, float max) {
        this.min = min;
        this.max = max;
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_feature_view, parent, false);
        parent.addView(rootView);
        valueText = rootView.findViewById(R.id.speed_value_text);
        SeekBar seekBar = rootView.findViewById(R.id.speed_seek_bar);
        seekBar.setMax(STEPS);
        // With min 0.5, max 2.5 and current 1, the position is 0.5 / 2 * 100 = 25. If min equals
        // max, the ratio is NaN and Math.round gives 0.
        seekBar.setProgress(Math.round((current - min) / (max - min) * STEPS));
        showValue(current);
        // The listener is attached after the initial setProgress, so setting up the slider doesn't
        // run onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void showValue(float speed) {
        valueText.setText(String.format(Locale.US, "%.2fx", speed));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label follows the drag. Position 25 shows 0.5 + 2 * 25 / 100 = "1.00x".
        showValue(min + (max - min) * progress / STEPS);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Uses the same mapping as the label. Nothing is sent if no listener is set.
            listener.onSpeedChanged(min + (max - min) * seekBar.getProgress() / STEPS);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }
}
