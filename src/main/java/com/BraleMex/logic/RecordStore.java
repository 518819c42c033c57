/*
 * In-memory repository of exception entries backed by RecordDao. Edits never touch the database
 * directly: add, updateItem, removeItem and deleteItems only set each item's change state. Deleted
 * items stay in the list until saveChanges hands the whole list to the DAO. loadItems replaces the
 * list from the database, dropping any unsaved states.
 */
package com.BraleMex.logic;

import com.BraleMex.contract.RecordItem;
import com.BraleMex.contract.RecordRepository;

import java.util.ArrayList;

public class RecordStore implements RecordRepository {
    private ArrayList<RecordItem> items = new ArrayList<>();
    private Boolean loading = false;
    private RecordDao dao;

    public RecordStore(RecordDao dao) {
        this.dao = dao;
    }

    @Override
    public ArrayList<RecordItem> getAll() {
        return items;
    }

    /**
     * Ids of zero or below always return null.
     */
    @Override
    public RecordItem getItem(int id) {
        RecordItem result = null;
        if (id > 0) {
            for (RecordItem item : items) {
                if (item.getId() == id) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Boolean isLoading() {
        return loading;
    }

    @Override
    public RecordItem findByPhoneNumber(String phoneNumber) {
        RecordItem result = null;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            result = items.get(i);
            if (result.getPhoneNumber().equals(phoneNumber)) {
                break;
            }
            result = null;
        }
        return result;
    }

    @Override
    public RecordItem removeItem(int id) {
        RecordItem item = this.getItem(id);
        if (item != null) {
            item.setState(RecordManager.ChangeType.DELETED);
        }
        return item;
    }

    @Override
    public void add(RecordItem item) {
        item.setState(RecordManager.ChangeType.ADDED);
        items.add(item);
    }

    @Override
    public void saveChanges() {
        // weOpen is true only when ensureOpen returned false. In that case the finally block
        // closes the DAO even if saving throws; otherwise the DAO is left open.
        Boolean weOpen = false;
        try {
            weOpen = !dao.ensureOpen();
            dao.saveExceptions(items);
        } finally {
            if (weOpen) {
                dao.close();
            }
        }
    }

    @Override
    public ArrayList<RecordItem> queryItems(String selection) {
        Boolean weOpen = false;
        try {
            weOpen = !dao.ensureOpen();
            return dao.loadExceptions(selection);
        } finally {
            if (weOpen) {
                dao.close();
            }
        }
    }

    @Override
    public void deleteItems(ArrayList<RecordItem> items) {
        if (items != null) {
            for (RecordItem item : items) {
                markDeleted(item);
            }
        }
    }

    @Override
    public void updateItem(RecordItem item) {
        item.setState(RecordManager.ChangeType.CHANGED);
    }

    @Override
    public void loadItems() {
        Boolean weOpen = false;
        try {
            // loading stays true for the whole load and is reset in finally, so isLoading reports
            // a running load even if it throws.
            loading = true;
            weOpen = !dao.ensureOpen();
            items = dao.loadExceptions(null);
        } finally {
            if (weOpen) {
                dao.close();
            }
            loading = false;
        }
    }

    public void markDeleted(RecordItem item) {
        item.setState(RecordManager.ChangeType.DELETED);
    }
}
