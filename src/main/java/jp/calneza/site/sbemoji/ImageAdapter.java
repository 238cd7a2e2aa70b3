/*
 * Fills the list tab's grid with 471 cells, each an ImageView showing the drawable whose id is the
 * first emoji's id plus the cell's position, so those drawables must keep consecutive ids.
 */
package jp.calneza.site.sbemoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The list tab's adapter: one cell for each of the 471 emoji, whose drawables have consecutive ids
 * from R.drawable.e001_20.
 */
public class ImageAdapter extends BaseAdapter {
	private static final int EMOJI_NUMS = 471;
	private Context mContext;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return EMOJI_NUMS;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
		} else {
			imageView = (ImageView) convertView;
		}
		// Recycled views are reused without resetting, so every call must set the drawable; for
		// example, position 2 shows e001_20 + 2.
		imageView.setImageResource(R.drawable.e001_20 + position);
		return imageView;
	}
}
