/*
 * Draws the span's drawable so that the line's vertical midpoint meets a point height/2.7 below
 * the drawable's top, ignoring the text baseline y. The canvas is translated for this draw and
 * restored afterwards, so later drawing on the same canvas is not shifted.
 */
package app.channel.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

class CenteredImageSpan(context: Context, @DrawableRes drawableRes: Int) :
    ImageSpan(context, drawableRes) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawableBounds: Rect = drawable.bounds
        val lineHeight = (bottom - top)
        val drawableHeightHalf = (drawableBounds.height() / 2.7)
        val lineHeightHalf = lineHeight / 2
        // Example: top 0, bottom 60, drawable height 54 gives 0 + 30 - 20.0 = 10f; lineHeightHalf
        // uses integer division.
        val translateY = (top + lineHeightHalf - drawableHeightHalf).toFloat()
        val saveCount = canvas.save()
        try {
            canvas.translate(x, translateY)
            drawable.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }
}
