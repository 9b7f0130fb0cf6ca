package com.evdavia.app.newmodel;

import com.google.firebase.firestore.PropertyName;
import com.google.gson.annotations.SerializedName;

/**
 * A link of a document. The type tells what it opens: "web" (a site), "vid" (a video), "sto" (a store
 * page) or "mc1" (another Evdavia document). Read by Gson and by Firestore through its public fields.
 */
public class Link {

    public long id;
    public String picture;
    @SerializedName("resource_uri") @PropertyName("resource_uri")
    public String resourceURI;
    public String type;
    public String url;

    public Link() {
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
