package app.effects.catalog;

import java.util.ArrayList;
import java.util.List;

/** A row of the catalogue: effect 0 is its tile, the others its inline sub items. */
public class EffectGroup {
    public List<Effect> effects = new ArrayList<>();
    /** Number of directions the transition offers (1 or 4). */
    public int transitionCount;

    public void addTransitions(int count) {
        transitionCount = count;
    }
}
