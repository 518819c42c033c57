/*
 * Offers a 0 to 60 range with default 0, mapping bar progress back to currentValue and choosing a
 * summary from the stored value, where 0 picks the save-all summary string.
 */
package com.BraleMex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.CRFree.R;

/**
 * DurationSeekBarPreference provides the seek bar for duration.
 * Contains the duration after which records are deleted.
 */
public final class DurationSeekBarPreference
        extends BaseSeekBarPreference implements SeekBar.OnSeekBarChangeListener {

    public DurationSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset by minValue, so with the default minimum of 0 a progress of 12 gives
        // 12.
        currentValue = minValue + progress;
        valueView.setText(context.getString(R.string.second_short, currentValue));
    }

    @Override
    int getMinValue() {
        return 0;
    }

    @Override
    int getMaxValue() {
        return 60;
    }

    @Override
    int getDefaultValue() {
        return 0;
    }

    @Override
    public CharSequence getSummary() {
        String summary = super.getSummary().toString();

        int value = getPersistedInt(defaultValue);

        // A stored 0 and a positive value each replace the summary; a negative value keeps the one
        // from super.
        if (value == 0)
            summary = context.getString(R.string.summary_duration_records_to_deleted_save_all);

        if (value > 0)
            summary = context.getString(R.string.summary_duration_records_to_deleted, value);

        return summary;
    }
}
