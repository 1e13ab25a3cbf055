/*
 * Subclass of the AppCompat spinner whose detachFromWindow lets outside code run the protected
 * onDetachedFromWindow callback directly.
 */
package com.galmebex.lib.inappbrowser.ericlib2.androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class SpinnerX(
    context: Context,
    attrs: AttributeSet?
) : AppCompatSpinner(context, attrs) {

    fun detachFromWindow() {
        onDetachedFromWindow()
    }

}
