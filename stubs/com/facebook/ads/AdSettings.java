/* Stand-in for Meta Audience Network: test devices are ignored. */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
