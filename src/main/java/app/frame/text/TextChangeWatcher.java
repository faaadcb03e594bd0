/*
 * Per-row TextWatcher that adjusts each change in place. A single typed newline moves focus to the
 * next row, wrapping to the first, and is deleted. Input that would exceed the item's maxLength is
 * reverted and the counter text shakes. Any other inserted text has its newline runs turned into
 * single spaces. The first two callbacks record the old text and the changed range for
 * afterTextChanged, and the dirty flag makes all three ignore the callbacks caused by the
 * watcher's own edits.
 */
package app.frame.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.VideoAnimation.Frame.CustomEditText;

public class TextChangeWatcher implements TextWatcher {

    public final FrameTextDialog owner;
    public final CustomEditText et;
    public final int currentItemIndex;
    public final int itemCount;
    public final EditItem item;
    public final TextView remainingCharText;
    public boolean dirty;
    public String previousText;
    /**
     * Caret position before the change, restored when an over-long edit is reverted.
     */
    public int selectionStart;
    public int selectionEnd;
    /**
     * Start of the inserted range, which ends at selectionEnd; for example, pasting "ab" at
     * position 3 gives 3 to 5.
     */
    public int start;

    public TextChangeWatcher(FrameTextDialog owner, CustomEditText et,
                             int currentItemIndex, int itemCount, EditItem item,
                             TextView remainingCharText) {
        this.owner = owner;
        this.et = et;
        this.currentItemIndex = currentItemIndex;
        this.itemCount = itemCount;
        this.item = item;
        this.remainingCharText = remainingCharText;
        dirty = false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (dirty == false) {
            previousText = charSequence.toString();
            selectionStart = et.getSelectionStart();
            et.getSelectionEnd();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int beforeLength, int afterLength) {
        if (dirty == false) {
            this.start = start;
            selectionEnd = start + afterLength;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

        if (dirty == false) {

            dirty = true;

            try {
                // The inserted text only; a pure deletion gives an empty string, which goes to the
                // else branch.
                String newText = et.getText().toString().substring(start, selectionEnd);

                if (newText.equals("\n")) {
                    int newFocusIndex = currentItemIndex + 1;
                    // Wraps from the last row to the first; with a single row, the field refocuses
                    // itself.
                    if (newFocusIndex == itemCount) {
                        newFocusIndex = 0;
                    }
                    EditText nextField = owner.itemViews.get(newFocusIndex).findViewById(R.id.main_edit_text_field);
                    nextField.requestFocus();
                    et.getText().delete(start, selectionEnd);
                } else {
                    // Checks the whole new length; with maxLength 10, typing an 11th character
                    // restores previousText and the caret.
                    if (et.getText().length() > item.maxLength) {
                        et.setText(previousText);
                        et.setSelection(selectionStart);
                        float x = remainingCharText.getX();
                        // A shake that is already running is not restarted; shakeCount is reset
                        // only for a new shake.
                        if (!owner.animating) {
                            owner.shakeCount = 0;
                            owner.animating = true;
                            owner.shake(remainingCharText, x);
                        }
                    } else {
                        // Runs of newlines collapse to one newline, which then becomes a space, so
                        // "a", two newlines and "b" become "a b".
                        newText = newText.replaceAll("\n+", "\n");
                        newText = newText.replaceAll("\n", " ");
                        int newSelection = start + newText.length();
                        et.getText().replace(start, selectionEnd, newText);
                        et.setSelection(newSelection);
                    }
                }
                // The counter is capped at maxLength, so it reads, for example, 7/10 and never
                // more than 10/10.
                int currentLength = et.getText().length() < item.maxLength ?
                        et.getText().length() : item.maxLength;
                remainingCharText.setText(currentLength + "/" + item.maxLength);

            } catch (Exception e) {
            }
            dirty = false;
        }
    }
}
