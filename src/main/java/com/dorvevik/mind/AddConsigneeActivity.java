/*
 * A form for adding or editing either a delivery recipient (consignee mode, the default) or a
 * plain contact. onCreate reads the intent extras and then loads the form at once, or first starts
 * login when this is not a quick purchase (goodsId 0) and the user is logged out. In consignee
 * mode loadData requests the area list, and the resulting area data fills a three-level province,
 * city and district picker; unless global is set, the picker is narrowed to the cities in
 * selectedGoodsIds. validateAndSave checks the fields and builds the entity, fetching the freight
 * first unless withoutFare is set. saveConsignee then either posts it to the API, when the user
 * has a bound phone, or returns it to the caller as the activity result.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ABaseApiCallback;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.model.JsonHelper;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.AddressCity;
import com.dorvevik.mind.entity.AddressData;
import com.dorvevik.mind.entity.AddressProvince;
import com.dorvevik.mind.entity.AreaSelection;
import com.dorvevik.mind.entity.CityEntity;
import com.dorvevik.mind.entity.Consignee;
import com.dorvevik.mind.entity.ContactPerson;
import com.dorvevik.mind.entity.SimpleConsignee;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.AssetReader;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.AreaPicker;
import com.dorvevik.mind.view.OnAreaSelectListener;
import com.dorvevik.mind.view.OnWheelChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the contact row, the area text and the submit button through the shared
 * onClick switch.
 */
public class AddConsigneeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView shanSongTip;
	private TextView nameLabel;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText backupPhoneEdit;
	private LinearLayout areaLayout;
	/**
	 * True (the default when the extra is absent) for a recipient with area, street and send type;
	 * false for a contact with only a name and phone.
	 */
	private boolean consigneeMode;
	/**
	 * When true the picker offers every province; otherwise only the provinces and cities of the
	 * ids in selectedGoodsIds, or of cityId alone.
	 */
	private boolean global;
	TextView areaText;
	EditText streetEdit;

	// 收货地址信息, 最外层数据
	AddressData addressData;

	// 省级选择
	String[] provinceNames;

	// 地级市选择
	String[] cityNames;

	// 县级市/区选择
	String[] districtNames;

	/**
	 * Stays null until a district is picked or an edited consignee is loaded; validateAndSave
	 * refuses to save while it is null.
	 */
	AreaSelection areaSelection;// 区县id和名字

	// 是否支持闪送
	private boolean supportShanSong;
	// 进入此页面时选中的城市id
	int cityId;
	// 进入此页面时选中的商品id
	int goodsId;
	private int unitId;
	/**
	 * When true the freight request is skipped and the consignee is saved directly.
	 */
	private boolean withoutFare;
	TextView changeCityLink;

	/**
	 * Request code for the login started from onCreate; onActivityResult matches it to finish once
	 * the user is logged in.
	 */
	private final int loginRequestCode = 0x4444;

	/**
	 * 0 adds a new entity and 1 edits one; it is set to 1 when a "data" extra is present and picks
	 * the add or update API call.
	 */
	private int editMode;

	private String cityTip = "你选择的是为[%s]提供的商品。如果要选择其他地区的礼品，请到主界面商店页点击城市切换按钮切换到相应地区。";

	/**
	 * Its entries are used as city ids: they are looked up with getCityById and in the address
	 * data's city-id map.
	 */
	private ArrayList selectedGoodsIds = new ArrayList();

	String pageName = "AddConsigneeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the inflated views pick it up.
		setTheme(ThemeUtils.getThemeId(this.getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_consignee);
		consigneeMode = getIntent().getBooleanExtra("consignee", true);
		supportShanSong = getIntent().getBooleanExtra("supportShanSong", false);
		// In contact mode the express-delivery and normal-delivery sections are hidden.
		findViewById(R.id.shansongLayout).setVisibility(
				consigneeMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.sendNormalLayout).setVisibility(
				consigneeMode ? View.VISIBLE : View.GONE);
		normalCheckBox = (CheckBox) findViewById(R.id.checkBox_send_normal);
		expressCheckBox = (CheckBox) findViewById(R.id.checkBox_send_express);
		// These two listeners make the boxes mutually exclusive, but both may still be unchecked,
		// which saves send type 0.
		normalCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							expressCheckBox.setChecked(false);
						}
					}
				});
		expressCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							normalCheckBox.setChecked(false);
						}
					}
				});
		withoutFare = getIntent().getBooleanExtra("withoutFare", false);
		cityId = getIntent().getIntExtra("cityId", 0);
		goodsId = getIntent().getIntExtra("goodsId", 0);
		unitId = getIntent().getIntExtra("unitId", 0);
		global = getIntent().getBooleanExtra("global", false);
		// May be null when the caller passes no list; loadData and refreshPicker both test for
		// that.
		selectedGoodsIds = getIntent().getIntegerArrayListExtra("datas");
		// A quick purchase skips the login check. A logged-out user instead gets LoginActivity,
		// and loadData is not run here.
		if (goodsId != 0) { // 购买商品（处于快捷购买过程中）
			loadData();
		} else {
			if (!isLoggedIn()) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(intent, loginRequestCode);
			} else {
				loadData();
			}
		}
	}

	public void loadData() {

		// initViews runs first because fillFields and the mode branches below write into the views
		// it binds.
		initViews();
		// A "data" extra switches to edit mode. A Consignee also replaces cityId and the province
		// and city names that the picker and the form use.
		Serializable obj = getIntent().getSerializableExtra("data");
		if (obj != null) {
			editMode = 1;
			if (obj instanceof Consignee) {

				consignee = (Consignee) obj;
				cityId = consignee.getCityId();
				provinceName = consignee.getProvinceName();
				cityName = consignee.getCityName();

			} else if (obj instanceof SimpleConsignee) {
				simpleConsignee = (SimpleConsignee) obj;
			}
		}

		// A URI with an "intent" query parameter carries JSON that overrides cityId, goodsId,
		// unitId, global and withoutFare. The flags count as true only when they equal 1, missing
		// keys read as 0, and a parse error is printed and ignored.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String intentStr = uri.getQueryParameter("intent");
			if (StringUtils.isNotEmpty(intentStr)) {
				try {
					JSONObject json = new JSONObject(intentStr);
					cityId = json.optInt("cityId");
					goodsId = json.optInt("goodsId");
					unitId = json.optInt("unitId");
					global = json.optInt("global") == 1;
					withoutFare = json.optInt("withoutFare") == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		TextView tipTv = (TextView) findViewById(R.id.tipTv);
		// The tip appears only for non-global shopping with ids. With one id it names that city
		// and is hidden when the city is unknown or unnamed; with several ids it shows a general
		// notice.
		if (!global && selectedGoodsIds != null && selectedGoodsIds.size() != 0) {
			tipTv.setVisibility(View.VISIBLE);
			if (selectedGoodsIds.size() == 1) {// 只能选择单个城市的商品
				CityDao dao = CityDao.getInstance(getApplicationContext());
				CityEntity cityEntity = dao.getCityById((Integer) selectedGoodsIds.get(0));
				if (cityEntity != null) {
					tipTv.setText("您选择的是为【" + cityEntity.getName()
							+ "】提供的商品。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
				}
				tipTv.setVisibility((cityEntity != null && !StringUtils
						.isEmpty(cityEntity.getName())) ? View.VISIBLE : View.GONE);
			} else {
				tipTv.setText("您选择的商品仅在部分城市提供。如果要选择其他地区的商品，请到商店主页点击左上角按钮更换城市。");
			}
		} else {
			tipTv.setVisibility(View.GONE);
		}

		// The picker is created before the area request is sent, because the request's callback
		// calls refreshPicker, which fills this picker.
		if (consigneeMode) {
			// 初始化地址选择控件
			areaPicker = new AreaPicker(this, "选择配送区域");
			ApiClient.getAreaList(PrefUtils.getAreaRequestParam(getApplicationContext()), areaCallback);

			if (obj == null) {
				setTitle("添加收货信息");
			} else {
				setTitle("修改收货信息");
				// When editing, the stored district is preset, so the form validates without
				// reopening the picker.
				areaSelection = new AreaSelection(
						consignee.getDistrictId(), consignee.getDistrictName());
				normalCheckBox.setChecked(consignee.getSendType() == 1);
				expressCheckBox.setChecked(consignee.getSendType() == 2);
				fillFields();
			}
			bindPicker();
		} else {
			findViewById(R.id.loginLayout).setVisibility(View.GONE);
			tipTv.setVisibility(View.GONE);
			nameLabel.setText("联系人姓名：");
			nameEdit.setHint("请填写订购人姓名");
			if (obj == null) {
				setTitle("添加联系人信息");
			} else {
				setTitle("修改联系人信息");
				fillFields();
			}

			// A "consigneeData" extra prefills the name and phone, overwriting what fillFields
			// wrote.
			Consignee consigneeEntity = (Consignee) this
					.getIntent().getSerializableExtra("consigneeData");
			if (consigneeEntity != null) {
				nameEdit.setText(consigneeEntity.getName());
				phoneEdit.setText(consigneeEntity.getPhone());
			}
		}
	}

	// 绑定选择器
	private void bindPicker() {
		// Changing the city reloads the district wheel at index 0; changing the province reloads
		// the cities and then the first city's districts.
		areaPicker.setOnCityChangedListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AreaPicker wheel, int oldValue, int newValue) {
				districtNames = getDistrictNames(addressData,
						cityNames[newValue]);
				areaPicker.setDistricts(districtNames, 0);
			}
		});
		areaPicker.setOnProvinceChangedListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AreaPicker wheel, int oldValue, int newValue) {
				cityNames = getAreaNames(addressData, provinceNames[newValue]);
				districtNames = getDistrictNames(addressData, cityNames[0]);
				areaPicker.setCities(cityNames, 0);
				areaPicker.setDistricts(districtNames, 0);
			}
		});
		areaPicker.setOnDistrictChangedListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AreaPicker wheel, int oldValue, int newValue) {
				// nothing to do
			}
		});
		areaPicker.setOnAreaSelectListener(new OnAreaSelectListener() {

			@Override
			public void onAreaSelected(AreaPicker wheel, int wheelIndex, int val) {
				// The district is looked up by its city's name and its own. An unknown name yields
				// null, and validation then asks for an area again.
				AreaSelection district = getAreaSelection(addressData,
						cityNames[wheel.getCurrentIndex(AreaPicker.WHEEL_CITY)], districtNames[val]);
				areaSelection = district;
				// The chosen province and city names are kept for validateAndSave, which copies
				// them into the consignee.
				provinceName = provinceNames[wheel.getCurrentIndex(AreaPicker.WHEEL_PROVINCE)];
				cityName = cityNames[wheel.getCurrentIndex(AreaPicker.WHEEL_CITY)];
			}

			@Override
			public void onIndexChanged(AreaPicker wheel, int startName, int val) {
				// nothing to do
			}

			@Override
			public void onNameSelected(AreaPicker wheel, String startName, int val) {
				// nothing to do
			}

		});
	}

	// //////////////////////////// 数据预处理 ////////////////////////////
	/**
	 * 获得传入省份对应的市名
	 */
	private String[] getAreaNames(AddressData addressData, String province) {
		// The province must be a key of the province map; the returned names are whatever list
		// that entry currently holds, which may already be narrowed by refreshPicker.
		AddressProvince e = (AddressProvince) addressData.getProvinceMap().get(
				province);
		return e.getCityNames();
	}

	/**
	 * 获得传入城市对应的县名
	 */
	final String[] getDistrictNames(AddressData addressData, String city) {
		AddressCity d = (AddressCity) addressData
				.getCityMap().get(city);
		return d.getDistrictNames();
	}

	/**
	 * 根据传入的城市名和区县名取得对应的AreaSelection
	 */
	final AreaSelection getAreaSelection(AddressData addressData,
			String city, String area) {
		// The area map is keyed by "city/district"; for example, city "A" and district "B" are
		// looked up under "A/B".
		return (AreaSelection) addressData.getAreaMap().get(city + "/" + area);
	}

	String provinceName;
	String cityName;
	CheckBox normalCheckBox;
	CheckBox expressCheckBox;

	// 未找到时返回数组长度
	private int indexOf(String[] names, String key) {
		if (names != null) {
			for (int i = 0, l = names.length; i < l; i++) {
				if (names[i].equals(key)) {
					return i;
				}
			}
			return names.length;
		}
		return 0;
	}

	final int getDistrictIndex(AddressData addressData, String name) {
		// Returns the index stored on the city entry found by name in the city map.
		return ((AddressCity) addressData.getCityMap().get(name))
				.getIndex();
	}

	// //////////////////////////// 数据预处理 结束 ////////////////////////////

	Consignee consignee;
	private SimpleConsignee simpleConsignee;

	/**
	 * 用收货地址信息填充表单
	 */
	private void fillFields() {
		if (consignee != null) {
			nameEdit.setText(consignee.getName());
			// Places the cursor after the prefilled name.
			nameEdit.setSelection(consignee.getName().length());
			phoneEdit.setText(consignee.getPhone());
			streetEdit.setText(consignee.getStreet());
			backupPhoneEdit.setText(consignee.getBackupPhone());
			// The displayed area joins the province, the city and the district, separated by
			// spaces.
			areaText.setText(consignee.getProvinceName() + " " + cityName + " "
					+ consignee.getDistrictName());
		} else if (simpleConsignee != null) {
			nameEdit.setText(simpleConsignee.getName());
			phoneEdit.setText(simpleConsignee.getPhone());
		}
	}

	AreaPicker areaPicker;

	/**
	 * 根据addressData重新配置Picker
	 */
	public void refreshPicker() {
		// Nothing happens until address data exists; both loadAddressData and the area callback
		// call this method.
		if (addressData != null) {
			int provinceIndex = 0;
			int cityIndex = 0;
			int districtIndex = 0;
			Serializable obj = getIntent().getSerializableExtra("data");
			// In global mode the wheels start at the first province, its first city and that
			// city's first district. When editing, the stored names are located instead.
			if (global) {
				provinceNames = addressData.getProvinceNames();
				cityNames = getAreaNames(addressData, provinceNames[0]);
				districtNames = getDistrictNames(addressData, cityNames[0]);
				if (obj != null) {
					String name = consignee.getDistrictName();
					provinceIndex = indexOf(provinceNames, provinceName);
					cityNames = getAreaNames(addressData, provinceName);
					cityIndex = indexOf(cityNames, cityName);
					districtNames = getDistrictNames(addressData, cityName);
					districtIndex = indexOf(districtNames, name);
				}
			} else {
				// Without a list of ids, the single cityId from the intent or the edited consignee
				// is used as the list.
				if (selectedGoodsIds == null || selectedGoodsIds.size() == 0) {
					selectedGoodsIds = new ArrayList();
					selectedGoodsIds.add(Integer.valueOf(cityId));
				}
				ArrayList newProvinceName = new ArrayList();
				// 用于展示的所有城市名
				ArrayList showCityNames = new ArrayList();
				for (Integer id : (ArrayList<Integer>) selectedGoodsIds) {
					String city = addressData.getCityName(id);
					showCityNames.add(city);
				}

				// Each province is handled once, at its first matching id. Its city list is cut
				// down to names that contain one of the shown city names (for example, "Ab" is
				// kept for the shown name "A"). setCityNames writes this back into addressData, so
				// later getAreaNames calls see the narrowed list.
				for (Integer id : (ArrayList<Integer>) selectedGoodsIds) {
					AddressCity city = (AddressCity) addressData.getCityIdMap()
							.get(id);
					if (city != null) {
						AddressProvince pro = city.getProvince();
						if (pro != null
								&& !newProvinceName.contains(pro.getName())) {
							newProvinceName.add(pro.getName());
							// 添加对应的市
							for (String key : (Set<String>) addressData
									.getProvinceMap().keySet()) {
								if (key.equals(pro.getName())) {
									// 从showCityNames中取出当前pro对应的City.
									AddressProvince proInList = (AddressProvince) addressData
											.getProvinceMap()
											.get(key);
									String[] str = proInList
											.getCityNames();
									ArrayList availableCity = new ArrayList();
									for (String s : str) {
										for (Object entity : showCityNames) {
											if (s.contains((String) entity)) {
												availableCity.add(s);
											}
										}
									}
									String[] availableCity1 = new String[availableCity
											.size()];
									for (int j = 0; j < availableCity.size(); j++) {
										availableCity1[j] = (String) availableCity
												.get(j);
									}
									proInList
											.setCityNames(availableCity1);
								}
							}
						}

					}
				}
				// Provinces keep the order in which they first appear in the id list.
				provinceNames = new String[newProvinceName.size()];
				for (int i = 0; i < newProvinceName.size(); i++) {
					provinceNames[i] = (String) newProvinceName.get(i);
				}
				// At least one province must have been found. Selection starts at the first
				// province and city; when editing, only the district index is restored.
				cityNames = getAreaNames(addressData, provinceNames[0]);// 二级城市
				districtNames = getDistrictNames(addressData, cityNames[0]);// 三级城市
				if (obj != null) {
					String name = consignee.getDistrictName();
					districtIndex = indexOf(districtNames, name);
				}
			}
			// The three arrays and their start indices are pushed to the wheels in province, city,
			// district order.
			areaPicker.setProvinces(provinceNames, provinceIndex);
			areaPicker.setCities(cityNames, cityIndex);
			areaPicker.setDistricts(districtNames, districtIndex);
		}
	}

	/**
	 * On success the raw JSON is cached in prefs, and loadAddressData reparses the cached copy.
	 * The picker is therefore refreshed twice before the loaded flag is set. A parse failure or a
	 * request error also falls back to loadAddressData.
	 */
	private ApiCallback areaCallback = new ABaseApiCallback() {
		@Override
		public void success(int code, JSONArray array, JSONObject rawJson) {
			try {
				JsonHelper jsonHelper = new JsonHelper();
				addressData = jsonHelper.parseAddressArray(array);
				// 保存区域信息
				PrefUtils.saveAreaData(getApplicationContext(), rawJson.toString());

				loadAddressData();
				refreshPicker();

				PrefUtils.setAreaDataLoaded(getApplicationContext(), true);
			} catch (JSONException e) {
				loadAddressData();
			}
		}

		@Override
		public void error(int code, String rawMessage) {
			loadAddressData();
		};
	};

	/**
	 * 加载收货地址信息
	 */
	protected void loadAddressData() {
		// 优先使用缓存的区域信息
		if (StringUtils.isNotEmpty(PrefUtils.getAreaData(getApplicationContext()))) {
			try {
				addressData = new JsonHelper()
						.parseAddressData(PrefUtils.getAreaData(getApplicationContext()));
			} catch (JSONException e) {
				try {
					addressData = new JsonHelper()
							.parseAddressData(AssetReader.readAsset(getApplicationContext(),
									"shopAddressCity.json"));
				} catch (JSONException e1) {
					showShortToast("未知错误");
					finish();
				}
			}
		} else {// 没有缓存则使用本地文件
			try {
				addressData = new JsonHelper()
						.parseAddressData(AssetReader.readAsset(getApplicationContext(),
								"shopAddressCity.json"));
			} catch (JSONException e) {
				showShortToast("未知错误");
				finish();
			}

		}
		refreshPicker();
	}

	private void initViews() {
		// The login banner shows only while logged out. Its button opens LoginActivity and
		// finishes this form, unlike the onCreate path, which waits for a result.
		findViewById(R.id.loginLayout).setVisibility(
				isLoggedIn() ? View.GONE : View.VISIBLE);
		findViewById(R.id.loginBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AddConsigneeActivity.this,
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						startActivity(intent);
						finish();
					}
				});
		// This row is the contactContentRow, whose click opens the contact picker and not the area
		// picker.
		areaLayout = (LinearLayout) findViewById(R.id.contactContentRow);
		shanSongTip = (TextView) findViewById(R.id.shansongLayout);

		nameLabel = (TextView) findViewById(R.id.nameLabel);
		nameEdit = (EditText) findViewById(R.id.name);
		phoneEdit = (EditText) findViewById(R.id.phone);
		backupPhoneEdit = (EditText) findViewById(R.id.backupPhone);
		areaLayout.setOnClickListener(this);
		view = (Button) findViewById(R.id.submitBtn);
		view.setOnClickListener(this);
		if (consigneeMode) {
			areaText = (TextView) findViewById(R.id.areaText);
			areaText.setOnClickListener(this);
			streetEdit = (EditText) findViewById(R.id.streetEdit);
			changeCityLink = (TextView) findViewById(R.id.changeCityLink);
			// The change-city link shows only during a quick purchase, and tapping it just closes
			// this form.
			changeCityLink.setVisibility(goodsId == 0 ? View.GONE : View.VISIBLE);
			// 添加下划线
			changeCityLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			streetEdit.addTextChangedListener(nameWatcher);
			changeCityLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			findViewById(R.id.sendWayLayout).setVisibility(View.GONE);
			findViewById(R.id.streetRow).setVisibility(View.GONE);
			shanSongTip.setVisibility(View.GONE);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// The click is reported to the instrumentation agent before being dispatched by view id.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.contactContentRow:// 弹出联系人列表
			openContactPicker();
			break;
		case R.id.areaText:// 弹出区域选择
			showPicker();
			break;
		case R.id.submitBtn:// 保存
			validateAndSave();
			break;
		}
	}

	private TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private Button view;

	private ApiCallback shopSaveCallback = new ABaseApiCallback() {

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// Only users with a bound phone get the toast. returnResult, which sets the result
			// before finishing, runs in every case.
			if (MyApplication.getInstance().hasPhone()) {
				showShortToast("保存成功");
			}
			returnResult();
		}

		@Override
		public void error(int code, String rawMessage) {
			showShortToast("保存失败");
		}
	};
	/**
	 * Behaves like the contact callback but for consignee saves. On error only a toast is shown,
	 * and the form stays open for another try.
	 */
	private ApiCallback consigneeSaveCallback = new ABaseApiCallback() {
		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (MyApplication.getInstance().hasPhone()) {
				showShortToast("保存成功");
			}
			returnResult();
		}

		@Override
		public void error(int code, String rawMessage) {
			showShortToast("保存失败");
		}
	};

	/**
	 * 保存收货或联系人信息
	 */
	final void saveConsignee() {
		// A bound phone decides between saving on the server and returning the entity locally.
		// Without one, consignee mode returns the result directly, with the same extra and
		// animation as returnResult.
		boolean b = MyApplication.getInstance().hasPhone();
		if (consigneeMode) {
			if (b) {
				if (editMode == 0) {// 添加模式
					ApiClient.addConsignee(consignee, consigneeSaveCallback);
				} else {// 编辑模式
					ApiClient.updateConsignee(consignee, consigneeSaveCallback);
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("entity", consignee);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(
						AppUtils.getBackEnterAnim(this.getApplicationContext()),
						AppUtils.getBackExitAnim(this.getApplicationContext()));
			}
		} else {
			// 创建/更新联系人
			String name = nameEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			if (simpleConsignee == null) {
				simpleConsignee = new SimpleConsignee();
			}
			simpleConsignee.setName(name);
			simpleConsignee.setPhone(phone);
			if (b) {
				if (editMode == 0) {// 添加模式
					ApiClient.addContact(simpleConsignee, shopSaveCallback);
				} else {// 编辑模式
					ApiClient.updateContact(simpleConsignee, shopSaveCallback);
				}
			} else {
				returnResult();
			}
		}
	}

	/**
	 * 返回联系人信息并转场
	 */
	final void returnResult() {
		Intent intent = new Intent();
		// The cast gives the conditional a single Serializable type, so the putExtra(String,
		// Serializable) overload is chosen.
		intent.putExtra("entity", consigneeMode ? (Serializable) consignee : simpleConsignee);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(AppUtils.getBackEnterAnim(this.getApplicationContext()),
				AppUtils.getBackExitAnim(this.getApplicationContext()));
	}

	/**
	 * 验证各个成员的合法性. 通过返回true
	 * 
	 * @return
	 */
	private boolean validateAndSave() {
		// The checks run in order and the first failure shows a toast. The backup phone is
		// optional but must be a mobile number when given. The returned value reports only
		// validation, since saving completes later in callbacks.
		boolean isValid = true;

		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String phone2 = backupPhoneEdit.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			isValid = false;
			// An analytics event is sent when the name is left empty.
			AppUtils.onEvent(this, "fillin_action", "login");
			showShortToast("联系人姓名不可为空");
		} else if (TextUtils.isEmpty(phone)) {
			isValid = false;
			showShortToast("手机号不可为空");
		} else if (!StringUtils.isMobileNumber(phone)) {
			isValid = false;
			showShortToast("手机号码格式错误");
		} else if (StringUtils.isNotEmpty(phone2) && !StringUtils.isMobileNumber(phone2)) {
			isValid = false;
			showShortToast("备用手机号码格式错误");
		} else {
			// 验证其他成员
			if (consigneeMode) {
				if (areaSelection == null) {
					isValid = false;
					showShortToast("请选择配送区域");
				} else {
					String street = streetEdit.getText().toString().trim();
					if (TextUtils.isEmpty(street)) {
						isValid = false;
						showShortToast("请输入街道地址");
					} else {
						// Reuses the edited consignee, so fields not set below keep their values.
						if (consignee == null) {// 初始化收货信息
							consignee = new Consignee();
						}
						// Province and city come from the picker (or the edited consignee when no
						// area was picked), cityId from the state at entry.
						consignee.setProvinceName(provinceName);
						consignee.setCityName(cityName);
						consignee.setCityId(cityId);
						consignee.setStreet(street);
						consignee.setDistrictName(areaSelection.getName());
						consignee.setDistrictId(areaSelection.getId());
						consignee.setName(name);
						consignee.setPhone(phone);

						if (consigneeMode) {
							// The send type is 0 for none, 1 for normal and 2 for express.
							int sendType = 0;
							if (normalCheckBox.isChecked()) {
								sendType = 1;
							} else if (expressCheckBox.isChecked()) {
								sendType = 2;
							}
							consignee.setSendType(sendType);
						}
						consignee.setBackupPhone(phone2);
						if (withoutFare) {// 不用下单的请求
							saveConsignee();
						} else {
							// The freight request sends goods, unit, city, district id, street and
							// a 1/0 flag for express delivery. The reply's first element holds
							// freight.freight, which is stored in the static Consignee.freightTemp
							// before saving. If that path is missing, the exception is caught and
							// saveConsignee is not called.
							ApiClient.getFreight(goodsId, unitId, cityId,
									areaSelection.getId(), street, null,
									supportShanSong ? 1 : 0,
									new ApiCallback() {
										@Override
										public void success(int code,
												JSONArray data,
												JSONObject rawJson) {
											try {
												int freight = data.getJSONObject(0)
														.getJSONObject("freight")
														.getInt("freight");
												Consignee.freightTemp = freight;
												saveConsignee();
											} catch (JSONException e) {

											} catch (Exception e) {

											}
										}

										@Override
										public void error(int code,
												String rawMessage) {
											// On a freight error nothing is saved.
											showShortToast("未知错误");
										}
									});
						}
					}
				}
			} else {// 保存联系人
				saveConsignee();
			}
		}
		return isValid;
	}

	/**
	 * 弹出地址选择对话框
	 */
	private void showPicker() {
		// areaPicker exists only in consignee mode, which is also the only mode where areaText
		// gets this click handler.
		areaPicker.show();
	}

	/**
	 * 打开联系人列表
	 */
	private void openContactPicker() {
		Intent intent = new Intent();
		intent.setClass(AddConsigneeActivity.this,
				ImportFromContactActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("multiple", false);
		// 0x3333 is matched in onActivityResult to read the chosen ContactPerson.
		startActivityForResult(intent, 0x3333);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// From the contact picker, only a non-empty name or a non-empty formatted phone overwrites
		// its field.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0x3333) {
				if (data == null) {
					return;
				}
				ContactPerson person = (ContactPerson) data.getSerializableExtra("person");
				if (person == null) {
					return;
				}
				String name = person.getName();
				String tel = StringUtils.formatPhoneNumber(person.getPhone());
				if (!TextUtils.isEmpty(name)) {
					nameEdit.setText(name);
				}
				if (!TextUtils.isEmpty(tel)) {
					phoneEdit.setText(tel);
				}
			}
			// After login the activity finishes with RESULT_OK whenever the user is now logged in,
			// even if the login screen returned another code.
			if (requestCode == loginRequestCode) {
				if (isLoggedIn()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		} else if (requestCode == loginRequestCode) {
			if (isLoggedIn()) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so each visible period is counted
		// once.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
}
