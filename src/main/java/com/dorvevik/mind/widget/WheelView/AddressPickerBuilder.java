package com.dorvevik.mind.widget.WheelView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet to pick a shipping region: three wheels (province, city, district) filled from
 * the asset "shopAddressCity.json" ({"data": [{"id", "name", "cities": [{"id", "name", "areas":
 * [{"id", "name"}]}]}]}); a province's cities and a city's districts follow the wheel above. 确定
 * reports the names and ids of the three and the full text "province city district" to the
 * listener and closes.
 */
public class AddressPickerBuilder {

	public interface OnLocationSelectListener {
		void onSaveLocation(String address_all, String province_name, String city_name, String area_name,
				String province_id, String city_id, String area_id);
	}

	/** The asset the regions are read from. */
	public static final String ASSET_NAME = "shopAddressCity.json";

	private final Dialog dialog;
	private final List<Region> provinces;
	private final WheelView provinceWheel;
	private final WheelView cityWheel;
	private final WheelView areaWheel;
	private OnLocationSelectListener listener;

	public static AddressPickerBuilder create(Context context) {
		return new AddressPickerBuilder(context);
	}

	private AddressPickerBuilder(Context context) {
		provinces = loadRegions(context);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = flatButton(context, "取消");
		Button confirm = flatButton(context, "确定");
		TextView title = new TextView(context);
		title.setText("选择地区");
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		bar.addView(cancel);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(confirm);
		root.addView(bar);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		provinceWheel = new WheelView(context);
		cityWheel = new WheelView(context);
		areaWheel = new WheelView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		wheels.addView(provinceWheel, lp);
		wheels.addView(cityWheel, new LinearLayout.LayoutParams(lp));
		wheels.addView(areaWheel, new LinearLayout.LayoutParams(lp));
		root.addView(wheels);

		provinceWheel.setAdapter(new ArrayWheelAdapter(names(provinces)));
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateAreas();
			}
		});
		updateCities();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
				dialog.dismiss();
			}
		});

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setOnLocationSelectListener(OnLocationSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private Region selected(List<Region> list, WheelView wheel) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(Math.min(wheel.getCurrentItem(), list.size() - 1));
	}

	private void updateCities() {
		Region province = selected(provinces, provinceWheel);
		List<Region> cities = province == null ? new ArrayList<Region>() : province.children;
		cityWheel.setAdapter(new ArrayWheelAdapter(names(cities)));
		cityWheel.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		Region province = selected(provinces, provinceWheel);
		Region city = province == null ? null : selected(province.children, cityWheel);
		List<Region> areas = city == null ? new ArrayList<Region>() : city.children;
		areaWheel.setAdapter(new ArrayWheelAdapter(names(areas)));
		areaWheel.setCurrentItem(0);
	}

	private void report() {
		Region province = selected(provinces, provinceWheel);
		Region city = province == null ? null : selected(province.children, cityWheel);
		Region area = city == null ? null : selected(city.children, areaWheel);
		if (province == null || city == null || area == null || listener == null) {
			return;
		}
		listener.onSaveLocation(province.name + " " + city.name + " " + area.name, province.name, city.name,
				area.name, province.id, city.id, area.id);
	}

	private static Button flatButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return button;
	}

	private static String[] names(List<Region> regions) {
		String[] names = new String[regions.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = regions.get(i).name;
		}
		return names;
	}

	/** The regions of the asset; an empty list when it is missing or unreadable. */
	private static List<Region> loadRegions(Context context) {
		List<Region> result = new ArrayList<Region>();
		try {
			InputStream in = context.getAssets().open(ASSET_NAME);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			JSONArray data = json.optJSONArray("data");
			parse(data, result, "cities");
		} catch (Exception e) {
			// Without regions the wheels stay empty and 确定 reports nothing.
		}
		return result;
	}

	private static void parse(JSONArray array, List<Region> into, String childKey) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Region region = new Region(obj.optString("id"), obj.optString("name"));
			if (childKey != null) {
				parse(obj.optJSONArray(childKey), region.children, "cities".equals(childKey) ? "areas" : null);
			}
			into.add(region);
		}
	}

	/** A province, city or district with its sub-regions. */
	private static class Region {
		final String id;
		final String name;
		final List<Region> children = new ArrayList<Region>();

		Region(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
