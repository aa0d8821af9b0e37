/*
 * Wraps the legacy android.hardware.Camera for scanning. openDriver opens the default camera and
 * binds it to a SurfaceHolder, startPreview and stopPreview toggle the preview, and
 * requestPreviewFrame hands one frame at a time to a Handler. These calls share the previewing
 * flag, so preview starts or stops only once and frames are requested only while it runs;
 * closeDriver releases the camera and clears the flag. Calls go in the order open, start, request
 * frames, stop, close. getFramingRect computes the on-screen scan box once and caches it.
 */
package com.belterio.ylwx.qrcode.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 描 述:扫码相机管理：打开相机、开关预览、按需取一帧预览交给解码线程
 */
public class CameraManager {
    private final Context context;
    /**
     * Null until openDriver succeeds, and null again after closeDriver.
     */
    private Camera camera;
    /**
     * True between startPreview and stopPreview or closeDriver; it blocks a double start or stop
     * and frame requests while preview is stopped.
     */
    private boolean previewing;
    /**
     * Computed lazily on first use and then reused; it is not recomputed if the display size
     * changes later.
     */
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开相机并把预览输出到 holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so openDriver can be called again (for example when
        // the surface is recreated) without opening the camera twice.
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的相机");
            }
        }
        camera.setPreviewDisplay(holder);
        // 竖屏显示
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Cleared here so that a camera opened again needs a fresh startPreview.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Drops any pending one-shot callback so that no frame is delivered after preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览：handler 收到 message，obj 为帧数据，arg1、arg2 为宽高
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // A one-shot callback fires for the next frame only, so the decoder must request again
            // for each further frame; decoding therefore paces itself.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Width and height are read from the current preview parameters when the frame
                    // arrives.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 屏幕上的取景框：居中的正方形，边长为屏幕窄边的 5/8
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example on a 1080x1920 screen: side = 1080*5/8 = 675, left = (1080-675)/2 = 202, top
            // = (1920-675)/3 = 415. Dividing by 3 instead of 2 places the box above centre.
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 整帧亮度数据（二维码可任意方向识别，不必按竖屏旋转）
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop covers the whole frame, so decoding is not limited to the on-screen box; the
        // final false means no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
