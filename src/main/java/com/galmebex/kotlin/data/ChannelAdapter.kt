package com.galmebex.kotlin.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ChannelAdapter {
    /**
     * Decodes a bare JSON integer into a Style.
     */
    @FromJson
    fun fromJson(styleId: Int): Style {
        return Style(styleId)
    }

    /**
     * Writes the Style back as the bare integer that fromJson reads.
     */
    @ToJson
    fun toJson(style: Style): Int {
        return style.id
    }
}
