package app.effects.catalog;

/**
 * One catalogue entry: a transition (with its preview url) or a filter (with an icon, -1 for
 * none). effectId and direction identify it within its category; -100 is "coming soon" and -50
 * the random transition list.
 */
public class Effect {
    public int categoryId;
    public int effectId;
    public int direction;
    public String title;
    public String url;
    public int iconResId = -1;
    public boolean premium;
    public boolean locked;
    public boolean expanded;

    public Effect(int categoryId, int effectId, int direction, String title, String url, boolean premium, boolean locked) {
        this(categoryId, effectId, direction, title, -1, premium, locked);
        this.url = url;
    }

    public Effect(int categoryId, int effectId, int direction, String title, int iconResId, boolean premium, boolean locked) {
        this.categoryId = categoryId;
        this.effectId = effectId;
        this.direction = direction;
        this.title = title;
        this.iconResId = iconResId;
        this.premium = premium;
        this.locked = locked;
    }
}
