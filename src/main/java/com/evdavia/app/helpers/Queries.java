package com.evdavia.app.helpers;

import android.database.DatabaseUtils;

import com.evdavia.app.model.EvdaviaDocument;

import java.util.List;

/**
 * SQL of the local documents table; each "?" is bound by the caller.
 */
public class Queries {

    public static final String getDocumentsByCode = "SELECT * FROM documents WHERE code = ?";

    public static final String getDocumentsByAssociation = "SELECT * FROM documents WHERE user_associated = ?";

    public static final String getDocumentsByNotAssociation = "SELECT * FROM documents WHERE user_associated != ?";

    /**
     * The given documents as view rows (EvdaviaViewDocument), with their category names; the one
     * argument is the user_associated value to leave out.
     */
    public static String getViewDocumentsByAssociationAndCode(List<EvdaviaDocument> documents) {
        StringBuilder codes = new StringBuilder();
        for (EvdaviaDocument document : documents) {
            codes.append(codes.length() == 0 ? "" : ",").append(DatabaseUtils.sqlEscapeString(String.valueOf(document.code)));
        }
        return "SELECT d.id, d.code, d.title, d.cover_url, d.share_enabled, d.offline, d.is_new_document, d.modified_at,"
                + " d.type, d.content_type, d.status, d.author,"
                + " n.name_en_us AS note_name_en_us, n.name_pt_br AS note_name_pt_br"
                + " FROM documents d LEFT JOIN notebooks n ON n.id = d.notebook_id"
                + " WHERE d.user_associated != ? AND d.code IN (" + codes + ")"
                + " ORDER BY d.read_time DESC";
    }
}
