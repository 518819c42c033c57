package com.BraleMex.contract;

import java.util.ArrayList;

/**
 * Lists are passed as ArrayList, and isLoading returns a Boolean that may be null.
 */
public interface RecordRepository {
	ArrayList<RecordItem> getAll();

	RecordItem getItem(int id);

	Boolean isLoading();

	RecordItem findByPhoneNumber(String phoneNumber);

	RecordItem removeItem(int id);

	void add(RecordItem item);

	void saveChanges();

	ArrayList<RecordItem> queryItems(String selection);

	void deleteItems(ArrayList<RecordItem> items);

	void updateItem(RecordItem item);

	void loadItems();
}
