/*
 * Shows a grid of style templates passed in by the caller and returns the one tapped. The grid's
 * adapter is attached only after the first template's image has loaded or failed, through the
 * image loader's callback, so the grid stays empty until then. The chosen template, its index and
 * the category id go back as the result.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.StyleTemplate;
import com.dorvevik.mind.loader.ImageLoader2;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

public class CustomizeStylesActivity extends BaseActivity {
	GridView gridView;
	StyleAdapter adapter;
	ArrayList styles = new ArrayList();
	String pageName = "CustomizeStylesActivity";
	int categoryId;
	/**
	 * Index of the highlighted cell; it is 0 until a cell is tapped, which also closes the screen.
	 */
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_styles);
		categoryId = getIntent().getIntExtra("id", 0);
		setTitle("选择模板");
		gridView = (GridView) findViewById(R.id.grid);
		// The list comes from the caller's "data" extra. If it is missing or empty,
		// loadFirstTemplate returns early and no adapter is ever set.
		styles = (ArrayList) getIntent().getSerializableExtra("data");
		adapter = new StyleAdapter(this);
		gridView.setOnItemClickListener(new StyleItemClickListener(this));
		loadFirstTemplate();
	}

	public void loadFirstTemplate() {
		if (styles == null || styles.size() == 0) {
			return;
		}
		StyleTemplate tmpl = (StyleTemplate) styles.get(0);
		ImageLoader2.getInstance().load(tmpl.getImageUrl(),
				new TemplateLoadCallback(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/** The templates as pictures with their names. */
	static class StyleAdapter extends android.widget.BaseAdapter {
		final CustomizeStylesActivity a;

		StyleAdapter(CustomizeStylesActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.styles == null ? 0 : a.styles.size();
		}

		@Override
		public Object getItem(int position) {
			return a.styles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			// A cell is a vertical layout with the picture at child 0 and the name at child 1;
			// recycled cells are read by those positions.
			android.widget.LinearLayout cell = (android.widget.LinearLayout) convertView;
			if (cell == null) {
				cell = new android.widget.LinearLayout(a);
				cell.setOrientation(android.widget.LinearLayout.VERTICAL);
				android.widget.ImageView image = new android.widget.ImageView(a);
				image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new android.widget.LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) (140 * a.getResources().getDisplayMetrics().density)));
				android.widget.TextView name = new android.widget.TextView(a);
				name.setGravity(android.view.Gravity.CENTER);
				cell.addView(name);
			}
			StyleTemplate tmpl = (StyleTemplate) a.styles.get(position);
			com.bumptech.glide.Glide.with(a).load(tmpl.getImageUrl()).into((android.widget.ImageView) cell.getChildAt(0));
			((android.widget.TextView) cell.getChildAt(1)).setText(tmpl.getStyleName());
			// The selected position gets a translucent tint; other cells are cleared, so a
			// recycled cell loses an old tint.
			cell.setBackgroundColor(position == a.position ? 0x33FF5A5F : 0);
			return cell;
		}
	}

	/** A template is chosen: it goes back to the customizing screen with its place in the list. */
	static class StyleItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final CustomizeStylesActivity a;

		StyleItemClickListener(CustomizeStylesActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
			a.position = position;
			// The customizing screen reads only the "data" extra; position and id are sent as
			// well.
			a.setResult(RESULT_OK, new android.content.Intent().putExtra("data", (StyleTemplate) a.styles.get(position))
					.putExtra("position", position).putExtra("id", a.categoryId));
			a.finish();
		}
	}

	/** The grid shows once the first template's picture is at hand (or could not be had). */
	static class TemplateLoadCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
		final CustomizeStylesActivity a;

		TemplateLoadCallback(CustomizeStylesActivity a) {
			this.a = a;
		}

		@Override
		public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
			show();
		}

		@Override
		public void onLoadingFailed(String imageUri, android.view.View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			show();
		}

		final void show() {
			// Both outcomes call this, and it skips a closing screen and sets the adapter only
			// once.
			if (!a.isFinishing() && a.gridView.getAdapter() == null) {
				a.gridView.setAdapter(a.adapter);
			}
		}
	}
}
