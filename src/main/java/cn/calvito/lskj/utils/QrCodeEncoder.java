/*
 * Renders text as a QR code bitmap of the requested pixel size, optionally with a logo in the
 * centre. The logo is first scaled to fit a fifth of the code's width and height, and that centred
 * area takes the logo's pixels in place of the code. Fully transparent logo pixels still show the
 * code underneath. A WriterException is caught and gives a null result.
 */
package cn.calvito.lskj.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeEncoder {


    /**
     * Uses one factor for both axes so the aspect ratio is kept. For a 500×500 code and a 200×100
     * logo, sx = 100/200 = 0.5 and sy = 100/100 = 1.0, so the logo becomes 100×50.
     */
    private static Bitmap scaleLogo(Bitmap bm, int width, int height) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        float sx = 1.0f * width / 5 / bm.getWidth();
        float sy = 1.0f * height / 5 / bm.getHeight();
        float sxy = Math.min(sx, sy);
        matrix.postScale(sxy, sxy);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }


    public static Bitmap createQrCode(String url, int width, int height, Bitmap logo) {
        int offsetX = 0;
        int offsetY = 0;
        Bitmap logoNew = scaleLogo(logo, width, height);
        if (logoNew != null) {
            // These offsets centre the logo; for the 100×50 logo in a 500×500 code they are 200
            // and 225.
            offsetX = (width - logoNew.getWidth()) / 2;
            offsetY = (height - logoNew.getHeight()) / 2;
        }
        Bitmap result = null;
        try {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // UTF-8 is set as the character set so that non-ASCII text is encoded as UTF-8.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hst);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Outside the logo rectangle, or when either offset is 0, the code's own
                    // colour is used; testing the offsets first also keeps a null logo from being
                    // read.
                    if (offsetX == 0 || offsetY == 0 || x < offsetX || x >= logoNew.getWidth() + offsetX || y < offsetY || y >= logoNew.getHeight() + offsetY) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = android.graphics.Color.BLACK;
                        } else {
                            pixels[y * width + x] = android.graphics.Color.WHITE;
                        }
                    } else {
                        int color = logoNew.getPixel(x - offsetX, y - offsetY);
                        if (color == 0) {
                            if (bitMatrix.get(x, y)) {
                                color = android.graphics.Color.BLACK;
                            } else {
                                color = android.graphics.Color.WHITE;
                            }
                        }
                        pixels[y * width + x] = color;
                    }
                }
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return result;
    }
}
