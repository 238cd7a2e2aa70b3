/*
 * Checks the picker under Robolectric: how the replace intent and the launcher intent resolve to
 * it, its two tabs, the character returned for each grid position, and the recent list kept in
 * shared preferences. Helpers start the activity with some text, click a cell and read back the
 * result. Every start rebuilds the recent tab from the stored list, so reading it means starting
 * again. Robolectric gives each test a fresh application, so stored picks do not carry over
 * between tests.
 */
package jp.calneza.site.sbemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class sbemojiTest {
	private static final String ACTION_INTERCEPT = "com.adamrocker.android.simeji.ACTION_INTERCEPT";

	private static Intent simejiIntent(String text) {
		return new Intent(ACTION_INTERCEPT).addCategory("com.adamrocker.android.simeji.REPLACE")
				.putExtra("replace_key", text);
	}

	private static sbemoji start(Intent intent) {
		return Robolectric.buildActivity(sbemoji.class, intent).setup().get();
	}

	/**
	 * The id passed to performItemClick equals the position, as ImageAdapter.getItemId returns.
	 */
	private static sbemoji pick(String text, int position) {
		sbemoji activity = start(simejiIntent(text));
		((GridView) activity.findViewById(R.id.gridview)).performItemClick(null, position, position);
		return activity;
	}

	private static void assertReturned(sbemoji activity, String expected) {
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(expected, shadow.getResultIntent().getStringExtra("replace_key"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Reverses ImageAdapter's numbering: a drawable built from e001_20 + 90 gives 90.
	 */
	private static int shownPosition(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId() - R.drawable.e001_20;
	}

	/** The recent tab's buttons, row by row, as grid positions. */
	private static List<List<Integer>> recentRows(sbemoji activity) {
		TableLayout table = activity.findViewById(R.id.LinearLayout02);
		List<List<Integer>> rows = new ArrayList<>();
		for (int r = 0; r < table.getChildCount(); ++r) {
			TableRow row = (TableRow) table.getChildAt(r);
			List<Integer> positions = new ArrayList<>();
			for (int c = 0; c < row.getChildCount(); ++c) {
				positions.add(shownPosition((ImageView) row.getChildAt(c)));
			}
			rows.add(positions);
		}
		return rows;
	}

	/**
	 * No cell is clicked here; the helper only reads the stored list, newest first, flattened
	 * across rows.
	 */
	private static List<Integer> recent() {
		List<Integer> all = new ArrayList<>();
		recentRows(start(simejiIntent(""))).forEach(all::addAll);
		return all;
	}

	/**
	 * Writes keys recent0 to recent(count-1) holding positions 0 to count-1, with recent0 read as
	 * the newest; commit writes at once, so the next start sees them.
	 */
	private static void storeRecent(int count) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(sbemoji.PREFS_NAME, Activity.MODE_PRIVATE).edit();
		for (int i = 0; i < count; ++i) {
			editor.putInt("recent" + i, i);
		}
		editor.commit();
	}

	@Test
	public void simejiFindsThePickerAndItOpensWithListAndRecentTabs() {
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(simejiIntent("abc"), PackageManager.MATCH_DEFAULT_ONLY);
		// The first match must be sbemoji, so the manifest must declare this action and category
		// for it.
		assertEquals(sbemoji.class.getName(), found.get(0).activityInfo.name);
		sbemoji activity = start(simejiIntent("abc"));
		ShadowTabHost tabs = shadowOf(activity.getTabHost());
		ShadowTabHost.ShadowTabSpec list = shadowOf(tabs.getSpecByTag("tab1"));
		ShadowTabHost.ShadowTabSpec recent = shadowOf(tabs.getSpecByTag("tab2"));
		assertEquals(activity.getString(R.string.tab_list), list.getIndicatorLabel());
		assertEquals(R.id.gridview, list.getContentViewId());
		assertEquals(activity.getString(R.string.tab_recent), recent.getIndicatorLabel());
		assertEquals(R.id.LinearLayout02, recent.getContentViewId());
		assertEquals("tab1", tabs.getCurrentTabSpec().getTag());
	}

	@Test
	public void listTabShowsEveryEmojiAndReturnsTheTappedOne() {
		sbemoji activity = start(simejiIntent("abc"));
		GridView grid = activity.findViewById(R.id.gridview);
		assertEquals(471, grid.getAdapter().getCount());
		for (int p = 0; p < 471; ++p) {
			// Every cell maps back to its own position, which fails if the drawable ids stop being
			// consecutive.
			assertEquals(p, shownPosition((ImageView) grid.getAdapter().getView(p, null, grid)));
		}
		grid.performItemClick(null, 90, 90);
		// Position 90 returns the input text with U+E101 appended, and that pick becomes the only
		// recent entry.
		assertReturned(activity, "abc\uE101");
		assertEquals(Arrays.asList(90), recent());
	}

	@Test
	public void recentTabReturnsAnEarlierPickAndMovesItToTheFront() {
		pick("abc", 0);
		pick("abc", 90);
		pick("abc", 470);
		sbemoji activity = start(simejiIntent("xyz"));
		assertEquals(Arrays.asList(Arrays.asList(470, 90, 0)), recentRows(activity));
		TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.LinearLayout02)).getChildAt(0);
		((ImageButton) row.getChildAt(2)).performClick();
		assertReturned(activity, "xyz\uE001");
		assertEquals(Arrays.asList(0, 470, 90), recent());
	}

	@Test
	public void launcherOpensTheLayoutWithoutSimejiTabsAndReturnsNothing() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		assertEquals(sbemoji.class.getName(), info.activityInfo.name);
		assertEquals(R.drawable.icon, info.activityInfo.applicationInfo.icon);
		sbemoji activity = start(launcher);
		// Without the intercept action no tabs or adapter are set up, and the activity stays open
		// with the cancelled result.
		assertNull(shadowOf(activity.getTabHost()).getSpecByTag("tab1"));
		assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void eachBlockStartsAndEndsOnItsOwnCharacter() {
		// Each pair is a grid position and the character it returns; 89 gives U+E05A and 90 gives
		// U+E101, so the mapping is not one fixed offset.
		int[][] cases = {{0, 0xE001}, {89, 0xE05A}, {90, 0xE101}, {179, 0xE15A}, {180, 0xE201},
				{262, 0xE253}, {263, 0xE301}, {339, 0xE34D}, {340, 0xE401}, {415, 0xE44C},
				{416, 0xE501}, {470, 0xE537}};
		for (int[] c : cases) {
			assertReturned(pick("", c[0]), String.valueOf((char) c[1]));
		}
	}

	@Test
	public void repeatingTheNewestPickLeavesNoDuplicate() {
		pick("", 5);
		pick("", 6);
		// Picking the newest entry again keeps a single copy.
		pick("", 6);
		assertEquals(Arrays.asList(6, 5), recent());
	}

	@Test
	public void aThirtySixthPickDropsTheOldestAndRowsHoldSeven() {
		// With 35 stored entries (0 to 34), one more pick makes 36; the list keeps 35, with 100
		// first and 33 last, so 34 is dropped.
		storeRecent(35);
		pick("", 100);
		List<List<Integer>> rows = recentRows(start(simejiIntent("")));
		assertEquals(5, rows.size());
		List<Integer> all = new ArrayList<>();
		for (List<Integer> row : rows) {
			assertEquals(7, row.size());
			all.addAll(row);
		}
		assertEquals(100, (int) all.get(0));
		assertEquals(33, (int) all.get(34));
	}

	@Test
	public void aPartRowFollowsTheFullOnes() {
		storeRecent(8);
		// Eight entries fill one row of seven and leave a row of one, in stored order.
		assertEquals(Arrays.asList(Arrays.asList(0, 1, 2, 3, 4, 5, 6), Arrays.asList(7)),
				recentRows(start(simejiIntent(""))));
	}
}
