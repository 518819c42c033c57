/*
 * Offers a 0 to 30 range with default 0 for the pause setting, turning bar progress into
 * currentValue and choosing a summary from the stored value.
 */
package com.BraleMex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.CRFree.R;

/**
 * PauseSeekBarPreference provides the seek bar for a pause.
 * Contains the pause in seconds before recording starts.
 */
public final class PauseSeekBarPreference
        extends BaseSeekBarPreference implements SeekBar.OnSeekBarChangeListener {

    public PauseSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With minValue 0, a progress of 7 yields 7, which the label shows through second_short.
        currentValue = minValue + progress;
        valueView.setText(context.getString(R.string.second_short, currentValue));
    }

    @Override
    int getMinValue() {
        return 0;
    }

    @Override
    int getMaxValue() {
        return 30;
    }

    @Override
    int getDefaultValue() {
        return 0;
    }

    @Override
    public CharSequence getSummary() {
        String summary = super.getSummary().toString();

        int value = getPersistedInt(defaultValue);

        // 0 selects the summary_pause_null text and positive values the seconds summary; negative
        // values keep the summary from super.
        if (value == 0)
            summary = context.getString(R.string.summary_pause_null);

        if (value > 0)
            summary = context.getString(R.string.summary_pause_seconds, value);

        return summary;
    }
}
