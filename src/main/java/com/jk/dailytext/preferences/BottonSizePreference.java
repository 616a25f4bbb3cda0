/*
 * A dialog preference for an integer size, stored with persistInt and applied in sp to the preview
 * button. Four preset buttons set 10, 25, 50 or 75, and a hidden panel with a number display and -
 * and + buttons reaches other values. The chosen button is drawn fully opaque and the others at
 * alpha 200. value holds the choice while the dialog is open, until OK persists it or Cancel
 * reloads the stored one.
 */
package com.jk.dailytext.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jk.dailytext.R;

public class BottonSizePreference extends DialogPreference {
	/**
	 * Size picked in the dialog; between openings it equals the stored value.
	 */
	private int value;
	private Button small;
	private Button normal;
	private Button big;
	private Button huge;
	/**
	 * Bound only once the advanced panel has been opened, so it may be null.
	 */
	private Button numberDisplay;
	private Context context;

	/**
	 * Limits for the - and + buttons; 1 to 9 are skipped, so they reach 0 or 10 to 100.
	 */
	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 100;
	private static final int DEFAULT_VALUE = 12;

	public BottonSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.button_size_preference);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
		this.context = context;
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);
		small = (Button) view.findViewById(R.id.small_button);
		normal = (Button) view.findViewById(R.id.normal_button);
		big = (Button) view.findViewById(R.id.big_button);
		huge = (Button) view.findViewById(R.id.huge_button);
		final Button show = (Button) view.findViewById(R.id.show_advanced_buttons);
		// Highlights the preset equal to the current value.
		small.getBackground().setAlpha(value == 10 ? 255 : 200);
		normal.getBackground().setAlpha(value == 25 ? 255 : 200);
		big.getBackground().setAlpha(value == 50 ? 255 : 200);
		huge.getBackground().setAlpha(value == 75 ? 255 : 200);

		Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
		small.setTypeface(font);
		normal.setTypeface(font);
		big.setTypeface(font);
		huge.setTypeface(font);
		show.setTypeface(font);

		small.setText(R.string.ic_settings);
		normal.setText(R.string.ic_settings);
		big.setText(R.string.ic_settings);
		huge.setText(R.string.ic_settings);
		show.setText(R.string.ic_down);
		// The tag records whether the advanced panel is open.
		show.setTag(false);

		show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("tag", show.getTag() + "c");
				if ((Boolean) show.getTag()) {
					view.findViewById(R.id.advanced_buttons).setVisibility(View.GONE);
					show.setText(R.string.ic_down);
					show.setTag(false);
				} else {
					view.findViewById(R.id.advanced_buttons).setVisibility(View.VISIBLE);
					show.setText(R.string.ic_up);
					show.setTag(true);

					numberDisplay = (Button) view.findViewById(R.id.number_display);
					// The display is highlighted only when no preset matches the value.
					numberDisplay.getBackground().setAlpha(value == 10 || value == 25 || value == 50 || value == 75 ? 200 : 255);
					numberDisplay.setTextSize(value);
					numberDisplay.setTypeface(font);
					numberDisplay.setText(R.string.ic_settings);
					numberDisplay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicking the display takes its size as the value; at scaledDensity 2
							// a size of 30 reads back as 60 pixels and gives 30 again.
							selectButton(numberDisplay);
							// getTextSize reports pixels, while setTextSize above takes sp, so the
							// size is turned back into sp.
							value = Math.round(numberDisplay.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity);
						}
					});

					Button sub = (Button) view.findViewById(R.id.sub);
					sub.setText("-");
					sub.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectButton(numberDisplay);
							// Stepping down from 10 gives 9, which drops to 0; going below 0 is
							// undone, so 0 stays 0.
							if (--value >= MIN_VALUE) {
								if (value < 10) {
									value = MIN_VALUE;
								}
								numberDisplay.setTextSize(value);
							} else {
								value++;
							}
						}
					});
					Button add = (Button) view.findViewById(R.id.add);
					add.setText("+");
					add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectButton(numberDisplay);
							// Stepping up from 0 gives 1, which rises to 10; going past 100 is
							// undone, so 100 stays 100.
							if (++value <= MAX_VALUE) {
								if (value < 10) {
									value = 10;
								}
								numberDisplay.setTextSize(value);
							} else {
								value--;
							}
						}
					});
				}
			}
		});

		// A value no preset covers opens the panel at once; this must follow the listener set
		// above so the click reaches it.
		if (!(value == 10 || value == 25 || value == 50 || value == 75)) {
			show.performClick();
		}

		small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectButton(small);
				value = 10;
			}
		});

		normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectButton(normal);
				value = 25;
			}
		});

		big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectButton(big);
				value = 50;
			}
		});

		huge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectButton(huge);
				value = 75;
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only OK persists. Cancel leaves the stored value unchanged and takes it back.
		if (positiveResult) {
			persistInt(value);
		} else {
			value = getPersistedInt(value);
		}
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A restored value falls back to 12 when none is stored; otherwise the XML default is
		// taken and stored at once.
		if (restorePersistedValue) {
			value = getPersistedInt(DEFAULT_VALUE);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray attributes, int index) {
		// The default attribute is read as an integer, 12 when it is missing.
		return attributes.getInteger(index, DEFAULT_VALUE);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		// A non-persistent preference keeps its value across recreation through SavedState.
		final SavedState myState = new SavedState(superState);
		myState.value = value;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		value = myState.value;
		super.onRestoreInstanceState(myState.getSuperState());
	}

	/**
	 * Parcel form of value, written after the parent state and read back in the same order;
	 * CREATOR lets Android rebuild it from a Parcel.
	 */
	private static class SavedState extends Preference.BaseSavedState {
		int value;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel source) {
			super(source);
			value = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Gives the chosen button full opacity and dims every other size button to 200; numberDisplay
	 * is skipped while it is not bound.
	 */
	private void selectButton(Button button) {
		button.getBackground().setAlpha(255);
		if (small != button) {
			small.getBackground().setAlpha(200);
		}
		if (normal != button) {
			normal.getBackground().setAlpha(200);
		}
		if (big != button) {
			big.getBackground().setAlpha(200);
		}
		if (huge != button) {
			huge.getBackground().setAlpha(200);
		}
		if (numberDisplay != null && numberDisplay != button) {
			numberDisplay.getBackground().setAlpha(200);
		}
	}
}
