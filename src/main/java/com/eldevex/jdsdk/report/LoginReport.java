/*
 * Passes a role's login details to HttpUtil.report as alternating name and value pairs. There, the
 * numbers are turned into text with String.valueOf and sent under these parameter names.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;

import com.eldevex.jdsdk.util.HttpUtil;

/**
 * Sends a role's login to the back end with the login token.
 */
public class LoginReport {

    public static void report(Activity activity, String roleId, String serverId, String chapter, int roleLevel, String playerName, int areaBalance, long roleCtime, long groupID, int isVip) {
        HttpUtil.report(activity, LoginReport.class, "report/loginrole", "roleId", roleId, "serverId", serverId, "chapter", chapter, "roleLevel", roleLevel,
                "playerName", playerName, "areaBalance", areaBalance, "roleCtime", roleCtime, "groupID", groupID, "isVip", isVip);
    }
}
