/*
 * ArrayAdapter that shows exception entries as list rows, each with a checkbox. The visible items
 * are set through replaceItems or the text filter, and the filter always searches the full list
 * held by the repository's helper rather than what is currently shown. Selection lives on each
 * item's checked flag, so selectAll, removeSelected, countSelected and firstSelected all walk the
 * adapter's current items. getView reports each checkbox tap to an optional listener.
 */
package com.BraleMex.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.CRFree.R;
import com.BraleMex.contract.RecordItem;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter
        extends ArrayAdapter<RecordItem> {
    private RecordFilter filter;
    private Activity activity;
    private Context context;
    private RecordManager repository;
    private OnItemCheckListener listener;

    /**
     * Under Android's Filter, performFiltering runs off the UI thread and publishResults then
     * swaps the results into the adapter on the UI thread.
     */
    private class RecordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring search over each item's toString, e.g. the
            // query "ANN" matches an item titled "ann" whatever its phone.
            String prefix = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            List<RecordItem> filteredItems = new ArrayList<RecordItem>();

            if (prefix == null || prefix.length() <= 0) {
                // An empty query copies every item, so clearing the search restores the full list.
                for (RecordItem item : repository.getHelper().getAll()) {
                    filteredItems.add(item);
                }
            } else {
                for (RecordItem item : repository.getHelper().getAll()) {
                    if (item.toString().toLowerCase().contains(prefix)) {
                        filteredItems.add(item);
                    }
                }
            }

            results.count = filteredItems.size();
            results.values = filteredItems;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
            clear();

            List<RecordItem> items = (List<RecordItem>) results.values;

            for (int i = 0, l = items.size(); i < l; i++) {
                add(items.get(i));
            }

            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        public TextView itemText;
        public TextView subItemText;
        public CheckBox checkBox;
        public int id;
    }

    public RecordListAdapter(Activity activity, RecordManager repo) {
        super(activity, R.layout.item_exception);
        this.activity = activity;
        repository = repo;
        context = activity;
    }

    /**
     * Returns the number of items shown, not how many changed state; only items currently in the
     * adapter are affected.
     */
    public int selectAll() {
        int result = getCount();
        for (int i = 0; i < this.getCount(); i++) {
            this.getItem(i).setChecked(true);
        }
        notifyDataSetChanged();
        return result;
    }

    public int deselectAll() {
        int result = getCount();
        for (int i = 0; i < this.getCount(); i++) {
            this.getItem(i).setChecked(false);
        }
        notifyDataSetChanged();
        return result;
    }

    /**
     * Collects checked items first and removes them in a second pass, because removing while
     * indexing forward would shift later items down and skip some.
     */
    public ArrayList<RecordItem> removeSelected() {
        ArrayList<RecordItem> result = new ArrayList<RecordItem>();
        for (int i = 0; i < this.getCount(); i++) {
            RecordItem item = this.getItem(i);
            if (item.isChecked()) {
                result.add(item);
            }
        }
        for (int i = 0; i < result.size(); i++) {
            this.remove(result.get(i));
        }
        notifyDataSetChanged();
        return result;
    }

    public int countSelected() {
        int result = 0;
        for (int i = 0; i < this.getCount(); i++) {
            RecordItem item = this.getItem(i);
            if (item.isChecked()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns null when nothing is checked.
     */
    public RecordItem firstSelected() {
        RecordItem result = null;
        for (int i = 0; i < this.getCount(); i++) {
            RecordItem item = this.getItem(i);
            if (item.isChecked()) {
                result = item;
                break;
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new RecordFilter();
        return filter;
    }

    @Override
    public View getView(final int pos, View row, ViewGroup parent) {
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
        // Android passes no row to reuse.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.item_exception, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.itemText = (TextView) row.findViewById(R.id.ie_tv_Item);
            vh.subItemText = (TextView) row.findViewById(R.id.ie_tv_SubItem);
            vh.checkBox = (CheckBox) row.findViewById(R.id.ie_cb_Check);
            row.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) row.getTag();
        RecordItem item = this.getItem(pos);
        vh.id = item.getId();
        // A blank title shows just the number. Otherwise the title gets a suffix by type: title
        // "Work", type 1 and phone "555" show "Work (555)", while type 2 shows the group label
        // instead of the number.
        if (item.getTitle().trim().equals("")) {
            vh.itemText.setText(item.getPhoneNumber());
        }
        else {
            vh.itemText.setText(item.getTitle());
            // 1 - номер телефона, 2 - группа
            switch (item.getType()) {
                case 1:
                    vh.itemText.setText(vh.itemText.getText() + " (" + item.getPhoneNumber() + ")");
                    break;
                case 2:
                    vh.itemText.setText(vh.itemText.getText() + " (" + context.getString(R.string.title_group) + ")");
                    break;
            }
        }
        // 1 - никогда не записывать, 2 - всегда записывать
        switch (item.getAction()) {
            case 1:
                vh.subItemText.setText(context.getString(R.string.list_item_never_record));
                break;
            case 2:
                vh.subItemText.setText(context.getString(R.string.list_item_always_record));
                break;
        }

        vh.checkBox.setChecked(item.isChecked());
        // A fresh listener is attached on every bind so a recycled checkbox updates the item at
        // this position rather than the one it showed before. The item's flag is set before the
        // listener is told.
        View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox == null) return;
                RecordItem item = getItem(pos);
                if (item != null) {
                    item.setChecked(checkBox.isChecked());
                    if (listener != null) listener.onCheckChanged(view);
                }
            }
        };
        vh.checkBox.setOnClickListener(checkClickListener);
        return row;
    }

    public void replaceItems(ArrayList<RecordItem> recordItems) {
        this.clear();
        for (int i = 0, l = recordItems.size(); i < l; i++) {
            add(recordItems.get(i));
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    public interface OnItemCheckListener {
        public void onCheckChanged(View view);
    }
}
