package app.common

import android.widget.TextView
import androidx.databinding.BindingAdapter

/**
 * Binds a text to a TextView; the view is only touched when the text changes, so a rebind with the
 * same text keeps the cursor and the layout as they are.
 */
object TextBindingAdapter {

    @BindingAdapter("text")
    @JvmStatic
    fun setText(view: TextView, text: CharSequence?) {
        val newText = text ?: ""
        if (view.text.toString() != newText.toString()) {
            view.text = newText
        }
    }
}
