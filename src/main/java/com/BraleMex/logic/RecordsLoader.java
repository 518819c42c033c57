/*
 * Background loader that reloads the repository's recordings and exception list together, then
 * delivers the recording list. A new load starts every time the loader starts and is cancelled
 * when it stops.
 */
package com.BraleMex.logic;

import android.content.Context;

import com.BraleMex.contract.Recording;

import java.util.ArrayList;

public class RecordsLoader
        extends androidx.loader.content.AsyncTaskLoader<ArrayList<Recording>> {
    private RecordManager repository;
    private Boolean refresh = false;

    public RecordsLoader(Context context, RecordManager manager, Boolean fullRefresh) {
        super(context);
        repository = manager;
        refresh = fullRefresh;
    }

    @Override
    public ArrayList<Recording> loadInBackground() {
        // The first load uses the refresh flag given at construction or by setRefresh. Exception
        // items are loaded after the recordings, on the same worker thread.
        repository.getPlayer().loadRecords(refresh);
        // при пустом списке всегда делать полное обновление
        if (repository.getPlayer().getRecordings().size() == 0) {
            repository.getPlayer().loadRecords(true);
        }
        repository.getHelper().loadItems();
        return repository.getPlayer().getRecordings();
    }

    @Override
    public void deliverResult(ArrayList<Recording> data) {
        super.deliverResult(data);
    }

    public void setRefresh(Boolean value) {
        refresh = value;
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        // Forces a new load on every start rather than reusing a previous result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
