/*
 * Click handler for a text row's clear button: it empties the CustomEditText given at
 * construction, then requests focus on it so typing resumes there.
 */
package app.frame.text;

import android.view.View;

import com.valrerex.photovideomaker.videomaker.VideoAnimation.Frame.CustomEditText;

public class ClearClickListener implements View.OnClickListener {

    public final CustomEditText et;

    public ClearClickListener(FrameTextDialog owner, CustomEditText et) {
        this.et = et;
    }

    @Override
    public void onClick(View view) {
        et.setText("");
        et.requestFocus();
    }
}
