/*
 * Runs the scan loop between this handler's thread and a dedicated decode thread. The constructor
 * sets up zxing hints, starts the "decode" HandlerThread and the camera preview, and asks for the
 * first frame. Each frame arrives on decodeHandler and is decoded there, and the outcome is posted
 * back here as decode_succeeded or decode_failed. A failure requests the next frame; a success
 * hands the result and a thumbnail to the activity and requests no more frames until
 * restart_preview arrives. quitSynchronously ends the loop by stopping the preview and the thread.
 */
package com.belterio.ylwx.lshop.ui.scanactivity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belterio.ylwx.lshop.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 描 述:扫码界面的消息处理：在解码线程里用 zxing 解相机的预览帧，解出后交给 ScanActivity，解不出就取下一帧
 */
public final class ScanActivityHandler extends Handler {
    /**
     * PREVIEW means a frame is requested or being decoded, SUCCESS means a code was found and no
     * frame is pending, and DONE means the handler has quit.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only on the decode thread and reset after every frame, so state from one frame does not
     * carry into the next.
     */
    private final MultiFormatReader reader;
    private State state;

    public ScanActivityHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With no formats given, only QR codes are decoded.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Bound to the decode thread's looper, so decode runs off this handler's thread; the frame
        // width and height travel in arg1 and arg2.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Starts as SUCCESS because restartPreviewAndDecode acts only from that state; the call
        // then switches to PREVIEW and requests the first frame.
        state = State.SUCCESS;
        activity.getCameraManager().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            // Stays in SUCCESS with no frame requested, so scanning pauses until a restart_preview
            // message.
            activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
        } else if (message.what == R.id.decode_failed) {
            // 没解出来，接着取下一帧
            state = State.PREVIEW;
            activity.getCameraManager().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * 在解码线程里执行
     */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            // decodeWithState reuses the hints set once in the constructor instead of taking them
            // on every call.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
        } finally {
            reader.reset();
        }
        if (result != null) {
            // Targets this handler, so the result is delivered on the handler's own thread rather
            // than the decode thread.
            Message message = Message.obtain(this, R.id.decode_succeeded, result);
            int[] pixels = source.renderThumbnail();
            int w = source.getThumbnailWidth();
            int h = source.getThumbnailHeight();
            // Thumbnail pixels become an ARGB_8888 bitmap whose stride equals its width, stored in
            // the message's Bundle under "barcode_bitmap".
            message.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888));
            message.sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }

    public void quitSynchronously() {
        // With state DONE, a late restart_preview can no longer request frames, because
        // restartPreviewAndDecode requires SUCCESS.
        state = State.DONE;
        activity.getCameraManager().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread; an interrupt is swallowed and cleanup
            // continues.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Drops results the decode thread has already posted, so none reach the activity after
        // quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        // Acting only from SUCCESS means a restart while a frame is still being decoded (PREVIEW)
        // does not request a second frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            activity.getCameraManager().requestPreviewFrame(decodeHandler, R.id.decode);
            activity.drawViewfinder();
        }
    }
}
