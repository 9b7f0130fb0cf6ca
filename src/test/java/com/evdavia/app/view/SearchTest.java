/*
 * Robolectric tests for SearchActivity. Documents the server adds for a signed-in user are
 * mirrored into a local Sprinkles table, and the SearchView query filters the rows shown. A tap
 * opens a document, a long tap offers its removal, and an empty result shows the empty layout.
 * Most results arrive asynchronously, so each step waits with await, and the row helpers are
 * shared from DocumentListsTest.
 */
package com.evdavia.app.view;

import static com.evdavia.app.TestSupport.await;
import static com.evdavia.app.TestSupport.serverAdds;
import static com.evdavia.app.TestSupport.signUp;
import static com.evdavia.app.view.DocumentListsTest.row;
import static com.evdavia.app.view.DocumentListsTest.rows;
import static com.evdavia.app.view.DocumentListsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.view.activity.DocumentContentActivity;
import com.evdavia.app.view.activity.SearchActivity;
import com.evdavia.app.view.util.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;

import se.emilsjolander.sprinkles.Query;

/** Search: the user's documents mirrored into SQLite, found by a title typed without accents. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void findsATitleTypedWithoutAccentsOpensOrOffersRemovalAndShowsTheEmptyState() throws Exception {
        signUp("search");
        serverAdds("EVPDF01");
        serverAdds("EVWEB01");
        // The server's title of the user's document is in Portuguese.
        FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").update("title", "Relatório do capítulo");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Exactly two local rows means both added documents have been mirrored.
        await("the documents mirrored", () -> Query.all(EvdaviaDocument.class).get().asList().size() == 2);

        SearchView field = search.findViewById(R.id.action_search);
        // Passing false sets the text without submitting it; the lowercase, unaccented "relatorio"
        // has to match "Relatório do capítulo".
        field.setQuery("relatorio", false);
        // Comparing with a one-item list also proves that the second document is filtered out.
        await("the document found", () -> rows(search).equals(Arrays.asList("Relatório do capítulo")));

        row(search, "Relatório do capítulo").performClick();
        await("the document open", () -> {
            Intent next = started(search, DocumentContentActivity.class);
            return next != null && "EVPDF01".equals(next.getStringExtra(ViewHelper.EXTRA_DOCUMENT_CODE));
        });

        row(search, "Relatório do capítulo").performLongClick();
        await("the removal offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog removal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.remove_document_title), shadowOf(removal).getTitle().toString());
        removal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the listener lambda write a result. Each poll starts a new read
        // and returns what the last finished read found, so the first polls see false.
        boolean[] gone = new boolean[1];
        await("the document removed", () -> {
            FirebaseFacade.getEvdaviaDocumentRef("EVPDF01").get().addOnSuccessListener(snapshot -> gone[0] = !snapshot.exists());
            return gone[0];
        });

        // "zzz" matches no title, so the list empties and the empty layout and its message show.
        field.setQuery("zzz", false);
        await("the empty state", () -> rows(search).isEmpty()
                && search.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(search.findViewById(R.id.search_empty_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void closingTheScreenStopsItsSync() throws Exception {
        signUp("close");
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();

        // Takes the screen through pause, stop and destroy, as a user closing it would.
        search.pause().stop().destroy();

        // The private syncScheduler field is read by reflection; after destroy, its executor must
        // be shut down.
        assertTrue(((ScheduledExecutorService) ReflectionHelpers.getField(search.get(), "syncScheduler")).isShutdown());
    }
}
