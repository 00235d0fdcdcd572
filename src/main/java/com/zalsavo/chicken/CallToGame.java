/*
 * Static bridge that sends each result to the Unity object PlatformNode through UnitySendMessage.
 * The method's own name is used as the receiver method, and the argument is the given string, or a
 * fixed "0" where the call takes none.
 */
package com.zalsavo.chicken;

import com.unity3d.player.UnityPlayer;

public class CallToGame{

	
	public static void NoticeRegId(String id){
		UnityPlayer.UnitySendMessage("PlatformNode", "NoticeRegId",  id);
	}
		
	public static void XuanYanInitSuccess(){
		UnityPlayer.UnitySendMessage("PlatformNode", "XuanYanInitSuccess",  "0");
	}
	public static void XuanYanLoginSuccess(String str){
		UnityPlayer.UnitySendMessage("PlatformNode", "XuanYanLoginSuccess",  str);
	}
	public static void XuanYanLoginFail(String str){
		UnityPlayer.UnitySendMessage("PlatformNode", "XuanYanLoginFail", str);
	}
	public static void XuanYanPayBack(String str){
		UnityPlayer.UnitySendMessage("PlatformNode", "XuanYanPayBack", str);
	}
	public static void XuanYanAdResult(String str){
		UnityPlayer.UnitySendMessage("PlatformNode", "XuanYanAdResult", str);
	}
	public static void ExitGame(){
		UnityPlayer.UnitySendMessage("PlatformNode", "ExitGame",  "0");
	}

	
}
