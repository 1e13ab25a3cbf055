/*
 * Wraps one camera frame's raw YUV bytes with its rotation, format, crop rectangle and mirroring,
 * and turns it into either a ZXing luminance source for decoding or a rotated Bitmap. mapPoint
 * converts a point found in the cropped, scaled luminance image back to frame coordinates, so
 * setClipRect must be called before points are mapped.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;

import java.io.ByteArrayOutputStream;

public class YuvFrame {

    private YuvSource source;
    private int scale = 1;
    private Rect clipRect;
    private int rotation;
    private boolean mirrored;
    private int format;

    public YuvFrame(byte[] data, int width, int height, int format, int rotation) {
        this.source = new YuvSource(data, width, height);
        this.rotation = rotation;
        this.format = format;
        // Width × height bytes are needed for the luma plane alone, so 640x480 needs at least
        // 307200; the check runs after the source object is built.
        if (width * height > data.length) {
            throw new IllegalArgumentException("Image data does not match the resolution. " + width + "x" + height + " > " + data.length);
        }
    }

    /**
     * Rotation is applied before cropping, so clipRect is taken in rotated coordinates; the whole
     * resulting buffer is used from offset 0,0 without horizontal reversal.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource() {
        YuvSource yuv = this.source.rotate(this.rotation);
        yuv = yuv.crop(this.clipRect, this.scale);
        return new PlanarYUVLuminanceSource(yuv.getBytes(), yuv.getWidth(), yuv.getHeight(), 0, 0, yuv.getWidth(), yuv.getHeight(), false);
    }

    /**
     * Works on the unrotated source: for 90 or 270 degrees the rect's x and y are swapped back
     * into sensor coordinates, JPEG compression at quality 90 crops to it, inSampleSize shrinks by
     * scale (2 halves each side), and the bitmap is then rotated by the full angle.
     */
    public Bitmap toBitmap(Rect DecodingRect, int scale) {
        if (DecodingRect == null) {
            DecodingRect = new Rect(0, 0, this.source.getWidth(), this.source.getHeight());
        } else if (this.isRotated()) {
            DecodingRect = new Rect(DecodingRect.top, DecodingRect.left, DecodingRect.bottom, DecodingRect.right);
        }
        YuvImage image = new YuvImage(this.source.getBytes(), this.format, this.source.getWidth(), this.source.getHeight(), null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compressToJpeg(DecodingRect, 90, bytes);
        byte[] jpeg = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (this.rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate((float) rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        }
        return bitmap;
    }

    /**
     * True for 90 and 270, false for 0 and 180.
     */
    public boolean isRotated() {
        return rotation % 180 != 0;
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Undoes crop and scale: with scale 1 and clip left 100, x 20 becomes 120; when mirrored, x is
     * flipped against the unrotated source width, so 120 becomes 520 for a 640-wide frame.
     */
    public ResultPoint mapPoint(ResultPoint point) {
        float x = point.getX() * (float) this.scale + (float) this.clipRect.left;
        float y = point.getY() * (float) this.scale + (float) this.clipRect.top;
        if (this.mirrored) {
            x = (float) this.source.getWidth() - x;
        }
        return new ResultPoint(x, y);
    }

}
