/*
 * Slide-out menu whose header shows the shop name and logo, read from the JSON stored under
 * "myshop" in shared preferences. Menu taps open the matching screens with a slide animation,
 * clear the local image cache, or show the logout and exit dialogs. After each handled tap except
 * the logo, ActMain.onCloseDrawer closes the drawer.
 */
package com.jalravex.hebeiyidong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.util.Contents;
import com.jalravex.hebeiyidong.util.LoginLogoutAction;
import com.jalravex.hebeiyidong.util.SharedPreferencesHelper;
import com.jalravex.hebeiyidong.util.WeiApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {

    private ImageView mShopLogo;
    private TextView mShopName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.view_slide_menu, container,
                false);
        rootView.findViewById(R.id.ll_help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_myinfo).setOnClickListener(this);
        rootView.findViewById(R.id.ll_changepw).setOnClickListener(this);
        rootView.findViewById(R.id.ll_update).setOnClickListener(this);
        rootView.findViewById(R.id.ll_cleancache).setOnClickListener(this);
        rootView.findViewById(R.id.ll_erweima).setOnClickListener(this);
        rootView.findViewById(R.id.ll_logout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_exit).setOnClickListener(this);

        mShopName = (TextView) rootView.findViewById(R.id.tv_shop);
        mShopLogo = (ImageView) rootView.findViewById(R.id.img_titleshop);
        mShopLogo.setOnClickListener(this);
        // If the stored value is not valid JSON, the header keeps its layout defaults; optString
        // returns an empty string for missing keys.
        try {
            JSONObject shopJson = new JSONObject(SharedPreferencesHelper.getInstance(
                    getActivity()).getStringValue("myshop"));
            mShopName.setText(shopJson.optString("storeName"));
            WeiApplication.loadRound(getActivity(), shopJson.optString("storeLogo"), mShopLogo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_help: // 帮助
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                ActMain.onCloseDrawer();
                break;
            // Returns early, so a logo tap leaves the drawer open.
            case R.id.img_titleshop:
                Intent intentEditShop = new Intent(getActivity(), EditShopActivity.class);
                startActivity(intentEditShop);

                return;
            case R.id.ll_myinfo: // 个人信息
                intent = new Intent(getActivity(), MyProfileActivity.class);
                // Started through the host activity, so the result is delivered to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_feedback: // 意见反馈
                intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_changepw: // 修改密码
                Intent intentChgPwd = new Intent(getActivity(), RegActivity.class);
                intentChgPwd.putExtra("TAG", 5);
                intentChgPwd.putExtra("isChangePwd", true);
                startActivity(intentChgPwd);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_update: // 关于我们
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_cleancache: // 清除缓存
                // The success toast is shown whatever the deletions actually did.
                clearImageFile();
                Toast.makeText(getActivity(),
                        getString(R.string.set_menu_clear_cache_success),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_erweima: // 我的二维码
                intent = new Intent(getActivity(), MyErweimaActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.ll_logout: // 注销
                // Shows the logout dialog; the exit case below works the same way with the exit
                // dialog.
                LoginLogoutAction.showLogoutDialog(getActivity());
                break;
            case R.id.ll_exit: // 退出
                LoginLogoutAction.showExitDialog(getActivity());
                break;
        }
        // Reached by every case that uses break.
        ActMain.onCloseDrawer();
    }

    /**
     * 清除本地图片缓存
     */
    private void clearImageFile() {
        // Contents.imagepath is the root of the image cache that gets cleared.
        File file = new File(Contents.imagepath);
        deleteFile(file);
    }

    /**
     * 递归删除文件夹中的文件
     *
     * @param file
     */
    public void deleteFile(File file) {
        // Deletes files and recurses into directories but never deletes the directories
        // themselves, so the folder tree remains. A path that does not exist does nothing, and the
        // results of delete() are ignored.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles() returns null when the directory cannot be read
                if (files != null) {
                    for (File f : files) {
                        deleteFile(f);
                    }
                }
            }
        }
    }
}
