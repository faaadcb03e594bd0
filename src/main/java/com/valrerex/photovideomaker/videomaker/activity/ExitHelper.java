package com.valrerex.photovideomaker.videomaker.activity;

/** Called as the trending player closes; the player holds nothing that outlives it, so there is nothing to release. */
public class ExitHelper {
    public static void onExit() {
    }
}
