package com.BraleMex.logic;

import android.content.Context;

import com.BraleMex.k.Recording;

import java.util.ArrayList;

public class RecordsLoader
        extends d.m.b.a<ArrayList<Recording>> {
    private RecordManager repository;
    private Boolean refresh = false;

    public RecordsLoader(Context context, RecordManager manager, Boolean fullRefresh) {
        super(context);
        repository = manager;
        refresh = fullRefresh;
    }

    @Override
    public ArrayList<Recording> G() {
        repository.getPlayer().setFullRefresh(refresh);
        // при пустом списке всегда делать полное обновление
        if (repository.getPlayer().getAll().size() == 0) {
            repository.getPlayer().setFullRefresh(true);
        }
        repository.getHelper().refresh();
        return repository.getPlayer().getAll();
    }

    @Override
    public void H(ArrayList<Recording> data) {
        super.H(data);
    }

    public void setRefresh(Boolean value) {
        refresh = value;
    }

    @Override
    protected void r() {
        super.r();
    }

    @Override
    protected void s() {
        h();
    }

    @Override
    protected void t() {
        b();
    }
}
