/* Stand-in for the support RenderScript context (androidx.renderscript, not served by any registry):
 * a plain object; the allocations and scripts of this package do their pixel work in Java. */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
