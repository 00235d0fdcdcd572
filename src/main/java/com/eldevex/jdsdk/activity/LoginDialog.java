/*
 * An Android activity that runs one account screen made of five panels (phone registration,
 * account login, password recovery, customer contact and an image-captcha step) inside a single
 * layout, switching between them by toggling visibility. Requesting an SMS code sends the phone
 * number over HTTP. A success reply stores msgActionKey and starts a countdown on the send button.
 * Reply code 11004 opens the captcha panel instead: its image is fetched under a generated
 * actionKey, and submitting the answer with that key yields msgActionKey. That key then goes back
 * to the server together with the typed SMS code, and the outcome is handed to OneClickLogin or
 * LoginApi along with the static mLoginListener. HTTP callbacks reach the UI through runOnUiThread
 * or mHandler, and each panel's views must be bound by its init method before its handlers read
 * them.
 */
package com.eldevex.jdsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alteto.reportsdk.util.Logger;
import com.eldevex.jdsdk.adapter.LoginUserAdapter;
import com.eldevex.jdsdk.api.LoginApi;
import com.eldevex.jdsdk.api.OneClickLogin;
import com.eldevex.jdsdk.util.CountDownButton;
import com.eldevex.jdsdk.util.HttpUtil;
import com.eldevex.jdsdk.util.InputWatcher;
import com.eldevex.jdsdk.util.MetaDataUtil;
import com.eldevex.jdsdk.util.ResUtil;
import com.eldevex.jdsdk.util.ConfigStore;
import com.eldevex.jdsdk.util.SdkInit;
import com.eldevex.jdsdk.util.ToastUtil;
import com.eldevex.jdsdk.util.TimeUtil;
import com.eldevex.jdsdk.util.Validator;
import com.eldevex.jdsdk.listener.InputStateListener;
import com.eldevex.jdsdk.listener.LoginListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate stores the running instance in the static Instance field, so other code can reach the
 * activity through the class.
 */
public class LoginDialog extends Activity{

    /**
     * The drop-down account list reads from this static list. The popup's adapter is built from
     * this same list, so a clicked position indexes it directly. When the list is empty, a toast
     * is shown instead of a popup.
     */
    public static List<String> listUsername = new ArrayList<String>();
    /**
     * This handler is bound to the main looper, so work posted from an HTTP callback runs on the
     * UI thread whatever thread the callback arrives on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ListPopupWindow listPopupWindow;
    private LoginUserAdapter loginUserAdapter;

    private Activity mActivity;
    public static Activity Instance;
    //是否登录页
    public static boolean isLogin = false;
    //是否注册页
    public static boolean isRegist = false;
    public static boolean isTheNew = false;
    private String SDKScreenOrientation;
    private String aesPassword;

    /**
     * These are the five panels. Every navigation handler below hides the panel it belongs to and
     * shows the next one, so the visible panel decides which input fields the handlers read.
     */
    private View register;
    private View login;
    private View findPwd;
    private View customerService;
    private View userRegister;

    private Button btnMsgCode;
    private TextView tvContactService;
    private EditText etRegisterPhone;
    private EditText etMsgCode;
    private EditText etFindpwdPhone;
    private EditText etFindpwdCode;
    private EditText etUsername;
    private EditText etPassword;
    private Button btFindpwdCode;
    private Button btFind;
    private Button btLogin;
    private TextView tvServiceKF;
    private TextView tvServiceTelPhone;
    private TextView tvVersionNumber;
    private TextView tvDropDown;
    private TextView tvFindPwdBack;
    private TextView tvServiceBack;
    private TextView tvForget;

    private String username;
    private String password;
    private String resultPassword;

    private String kf;
    private String kf_phone;
    private String package_id;
    private String game_id;
    /**
     * Set from the server's "msg_action_key" whenever an SMS code is sent. It is sent back with
     * the typed code in the verification requests, and it stays 0 if no code was requested in this
     * activity.
     */
    private int msgActionKey;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the CALL_PHONE answer.
     */
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;

    /**
     * This class only reads the listener and passes it to every login call, so it must be assigned
     * before any login is started.
     */
    public static LoginListener mLoginListener;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK initialisation runs before setContentView and the metadata lookups.
        SdkInit.init(this);
        setContentView(ResUtil.getLayoutId(this,"jd_login_dialog"));
        // When the extra is absent it defaults to true, which keeps the layout's own default
        // panel. This local shadows the login panel field, which is why the panel is reached below
        // as this.login.
        boolean login = getIntent().getBooleanExtra("isLogin",true);
        Instance = this;
        mActivity = this;
        // game_id and package_id come from manifest meta-data and are appended to the
        // registration, recovery and login requests.
        game_id = MetaDataUtil.getMetaData(this,"JDAppId");
        package_id = MetaDataUtil.getMetaData(this,"JDChannelId");
        // initView must run before loginView, because loginView and the panel switch use the panel
        // fields that initView binds.
        initView();
        /**isLogin为false时直接显示登陆页*/
        if(!login){
            // With isLogin false, the login panel is shown before loginView runs. This order
            // matters because etCheck inside loginView only attaches the input watcher while the
            // login panel is visible.
            register.setVisibility(View.GONE);
            this.login.setVisibility(View.VISIBLE);
            loginView();
        }
    }

    /**
     * Binds the five panels and wires the registration panel. The login, recovery and captcha
     * panels are wired later, when they are first opened.
     */
    private void initView(){
        register = findViewById(ResUtil.getId(mActivity,"jd_regist"));
        login = findViewById(ResUtil.getId(mActivity,"jd_login"));
        findPwd = findViewById(ResUtil.getId(mActivity,"jd_findpwd"));
        customerService = findViewById(ResUtil.getId(mActivity,"jd_servie"));
        userRegister = findViewById(ResUtil.getId(mActivity,"jd_user_register"));
        phoneRegistView();
    }

    /**
     * Binds the registration panel's fields and connects its buttons to the listener fields
     * declared further down. Those fields are already initialised by this point, because field
     * initialisers run before onCreate.
     */
    private void phoneRegistView(){
        etRegisterPhone = findViewById(ResUtil.getId(mActivity,"jd_et_register_phone"));
        etMsgCode = findViewById(ResUtil.getId(mActivity,"jd_et_msg_code"));
        btnMsgCode = findViewById(ResUtil.getId(mActivity,"jd_bt_find_msgCode"));
        btnMsgCode.setOnClickListener(onGetMsgCode);
        findViewById(ResUtil.getId(mActivity,"jd_bt_phone_register")).setOnClickListener(phoneRegister);
        findViewById(ResUtil.getId(mActivity,"jd_tv_one_click_registration")).setOnClickListener(oneClickRegistration);
        findViewById(ResUtil.getId(mActivity,"jd_tv_contact_customer_service")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true to serviceView makes its back button return to the registration
                // panel rather than the login panel.
                register.setVisibility(View.GONE);
                customerService.setVisibility(View.VISIBLE);
                serviceView(true);
            }
        });
        findViewById(ResUtil.getId(mActivity,"jd_tv_account_login")).setOnClickListener(accountLogin);
    }

    /**
     * Generated by requestImgCode for each captcha image. It is sent with the typed answer, so it
     * must belong to the image currently on screen.
     */
    private String actionKey = "";
    private ImageView imgCode;
    private EditText etImgCode;
    /**
     * Created lazily on the first captcha request and reused afterwards.
     */
    private Random random;
    /**
     * Opened when the registration flow's SMS request returns 11004. The captcha views are shared
     * with initFindPwdGetCodeView, which binds the same ids to different back and submit handlers,
     * so whichever method ran last decides where the panel returns to.
     */
    private void initGetCodeView(){
        etImgCode = findViewById(ResUtil.getId(mActivity,"et_img_code"));
        imgCode = findViewById(ResUtil.getId(mActivity,"img_code"));
        findViewById(ResUtil.getId(mActivity,"jd_tv_code_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.setVisibility(View.VISIBLE);
                userRegister.setVisibility(View.GONE);
            }
        });
        findViewById(ResUtil.getId(mActivity,"layout_getCode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { requestImgCode();}
        });
        findViewById(ResUtil.getId(mActivity,"jd_bt_submission_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is taken from the registration panel, not the captcha panel, so
                // the number already typed there is reused.
                final String phone = etRegisterPhone.getText().toString();
                String imgCode = etImgCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, "请输入手机号！");
                } else if (!Validator.isPhoneNumber(phone)) {
                    ToastUtil.showShort(mActivity, "手机格式有误！");
                } else if (TextUtils.isEmpty(imgCode)) {
                    ToastUtil.showShort(mActivity, "请输入验证码！");
                }else {
                    // Only the captcha answer goes through Uri.encode. The phone number is
                    // appended as-is after passing Validator.isPhoneNumber, and actionKey ties the
                    // answer to the image that was shown.
                    String url = "http://api.sdk.example/index.php?r=user/phonekey&phone="+phone+"&code="+Uri.encode(imgCode)+"&action_key="+actionKey;
                    HttpUtil.request(url, new HttpUtil.HttpCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                final String message = jsonObject.getString("message");
                                // Code 1 stores the new msgActionKey and returns to registration.
                                // Any other code shows a fixed captcha-error toast, and the server
                                // message is ignored.
                                if(code == 1){
                                    JSONObject resultObject = jsonObject.getJSONObject("result");
                                    msgActionKey = resultObject.getInt("msg_action_key");
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            register.setVisibility(View.VISIBLE);
                                            userRegister.setVisibility(View.GONE);
                                            // Counts down 60000 ms in 1000 ms ticks on the SMS
                                            // button, which gives 60 ticks.
                                            CountDownButton countDownButton = new CountDownButton(LoginDialog.this, btnMsgCode, 60000, 1000);
                                            countDownButton.start();
                                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mActivity,"验证码错误！");
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only printed, so the user gets no feedback
                                // and the captcha panel stays open.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Loads the first captcha image. This must come after imgCode is bound at the top of the
        // method, because Glide needs a target view.
        requestImgCode();
    }
    /**点击一键注册，直接快速登录*/
    View.OnClickListener oneClickRegistration = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Creates a progress dialog with a 30000 ms timeout whose listener shows a network
            // toast. The dialog is then passed to OneClickLogin together with the manifest ids and
            // the static listener.
            CoolProgressBarDialog msgProgressDialog = CoolProgressBarDialog.createMsgProgressDialog(LoginDialog.this.mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog dialog) {
                    ToastUtil.showShort(mActivity, "连接超时,请检查下网络!");
                }
            });
            OneClickLogin.login(mActivity,game_id,package_id,mLoginListener,msgProgressDialog);
        }
    };

    View.OnClickListener accountLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Makes the login panel visible before loginView, so etCheck sees it as visible and
            // attaches the input watcher.
            register.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            loginView();
        }
    };

    private View.OnClickListener onGetMsgCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order: an empty number is reported first, then a bad format, and
            // only a valid number reaches the network.
            final String phone = etRegisterPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(mActivity, "请输入手机号！");
            } else if (!Validator.isPhoneNumber(phone)) {
                ToastUtil.showShort(mActivity, "手机格式有误！");
            } else {
                // Requests an SMS code with no captcha key. The server may answer 11004 to demand
                // the captcha step first.
                HttpUtil.request( "http://api.sdk.example/index.php?r=user/getphonekey&phone="+phone, new HttpUtil.HttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Logs the whole raw reply.
                        Logger.log(LoginDialog.class,"直接获取短信验证码："+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // On code 1 the key is stored before the UI runnable is posted, so a
                            // verification started later already sees it. Codes other than 1 and
                            // 11004 leave the screen unchanged.
                            if(code == 1){
                                msgActionKey = jsonObject.getJSONObject("result").getInt("msg_action_key");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                        CountDownButton countDownButton = new CountDownButton(LoginDialog.this, btnMsgCode, 60000, 1000);
                                        countDownButton.start();
                                        // Locks the phone field after a code is sent, so the
                                        // number verified later matches the one the code went to.
                                        // phoneRegister unlocks it again when verification fails.
                                        etRegisterPhone.setFocusable(false);
                                        etRegisterPhone.setFocusableInTouchMode(false);
                                    }
                                });
                            }else if(code == 11004){
                                //需要先输入图形验证码
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Swaps the registration panel for the captcha panel and
                                        // wires it for the registration flow.
                                        register.setVisibility(View.GONE);
                                        userRegister.setVisibility(View.VISIBLE);
                                        initGetCodeView();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener phoneRegister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String phone = etRegisterPhone.getText().toString();
            String msgCode = etMsgCode.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(mActivity, "请输入手机号！");
            } else if (!Validator.isPhoneNumber(phone)) {
                ToastUtil.showShort(mActivity, "手机格式有误！");
            } else if (TextUtils.isEmpty(msgCode)) {
                ToastUtil.showShort(mActivity, "请输入短信验证码！");
            } else {
                // Sends the typed code with the stored msgActionKey, the phone number,
                // auto_login=true and the manifest ids. If no code was requested, msgActionKey is
                // still 0.
                String url = "http://api.sdk.example/index.php?r=user/checkphonekey&code="+Uri.encode(msgCode)+"&msg_action_key="+msgActionKey+"&phone="+phone+"&auto_login=true&package_id="+package_id+"&game_id="+game_id;
                HttpUtil.request(url, new HttpUtil.HttpCallback() {
                    @Override
                    public void onResponse(final String result) {
                        Logger.log(LoginDialog.class,"校验短信验证码 result received");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // Code 1 starts a phone-number login through OneClickLogin. Code 2
                            // logs in with the access token carried in the reply. Any other code
                            // shows the server's message.
                            if(code == 1){//手机号快速登录
                                // The progress dialog is created inside runOnUiThread because
                                // building it touches the UI.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CoolProgressBarDialog msgProgressDialog = CoolProgressBarDialog.createMsgProgressDialog(LoginDialog.this.mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                                            @Override
                                            public void onTimeOut(CoolProgressBarDialog dialog) {
                                                ToastUtil.showShort(mActivity, "连接超时,请检查下网络!");
                                            }
                                        });
                                        OneClickLogin.loginByPhone(mActivity,phone,game_id,package_id,mLoginListener,msgProgressDialog);
                                    }
                                });

                            }else if(code == 2){//使用返回的access_token登录
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPhoneLogin(result);
                                    }
                                });

                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(mActivity, message);
                                        // Undoes the lock set when the code was sent, and focuses
                                        // the field so the number can be corrected.
                                        etRegisterPhone.setFocusableInTouchMode(true);
                                        etRegisterPhone.setFocusable(true);
                                        etRegisterPhone.requestFocus();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };


    /**
     * Binds and wires the login panel. It is called again each time the panel is opened, so
     * listeners are replaced rather than added. Callers must make the panel visible first, because
     * etCheck depends on that.
     */
    private void loginView(){
        etUsername = findViewById(ResUtil.getId(mActivity,"jd_et_login_username"));
        etPassword = findViewById(ResUtil.getId(mActivity,"jd_et_login_password"));
        btLogin = findViewById(ResUtil.getId(mActivity,"jd_bt_login"));
        tvDropDown = findViewById(ResUtil.getId(mActivity,"jd_login_drop_down"));
        tvForget = findViewById(ResUtil.getId(mActivity,"jd_tv_login_forget"));
        etCheck();
        // Prefills the fields from ConfigStore only when both the saved username and password are
        // non-empty. Otherwise both fields keep whatever they already hold.
        String username = ConfigStore.getInstance(mActivity).getString("username");
        String password = ConfigStore.getInstance(mActivity).getString("password");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            etUsername.setText(username);
            etPassword.setText(password);
        }
        // The touch listener opens the account list from the right edge of the field. The focus
        // listener empties the password each time that field gains focus, which also clears a
        // prefilled password.
        etUsername.setOnTouchListener(userList);
        etPassword.setOnFocusChangeListener(clearPwd);
        btLogin.setOnClickListener(mOnLogin);
        tvForget.setOnClickListener(mFindPwd);
        findViewById(ResUtil.getId(mActivity,"jd_tv_customerservice")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setVisibility(View.GONE);
                customerService.setVisibility(View.VISIBLE);
                serviceView(false);
            }
        });
        // The back link and the register link both lead to the registration panel.
        findViewById(ResUtil.getId(mActivity,"jd_tv_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setVisibility(View.GONE);
                register.setVisibility(View.VISIBLE);
            }
        });
        findViewById(ResUtil.getId(mActivity,"jd_tv_account_number_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.setVisibility(View.GONE);
                register.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds the recovery panel. It must run before getCode, onFind or matchingGetCodeEt read
     * etFindpwdPhone, which mFindPwd ensures by calling it when it opens the panel.
     */
    private void findPwdView(){
        tvFindPwdBack = findViewById(ResUtil.getId(mActivity,"jd_tv_findpsd_back"));
        etFindpwdPhone = findViewById(ResUtil.getId(mActivity,"jd_et_findpwd_phone"));
        etFindpwdCode = findViewById(ResUtil.getId(mActivity,"jd_et_findpwd_code"));
        btFindpwdCode = findViewById(ResUtil.getId(mActivity,"jd_bt_findpwd_code"));
        btFind = findViewById(ResUtil.getId(mActivity,"jd_bt_find"));
        tvFindPwdBack.setOnClickListener(onFindPsdBack);
        btFindpwdCode.setOnClickListener(onGetCode);
        btFind.setOnClickListener(onFind);
    }


    /**
     * Builds a new actionKey and loads the matching captcha image. imgCode must already be bound,
     * which both captcha init methods do before calling this.
     */
    private void requestImgCode() {
        if (random == null)
            random = new Random();
        // actionKey is a String, so the expression only compiles if getTimestamp returns a String,
        // and the random number 0–98 is appended as text. For example, a timestamp of "123" and a
        // random 45 give "12345".
        actionKey = TimeUtil.getTimestamp() + random.nextInt(99);
        String url = "http://api.sdk.example/index.php?r=user/gemkeys&action_key="+actionKey;
        // Glide fetches and decodes the image away from the caller and scales it with fitCenter
        // into imgCode. Each call replaces the image and its key together.
        Glide
                .with(mActivity)
                .load(url)
                .fitCenter()
                .into(imgCode);
    }
    /**获取短信验证码*/
    private void getCode(String phone) {
        // This is the recovery panel's counterpart of onGetMsgCode. The countdown runs on
        // btFindpwdCode, etFindpwdPhone is locked, and a 11004 reply opens the captcha panel from
        // the recovery panel instead of the registration panel.
        String url = "http://api.sdk.example/index.php?r=user/getphonekey&phone="+phone;
        HttpUtil.request(url, new HttpUtil.HttpCallback() {
            @Override
            public void onResponse(String result) {
                Logger.log(LoginDialog.class,"直接获取短信验证码："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    final String message = jsonObject.getString("message");
                    if(code == 1){
                        msgActionKey = jsonObject.getJSONObject("result").getInt("msg_action_key");
                        LoginDialog.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, message,Toast.LENGTH_SHORT).show();
                                // The same 60000 ms countdown in 1000 ms steps, this time on the
                                // recovery panel's code button.
                                CountDownButton countDownButton = new CountDownButton(LoginDialog.this,btFindpwdCode,60000,1000);
                                countDownButton.start();
                                etFindpwdPhone.setFocusable(false);
                                etFindpwdPhone.setFocusableInTouchMode(false);
                            }
                        });
                    }else if(code == 11004){
                        LoginDialog.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findPwd.setVisibility(View.GONE);
                                userRegister.setVisibility(View.VISIBLE);
                                initFindPwdGetCodeView();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebinds the shared captcha views for the recovery flow. Back and a successful submit both
     * return to the recovery panel, and the phone number is read from etFindpwdPhone.
     */
    private void initFindPwdGetCodeView(){
        etImgCode = findViewById(ResUtil.getId(mActivity,"et_img_code"));
        imgCode = findViewById(ResUtil.getId(mActivity,"img_code"));
        findViewById(ResUtil.getId(mActivity,"jd_tv_code_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPwd.setVisibility(View.VISIBLE);
                userRegister.setVisibility(View.GONE);
            }
        });
        findViewById(ResUtil.getId(mActivity,"layout_getCode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { requestImgCode();}
        });
        findViewById(ResUtil.getId(mActivity,"jd_bt_submission_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etFindpwdPhone.getText().toString();
                String imgCode = etImgCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mActivity, "请输入手机号！");
                } else if (!Validator.isPhoneNumber(phone)) {
                    ToastUtil.showShort(mActivity, "手机格式有误！");
                } else if (TextUtils.isEmpty(imgCode)) {
                    ToastUtil.showShort(mActivity, "请输入验证码！");
                }else {
                    // Sends the same captcha request as registration, differing only in which
                    // phone field supplied the number.
                    String url = "http://api.sdk.example/index.php?r=user/phonekey&phone="+phone+"&code="+Uri.encode(imgCode)+"&action_key="+actionKey;
                    HttpUtil.request(url, new HttpUtil.HttpCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                final String message = jsonObject.getString("message");
                                // Success stores msgActionKey for checkphonekeyForget and starts
                                // the countdown on the recovery button. Every failure shows the
                                // fixed captcha-error toast.
                                if(code == 1){
                                    JSONObject resultObject = jsonObject.getJSONObject("result");
                                    msgActionKey = resultObject.getInt("msg_action_key");
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findPwd.setVisibility(View.VISIBLE);
                                            userRegister.setVisibility(View.GONE);
                                            CountDownButton countDownButton = new CountDownButton(LoginDialog.this, btFindpwdCode, 60000, 1000);
                                            countDownButton.start();
                                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mActivity,"验证码错误！");
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        requestImgCode();
    }

    /**
     * registerView records which panel opened the contact panel, so back returns there. The kf and
     * kf_phone values are reloaded from ConfigStore each time the panel opens.
     */
    private void serviceView(final boolean registerView){
        kf = ConfigStore.getInstance(mActivity).getString("kf");
        kf_phone = ConfigStore.getInstance(mActivity).getString("kf_phone");
        findViewById(ResUtil.getId(mActivity,"jd_tv_service_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerService.setVisibility(View.GONE);
                if(registerView){
                    register.setVisibility(View.VISIBLE);
                }else {
                    login.setVisibility(View.VISIBLE);
                }
            }
        });
        tvServiceKF = findViewById(ResUtil.getId(mActivity,"jd_tv_qq"));
        tvVersionNumber = findViewById(ResUtil.getId(mActivity,"jd_version_number"));
        // Text is replaced only when the stored value is non-empty. Otherwise the layout's own
        // text stays, and the copy and call handlers use whatever is displayed.
        if(!TextUtils.isEmpty(kf)){
            tvServiceKF.setText(kf);
        }
        tvServiceKF.setOnClickListener(onCpQQ);
        tvServiceTelPhone = findViewById(ResUtil.getId(mActivity,"jd_tv_phone"));
        if(!TextUtils.isEmpty(kf_phone)){
            tvServiceTelPhone.setText(kf_phone);
        }
        tvServiceTelPhone.setOnClickListener(onCallPhone);
        // Shows the host app's versionName, or an empty string if the lookup fails.
        tvVersionNumber.setText("当前版本号："+getVerName(mActivity));
    }
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static String getVerName(Context context) {
        // Stays empty when the package lookup throws NameNotFoundException, so callers always get
        // a non-null string.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    //点击用户名输入框右侧的下拉区域时显示账号列表
    private View.OnTouchListener userList = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Logs the touch x position and both widths on every touch event, which is the data
            // the hit test below uses.
            Logger.log(LoginDialog.class,"motionEvent："+motionEvent.getX());
            Logger.log(LoginDialog.class,"etUsername："+etUsername.getWidth());
            Logger.log(LoginDialog.class,"tvDropDown："+tvDropDown.getWidth());
            // Only ACTION_UP is tested, so a press that starts in the drop-down area still reaches
            // the EditText until it is released.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                // The hit area is the rightmost strip as wide as tvDropDown. For example, with a
                // field 600 px wide and a drop-down 80 px wide, a release at x ≥ 520 opens the
                // list and returns true to consume the touch. Any other touch returns false so
                // normal editing continues.
                if (motionEvent.getX() >= etUsername.getWidth() - tvDropDown.getWidth()) {
                    showListPopupWindow();
                    return true;
                }
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The account is picked by its index in the same static list the adapter was built
            // from. The password field is emptied and the popup closed.
            etUsername.setText(listUsername.get(position));
            etPassword.setText("");
            listPopupWindow.dismiss();
        }
    };

    private View.OnFocusChangeListener clearPwd = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Logger.log(LoginDialog.class,"b:"+hasFocus);
            // Empties the field only when it gains focus; losing focus leaves it unchanged.
            if (hasFocus) {
                etPassword.setText("");
            }
        }
    };

    private View.OnClickListener onFindPsdBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns from the recovery panel to the login panel.
            login.setVisibility(View.VISIBLE);
            findPwd.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener onCpQQ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Copies the displayed contact text to the clipboard as plain text with the fixed
            // label "label", then confirms with a toast.
            ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", tvServiceKF.getText());
            manager.setPrimaryClip(clipData);
            ToastUtil.showShort(LoginDialog.this,"已复制到粘贴板。");
        }
    };
    private View.OnClickListener onFind = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // matchingGetCodeEt returns true when the phone number is invalid, and it has already
            // shown the toast, so nothing else happens in that case.
            if(!matchingGetCodeEt()){
                final String phone = etFindpwdPhone.getText().toString();
                String code = etFindpwdCode.getText().toString();
                if(code.equals("")){
                    ToastUtil.showShort(LoginDialog.this,"请输入验证码");
                }else {
                    // Sends the typed code, the stored msgActionKey, the phone number and the
                    // manifest ids to the recovery check.
                    String url = "http://api.sdk.example/index.php?r=user/checkphonekeyForget&code="+Uri.encode(code)+"&msg_action_key="+msgActionKey+"&phone="+phone+"&package_id="+package_id+"&game_id="+game_id;
                    // The dialog is created before the request so both reply branches can dismiss
                    // it. A JSON error reaches neither dismiss call, which leaves the dialog to
                    // its own 30000 ms timeout handling.
                    final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(LoginDialog.this, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(CoolProgressBarDialog dialog) {
                            ToastUtil.showShort(LoginDialog.this, "连接超时,请检查下网络!");
                        }
                    });
                    HttpUtil.request(url, new HttpUtil.HttpCallback() {
                        @Override
                        public void onResponse(String result) {
                            Logger.log(LoginDialog.class,"result："+result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                final String message = jsonObject.getString("message");
                                int code = jsonObject.getInt("code");
                                // On success a long toast is shown and the user goes back to the
                                // login panel. Any other code shows the server's message and stays
                                // on the recovery panel.
                                if(code == 1){
                                    // UI work is posted through mHandler, the main-looper handler,
                                    // rather than runOnUiThread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtil.showLong(LoginDialog.this,"账号及新密码已发送到手机，请确保手机畅通");
                                            login.setVisibility(View.VISIBLE);
                                            findPwd.setVisibility(View.GONE);
                                        }
                                    });
                                }else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            ToastUtil.showShort(LoginDialog.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener onGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Requests a code only after the same phone validation that onFind uses.
            if(!matchingGetCodeEt()){
                getCode(etFindpwdPhone.getText().toString());
            }
        }
    };
    private View.OnClickListener mFindPwd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login.setVisibility(View.GONE);
            // The panel is made visible first, then findPwdView binds its fields so the handlers
            // can read them.
            findPwd.setVisibility(View.VISIBLE);
            findPwdView();
        }
    };

    private View.OnClickListener onCallPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The call itself is placed by callPhone, either here through requestPermission or
            // later from onRequestPermissionsResult.
            requestPermission();
        }
    };

    /**
     * Dials the number shown on the contact panel with ACTION_CALL, which places the call
     * directly. It is only reached once CALL_PHONE is granted or the API level is below 23.
     */
    private void callPhone() {
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+tvServiceTelPhone.getText().toString()));
        startActivity(intent);
	}

    private View.OnClickListener mOnLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = etUsername.getText().toString();
            String password = etPassword.getText().toString();
            // matchingLoginEt returns true on invalid input and has already shown a toast. Only
            // valid input opens the progress dialog and starts the account login.
            if (!matchingLoginEt(username, password)) {
                CoolProgressBarDialog msgProgressDialog = CoolProgressBarDialog.createMsgProgressDialog(LoginDialog.this.mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtil.showShort(mActivity, "连接超时,请检查下网络!");
                    }
                });
                // The username, password, manifest ids, listener and dialog go to LoginApi; the
                // trailing true is a flag of that method.
                LoginApi.loginByAccount(mActivity,username,password,game_id,package_id, mLoginListener,msgProgressDialog,true);
            }
        }
    };



    /**
     * Handles the code-2 reply from SMS verification by pulling "access_token" out of its "result"
     * object.
     */
    private void checkPhoneLogin(String result) {
        String accessToken = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject resultJson = jsonObject.getJSONObject("result");
            accessToken = resultJson.getString("access_token");
        } catch (JSONException e) {
            // A parse failure leaves accessToken empty, so the guard below skips the token login.
            e.printStackTrace();
        }

        // The progress dialog is created before the token check, so it exists even when no login
        // call follows.
        CoolProgressBarDialog msgProgressDialog = CoolProgressBarDialog.createMsgProgressDialog(LoginDialog.this.mActivity, "快速登录中，请稍后......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog dialog) {
                ToastUtil.showShort(mActivity, "连接超时,请检查下网络!");
            }
        });

        // Token login runs only when a non-empty token was read.
        if(!TextUtils.isEmpty(accessToken)){
            LoginApi.loginByToken(mActivity,accessToken, mLoginListener,msgProgressDialog);
        }
    }

    private void etCheck() {
        // Runs only while the login panel is visible, which is why every caller of loginView shows
        // the panel first.
        if (this.login.getVisibility() == View.VISIBLE) {
            // The watcher is built around btLogin and watches both login fields. The listener set
            // next receives its enabled or disabled state.
            new InputWatcher.InputWatcherBuilder(btLogin).watch(etUsername, etPassword);
            InputWatcher.setListener(new InputStateListener() {
                @Override
                public void onStateChanged(boolean enabled) {
                    // When enabled, the button is clickable and uses "jd_bt_true". Otherwise it is
                    // disabled with "jd_bt_login", so mOnLogin cannot fire from a disabled button.
                    if (enabled) {
                        btLogin.setEnabled(true);
                        btLogin.setBackgroundResource(ResUtil.getDrawableId(LoginDialog.this,"jd_bt_true"));
                    } else {
                        btLogin.setEnabled(false);
                        btLogin.setBackgroundResource(ResUtil.getDrawableId(LoginDialog.this,"jd_bt_login"));
                    }
                }
            });
        }
    }

    private void showListPopupWindow() {
        // An empty list shows a toast and stops, so no empty popup is ever opened.
        if(listUsername.size()==0){
            ToastUtil.showShort(LoginDialog.this,"暂时没有用户，请前往注册！");
            return;
        }
        // A new adapter and popup are built on each call from the current contents of
        // listUsername, so entries added since the last popup are included.
        loginUserAdapter = new LoginUserAdapter(this, listUsername);
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(loginUserAdapter);
        listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(this,"jd_drop_down")));
        listPopupWindow.setOnItemClickListener(onItemClickListener);
        // Anchored under the username field and set modal, so the popup takes input focus while
        // shown. Picking an item dismisses it through onItemClickListener.
        listPopupWindow.setAnchorView(etUsername);
        listPopupWindow.setModal(true);
        listPopupWindow.show();
    }

    private boolean matchingEt() {
        if (this.username.length() == 0) {
            ToastUtil.showShort(this, "请输入账号！");
        } else if (this.username.length() < 6) {
            ToastUtil.showShort(this, "账号不能小于6位！");
        } else if (this.username.length() > 15) {
            ToastUtil.showShort(this, "账号不能大于15位！");
        } else if (this.password.length() == 0) {
            ToastUtil.showShort(this, "请输入密码！");
        } else if (this.password.length() < 6) {
            ToastUtil.showShort(this, "密码不能小于6位！");
        } else if (this.password.length() > 30) {
            ToastUtil.showShort(this, "密码不能大于30位！");
        } else if (this.resultPassword.length() == 0) {
            ToastUtil.showShort(this, "请输入确认密码！");
        } else if (!this.password.equals(this.resultPassword)) {
            ToastUtil.showShort(this, "密码和确认密码不相同！");
        } else if (this.password.equals(this.username)) {
            ToastUtil.showShort(this, "账号和密码不能相同！");
        } else if (!Validator.isValidUsername(this.username)) {
            ToastUtil.showShort(this, "账号只能输入字母和数字！");
        } else if (!Validator.isValidPassword(this.password)) {
            ToastUtil.showShort(this, "密码只能输入字母和数字！");
        } else {
            return false;
        }
        return true;
    }
    /**校验登录输入的账号和密码，有误时返回true*/
    private boolean matchingLoginEt(String name, String pwd) {

        // The checks run in a fixed order and only the first failure is reported. The name must be
        // 6–15 characters and the password 6–30, they must differ, and each must pass its
        // Validator check. For example, "abc12" (5 characters) stops at the second check with the
        // too-short toast.
        if (name.length() == 0) {
            ToastUtil.showShort(this, "请输入账号！");
        } else if (name.length() < 6) {
            ToastUtil.showShort(this, "账号不能小于6位！");
        } else if (name.length() > 15) {
            ToastUtil.showShort(this, "账号不能大于15位！");
        } else if (pwd.length() == 0) {
            ToastUtil.showShort(this, "请输入密码！");
        } else if (pwd.length() < 6) {
            ToastUtil.showShort(this, "密码不能小于6位！");
        } else if (pwd.length() > 30) {
            ToastUtil.showShort(this, "密码不能大于30位！");
        } else if (pwd.equals(name)) {
            ToastUtil.showShort(this, "账号和密码不能相同！");
        } else if (!Validator.isValidUsername(name)) {
            ToastUtil.showShort(this, "账号只能输入字母和数字！");
        } else if (!Validator.isValidPassword(pwd)) {
            ToastUtil.showShort(this, "密码只能输入字母和数字！");
        } else {
            return false;
        }
        return true;
    }



    @Override
    protected void onDestroy() {
        // Lifecycle overrides must call super first, or Android throws SuperNotCalledException.
        // After that, this one only logs.
        super.onDestroy();
        Logger.log(LoginDialog.class, "onDestroy");
    }

    /**权限检查*/
    private void requestPermission(){
        // Runtime permission checks exist from API 23 (M). Below that, CALL_PHONE is granted at
        // install time, so the call is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED){
                // The request is asynchronous. The answer arrives in onRequestPermissionsResult
                // under REQUEST_CODE_ASK_CALL_PHONE, and nothing is dialled here.
                ActivityCompat
                        .requestPermissions(this,
                                new String[] { Manifest.permission.CALL_PHONE},
                                REQUEST_CODE_ASK_CALL_PHONE);
            }else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // grantResults can be empty when the request is interrupted, so the length check
                // comes before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Follows the same convention as matchingLoginEt: it returns true and shows a toast when the
     * recovery phone is empty or malformed, and false when the number can be sent.
     */
    private boolean matchingGetCodeEt() {
        String phone = etFindpwdPhone.getText().toString();
        if (phone.length() == 0) {
            ToastUtil.showShort(LoginDialog.this, "请输入手机号！");
        }else if (!Validator.isPhoneNumber(phone)) {
            ToastUtil.showShort(LoginDialog.this, "手机格式有误！");
        } else {
            return false;
        }
        return true;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key-up is reported as unhandled without calling super.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is passed to the superclass. Every other key-down is reported as
        // unhandled without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    @Override
    protected void onStop() {
        // Like the other lifecycle overrides below, this calls super first as Android requires,
        // then only logs the event.
        super.onStop();
        Logger.log(LoginDialog.class, "onStop");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(LoginDialog.class, "onPause");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(LoginDialog.class, "onNewIntent");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(LoginDialog.class, "onResume");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log(LoginDialog.class, "onRestart");
    }
    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(LoginDialog.class, "onStart");
    }

}
