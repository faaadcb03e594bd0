/*
 * Non-cancelable dialog that edits several texts, one scrollable row per entry of orderedIndexes.
 * Callers set items, orderedIndexes, initialIndex and listener before showing it, because onCreate
 * reads them to build the rows. onCreate wires each row's field to a FocusChangeListener, a
 * TextChangeWatcher and a ClearClickListener, which call back into this dialog's public fields.
 * ShowKeyboardTask then fills the texts and focuses the initial row. While the dialog is started,
 * a ConnectivityReceiver rebuilds the location hint that showSuggestion animates into location
 * rows.
 */
package app.frame.text;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrerex.photovideomaker.videomaker.AppUtils;
import com.valrerex.photovideomaker.videomaker.TopBarHelper;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.VideoAnimation.Frame.CustomEditText;
import com.valrerex.photovideomaker.videomaker.VideoAnimation.Frame.FocusControllableScrollView;

import java.util.ArrayList;
import java.util.List;

public class FrameTextDialog extends Dialog {

    /**
     * Indexed by the values in orderedIndexes, not by row position.
     */
    public List<EditItem> items;
    /**
     * Row i shows items.get(orderedIndexes.get(i)), and the list's size sets the row count.
     */
    public List<Integer> orderedIndexes;
    /**
     * An item index, not a row index; onCreate maps it to the matching row to set focusIndex.
     */
    public int initialIndex;
    public EditResultListener listener;

    public Context context;
    public FocusControllableScrollView scroller;
    public LinearLayout contentLayout;
    public View rootView;
    /**
     * Inflated rows in row order, parallel to orderedIndexes.
     */
    public List<View> itemViews;
    public int previousHeight;
    /**
     * A single hint view that is moved between the rows' suggestion holders; it stays null until
     * createSuggestionView finds a connected network with location enabled.
     */
    public View placeholderView;
    public int placeholderHeight;
    /**
     * A row position in itemViews, not an item index.
     */
    public int focusIndex;
    /**
     * Created at most once, on the first focus gain, and removed in dismiss.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public BroadcastReceiver connectivityReceiver;

    /**
     * Prevents a second shake from starting while one runs; TextChangeWatcher sets it, and the end
     * of the shake chain clears it.
     */
    public boolean animating = false;
    /**
     * Steps taken in the current shake; TextChangeWatcher resets it to 0 before starting a new
     * shake.
     */
    public int shakeCount;

    public FrameTextDialog(Context context) {
        super(context, R.style.FrameEditTextDialogTheme);
        // Back presses are handled by onBackPressed below, which dismisses the dialog directly.
        setCancelable(false);
    }

    /**
     * Receives the edited texts in row order when Done is pressed; Cancel reports nothing.
     */
    public interface EditResultListener {
        void onTextsEdited(ArrayList<String> values);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_edit_text_layout);

        context = getContext();
        itemViews = new ArrayList<>();
        rootView = findViewById(R.id.root);
        scroller = findViewById(R.id.editing_contents_scroller);
        // The scroller's single child is the container that receives the rows.
        contentLayout = (LinearLayout) scroller.getChildAt(0);
        TopBarHelper topBar = new TopBarHelper(findViewById(R.id.top_bar));
        topBar.titleView.setVisibility(View.GONE);
        topBar.backIcon.setVisibility(View.GONE);
        topBar.backText.setVisibility(View.VISIBLE);
        topBar.actionIcon.setVisibility(View.GONE);
        topBar.actionText.setVisibility(View.VISIBLE);
        topBar.actionText.setText("Done");
        topBar.backText.setText("Cancel");

        topBar.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are collected in row order, which is orderedIndexes order rather than
                // items order.
                if (listener != null) {
                    ArrayList<String> values = new ArrayList<>();
                    for (int i = 0; i < itemViews.size(); i++) {
                        EditText et = itemViews.get(i).findViewById(R.id.main_edit_text_field);
                        values.add(et.getText().toString());
                    }
                    listener.onTextsEdited(values);
                }
                // Closes the dialog whether or not a listener is set.
                dismiss();
            }
        });
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        int editItemCount = orderedIndexes.size();

        // Spacing shrinks as rows are added: 1 row gets 70dp, 2 rows get 35dp, and 3 or more get
        // 25dp each.
        int paddingAmount = editItemCount == 1 ? 70 : editItemCount == 2 ? 35 : 25;
        int editItemPadding = AppUtils.dpToPx(paddingAmount, context);

        for (int i = 0; i < editItemCount; i++) {

            final int index = orderedIndexes.get(i);
            final EditItem item = items.get(index);

            if (index == initialIndex) {
                this.focusIndex = i;
            }

            View editItem = inflater.inflate(R.layout.frame_text_editing_layout_scroll_item, null);
            contentLayout.addView(editItem);
            itemViews.add(editItem);
            // Only the first row gets top padding; later rows are spaced by the bottom padding of
            // the row above.
            if (i == 0) {
                editItem.setPadding(0, editItemPadding, 0, editItemPadding);
            } else {
                editItem.setPadding(0, 0, 0, editItemPadding);
            }
            ((TextView) editItem.findViewById(R.id.serial_number_text))
                    .setText(orderedIndexes.size() > 1 ? "Edit Text (" + (i + 1) + ")" : "Edit Text");

            ImageView typeIcon = editItem.findViewById(R.id.text_type_icon_image);

            // Only editable location items get the tag that showSuggestion checks before showing
            // the hint.
            if (item.isTextFixed == false && item.isLocation) {
                editItem.setTag("this_is_location");
            }

            final LinearLayout suggestionHolder = editItem.findViewById(R.id.suggestion_holder);
            final TextView remainingCharText = editItem.findViewById(R.id.remaining_character_text);
            final CustomEditText et = editItem.findViewById(R.id.main_edit_text_field);
            // Fields start unfocusable so none takes focus during setup; ShowKeyboardTask makes
            // them focusable on touch, or immediately for the initial row.
            et.setFocusable(false);

            // The focus and text listeners get the row position i, and TextChangeWatcher also gets
            // the item, for its maxLength.
            et.setOnFocusChangeListener(new FocusChangeListener(this, i, suggestionHolder));
            et.addTextChangedListener(new TextChangeWatcher(this, et, i, editItemCount, item, remainingCharText));
            editItem.findViewById(R.id.clear_text_button).setOnClickListener(new ClearClickListener(this, et));
        }
        // Builds the hint before any row gains focus, so the first focus gain can show it if the
        // conditions hold.
        createSuggestionView();
        // Posted to the scroller's queue, so filling and focusing the fields run after onCreate
        // returns.
        this.scroller.post(new ShowKeyboardTask(this, editItemCount));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drops any receiver left from an earlier start before registering a new one.
        unregisterReceiver();
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // App-internal actions; LocationHelper sends the second one after it saves a fetched
        // address.
        filter.addAction("this_app_comes_to_fore_ground");
        filter.addAction("new_location_saved_broadcast_action");
        // The custom actions need a flag from API 33 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) context.registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same teardown as unregisterReceiver: exceptions are swallowed, and the field is cleared
        // either way.
        if (connectivityReceiver != null) {
            try {
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver.abortBroadcast();
            } catch (Exception e) {
            }
            connectivityReceiver = null;
        }
    }

    /**
     * Builds placeholderView only when a network is connected and location is enabled: empty when
     * both location permissions are granted, else asking for them. Otherwise placeholderView keeps
     * its previous value, which is null on the first call.
     */
    public void createSuggestionView() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        // Location counts as enabled only when a network is also connected.
        boolean isLocationServiceEnabled = isConnected && AppUtils.isLocationEnabled(this.context);

        if (isLocationServiceEnabled) {
            boolean permissionGranted = ContextCompat.checkSelfPermission(this.context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this.context,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            String messageToShow = "";
            if (!permissionGranted) {
                ApplicationInfo appInfo = this.context.getApplicationInfo();
                final int stringId = appInfo.labelRes;
                // Falls back to the non-localized label when the app has no label resource id.
                final String appName = stringId == 0 ? appInfo.nonLocalizedLabel.toString() :
                        context.getString(stringId);
                messageToShow = "Please allow " + appName + " to access location service to get" +
                        " your current location data.";
            }
            final TextView view = new TextView(this.context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(textParams);
            view.setPadding(0, AppUtils.dpToPx(5f, this.context), 0, 0);
            view.setIncludeFontPadding(false);
            view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            view.setTextColor(this.context.getResources().getColor(R.color.frame_text_editing_general_color));
            view.setText(messageToShow);
            this.placeholderView = view;
        }
        Point displaySize = AppUtils.getScreenSize(this.context);
        // Both measure dimensions are capped at half the screen height; for example, a 1920px-tall
        // screen caps them at 960px.
        final int maxHeight = displaySize.y / 2;
        // Runs even when the branch above was skipped, which remeasures a view built by an earlier
        // call.
        if (this.placeholderView != null) {
            this.placeholderView.measure(View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            this.placeholderHeight = this.placeholderView.getMeasuredHeight();
        }
    }

    /**
     * Shows the shared hint only in the focused row, and only when that row carries the location
     * tag; it refills that row's suggestion holder and grows it from 0 to placeholderHeight.
     */
    public void showSuggestion() {
        View editItem = itemViews.get(focusIndex);
        String tag = (String) editItem.getTag();
        if (tag != null && tag.equals("this_is_location")) {
            final LinearLayout suggestionHolder = editItem.findViewById(R.id.suggestion_holder);
            // Clearing first also detaches the hint if this holder already contains it.
            suggestionHolder.removeAllViews();
            if (placeholderView == null) return;
            suggestionHolder.addView(placeholderView);
            animateHeight(0, placeholderHeight, suggestionHolder);
        }
    }

    /**
     * Animates targetView's layout height from fromHeight to toHeight over 200 ms, writing each
     * int frame into the view's existing layout params.
     */
    public void animateHeight(int fromHeight, int toHeight, final View targetView) {
        final ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final int value = (int) animator.getAnimatedValue();
                layoutParams.height = value;
                targetView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs one step of a decaying horizontal shake and starts the next step from that step's end
     * listener. Each step snaps target left of originalPosition and slides it back over 60 ms:
     * steps 1 and 2 use 9dp, steps 3 and 4 use 6dp, and steps 5 and 6 use 3dp. After the sixth
     * step, animating is cleared.
     */
    public void shake(final View target, final float originalPosition) {
        // Incremented before the checks, so the first call after a reset counts as step 1.
        this.shakeCount++;
        ValueAnimator shakeAnimator;
        final float shakeStart;
        float endPosition = originalPosition;
        if (this.shakeCount == 1 || this.shakeCount == 2) {
            shakeStart = originalPosition - AppUtils.dpToPx(9f, this.context);
        } else if (this.shakeCount == 3 || this.shakeCount == 4) {
            shakeStart = originalPosition - AppUtils.dpToPx(6f, this.context);
        } else if (this.shakeCount == 5 || this.shakeCount == 6) {
            shakeStart = originalPosition - AppUtils.dpToPx(3f, this.context);
        } else {
            // beyond the six steps an extra animator keeps the view at its original position
            ValueAnimator holdAnimator = ValueAnimator.ofFloat(originalPosition, originalPosition);
            holdAnimator.setDuration(60);
            holdAnimator.setStartDelay(0);
            holdAnimator.setInterpolator(null);
            holdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    target.setX((float) valueAnimator.getAnimatedValue());
                }
            });
            holdAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (shakeCount < 6)
                        shake(target, originalPosition);
                    else
                        animating = false;
                }
            });
            holdAnimator.start();
            endPosition = originalPosition;
            shakeStart = 0f;
        }

        // For example, if 9dp converts to 18px and x is 100, the step animates x from 82 to 100.
        shakeAnimator = ValueAnimator.ofFloat(shakeStart, endPosition);
        shakeAnimator.setDuration(60);
        shakeAnimator.setStartDelay(0);
        // A null interpolator gives linear motion.
        shakeAnimator.setInterpolator(null);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                target.setX((float) valueAnimator.getAnimatedValue());
            }
        });
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The chain stops once shakeCount reaches 6; only the caller resets the count.
                if (shakeCount < 6)
                    shake(target, originalPosition);
                else
                    animating = false;
            }
        });
        shakeAnimator.start();
    }

    /**
     * Unregisters the current receiver if there is one, ignores any exception, and clears the
     * field so a repeat call does nothing.
     */
    public final void unregisterReceiver() {
        if (connectivityReceiver != null) {
            try {
                context.unregisterReceiver(connectivityReceiver);
                connectivityReceiver.abortBroadcast();
            } catch (Exception e) {
            }
            connectivityReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses directly, even though the dialog is non-cancelable.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Removes the layout listener installed on the first focus gain before closing.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.dismiss();
    }
}
