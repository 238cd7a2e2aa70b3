/*
 * Shows a two-tab emoji picker: a grid of all emoji and a table of recently used ones, rebuilt
 * from shared preferences on each creation. When launched with the intercept action, tapping an
 * emoji goes through getEmojiCode, which records its grid position as most recent and converts it
 * to a character. replace then appends that character to the text from the replace_key extra and
 * returns it. Recent positions are read from keys recent0 to recent34, with UNINPUT marking an
 * empty slot.
 */
package jp.calneza.site.sbemoji;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;

public class sbemoji extends TabActivity {
	private static final String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";
	private static final String REPLACE_KEY = "replace_key";
	public static final String PREFS_NAME = "EmojiPref";
	public static final Integer RECENT_NUMS = 35;
	public static final Integer UNINPUT = 500;
	public static final Integer RECENT_ROW_ITEMS = 6;
	private String mReplaceString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();

		// Any other launch only shows the layout, without tabs, click handlers or a text to append
		// to.
		if (action == null || !ACTION_INTERCEPT.equals(action)) {
			// ACTION_INTERCEPT 以外の方法で起動されている場合 simeji 情報関係は使えない
			setContentView(R.layout.main);
			return;
		}

		mReplaceString = intent.getStringExtra(REPLACE_KEY);

		// emojiの本番一覧
		setContentView(R.layout.main);
		TabHost tabHost = getTabHost();
		TabHost.TabSpec listTab = tabHost.newTabSpec("tab1");
		listTab.setIndicator(this.getString(R.string.tab_list));
		GridView gridview = findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's emoji list, and the cast keeps the mapped code as
				// a single char.
				char code = (char) getEmojiCode(position);
				replace(mReplaceString + code);
			}
		});
		listTab.setContent(R.id.gridview);
		tabHost.addTab(listTab);

		// emojiの最近使ったもの一覧
		TabHost.TabSpec recentTab = tabHost.newTabSpec("tab2");
		TableLayout recentTable = findViewById(R.id.LinearLayout02);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int i;
		int row = 0;
		
		TableRow tableRow = new TableRow(this);
		
		// Empty slots are skipped, so row counts only stored entries.
		for (i = 0; i < RECENT_NUMS; ++i) {
			int recent = settings.getInt("recent" + Integer.toString(i), UNINPUT);

			Log.d("sbemoji-log", "recent: " + Integer.toString(recent));
			
			if (recent != UNINPUT) {
				if(row == 0 && i != 0){
					tableRow = new TableRow(this);
					Log.d("sbemoji-log", "tableRow create");
				}
				

				ImageButton img = new ImageButton(this);
				// emoji drawables are laid out consecutively from the first drawable id
				img.setImageResource(R.drawable.e001_20 + recent);

				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						char code = (char) getEmojiCode(recent);
						replace(mReplaceString + code);
					}
				});
				
				
				tableRow.addView(img);
				
				// row is checked before it is incremented, so a row is attached once it holds
				// RECENT_ROW_ITEMS + 1 buttons, and the next entry starts a fresh row.
				if(row == RECENT_ROW_ITEMS){
					row = 0;
					recentTable.addView(tableRow);
					Log.d("sbemoji-log", "tableRow added");
				} else {
					row++;
				}
				Log.d("sbemoji-log", Integer.toString(row));
			}
		}
		
		// A partly filled last row is attached here; a row that was just attached leaves row at
		// zero.
		if(row != 0){
			recentTable.addView(tableRow);
		}
		recentTab.setIndicator(this.getString(R.string.tab_recent));
		recentTab.setContent(R.id.LinearLayout02);
		tabHost.addTab(recentTab);

		tabHost.setCurrentTab(0);

	}

	/**
	 * Takes a grid position, moves it to the front of the recent list, and returns its mapped
	 * character code.
	 */
	private int getEmojiCode(int code) {
		int i = 0;
		int recent = RECENT_NUMS;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Setting i to RECENT_NUMS ends the search at the first slot holding this position. recent
		// is then that slot, or RECENT_NUMS when the position is absent.
		for (i = 0; i < RECENT_NUMS; ++i) {
			int recent_code = settings.getInt("recent" + Integer.toString(i),
					UNINPUT);
			if (recent_code == code) {
				recent = i;
				i = RECENT_NUMS;
			}
		}

		// shift the recent entries down to make room at the top
		for (i = recent; i > 0; --i) {
			editor.putInt("recent" + Integer.toString(i), settings.getInt(
					"recent" + Integer.toString(i - 1), UNINPUT));
		}

		editor.putInt("recent" + Integer.toString(0), code);
		editor.commit();

		// map the grid position onto the private-use emoji code blocks
		if (code < 90) {
			code += 0xE001;
		} else if (code < 180) {
			code += 0xE101 - 90;
		} else if (code < 263) {
			code += 0xE201 - 180;
		} else if (code < 340) {
			code += 0xE301 - 263;
		} else if (code < 416) {
			code += 0xE401 - 340;
		} else if (code < 471) {
			code += 0xE501 - 416;
		} else {
			code = 0;
		}
		return code;
	}

	/**
	 * When attached to a view, this closes the picker without setting a result.
	 */
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Finishing with RESULT_OK hands the combined string back to the caller under replace_key.
	 */
	private void replace(String string) {
		Intent result = new Intent();
		result.putExtra(REPLACE_KEY, string);

		setResult(RESULT_OK, result);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
