/*
 * Full user profile body for Gson, covering identity, contact, location, work, social links and
 * timestamps; multi-word fields map to snake-case keys through SerializedName.
 */
package com.evdavia.app.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileRequestData {

    /**
     * This field is a primitive, so an unset id is sent as 0 rather than left out.
     */
    public long id;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("full_name")
    public String fullName;
    public String email;
    @SerializedName("additional_email")
    public String additionalEmail;
    @SerializedName("picture_url")
    public String pictureUrl;
    @SerializedName("state_name")
    public String stateName;
    public String country;
    public String city;
    public String address;
    @SerializedName("cell_phone")
    public String cellPhone;
    @SerializedName("additional_phone")
    public String additionalPhone;
    public String position;
    public String company;
    public String website;
    @SerializedName("business_area")
    public String businessArea;
    @SerializedName("linkedin_url")
    public String linkedinUrl;
    @SerializedName("facebook_url")
    public String facebookUrl;
    @SerializedName("instagram_url")
    public String instagramUrl;
    @SerializedName("youtube_url")
    public String youtubeUrl;
    @SerializedName("other_url")
    public String otherUrl;
    @SerializedName("user_language")
    public String userLanguage;
    @SerializedName("document_contact_code")
    public String documentContactCode;
    @SerializedName("document_contact_profile")
    public String documentContactProfile;
    /**
     * The binded_documents key fills a list of BadgeData, so each bound document arrives as a
     * badge entry.
     */
    @SerializedName("binded_documents")
    public List<BadgeData> badges;
    /**
     * Timestamps are kept as raw strings, and no date parsing happens here.
     */
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("modified_at")
    public String modifiedAt;

}
