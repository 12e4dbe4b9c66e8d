/*
 * Runs a wishing wall: a paged list of all wishes, a form to post one with optional pictures,
 * comment threads with replies, cancelling the user's praise and deleting the user's own wishes.
 * Each request has its own task field, non-null while it runs; one Handler dispatches every reply
 * by message code and clears that field. Wishes sit in wishJsonArray and loaded comments in
 * commentMap, keyed by wish id; replies patch these in place, and the adapter redraws from them.
 * Posting chains requests: pictures upload one at a time, their URLs are collected, and the wish
 * is sent last with that list.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.AddWishTask;
import com.jalravex.hebeiyidong.task.AddWishingWithImagesTask;
import com.jalravex.hebeiyidong.task.CancelWishingPraiseTask;
import com.jalravex.hebeiyidong.task.CommentTask;
import com.jalravex.hebeiyidong.task.CommentWishTask;
import com.jalravex.hebeiyidong.task.DeleteWishTask;
import com.jalravex.hebeiyidong.task.GetWishingWallInfoTask;
import com.jalravex.hebeiyidong.task.UploadImageTask;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.FileUtils;
import com.jalravex.hebeiyidong.util.FontManager;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 许愿墙：心愿列表、许愿（可带图片）、评论与回复、取消赞、删除自己的心愿
 */
public class AllWishActivity extends FragmentActivity implements View.OnClickListener {
	/** 每页心愿数、评论数 */
	private static final int PAGE_SIZE = 10;
	/** 相册选图 */
	private static final int REQUEST_PICK_IMAGE = 0;
	/** 评论心愿 / 回复评论 */
	private static final String REPLY_WISH = "0";
	/**
	 * Sent as the replyType of a new comment, and compared with each comment's "replyType" to
	 * decide whether to show the "reply to" name.
	 */
	private static final String REPLY_COMMENT = "1";

	private Context mContext = null;
	/** 当前用户（店主）id */
	private String myUserId = "";

	private PullToRefreshListView ll_pullview = null;
	private WishAdapter adapter = null;
	private TextView tv_null_info = null;
	private JSONArray wishJsonArray = new JSONArray();
	/**
	 * True when the running list request is a pull-up; onGetWishList then appends instead of
	 * replacing.
	 */
	private boolean isLoadMore = false;

	/** 许愿 */
	private LinearLayout wish_view_top = null;
	private EditText et_wish_title = null;
	private EditText et_wish_content = null;
	private LinearLayout ll_images = null;
	/**
	 * Picked images as raw bytes, in the order shown in ll_images. imageUrls grows in the same
	 * order as uploads finish, so imageUrls.length() is the index of the next image to send.
	 */
	private List<byte[]> imageBytes = new ArrayList<byte[]>();
	private JSONArray imageUrls = new JSONArray();

	/** 评论 */
	private LinearLayout ll_comment = null;
	private EditText et_comment = null;
	/** 每个心愿已读取的评论，按心愿id */
	private Map<String, JSONArray> commentMap = new HashMap<String, JSONArray>();
	/** 没有更多评论的心愿 */
	private List<String> commentEnd = new ArrayList<String>();
	/**
	 * commentWallId and commentAppend describe the comment request in flight; onGetCommentList
	 * uses them to file the reply under the right wish.
	 */
	private String commentWallId = null;
	private boolean commentAppend = false;
	/**
	 * Target of the comment box: wish id, whether it answers the wish or a comment, and the user
	 * being answered. showCommentBar sets them; sending and the success handler read them.
	 */
	private String replyWallId = null;
	private String replyType = REPLY_WISH;
	private String replyToUser = null;

	private GetWishingWallInfoTask getWishingWallInfoTask = null;
	private AddWishTask addWishTask = null;
	private AddWishingWithImagesTask addWishingWithImagesTask = null;
	private UploadImageTask uploadImageTask = null;
	private DeleteWishTask deleteWishTask = null;
	private CommentTask commentTask = null;
	private CommentWishTask commentWishTask = null;
	private CancelWishingPraiseTask cancelWishingPraiseTask = null;
	/**
	 * Remember which wish a pending delete or praise-cancel is for, since the Handler acts on it
	 * only after the reply.
	 */
	private String deleteWallId = null;
	private String praiseWallId = null;

	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Codes 0 and 144 are both handled as timeouts: all tasks are cancelled, which
				// also stops any half-finished image chain.
				case 0:
				case 144:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 155:
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				case 143: // 心愿列表
					getWishingWallInfoTask = null;
					onGetWishList(jsonObject);
					break;
				case 17: // 图片上传成功，继续下一张
					uploadImageTask = null;
					// Each upload appends its URL, then runUploadOrAddWish runs again. With 3
					// images the URL count goes 1, 2, 3, and the call after the third upload sends
					// the wish.
					imageUrls.put(jsonObject.getString("url"));
					runUploadOrAddWish();
					break;
				case 221:
					uploadImageTask = null;
					// A failed upload ends the chain; the URLs gathered so far are dropped by the
					// next send, which restarts from the first image.
					Toast.makeText(mContext, getString(R.string.AddWishActivity_pic_error), Toast.LENGTH_SHORT).show();
					break;
				case 147: // 许愿
					addWishTask = null;
					onAddWish(jsonObject);
					break;
				case 148:
					addWishTask = null;
					Toast.makeText(mContext, getString(R.string.AddWishActivity_send_fail), Toast.LENGTH_SHORT).show();
					break;
				case 212: // 带图片许愿
					addWishingWithImagesTask = null;
					// A null reply is handled as a failure instead of being parsed.
					if (jsonObject == null) {
						Toast.makeText(mContext, getString(R.string.AddWishActivity_send_fail), Toast.LENGTH_SHORT).show();
					} else {
						onAddWish(jsonObject);
					}
					break;
				case 149: // 删除心愿
					deleteWishTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					// The toast uses the reply; the wish with deleteWallId is then dropped locally
					// without a reload.
					onDeleteWish();
					break;
				case 150:
					deleteWishTask = null;
					Toast.makeText(mContext, getString(R.string.MyAllWishesActivity_delete_fail), Toast.LENGTH_SHORT).show();
					break;
				case 160: // 评论列表
					commentTask = null;
					onGetCommentList(jsonObject);
					break;
				case 161:
					commentTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 151: // 评论成功，重读该心愿的评论
					commentWishTask = null;
					onCommentSuccess();
					break;
				case 152:
					commentWishTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 210: // 取消赞
					cancelWishingPraiseTask = null;
					onCancelPraise();
					break;
				case 211:
					cancelWishingPraiseTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_wish);
		mContext = this;
		// The store master id is read as a long and turned into its decimal string, so it can be
		// compared with each wish's "userId" string.
		myUserId = String.valueOf(SharedPreferencesHelper.getInstance(mContext).getLongValue("storeMasterId"));
		initTitleBar();
		initView();
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		runGetWishListTask(false);
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.WishTree);
		FontManager.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		LinearLayout ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		TextView tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(R.string.AddWishActivity_wish);
		tv_right_title.setOnClickListener(this);
	}

	private void initView() {
		wish_view_top = (LinearLayout) findViewById(R.id.wish_view_top);
		et_wish_title = (EditText) findViewById(R.id.et_wish_title);
		et_wish_content = (EditText) findViewById(R.id.et_wish_content);
		ll_images = (LinearLayout) findViewById(R.id.ll_images);
		findViewById(R.id.tv_add_image).setOnClickListener(this);
		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_send_comment).setOnClickListener(this);

		tv_null_info = (TextView) findViewById(R.id.tv_null_info);
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH mode: pulling down reloads from the first wish, pulling up fetches the next page.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGetWishListTask(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGetWishListTask(true);
			}
		});
		adapter = new WishAdapter();
		ll_pullview.getRefreshableView().setAdapter(adapter);
	}

	// ---------------------------------------------------------------- 心愿列表

	/** 全部用户的心愿，按页读取 */
	private void runGetWishListTask(boolean loadMore) {
		// One list request at a time; if one is already running, the extra pull only stops its
		// indicator.
		if (getWishingWallInfoTask == null) {
			isLoadMore = loadMore;
			// Indexes are 1-based and inclusive: a fresh load asks for 1..10, and with 10 wishes
			// loaded a pull-up asks for 11..20.
			int start = loadMore ? wishJsonArray.length() + 1 : 1;
			// userIDs, startIndex, endIndex
			String[] params = { "", String.valueOf(start), String.valueOf(start + PAGE_SIZE - 1) };
			getWishingWallInfoTask = new GetWishingWallInfoTask(mContext, handler);
			getWishingWallInfoTask.execute(params);
		} else {
			ll_pullview.onRefreshComplete();
		}
	}

	private void onGetWishList(JSONObject json) throws JSONException {
		ll_pullview.onRefreshComplete();
		if (!json.getString("ResultCode").equals("1000")) {
			Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing "Data" is treated as an empty page.
		JSONArray ja = json.optJSONArray("Data");
		if (ja == null) {
			ja = new JSONArray();
		}
		if (isLoadMore) {
			if (ja.length() == 0) {
				Toast.makeText(mContext, getString(R.string.MyAllWishesActivity_no_more_wishes), Toast.LENGTH_SHORT).show();
			}
			for (int i = 0; i < ja.length(); i++) {
				wishJsonArray.put(ja.getJSONObject(i));
			}
		} else {
			// A full reload replaces the list and drops all cached comments and end markers, which
			// belonged to the old list.
			wishJsonArray = ja;
			commentMap.clear();
			commentEnd.clear();
		}
		// The empty-list message shows whenever the list ends up empty, after either kind of load.
		tv_null_info.setVisibility(wishJsonArray.length() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	// ---------------------------------------------------------------- 许愿

	private void onSendWish() {
		String title = et_wish_title.getText().toString().trim();
		String content = et_wish_content.getText().toString().trim();
		if (title.length() == 0 || content.length() == 0) {
			Toast.makeText(mContext, getString(R.string.AddWishActivity_no_content_warning), Toast.LENGTH_SHORT).show();
			return;
		}
		// Any step of a running posting chain blocks a new post.
		if (addWishTask != null || addWishingWithImagesTask != null || uploadImageTask != null) {
			Toast.makeText(mContext, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		// URLs are reset so every picked image is uploaded afresh for this post.
		imageUrls = new JSONArray();
		runUploadOrAddWish();
	}

	/** 先逐张上传图片，全部上传后提交心愿 */
	private void runUploadOrAddWish() {
		// Called once per step of the chain. Title and content are read again each time, so edits
		// made during uploads go into the final request.
		ProgressDialogOperate.showProgressDialog(mContext, handler);
		String title = et_wish_title.getText().toString().trim();
		String content = et_wish_content.getText().toString().trim();
		// Without pictures a plain AddWishTask is used. With pictures, the upload branch runs
		// until every image has a URL, then the image task sends the URLs as a JSON array string.
		if (imageBytes.isEmpty()) {
			addWishTask = new AddWishTask(mContext, handler);
			addWishTask.execute(new String[] { title, content });
		} else if (imageUrls.length() < imageBytes.size()) {
			int index = imageUrls.length();
			// Each upload's file name is built from its index, e.g. the second picture becomes
			// Contents.imagepath + "wish1.jpg".
			uploadImageTask = new UploadImageTask(mContext, handler, Contents.imagepath + "wish" + index + ".jpg",
					imageBytes.get(index));
			uploadImageTask.execute(new String[] { "0" });
		} else {
			addWishingWithImagesTask = new AddWishingWithImagesTask(mContext, handler);
			addWishingWithImagesTask.execute(new String[] { title, content, imageUrls.toString() });
		}
	}

	private void onAddWish(JSONObject json) throws JSONException {
		if (json.getString("ResultCode").equals("1000")) {
			Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
			// The form is emptied and hidden only on ResultCode "1000"; the list is then reloaded
			// from the top to show the new wish.
			et_wish_title.setText("");
			et_wish_content.setText("");
			imageBytes.clear();
			ll_images.removeAllViews();
			wish_view_top.setVisibility(View.GONE);
			runGetWishListTask(false);
		} else {
			Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick for REQUEST_PICK_IMAGE that returns a Uri is handled.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				final byte[] bytes = FileUtils.readBytes(in);
				in.close();
				// Decoding checks that the bytes form an image; data that cannot be decoded is
				// rejected before it is kept for upload.
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) {
					Toast.makeText(mContext, getString(R.string.AddWishActivity_select_image_error), Toast.LENGTH_SHORT).show();
					return;
				}
				imageBytes.add(bytes);
				final ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_all_wish_image, ll_images, false);
				iv.setImageBitmap(bitmap);
				// 点一下图片即删除
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Arrays compare by identity, so this removes exactly this pick; the same
						// picture picked twice is removed one tap at a time.
						imageBytes.remove(bytes);
						ll_images.removeView(iv);
						Toast.makeText(mContext, getString(R.string.AddWishActivity_delete_image), Toast.LENGTH_SHORT).show();
					}
				});
				ll_images.addView(iv);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.AddWishActivity_load_image_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ---------------------------------------------------------------- 删除、取消赞

	private void onDeleteWish() throws JSONException {
		// Copies every wish except the one whose id equals deleteWallId; its cached comments stay
		// in commentMap but are no longer drawn.
		JSONArray temp = new JSONArray();
		for (int i = 0; i < wishJsonArray.length(); i++) {
			JSONObject wish = wishJsonArray.getJSONObject(i);
			if (!wish.getString("id").equals(deleteWallId)) {
				temp.put(wish);
			}
		}
		wishJsonArray = temp;
		tv_null_info.setVisibility(wishJsonArray.length() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void onCancelPraise() throws JSONException {
		JSONObject wish = findWish(praiseWallId);
		if (wish != null) {
			// Marks the wish not praised and lowers the count without going below zero, e.g.
			// praiseNum 1 becomes 0 and a missing count stays 0.
			wish.put("isPraise", 0);
			wish.put("praiseNum", Math.max(0, wish.optInt("praiseNum") - 1));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search by "id"; returns null when the wish is no longer loaded, for example after a
	 * reload removed it.
	 */
	private JSONObject findWish(String wallId) {
		for (int i = 0; i < wishJsonArray.length(); i++) {
			JSONObject wish = wishJsonArray.optJSONObject(i);
			if (wish != null && wish.optString("id").equals(wallId)) {
				return wish;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 评论

	private void runCommentTask(String wallId, boolean append) {
		// Only one comment request runs at a time; a second is ignored.
		if (commentTask == null) {
			commentWallId = wallId;
			commentAppend = append;
			JSONArray loaded = commentMap.get(wallId);
			// Appending continues after what is cached, e.g. with 10 comments cached it asks for
			// 11..20. Otherwise, or with nothing cached yet, it asks for 1..10.
			int start = (append && loaded != null) ? loaded.length() + 1 : 1;
			// wallId, startIndex, endIndex
			String[] params = { wallId, String.valueOf(start), String.valueOf(start + PAGE_SIZE - 1) };
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			commentTask = new CommentTask(mContext, handler);
			commentTask.execute(params);
		}
	}

	private void onGetCommentList(JSONObject json) throws JSONException {
		JSONArray ja = json.optJSONArray("Data");
		if (ja == null) {
			ja = new JSONArray();
		}
		JSONArray loaded = commentMap.get(commentWallId);
		// Append adds to the cached array in place; otherwise the reply becomes that wish's cache.
		if (commentAppend && loaded != null) {
			for (int i = 0; i < ja.length(); i++) {
				loaded.put(ja.getJSONObject(i));
			}
		} else {
			commentMap.put(commentWallId, ja);
		}
		// A page shorter than PAGE_SIZE marks the thread complete, which hides the "more" link,
		// and a full page clears the mark. Exactly 10 comments leave "more" visible; the next
		// request returns 0 and hides it.
		if (ja.length() < PAGE_SIZE) {
			if (!commentEnd.contains(commentWallId)) {
				commentEnd.add(commentWallId);
			}
		} else {
			commentEnd.remove(commentWallId);
		}
		adapter.notifyDataSetChanged();
	}

	/** 评论心愿或回复某条评论 */
	private void showCommentBar(String wallId, String type, String toUser, String toName) {
		replyWallId = wallId;
		replyType = type;
		replyToUser = toUser;
		// For replies, the hint names the person being answered; for wish comments it is a generic
		// prompt, so toName may be null there.
		if (REPLY_COMMENT.equals(type)) {
			et_comment.setHint(getString(R.string.comment_reply) + toName);
		} else {
			et_comment.setHint(R.string.comment_input_wish);
		}
		ll_comment.setVisibility(View.VISIBLE);
		et_comment.requestFocus();
	}

	private void onSendComment() {
		String content = et_comment.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(mContext, getString(R.string.comment_no_content_warning), Toast.LENGTH_SHORT).show();
			return;
		}
		// Needs a target wish from showCommentBar; a send while one is pending is ignored.
		if (commentWishTask == null && replyWallId != null) {
			ProgressDialogOperate.showProgressDialog(mContext, handler);
			// wallId, content, replyType, toUser
			String[] params = { replyWallId, content, replyType, replyToUser };
			commentWishTask = new CommentWishTask(mContext, handler);
			commentWishTask.execute(params);
		}
	}

	private void onCommentSuccess() throws JSONException {
		Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
		et_comment.setText("");
		ll_comment.setVisibility(View.GONE);
		JSONObject wish = findWish(replyWallId);
		if (wish != null) {
			// The count is bumped locally, then the thread is reloaded from its first comment so
			// it includes the new one.
			wish.put("commentNum", wish.optInt("commentNum") + 1);
		}
		runCommentTask(replyWallId, false);
	}

	// ---------------------------------------------------------------- 点击

	@Override
	public void onClick(View v) {
		// Any exception in a click, such as a missing tag or JSON field, is logged and the tap has
		// no further effect.
		try {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.tv_right_title:
				// The title button toggles the wish form.
				wish_view_top.setVisibility(wish_view_top.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.tv_add_image: {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
				break;
			}
			case R.id.btn_send:
				onSendWish();
				break;
			case R.id.btn_send_comment:
				onSendComment();
				break;
			case R.id.tv_wish_delete:
				if (deleteWishTask == null) {
					// The wish id comes from the delete button's tag, which the adapter sets only
					// on the user's own wishes.
					deleteWallId = v.getTag().toString();
					ProgressDialogOperate.showProgressDialog(mContext, handler);
					deleteWishTask = new DeleteWishTask(mContext, handler);
					deleteWishTask.execute(new String[] { deleteWallId });
				}
				break;
			case R.id.iv_praise: {
				// 只能取消自己的赞
				JSONObject wish = findWish(v.getTag().toString());
				// Acts only when the wish is currently marked praised and no cancel is pending;
				// tapping an unpraised wish does nothing here.
				if (wish != null && isPraised(wish) && cancelWishingPraiseTask == null) {
					praiseWallId = wish.getString("id");
					ProgressDialogOperate.showProgressDialog(mContext, handler);
					cancelWishingPraiseTask = new CancelWishingPraiseTask(mContext, handler);
					cancelWishingPraiseTask.execute(new String[] { praiseWallId, myUserId });
				}
				break;
			}
			case R.id.iv_comment: {
				JSONObject wish = findWish(v.getTag().toString());
				if (wish != null) {
					String wallId = wish.getString("id");
					// Comments are fetched the first time a wish's comment icon is tapped; later
					// taps reuse the cache and just open the box.
					if (!commentMap.containsKey(wallId)) {
						runCommentTask(wallId, false);
					}
					// The wish author becomes replyToUser, and no name is needed for the hint.
					showCommentBar(wallId, REPLY_WISH, wish.optString("userId"), null);
				}
				break;
			}
			case R.id.tv_wish_more:
				// The "more" link's tag is the wish id, and true appends the next page to its
				// thread.
				runCommentTask(v.getTag().toString(), true);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isPraised(JSONObject wish) {
		String p = wish.optString("isPraise");
		// isPraise may arrive as 1 or true; "1" and "true" in any case count, while 0, "false" or
		// a missing value do not.
		return "1".equals(p) || "true".equalsIgnoreCase(p);
	}

	// ---------------------------------------------------------------- 列表

	private class WishAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return wishJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return wishJsonArray.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WishItemView itemView;
			// A row is reused only when its tag holds a WishItemView; otherwise a new row is
			// inflated and tagged.
			if (convertView != null && convertView.getTag() instanceof WishItemView) {
				itemView = (WishItemView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_wish_wish, null);
				itemView = new WishItemView();
				itemView.tv_wishs_shop_name = (TextView) convertView.findViewById(R.id.tv_wishs_shop_name);
				itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				itemView.tv_wishs_desc = (TextView) convertView.findViewById(R.id.tv_wishs_desc);
				itemView.ll_wish_images = (LinearLayout) convertView.findViewById(R.id.ll_wish_images);
				itemView.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
				itemView.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);
				itemView.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
				itemView.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
				itemView.tv_wish_delete = (TextView) convertView.findViewById(R.id.tv_wish_delete);
				itemView.ll_comments = (LinearLayout) convertView.findViewById(R.id.ll_comments);
				itemView.tv_wish_more = (TextView) convertView.findViewById(R.id.tv_wish_more);
				FontManager.setFont(itemView.tv_wishs_shop_name, mContext, "fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_title, mContext, "fonts/zhunyuan.ttf");
				FontManager.setFont(itemView.tv_wishs_desc, mContext, "fonts/xiyuan.ttf");
				FontManager.setFont(itemView.tv_time, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			}
			JSONObject wish = wishJsonArray.optJSONObject(position);
			if (wish == null) {
				return convertView;
			}
			String wallId = wish.optString("id");
			itemView.tv_wishs_shop_name.setText(wish.optString("storeName"));
			itemView.tv_time.setText(wish.optString("addTime"));
			itemView.tv_title.setText(wish.optString("title"));
			itemView.tv_wishs_desc.setText(wish.optString("content"));

			// Images and comments are cleared and re-added on every bind, because a recycled row
			// still holds the previous wish's views.
			itemView.ll_wish_images.removeAllViews();
			JSONArray images = wish.optJSONArray("images");
			if (images != null) {
				for (int i = 0; i < images.length(); i++) {
					ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_all_wish_image,
							itemView.ll_wish_images, false);
					WeiApplication.getInstance().showImagge(mContext, images.optString(i), iv);
					itemView.ll_wish_images.addView(iv);
				}
			}

			itemView.iv_praise.setImageResource(isPraised(wish) ? R.drawable.img_praise : R.drawable.ic_wish_praise);
			itemView.iv_praise.setTag(wallId);
			itemView.iv_praise.setOnClickListener(AllWishActivity.this);
			// Counts show "0" when the field is missing.
			itemView.tv_praise_num.setText(wish.optString("praiseNum", "0"));
			itemView.iv_comment.setTag(wallId);
			itemView.iv_comment.setOnClickListener(AllWishActivity.this);
			itemView.tv_comment_num.setText(wish.optString("commentNum", "0"));

			// 只能删除自己的心愿
			if (myUserId.equals(wish.optString("userId"))) {
				itemView.tv_wish_delete.setVisibility(View.VISIBLE);
				itemView.tv_wish_delete.setTag(wallId);
				itemView.tv_wish_delete.setOnClickListener(AllWishActivity.this);
			} else {
				// The button is hidden for other users' wishes; its tag and listener are set only
				// when it is shown.
				itemView.tv_wish_delete.setVisibility(View.GONE);
			}

			bindComments(itemView, wallId);
			return convertView;
		}

		private void bindComments(WishItemView itemView, final String wallId) {
			itemView.ll_comments.removeAllViews();
			JSONArray comments = commentMap.get(wallId);
			// Wishes whose comments were never requested show neither the list nor the "more"
			// link.
			if (comments == null) {
				itemView.ll_comments.setVisibility(View.GONE);
				itemView.tv_wish_more.setVisibility(View.GONE);
				return;
			}
			itemView.ll_comments.setVisibility(View.VISIBLE);
			for (int i = 0; i < comments.length(); i++) {
				final JSONObject comment = comments.optJSONObject(i);
				if (comment == null) {
					continue;
				}
				TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_all_wish_comment,
						itemView.ll_comments, false);
				StringBuilder text = new StringBuilder(comment.optString("nickname"));
				// Reply lines read nickname, the reply word, toNickname, then ": content"; plain
				// comments read "nickname: content".
				if (REPLY_COMMENT.equals(comment.optString("replyType"))) {
					text.append(getString(R.string.comment_reply)).append(comment.optString("toNickname"));
				}
				text.append("：").append(comment.optString("content"));
				tv.setText(text.toString());
				FontManager.setFont(tv, mContext, "fonts/xiyuan.ttf");
				// 点评论即回复该评论的人
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCommentBar(wallId, REPLY_COMMENT, comment.optString("userId"), comment.optString("nickname"));
					}
				});
				itemView.ll_comments.addView(tv);
			}
			// "More" shows until a short page marks the thread complete; its tag carries the wish
			// id for runCommentTask.
			if (commentEnd.contains(wallId)) {
				itemView.tv_wish_more.setVisibility(View.GONE);
			} else {
				itemView.tv_wish_more.setVisibility(View.VISIBLE);
				itemView.tv_wish_more.setTag(wallId);
				itemView.tv_wish_more.setOnClickListener(AllWishActivity.this);
			}
		}
	}

	private class WishItemView {
		TextView tv_wishs_shop_name;
		TextView tv_time;
		TextView tv_title;
		TextView tv_wishs_desc;
		LinearLayout ll_wish_images;
		ImageView iv_praise;
		TextView tv_praise_num;
		ImageView iv_comment;
		TextView tv_comment_num;
		TextView tv_wish_delete;
		LinearLayout ll_comments;
		TextView tv_wish_more;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open comment box; a second press leaves the screen.
		if (ll_comment.getVisibility() == View.VISIBLE) {
			ll_comment.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Nulls every task field after cancelling, so all busy checks pass again; deleteWallId and
	 * praiseWallId keep their last values.
	 */
	private void stopAllTask() {
		if (getWishingWallInfoTask != null) {
			getWishingWallInfoTask.cancel(true);
			getWishingWallInfoTask = null;
		}
		if (addWishTask != null) {
			addWishTask.cancel(true);
			addWishTask = null;
		}
		if (addWishingWithImagesTask != null) {
			addWishingWithImagesTask.cancel(true);
			addWishingWithImagesTask = null;
		}
		if (uploadImageTask != null) {
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
		if (deleteWishTask != null) {
			deleteWishTask.cancel(true);
			deleteWishTask = null;
		}
		if (commentTask != null) {
			commentTask.cancel(true);
			commentTask = null;
		}
		if (commentWishTask != null) {
			commentWishTask.cancel(true);
			commentWishTask = null;
		}
		if (cancelWishingPraiseTask != null) {
			cancelWishingPraiseTask.cancel(true);
			cancelWishingPraiseTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
