/*
 * Hosts the Unity player as the whole content view and bridges it to the VELTAREL SDK. Public
 * methods expose device facts, clipboard and sharing, and SDK actions such as login, ordering, the
 * ad wall and data reports. SDK results arrive asynchronously in SDKListener callbacks, which
 * relay them to the game through CallToGame. Lifecycle, permission, activity-result and new-intent
 * events are forwarded to the player, the SDK or both. The latest created activity is kept in a
 * static field, and the SDK is initialised at the end of onCreate.
 */
package com.zalsavo.chicken;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.baozouxiaoji.jd.R;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayer;
import com.veltarel.sdk.VELTAREL;
import com.veltarel.sdk.listener.SDKListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
	
    protected UnityPlayer mUnityPlayer;
    private static UnityPlayerActivity mInstance=null;
    private static final String TAG = "UnityPlayerActivity";
    private Map<String,String>payData;
    /** The logged-in player's id, for the ad wall's rewards. */
    private String userId;

    /**
     * Returns the command line unchanged. A subclass can override it to rewrite the unity extra,
     * which onCreate writes back into the intent before the player is created.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
    
    @Override protected void onCreate (Bundle savedInstanceState)
    {
    	// Window features must be requested before any content is set, so this precedes
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	    	

        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // GetInstance and JudgeNet read this field. It holds the most recently created activity
        // and is never cleared in this class.
        mInstance = this;
        InitXuanYan();
    }
    
    public static UnityPlayerActivity GetInstance(){
    	return mInstance;
    }
    
    public void Vibrate(final int milliseconds){
    	Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	// The int duration is widened to the long millisecond count that vibrate takes.
    	vibrator.vibrate(milliseconds);
    }


    /**
     * 以下代码为初始书SDK
     */
	void InitXuanYan(){
		VELTAREL.init(this,new SDKListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					// Only a success message signals the game. Any other message, or a missing key
					// (getString then throws JSONException), leaves the game without an init
					// signal.
					if (json.getString("message").equals("success")){
						CallToGame.XuanYanInitSuccess();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	public String GetGameName(){
        return getString(R.string.app_name);
    }
	public void CopyShareMsg(String msg) {
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", msg);
        clipboardManager.setPrimaryClip(clipData);
	}
	
	public String GetBrand(){
		return Build.BRAND;
	}
	
	public String GetModel(){
		return Build.MODEL;
	}
	
	public String GetIMEICode(){
		// Without READ_PHONE_STATE it returns a fixed marker instead of calling the telephony
		// service; so it does when the service refuses the id (API 29 on, for an ordinary app).
		int result = ContextCompat.checkSelfPermission(UnityPlayerActivity.this, Manifest.permission.READ_PHONE_STATE);
		if (result != PackageManager.PERMISSION_GRANTED)
		{
			return "no imei";
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return "no imei";
		}
	}
	
	public String GetSystemVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns null when the package lookup throws.
	 */
	public String GetVersionId(){
		String version;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		}catch(Exception e){
			e.printStackTrace();
			version = null;
		}
		return version;
	}
	
	/**
	 * Returns false when there is no active network; otherwise returns that network's availability
	 * flag.
	 */
	public boolean JudgeNet(){
		ConnectivityManager connManager = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (null != networkInfo) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	//分享游戏
	public void ShareGame(String msg){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, msg);
		i.setType("text/plain");
		// Sent directly without a chooser; startActivity throws ActivityNotFoundException when no
		// app accepts text/plain sends.
		startActivity(i);
	}
	

	//玄狱sdk使用接口
	//获取渠道号
	public String XuanYanChannelId(){
		PackageManager pm = getPackageManager();
		try {
			// Reads the XYChannelId entry from the application's manifest meta-data; nil is
			// returned only when the package lookup fails.
			ApplicationInfo app = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = app.metaData;
			return data.getCharSequence("XYChannelId").toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "nil";
	}

	//获取设备信息
	public String XuanYanDeviceId(){
		return Tracking.getDeviceId();
	}
	//登陆
	public void XuanYanLogin(){
		// Only a success message stores the result's gameuserid in userId, which XuanYanOpenAd
		// later passes to the SDK, and forwards it to the game.
		VELTAREL.Login(new SDKListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					if (json.getString("message").equals("success")){
						userId = json.getJSONObject("result").getString("gameuserid");
						CallToGame.XuanYanLoginSuccess(userId);
					}else if (json.getString("message").equals("logout")){

					}else if (json.getString("message").equals("fail")){

					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	//退出登陆
	public void XuanYanLogout(){
		VELTAREL.LogoutListener(new SDKListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					if (json.getString("message").equals("logout")){

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//购买
	public void XuanYanBuyGoods(String mPrice, String mOrderId, String mProductName, String mProductDesc, String mToken, String mRoleSeric, String mExt){
		// The price is parsed with Double.valueOf, so a non-numeric string throws
		// NumberFormatException before the SDK is called. On success, the game receives the fixed
		// string noid rather than an order id.
		VELTAREL.order(Double.valueOf(mPrice), mOrderId, mProductName, mProductDesc, mToken, mRoleSeric, mExt, null, new SDKListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					if (json.getString("message").equals("success")){
						CallToGame.XuanYanPayBack("noid");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	//打开积分墙
	public void XuanYanOpenAd(){
		// Passes userId, which stays null until a login has succeeded. The game hears success or
		// fail for every message, unless the message key is missing.
		VELTAREL.OpenAd(userId, "金币", 3, new SDKListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					if (json.getString("message").equals("success")){
						CallToGame.XuanYanAdResult("success");
					}else {
						CallToGame.XuanYanAdResult("fail");
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
    }
    //退出游戏
	public void XuanYanExit(){
		VELTAREL.exit(new SDKListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					if (json.getString("message").equals("exit")) {
						boolean needPop = json.getString("bounced").equals("true");
						if (needPop) {
						}

					}
				}catch (JSONException e){
				}
			}
		});
	}

    /**
     * 上报游戏数据
     */
	public void XuanYanSubmitData(String stype, String serverId, String serverName,
								  String userRoleName, String userRoleId, String userBalance){
		// Logs every argument, then parses serverName and userRoleName as longs. A non-numeric
		// value in either throws NumberFormatException, and nothing is submitted.
		Log.d(TAG,stype+","+serverId+","+serverName+","+userRoleName+","+userRoleId+","+userBalance);
		VELTAREL.SubmitData(stype, serverId, Long.parseLong(serverName), Long.parseLong(userRoleName), userRoleId, userBalance);
	}
	//creating
	public void XuanYanCreateRole(String roleId, String roleName, String zoneId, String zoneName) {
		VELTAREL.CreateRoleReport(roleId, roleName, zoneId, zoneName);
	}
	//log in
	public void XuanYanSubmitLogin(String accountId, String accountName,String roleId, String roleLevel, String roleName,
								   String roleVip, String roleCreateTime, String roleLastGameTime, String roleGender ) {
		// Every numeric field arrives as a string; any that cannot be parsed throws
		// NumberFormatException before LoginReport runs.
		long roleCreateTimeLong = Long.parseLong(roleCreateTime);  //角色创建时间
		long roleLastGameTimeLong = Long.parseLong(roleLastGameTime);   //最后一次游戏时间

		int roleLevelInt = Integer.parseInt(roleLevel);
		int roleVipInt = Integer.parseInt(roleVip);
		int roleGenderInt = Integer.parseInt(roleGender);

		VELTAREL.LoginReport(accountId, accountName, roleId, roleLevelInt, roleName, roleVipInt, roleCreateTimeLong,
				roleLastGameTimeLong, roleGenderInt);
	}
	//level up
	public void XuanYanRoleUp(String roleId, String roleName, String roleLevel) {
		VELTAREL.UpGradeReport(roleId, roleName, roleLevel);
	}
	//更改玩家名字
	public void XuanYanChangeRoleName(String roleId, String oldRoleName, String newRoleName) {
		VELTAREL.ChangePlayerName(roleId, oldRoleName, newRoleName);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		VELTAREL.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VELTAREL.ActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes later getIntent calls return the new one.
		setIntent(intent);
		VELTAREL.NewInstance(intent);
	}

	@Override protected void onDestroy ()
    {
    	// The game is messaged while mUnityPlayer still exists. The SDK is torn down last, after
    	// the activity's own onDestroy.
    	CallToGame.ExitGame();
    	mUnityPlayer.destroy();
    	super.onDestroy();
    	VELTAREL.Destroy();
    }
    
    @Override protected void onPause()
    {
        super.onPause();
        // The player pauses after the framework pause, and the SDK pauses after the player;
        // onResume mirrors this order.
        mUnityPlayer.pause();
        VELTAREL.Pause();
    }
    
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        VELTAREL.Resume();
    }

	@Override
	protected void onStart() {
		super.onStart();
		mUnityPlayer.start();
		VELTAREL.Start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the SDK has a restart hook; the onStart that follows restarts the player.
		VELTAREL.Restart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mUnityPlayer.stop();
		VELTAREL.Stop();
	}
 
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
 
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level triggers the player's low-memory handling; other levels
        // reach just the framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }
 
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
     
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
     
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE key events go straight to the player. The rest take normal dispatch,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
     
    /**
     * These handlers return whatever the player reports and never call the activity's default
     * handling.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)        { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)      { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)             { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)     { return mUnityPlayer.injectEvent(event); }

	/**
	 * Always returns the fixed string 0.
	 */
	public String GetRegId(){
		return "0";
	}

}
