package com.eldevex.jdsdk.report;

import android.app.Activity;

import com.eldevex.jdsdk.util.HttpUtil;

/**
 * Sends a role's level-up to the back end with the login token.
 */
public class UpGradeReport {

    public static void report(Activity activity, String roleId, String serverId, String chapter) {
        HttpUtil.report(activity, UpGradeReport.class, "report/levelup", "roleId", roleId, "serverId", serverId, "chapter", chapter);
    }
}
