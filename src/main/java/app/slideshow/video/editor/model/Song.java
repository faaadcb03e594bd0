package app.slideshow.video.editor.model;

/** A song of the device's media store, as the song picker lists it (duration in ms). */
public class Song {
    public long id;
    public String title;
    public String path;
    public String displayName;
    public long duration;
}
