package yuku.ambilwarna.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the AmbilWarna colour preference, which no package registry serves: an int colour
 * setting, edited in a dialog as text (#RRGGBB or #AARRGGBB) and stored with persistInt.
 */
public class AmbilWarnaPreference extends DialogPreference {
	private int value;
	private EditText text;

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		text = new EditText(getContext());
		text.setText(String.format("#%08X", value));
		return text;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			try {
				value = Color.parseColor(text.getText().toString().trim());
				persistInt(value);
			} catch (IllegalArgumentException e) {
				// not a colour: the setting keeps its value
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInteger(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restorePersistedValue) {
			persistInt(value);
		}
	}
}
