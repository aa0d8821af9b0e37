/*
 * Encodes text as a QR code with ZXing, copies the module matrix into an ARGB bitmap, optionally
 * draws a logo in the centre, and writes the result as a JPEG file. Any exception during encoding
 * or writing is printed and reported as false.
 */
package com.belterio.ylwx.qrcode.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 描 述:生成二维码图片
 */
public class QRcodeUtil {

    /**
     * 把 content 编成 width x height 的二维码（logo 不为空时画在中间），以 JPEG 存到 filePath
     *
     * @return 成功为 true
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Empty content or a size below 1 fails early, before any file is opened.
        if (content == null || content.equals("") || width < 1 || height < 1) {
            return false;
        }
        FileOutputStream out = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets about 30% of the symbol be lost and still decode, which leaves room for
            // a logo covering the centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The quiet zone around the code is two modules wide.
            hints.put(EncodeHintType.MARGIN, 2);
            // QRCodeWriter scales the matrix up to the requested width and height, so each matrix
            // cell maps to one pixel of the bitmap.
            BitMatrix matrix = new QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and the rest opaque white; the array is
                    // row-major, with index y*width+x.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo is scaled into a centred square one fifth of the shorter side, e.g. a
                // 500x500 code gives a 100-pixel square from 200 to 300 on each axis.
                int side = Math.min(width, height) / 5;
                Rect dst = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
                new Canvas(bitmap).drawBitmap(logo, null, dst, null);
            }
            out = new FileOutputStream(filePath);
            // Writes a JPEG at quality 100 and returns compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    // The stream is closed on every path after it opens; a failure while closing
                    // is ignored.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
