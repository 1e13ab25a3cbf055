/*
 * A Paint whose alpha setter limits its input and whose locale setter does nothing. Two
 * constructors also install a Porter-Duff transfer mode.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

/**
 * Paint that clamps alpha values to the 0..255 range and ignores text locales.
 */
public class AlphaClampedPaint extends Paint {

    public AlphaClampedPaint() {
        super();
    }

    public AlphaClampedPaint(int flags) {
        super(flags);
    }

    public AlphaClampedPaint(PorterDuff.Mode porterDuffMode) {
        super();
        setXfermode(new PorterDuffXfermode(porterDuffMode));
    }

    public AlphaClampedPaint(int flags, PorterDuff.Mode porterDuffMode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(porterDuffMode));
    }

    @Override
    public void setAlpha(int alpha) {
      // Below API 30, the clamped alpha replaces the top byte of the color directly. For example,
      // alpha 300 clamps to 255, so color 0x80123456 becomes 0xFF123456. From API 30 on, the
      // clamped value goes to the normal setter.
      if (Build.VERSION.SDK_INT < 30) {
        int color = getColor();
        setColor(MathUtils.clamp(alpha, 0, 0xFF) << 24 | color & 0xFFFFFF);
      } else {
        super.setAlpha(MathUtils.clamp(alpha, 0, 0xFF));
      }
    }

    @Override
    public void setTextLocales(LocaleList locales) {
        // Do nothing.
    }
}
