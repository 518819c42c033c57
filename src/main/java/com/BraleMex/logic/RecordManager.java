/*
 * Holds the process-wide pair of record stores, created on the first getInstance call and built
 * over one shared RecordDao.
 */
package com.BraleMex.logic;

import android.content.Context;

import com.BraleMex.contract.PlayerProvider;

/**
 * One record store and one exception store per process, both over the same RecordDao.
 */
public class RecordManager implements PlayerProvider {

    public enum ChangeType {
        NOT_CHANGED, CHANGED, ADDED, DELETED
    }

    private static RecordManager instance;

    private final RecordStore2 player;
    private final RecordStore helper;

    private RecordManager(Context context) {
        RecordDao dao = new RecordDao(context);
        player = new RecordStore2(dao);
        helper = new RecordStore(dao);
    }

    /**
     * Synchronized so that two first calls cannot build two managers. The application context is
     * kept because the singleton outlives any activity that asks for it.
     */
    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public RecordStore2 getPlayer() {
        return player;
    }

    public RecordStore getHelper() {
        return helper;
    }
}
