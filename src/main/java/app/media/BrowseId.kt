/*
 * Lists browse-tree node IDs and turns a raw ID string back into its constant.
 */
package app.media

enum class BrowseId(val value: String) {
    ROOT("root"),
    HOME("home"),
    RECENT("playlist"),
    MYLIST("my_playlist"),
    APP_PLAYBACK("app_playback"),
    MEDIA_SEARCH_SUPPORTED("android.media.browse.SEARCH_SUPPORTED"),
    DEFAULT("");

    companion object {
        /**
         * 根據 ID 字串找到對應的物件，若找不到則回傳 DEFAULT
         */
        fun findByValue(findValue: String): BrowseId {
            // Searches entries in order, so an unmatched string such as "foo" gives DEFAULT and
            // never null.
            return entries.find { it.value == findValue } ?: DEFAULT
        }

        /**
         * Lets Java callers write BrowseId.from(s) directly.
         */
        @JvmStatic
        fun from(s: String) = findByValue(s)
    }
}
