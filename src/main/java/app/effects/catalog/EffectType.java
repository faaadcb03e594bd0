package app.effects.catalog;

import com.valrerex.photovideomaker.videomaker.R;

/**
 * The editor's features, one tab each. The declaration order is fixed: VideoEditActivity.onResume
 * and RecyclerFeature.notifyAdapter switch on the ordinal (4 FRAME, 6 MUSIC, 5/7/8 list adapters).
 */
public enum EffectType {
    PHOTO(0, "Photo", R.drawable.ic_feature_photo),
    CROP(1, "Ratio", R.drawable.ic_feature_ratio),
    ANIMATION(2, "Transition", R.drawable.ic_feature_transition),
    PARTICLE(3, "Effect", R.drawable.ic_feature_effect),
    FRAME(4, "Frame", R.drawable.ic_feature_frame),
    FILTER(5, "Filter", R.drawable.ic_feature_filter),
    MUSIC(6, "Music", R.drawable.ic_feature_music),
    MOTION(7, "Motion", R.drawable.ic_feature_motion),
    SPEED(8, "Speed", R.drawable.ic_feature_speed);

    public final int id;
    public final String title;
    public final String label;
    public final int iconRes;

    EffectType(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.label = title;
        this.iconRes = iconRes;
    }
}
