package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.serverAdds;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.DocumentListsTest.drawerEntry;
import static com.evdavia.app.view.DocumentListsTest.rows;
import static com.evdavia.app.view.DocumentListsTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.view.activity.CategoryContentActivity;
import com.evdavia.app.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Categories: the user's categories from Firestore; one opens with its documents. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /** "name total" of each category row. */
    static List<String> categories(MainActivity main) {
        List<String> shown = new ArrayList<>();
        ViewGroup list = main.findViewById(R.id.items_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_total)).getText());
        }
        return shown;
    }

    @Test
    public void listsTheUsersCategoriesAndOneOpensWithItsDocuments() throws Exception {
        signUp("categories");
        serverAdds("EVPDF01");
        serverAdds("EVWEB01");
        serverAdds("EVZIP01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerEntry(main, R.string.categories);
        await("the categories by name", () -> categories(main).equals(Arrays.asList("Events 1", "Guides 2")));
        assertEquals(main.getString(R.string.categories), main.getTitle().toString());

        ViewGroup list = main.findViewById(R.id.items_list);
        list.getChildAt(1).performClick();
        Intent open = started(main, CategoryContentActivity.class);
        assertEquals(1L, open.getLongExtra("EVDAVIA_CATEGORY_ID", 0));

        CategoryContentActivity category = Robolectric.buildActivity(CategoryContentActivity.class, open).setup().get();
        await("the category's documents", () -> "Guides".equals(category.getTitle().toString())
                && rows(category).equals(Arrays.asList("Interactive brochure", "Member handbook")));
    }
}
