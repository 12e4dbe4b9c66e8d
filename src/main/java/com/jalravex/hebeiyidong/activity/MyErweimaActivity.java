/*
 * Shows the user's shop as a name plus a QR code. The shop record, saved as JSON under "myshop" in
 * shared preferences, supplies storeName and storeUrl, and createQRCode turns the URL into a
 * bitmap with ZXing. Everything is read once in onCreate, and the only interaction is the back
 * button.
 */
package com.jalravex.hebeiyidong.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的二维码：小店地址生成的二维码
 */
public class MyErweimaActivity extends FragmentActivity implements View.OnClickListener {
	/** 二维码边长（像素） */
	private static final int QR_SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_erweima);
		initTitleBar();
		initValue();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.menu_sliding_erweima);
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initValue() {
		TextView tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		FontManager.setFont(tv_store_name, this, "fonts/zhunyuan.ttf");
		// A missing or malformed "myshop" value makes the JSONObject constructor throw. The catch
		// then leaves the name and the image empty instead of crashing.
		try {
			JSONObject shopJson = new JSONObject(SharedPreferencesHelper.getInstance(this).getStringValue("myshop"));
			tv_store_name.setText(shopJson.optString("storeName"));
			String storeUrl = shopJson.optString("storeUrl");
			// optString returns an empty string for a missing storeUrl, so in that case no QR code
			// is drawn.
			if (storeUrl.length() > 0) {
				iv_image.setImageBitmap(createQRCode(storeUrl));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 文本编码为二维码图片 */
	private Bitmap createQRCode(String text) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text in the URL be encoded. MARGIN 1 keeps a quiet border one
		// module wide around the code.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		// The size is taken from the matrix, not from QR_SIZE, so the bitmap always matches what
		// the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The layout is row by row. With width 480, module (x=5, y=2) lands at index
				// 2*480+5 = 965. Set bits become black and the rest white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.iv_image));
		super.onDestroy();
	}
}
