package com.evdavia.app.view.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.view.dto.DocumentCategory;
import com.evdavia.app.view.fragment.DocumentsFragment;

/**
 * The documents of one category, whose id comes in the long extra EVDAVIA_CATEGORY_ID. They are
 * listed by a DocumentsFragment of type "category_<id>", the form the category query reads; the
 * title is the category's name.
 */
public class CategoryContentActivity extends BaseEvdaviaActivity
        implements DocumentsFragment.OnFragmentInteractionListener {

    public static final String EXTRA_CATEGORY_ID = "EVDAVIA_CATEGORY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_content);
        setupToolbar().withBackAction();
        setTitle(R.string.categories);

        long categoryId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, 0);

        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.category_content_container, DocumentsFragment.newInstance("category_" + categoryId))
                    .commit();
        }

        FirebaseFacade.getDocumentCategoryRef(categoryId)
                .get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(@NonNull DocumentSnapshot snapshot) {
                        DocumentCategory category = snapshot.toObject(DocumentCategory.class);
                        if (category != null && category.getLocalizedName() != null) {
                            setTitle(category.getLocalizedName());
                        }
                    }
                });
    }

    /**
     * The type is always this screen's "category_<id>"; the title comes from the category itself.
     */
    @Override
    public void onDocumentsFragmentAttach(String viewType) {
        // Nothing to record: this screen shows one list only.
    }

    /**
     * Only the All list of MainActivity shows a count; a category title keeps its name.
     */
    @Override
    public void onDocumentsLoaded(int documentsSize) {
        // The category title carries no count.
    }
}
