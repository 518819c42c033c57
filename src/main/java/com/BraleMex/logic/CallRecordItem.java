package com.BraleMex.logic;

import com.BraleMex.contract.RecordItem;

public class CallRecordItem implements RecordItem {
    private int id = 0;
    private String title = "";
    private String comment = "";
    private Boolean selected = false;
    private int group = 1;
    private int recordPolicy = 2;
    private RecordManager.ChangeType state = RecordManager.ChangeType.NOT_CHANGED;

    @Override
    public void setId(int value) {
        id = value;
    }

    @Override
    public Boolean isFavorite() {
        return selected;
    }

    @Override
    public void setState(RecordManager.ChangeType value) {
        state = value;
    }

    @Override
    public void setDeleted(Boolean value) {
        selected = value;
    }

    @Override
    public void setDuration(String value) {
        comment = value;
    }

    @Override
    public void setFileName(String value) {
        title = value;
    }

    @Override
    public String getLabel() {
        return comment;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public RecordManager.ChangeType getState() {
        return state;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return recordPolicy;
    }

    @Override
    public void setSize(int value) {
        recordPolicy = value;
    }

    @Override
    public void setPosition(int value) {
        group = value;
    }

    @Override
    public int getDepth() {
        return group;
    }

    @Override
    public String toString() {
        return title + comment;
    }
}
