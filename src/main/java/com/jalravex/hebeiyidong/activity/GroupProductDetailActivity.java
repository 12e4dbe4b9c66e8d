/*
 * Shows the products of one store product group in a grid, reading the group from the "group_info"
 * JSON extra, and lets the user remove a product, edit the group or preview a product page.
 * Removing a product builds the remaining product ids into a comma-joined list and runs
 * EditStoreProductGroupTask with the group's id, title, that list and description. The handler
 * takes the reply and, on success, drops the product locally, replaces the group JSON and
 * refreshes the grid. The adapter reads jaProduct directly, so every change to it is followed by
 * notifyDataSetChanged. mNeedRefresh makes leaving the screen return RESULT_OK after any change.
 */
package com.jalravex.hebeiyidong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.task.EditStoreProductGroupTask;
import com.jalravex.hebeiyidong.util.Log;
import com.jalravex.hebeiyidong.util.ProgressDialogOperate;
import com.jalravex.hebeiyidong.util.VpAux;
import com.jalravex.hebeiyidong.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分组详情
 */
public class GroupProductDetailActivity extends FragmentActivity {
	private Context mContext = null;

	private TextView tvTopTitle = null;		 // 标题
	private GridView gvProduct = null;
	private MyListAdapter adapter = null;
	private JSONObject jsonGroup = null;
	/**
	 * Starts as an empty array so the adapter can count before initValue runs or when no group
	 * arrives; with zero products the grid shows only the single empty "add" slot.
	 */
	private JSONArray jaProduct = new JSONArray();
	/**
	 * Set once the group has been changed here or by the edit screen; the back button and
	 * onBackPressed then return RESULT_OK.
	 */
	private boolean mNeedRefresh = false;
	
	private EditStoreProductGroupTask editStoreProductGroupTask = null;
	/**
	 * Id of the product being removed, kept from the click until the success reply so the same
	 * product can be filtered out of jaProduct.
	 */
	private String DELETE_ID = "";
	private String productGroup =null;
	
	/**
	 * Receives results from EditStoreProductGroupTask. Every message first dismisses the progress
	 * dialog and clears the task reference, which lets the next delete start. msg.obj is parsed as
	 * JSON before the switch, so an unparsable body goes to the catch and is shown as a network
	 * timeout. Code 130 is the edit reply, 0 and 155 cancel the task, and 131 only shows a toast.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {						
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			editStoreProductGroupTask = null;
			
			try {
				if(msg.obj != null){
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
				case 130:
					onEditStoreProductGroupSuccess(jsonObject);
					break;
				case 131:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};
	
	/**
	 * 定义点击事件对象
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_back:
					if(mNeedRefresh){
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
					}
					finish();
					break;
				case R.id.img_delete:
					// A product can be removed only while the group holds at least three; with two
					// it shows a toast and sends nothing.
					if(jaProduct.length()<3){
						Toast.makeText(mContext, getString(R.string.delete_group_less), Toast.LENGTH_SHORT).show();
						break;
					}
					
					DELETE_ID = (String)v.getTag();
					// Only one edit request may run at a time; the handler clears this reference
					// when any reply arrives.
					if (editStoreProductGroupTask != null) {
						Toast.makeText(mContext, getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
						break;
					}
					ProgressDialogOperate.showProgressDialog(mContext, handler);
					String ids = "";
					// Collects every id except the removed one, each followed by a comma; for ids
					// a, b, c with b removed this gives "a,c,".
					for (int i=0; i<jaProduct.length(); i++) {
						JSONObject json = jaProduct.getJSONObject(i);
						if(!DELETE_ID.equals(json.getString("id"))){
							ids += json.getString("id") + ",";
						}
					}
					
					// Cuts off the trailing comma, so "a,c," becomes "a,c".
					ids = ids.substring(0, ids.length() - 1);
					// The task takes its arguments by position: group id, title, product id list,
					// description.
					String[] p={jsonGroup.getString("id"), jsonGroup.getString("title"), ids, jsonGroup.getString("description")};
					editStoreProductGroupTask = new EditStoreProductGroupTask(GroupProductDetailActivity.this, handler);
					editStoreProductGroupTask.execute(p);
					
					ProgressDialogOperate.showProgressDialog(mContext, handler);
					break;
				// The empty slot opens the group editor in modify mode with the current group
				// JSON; its result comes back through onActivityResult with request code 2.
				case R.id.ll_goods_null:
					Intent intentModifyGroup = new Intent(mContext, AddGroupProductActivity.class);
					intentModifyGroup.putExtra("modify_group", true);
					intentModifyGroup.putExtra("group_info", jsonGroup.toString());
					startActivityForResult(intentModifyGroup, 2);
					break;
				// The product tile's tag holds the product url, which is opened in WebActivity as
				// a preview.
				case R.id.ll_goods_main:
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("url", v.getTag().toString());
					intent.putExtra("preview", true);
					startActivity(intent);
					break;
				default:
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_product);
		mContext = this;
		Log.i("dev","groupProductDetailAcitivity onCreate.");
		initTopBar();	
		initView();
		// initView must run before initValue, because initValue calls notifyDataSetChanged on the
		// adapter that initView creates.
		initValue();
	}
	 @SuppressLint("NewApi") @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 2 is the group editor started from the empty slot. A non-empty
			// "group_info" result replaces both the group and its product list. A JSON error
			// leaves the old data in place and does not set mNeedRefresh.
			switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK){
					String group  = data.getExtras().getString("group_info", "");
					if(!"".equals(group)){
						try{
							jsonGroup = new JSONObject(group);
							jaProduct = jsonGroup.getJSONArray("product");
							adapter.notifyDataSetChanged();
							mNeedRefresh = true;
						}catch(JSONException e){
							e.printStackTrace();
						}
						Log.i("dev","onActivityResult:"+group);
					}				
				}
				break;
			default:
				break;
			}
	 }
	/**
	 * 初始化界面元素
	 */
	private void initView() {
		gvProduct = (GridView)findViewById(R.id.pull_ref_group_product_list);
		adapter = new MyListAdapter();
		gvProduct.setAdapter(adapter);	
	}
	@SuppressLint("NewApi") 
	private void initValue(){
		// An empty or missing "group_info" leaves jaProduct empty, so only the add slot is shown.
		String group  = getIntent().getExtras().getString("group_info", "");
		if(!"".equals(group)){
			try{
				jsonGroup = new JSONObject(group);
				jaProduct = jsonGroup.getJSONArray("product");
				adapter.notifyDataSetChanged();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		 Log.i("dev","detail oncreate:"+group);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		tvTopTitle = ((TextView) findViewById(R.id.tv_top_title));//标题
		tvTopTitle.setText(R.string.group_title);
		
		LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(mClickListener);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 编辑小店分组成功
	 * @param json
	 * @throws JSONException
	 */
	private void onEditStoreProductGroupSuccess(JSONObject json) throws JSONException {
		try{
			// The reply carries a boolean "result". When it is false, the server's "Message" text
			// is shown and nothing changes locally.
			if (!json.getBoolean("result")) {
				Toast.makeText(mContext, json.getString("Message"), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, getString(R.string.edit_group_success), Toast.LENGTH_SHORT).show();
				// Rebuilds the product list without DELETE_ID instead of reloading it, so the grid
				// matches the id list that was just sent.
				JSONArray temp = new JSONArray();
				for(int i=0; i<jaProduct.length(); i++){
					JSONObject j = jaProduct.getJSONObject(i);
					if(!DELETE_ID.equals(j.getString("id"))){
						temp.put(j);
					}
				}
				jaProduct = temp;
				productGroup = json.getString("productGroup");
				// The updated group is the first element of the reply's "productGroup" array; it
				// becomes the source for the next delete or edit.
				jsonGroup=json.getJSONArray("productGroup").getJSONObject(0);
				adapter.notifyDataSetChanged();
				mNeedRefresh = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}
	@Override
	public void onBackPressed() {
		if(mNeedRefresh){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	public class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// At most five products fill the grid; with fewer there is one extra trailing cell for
			// adding. For example, three products give four cells and position 3 is the empty
			// slot, while five products give five cells and no empty slot.
			return (jaProduct.length()==5) ? jaProduct.length() : jaProduct.length()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new view and does not reuse convertView. If a product's JSON
			// lacks a field, the exception is caught and convertView is returned as passed.
			if(position < jaProduct.length()){
				try {
					convertView = addProductView(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(jaProduct.length()<5){
				convertView = addProductNullView();
			}
			return convertView;
		}
		
		/**
		 * 添加商品视图
		 * @return
		 * @throws JSONException 
		 */
		private View addProductView(int positon) throws JSONException{
			// Requires all six keys on each product; a missing one throws JSONException to
			// getView.
			JSONObject json = jaProduct.getJSONObject(positon);
			String id = json.getString("id");
			String name = json.getString("productName");
			String price = json.getString("productPrice");
			String rebates = json.getString("rebates");
			String url = json.getString("url");
			String imageUrl = json.getString("productImage_300_300");
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_detail, null);
			ItemProduct item = new ItemProduct();
			item.llGoodsMain = (LinearLayout)view.findViewById(R.id.ll_goods_main);
			item.llGoodsNull = (LinearLayout)view.findViewById(R.id.ll_goods_null);
			item.ivImage = (ImageView)view.findViewById(R.id.iv_image);
			item.tvGoodsName = (TextView)view.findViewById(R.id.tv_goods_name);
			item.tvPrice = (TextView)view.findViewById(R.id.tv_price);
			item.tvRebates = (TextView)view.findViewById(R.id.tv_rebates);
			item.imgDelete = (LinearLayout)view.findViewById(R.id.img_delete);
			
			// The tags carry the product url and id to the shared click listener, which reads them
			// back with getTag.
			item.llGoodsMain.setTag(url);
			item.llGoodsMain.setOnClickListener(mClickListener);
			WeiApplication.getInstance().showImagge(GroupProductDetailActivity.this,imageUrl,item.ivImage);
			item.tvGoodsName.setText(name);
			item.tvPrice.setText(price);
			item.tvRebates.setText(rebates);
			item.imgDelete.setTag(id);
			item.imgDelete.setOnClickListener(mClickListener);
			
			return view;
		}

		/**
		 * 添加空商品视图
		 * @return
		 */
		private View addProductNullView(){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_detail, null);
			ItemProduct item = new ItemProduct();
			item.llGoodsMain = (LinearLayout)view.findViewById(R.id.ll_goods_main);
			item.llGoodsNull = (LinearLayout)view.findViewById(R.id.ll_goods_null);
			// Uses the same item layout as a product, with the product part hidden and the add
			// part shown.
			item.llGoodsMain.setVisibility(View.GONE);
			item.llGoodsNull.setVisibility(View.VISIBLE);
			item.llGoodsNull.setOnClickListener(mClickListener);
			return view;
		} 
	}
	
	/**
	 * Holds the child views of one inflated item while it is filled in. It is not kept as a view
	 * tag.
	 */
	public class ItemProduct {
		LinearLayout llGoodsMain;
		LinearLayout llGoodsNull;
		ImageView ivImage;
		TextView tvGoodsName;
		TextView tvPrice;
		TextView tvRebates;
		LinearLayout imgDelete;
	}
	
	/**
	 * 停止所有的异步任务
	 */
	public void stopAllTask() {
		if (editStoreProductGroupTask != null) {
			editStoreProductGroupTask.cancel(true);
			editStoreProductGroupTask = null;
		}
	}
	@Override 
	protected void onDestroy() {
		// The task is cancelled and pending handler messages are dropped before teardown, so no
		// reply is handled after the activity is destroyed.
		stopAllTask();
		handler.removeCallbacksAndMessages(null);
		destoryImageBackGround();
		super.onDestroy();
	}
	private void destoryImageBackGround()
	{
		VpAux.destroyView(this);
        // Inflates a fresh item layout and hands each of its child views to VpAux.destroyView,
        // after doing the same for the activity itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_detail, null);
		ItemProduct item = new ItemProduct();
		item.llGoodsMain = (LinearLayout)view.findViewById(R.id.ll_goods_main);
		item.llGoodsNull = (LinearLayout)view.findViewById(R.id.ll_goods_null);
		item.ivImage     = (ImageView)view.findViewById(R.id.iv_image);
		item.tvGoodsName = (TextView)view.findViewById(R.id.tv_goods_name);
		item.tvPrice = (TextView)view.findViewById(R.id.tv_price);
		item.tvRebates = (TextView)view.findViewById(R.id.tv_rebates);
		item.imgDelete = (LinearLayout)view.findViewById(R.id.img_delete);
        VpAux.destroyView(item.llGoodsMain);
        VpAux.destroyView(item.llGoodsNull);
        VpAux.destroyView(item.ivImage);
        VpAux.destroyView(item.tvGoodsName);
        VpAux.destroyView(item.tvPrice);
        VpAux.destroyView(item.tvRebates);
        VpAux.destroyView(item.imgDelete);
	}
	
}
