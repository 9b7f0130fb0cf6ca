/*
 * Sprinkles query row for a document together with its category names. Small helpers turn integer
 * and string columns into booleans, and the category label follows the device locale.
 */
package com.evdavia.app.view.dto;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.sprinkles.QueryResult;
import se.emilsjolander.sprinkles.annotations.Column;

public class EvdaviaViewDocument implements QueryResult {

    @Column("id") public long id;
    @Column("code") public String code;
    @Column("title") public String title;
    @Column("cover_url") public String coverURL;
    @Column("share_enabled") public String share_enabled; //TODO review to int
    /**
     * The offline column fills the field pinned; only the value 1 means available offline.
     */
    @Column("offline") public int pinned; //allow offline
    @Column("is_new_document") public int isNewDocument;
    @Column("modified_at") public String modifiedAt;
    @Column("type") public String type;
    @Column("content_type") public String contentType;
    @Column("status") public String status;
    @Column("author") public String authorID;
    /**
     * Both category name columns carry the prefix note_, not category_.
     */
    @Column("note_name_en_us") public String categoryNameENUS;
    @Column("note_name_pt_br") public String categoryNamePTBR;

    public String getLocalizedCategoryName() {
        // Uses the Portuguese name only when it is non-empty and the default locale is exactly
        // "pt_BR"; otherwise returns the English name.
        if (categoryNamePTBR != null && !categoryNamePTBR.isEmpty() && ("pt_BR").equals(Locale.getDefault().toString())) {
            return  categoryNamePTBR;
        } else {
            return categoryNameENUS;
        }
    }

    public boolean isOffline() {
        return pinned == 1;
    }

    public boolean isShareEnabled() {
        // Only the exact lowercase string "true" counts; "TRUE", "1" or null give false.
        return "true".equals(share_enabled);
    }

    public boolean isNewDocument() {
        return isNewDocument == 1;
    }

    public boolean isPublished() {
        // Both "pub" and "undefined" count as published; null or any other status does not.
        return "pub".equals(status) || "undefined".equals(status);
    }


    public static class List extends ArrayList<EvdaviaViewDocument> {}

}
