package com.eldevex.jdsdk.report;

import android.app.Activity;

import com.eldevex.jdsdk.util.HttpUtil;

/**
 * Sends a created role to the back end with the login token.
 */
public class CreateRole {

    public static void report(Activity activity, String roleId, String serverId, String chapter, String playerName) {
        HttpUtil.report(activity, CreateRole.class, "report/createrole", "roleId", roleId, "serverId", serverId, "chapter", chapter, "playerName", playerName);
    }
}
