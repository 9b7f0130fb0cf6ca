/*
 * Robolectric tests that sign up a user, have the server add documents for that user, and then
 * drive the categories list on the main screen and the category screen through their views.
 * categories turns each row of items_list into one "name total" string, so a test can compare the
 * whole list at once. The rows, started and drawerEntry helpers come from DocumentListsTest. Each
 * check waits through await on a condition over the views rather than asserting only once.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.serverAdds;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.DocumentListsTest.drawerEntry;
import static com.evdavia.app.view.DocumentListsTest.rows;
import static com.evdavia.app.view.DocumentListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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
        // The null check covers the time before the list view exists. The result is then empty, so
        // an await condition stays false instead of throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Name and total are joined by one space, so a category named Guides holding two
            // documents reads "Guides 2", as the first test expects.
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
        // All three documents are added before the screen starts. The expected rows group them
        // into two categories, in name order.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerEntry(main, R.string.categories);
        await("the categories by name", () -> categories(main).equals(Arrays.asList("Events 1", "Guides 2")));
        assertEquals(main.getString(R.string.categories), main.getTitle().toString());

        ViewGroup list = main.findViewById(R.id.items_list);
        // Child 1 is the second row, "Guides 2", since the await above has fixed the order. The id
        // extra must be 1, and 0 is only the default that getLongExtra returns when the extra is
        // absent.
        list.getChildAt(1).performClick();
        Intent open = started(main, CategoryContentActivity.class);
        assertEquals(1L, open.getLongExtra("EVDAVIA_CATEGORY_ID", 0));

        // The category screen is built from the intent that the click started, so it reads the
        // same id extra.
        CategoryContentActivity category = Robolectric.buildActivity(CategoryContentActivity.class, open).setup().get();
        await("the category's documents", () -> "Guides".equals(category.getTitle().toString())
                && rows(category).equals(Arrays.asList("Interactive brochure", "Member handbook")));
    }

    @Test
    public void aDocumentAddedWhileAwayIsShownAboveTheHiddenChannel() throws Exception {
        signUp("category-added");
        serverAdds("EVWEB01");
        serverAdds("EVCHN01");
        // The category screen is opened directly with id 2, without going through the main screen.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryContentActivity.class)
                .putExtra(CategoryContentActivity.EXTRA_CATEGORY_ID, 2L);
        ActivityController<CategoryContentActivity> controller = Robolectric.buildActivity(CategoryContentActivity.class, open).setup();
        CategoryContentActivity category = controller.get();
        ViewGroup list = category.findViewById(R.id.items_list);
        // The channel, read last, comes first, with its row hidden.
        await("the category's document", () -> list.getChildCount() == 2 && rows(category).equals(Arrays.asList("Chapter news")));

        // The rows' first animations end, so that a reload takes their views again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and stopping before the server add, then restarting and resuming, makes the
        // screen load on its return. The new document must show above the channel, whose row stays
        // hidden.
        controller.pause().stop();
        serverAdds("EVFRM01");
        controller.restart().resume();
        await("the added document first", () -> rows(category).equals(Arrays.asList("Visitor registration", "Chapter news")));
    }
}
