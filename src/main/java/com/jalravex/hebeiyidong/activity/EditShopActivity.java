/*
 * Edits the shop's profile: name, logo, WeChat id, theme, phone visibility and other contacts.
 * Initial values come from the shop JSON kept in shared preferences, and the theme radio buttons
 * are built from GetStoreThemeTask's reply. Saving validates the name, then either uploads a newly
 * picked logo first or goes straight to EditStoreTask. In the first case, the upload reply stores
 * the returned URL in storeLogo and then starts the edit. A successful edit writes the form back
 * into the stored JSON, sets MyShopFragment's refresh flag and closes the screen. Each task field
 * is non-null only while that request is pending and is cleared in the handler.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.EditStoreTask;
import com.jalravex.hebeiyidong.task.GetStoreThemeTask;
import com.jalravex.hebeiyidong.task.UploadImageTask;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FileUtils;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑店铺信息：店名、店标、微信号、主题、是否显示手机号、其他联系方式
 */
public class EditShopActivity extends FragmentActivity implements View.OnClickListener {
	/** 相册选图 */
	private static final int REQUEST_PICK_IMAGE = 0;

	private Context mContext = null;
	private SharedPreferencesHelper sharedPreferencesHelper = null;
	/**
	 * Starts as an empty object, so every optString read in initValue yields an empty string if
	 * the stored JSON is missing or fails to parse.
	 */
	private JSONObject myShopJson = new JSONObject();

	private ImageView img_logo;
	private TextView tv_set_img;
	private EditText et_store_name;
	private EditText et_wechat_id;
	private EditText et_other_contacts;
	private CheckBox cb_show_phone;
	private RadioGroup rg_theme;

	/**
	 * Holds the logo URL that gets saved. It is replaced by the uploaded image's URL before the
	 * edit request is sent.
	 */
	private String storeLogo = "";
	private String themeId = "";
	/**
	 * Bytes of a newly picked logo that has not been uploaded yet. Non-null means onSave must
	 * upload before editing.
	 */
	private byte[] logoBytes = null;

	private EditStoreTask editStoreTask = null;
	private GetStoreThemeTask getStoreThemeTask = null;
	private UploadImageTask uploadImageTask = null;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the dialog first. runEditStoreTask re-shows it for the
			// follow-up request after an upload.
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				// The payload is parsed only when present. The theme, upload and edit cases read
				// fields from it.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 45: // 主题列表
					getStoreThemeTask = null;
					onGetTheme(jsonObject.getJSONArray("Data"));
					break;
				case 46:
					getStoreThemeTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 17: // 店标上传成功，再保存店铺
					uploadImageTask = null;
					// Clearing logoBytes after taking the URL stops a later save from uploading
					// the same image again.
					storeLogo = jsonObject.getString("url");
					logoBytes = null;
					runEditStoreTask();
					break;
				case 221:
					uploadImageTask = null;
					Toast.makeText(mContext, getString(R.string.AddWishActivity_pic_error), Toast.LENGTH_SHORT).show();
					break;
				case 37: // 保存店铺
					editStoreTask = null;
					onEditStore(jsonObject);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_shop);
		mContext = this;
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.myshop_edit_shop);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		LinearLayout ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		TextView tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(R.string.common_save_info);
		tv_right_title.setOnClickListener(this);
	}

	private void initView() {
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_set_img = (TextView) findViewById(R.id.tv_set_img);
		tv_set_img.setOnClickListener(this);
		img_logo.setOnClickListener(this);
		et_store_name = (EditText) findViewById(R.id.et_store_name);
		et_wechat_id = (EditText) findViewById(R.id.et_wechat_id);
		et_other_contacts = (EditText) findViewById(R.id.et_other_contacts);
		cb_show_phone = (CheckBox) findViewById(R.id.cb_show_phone);
		rg_theme = (RadioGroup) findViewById(R.id.rg_theme);
		FontManager.changeFonts((LinearLayout) findViewById(R.id.ll_edit_shop), this, "fonts/xiyuan.ttf");
	}

	/** 初始值来自登录时保存的店铺信息 */
	private void initValue() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		try {
			myShopJson = new JSONObject(sharedPreferencesHelper.getStringValue("myshop"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		storeLogo = myShopJson.optString("storeLogo");
		themeId = myShopJson.optString("themeId");
		et_store_name.setText(myShopJson.optString("storeName"));
		et_wechat_id.setText(myShopJson.optString("weixinNum"));
		et_other_contacts.setText(myShopJson.optString("otherContacts"));
		// Compares as a string, so the stored value reads true whether it was saved as "1" or as
		// the int 1 written by onEditStore.
		cb_show_phone.setChecked("1".equals(myShopJson.optString("isShowPhoneNo")));
		if (storeLogo.length() > 0) {
			WeiApplication.getInstance().showImagge(mContext, storeLogo, img_logo);
			tv_set_img.setText(R.string.edit_shop_change_img);
		}

		// Fetches the themes after themeId is loaded, so onGetTheme can pre-check the matching
		// button.
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		getStoreThemeTask = new GetStoreThemeTask(mContext, handler);
		getStoreThemeTask.execute(new String[] { "" });
	}

	private void onGetTheme(JSONArray themes) throws JSONException {
		// Clears old buttons so a repeated reply does not add duplicates.
		rg_theme.removeAllViews();
		for (int i = 0; i < themes.length(); i++) {
			JSONObject theme = themes.getJSONObject(i);
			RadioButton rb = new RadioButton(mContext);
			// IDs start at 1, so theme index 0 gets ID 1, and each button has a distinct positive
			// ID for check and findViewById.
			rb.setId(i + 1);
			rb.setText(theme.optString("name"));
			// The tag carries the theme id that the change listener copies into themeId.
			rb.setTag(theme.optString("id"));
			rg_theme.addView(rb);
			if (theme.optString("id").equals(themeId)) {
				rg_theme.check(rb.getId());
			}
		}
		// The listener is attached after the initial check, so pre-selecting the stored theme does
		// not trigger it. themeId already holds that value anyway.
		rg_theme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View rb = group.findViewById(checkedId);
				if (rb != null) {
					themeId = rb.getTag().toString();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.img_logo:
		case R.id.tv_set_img: {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
			break;
		}
		case R.id.tv_right_title:
			onSave();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a completed pick from this screen's request that returned a content URI.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			InputStream in = null;
			try {
				Uri uri = data.getData();
				in = getContentResolver().openInputStream(uri);
				// The raw bytes are kept for upload, and a bitmap decoded from them serves only as
				// the on-screen preview.
				logoBytes = FileUtils.readBytes(in);
				Bitmap bitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
				img_logo.setImageBitmap(bitmap);
				tv_set_img.setText(R.string.edit_shop_change_img);
			} catch (Exception e) {
				e.printStackTrace();
				// On a read failure the previous logo stays in effect, because no pending bytes
				// remain.
				logoBytes = null;
				Toast.makeText(mContext, getString(R.string.AddWishActivity_load_image_error), Toast.LENGTH_SHORT).show();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void onSave() {
		String name = et_store_name.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(mContext, getString(R.string.shopName_blank), Toast.LENGTH_SHORT).show();
			return;
		}
		// The trimmed name must be 1 to 10 characters. For example, an 11-character name is
		// rejected here before any request is sent.
		if (name.length() > 10) {
			Toast.makeText(mContext, getString(R.string.RegActivity_shopname_length), Toast.LENGTH_SHORT).show();
			return;
		}
		// Refuses a second save while an upload or edit from the last save is still pending.
		if (editStoreTask != null || uploadImageTask != null) {
			Toast.makeText(mContext, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		// 换了店标先上传图片，上传成功后再保存
		if (logoBytes != null) {
			// Saving then continues when the handler receives the upload reply, not here.
			uploadImageTask = new UploadImageTask(mContext, handler, Contents.imagepath + "faceImage.jpg", logoBytes);
			uploadImageTask.execute(new String[] { "0" });
		} else {
			runEditStoreTask();
		}
	}

	private void runEditStoreTask() {
		if (editStoreTask == null) {
			// After an upload the handler has already dismissed the dialog, so it is shown again.
			// On a direct save, onSave's dialog is still up and is not shown twice.
			if (!ProgressDialogOperate.isShowing()) {
				ProgressDialogOperate.showProgressDialog(mContext, handler);
			}
			// 0:storeName,1:StoreLogo,2:weixinNum,3:themeId,4:isShowPhoneNo,5:otherContacts
			String[] params = { et_store_name.getText().toString().trim(), storeLogo,
					et_wechat_id.getText().toString().trim(), themeId,
					cb_show_phone.isChecked() ? "1" : "0", et_other_contacts.getText().toString().trim() };
			editStoreTask = new EditStoreTask(mContext, handler);
			editStoreTask.execute(params);
		}
	}

	private void onEditStore(JSONObject json) throws JSONException {
		Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
		// getString turns a numeric ResultCode into its text, so both 1000 and "1000" match.
		if (json.getString("ResultCode").equals("1000")) {
			// 更新本地保存的店铺信息，小店页头部随之刷新
			myShopJson.put("storeName", et_store_name.getText().toString().trim());
			myShopJson.put("storeLogo", storeLogo);
			myShopJson.put("weixinNum", et_wechat_id.getText().toString().trim());
			myShopJson.put("themeId", themeId);
			myShopJson.put("isShowPhoneNo", cb_show_phone.isChecked() ? 1 : 0);
			myShopJson.put("otherContacts", et_other_contacts.getText().toString().trim());
			// The stored shop JSON is overwritten, so the next visit to this screen starts from
			// the saved values.
			sharedPreferencesHelper.putStringValue("myshop", myShopJson.toString());
			MyShopFragment.isNeedRefreshMyShop = true;
			finish();
		}
	}

	/**
	 * Cancels each pending task and clears its field, so all three can be started again.
	 */
	private void stopAllTask() {
		if (editStoreTask != null) {
			editStoreTask.cancel(true);
			editStoreTask = null;
		}
		if (getStoreThemeTask != null) {
			getStoreThemeTask.cancel(true);
			getStoreThemeTask = null;
		}
		if (uploadImageTask != null) {
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		VpAux.destroyView(this);
		VpAux.destroyView(img_logo);
		super.onDestroy();
	}
}
