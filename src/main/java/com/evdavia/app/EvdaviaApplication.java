package com.evdavia.app;

import android.app.Application;

import com.evdavia.app.data.migration.*;

import se.emilsjolander.sprinkles.Sprinkles;

public class EvdaviaApplication extends Application {

    private static EvdaviaApplication instance;

    public static EvdaviaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Sprinkles sprinkles = Sprinkles.init(this);
        sprinkles.addMigration(new M01_CreateInitialStructure());
        sprinkles.addMigration(new M02_RemoveLastViewFromEvdavia());
        sprinkles.addMigration(new M03_AddNewColumnsToCategory());
        sprinkles.addMigration(new M04_AddReadTimeToEvdavia());
        sprinkles.addMigration(new M05_AddModifiedAtToEvdavia());
        sprinkles.addMigration(new M06_AddCoverURLToEvdavia());
        sprinkles.addMigration(new M07_AddAndRenameColumnsOnEvdavia());
        sprinkles.addMigration(new M08_RenameIdColumn());
        sprinkles.addMigration(new M09_RemoveLinksTable());
        sprinkles.addMigration(new M10_AddShareEnabled());
        sprinkles.addMigration(new M11_RemoveGhostDocuments());
        sprinkles.addMigration(new M12_AddIsNewDocument());
        sprinkles.addMigration(new M13_AddOldFilelocation());
        sprinkles.addMigration(new M14_AddContentType());
        sprinkles.addMigration(new M15_AddContact());
        sprinkles.addMigration(new M16_AddNotes());
        sprinkles.addMigration(new M17_AddRedirect());
        sprinkles.addMigration(new M18_AddWebFormUrl());
        sprinkles.addMigration(new M19_AddAuthorID());
        sprinkles.addMigration(new M20_AddPriorityField());
        sprinkles.addMigration(new M21_AddCapturedQrCodes());
    }
}
