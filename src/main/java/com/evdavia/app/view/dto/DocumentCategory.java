/*
 * Firestore-mapped category record. The @PropertyName annotations on the fields and accessors tie
 * each Java property to a snake_case document field, so query results can be turned into these
 * objects with toObjects. It also picks a display name by device locale and builds a document ID
 * from the numeric id.
 */
package com.evdavia.app.view.dto;

import com.google.firebase.firestore.PropertyName;

import java.util.Locale;

public class DocumentCategory {

    /**
     * Holds "category_name", which differs from the two locale-suffixed name fields mapped below.
     */
    public static final String FIELD_CATEGORY_NAME = "category_name";
    @PropertyName("category_id")
    private long id;
    @PropertyName("category_name_en_us")
    private String nameENUS;
    @PropertyName("category_name_pt_br")
    private String namePTBR;
    @PropertyName("total")
    private long total;

    @PropertyName("category_id")
    public long getId() {
        return id;
    }

    @PropertyName("category_id")
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the Portuguese name only when it is non-null, non-empty and the default locale
     * prints exactly as "pt_BR". Any other case, such as "pt_PT", plain "pt" or an empty
     * Portuguese name, falls back to the English name, which may itself be null.
     */
    public String getLocalizedName() {
        if (namePTBR != null && !namePTBR.isEmpty() && ("pt_BR").equals(Locale.getDefault().toString())) {
            return  namePTBR;
        } else {
            return nameENUS;
        }
    }

    @PropertyName("category_name_en_us")
    public String getNameENUS() {
        return nameENUS;
    }

    @PropertyName("category_name_en_us")
    public void setNameENUS(String nameENUS) {
        this.nameENUS = nameENUS;
    }

    @PropertyName("category_name_pt_br")
    public String getNamePTBR() {
        return namePTBR;
    }

    @PropertyName("category_name_pt_br")
    public void setNamePTBR(String namePTBR) {
        this.namePTBR = namePTBR;
    }

    @PropertyName("total")
    public long getTotal() {
        return total;
    }

    @PropertyName("total")
    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Prefixes the numeric id, so id 12 gives "category_12" and an unset id gives "category_0".
     */
    public String getFirestoreID() {
        return "category_" + Long.toString(getId());
    }


}
