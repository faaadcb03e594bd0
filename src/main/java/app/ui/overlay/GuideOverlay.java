/*
 * Shows a two-step tutorial over a dimmed screen. Step one, built in the constructor, shows a
 * swipe line, a hand sliding up it on a repeating animation, and a hint. A tap fades the overlay
 * and, 500 ms later, swaps those views for step two: an arrow, a second hint and a round download
 * button near the bottom right. Another tap fades it again and, 500 ms later, removes those views.
 * If a close listener is set, it also removes the overlay from the listener's container and hides
 * that container. One shared instance is created on first use through a holder class.
 */
package app.ui.overlay;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.ThisApplication;
import com.valrerex.photovideomaker.videomaker.activity.TrendingVideoPlayActivity;

import com.valrerex.photovideomaker.videomaker.AppUtils;

public class GuideOverlay extends RelativeLayout {
    public int screenWidth;
    public int screenHeight;
    public ImageView selectionImage;
    public ImageView handImage;
    public TextView showMoreText;
    public ImageView dividerImage;
    public TextView makeVideoText;
    public ImageView downloadButton;
    public ObjectAnimator handAnimator;
    public OnViewClosedListener closeListener;

    /**
     * These flags record which step's views are attached, and the click listener uses them to pick
     * the next step.
     */
    public boolean arrowsShown = false;
    public boolean buttonsShown = false;

    /**
     * Cleared as soon as a tap starts a transition, so taps during the 500 ms fade are ignored.
     */
    public boolean clickEnabled = true;

    public GuideOverlay(Context context) {
        super(context, null, 0);

        setBackgroundColor(getResources().getColor(R.color.black_transparent_60));

        setOnClickListener(clickListener);

        DisplayMetrics info = getResources().getDisplayMetrics();
        screenHeight = info.heightPixels;
        screenWidth = info.widthPixels;

        selectionImage = new ImageView(getContext());
        selectionImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_swipe_line));
        // The id lets sibling views anchor to this image through BELOW and ALIGN_LEFT rules.
        selectionImage.setId(R.id.exo_track_selection_view);
        selectionImage.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams imageParams = new LayoutParams(
                AppUtils.dpToPx(6, getContext()),
                screenHeight / 3
        );
        imageParams.addRule(CENTER_IN_PARENT, TRUE);
        selectionImage.setLayoutParams(imageParams);


        handImage = new ImageView(getContext());
        handImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_hand));

        RelativeLayout.LayoutParams handParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                screenWidth / 4
        );
        handParams.addRule(ALIGN_LEFT, selectionImage.getId());
        handParams.addRule(BELOW, selectionImage.getId());
        // Negative margins pull the hand 4 dp left and up by a ninth of the screen width, so it
        // overlaps the lower end of the line.
        handParams.setMargins(-AppUtils.dpToPx(4, getContext()), -screenWidth / 9, 0, 0);

        handImage.setLayoutParams(handParams);


        showMoreText = new TextView(getContext());
        showMoreText.setText(R.string.guide_show_more);
        showMoreText.setTextColor(getResources().getColor(R.color.white));
        showMoreText.setTextSize(13f);

        RelativeLayout.LayoutParams txtParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        txtParams.addRule(CENTER_IN_PARENT);
        txtParams.addRule(BELOW, selectionImage.getId());
        txtParams.setMargins(0, AppUtils.dpToPx(24, getContext()), 0, 0);

        showMoreText.setLayoutParams(txtParams);


        dividerImage = new ImageView(getContext());
        dividerImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_arrow));
        dividerImage.setId(R.id.group_divider);

        RelativeLayout.LayoutParams dividerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                screenWidth / 4
        );
        dividerParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        dividerParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        dividerParams.setMargins(0, 0, AppUtils.dpToPx(80, getContext()), AppUtils.dpToPx(65, getContext()));

        dividerImage.setLayoutParams(dividerParams);


        makeVideoText = new TextView(getContext());
        makeVideoText.setText(R.string.guide_make_video);
        makeVideoText.setTextColor(getResources().getColor(R.color.white));
        makeVideoText.setTextSize(13f);

        RelativeLayout.LayoutParams videoTxtParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        videoTxtParams.setMargins(0, 0, AppUtils.dpToPx(50, getContext()), 0);
        videoTxtParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        // The hint sits just above the arrow, which is why the arrow needs an id.
        videoTxtParams.addRule(ABOVE, dividerImage.getId());

        makeVideoText.setLayoutParams(videoTxtParams);


        downloadButton = new ImageView(getContext());
        downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_file_download));
        downloadButton.setBackground(getResources().getDrawable(R.drawable.btn_background_round));

        // Dimensions come back as float pixels, and adding 0.5 before the cast rounds to the
        // nearest pixel; for example, 16.6 becomes 17.
        downloadButton.setPadding(
                (int) (getResources().getDimension(R.dimen.dp_16) + 0.5f),
                (int) (getResources().getDimension(R.dimen.dp_16) + 0.5f),
                (int) (getResources().getDimension(R.dimen.dp_16) + 0.5f),
                (int) (getResources().getDimension(R.dimen.dp_16) + 0.5f)
        );

        LayoutParams downloadParams = new LayoutParams(
                (int) (getResources().getDimension(R.dimen.dp_60) + 0.5f),
                (int) (getResources().getDimension(R.dimen.dp_60) + 0.5f)
        );
        downloadParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        downloadParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        downloadParams.setMargins(
                0,
                0,
                (int) (getResources().getDimension(R.dimen.dp_16) + 0.5f),
                (int) (getResources().getDimension(R.dimen.dp_32) + 0.5f)
        );

        downloadButton.setLayoutParams(downloadParams);


        // Only step one's views are attached now. The step-two views are built but stay detached
        // until addButtons.
        fadeIn(500);

        addView(selectionImage);
        addView(handImage);
        addView(showMoreText);

        // The hand rises by a third of the screen height, the same as the line's height. It
        // repeats every 2 s, forever, after a first delay of 0.5 s.
        handAnimator = ObjectAnimator.ofFloat(handImage, "translationY", 0f, -screenHeight / 3f);
        handAnimator.setInterpolator(new AccelerateInterpolator());
        handAnimator.setDuration(2000);
        handAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        handAnimator.setStartDelay(500);
        handAnimator.start();

        arrowsShown = true;
    }

    /**
     * Both branches check clickEnabled, so whichever runs first blocks the other within the same
     * tap. From step one a tap always leads to step two, never straight to closing.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (arrowsShown && clickEnabled) {
                clickEnabled = false;
                fadeOut(500);
                new Handler().postDelayed(new RestoreRunnable(), 500);
            }

            if (buttonsShown && clickEnabled) {
                clickEnabled = false;
                fadeOut(500);
                new Handler().postDelayed(new CloseRunnable(), 500);
            }
        }
    };

    /**
     * Swaps step-one views for step-two views, fades back in, and only then accepts taps again.
     */
    public class RestoreRunnable implements Runnable {
        @Override
        public void run() {
            hideGuide();
            addButtons();
            fadeIn(500);
            clickEnabled = true;
        }
    }

    /**
     * The close listener must be the activity's GuideClosedListener, because its container and
     * guide view fields are used directly.
     */
    public class CloseRunnable implements Runnable {
        @Override
        public void run() {
            removeButtons();
            if (closeListener != null) {
                TrendingVideoPlayActivity.GuideClosedListener listener =
                        (TrendingVideoPlayActivity.GuideClosedListener) closeListener;
                listener.container.removeView(listener.guideView);
                listener.container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The JVM initializes InstanceHolder on its first access, so the overlay is built then, using
     * the application context.
     */
    public static GuideOverlay getInstance() {
        return InstanceHolder.instance;
    }

    public void setOnViewClosedListener(OnViewClosedListener l) {
        this.closeListener = l;
    }

    /**
     * Must not run while the buttons are attached, because addView throws IllegalStateException
     * for a child that already has a parent.
     */
    public void addButtons() {
        addView(dividerImage);
        addView(makeVideoText);
        addView(downloadButton);
        buttonsShown = true;
    }

    public void removeButtons() {
        removeView(dividerImage);
        removeView(makeVideoText);
        removeView(downloadButton);
        buttonsShown = false;
    }

    public void hideGuide() {
        // The hand animation repeats forever, so it is cancelled before its view is removed.
        handAnimator.cancel();

        removeView(selectionImage);
        removeView(handImage);
        removeView(showMoreText);

        arrowsShown = false;
    }

    public void fadeIn(long duration) {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(duration);
        startAnimation(anim);
    }

    /**
     * A view animation changes only the drawn alpha. Without fillAfter, the overlay shows at full
     * opacity again once the fade ends.
     */
    public void fadeOut(long duration) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(duration);
        startAnimation(anim);
    }

    public static class InstanceHolder {
        public static final GuideOverlay instance = new GuideOverlay(ThisApplication.instance);
    }

    public interface OnViewClosedListener {
    }
}
