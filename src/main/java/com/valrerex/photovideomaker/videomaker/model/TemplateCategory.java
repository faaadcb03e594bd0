package com.valrerex.photovideomaker.videomaker.model;

import com.google.gson.annotations.SerializedName;

/** A row of the server's TemplateCategory table: a group of templates. */
public class TemplateCategory {
    public Integer id;
    public String name;
    @SerializedName("thumb_image_url")
    public String thumbImageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String name) {
        this.name = name;
    }
}
