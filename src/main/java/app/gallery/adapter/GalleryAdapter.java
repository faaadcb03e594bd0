/*
 * Feeds a mixed list of template entries and ad placeholders to a RecyclerView, giving each
 * template a card whose preview video is started and paused through the VideoHolder callbacks.
 * Binding a card shows the template's still thumbnail and title and marks its video as not yet
 * loaded. playVideo then sets the video source once per binding and starts it, and the thumbnail
 * is hidden once the player is prepared. Taps on "Use template" and the back arrow go to the
 * GalleryListener.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valrerex.photovideomaker.videomaker.R;
import com.valrerex.photovideomaker.videomaker.autoplayvideorecyclerview.AutoPlayVideoRecyclerView;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;

/** The trending feed: a full-screen card per template (preview video, title, "Use template") and plain ad-slot cards. */
public class GalleryAdapter extends ObjectListAdapter<Object> {
    public final Activity activity;
    /**
     * Called without a null check from both card buttons, so it must be set before any card can be
     * tapped.
     */
    public GalleryListener listener;

    public GalleryAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a template card and type 1 is any other entry, which gets an ad slot;
        // onCreateViewHolder relies on these two codes.
        return items.get(position) instanceof StyleSettings ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; nothing is
            // bound to ad slots.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_trending_ad, parent, false)) {
            };
        }
        return new GalleryViewHolder(inflater.inflate(R.layout.item_trending_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof GalleryViewHolder) {
            GalleryViewHolder holder = (GalleryViewHolder) viewHolder;
            holder.style = (StyleSettings) items.get(position);
            // A recycled holder may have played another template's video. Clearing the flag makes
            // the next playVideo load this style's URL, and showing the thumbnail again covers the
            // player until the new video is prepared.
            holder.videoSet = false;
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.title.setText(holder.style.title);
            Glide.with(activity).load(holder.style.thumbImageUrl).into(holder.thumbnail);
        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements AutoPlayVideoRecyclerView.VideoHolder {
        public StyleSettings style;
        public boolean videoSet;
        public final ImageView thumbnail;
        public final View playerView;
        public final VideoView videoPlayer;
        public final View playIcon;
        public final TextView title;
        public final TextView statusText;
        public final View progressBar;
        public final View continueButton;

        public GalleryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumbnail);
            playerView = view.findViewById(R.id.player_view);
            videoPlayer = view.findViewById(R.id.video_player);
            playIcon = view.findViewById(R.id.iv_play);
            title = view.findViewById(R.id.tv_trending_title);
            statusText = view.findViewById(R.id.tv_status);
            progressBar = view.findViewById(R.id.download_progress);
            continueButton = view.findViewById(R.id.btn_use_template);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so it follows moves in the list; it
                    // is NO_POSITION while the item is being removed.
                    listener.onItemSelected(GalleryViewHolder.this, getAdapterPosition(), style);
                }
            });
            view.findViewById(R.id.iv_trending_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.handleBack();
                }
            });
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The preview loops, and the thumbnail is hidden only here, so the still image
                    // covers the player until the video is ready.
                    player.setLooping(true);
                    thumbnail.setVisibility(View.GONE);
                }
            });
            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog; the thumbnail stays visible because onPrepared never ran.
                    return true;
                }
            });
        }

        @Override
        public void playVideo() {
            playerView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.INVISIBLE);
            // Setting the URI again would start loading from scratch; after a pause only start()
            // is needed to resume.
            if (!videoSet) {
                videoPlayer.setVideoURI(Uri.parse(style.thumbVideoUrl));
                videoSet = true;
            }
            videoPlayer.start();
        }

        @Override
        public void pauseVideo() {
            videoPlayer.pause();
            // Shown again so the paused card shows that it can be resumed.
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    public interface GalleryListener {
        void onItemSelected(GalleryViewHolder holder, int position, StyleSettings styleSettings);

        void handleBack();
    }
}
