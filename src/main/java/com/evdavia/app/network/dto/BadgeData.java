package com.evdavia.app.network.dto;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;

/**
 * One badge of a profile (an entry of "binded_documents"): its title, its icon and the link it opens.
 * Read by Gson from the API and by Firestore from the profile document, under the same names.
 */
@IgnoreExtraProperties
public class BadgeData {

    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("icon_url")
    private String iconUrl;

    public BadgeData() {
    }

    @PropertyName("title")
    public String getTitle() {
        return title;
    }

    @PropertyName("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @PropertyName("url")
    public String getUrl() {
        return url;
    }

    @PropertyName("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @PropertyName("icon_url")
    public String getIconUrl() {
        return iconUrl;
    }

    @PropertyName("icon_url")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
