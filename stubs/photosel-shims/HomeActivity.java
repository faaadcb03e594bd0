/* TEMPORARY compile shim of the photosel branch, not a stand-in: the real class is the first commit's
 * src/main/java/.../HomePage/HomeActivity.java (home area). Delete this file when that one compiles. */
package com.valrerex.photovideomaker.videomaker.HomePage;

import com.valrerex.photovideomaker.videomaker.home.MemoryHolder;

public class HomeActivity {
    public static MemoryHolder sharedData = new MemoryHolder();
}
