/*
 * Runs a portrait QR scanning screen. onResume builds a CameraManager and either opens the camera
 * at once or waits for surfaceCreated; initCamera then creates the ScanActivityHandler, whose
 * decoded results come back through handleDecode. handleDecode gives beep and vibration feedback,
 * then showResult routes the text by its content: registration links, product-detail links,
 * XOR-encoded order JSON, or "product|…" and "sign|…" codes that are posted to the meeting
 * service. hasSurface and handler are shared between the lifecycle and surface callbacks, and
 * onPause drops the handler before closing the camera driver. Server replies pass from httpUtils
 * to upDate, which shows the returned message.
 */
package com.belterio.ylwx.lshop.ui.scanactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.belterio.ylwx.lshop.GlobleApp;
import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.entity.Product;
import com.belterio.ylwx.lshop.entity.SubOrder;
import com.belterio.ylwx.lshop.entity.order.OrderDetail;
import com.belterio.ylwx.lshop.ui.meeting.MeetingSignActivity;
import com.belterio.ylwx.lshop.ui.order.OrderClearingActivity;
import com.belterio.ylwx.lshop.ui.productdetail.ProductDetailActivity;
import com.belterio.ylwx.lshop.ui.registered.RegisteredActivity;
import com.belterio.ylwx.lshop.utils.JsonUtil;
import com.belterio.ylwx.lshop.utils.LoginUtils;
import com.belterio.ylwx.lshop.utils.StringUtil;
import com.belterio.ylwx.qrcode.core.CameraManager;
import com.belterio.ylwx.qrcode.decoding.InactivityTimer;
import com.belterio.ylwx.qrcode.view.ViewfinderView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * 扫描二维码界面
 */

public class ScanActivity extends Activity implements SurfaceHolder.Callback {
    private String TAG = "ScanActivity";
    public static final String QR_RESULT = "RESULT";

    Context mContext;

    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in each onResume from the ringer mode; only normal ringer mode enables the beep.
     */
    private boolean playBeep;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Both are null whenever the handler is built: they start null, and onResume only ever resets
     * them to null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera directly
     * when the surface outlived a pause.
     */
    private boolean hasSurface;

    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    /**
     * Non-null only after a successful initCamera and until onPause clears it; getHandler callers
     * and restartPreviewAfterDelay must cope with null.
     */
    private ScanActivityHandler handler;
    CameraManager cameraManager;

    private GlobleApp globleApp;
    private Button btnBack;
    /**
     * Replaced by the order parsed from scanned JSON in showResult.
     */
    private SubOrder subOrder;
    /**
     * Both ids hold the second field of a pipe-separated code and are read when the request body
     * is built.
     */
    private String ruleid;
    private String meetingid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mContext = this;
        globleApp = (GlobleApp) getApplication();
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
        this.btnBack = (Button) findViewById(R.id.btn_cancel_scan);
        subOrder = new SubOrder();

        //屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stays false until surfaceCreated reports a ready surface and opens the camera.
        hasSurface = false;
        // Created once per activity instance, touched on each decode and shut down in onDestroy.
        inactivityTimer = new InactivityTimer(this);
        // 后退
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A fresh CameraManager on each resume, because onPause closed the previous one's driver;
        // the viewfinder gets the same instance so it draws for the active camera.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface kept across the pause means surfaceCreated will not fire again, so the camera
        // is opened here; otherwise the callback opens it later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older Android versions need the push-buffer surface type for camera preview; newer
            // ones ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // Vibration is enabled regardless of ringer mode.
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped and dropped first, so the next initCamera builds a new one for
        // the new CameraManager.
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
        this.cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Opens the camera on the given surface; if openDriver throws IOException or RuntimeException
     * it returns without creating a handler, leaving the screen with no decoder.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            this.cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }

        // Both onResume and surfaceCreated can reach here, and the null check keeps one handler
        // per open camera.
        if (this.handler == null) {
            this.handler = new ScanActivityHandler(this, decodeFormats, characterSet);
        }

    }

    public CameraManager getCameraManager() {
        return this.cameraManager;

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Guards against opening the camera twice for the same surface.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // The callback stays registered, so a later surfaceCreated reopens the camera.
        this.hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;}

    public Handler getHandler() {
        return this.handler;
    }

    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    /**
     * Entry point for a decoded code: resets the inactivity timer, gives feedback, then routes the
     * text.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        this.inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        this.showResult(rawResult, barcode);
    }

    private void showResult(Result rawResult, Bitmap barcode) {

        Intent myIntent = new Intent();
        // 执行扫描操作
        String result = rawResult.getText();
        // Checks run in order, so a text starting with "http" and containing both "Register" and
        // "ProductDetail" goes to registration; a null or empty text only reaches finish.
        if ((result == null) || result.equals("")) {
        } else if (result.startsWith("http") && (result.contains("Register"))) {
            //判断是否为注册的二维码;
            myIntent.putExtra("ParentID", result.substring(result.indexOf("=")+1));
            myIntent.setClass(mContext, RegisteredActivity.class);
            startActivity(myIntent);
        } else if (result.contains("ProductDetail")) {//判断是否为商品详情二维码
            Product product = new Product();
            // Uses the last '=', so "…ProductDetail?a=1&id=42" gives "42".
            int index = result.lastIndexOf("=");
            product.set_adminprouctsid(result.substring(index + 1));//商品逻辑主键
            myIntent.putExtra("product",product);
            myIntent.setClass(mContext, ProductDetailActivity.class);
            startActivity(myIntent);
        } else if ((xorDecode(result).startsWith("{")) && (xorDecode(result).endsWith("}"))) {//判断是否为异或加密的json字符串
            String jsonString = xorDecode(result);// 解密操作
            // json转订单对象
            subOrder = JsonUtil.JsonToObject(jsonString, SubOrder.class);
            // The total starts at zero, so a null or empty detail list stores "0".
            BigDecimal summoney = new BigDecimal("0");
            // 计算所有商品的总价，并赋值给订单对象的订单金额
            if (subOrder != null) {
                if (!(subOrder.getOrderDetails() == null)) {
                    for (int position = 0; position < subOrder.getOrderDetails().size(); position++) {
                        // Price and procount strings are parsed as exact decimals; price "12.50"
                        // with procount "3" adds 37.50 to the running total.
                        BigDecimal sum = new BigDecimal(((OrderDetail) subOrder.getOrderDetails().get(position)).getPrice());
                        BigDecimal count = new BigDecimal(((OrderDetail) subOrder.getOrderDetails().get(position)).getProcount());
                        BigDecimal reduction = sum.multiply(count);
                        summoney = summoney.add(reduction);
                    }
                }
                // Stored in BigDecimal text form, e.g. "37.50".
                subOrder.setSummoney(summoney.toString());
                // Logged-in users go to order clearing with the order; otherwise only the login
                // screen opens and the scanned order is not passed on.
                if (LoginUtils.getValLogin(mContext)) {
                    myIntent.putExtra("subOrder", subOrder);
                    myIntent.setClass(this, OrderClearingActivity.class);
                    startActivity(myIntent);
                } else {
                    LoginUtils.openLogin(mContext);
                }
            }

        } else if (result.contains("|")) {
            if (result.split("\\|")[0].equals("product")) {
                ruleid = result.split("\\|")[1];
                productSao();
            }
            if (result.split("\\|")[0].equals("sign")) {
                meetingid = result.split("\\|")[1];
                meettingSign();
            }
        }
        // Every branch reaches this, so the screen closes after each scan; HTTP replies arrive
        // afterwards.
        finish();
    }

    /**
     * Asks the handler to restart preview after delayMS milliseconds; without a handler nothing is
     * scheduled.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (this.handler != null) {
            this.handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * 异或解密
     */
    private String xorDecode(String s) {
        // XORs each character with 'x'; XOR is its own inverse, so the same function also encodes,
        // e.g. '{' (0x7B) and 'x' (0x78) give 0x03.
        char[] ca = s.toCharArray();
        for (int i = 0; i < ca.length; i++) {
            ca[i] = (char) (ca[i] ^ 'x');
        }
        s = new String(ca);
        return s;
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding lets the next start play the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };


    private void initBeepSound() {
        // The player is built once and only when the beep is enabled at that time.
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                AssetFileDescriptor file = ScanActivity.this.getAssets().openFd("qrbeep.ogg");
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // Plays at 10% of the stream volume on both channels.
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load drops the player, so playBeepSoundAndVibrate skips the sound.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 milliseconds.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled.
        boolean state = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Reports RESULT_CANCELED to the caller before closing.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case KeyEvent.KEYCODE_FOCUS:
            // Focus and camera keys are consumed without action.
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                break;
            default:
                state = super.onKeyDown(keyCode, event);
        }
        return state;
    }

    // 参加活动 签到
    private void meettingSign() {
        // Body carries username, lng, lat and meetingid, with blank values sent as empty strings;
        // an exception while reading login data stops adding fields but the request still goes
        // out.
        RequestParams params = new RequestParams();
        try {
            params.addBodyParameter("username",
                    StringUtil.isNotBlank(globleApp.getLoginInfo().get_fldusername())
                            ? globleApp.getLoginInfo().get_fldusername() : "");
            params.addBodyParameter("lng",
                    StringUtil.isNotBlank(String.valueOf(globleApp.getLng()))
                            ? String.valueOf(globleApp.getLng()) : "");
            params.addBodyParameter("lat",
                    StringUtil.isNotBlank(String.valueOf(globleApp.getLat()))
                            ? String.valueOf(globleApp.getLat()) : "");
            params.addBodyParameter("meetingid", StringUtil.isNotBlank(meetingid) ? meetingid
                    : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "/MeetingNew/Sign";
        // State 0 tells upDate this reply is a meeting sign-in.
        int State = 0;

        httpUtils(params,url,State);
    }

    //广告扫码
    private void productSao() {
        // Sends username and ruleid; as in meettingSign, an exception leaves fields out but does
        // not stop the request.
        RequestParams params = new RequestParams();
        try {
            params.addBodyParameter("username",
                    StringUtil.isNotBlank(globleApp.getLoginInfo().get_fldusername())
                            ? globleApp.getLoginInfo().get_fldusername() : "");
            params.addBodyParameter(
                    "ruleid",
                    StringUtil.isNotBlank(ruleid) ? ruleid : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "/MeetingNew/CodeZeng";
        // State 1 marks the advertising scan reply.
        int State = 1;

        httpUtils(params,url,State);
    }


    /**
     * 请求网络公共方法 参数 url int （0 参加活动 1广告二维码扫描）
     */

    private void httpUtils(RequestParams params, final String url, final int State) {
        // A new HttpUtils per request POSTs to the huiyi_service_url base plus the given path and
        // hands State through to upDate.
        final HttpUtils http = new HttpUtils();
        String newurl = mContext.getString(R.string.huiyi_service_url) + "" + url;
        http.send(HttpRequest.HttpMethod.POST, newurl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A blank body is ignored with no message.
                        if (StringUtil.isNotBlank(responseInfo.result)) {
                            upDate(responseInfo.result, State);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        System.out.println("错误："+error+msg);
                        // Failures only log and show a toast; the screen has already been finished
                        // by showResult.
                        Toast.makeText(mContext,"网络繁忙，请稍后再试...",Toast.LENGTH_LONG).show();
                   }
                });
    }

    /**
     * 更新界面
     */
    private void upDate(String result, int State) {
        System.out.println("扫码提交后的结果："+result);
        // Both known states handle the reply the same way; other states do nothing.
        switch (State) {
            // 参加活动 签到
            case 0:
                if (StringUtil.isNotBlank(result)) {
                    try {
                        com.belterio.ylwx.lshop.entity.Result bean;
                        Gson gson = new Gson();
                        // The body is parsed into the app's Result entity; parse errors are
                        // printed and ignored.
                        bean = gson.fromJson(result, com.belterio.ylwx.lshop.entity.Result.class);
                        if (bean != null) {
                            String status = bean.getStatus();
                            // Status "200" shows the server message, opens MeetingSignActivity and
                            // finishes; any other status only shows the message.
                            if ("200".equals(status)) {
                                Toast.makeText(mContext,
                                        bean.getMsg(), 2000)
                                        .show();
                                startActivity(new Intent(mContext,
                                        MeetingSignActivity.class));
                                finish();
                            } else {
                                Toast.makeText(mContext,
                                        bean.getMsg(), 2000)
                                        .show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (StringUtil.isNotBlank(result)) {
                    try {
                        com.belterio.ylwx.lshop.entity.Result bean;
                        Gson gson = new Gson();
                        bean = gson.fromJson(result, com.belterio.ylwx.lshop.entity.Result.class);
                        if (bean != null) {
                            String status = bean.getStatus();
                            if ("200".equals(status)) {
                                Toast.makeText(mContext,
                                        bean.getMsg(), 2000)
                                        .show();
                                startActivity(new Intent(mContext,
                                        MeetingSignActivity.class));
                                finish();
                            } else {
                                Toast.makeText(mContext,
                                        bean.getMsg(), 2000)
                                        .show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
