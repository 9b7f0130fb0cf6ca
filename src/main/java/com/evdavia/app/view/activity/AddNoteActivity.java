/*
 * Note editor of a document, started for result by the document screens with the document's
 * relationship id, code, title and current notes. Saving sends the text to the service with
 * UpdateNoteRequest; when its UpdateNoteEvent reports success, the Firestore copy of the document
 * gets the same notes and the screen finishes, returning the notes under EVDAVIA_DOCUMENT_NOTES.
 */
package com.evdavia.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.event.UpdateNoteEvent;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.network.request.UpdateNoteRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddNoteActivity extends BaseEvdaviaActivity {

    public static final String EXTRA_DOCUMENT_ID = "EVDAVIA_DOCUMENT_ID";
    public static final String EXTRA_DOCUMENT_CODE = "EVDAVIA_DOCUMENT_CODE";
    public static final String EXTRA_DOCUMENT_TITLE = "EVDAVIA_DOCUMENT_TITLE";
    public static final String EXTRA_DOCUMENT_NOTES = "EVDAVIA_DOCUMENT_NOTES";

    /**
     * Relationship (ownership) id of the document, the key of the note on the service.
     */
    private long documentId;
    /**
     * Firestore key of the document.
     */
    private String documentCode;

    /**
     * Text sent with the pending UpdateNoteRequest; null while no save is running.
     */
    private String pendingNotes = null;

    private LinearLayout layout;
    private EditText noteText;
    private ProgressBar progress;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        layout = findViewById(R.id.layout_add_note);
        noteText = findViewById(R.id.note_text);
        progress = findViewById(R.id.note_progress);
        saveButton = findViewById(R.id.note_save);
        TextView documentTitle = findViewById(R.id.note_document_title);

        // Up and back leave without saving; the caller then gets RESULT_CANCELED.
        setupToolbar().withBackAction();
        setTitle(R.string.add_note_title);

        Intent intent = getIntent();
        documentId = intent.getLongExtra(EXTRA_DOCUMENT_ID, 0);
        documentCode = intent.getStringExtra(EXTRA_DOCUMENT_CODE);
        String title = intent.getStringExtra(EXTRA_DOCUMENT_TITLE);
        documentTitle.setText(title == null || title.isEmpty() ? documentCode : title);

        // A recreated screen keeps the text being edited; a new one starts from the stored notes.
        if (savedInstanceState == null) {
            String notes = intent.getStringExtra(EXTRA_DOCUMENT_NOTES);
            if (notes != null) {
                noteText.setText(notes);
                noteText.setSelection(notes.length());
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNote();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the text to the service; the answer arrives as an UpdateNoteEvent.
     */
    private void saveNote() {
        if (pendingNotes != null) {
            return;
        }
        pendingNotes = noteText.getText().toString();
        saveButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        new UpdateNoteRequest(documentId, pendingNotes).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteUpdated(UpdateNoteEvent event) {
        if (pendingNotes == null) {
            return;
        }
        String notes = pendingNotes;
        pendingNotes = null;
        progress.setVisibility(View.GONE);
        saveButton.setEnabled(true);

        if (event.isSuccess) {
            FirebaseFacade.updateNotes(documentCode, notes);
            Toast.makeText(this, R.string.add_note_saved, Toast.LENGTH_SHORT).show();
            Intent result = new Intent();
            result.putExtra(EXTRA_DOCUMENT_CODE, documentCode);
            result.putExtra(EXTRA_DOCUMENT_NOTES, notes);
            setResult(RESULT_OK, result);
            finish();
        } else {
            Snackbar.make(layout, R.string.add_note_save_error, Snackbar.LENGTH_LONG).show();
        }
    }
}
