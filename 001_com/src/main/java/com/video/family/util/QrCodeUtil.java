/*
 * Renders text as a black-and-white QR code bitmap with ZXing. It asks for a matrix at the
 * requested size with the highest error correction, UTF-8 text and no quiet zone. It then copies
 * each module into an ARGB pixel array and from that into a new bitmap, returning null if encoding
 * or bitmap creation fails.
 */
package com.video.family.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtil {
    public static Bitmap createQrCode(int width, int height, String url) {
        Hashtable<EncodeHintType, Object> hintTypeObjectHashtable = new Hashtable<>();
        // 容错级别
        hintTypeObjectHashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 字符集
        hintTypeObjectHashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 空白边距
        hintTypeObjectHashtable.put(EncodeHintType.MARGIN, 0);

        Bitmap bitmap = null;
        try {
            // ZXing may return a matrix larger than width x height when the code needs more
            // modules, so the bitmap takes the matrix's own size.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hintTypeObjectHashtable);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            // Row-major layout: pixel (x, y) sits at y * w + x, matching the stride w passed to
            // setPixels.
            int[] pixels = new int[w * h];

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;//黑
                    } else {
                        pixels[y * w + x] = 0xffffffff;//白
                    }
                }
            }

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Throwable e) {
            bitmap = null;
        }
        return bitmap;
    }
}
