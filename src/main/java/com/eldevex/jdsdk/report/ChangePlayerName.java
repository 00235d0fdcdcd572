package com.eldevex.jdsdk.report;

import android.app.Activity;

import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.HttpUtil;
import com.eldevex.jdsdk.util.MetaDataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a role's new name to the back end with the login token.
 */
public class ChangePlayerName {

    public static void report(Activity activity, String roleId, String serverId, String chapter) {
        String token = ConfigStore.getInstance(activity).getString("token");
        String gameId = MetaDataUtil.getMetaData(activity, "JDAppId");
        String packageId = MetaDataUtil.getMetaData(activity, "JDChannelId");
        try {
            String url = "http://api.sdk.example/index.php?r=report/rename&access_token=" + URLEncoder.encode(token, "utf-8") + "&game_id=" + URLEncoder.encode(gameId, "utf-8") + "&package_id=" + URLEncoder.encode(packageId, "utf-8")
                    + "&roleId=" + URLEncoder.encode(roleId, "utf-8") + "&serverId=" + URLEncoder.encode(serverId, "utf-8") + "&chapter=" + URLEncoder.encode(chapter, "utf-8");
            HttpUtil.request(url, new HttpUtil.HttpCallback() {
                @Override
                public void onResponse(String result) {
                    Logger.log(ChangePlayerName.class, "角色改名上报：" + result);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
