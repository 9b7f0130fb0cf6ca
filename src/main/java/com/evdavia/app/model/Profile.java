/*
 * Maps one user's profile between Firestore and the app. Firestore fills an instance through the
 * public no-argument constructor and the setters, matching each document field to the name in the
 * @PropertyName pair on its getter and setter. Most getters turn a null field into "", so callers
 * read empty text for missing data, while billing city, state, address and the badges map return
 * whatever is stored, null included. getFullData is the static entry point: it reads the profile
 * document, polls the read on the calling thread, and flattens a fixed set of fields into a
 * JSONObject with snake_case keys. The string constants are the values the Data annotation
 * accepts, and only some of them match the names Firestore uses.
 */
package com.evdavia.app.model;

import androidx.annotation.StringDef;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.BadgeData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class Profile {

    @StringDef({ID,
            USER_ID,
            DOCUMENT_CONTACT_CODE,
            FULL_NAME,
            CELL_PHONE,
            ADDITIONAL_PHONE,
            ADDITIONAL_EMAIL,
            EMAIL,
            COMPANY,
            BUSINESS_AREA,
            POSITION,
            WEBSITE,
            ADDRESS,
            CITY,
            STATE_NAME,
            COUNTRY,
            PICTURE_URL,
            USER_LANGUAGE,
            DOCUMENT_CONTACT_PROFILE,
            APP_LABEL_SOURCE,
            QRCODE_URL,
            STATE,
            FACEBOOK_ID,
            FACEBOOK_TOKEN,
            GOOGLE_ID,
            GOOGLE_ID_TOKEN,
            ADS_FROM_PARTNERS,
            UPLOAD_SIZE,
            MAX_LOCATION_DISTANCE,
            PRIORITY_ORDER,
            BILLING_NAME,
            BILLING_ID_TYPE,
            BILLING_ID,
            BILLING_COUNTRY,
            BILLING_STATE,
            BILLING_CITY,
            BILLING_ADDRESS,
            BILLING_PHONE,
            BILLING_EMAIL,
            BADGES,
            URL_LINKEDIN,
            URL_FACEBOOK,
            URL_INSTAGRAM,
            URL_YOUTUBE,
            URL_OTHER,
            MODIFIED_AT,
            CREATED_AT,
            FIELD_QRCODE_URL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Data {
    }

    /**
     * The constant values are camelCase. Only the one-word ones (id, email, company, position,
     * website, address, city, country, state) equal the Firestore names the accessors below use.
     * Multi-word fields such as userId are mapped under snake_case literals like "user_id"
     * instead.
     */
    public static final String ID = "id";
    public static final String USER_ID = "userId";
    public static final String DOCUMENT_CONTACT_CODE = "documentContactCode";
    public static final String FULL_NAME = "fullName";
    public static final String CELL_PHONE = "cellPhone";
    public static final String ADDITIONAL_PHONE = "additionalPhone";
    public static final String ADDITIONAL_EMAIL = "additionalEmail";
    public static final String EMAIL = "email";
    public static final String COMPANY = "company";
    /**
     * The value is plural here, while the accessors map "business_area" and getFullData writes
     * "business_areas".
     */
    public static final String BUSINESS_AREA = "businessAreas";
    public static final String POSITION = "position";
    public static final String WEBSITE = "website";
    public static final String ADDRESS = "address";
    public static final String CITY = "city";
    public static final String STATE_NAME = "stateName";
    public static final String COUNTRY = "country";
    public static final String PICTURE_URL = "pictureUrl";
    public static final String USER_LANGUAGE = "userLanguage";
    public static final String DOCUMENT_CONTACT_PROFILE = "documentContactProfile";
    public static final String APP_LABEL_SOURCE = "appLabelSource";
    public static final String STATE = "state";
    public static final String FACEBOOK_ID = "facebookId";
    public static final String FACEBOOK_TOKEN = "facebookToken";
    public static final String GOOGLE_ID = "googleId";
    public static final String GOOGLE_ID_TOKEN = "googleIdToken";
    public static final String ADS_FROM_PARTNERS = "adsFromPartners";
    public static final String UPLOAD_SIZE = "uploadSize";
    public static final String MAX_LOCATION_DISTANCE = "maxLocationDistance";
    public static final String PRIORITY_ORDER = "priorityOrder";
    public static final String BILLING_NAME = "billingName";
    public static final String BILLING_ID_TYPE = "billingIdType";
    public static final String BILLING_ID = "billingId";
    public static final String BILLING_COUNTRY = "billingCountry";
    public static final String BILLING_STATE = "billingState";
    public static final String BILLING_CITY = "billingCity";
    public static final String BILLING_ADDRESS = "billingAddress";
    public static final String BILLING_PHONE = "billingPhone";
    public static final String BILLING_EMAIL = "billingEmail";
    public static final String BADGES = "badges";
    public static final String URL_LINKEDIN = "linkedinUrl";
    public static final String URL_FACEBOOK = "facebookUrl";
    public static final String URL_INSTAGRAM = "instagramUrl";
    public static final String URL_YOUTUBE = "youtubeUrl";
    public static final String URL_OTHER = "otherUrl";
    public static final String MODIFIED_AT = "modifiedAt";
    public static final String CREATED_AT = "createdAt";

    /**
     * There are two spellings of the QR code name: the camelCase QRCODE_URL, and FIELD_QRCODE_URL,
     * which is the one getQrCodeUrl and setQrCodeUrl map to Firestore.
     */
    public static final String QRCODE_URL = "qrcodeUrl";
    public static final String FIELD_QRCODE_URL = "qrcode_url";

    private static final String PROFILE_PREFS_NAME = "EvdaviaProfilePrefsFile";
    /**
     * Backing fields start null and are filled only through the setters, which Firestore calls
     * during toObject. Each holds the value exactly as stored, and the getters decide what a null
     * becomes.
     */
    private String id;
    private String userId;
    private String documentContactCode;
    private String fullName;
    private String cellPhone;
    private String additionalPhone;
    private String additionalEmail;
    private String email;
    private String company;
    private String businessArea;
    private String position;
    private String website;
    private String address;
    private String city;
    private String stateName;
    private String country;
    private String pictureUrl;
    private String state;
    private String facebookId;
    private String facebookToken;
    private String googleId;
    private String googleIdToken;
    private String adsFromPartners;
    private String userLanguage;
    private String documentContactProfile;
    private String appLabelSource;
    private String qrCodeUrl;
    private String uploadSize;
    private String priorityOrder;
    private String maxLocationDistance;
    private String billingName;
    private String billingIdType;
    private String billingId;
    private String billingCountry;
    private String billingState;
    private String billingCity;
    private String billingAddress;
    private String billingPhone;
    private String billingEmail;
    /**
     * Holds the "binded_documents" field, and getBadges reads the list under its "badges" key.
     */
    private HashMap<String, List<BadgeData>> badgesMap;

    private String linkedinUrl;
    private String facebookUrl;
    private String instagramUrl;
    private String youtubeUrl;
    private String otherUrl;
    private String modifiedAt;
    private String createdAt;

    final Profile mProfile = null;


    // Retorna os dados do perfil em JSON, aguardando o documento do Firestore por até 5 tentativas.
    public static JSONObject getFullData() throws JSONException {

        // The JSON is built only after polling ends, so it reflects whatever profile was loaded by
        // then. Because the Thread.sleep calls below run on the caller's thread, one call can
        // block that thread for about five seconds.
        JSONObject retorno = new JSONObject();

        // This is the fallback when the document never loads: every field is null, and each getter
        // used below turns that into "". The result therefore still has all 24 keys, with empty
        // values.
        Profile mProfile = new Profile();

        // get() starts the read asynchronously and returns at once. The loop below polls the
        // task's state instead of attaching a listener, so a read still pending after the last
        // pass is dropped and the empty profile is used.
        Task<DocumentSnapshot> task = FirebaseFacade.getProfileDocumentRef().get();
        // Six passes (i = 0..5); only an incomplete task sleeps, and not on the last pass, which
        // only looks again, so the worst case is 5 × 1000 ms. A completed task whose document does
        // not exist, or that failed or was cancelled, goes through the remaining passes without
        // sleeping and leaves the empty profile in place.
        for (int i = 0; i <= 5; i++) {
            if (task.isComplete()) {
                // A missing document still completes successfully, with a snapshot whose exists()
                // is false, and that case keeps the empty profile. A null result throws
                // NullPointerException here through requireNonNull.
                if (task.isSuccessful() && Objects.requireNonNull(task.getResult()).exists()) {
                    // toObject builds a Profile with the no-argument constructor and fills it
                    // through the annotated setters, so fields absent from the document stay null.
                    mProfile = task.getResult().toObject(Profile.class);
                    break;
                }
            } else if (i < 5) {
                try {
                    // Logs the pass number, 0 through 4, before each one-second wait.
                    Logger.info("Waiting profile... " + i);
                    // Interruption ends the wait and restores the thread's interrupt flag.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // JSONObject.put with a null value removes the key, but every getter used here returns ""
        // for null, so all 24 keys are always written. Billing fields, login ids and tokens,
        // badges and the QR code are left out of the result.
        retorno.put("email", mProfile.getEmail());
        retorno.put("user_id", mProfile.getUserId());
        retorno.put("document_contact_code", mProfile.getDocumentContactCode());
        retorno.put("full_name", mProfile.getFullName());
        retorno.put("cell_phone", mProfile.getCellPhone());
        retorno.put("additional_phone", mProfile.getAdditionalPhone());
        retorno.put("additional_email", mProfile.getAdditionalEmail());
        retorno.put("company", mProfile.getCompany());
        retorno.put("position", mProfile.getPosition());
        retorno.put("address", mProfile.getAddress());
        retorno.put("state_name", mProfile.getStateName());
        retorno.put("country", mProfile.getCountry());
        retorno.put("website", mProfile.getWebsite());
        retorno.put("city", mProfile.getCity());
        retorno.put("created_at", mProfile.getCreatedAt());
        retorno.put("modified_at", mProfile.getModifiedAt());
        // The key is plural here, while the Firestore name read by getBusinessArea is
        // "business_area".
        retorno.put("business_areas", mProfile.getBusinessArea());
        retorno.put("user_language", mProfile.getUserLanguage());
        retorno.put("picture_url", mProfile.getPictureUrl());
        retorno.put("linkedin_url", mProfile.getLinkedinUrl());
        retorno.put("facebook_url", mProfile.getFacebookUrl());
        retorno.put("instagram_url", mProfile.getInstagramUrl());
        retorno.put("youtube_url", mProfile.getYoutubeUrl());
        retorno.put("other_url", mProfile.getOtherUrl());

        return retorno;
    }

    public Profile() {
        // Default constructor required for calls to
        // DocumentSnapshot.toObject(Profile.class)
    }

    @PropertyName(ID)
    public String getId() {
        // Here and in most getters, null becomes "", so callers need no null check, but an empty
        // stored value and a missing one look the same.
        if (id == null) return "";
        return id;
    }

    @PropertyName(ID)
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Mapped as "user_id", not as the USER_ID constant's "userId", and getFullData writes it under
     * the same "user_id" key.
     */
    @PropertyName("user_id")
    public String getUserId() {
        if (userId == null) return "";
        return userId;
    }

    @PropertyName("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @PropertyName(EMAIL)
    public String getEmail() {
        if (email == null) return "";
        return email;
    }

    @PropertyName(EMAIL)
    public void setEmail(String email) {
        this.email = email;
    }

    @PropertyName("document_contact_code")
    public String getDocumentContactCode() {
        if (documentContactCode == null) return "";
        return documentContactCode;
    }

    @PropertyName("document_contact_code")
    public void setDocumentContactCode(String documentContactCode) {
        this.documentContactCode = documentContactCode;
    }

    @PropertyName("full_name")
    public String getFullName() {
        if (fullName == null) return "";
        return fullName;
    }

    @PropertyName("full_name")
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @PropertyName("cell_phone")
    public String getCellPhone() {
        if (cellPhone == null) return "";
        return cellPhone;
    }

    @PropertyName("cell_phone")
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    @PropertyName("additional_phone")
    public String getAdditionalPhone() {
        if (additionalPhone == null) return "";
        return additionalPhone;
    }

    @PropertyName("additional_phone")
    public void setAdditionalPhone(String additionalPhone) {
        this.additionalPhone = additionalPhone;
    }

    @PropertyName("additional_email")
    public String getAdditionalEmail() {
        if (additionalEmail == null) return "";
        return additionalEmail;
    }

    @PropertyName("additional_email")
    public void setAdditionalEmail(String additionalEmail) {
        this.additionalEmail = additionalEmail;
    }

    @PropertyName(COMPANY)
    public String getCompany() {
        if (company == null) return "";
        return company;
    }

    @PropertyName(COMPANY)
    public void setCompany(String company) {
        this.company = company;
    }

    @PropertyName("business_area")
    public String getBusinessArea() {
        if (businessArea == null) return "";
        return businessArea;
    }

    @PropertyName("business_area")
    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    @PropertyName(POSITION)
    public String getPosition() {
        if (position == null) return "";
        return position;
    }

    @PropertyName(POSITION)
    public void setPosition(String position) {
        this.position = position;
    }

    @PropertyName(WEBSITE)
    public String getWebsite() {
        if (website == null) return "";
        return website;
    }

    @PropertyName(WEBSITE)
    public void setWebsite(String website) {
        this.website = website;
    }

    @PropertyName(ADDRESS)
    public String getAddress() {
        if (address == null) return "";
        return address;
    }

    @PropertyName(ADDRESS)
    public void setAddress(String address) {
        this.address = address;
    }

    @PropertyName(CITY)
    public String getCity() {
        if (city == null) return "";
        return city;
    }

    @PropertyName(CITY)
    public void setCity(String city) {
        this.city = city;
    }

    @PropertyName("state_name")
    public String getStateName() {
        if (stateName == null) return "";
        return stateName;
    }

    @PropertyName("state_name")
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    @PropertyName(COUNTRY)
    public String getCountry() {
        if (country == null) return "";
        return country;
    }

    @PropertyName(COUNTRY)
    public void setCountry(String country) {
        this.country = country;
    }

    @PropertyName("picture_url")
    public String getPictureUrl() {
        if (pictureUrl == null) return "";
        return pictureUrl;
    }

    @PropertyName("picture_url")
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * The value is kept as the stored String with no date parsing here, and an unset value reads
     * as "".
     */
    @PropertyName("created_at")
    public String getCreatedAt() {
        if (createdAt == null) return "";
        return createdAt;
    }

    @PropertyName("created_at")
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @PropertyName("modified_at")
    public String getModifiedAt() {
        if (modifiedAt == null) return "";
        return modifiedAt;
    }

    @PropertyName("modified_at")
    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * The billing getters down to billing country return "" for null; the three that follow them
     * do not.
     */
    @PropertyName("billing_name")
    public String getBillingName() {
        if (billingName == null) return "";
        return billingName;
    }

    @PropertyName("billing_name")
    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    @PropertyName("billing_id_type")
    public String getBillingIdType() {
        if (billingIdType == null) return "";
        return billingIdType;
    }

    @PropertyName("billing_id_type")
    public void setBillingIdType(String billingIdType) {
        this.billingIdType = billingIdType;
    }

    @PropertyName("billing_id")
    public String getBillingId() {
        if (billingId == null) return "";
        return billingId;
    }

    @PropertyName("billing_id")
    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }

    @PropertyName("billing_country")
    public String getBillingCountry() {
        if (billingCountry == null) return "";
        return billingCountry;
    }

    @PropertyName("billing_country")
    public void setBillingCountry(String billingCountry) {
        this.billingCountry = billingCountry;
    }

    /**
     * Returns the stored value as is, so an unset billing city reads as null, not as "" like most
     * getters here.
     */
    @PropertyName("billing_city")
    public String getBillingCity() {
        return billingCity;
    }

    @PropertyName("billing_city")
    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    /**
     * Like getBillingCity, this has no "" default, so an unset value is returned as null.
     */
    @PropertyName("billing_state")
    public String getBillingState() {
        return billingState;
    }

    @PropertyName("billing_state")
    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    /**
     * This also has no "" default, so callers must handle null.
     */
    @PropertyName("billing_address")
    public String getBillingAddress() {
        return billingAddress;
    }

    @PropertyName("billing_address")
    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    @PropertyName("billing_phone")
    public String getBillingPhone() {
        if (billingPhone == null) return "";
        return billingPhone;
    }

    @PropertyName("billing_phone")
    public void setBillingPhone(String billingPhone) {
        this.billingPhone = billingPhone;
    }

    @PropertyName("billing_email")
    public String getBillingEmail() {
        if (billingEmail == null) return "";
        return billingEmail;
    }

    @PropertyName("billing_email")
    public void setBillingEmail(String billingEmail) {
        this.billingEmail = billingEmail;
    }

    /**
     * Mapped under the STATE constant "state", a name separate from STATE_NAME's "stateName" and
     * from the "state_name" field read by getStateName.
     */
    @PropertyName(STATE)
    public String getState() {
        if (state == null) return "";
        return state;
    }

    @PropertyName(STATE)
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Login provider ids and tokens are mapped like any other String field and are not exported by
     * getFullData.
     */
    @PropertyName("facebook_id")
    public String getFacebookId() {
        if (facebookId == null) return "";
        return facebookId;
    }

    @PropertyName("facebook_id")
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    @PropertyName("facebook_token")
    public String getFacebookToken() {
        if (facebookToken == null) return "";
        return facebookToken;
    }

    @PropertyName("facebook_token")
    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    @PropertyName("google_id")
    public String getGoogleId() {
        if (googleId == null) return "";
        return googleId;
    }

    @PropertyName("google_id")
    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    @PropertyName("google_id_token")
    public String getGoogleIdToken() {
        if (googleIdToken == null) return "";
        return googleIdToken;
    }

    @PropertyName("google_id_token")
    public void setGoogleIdToken(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    /**
     * Stored as a String, not a boolean, so an unset value reads as "".
     */
    @PropertyName("ads_from_partners")
    public String getAdsFromPartners() {
        if (adsFromPartners == null) return "";
        return adsFromPartners;
    }

    @PropertyName("ads_from_partners")
    public void setAdsFromPartners(String adsFromPartners) {
        this.adsFromPartners = adsFromPartners;
    }

    /**
     * Upload size, location distance and priority order are all held as Strings, and an unset
     * value reads as "" rather than a number, so any caller that parses them must handle empty
     * text.
     */
    @PropertyName("upload_size")
    public String getUploadSize() {
        if (uploadSize == null) return "";
        return uploadSize;
    }

    @PropertyName("upload_size")
    public void setUploadSize(String uploadSize) {
        this.uploadSize = uploadSize;
    }

    @PropertyName("max_location_distance")
    public String getMaxLocationDistance() {
        if (maxLocationDistance == null) return "";
        return maxLocationDistance;
    }

    @PropertyName("max_location_distance")
    public void setMaxLocationDistance(String maxLocationDistance) {
        this.maxLocationDistance = maxLocationDistance;
    }

    @PropertyName("priority_order")
    public String getPriorityOrder() {
        if (priorityOrder == null) return "";
        return priorityOrder;
    }

    @PropertyName("priority_order")
    public void setPriorityOrder(String priorityOrder) {
        this.priorityOrder = priorityOrder;
    }

    @PropertyName("app_label_source")
    public String getAppLabelSource() {
        if (appLabelSource == null) return "";
        return appLabelSource;
    }

    @PropertyName("app_label_source")
    public void setAppLabelSource(String appLabelSource) {
        this.appLabelSource = appLabelSource;
    }

    @PropertyName("user_language")
    public String getUserLanguage() {
        if (userLanguage == null) return "";
        return userLanguage;
    }

    @PropertyName("user_language")
    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    @PropertyName("document_contact_profile")
    public String getDocumentContactProfile() {
        if (documentContactProfile == null) return "";
        return documentContactProfile;
    }

    @PropertyName("document_contact_profile")
    public void setDocumentContactProfile(String documentContactProfile) {
        this.documentContactProfile = documentContactProfile;
    }

    /**
     * Uses FIELD_QRCODE_URL ("qrcode_url"), not QRCODE_URL ("qrcodeUrl").
     */
    @PropertyName(FIELD_QRCODE_URL)
    public String getQrCodeUrl() {
        if (qrCodeUrl == null) return "";
        return qrCodeUrl;
    }

    @PropertyName(FIELD_QRCODE_URL)
    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    /**
     * Returns the map object itself, or null when the document had no "binded_documents" field.
     * Unlike the String getters, it has no empty default.
     */
    @PropertyName("binded_documents")
    public HashMap<String, List<BadgeData>> getBadgesMap() {
        return this.badgesMap;
    }

    /**
     * Throws NullPointerException when badgesMap is null. When the map has no "badges" key, null
     * is passed to the Badges constructor.
     */
    public Badges getBadges() throws Exception {
        return new Badges(this.badgesMap.get("badges"));
    }


    @PropertyName("binded_documents")
    public void setBadgesMap(HashMap<String, List<BadgeData>> badgesMap) {
        this.badgesMap = badgesMap;
    }

    /**
     * The social link getters follow the same "" default, and getFullData exports all five of
     * them.
     */
    @PropertyName("linkedin_url")
    public String getLinkedinUrl() {
        if (linkedinUrl == null) return "";
        return this.linkedinUrl;
    }

    @PropertyName("linkedin_url")
    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    @PropertyName("facebook_url")
    public String getFacebookUrl() {
        if (facebookUrl == null) return "";
        return this.facebookUrl;
    }

    @PropertyName("facebook_url")
    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    @PropertyName("instagram_url")
    public String getInstagramUrl() {
        if (instagramUrl == null) return "";
        return this.instagramUrl;
    }

    @PropertyName("instagram_url")
    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    @PropertyName("youtube_url")
    public String getYoutubeUrl() {
        if (youtubeUrl == null) return "";
        return this.youtubeUrl;
    }

    @PropertyName("youtube_url")
    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    @PropertyName("other_url")
    public String getOtherUrl() {
        if (otherUrl == null) return "";
        return this.otherUrl;
    }

    @PropertyName("other_url")
    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }
}
