package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.StyleTemplate;
import com.dorvevik.mind.loader.ImageLoader2;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * Lists the style templates passed in "data" for the category given in "id".
 */
public class CustomizeStylesActivity extends BaseActivity {
	GridView gridView;
	StyleAdapter adapter;
	ArrayList styles = new ArrayList();
	String pageName = "CustomizeStylesActivity";
	int categoryId;
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_styles);
		categoryId = getIntent().getIntExtra("id", 0);
		setTitle("选择模板");
		gridView = (GridView) findViewById(R.id.grid);
		styles = (ArrayList) getIntent().getSerializableExtra("data");
		adapter = new StyleAdapter(this);
		gridView.setOnItemClickListener(new StyleItemClickListener(this));
		loadFirstTemplate();
	}

	/**
	 * Only the first template's image is loaded. Nothing happens when the list is null or empty.
	 */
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

}
