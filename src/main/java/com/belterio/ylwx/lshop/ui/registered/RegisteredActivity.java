/*
 * Runs the phone-number sign-up screen, and in bind mode it also links a QQ or WeChat openId to
 * the new account. The flow is a chain of asynchronous POSTs. The code button sends the number to
 * Register.ashx and starts a 60-second lockout. The submit button checks the code with
 * IsPasswordCode.ashx, and on "yes" creates the user with InsertUser.ashx. In bind mode it then
 * logs in with login.ashx and calls BindOpenid.ashx. All requests share one progress dialog, and
 * the phone captured from the code request must still match the input box when the account is
 * created.
 */
package com.belterio.ylwx.lshop.ui.registered;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.config.Constants;
import com.belterio.ylwx.lshop.entity.LoginInfo;
import com.belterio.ylwx.lshop.utils.ChatUtil;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.MD5Util;
import com.belterio.ylwx.lshop.utils.PhoneUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * 注册界面
 */
public class RegisteredActivity extends FragmentActivity {

    /**
     * Set to this activity in onCreate; the request callbacks use it for toasts, the dialog and
     * resource lookups.
     */
    private Context context;
    /**
     * One dialog is shared by every request; each onStart shows it and the callbacks dismiss it,
     * except the bind request, which never uses it.
     */
    private ProgressDialog dialog = null;
    //自定义的定时器
    private CountDownTimer countDownTimer;

    //获取验证码请求的返回结果
    private String registerCode;

    //记录手机号码
    private String phone;
    //推荐者ID
    private String parentID;
    /**
     * Retitled in bind mode, together with the submit button text.
     */
    @ViewInject(R.id.txt_top_registered_activity)
    private TextView txt_top_registered_activity;
    @ViewInject(R.id.registered_login_activity)
    private Button registered_login_activity;      //注册按钮
    @ViewInject(R.id.btn_registered_activity)
    private Button btn_registered_activity;        //获取验证码按钮
    @ViewInject(R.id.btn_back_registered_activity)
    private ImageView btn_back_registered_activity;//返回按钮
    @ViewInject(R.id.txt_phone_registered_activity)
    private EditText txt_phone_registered_activity;//手机号输入框
    @ViewInject(R.id.txt_yanzhengma_registered_activity)
    private EditText txt_yanzhengma_registered_activity;//验证码输入框
    /**
     * Activity加载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentID stays null unless the launching intent carries it; registered() adds it to the
        // request only when it is non-null.
        if(getIntent().getStringExtra("ParentID")!=null){
            parentID = getIntent().getStringExtra("ParentID");
        }
        context = this;
        setContentView(R.layout.registered_activity);
        // Must come after setContentView, because the @ViewInject fields are looked up in the
        // inflated layout and stay null until then.
        ViewUtils.inject(this);  //注入view和事件
        if(getIntent().getStringExtra("loginType")!=null){
            loginType = getIntent().getStringExtra("loginType");
            // Any loginType other than the normal one switches the screen to bind mode; a null or
            // normal loginType means plain registration, which just finishes after success.
            if(loginType!=null&&!loginType.equals(Constants.LOGIN_TYPE_NORMAL)){
                txt_top_registered_activity.setText("绑定信息");
                registered_login_activity.setText("绑定注册");
            }
            if(getIntent().getStringExtra("openId")!=null){
                openId = getIntent().getStringExtra("openId");
            }
        }
        // Builds the timer before setListener attaches the handlers that start it.
        initData();
        setListener();
    }
    /**
     * Null when the intent has no "loginType" extra; loginin() later compares it without a null
     * check, but it is only reached when it is non-null.
     */
    private String loginType;
    /**
     * Third-party id sent as "openid" to BindOpenid.ashx; it may stay null if the intent lacks it.
     */
    private String openId;
    /**
     * 初始化加载框和定时器
     */
    private void initData() {
        // The guard keeps a single dialog instance even if initData runs again.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
        }
        //time,一共的时间，countdownInterval,递减的时间.ms
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//递减中
                // Integer division truncates; for example, 59 400 ms left shows "剩余:59秒".
                btn_registered_activity.setText("剩余:" + (int) (millisUntilFinished / 1000) + "秒");
            }
            @Override
            public void onFinish() {//定时器结束
                // Restoring this exact text matters, because the click handler uses the label text
                // to decide whether a new code may be requested.
                btn_registered_activity.setText("获取验证码");
                btn_registered_activity.setClickable(true);
            }
        };
    }

    /**
     * 监听事件
     */
    private void setListener() {
        /**
         * 按钮监听事件---返回按钮
         */
        btn_back_registered_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭
                finish();
            }
        });
        /**
         * 按钮监听事件---获取验证码按钮
         */
        btn_registered_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the raw, untrimmed text, so whitespace-only input gets past here and is
                // then rejected by the length check in valPhone.
                if (StringUtils.isEmpty(txt_phone_registered_activity.getText().toString())) {
                    Toast.makeText(context, "手机号不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    if (countDownTimer != null) {
                        // The button label works as the lockout state: during the countdown it
                        // reads "剩余:N秒", so another tap only shows a toast.
                        if (btn_registered_activity.getText().equals("获取验证码")) {
                            //请求验证码
                            if (valPhone()) {
                                // Starts once the request has been sent, because valPhone returns
                                // true before the server answers; the lockout also runs when the
                                // server reports the number as registered or failing.
                                countDownTimer.start();                           //启动计时器
                                btn_registered_activity.setClickable(false);      //禁用按钮
                            }
                        } else {
                            Toast.makeText(context, "验证码已发送,请耐心等待信息!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        /**
         * 监听事件---注册按钮
         */
        registered_login_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and clears focus before the chain of requests starts, so the
                // toasts and dialog are not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //强制隐藏键盘
                imm.hideSoftInputFromWindow(txt_phone_registered_activity.getWindowToken(), 0);
                //编辑框失去焦点
                txt_phone_registered_activity.clearFocus();
                //注册
                valCode();
            }
        });

    }
    /**
     * 请求验证码,验证手机号码
     */
    private boolean valPhone(){
        // Only the length is checked, after trimming; the body below still sends the untrimmed
        // text.
        if (txt_phone_registered_activity.getText().toString().trim().length() == 11) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", txt_phone_registered_activity.getText().toString());

            HttpUtils http = new HttpUtils();
            // Asynchronous; the callbacks run later on the UI thread while this method has already
            // returned.
            http.send(HttpRequest.HttpMethod.POST, (context.getString(R.string.service_url) + "/login/Register.ashx"), params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    if (dialog != null) {dialog.show();}
                }
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    if (responseInfo != null) {
                        if (responseInfo.result != null) {
                            if (!responseInfo.result.equals("")) {
                                // Records the phone for any non-empty reply, including "nametrue"
                                // and "Phonefalse"; registered() later requires the input box to
                                // still equal this value.
                                registerCode = responseInfo.result;
                                phone = txt_phone_registered_activity.getText().toString();
                                // Only these two replies are reported; any other non-empty reply
                                // is taken as a sent code and produces no message.
                                if (registerCode.equals("nametrue")) {
                                    Toast.makeText(context, "该号码已注册!", Toast.LENGTH_SHORT).show();
                                } else if (registerCode.equals("Phonefalse")) {
                                    Toast.makeText(context, "获取验证码失败!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    dialog.dismiss();
                    Toast.makeText(context, "请求获取验证码失败!", Toast.LENGTH_SHORT).show();
                }
            });
            // True means only that the request was sent, not that a code was issued.
            return true;
        } else {
            Toast.makeText(context, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /*校验手机号和验证码，验证通过后注册*/
    private void valCode() {
        // Same 11-character rule as valPhone, so a number that could not request a code cannot
        // reach verification either.
        if (txt_phone_registered_activity.getText().toString().trim().length() != 11) {
            Toast.makeText(context, "请输入手机号码!", Toast.LENGTH_SHORT).show();
        } else if (txt_yanzhengma_registered_activity.getText().toString().trim().length()==0) {
            Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
        }
        else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", txt_phone_registered_activity.getText().toString().trim());
            params.addBodyParameter("code", txt_yanzhengma_registered_activity.getText().toString().trim());

            HttpUtils http = new HttpUtils();
            // The server checks the phone and code pair; only the exact reply "yes" continues to
            // account creation.
            http.send(HttpRequest.HttpMethod.POST, (context.getString(R.string.service_url) + "/login/IsPasswordCode.ashx"), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    if (dialog != null) {dialog.show();}
                }
                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    if (responseInfo != null) {
                        if (responseInfo.result != null) {
                            if (!responseInfo.result.equals("")) {
                                if(responseInfo.result.equals("yes")){
                                    registered();
                                }else if(responseInfo.result.equals("no")){
                                    Toast.makeText(context, "验证码错误!",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    dialog.dismiss();
                    Toast.makeText(context, "请求获取验证码失败!",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 判断信息是否设置完毕,然后提交账号注册界面
     */
    private void registered() {

        // The parameters are built before validation; if validation fails they are simply
        // discarded.
        RequestParams params = new RequestParams();
       // The device id goes up as "phoneIMEI"; the server can reject it with "imeihave".
       String IMEI = PhoneUtils.getDeviceId(context);
        params.addBodyParameter("phone", txt_phone_registered_activity.getText().toString().trim());
        params.addBodyParameter("phoneIMEI", IMEI); //唯一的串号
        if(parentID!=null){
           params.addBodyParameter("ParentID", parentID);
        }
        if (txt_yanzhengma_registered_activity.getText().toString().trim().length()==0) {
            Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
        } else if (!txt_phone_registered_activity.getText().toString().trim().equals(phone)) {
            Toast.makeText(context, "输入的手机号码与获取的验证码不符!",Toast.LENGTH_SHORT).show();
        } else {
            // Disabled while InsertUser.ashx is in flight so repeated taps cannot send duplicate
            // create requests; both callbacks enable it again.
            registered_login_activity.setEnabled(false);
            registered_login_activity.setClickable(false);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, (context.getString(R.string.service_url) + "/login/InsertUser.ashx"), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    // Re-enabled before the reply is examined, so every outcome, including
                    // success, leaves the button usable.
                    registered_login_activity.setEnabled(true);
                    registered_login_activity.setClickable(true);
                    if (responseInfo!= null) {
                        if (responseInfo.result != null) {
                            if (!responseInfo.result.equals("")) {
                                String info = responseInfo.result;
                                if (info.equals("nametrue")) {
                                    Toast.makeText(context, "用户名已存在!", Toast.LENGTH_SHORT).show();
                                } else if (info.equals("no")) {
                                    Toast.makeText(context, "注册失败!", Toast.LENGTH_SHORT).show();
                                    registered_login_activity.setEnabled(true);
                                    registered_login_activity.setClickable(true);
                                } else if (info.equals("imeihave")) {
                                    Toast.makeText(context, "此串号已被注册", Toast.LENGTH_SHORT).show();
                                } else if (info.equals("nophone")) {
                                    Toast.makeText(context, "此手机还没有被卖，不能注册", Toast.LENGTH_SHORT).show();
                                }else if (info.equals("yes")){
                                    if (txt_phone_registered_activity.getText().toString().trim().length() == 11) {
                                        // The chat password is characters 5 to 10 of the
                                        // 11-character number, that is, its last six digits; for
                                        // example "12345678901" gives "678901". It is MD5-hashed
                                        // before use.
                                        String pwd = txt_phone_registered_activity.getText().toString().substring(5, 11);
                                        // The chat account is registered with the trimmed phone
                                        // and the hashed six-digit password; loginin() derives the
                                        // same value for the login request.
                                        ChatUtil.registered(txt_phone_registered_activity.getText().toString().trim(), MD5Util.MD5(pwd));

                                        // Bind mode continues to login and binding; normal mode
                                        // asks the user to log in and closes the screen.
                                        if(loginType!=null&&!loginType.equals(Constants.LOGIN_TYPE_NORMAL)){
                                           loginin();
                                        }else {
                                            Toast.makeText(context, "注册成功请登录!", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    registered_login_activity.setEnabled(true);
                    registered_login_activity.setClickable(true);
                    Toast.makeText(context, "请求快速注册失败,请检查网络!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 登录 用户名,密码是手机号后6位
     */
    private void loginin() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", txt_phone_registered_activity.getText().toString().trim());
        // Repeats the match against the recorded phone before logging in with derived credentials.
        if (!txt_phone_registered_activity.getText().toString().trim().equals(phone)) {
            Toast.makeText(context, "输入的手机号码与获取的验证码不符!",Toast.LENGTH_SHORT).show();
        } else {
            // Always true when called from registered(), which already checked the length;
            // otherwise "userpwd" would be left out.
            if (txt_phone_registered_activity.getText().toString().trim().length() == 11) { //密码为手机的后6位
                params.addBodyParameter("userpwd", MD5Util.MD5(txt_phone_registered_activity.getText().toString().substring(5, 11)));
            }
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, (context.getString(R.string.service_url) + "/login/login.ashx"), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (responseInfo != null) {
                        if (responseInfo.result != null) {
                            if (!responseInfo.result.equals("")) {
                                String info = responseInfo.result;
                                // The three error words are the only failures recognised; any
                                // other non-empty reply is treated as the logged-in user's data.
                                if (info.equals("namefalse")) {
                                    Toast.makeText(context, "用户名不存在,请先注册!", Toast.LENGTH_SHORT).show();
                                } else if (info.equals("pwdfalse")) {
                                    Toast.makeText(context, "登录失败!", Toast.LENGTH_SHORT).show();
                                } else if (info.equals("userlock")) {
                                    Toast.makeText(context, "用户处于封锁状态!", Toast.LENGTH_SHORT).show();
                                } else {
                                    //登录成功后绑定第三方账号
                                    if(LoginUtils.Login(context,info)){
                                        LoginInfo u =null;
                                        try {
                                            // The same reply is parsed as JSON into LoginInfo to
                                            // get the user id; if parsing fails, a toast is shown
                                            // and the bind step is skipped.
                                            u = JsonUtil.JsonToObject(info, LoginInfo.class);
                                        }catch (Exception e){
                                            Toast.makeText(context, "请求获取用户绑定信息失败!",Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        RequestParams paramsBing = new RequestParams();
                                        if(u!=null) {
                                            paramsBing.addBodyParameter("userid", u.get_flduserid());
                                            paramsBing.addBodyParameter("openid", openId);
                                            String bindtype = "";
                                            // loginType is non-null here because loginin runs only
                                            // in bind mode. QQ maps to "1" and WeChat to "0"; any
                                            // other type sends an empty bindtype.
                                            if(loginType.equals(Constants.LOGIN_TYPE_QQ)){
                                                //绑定QQ
                                                bindtype = "1";
                                            }else if(loginType.equals(Constants.LOGIN_TYPE_WX)){
                                                //绑定微信
                                                bindtype = "0";
                                            }
                                            paramsBing.addBodyParameter("bindtype", bindtype);

                                            HttpUtils http = new HttpUtils();
                                            // The bind request does not show or dismiss the shared
                                            // dialog, and no other request is in flight at this
                                            // point.
                                            http.send(HttpRequest.HttpMethod.POST, (context.getResources().getString(R.string.service_url) + "/login/BindOpenid.ashx"), paramsBing, new RequestCallBack<String>() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {

                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                                    if (responseInfo != null) {
                                                        if (responseInfo.result != null) {
                                                                // "0" means the number is unknown to the server, and
                                                                // the two "binded" replies mean the account already
                                                                // has that kind of link. Only "1" closes the screen.
                                                                if(responseInfo.result.equals("0")){
                                                                    Toast.makeText(context, "该手机号码未注册!", Toast.LENGTH_SHORT).show();
                                                                }else if(responseInfo.result.equals("wxbinded")){
                                                                    Toast.makeText(context, "该账户已绑定微信号!", Toast.LENGTH_SHORT).show();
                                                                }else if(responseInfo.result.equals("qqbinded")){
                                                                    Toast.makeText(context, "该账户已绑定QQ号!",Toast.LENGTH_SHORT).show();
                                                                }else  if(responseInfo.result.equals("1")) {
                                                                    Toast.makeText(context, "绑定成功,请登录!",Toast.LENGTH_SHORT).show();
                                                                    finish();//关闭当前界面
                                                                }
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    // The library's failure message is appended to the
                                                    // toast.
                                                    Toast.makeText(context, "请求绑定失败,请检查网络!"+msg,Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // This covers only a failed login request; a failed bind request has its own
                    // message above.
                    Toast.makeText(context, "请求绑定登录失败,请检查网络!",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
