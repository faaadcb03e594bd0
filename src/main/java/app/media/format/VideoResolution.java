/*
 * Defines square video resolution presets by code, label and edge size, and fromSize picks the
 * smallest preset whose size covers a given value.
 */
package app.media.format;

public enum VideoResolution {

    SD(0,"SD",480,480),
    HD(1,"HD",720,720),
    FHD(2,"FHD",1080,1080),
    FOUR_K(3,"4K",2160,2160);

    public final int size;
    public final int code;
    public final String label;


    /**
     * bitrateKbps is accepted but not stored.
     */
    VideoResolution(int code,String label, int size,int bitrateKbps)
    {
        this.code = code;
        this.label = label;
        this.size = size;
    }


    /**
     * Thresholds are exclusive: 480 or less gives SD, 721 gives FHD, and anything above 1080 gives
     * FOUR_K, even beyond 2160.
     */
    public static VideoResolution fromSize(int size)
    {
        VideoResolution res = SD;
        if(size > SD.size) {
            res = HD;
            if(size > HD.size){
                res = FHD;
                if(size > FHD.size)
                    res = FOUR_K;
            }
        }

        return res;
    }

}
