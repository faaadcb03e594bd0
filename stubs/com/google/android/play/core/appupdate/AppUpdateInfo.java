/* Stand-in for Play Core in-app updates: the answer "no update available". */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.InstallStatus;
import com.google.android.play.core.install.UpdateAvailability;

public class AppUpdateInfo {
    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }

    /**
     * Always 0 here; the library gives the store's offered version code.
     */
    public int availableVersionCode() {
        return 0;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }

    public boolean isUpdateTypeAllowed(AppUpdateOptions options) {
        return false;
    }
}
