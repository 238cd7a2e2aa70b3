/*
 * Drives the picker from the command line. main hands the text and a position list to a single
 * JUnit run. For each position, the test starts the activity with the replace intent, clicks that
 * grid cell and prints the result code, the returned text, the appended character and whether the
 * activity is closing. Each start reads the recent list that earlier picks stored, so one last
 * start prints the recent tab, turning each button's drawable id back into a grid position.
 */
package jp.calneza.site.sbemoji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, standing in for Simeji (which is not rebuilt): under Robolectric it starts sbemoji
 * with ACTION_INTERCEPT and the given text once for each given grid position, picks that position
 * and prints what comes back; then it starts once more and prints the recent tab's rows.
 * Usage: SimejiExample TEXT POSITION[,POSITION...]
 */
@RunWith(RobolectricTestRunner.class)
public class SimejiExample {
	public static void main(String[] args) {
		// args[0] and args[1] must both be present; they travel as system properties because
		// JUnitCore builds the test class itself and passes it no arguments.
		System.setProperty("sbemoji.text", args[0]);
		System.setProperty("sbemoji.positions", args[1]);
		Result result = new JUnitCore().run(SimejiExample.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static sbemoji startFromSimeji(String text) {
		Intent intent = new Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT");
		intent.addCategory("com.adamrocker.android.simeji.REPLACE");
		intent.putExtra("replace_key", text);
		return Robolectric.buildActivity(sbemoji.class, intent).setup().get();
	}

	@Test
	public void run() {
		String text = System.getProperty("sbemoji.text");
		// Commas and spaces both separate, so "0, 90 470" gives 0, 90 and 470; a leading separator
		// yields an empty piece, which makes parseInt throw and the run exit with 1.
		for (String value : System.getProperty("sbemoji.positions").split("[, ]+")) {
			int position = Integer.parseInt(value);
			sbemoji activity = startFromSimeji(text);
			GridView grid = activity.findViewById(R.id.gridview);
			grid.performItemClick(null, position, position);
			ShadowActivity shadow = shadowOf(activity);
			String returned = shadow.getResultIntent().getStringExtra("replace_key");
			// The last character of the returned text is the picked one, printed as a code point;
			// everything before it is printed as text to set beside the input.
			System.out.printf("pick %d: result %d (RESULT_OK is -1), text \"%s\" + U+%04X, closed: %b%n",
					position, shadow.getResultCode(), returned.substring(0, returned.length() - 1),
					(int) returned.charAt(returned.length() - 1), activity.isFinishing());
		}
		TableLayout recent = startFromSimeji(text).findViewById(R.id.LinearLayout02);
		System.out.println("recent tab, newest first:");
		for (int r = 0; r < recent.getChildCount(); ++r) {
			TableRow row = (TableRow) recent.getChildAt(r);
			StringBuilder line = new StringBuilder("  row " + (r + 1) + ":");
			for (int c = 0; c < row.getChildCount(); ++c) {
				int id = shadowOf(((ImageButton) row.getChildAt(c)).getDrawable()).getCreatedFromResId();
				line.append(' ').append(id - R.drawable.e001_20);
			}
			System.out.println(line);
		}
	}
}
