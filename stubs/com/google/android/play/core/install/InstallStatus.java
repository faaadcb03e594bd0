/* Stand-in for Play Core in-app updates: install status codes. */
package com.google.android.play.core.install;

public class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;
}
