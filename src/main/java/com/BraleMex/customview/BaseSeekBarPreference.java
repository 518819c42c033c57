/*
 * Builds a dialog preference holding a SeekBar for an integer shown with the second_short label.
 * Bounds and default come from XML attributes, falling back to the subclass getters. The dialog
 * view loads the persisted value, the subclass's onProgressChanged updates currentValue and the
 * label, and a positive close persists it.
 */
package com.BraleMex.customview;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CRFree.R;

/**
 * BaseSeekBarPreference provides basic preference for SeekBar controls.
 */
public abstract class BaseSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    protected Context context;
    protected int minValue;
    private int maxValue;
    protected final int defaultValue;
    protected TextView valueView;
    protected int currentValue;

    public BaseSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        String ns = "http://schemas.android.com/apk/res/com.BraleMex";

        // The getters are called from this constructor, before subclass fields are set, so
        // subclasses must return constants and not rely on their own fields.
        minValue = attrs.getAttributeIntValue(ns, "minValue", getMinValue());
        maxValue = attrs.getAttributeIntValue(ns, "maxValue", getMaxValue());

        String androidns = "http://schemas.android.com/apk/res/android";
        defaultValue =
                attrs.getAttributeIntValue(androidns, "defaultValue", getDefaultValue());
    }

    abstract int getMinValue();

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    abstract int getMaxValue();

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    abstract int getDefaultValue();

    @Override
    protected View onCreateDialogView() {
        // Each opening re-reads the persisted value, so moving the bar and then cancelling leaves
        // no trace the next time the dialog opens.
        currentValue = getPersistedInt(defaultValue);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.seekbar_view1, null);
        seekBar = view.findViewById(R.id.sb_sb_Progress);
        // The bar starts at 0, so the range is shifted: with minValue 5 and maxValue 30 it spans 0
        // to 25, and a value of 12 sits at progress 7.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        valueView = view.findViewById(R.id.sb_tvTitle);
        valueView.setText(
                context.getString(R.string.second_short, currentValue)
        );

        if (Build.VERSION.SDK_INT < 11) {
            valueView.setTextColor(context.getResources()
                    .getColor(android.R.color.primary_text_dark));
        }

        return view;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        // The single & evaluates both operands, so the change listener is asked even when the
        // preference does not persist; a false from either one blocks the write.
        if (shouldPersist() & callChangeListener(currentValue)) {
            persistInt(currentValue);
        }
        notifyChanged();
    }
}
