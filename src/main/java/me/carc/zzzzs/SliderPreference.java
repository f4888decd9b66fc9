/*
 * Keeps a float from 0 to 1 as a preference and edits it in its dialog with a SeekBar of STEPS
 * positions. onSetInitialValue loads or seeds the value, onCreateDialogView turns it into a
 * progress, and onDialogClosed turns the progress back into a float. The new value is stored only
 * when the dialog is confirmed and the change listener accepts it.
 */
package me.carc.zzzzs;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Picks a value from 0 to 1 on a SeekBar in its dialog and stores it as a float, which the alarm
 * reads with getFloat.
 */
public class SliderPreference extends DialogPreference {

    /**
     * Sets how fine the value can be: 0.37 shows as round(37.0) = 37 and is saved back as 37 / 100
     * = 0.37, so every saved value lands on a hundredth.
     */
    private static final int STEPS = 100;

    private float value;
    private SeekBar seekBar;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Gives 0 when the attribute has no default.
        return a.getFloat(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The value is written back at once, so the stored entry is a float from the first time it
        // is used.
        value = restorePersistedValue ? getPersistedFloat(value) : (Float) defaultValue;
        persistFloat(value);
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(STEPS);
        seekBar.setProgress(Math.round(value * STEPS));
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Progress 50 gives 0.5f; cancelling leaves both the field and the stored value as they
        // were.
        float chosen = seekBar.getProgress() / (float) STEPS;
        if (positiveResult && callChangeListener(chosen)) {
            value = chosen;
            persistFloat(value);
        }
    }
}
