/*
 * Shared post-login, logout and exit flows for activities. Both login paths call saveLogin, which
 * stores the session from the reply's Data object in preferences and in Contents.TOKEN, and they
 * navigate only if it succeeds. Logout and exit go through showTipDialog, which runs the given
 * action only after the user confirms.
 */
package com.jalravex.hebeiyidong.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalravex.hebeiyidong.R;
import com.jalravex.hebeiyidong.activity.ActMain;
import com.jalravex.hebeiyidong.activity.AddBankNumActivity;
import com.jalravex.hebeiyidong.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功、注销、退出的公共流程
 */
public class LoginLogoutAction {

    /**
     * 登录页登录成功：保存会话，进入主页面
     */
    public static void onLoginSuccessFromLoginActivity(Activity activity, JSONObject json, String username,
            String password) {
        // On failure saveLogin has already shown a toast, so the user stays on this screen.
        if (!saveLogin(activity, json, username, password)) {
            return;
        }
        Intent intent = new Intent(activity, ActMain.class);
        activity.startActivity(intent);
        // Must follow startActivity to apply the slide animation to this transition.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        activity.finish();
    }

    /**
     * 注册并创建店铺后登录成功：保存会话，和注册页的 finishReg 一样进入绑定账户界面（之后再到主页面）
     */
    public static void onLoginSuccess(Activity activity, JSONObject json, String username, String password) {
        if (!saveLogin(activity, json, username, password)) {
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.tv_title_store_open), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, AddBankNumActivity.class);
        // Passes addbank=true to the account binding screen.
        intent.putExtra("addbank", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 保存登录回复 Data 中的会话信息：token、IdentityId、storeMasterId、storeid、myshop，以及账号密码和资料 profile；
     * 回复不对时提示网络错误，返回 false
     */
    private static boolean saveLogin(Activity activity, JSONObject json, String username, String password) {
        try {
            JSONObject data = json.getJSONObject("Data");
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(activity);
            // Set in memory first so requests made during this session carry the token; a missing
            // key throws and jumps to the catch.
            Contents.TOKEN = data.getString("token");
            // Each put commits at once, so a missing later field still leaves the earlier keys
            // written.
            helper.putStringValue("token", Contents.TOKEN);
            helper.putIntegerValue("IdentityId", data.getInt("IdentityId"));
            helper.putLongValue("storeMasterId", data.getLong("storeMasterId"));
            helper.putStringValue("storeid", data.getString("storeid"));
            // store is optional: when absent, any previously saved myshop value is left unchanged.
            JSONObject store = data.optJSONObject("store");
            if (store != null) {
                helper.putStringValue("myshop", store.toString());
            }
            // The keys " username" and " password" begin with a space; readers must use exactly
            // the same spelling.
            helper.putStringValue(" username", username);
            helper.putStringValue(" password", password);
            helper.putStringValue("profile", data.toString()); // 个人信息页显示的资料
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 注销：清除 token 和密码（保留账号，登录页会预填），回到登录页
     */
    public static void showLogoutDialog(final Activity activity) {
        showTipDialog(activity, R.string.common_logout_tip, new Runnable() {
            @Override
            public void run() {
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(activity);
                // Only token and password are cleared; the username key is kept.
                helper.putStringValue("token", "");
                helper.putStringValue(" password", "");
                // Clears the in-memory token too, so no further requests carry the old session.
                Contents.TOKEN = "";
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * 退出程序
     */
    public static void showExitDialog(final Activity activity) {
        showTipDialog(activity, R.string.common_exit_tip, new Runnable() {
            @Override
            public void run() {
                // Hands off to GSApplication.exit before finishing this activity.
                GSApplication.getInstance().exit(activity);
                activity.finish();
            }
        });
    }

    /**
     * 一行提示、取消和确定的对话框，确定时关掉对话框再执行 onPositive
     */
    private static void showTipDialog(Activity activity, int tipId, final Runnable onPositive) {
        // Final so the button listeners can dismiss this same dialog.
        final CommonTipDialog mDialog = new CommonTipDialog(activity);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(activity.getString(tipId));
        mDialog.setNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from outliving an activity that onPositive may
                // finish.
                mDialog.dismiss();
                onPositive.run();
            }
        });
        mDialog.show();
    }
}
