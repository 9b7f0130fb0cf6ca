/*
 * Deletes stored document data on a background worker thread. With no intent extras it clears
 * every category and tag, plus every document that has a code, from the local database,
 * unsubscribing each document's topic, and then removes the private "docs" directory. With extras
 * it force-deletes an optional directory and a named file inside "docs". An IOException is logged
 * and not rethrown.
 */
package com.evdavia.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.EvdaviaCategory;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.model.EvdaviaTag;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;

public class RemoveFilesService extends IntentService {

	public RemoveFilesService() {
		super(RemoveFilesService.class.getSimpleName());
	}

	@Override

	protected void onHandleIntent(Intent intent) {

		Bundle mBundle = intent.getExtras();

		try {

			// getDir creates the private directory if it is missing, so both branches have a base
			// folder to work from.
			File tmpFolder = this.getDir("docs", MODE_PRIVATE);
			// A missing extras bundle selects the full wipe. Any extras at all select the
			// single-file removal.
			if( mBundle == null ) {
				removeAllData();
				FileUtils.deleteDirectory(tmpFolder);
			} else {
				String fileDir = mBundle.getString("EVDAVIA_DOCUMENT_DIRECTORY");
				if( fileDir != null ) {
					FileUtils.forceDelete(new File(fileDir));
				}

				String fileName = mBundle.getString("EVDAVIA_DOCUMENT_FILE");

				// The file name is resolved against the "docs" folder, not used as an absolute
				// path.
				File tmpFile = new File(tmpFolder, fileName);
				FileUtils.forceDelete(tmpFile);
			}

		} catch (IOException e) {
			Logger.error("RemoveFilesService - Evdavia: " + e.getMessage());
		}

	}

	private void removeAllData() {
		try {
			// Each table is cleared in its own try block, so an exception on one still lets the
			// others be cleared. The exceptions are discarded.
			CursorList<EvdaviaCategory> categories = Query.all(EvdaviaCategory.class).get();
			ModelList.from(categories).deleteAll();
			categories.close();
		} catch (Exception e) {}

		try {
			CursorList<EvdaviaTag> tags = Query.all(EvdaviaTag.class).get();
			ModelList.from(tags).deleteAll();
			tags.close();
		} catch (Exception e) {}

		try {
			// Rows with a null code are left in the table.
			String allDocumentsQuery = "SELECT * FROM documents WHERE code IS NOT NULL";
			CursorList<EvdaviaDocument> documents = Query.many(EvdaviaDocument.class, allDocumentsQuery).get();
			// Topics are unsubscribed while the loaded rows are still available, before deleteAll
			// removes them.
			for(EvdaviaDocument document: documents) {
				document.unsubscribeOnFirebase();
			}
			ModelList.from(documents).deleteAll();
			documents.close();
		} catch (Exception e) {}
	}
}
