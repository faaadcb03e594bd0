/*
 * Holds one media file's pixel size, rotation, validity flag and preview file.
 */
package app.media.info;

import java.io.File;

public class MediaInfo
{
    public int width;
    public int height;
    public int rotation;
    public boolean valid;
    public File file;
    public File preview;
}
