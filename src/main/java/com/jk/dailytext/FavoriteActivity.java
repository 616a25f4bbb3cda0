/*
 * Shows the favorite daily texts saved for one language as a list, where each row can be expanded
 * to its full text or deleted after a confirmation. onCreate reads the language code from the
 * launching intent's "language" extra, asks Toolkit.getFavorites for a sorted key-to-text map and
 * hands it to the inner adapter, which copies the map's entries into its own list. Deleting a row
 * removes it from storage through Toolkit.deleteFavorite and from the adapter's list, then
 * refreshes the list. Back returns to MainActivity rather than to whatever started this screen.
 */
package com.jk.dailytext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.TreeMap;

public class FavoriteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_favorite);

		ListView container = (ListView) this.findViewById(R.id.favorite_container);

		FavoriteArrayAdapter adapter = new FavoriteArrayAdapter(this, Toolkit.getFavorites(this, getIntent()
				.getStringExtra("language")));

		container.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// Finishing before starting MainActivity takes this screen off the back stack, so pressing
		// back on the main screen does not return here.
		Intent main = new Intent(this, MainActivity.class);
		FavoriteActivity.this.finish();
		startActivity(main);
	}

	private class FavoriteArrayAdapter extends BaseAdapter {

		/**
		 * Entries are held in the TreeMap's key order, and the list position is the only id a row
		 * has, since getItemId returns the position itself.
		 */
		private final ArrayList<Entry<String, String[]>> values = new ArrayList<Entry<String, String[]>>();
		private final SharedPreferences sharedPreferences;
		private final Context context;

		public FavoriteArrayAdapter(Context context, TreeMap<String, String[]> favorited) {

			// With no favorites, one placeholder entry is put under the key "empty" with the "no
			// favorites" message in slot 0, and getView shows it as a plain text line; the map
			// passed in is changed by this.
			if (favorited.isEmpty()) {
				String[] empty = new String[5];
				empty[0] = context.getString(R.string.m_no_favorites);
				favorited.put("empty", empty);
			}
			this.values.addAll(favorited.entrySet());

			this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Entry<String, String[]> getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			final Entry<String, String[]> item = this.getItem(position);
			final String[] dailyText = item.getValue();
			final String key = item.getKey();

			// The placeholder row is a new TextView built each time, and convertView is ignored
			// because it may be a recycled inflated row.
			if (key.contentEquals("empty")) {
				TextView text = new TextView(context);
				rowView = text;
				text.setText(dailyText[0]);
			} else {
				// A recycled row is reused when one is given, and every field below is set again
				// so content from another position does not carry over; for example, the expanded
				// text is hidden again.
				if (rowView == null) {
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					rowView = inflater.inflate(R.layout.favorite_list_row, parent, false);
				}
				// Rows alternate colors by position: 0 is white, 1 light gray, 2 white, and so on.
				rowView.setBackgroundResource(position % 2 == 0 ? R.color.white : R.color.lightgray);
				// Sizes are stored as ints, defaulting to 25 for the buttons and 12 for the text,
				// and are passed to setTextSize as floats.
				float buttonSize = this.sharedPreferences.getInt("settings_favorite_button_size", 25), textSize = this.sharedPreferences
						.getInt("settings_favorite_text_size", 12);

				// The icon font supplies the glyphs that the delete and expand string resources
				// draw.
				Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fontawesome-webfont.ttf");
				final Button delete = (Button) rowView.findViewById(R.id.favorite_delete);
				delete.setTypeface(font);
				delete.setText(R.string.ic_delete);
				delete.setTextSize(buttonSize);
				final Button expand = (Button) rowView.findViewById(R.id.favorite_expand);
				expand.setTypeface(font);
				expand.setText(R.string.ic_down);
				expand.setTextSize(buttonSize);

				Typeface typeface = Toolkit.getTypeface(this.context);

				TextView preview = (TextView) rowView.findViewById(R.id.favorite_preview);
				// The preview joins slots 0 and 1 with a newline, while slot 2 is the longer text
				// shown only when the row is expanded.
				preview.setText(dailyText[0] + '\n' + dailyText[1]);
				preview.setTextSize(textSize);
				preview.setTypeface(typeface);

				final TextView expanded = (TextView) rowView.findViewById(R.id.favorite_expanded);
				expanded.setTextSize(textSize);
				expanded.setText(dailyText[2]);
				expanded.setVisibility(View.GONE);
				expanded.setTypeface(typeface);

				expand.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles between hidden and shown and swaps the arrow glyph to match.
						if (expanded.getVisibility() == View.GONE) {
							expanded.setVisibility(View.VISIBLE);
							expand.setText(R.string.ic_up);
						} else {
							expanded.setVisibility(View.GONE);
							expand.setText(R.string.ic_down);
						}
					}
				});
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(FavoriteActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(R.string.m_delete_favorite)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// key names the stored favorite, and position is the row
										// index captured when this view was bound; after the
										// removal, later entries shift down by one and
										// notifyDataSetChanged rebinds the rows with their new
										// positions.
										Toolkit.deleteFavorite(FavoriteActivity.this, key);
										values.remove(position);
										notifyDataSetChanged();
									}
								}).setNegativeButton(R.string.no, null).show();
					}
				});
			}
			return rowView;
		}

	}
}
