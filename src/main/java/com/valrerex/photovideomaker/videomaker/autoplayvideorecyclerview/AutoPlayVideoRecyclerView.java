/*
 * Keeps at most one card playing. After each scroll settles, and on layout while nothing is
 * playing, it finds the child whose vertical centre is nearest the list's centre. If that differs
 * from the current card, it pauses the old card and plays the new one. Cards take part by
 * implementing VideoHolder.
 */
package com.valrerex.photovideomaker.videomaker.autoplayvideorecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A list that plays the video of the card nearest its centre once scrolling stops, and pauses the one before. */
public class AutoPlayVideoRecyclerView extends RecyclerView {
    /**
     * The card now playing, or null. While it is null, the next layout picks a card.
     */
    private VideoHolder handingVideoHolder;

    public AutoPlayVideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    playCentred();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Once something plays, layouts no longer switch cards, so only scrolling moves playback.
        if (handingVideoHolder == null) {
            playCentred();
        }
    }

    public VideoHolder getHandingVideoHolder() {
        return handingVideoHolder;
    }

    private void playCentred() {
        View centred = null;
        int centre = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Strict less-than keeps the earlier child on a tie. With centre 500 and children
            // centred at 450 and 550, the one at 450 wins.
            if (centred == null || Math.abs((child.getTop() + child.getBottom()) / 2 - centre)
                    < Math.abs((centred.getTop() + centred.getBottom()) / 2 - centre)) {
                centred = child;
            }
        }
        ViewHolder holder = centred == null ? null : getChildViewHolder(centred);
        // A centred card that is not a VideoHolder counts as null. That pauses the previous video
        // and plays nothing.
        VideoHolder next = holder instanceof VideoHolder ? (VideoHolder) holder : null;
        // If the centred card is the same as before, nothing restarts.
        if (next != handingVideoHolder) {
            if (handingVideoHolder != null) {
                handingVideoHolder.pauseVideo();
            }
            handingVideoHolder = next;
            if (next != null) {
                next.playVideo();
            }
        }
    }

    /** A card with a video. */
    public interface VideoHolder {
        void playVideo();

        void pauseVideo();
    }
}
