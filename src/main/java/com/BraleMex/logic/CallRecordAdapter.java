/*
 * Feeds one tab's list with records from the shared record store, narrowed by tab type and by a
 * search text. The RecordFilter from getFilter scans the store, replaces the adapter's contents in
 * publishResults and reports the new row count through OnCountChangeListener. getView binds each
 * row through a ViewHolder kept in the row's tag. The check boxes write straight into each
 * record's checked flag, which the selection helpers then read back.
 */
package com.BraleMex.logic;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.CRFree.R;
import com.BraleMex.contract.Player;
import com.BraleMex.contract.Recording;

import io.evsavia.services.processing.ProcessingBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of one tab: the records of its CallFilterType (ALL, INC group 1, OUT group 2, FAV
 * favourites) whose name or number holds the filter text.
 */
public class CallRecordAdapter extends ArrayAdapter<Recording> {
    private final Activity host;
    private final RecordManager repository;
    private final CallFilterType listType;
    private RecordFilter filter;
    private OnItemCheckListener itemCheckListener;
    private OnCountChangeListener countListener;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");

    /**
     * Holds the cached child views of one inflated row, stored as the row's tag so that recycled
     * rows skip findViewById. recordId holds the id of the record bound last.
     */
    public static class ViewHolder {
        public int recordId;
        public TextView nameView;
        public TextView phoneView;
        public TextView dateView;
        public TextView durationView;
        public CheckBox checkBox;
    }

    public interface OnItemCheckListener {
        void onItemChecked(View v);
    }

    public interface OnCountChangeListener {
        void onCountChanged(int count, CallFilterType listType);
    }

    private class RecordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes the empty string, and every string contains that, so it
            // keeps all records of the tab. Matching ignores case on both sides; for example,
            // typing 55 keeps any record whose number holds 55.
            String text = constraint == null ? "" : constraint.toString().toLowerCase();
            List<Recording> found = new ArrayList<>();
            // Iterates a copy of the store's list, so the scan reads a fixed snapshot.
            // performFiltering runs on the Filter's worker thread.
            for (Recording record : new ArrayList<>(repository.getPlayer().getRecordings())) {
                if (isOfType(record) && (record.getName().toLowerCase().contains(text)
                        || record.getPhoneNumber().toLowerCase().contains(text))) {
                    found.add(record);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The old rows are dropped before the matches are added, then
            // the count listener hears the new size.
            clear();
            addAll((List<Recording>) results.values);
            onDataChanged();
        }
    }

    public CallRecordAdapter(Activity host, RecordManager repository, CallFilterType listType) {
        super(host, R.layout.item_record);
        this.host = host;
        this.repository = repository;
        this.listType = listType;
    }

    /**
     * Chooses membership from listType; ALL and any other value fall to default and accept every
     * record.
     */
    private boolean isOfType(Recording record) {
        switch (listType) {
            case INC:
                return record.getGroup() == ProcessingBase.CallDirection.INCOMING;
            case OUT:
                return record.getGroup() == ProcessingBase.CallDirection.OUTGOING;
            case FAV:
                return record.isFavorite();
            default:
                return true;
        }
    }

    public void setItemCheckListener(OnItemCheckListener listener) {
        itemCheckListener = listener;
    }

    public void setCountListener(OnCountChangeListener listener) {
        countListener = listener;
    }

    public void onDataChanged() {
        if (countListener != null)
            countListener.onCountChanged(getCount(), listType);
    }

    /**
     * Marks only the rows now shown, that is the filtered ones, then redraws so the check boxes
     * follow the flags.
     */
    public void selectAll() {
        for (int i = 0; i < getCount(); i++)
            getItem(i).setChecked(true);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < getCount(); i++)
            getItem(i).setChecked(false);
        notifyDataSetChanged();
    }

    /**
     * Looks at the filtered rows only, so a checked record hidden by the search text is not
     * returned.
     */
    public ArrayList<Recording> getSelected() {
        ArrayList<Recording> result = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isChecked())
                result.add(getItem(i));
        }
        return result;
    }

    public int countSelected() {
        return getSelected().size();
    }

    public Recording firstSelected() {
        ArrayList<Recording> selected = getSelected();
        return selected.isEmpty() ? null : selected.get(0);
    }

    /**
     * 1 when every checked record is a favourite, 2 when none is, 3 when they are mixed.
     */
    public int selectedType() {
        // With nothing checked, favorites stays 0 and the result is 2. For example, 3 checked with
        // 1 favourite gives 3, and 2 of 2 favourites gives 1.
        ArrayList<Recording> selected = getSelected();
        int favorites = 0;
        for (Recording record : selected) {
            if (record.isFavorite())
                favorites++;
        }
        if (favorites == 0)
            return 2;
        return favorites == selected.size() ? 1 : 3;
    }

    /**
     * Scans only the shown rows and returns null when the id is filtered out or absent.
     */
    public Recording findById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id)
                return getItem(i);
        }
        return null;
    }

    public int getTodayCount() {
        // Both dates go through the same day-only pattern, so the time of day is ignored. Only
        // records of the device's current local day count.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        String today = day.format(new Date());
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (day.format(getItem(i).getDate()).equals(today))
                count++;
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new RecordFilter();
        return filter;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A fresh row is inflated only when the list has none to recycle; its holder is built once
        // and saved as the tag.
        if (row == null) {
            row = host.getLayoutInflater().inflate(R.layout.item_record, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.nameView = (TextView) row.findViewById(R.id.ir_tvName);
            vh.phoneView = (TextView) row.findViewById(R.id.ir_tvPhone);
            vh.dateView = (TextView) row.findViewById(R.id.ir_tvDate);
            vh.durationView = (TextView) row.findViewById(R.id.ir_tvDuration);
            vh.checkBox = (CheckBox) row.findViewById(R.id.ir_cbCheck);
            row.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) row.getTag();
        final Recording record = getItem(position);
        vh.recordId = record.getId();
        vh.nameView.setText(record.getName());
        vh.phoneView.setText(record.getPhoneNumber());
        vh.dateView.setText(dateFormat.format(record.getDate()));
        vh.durationView.setText(record.getDuration());
        vh.checkBox.setChecked(record.isChecked());
        // The listener is replaced on every bind because a recycled check box would otherwise
        // still write to the record it showed before.
        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record.setChecked(((CheckBox) view).isChecked());
                if (itemCheckListener != null)
                    itemCheckListener.onItemChecked(view);
            }
        });
        // The record being played or paused stands out.
        row.setBackgroundColor(record.getPlaybackState() == Player.PlaybackState.STOP
                ? Color.TRANSPARENT : host.getResources().getColor(R.color.record_playing_background));
        return row;
    }
}
