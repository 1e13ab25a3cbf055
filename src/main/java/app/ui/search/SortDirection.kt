package app.ui.search

/**
 * Sort order of the search results, sent to the channel search as its direction parameter:
 * 0 newest published first, 1 points high to low, 2 points low to high.
 */
enum class SortDirection(private val type: Int) {
    PUBLISH_TIME(0),
    POINTS_HIGH_TO_LOW(1),
    POINTS_LOW_TO_HIGH(2);

    fun getType(): Int = type
}
