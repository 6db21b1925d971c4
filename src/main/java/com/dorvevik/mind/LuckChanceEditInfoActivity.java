/*
 * Edits a Person that is handed back to the caller. It collects a name, an area picked from two
 * dialogs fed by CityDao, and an avatar taken by camera or gallery, cropped to 150x150 and saved
 * as a PNG under external storage. loadData builds the lookup maps and wires every listener once
 * the views are found. Avatar results flow through onActivityResult: requests 1 (camera) and 2
 * (gallery) start the crop under request 6, whose bitmap is saved and shown. Saving needs a
 * non-blank name and returns the Person in the "data" extra with RESULT_OK.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.ImageUtils2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LuckChanceEditInfoActivity extends Activity {
	private ImageView headIcon;

	private EditText nameEdit;

	TextView firstTextView;
	TextView secondTextView;
	TextView thirdTextView;

	private EditText firstEdit, secondEdit;

	/**
	 * Collects each edit; SaveClickListener returns it as the "data" extra.
	 */
	Person infoModel = new Person();

	/**
	 * First holds the camera's target file, then the saved PNG path. Request 1 reads it after the
	 * camera returns.
	 */
	String imagePath = "";
	/**
	 * Province names in CityDao order; the first dialog shows them with matching indexes.
	 */
	ArrayList groupNames = new ArrayList();
	/**
	 * Maps a province to its ArrayList of city names. It holds only provinces with at least one
	 * city.
	 */
	HashMap groupItems = new HashMap();
	/**
	 * Keyed by city name, not id. If two cities share a name, the one read last wins, and
	 * chooseCity uses its id.
	 */
	private HashMap itemsById = new HashMap();
	String pageName = "LuckChanceEditInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_chance_edit_info);

		headIcon = (ImageView) findViewById(R.id.profile_icon);
		nameEdit = (EditText) findViewById(R.id.first_name_edit);
		firstTextView = (TextView) findViewById(R.id.first_text);
		secondTextView = (TextView) findViewById(R.id.second_text);
		thirdTextView = (TextView) findViewById(R.id.third_text);
		firstEdit = (EditText) findViewById(R.id.first_edit);
		secondEdit = (EditText) findViewById(R.id.second_edit);

		// Must run after the findViewById calls, because loadData sets listeners on those views.
		loadData();
		onInitViews();
	}

	public void onInitViews() {

	}

	public void loadData() {

		ArrayList<City> cities = CityDao
				.getInstance(getApplicationContext()).getCities();
		for (City city : cities) {
			itemsById.put(city.getName(), city);
		}
		groupNames = CityDao.getInstance(getApplicationContext())
				.getProvinces();

		// Unchecked cast of the provinces list to String elements.
		for (String groupName : (ArrayList<String>) groupNames) {
			ArrayList<City> items = CityDao.getInstance(
					getApplicationContext()).getCitiesByProvince(groupName);
			if (items.size() > 0) {
				ArrayList item = new ArrayList();
				for (City city : items) {
					item.add(city.getName());
				}
				groupItems.put(groupName, item);
			}
		}

		firstTextView.setOnClickListener(new GroupClickListener(LuckChanceEditInfoActivity.this));

		secondTextView.setOnClickListener(new SecondClickListener(LuckChanceEditInfoActivity.this));

		headIcon.setOnClickListener(new AvatarClickListener(LuckChanceEditInfoActivity.this));

		thirdTextView.setOnClickListener(new SaveClickListener(LuckChanceEditInfoActivity.this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, and each request code matches at most one
		// branch.
		if (Activity.RESULT_OK == resultCode) {
			if (1 == requestCode) {
				// The camera writes to imagePath through EXTRA_OUTPUT, so no result data is needed
				// here.
				Uri uri = Uri.fromFile(new File(imagePath));
				// Crop it
				cropImage(uri);
			}

			if (6 == requestCode && null != data) {
				saveCroppedAvatar(data);
			}

			// The gallery returns a content Uri, which goes straight to the crop.
			if (2 == requestCode && null != data) {
				cropImage(data.getData());
			}
		}

	}

	private void saveCroppedAvatar(Intent data) {
		Bundle extras = data.getExtras();
		String dirPath = Environment.getExternalStorageDirectory().toString()
				+ "/365Xinyidiandian/headIcon";
		File headIconDir = new File(dirPath);
		if (!headIconDir.exists()) {
			// Creates the whole directory chain when it is absent.
			headIconDir.mkdirs();
		}
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".png";
		String path = dirPath + "/" + fileName;
		if (null != extras) {
			Bitmap bitmap = extras.getParcelable("data");
			if (null != bitmap) {
				try {
					ImageUtils2.saveBitmap(bitmap, path);
					imagePath = path;
					infoModel.setAvatarUrl("file://" + path);
					bitmap = BitmapFactory.decodeFile(imagePath);
					headIcon.setImageBitmap(ImageUtils2.processBitmap(bitmap));
				} catch (IOException e) {
					e.printStackTrace();
					android.widget.Toast.makeText(this, "头像保存失败", android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Requests a 1:1 crop at 150x150 with return-data true. Request 6 therefore finds the bitmap
	 * in the extras rather than in a file.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		startActivityForResult(intent, 6);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(pageName);
	}

	/** The province chosen in the first picker; the second offers its cities. */
	String province;

	/** Picks the province; its first city is taken until another is picked. */
	static class GroupClickListener implements android.view.View.OnClickListener {
		final LuckChanceEditInfoActivity a;

		GroupClickListener(LuckChanceEditInfoActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			final String[] names = (String[]) a.groupNames.toArray(new String[0]);
			new android.app.AlertDialog.Builder(a).setTitle("选择省份")
					.setItems(names, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							// Picking a province also selects its first city. For a province
							// absent from groupItems, get returns null and the previous city
							// stays.
							a.province = names[which];
							a.firstTextView.setText(a.province);
							ArrayList cities = (ArrayList) a.groupItems.get(a.province);
							if (cities != null && !cities.isEmpty()) {
								a.chooseCity((String) cities.get(0));
							}
						}
					}).show();
		}
	}

	/** Picks the city within the province. */
	static class SecondClickListener implements android.view.View.OnClickListener {
		final LuckChanceEditInfoActivity a;

		SecondClickListener(LuckChanceEditInfoActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			// Before any province is picked, or for one absent from groupItems, the user is asked
			// to pick a province first.
			ArrayList cities = a.province == null ? null : (ArrayList) a.groupItems.get(a.province);
			if (cities == null) {
				android.widget.Toast.makeText(a, "请先选择省份", android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			final String[] names = (String[]) cities.toArray(new String[0]);
			new android.app.AlertDialog.Builder(a).setTitle("选择城市")
					.setItems(names, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							a.chooseCity(names[which]);
						}
					}).show();
		}
	}

	/**
	 * Sets the shown name and the area. cityId changes only when the name is in itemsById;
	 * otherwise the previous id stays.
	 */
	final void chooseCity(String name) {
		secondTextView.setText(name);
		City city = (City) itemsById.get(name);
		infoModel.setArea(name);
		if (city != null) {
			infoModel.setCityId(city.getId());
		}
	}

	/** The avatar: a photo taken now (request 1) or one from the gallery (request 2), then cropped. */
	static class AvatarClickListener implements android.view.View.OnClickListener {
		final LuckChanceEditInfoActivity a;

		AvatarClickListener(LuckChanceEditInfoActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			new android.app.AlertDialog.Builder(a).setItems(new String[]{"拍照", "从相册选择"},
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							// Item 0 takes a photo and item 1 picks from the gallery.
							if (which == 0) {
								File dir = new File(Environment.getExternalStorageDirectory(), "365Xinyidiandian/headIcon");
								dir.mkdirs();
								// The fixed name camera.jpg means each capture overwrites the last
								// one.
								a.imagePath = new File(dir, "camera.jpg").getPath();
								Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(a.imagePath)));
								a.startActivityForResult(camera, 1);
							} else {
								Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
								pick.setType("image/*");
								a.startActivityForResult(pick, 2);
							}
						}
					}).show();
		}
	}

	/** Keeps the name and hands the edited person back. */
	static class SaveClickListener implements android.view.View.OnClickListener {
		final LuckChanceEditInfoActivity a;

		SaveClickListener(LuckChanceEditInfoActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			// Trimmed first, so a name of only spaces is rejected.
			String name = a.nameEdit.getText().toString().trim();
			if (name.length() == 0) {
				android.widget.Toast.makeText(a, "请填写名字", android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			a.infoModel.setName(name);
			// Area, city id and avatar are optional; the Person carries whatever has been set.
			a.setResult(RESULT_OK, new Intent().putExtra("data", a.infoModel));
			a.finish();
		}
	}
}
