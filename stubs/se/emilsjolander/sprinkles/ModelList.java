/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** A list of models saved or deleted together, in one transaction. */
public class ModelList<E extends Model> extends ArrayList<E> {

    public static <E extends Model> ModelList<E> from(CursorList<E> cursorList) {
        ModelList<E> list = new ModelList<>();
        list.addAll(cursorList.asList());
        return list;
    }

    public boolean saveAll() {
        return saveAll(null);
    }

    /** columnsPerItem.get(i) names the columns to write for item i; null writes every column. */
    public boolean saveAll(List<List<String>> columnsPerItem) {
        SQLiteDatabase db = Sprinkles.getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < size(); i++) {
                if (!get(i).saveColumns(columnsPerItem == null ? null : columnsPerItem.get(i))) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = Sprinkles.getDatabase();
        db.beginTransaction();
        try {
            for (E model : this) {
                model.delete();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
