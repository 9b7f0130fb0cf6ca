/*
 * One document linked to a user, with the nested EvdaviaDocument, the user's notes, a custom title
 * and a notebook; because the class implements Serializable, EvdaviaDocument must also be
 * serializable for Java serialization to succeed.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;
import com.evdavia.app.model.EvdaviaDocument;

import java.io.Serializable;

public class UserAssociatedDocument implements Serializable {

    @SerializedName("resource_uri")
    public String resourceURI;
    public EvdaviaDocument document;
    public long id;
    @SerializedName("notes")
    public String notes;
    @SerializedName("custom_title")
    public String customTitle;
    @SerializedName("my_notebook")
    public String myNotebook;

}
