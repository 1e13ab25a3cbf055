/*
 * Turns zxing's bit matrix into an ARGB bitmap pixel by pixel.
 */
package camera;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Encodes text as a barcode image with zxing: set modules are black, the rest white.
 */
public class QrCodeWriter {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    public Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height,
                               Map<EncodeHintType, ?> hints) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        // The bitmap is sized from the matrix, not from the requested width and height.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // Pixels are stored row by row: pixel (x, y) sits at y * matrixWidth + x, so in a 200-wide
        // matrix (3, 2) is index 403.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // The stride matrixWidth matches that row layout.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
