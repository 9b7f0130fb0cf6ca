// Replacement for the app's backend server: a user account, its profiles and the documents associated with it.
package com.evdavia.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One account. Tokens are made at sign-up and stay the same for its life, as API tokens do.
 */
final class Account {

    /** A document associated with the account (captured, or added through the v1 API). */
    static final class Association {
        long id;
        String code;
        String notes;
        String customTitle;
        String myNotebook;
    }

    long id;
    String email;
    String password;
    String token;
    String tokenV2;
    String accountType = "DFT";
    /** "act", or "sus" for a suspended account */
    String state = "act";
    String appLabel;
    String facebookId;
    String facebookToken;
    String googleId;
    String googleIdToken;
    Boolean adsFromPartners;
    /** the device the account was created from: device, model, product, manufacturer */
    final Map<String, String> device = new TreeMap<>();

    /** the code of the account's contact-card document */
    String contactCode;
    /** the v2 profile fields that the owner can edit, by their JSON names */
    final Map<String, String> profile = new TreeMap<>();
    String createdAt;
    String modifiedAt;

    /** by document code, in association order */
    final Map<String, Association> associations = new LinkedHashMap<>();
}
