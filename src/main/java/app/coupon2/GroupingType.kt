/*
 * Maps integer grouping codes to audio, video or mixed types and turns a code into a localized
 * display name read from the app's string resources.
 */
package app.coupon2

import com.galmebex.jinfm.JinFMApplication
import com.galmebex.jinfm.R

/**
 * 音声和視頻類型
 */
enum class GroupingType(val value: Int) {
    AUDIO(1),
    VIDEO(2),
    MIX(3);

    companion object {
        @JvmStatic
        fun from(findValue: Int): GroupingType {
            for (v in entries) {
                if (v.value == findValue) return v
            }
            // Unknown codes fall back to AUDIO, so every input yields a type.
            return AUDIO
        }
        /**
         * 获取该类型的名称
         */
        @JvmStatic
        fun getGroupingName(type: Int): String {
            // This compares raw ints, so an unknown code such as 0 also gets the audio name, just
            // as from maps it to AUDIO.
            return if (type == VIDEO.value) {
                JinFMApplication.getInstance().getString(R.string.grouping_video2)
            } else if (type == MIX.value) {
                JinFMApplication.getInstance().getString(R.string.grouping_mix)
            } else {
                JinFMApplication.getInstance().getString(R.string.grouping_audio)
            }
        }
    }
}
