package com.eldevex.jdsdk.report;

import android.app.Activity;

import com.eldevex.jdsdk.util.HttpUtil;

/**
 * Sends a role's new name to the back end with the login token.
 */
public class ChangePlayerName {

    public static void report(Activity activity, String roleId, String serverId, String chapter) {
        HttpUtil.report(activity, ChangePlayerName.class, "report/rename", "roleId", roleId, "serverId", serverId, "chapter", chapter);
    }
}
