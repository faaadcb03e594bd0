/*
 * Runnable that FrameTextDialog posts after building its rows. It fills each row's field with its
 * item's text and makes each field focusable on its first touch. For the initial row, it posts a
 * further step that focuses the field and asks the input method to show the keyboard.
 */
package app.frame.text;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrerex.photovideomaker.videomaker.R;

public class ShowKeyboardTask implements Runnable {

    public final FrameTextDialog owner;
    public final int itemCount;

    public ShowKeyboardTask(FrameTextDialog owner, int itemCount) {
        this.owner = owner;
        this.itemCount = itemCount;
    }

    @Override
    public void run() {

        for (int j = 0; j < itemCount; j++) {
            final EditText et = owner.itemViews.get(j).findViewById(R.id.main_edit_text_field);
            // Row j shows the item at orderedIndexes.get(j); setText runs the row's
            // TextChangeWatcher, so this text gets the same newline and length handling as typed
            // input.
            et.setText(owner.items.get(owner.orderedIndexes.get(j)).text);
            et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    et.setFocusableInTouchMode(true);
                    et.setFocusable(true);
                    // Returns false so the touch still reaches the field's normal handling, which
                    // can now give it focus.
                    return false;
                }
            });

            if (owner.focusIndex == j) {
                // Posted again so focus is requested on a later pass of the queue, after the setup
                // above.
                et.post(new Runnable() {
                    @Override
                    public void run() {
                        et.setFocusableInTouchMode(true);
                        et.setFocusable(true);
                        et.requestFocus();
                        InputMethodManager imm = (InputMethodManager)
                                owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });
            }
        }
    }
}
