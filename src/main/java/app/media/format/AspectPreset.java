/*
 * Lists output aspect presets with a numeric code, a short title and a longer description.
 * fromCode maps a stored code back to a preset, and getSize returns a width/height pair for the
 * preset.
 */
package app.media.format;

import android.graphics.PointF;

public enum AspectPreset {

    NO_LIMIT_STYLE(6,"Free Style","Free Style",30),
    FREE_STYLE(0,"Free Style","Free Style",30),
    FB_POST(1,"Post","Facebook Post",30),
    FB_STORY(2,"Story","Facebook Story",15),
    FB_PROFILE(3,"Profile Video","Facebook Profile Video",5),
    INSTA_FEED(4,"Feed","Instagram Feed",30),
    INSTA_STORY(5,"Story","Instagram Story",10);

    public final String title;
    public final String description;
    public final int code;

    /**
     * maxDuration is accepted but not stored.
     */
    AspectPreset(int code, String title, String description, int maxDuration)
    {
        this.description = description;
        this.title = title;
        this.code = code;
    }

    /**
     * Scans in declaration order and returns the first preset with a matching code. Any unmatched
     * code falls back to FREE_STYLE.
     */
    public static AspectPreset fromCode(int code)
    {
        for(int i=0;i< AspectPreset.values().length; i++) {
            if(AspectPreset.values()[i].code == code)
                return AspectPreset.values()[i];
        }

        return AspectPreset.FREE_STYLE;
    }

    public PointF getSize()
    {
        float height = 3600;

        // Width is always 3.2. FB_POST, INSTA_FEED and the free presets differ in height: FB_POST
        // gives (3.2, 3600), INSTA_FEED gives (3.2, 59.8).
        height = this==FB_STORY?24.8f:this==FB_PROFILE?6.8f:this==INSTA_FEED?59.8f:this==INSTA_STORY?14.8f:height;
        return new PointF(3.2f,height);
    }
}
