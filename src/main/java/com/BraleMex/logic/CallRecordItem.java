/*
 * Mutable in-memory form of one exception-list entry: a title, phone number, type and record
 * action. It also holds a checked flag for list selection and a change state that RecordStore sets
 * when items are added, changed or deleted. toString joins title and phone, and that joined text
 * is what RecordListAdapter's filter searches.
 */
package com.BraleMex.logic;

import com.BraleMex.contract.RecordItem;

public class CallRecordItem implements RecordItem {
    private int id = 0;
    private String title = "";
    private String phone = "";
    private Boolean checked = false;
    /**
     * Type 1 is a phone number and 2 a group, as RecordListAdapter renders them; new items default
     * to a phone number.
     */
    private int type = 1;
    /**
     * Action 1 means never record and 2 always record, as RecordListAdapter renders them; new
     * items default to always record.
     */
    private int recordPolicy = 2;
    private RecordManager.ChangeType state = RecordManager.ChangeType.NOT_CHANGED;

    @Override
    public void setId(int value) {
        id = value;
    }

    @Override
    public Boolean isChecked() {
        return checked;
    }

    @Override
    public void setState(RecordManager.ChangeType value) {
        state = value;
    }

    @Override
    public void setChecked(Boolean value) {
        checked = value;
    }

    @Override
    public void setPhoneNumber(String value) {
        phone = value;
    }

    @Override
    public void setTitle(String value) {
        title = value;
    }

    @Override
    public String getPhoneNumber() {
        return phone;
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
    public int getAction() {
        return recordPolicy;
    }

    @Override
    public void setAction(int value) {
        recordPolicy = value;
    }

    @Override
    public void setType(int value) {
        type = value;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // There is no separator, so title "Ann" and phone "555" give "Ann555", and a filter for
        // "n5" matches across the join.
        return title + phone;
    }
}
