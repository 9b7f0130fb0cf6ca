/*
 * Row type for a Sprinkles query over categories: each @Column names the result column copied into
 * its public field, and the nested List gives a concrete typed list. The display name follows the
 * same locale rule as the Firestore category.
 */
package com.evdavia.app.view.dto;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.sprinkles.QueryResult;
import se.emilsjolander.sprinkles.annotations.Column;

public class EvdaviaViewCategory implements QueryResult {

    @Column("id") public long id;
    @Column("name_en_us") public String nameENUS;
    @Column("name_pt_br") public String namePTBR;
    /**
     * The count is read as a String here, unlike the long total in DocumentCategory.
     */
    @Column("total") public String total;

    public String getLocalizedName() {
        if (namePTBR != null && !namePTBR.isEmpty() && ("pt_BR").equals(Locale.getDefault().toString())) {
            return  namePTBR;
        } else {
            return nameENUS;
        }
    }

    public static class List extends ArrayList<EvdaviaViewCategory> {}

}
