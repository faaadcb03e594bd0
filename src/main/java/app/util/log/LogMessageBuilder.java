package app.util.log;

import android.view.View;

/** Small shared helpers: a message builder and a view fade. */
public class LogMessageBuilder {
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void animateAlpha(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration).start();
    }
}
