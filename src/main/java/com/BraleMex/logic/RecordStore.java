package com.BraleMex.logic;

import com.BraleMex.contract.RecordItem;
import com.BraleMex.contract.RecordRepository;

import java.util.ArrayList;

public class RecordStore implements RecordRepository {
    private ArrayList<RecordItem> records = new ArrayList<>();
    private Boolean loading = false;
    private RecordDao database;

    public RecordStore(RecordDao dictionary) {
        database = dictionary;
    }

    @Override
    public ArrayList<RecordItem> getAll() {
        return records;
    }

    @Override
    public RecordItem getAt(int id) {
        RecordItem result = null;
        if (id > 0) {
            for (RecordItem item : records) {
                if (item.getId() == id) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Boolean hasChanges() {
        return loading;
    }

    @Override
    public RecordItem findByName(String name) {
        RecordItem result = null;
        int count = records.size();
        for (int i = 0; i < count; i++) {
            result = records.get(i);
            if (result.getPhoneNumber().equals(name)) {
                break;
            }
            result = null;
        }
        return result;
    }

    @Override
    public RecordItem findById(int id) {
        RecordItem item = this.getAt(id);
        if (item != null) {
            item.setState(RecordManager.ChangeType.DELETED);
        }
        return item;
    }

    @Override
    public void add(RecordItem value) {
        value.setState(RecordManager.ChangeType.ADDED);
        records.add(value);
    }

    @Override
    public void clear() {
        Boolean weOpen = false;
        try {
            weOpen = !database.ensureOpen();
            database.saveExceptions(records);
        } finally {
            if (weOpen) {
                database.close();
            }
        }
    }

    @Override
    public ArrayList<RecordItem> findAllByName(String name) {
        Boolean weOpen = false;
        try {
            weOpen = !database.ensureOpen();
            return database.loadExceptions(name);
        } finally {
            if (weOpen) {
                database.close();
            }
        }
    }

    @Override
    public void setAll(ArrayList<RecordItem> items) {
        if (items != null) {
            for (RecordItem item : items) {
                markDeleted(item);
            }
        }
    }

    @Override
    public void remove(RecordItem item) {
        item.setState(RecordManager.ChangeType.CHANGED);
    }

    @Override
    public void refresh() {
        Boolean weOpen = false;
        try {
            loading = true;
            weOpen = !database.ensureOpen();
            records = database.loadExceptions(null);
        } finally {
            if (weOpen) {
                database.close();
            }
            loading = false;
        }
    }

    public void markDeleted(RecordItem item) {
        item.setState(RecordManager.ChangeType.DELETED);
    }
}
