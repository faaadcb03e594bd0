/*
 * Builds the catalogue of effects for one effect type, chosen once in the constructor. For the
 * animation type, each item of the application's asset list is matched by its space-stripped,
 * lowercased name to a fixed effect id, direction and display label. The asset base URL, read from
 * preferences when the application has none, is prefixed to the item's path, and the result is
 * appended both to groups (one single-effect EffectGroup per item) and to the flat effects list.
 * For the filter type, a fixed in-code table fills only groups and uses no assets. The public
 * fields effectId, direction and group are scratch state that each entry overwrites. The static
 * randomTransitions reads the flat effects list of the application's animation category and
 * returns a shuffled list of (id, direction) points.
 */
package app.effects.catalog;

import android.content.Context;
import android.content.SharedPreferences;

import app.video.maker.core.assets.AssetItem;

import com.valrerex.photovideomaker.videomaker.motion.MotionPoint;

import com.valrerex.photovideomaker.videomaker.ThisApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one effect type's selectable entries. In both builders each EffectGroup receives exactly
 * one Effect. The transition builder also mirrors each Effect into effects in the same order, so
 * for transitions groups.get(i) wraps effects.get(i) while no exception has cut a build short.
 */
public class EffectCategory {
    /**
     * Copied from the type's id and passed into every Effect built here. Effects of different
     * categories can therefore share an effectId: the transition "Fade" and the filter "None" both
     * use 0.
     */
    public final int categoryId;
    /**
     * One entry per catalogue item, in build order. For transitions that is the order of the asset
     * list, not the order of the switch cases. For filters it is the table order in addFilters.
     * Nothing here ever removes an entry.
     */
    public final List<EffectGroup> groups;
    /**
     * Filled only by addTransitions; addFilters never adds to it, so it stays empty for the filter
     * category. randomTransitions iterates this list.
     */
    public final ArrayList<Effect> effects;
    /**
     * Scratch value, overwritten by each entry. The transition cases use 0, 1, 2, 3, 4 and -150;
     * every filter uses 0. After a build it holds the last matched entry's value.
     */
    public int direction;
    /**
     * Scratch value, overwritten by each entry before its Effect is built. Transition ids range
     * from -5000000 (None) to 32. Filter ids run from 0 to 55, with 7 and 18 unused.
     */
    public int effectId;
    /**
     * The most recently built group. It is also the last element of groups, so changing it through
     * this field changes that catalogue entry.
     */
    public EffectGroup group;
    /**
     * Taken from ThisApplication.getInstance() during construction. Both builders and the
     * preference read go through it.
     */
    public ThisApplication app;

    /**
     * Fills the catalogue eagerly: when the constructor returns, the builder for the type has
     * already run. Types other than ANIMATION and FILTER get two empty lists. A null category
     * throws when its id is read, so no instance is produced.
     */
    public EffectCategory(EffectType category) {
        // Both lists are created before any builder runs, because the builders append to them and
        // would otherwise hit null.
        groups = new ArrayList<>();
        effects = new ArrayList<>();
        // Must be assigned before the ANIMATION branch, which reads the asset list through it.
        app = ThisApplication.getInstance();

        // Assigned before the builders because every Effect they create reads it. Assigning it
        // after them would pass the default 0 instead.
        categoryId = category.id;

        // The types are compared with ==, so only those exact constants select a builder.
        if (category == EffectType.ANIMATION) {
            // With an empty asset list the category is still built, but both lists stay empty and
            // randomTransitions then finds no transitions.
            if (app.getAssetItems().size() != 0)                                         // Only build transitions when assets are available
                addTransitions();
        } else if (category == EffectType.FILTER) {
            // Filters need no assets, so they are built whether or not the asset list is empty.
            addFilters();
        }
    }

    /**
     * Walks the asset list once and, for each item whose name matches a case, builds one Effect
     * and one EffectGroup. Items with no matching case are skipped and leave no group. Nothing
     * clears the lists first, so a second call appends a second copy of every matched entry.
     * Duplicate names in the asset list likewise produce duplicate entries.
     */
    public final void addTransitions() {
        // The same list is read by the constructor's size check. The loop iterates it directly, so
        // it must not change during the loop: an ArrayList iterator then throws, the catch ends
        // the build, and the catalogue stays partial.
        ArrayList<AssetItem> list = app.getAssetItems();
        // One try covers the whole loop. The first exception ends the build but keeps every entry
        // already added.
        try {
            for (Iterator<AssetItem> it = list.iterator(); it.hasNext();) {
                // Matching strips spaces after lowercasing, so an asset named "Move Left" and one
                // named "moveleft" both reach the moveleft case. An item whose getName() returns
                // null throws here and stops the loop for all later items.
                AssetItem item = it.next();
                // Each case reloads the asset base URL from preferences when it is missing
                switch (item.getName().toLowerCase().replace(" ", "")) {
                    // fade: id 0, direction 0, with 1 passed to group.addTransitions. Across this
                    // switch, every case with direction 0 passes 1, and every case with a nonzero
                    // direction passes 4.
                    case "fade":
                        // The scratch fields are set before the Effect is built, because the
                        // constructor call reads them. They keep these values until the next
                        // matched item.
                        effectId = 0;
                        group = new EffectGroup();
                        direction = 0;
                        // sfd refers to the new group's own effects list, so adding to it fills
                        // the group rather than a copy.
                        List<Effect> sfd = group.effects;
                        // Null is tested first so that equalsIgnoreCase is never called on null.
                        // The test is repeated in every case, so preferences are read again for
                        // any item reached while the application still reports no base URL.
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            // Every case opens the same private preference file,
                            // "ThisAppPreference", and reads the same key, so all items share one
                            // stored base URL.
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            // getString returns the default when the key is absent, which leaves
                            // the base URL empty. The Effect then receives the item's path alone:
                            // an empty base with path "fx/fade" gives "fx/fade".
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        // Arguments, in order: category id, effect id, direction, display label,
                        // base URL joined to the item path, a flag (false here), and the item's
                        // lock state. For example, base "assets/" and path "fade.json" give
                        // "assets/fade.json".
                        Effect fade = new Effect(this.categoryId, effectId, direction, "Fade", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sfd.add(fade);
                        // Inserting at index size() appends, which keeps effects in the same order
                        // as groups.
                        effects.add(effects.size(), fade);
                        // The effect reaches effects before its group reaches groups. An exception
                        // thrown here would therefore leave effects one entry longer than groups.
                        group.addTransitions(1);
                        // The group is added to the catalogue only once its effect is in place, so
                        // no empty group is ever added.
                        groups.add(group);
                        break;
                    // slice: id 15, direction 0, 1 passed to addTransitions, label "Slice". No
                    // other case shares id 15.
                    case "slice":
                        effectId = 15;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> ss = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect slide = new Effect(this.categoryId, effectId, direction, "Slice", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        ss.add(slide);
                        effects.add(effects.size(), slide);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // twins: id 8, direction 0, flag false, 1 passed to addTransitions. The label
                    // is "Twins".
                    case "twins":
                        effectId = 8;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> ss1 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect twins = new Effect(this.categoryId, effectId, direction, "Twins", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        ss1.add(twins);
                        effects.add(effects.size(), twins);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // slideways: id 27, direction 0. The matched name is "slideways" but the label
                    // shown is "Sideways", so renaming the asset to the label's spelling would no
                    // longer match this case.
                    case "slideways":
                        effectId = 27;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> ss2 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        // Label "Sideways" differs from the switch key "slideways"; the key, not
                        // the label, decides which assets reach this case.
                        Effect slideways = new Effect(this.categoryId, effectId, direction, "Sideways", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        ss2.add(slideways);
                        effects.add(effects.size(), slideways);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // moveleft: id 1, direction 2, 4 passed to addTransitions. Five move cases
                    // share id 1 and differ only in direction: right 1, left 2, bottom 3, top 4,
                    // mix -150.
                    case "moveleft":
                        effectId = 1;
                        group = new EffectGroup();
                        direction = 2;
                        List<Effect> sm1 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect moveleft = new Effect(this.categoryId, effectId, direction, "Move Left", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sm1.add(moveleft);
                        effects.add(effects.size(), moveleft);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // flipleft: id 4, direction 2. Five flip cases share id 4: right 1, left 2,
                    // top 3, bottom 4, mix -150. The vertical values are swapped compared with the
                    // move cases, where bottom is 3 and top is 4.
                    case "flipleft":
                        effectId = 4;
                        group = new EffectGroup();
                        direction = 2;
                        List<Effect> sm2 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect flipleft = new Effect(this.categoryId, effectId, direction, "Flip Left", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sm2.add(flipleft);
                        effects.add(effects.size(), flipleft);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // skew: id 2, direction -150, 4 passed to addTransitions. This is the same
                    // direction value the mix cases use, and randomTransitions turns it into 1,
                    // giving the point (2, 1).
                    case "skew":
                        effectId = 2;
                        group = new EffectGroup();
                        direction = -150;
                        List<Effect> sm3 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect skew = new Effect(this.categoryId, effectId, direction, "Skew", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sm3.add(skew);
                        effects.add(effects.size(), skew);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // colors: id 6, direction -150, 4 passed to addTransitions. No other case uses
                    // id 6, so randomTransitions maps it to the unique point (6, 1).
                    case "colors":
                        effectId = 6;
                        group = new EffectGroup();
                        direction = -150;
                        List<Effect> sm4 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect colors = new Effect(this.categoryId, effectId, direction, "Colors", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sm4.add(colors);
                        effects.add(effects.size(), colors);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // heart: id 7, direction 0, 1 passed to addTransitions. Transition id 7 is
                    // unrelated to the filter table, where 7 is unused, because the category ids
                    // differ.
                    case "heart":
                        effectId = 7;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sh1 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect heart = new Effect(this.categoryId, effectId, direction, "Heart", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sh1.add(heart);
                        effects.add(effects.size(), heart);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // window: id 20, direction 0, flag false, 1 passed to addTransitions, label
                    // "Window".
                    case "window":
                        effectId = 20;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sw1 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect window = new Effect(this.categoryId, effectId, direction, "Window", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sw1.add(window);
                        effects.add(effects.size(), window);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // grid: id 12, direction -150, 4 passed to addTransitions. Like skew and
                    // colors, it is the only case with its id yet uses the mix direction value.
                    case "grid":
                        effectId = 12;
                        group = new EffectGroup();
                        direction = -150;
                        List<Effect> sg = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect grid = new Effect(this.categoryId, effectId, direction, "Grid", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sg.add(grid);
                        effects.add(effects.size(), grid);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // flipmix: id 4, direction -150. randomTransitions maps it to (4, 1), the same
                    // point as flipright, so that pair can appear twice in the shuffled list.
                    case "flipmix":
                        effectId = 4;
                        group = new EffectGroup();
                        direction = -150;
                        List<Effect> req2 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect flipmix = new Effect(this.categoryId, effectId, direction, "Flip Mix", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        req2.add(flipmix);
                        effects.add(effects.size(), flipmix);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // flipright: id 4, direction 1, 4 passed to addTransitions. Its Effect call
                    // spreads the URL argument onto the next line, but the arguments follow the
                    // same order as the other cases.
                    case "flipright":
                        effectId = 4;
                        group = new EffectGroup();
                        direction = 1;
                        List<Effect> req = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect flipright = new Effect(this.categoryId, effectId, direction, "Flip Right",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        req.add(flipright);
                        effects.add(effects.size(), flipright);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // twist: id 3, direction 0, 1 passed to addTransitions, label "Twist".
                    case "twist":
                        effectId = 3;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> st = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect twist = new Effect(this.categoryId, effectId, direction, "Twist", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        st.add(twist);
                        effects.add(effects.size(), twist);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // bubble: id 30, direction 0, flag false, 1 passed to addTransitions.
                    case "bubble":
                        effectId = 30;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sb = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect bubble = new Effect(this.categoryId, effectId, direction, "Bubble", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sb.add(bubble);
                        effects.add(effects.size(), bubble);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // devour: id 17, direction 0, 1 passed to addTransitions, label "Devour".
                    case "devour":
                        effectId = 17;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sd = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect devour = new Effect(this.categoryId, effectId, direction, "Devour", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sd.add(devour);
                        effects.add(effects.size(), devour);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // split: id 18, direction 0, 1 passed to addTransitions, label "Split".
                    case "split":
                        effectId = 18;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> ssp = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect split = new Effect(this.categoryId, effectId, direction, "Split", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        ssp.add(split);
                        effects.add(effects.size(), split);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // bloom: id 31, direction 0, and the first case in switch order that passes
                    // true as the flag. Eight cases pass true (bloom, rhyme, kernel, surge,
                    // curtain, holography, wink and harmony), all with direction 0 and 1 passed to
                    // addTransitions.
                    case "bloom":
                        effectId = 31;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sb1 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect bloom = new Effect(this.categoryId, effectId, direction, "Bloom", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        sb1.add(bloom);
                        effects.add(effects.size(), bloom);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // midst: id 9, direction 0, flag false, 1 passed to addTransitions, label
                    // "Midst".
                    case "midst":
                        effectId = 9;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> req20 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect midst = new Effect(this.categoryId, effectId, direction, "Midst", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        req20.add(midst);
                        effects.add(effects.size(), midst);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // rhyme: id 32, the highest non-negative transition id, with direction 0 and
                    // flag true.
                    case "rhyme":
                        effectId = 32;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sr = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect rhyme = new Effect(this.categoryId, effectId, direction, "Rhyme", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        sr.add(rhyme);
                        effects.add(effects.size(), rhyme);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // kernel: id 29, direction 0, flag true, 1 passed to addTransitions.
                    case "kernel":
                        effectId = 29;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sk = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect kernel = new Effect(this.categoryId, effectId, direction, "Kernel", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        sk.add(kernel);
                        effects.add(effects.size(), kernel);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // chroma: id 28, direction 0, flag false, 1 passed to addTransitions, label
                    // "Chroma".
                    case "chroma":
                        effectId = 28;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sc = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect chroma = new Effect(this.categoryId, effectId, direction, "Chroma", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sc.add(chroma);
                        effects.add(effects.size(), chroma);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // moveright: id 1, direction 1. It is the move family's direction-1 entry, and
                    // randomTransitions also maps movemix to the same point (1, 1).
                    case "moveright":
                        effectId = 1;
                        group = new EffectGroup();
                        direction = 1;
                        List<Effect> sm = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect moveright = new Effect(this.categoryId, effectId, direction, "Move Right",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sm.add(moveright);
                        effects.add(effects.size(), moveright);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // rotatelr: id 5, direction 1. Five rotate cases share id 5: lr 1, rl 2, tb 3,
                    // bt 4, mix -150.
                    case "rotatelr":
                        effectId = 5;
                        group = new EffectGroup();
                        direction = 1;
                        List<Effect> sr4 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect rotatelr = new Effect(this.categoryId, effectId, direction, "Rotate LR",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sr4.add(rotatelr);
                        effects.add(effects.size(), rotatelr);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // rotaterl: id 5, direction 2, 4 passed to addTransitions, label "Rotate RL".
                    case "rotaterl":
                        effectId = 5;
                        group = new EffectGroup();
                        direction = 2;
                        List<Effect> sr1 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect rotaterl = new Effect(this.categoryId, effectId, direction, "Rotate RL",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sr1.add(rotaterl);
                        effects.add(effects.size(), rotaterl);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // flipbottom: id 4, direction 4. A flip and a move with the same direction
                    // value sit on opposite vertical sides: direction 4 is flip bottom but move
                    // top.
                    case "flipbottom":
                        effectId = 4;
                        group = new EffectGroup();
                        direction = 4;
                        List<Effect> sf = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect flipbottom = new Effect(this.categoryId, effectId, direction, "Flip Bottom",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sf.add(flipbottom);
                        effects.add(effects.size(), flipbottom);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // movebottom: id 1, direction 3, 4 passed to addTransitions, label "Move
                    // Bottom".
                    case "movebottom":
                        effectId = 1;
                        group = new EffectGroup();
                        direction = 3;
                        List<Effect> sm5 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect movebottom = new Effect(this.categoryId, effectId, direction, "Move Bottom",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sm5.add(movebottom);
                        effects.add(effects.size(), movebottom);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // arrow: id 11, direction 0, flag false, 1 passed to addTransitions, label
                    // "Arrow".
                    case "arrow":
                        effectId = 11;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sa = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect arrow = new Effect(this.categoryId, effectId, direction, "Arrow", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sa.add(arrow);
                        effects.add(effects.size(), arrow);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // rotatetb: id 5, direction 3, 4 passed to addTransitions. Its Effect call
                    // keeps all arguments on one line, unlike the other rotate cases, but the
                    // order is the same.
                    case "rotatetb":
                        effectId = 5;
                        group = new EffectGroup();
                        direction = 3;
                        List<Effect> sr2 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect rotatetb = new Effect(this.categoryId, effectId, direction, "Rotate TB", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sr2.add(rotatetb);
                        effects.add(effects.size(), rotatetb);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // fliptop: id 4, direction 3, 4 passed to addTransitions, label "Flip Top".
                    case "fliptop":
                        effectId = 4;
                        group = new EffectGroup();
                        direction = 3;
                        List<Effect> sf2 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect fliptop = new Effect(this.categoryId, effectId, direction, "Flip Top",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sf2.add(fliptop);
                        effects.add(effects.size(), fliptop);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // surge: id 25, direction 0, flag true, 1 passed to addTransitions.
                    case "surge":
                        effectId = 25;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> ss3 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect surge = new Effect(this.categoryId, effectId, direction, "Surge", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        ss3.add(surge);
                        effects.add(effects.size(), surge);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // flash: id 14, direction 0, flag false, 1 passed to addTransitions, label
                    // "Flash".
                    case "flash":
                        effectId = 14;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sfl = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect flash = new Effect(this.categoryId, effectId, direction, "Flash", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sfl.add(flash);
                        effects.add(effects.size(), flash);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // shutter: id 16, direction 0, flag false, 1 passed to addTransitions, label
                    // "Shutter".
                    case "shutter":
                        effectId = 16;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> ss4 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect shutter = new Effect(this.categoryId, effectId, direction, "Shutter", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        ss4.add(shutter);
                        effects.add(effects.size(), shutter);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // curtain: id 23, direction 0, flag true, 1 passed to addTransitions.
                    case "curtain":
                        effectId = 23;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> scu = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect curtain = new Effect(this.categoryId, effectId, direction, "Curtain", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        scu.add(curtain);
                        effects.add(effects.size(), curtain);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // movetop: id 1, direction 4, 4 passed to addTransitions, label "Move Top".
                    case "movetop":
                        effectId = 1;
                        group = new EffectGroup();
                        direction = 4;
                        List<Effect> sm9 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect movetop = new Effect(this.categoryId, effectId, direction, "Move Top",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sm9.add(movetop);
                        effects.add(effects.size(), movetop);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // holography: id 24, direction 0, flag true, 1 passed to addTransitions. The
                    // local holoV holds the Effect, and the label is "Holography".
                    case "holography":
                        effectId = 24;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sh = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect holoV = new Effect(this.categoryId, effectId, direction, "Holography",
                                app.getAssetUrl() + item.getPath(), true, item.getLocked());
                        sh.add(holoV);
                        effects.add(effects.size(), holoV);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // jigsaw: id 19, direction 0, flag false, 1 passed to addTransitions, label
                    // "Jigsaw".
                    case "jigsaw":
                        effectId = 19;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sj = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect jigsaw = new Effect(this.categoryId, effectId, direction, "Jigsaw", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sj.add(jigsaw);
                        effects.add(effects.size(), jigsaw);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // movemix: id 1, direction -150. randomTransitions maps it to (1, 1), the same
                    // point as moveright.
                    case "movemix":
                        effectId = 1;
                        group = new EffectGroup();
                        direction = -150;
                        List<Effect> sm8 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect movemix = new Effect(this.categoryId, effectId, direction, "Move Mix",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sm8.add(movemix);
                        effects.add(effects.size(), movemix);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // wave: id 10, direction 0, flag false, 1 passed to addTransitions, label
                    // "Wave".
                    case "wave":
                        effectId = 10;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sw = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect wave = new Effect(this.categoryId, effectId, direction, "Wave", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sw.add(wave);
                        effects.add(effects.size(), wave);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // pixel: id 13, direction 0, flag false, 1 passed to addTransitions, label
                    // "Pixel".
                    case "pixel":
                        effectId = 13;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sp = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect pixel = new Effect(this.categoryId, effectId, direction, "Pixel", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sp.add(pixel);
                        effects.add(effects.size(), pixel);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // wink: id 21, direction 0, flag true, 1 passed to addTransitions.
                    case "wink":
                        effectId = 21;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> swk = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect wink = new Effect(this.categoryId, effectId, direction, "Wink", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        swk.add(wink);
                        effects.add(effects.size(), wink);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // harmony: id 22, direction 0, flag true, 1 passed to addTransitions.
                    case "harmony":
                        effectId = 22;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> shm = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect harmony = new Effect(this.categoryId, effectId, direction, "Harmony", app.getAssetUrl() + item.getPath(),
                                true, item.getLocked());
                        shm.add(harmony);
                        effects.add(effects.size(), harmony);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // random: id -50. It is built like any other entry and shows in groups and
                    // effects, but randomTransitions skips it because its id is negative.
                    case "random":
                        effectId = -50;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> srd = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect random = new Effect(this.categoryId, effectId, direction, "Random", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        srd.add(random);
                        effects.add(effects.size(), random);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // none: id -5000000. Also skipped by randomTransitions, and also given the
                    // asset URL and lock state like every other case.
                    case "none":
                        effectId = -5000000;
                        group = new EffectGroup();
                        direction = 0;
                        List<Effect> sn = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect none = new Effect(this.categoryId, effectId, direction, "None", app.getAssetUrl() + item.getPath(),
                                false, item.getLocked());
                        sn.add(none);
                        effects.add(effects.size(), none);
                        group.addTransitions(1);
                        groups.add(group);
                        break;
                    // rotatebt: id 5, direction 4, 4 passed to addTransitions, label "Rotate BT".
                    case "rotatebt":
                        effectId = 5;
                        group = new EffectGroup();
                        direction = 4;
                        List<Effect> sr3 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect rotatebt = new Effect(this.categoryId, effectId, direction, "Rotate BT",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sr3.add(rotatebt);
                        effects.add(effects.size(), rotatebt);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                    // rotatemix: id 5, direction -150. randomTransitions maps it to (5, 1), the
                    // same point as rotatelr.
                    case "rotatemix":
                        effectId = 5;
                        group = new EffectGroup();
                        direction = -150;
                        List<Effect> sr5 = group.effects;
                        if (app.getAssetUrl() == null || app.getAssetUrl().equalsIgnoreCase("")) {
                            SharedPreferences tinyDB = app.getSharedPreferences("ThisAppPreference",
                                    Context.MODE_PRIVATE);
                            tinyDB.edit();
                            app.setAssetUrl(tinyDB.getString("asset_url", ""));
                        }
                        Effect rotatemix = new Effect(this.categoryId, effectId, direction, "Rotate MIX",
                                app.getAssetUrl() + item.getPath(), false, item.getLocked());
                        sr5.add(rotatemix);
                        effects.add(effects.size(), rotatemix);
                        group.addTransitions(4);
                        groups.add(group);
                        break;
                }

            }
        } catch (Exception e) {
            // Only a stack trace is printed. The constructor still returns normally with whatever
            // entries were built before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Builds 54 filter entries from a fixed table, one group per entry, with ids 0 to 55 except 7
     * and 18. Unlike transitions, these Effects go only into their groups and never into effects,
     * and the groups receive no addTransitions call. A second call appends the whole table again.
     */
    public final void addFilters() {
        try {
            // Filter ids are not in table order, so a filter's index in groups differs from its
            // id: Gloom is at index 6 with id 21, and Fade is at index 7 with id 6.
            effectId = 0;
            group = new EffectGroup();
            direction = 0;
            // Every filter passes -1 where transitions pass a URL string, and its last argument
            // sits where transitions pass the asset's lock state. Here both booleans are false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "None", -1, false, false));
            groups.add(group);

            effectId = 1;
            group = new EffectGroup();
            direction = 0;
            // Aglow: id 1. Its group goes straight into groups; effects is left untouched.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Aglow", -1, false, false));
            groups.add(group);

            effectId = 2;
            group = new EffectGroup();
            direction = 0;
            // Zesty: id 2, both booleans false, like None and Aglow.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Zesty", -1, false, false));
            groups.add(group);

            effectId = 3;
            group = new EffectGroup();
            direction = 0;
            // Tepid: id 3. The first entry whose last argument is true while the flag before it is
            // false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Tepid", -1, false, true));
            groups.add(group);

            effectId = 4;
            group = new EffectGroup();
            direction = 0;
            // Charm: id 4, with the same boolean pair as Tepid (false, true).
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Charm", -1, false, true));
            groups.add(group);

            effectId = 5;
            group = new EffectGroup();
            direction = 0;
            // Vintage: id 5, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Vintage", -1, false, false));
            groups.add(group);

            // Gloom takes id 21 and sits between Vintage (5) and Fade (6), so lookups by id cannot
            // use the groups index.
            effectId = 21;
            group = new EffectGroup();
            direction = 0;
            // Gloom: id 21 with booleans false, true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Gloom", -1, false, true));
            groups.add(group);

            effectId = 6;
            group = new EffectGroup();
            direction = 0;
            // Fade: id 6. Same label as the transition Fade (id 0), kept apart only by categoryId.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Fade", -1, false, false));
            groups.add(group);

            effectId = 36;
            group = new EffectGroup();
            direction = 0;
            // Campfire: id 36, the first entry with both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Campfire", -1, true, true));
            groups.add(group);

            effectId = 11;
            group = new EffectGroup();
            direction = 0;
            // Fiery: id 11, placed before Retro (10) and Wintry (9), so this stretch of the table
            // runs in descending id order.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Fiery", -1, false, true));
            groups.add(group);

            effectId = 10;
            group = new EffectGroup();
            direction = 0;
            // Retro: id 10, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Retro", -1, false, false));
            groups.add(group);

            effectId = 9;
            group = new EffectGroup();
            direction = 0;
            // Wintry: id 9, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Wintry", -1, false, false));
            groups.add(group);

            effectId = 8;
            group = new EffectGroup();
            direction = 0;
            // Polar: id 8 with booleans false, true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Polar", -1, false, true));
            groups.add(group);

            effectId = 12;
            group = new EffectGroup();
            direction = 0;
            // Dazzle: id 12 with booleans false, true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Dazzle", -1, false, true));
            groups.add(group);

            effectId = 13;
            group = new EffectGroup();
            direction = 0;
            // Lucid: id 13 with booleans false, true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Lucid", -1, false, true));
            groups.add(group);

            effectId = 37;
            group = new EffectGroup();
            direction = 0;
            // Cinematic: id 37, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Cinematic", -1, true, true));
            groups.add(group);

            effectId = 14;
            group = new EffectGroup();
            direction = 0;
            // Moon: id 14, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Moon", -1, false, false));
            groups.add(group);

            effectId = 38;
            group = new EffectGroup();
            direction = 0;
            // Sepia: id 38, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Sepia", -1, true, true));
            groups.add(group);

            effectId = 25;
            group = new EffectGroup();
            direction = 0;
            // Neopan: id 25, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Neopan", -1, true, true));
            groups.add(group);

            effectId = 15;
            group = new EffectGroup();
            direction = 0;
            // The labels "1914" and "1971" are plain strings, not numbers; the first uses id 15.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "1914", -1, false, true));
            groups.add(group);

            effectId = 16;
            group = new EffectGroup();
            direction = 0;
            // "1971" uses id 16, with both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "1971", -1, false, false));
            groups.add(group);

            effectId = 39;
            group = new EffectGroup();
            direction = 0;
            // Coffee: id 39 with booleans true, false. The first entry where only the flag is
            // true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Coffee", -1, true, false));
            groups.add(group);

            effectId = 40;
            group = new EffectGroup();
            direction = 0;
            // Crimson: id 40, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Crimson", -1, true, true));
            groups.add(group);

            effectId = 26;
            group = new EffectGroup();
            direction = 0;
            // Beauty: id 26, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Beauty", -1, true, true));
            groups.add(group);

            effectId = 33;
            group = new EffectGroup();
            direction = 0;
            // Expose: id 33 with booleans true, false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Expose", -1, true, false));
            groups.add(group);

            effectId = 17;
            group = new EffectGroup();
            direction = 0;
            // Candid: id 17 with booleans false, true. Id 18 is skipped in the table.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Candid", -1, false, true));
            groups.add(group);

            effectId = 41;
            group = new EffectGroup();
            direction = 0;
            // Twilight: id 41 with booleans true, false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Twilight", -1, true, false));
            groups.add(group);

            effectId = 19;
            group = new EffectGroup();
            direction = 0;
            // Beryl: id 19 with booleans false, true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Beryl", -1, false, true));
            groups.add(group);

            effectId = 20;
            group = new EffectGroup();
            direction = 0;
            // Cloudy: id 20, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Cloudy", -1, false, false));
            groups.add(group);

            effectId = 42;
            group = new EffectGroup();
            direction = 0;
            // Rainbow: id 42, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Rainbow", -1, true, true));
            groups.add(group);

            effectId = 22;
            group = new EffectGroup();
            direction = 0;
            // Sunset: id 22, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Sunset", -1, false, false));
            groups.add(group);

            effectId = 23;
            group = new EffectGroup();
            direction = 0;
            // Eclipse: id 23, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Eclipse", -1, false, false));
            groups.add(group);

            effectId = 24;
            group = new EffectGroup();
            direction = 0;
            // Vivid: id 24, both booleans false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Vivid", -1, false, false));
            groups.add(group);

            effectId = 28;
            group = new EffectGroup();
            direction = 0;
            // Perpetua: id 28, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Perpetua", -1, true, true));
            groups.add(group);

            effectId = 35;
            group = new EffectGroup();
            direction = 0;
            // Forest: id 35 with booleans true, false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Forest", -1, true, false));
            groups.add(group);

            effectId = 43;
            group = new EffectGroup();
            direction = 0;
            // Verdant: id 43, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Verdant", -1, true, true));
            groups.add(group);

            effectId = 30;
            group = new EffectGroup();
            direction = 0;
            // Hipster: id 30, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Hipster", -1, true, true));
            groups.add(group);

            effectId = 31;
            group = new EffectGroup();
            direction = 0;
            // Pastel: id 31, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Pastel", -1, true, true));
            groups.add(group);

            effectId = 32;
            group = new EffectGroup();
            direction = 0;
            // Mellow: id 32, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Mellow", -1, true, true));
            groups.add(group);

            effectId = 34;
            group = new EffectGroup();
            direction = 0;
            // Bright: id 34 with booleans true, false.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Bright", -1, true, false));
            groups.add(group);

            effectId = 29;
            group = new EffectGroup();
            direction = 0;
            // Mountain: id 29, both booleans true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Mountain", -1, true, true));
            groups.add(group);

            effectId = 44;
            group = new EffectGroup();
            direction = 0;
            // Hue1 to Hue5 take the consecutive ids 44 to 48. Hue1 and Hue4 pass a false last
            // argument; the other three pass true.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Hue1", -1, true, false));
            groups.add(group);

            effectId = 45;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Hue2", -1, true, true));
            groups.add(group);

            effectId = 46;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Hue3", -1, true, true));
            groups.add(group);

            effectId = 47;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Hue4", -1, true, false));
            groups.add(group);

            effectId = 48;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Hue5", -1, true, true));
            groups.add(group);

            effectId = 49;
            group = new EffectGroup();
            direction = 0;
            // Duotone1 to Duotone4 take ids 49 to 52, Duotone5 takes 27, and Duotone6 to Duotone8
            // take 53 to 55. The id does not follow the label's number.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone1", -1, true, true));
            groups.add(group);

            effectId = 50;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone2", -1, true, true));
            groups.add(group);

            effectId = 51;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone3", -1, true, false));
            groups.add(group);

            effectId = 52;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone4", -1, true, true));
            groups.add(group);

            effectId = 27;
            group = new EffectGroup();
            direction = 0;
            // Duotone5: id 27, which fills a gap left lower in the table. Any new filter must
            // avoid every id already used here.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone5", -1, true, false));
            groups.add(group);

            effectId = 53;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone6", -1, true, true));
            groups.add(group);

            effectId = 54;
            group = new EffectGroup();
            direction = 0;
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone7", -1, true, true));
            groups.add(group);

            effectId = 55;
            group = new EffectGroup();
            direction = 0;
            // Duotone8: id 55, the highest filter id, and the last group appended.
            group.effects.add(new Effect(this.categoryId, effectId, direction, "Duotone8", -1, true, false));
            groups.add(group);

        } catch (Exception e) {
            // As in addTransitions, a failure only prints a stack trace, and the filters built
            // before it remain in groups.
            e.printStackTrace();
        }
    }

    /** The "Random" transition's list: every other transition of the catalogue once, shuffled, as (effect id, direction). */
    public static List<MotionPoint> randomTransitions(ThisApplication app) {
        // A new list on every call, so the caller may modify or reorder it without touching the
        // catalogue.
        List<MotionPoint> points = new ArrayList<>();
        // Reads the flat effects list of whatever category the application returns for ANIMATION.
        // Only addTransitions fills that list, so with no assets the result is empty.
        for (Effect effect : app.getCategory(EffectType.ANIMATION).effects) {
            // Negative ids are left out, which drops Random (-50) and None (-5000000). If the
            // asset list names each of the 46 cases exactly once, the result holds 44 points.
            if (effect.effectId >= 0) {
                // Direction -150 becomes 1 and other values pass through. For example, skew (2,
                // -150) becomes (2, 1), and movemix (1, -150) becomes (1, 1), the same point as
                // moveright.
                points.add(new MotionPoint(effect.effectId, effect.direction == -150 ? 1 : effect.direction));
            }
        }
        // Uses Collections.shuffle with its default random source, so the order usually differs
        // between calls while the set of points stays the same.
        Collections.shuffle(points);
        return points;
    }
}
