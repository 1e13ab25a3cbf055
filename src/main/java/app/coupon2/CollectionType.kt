package app.coupon2

/**
 * Kind of collection a channel is kept in; its value is the type sent to the favorites API.
 */
enum class CollectionType(private val type: Int) {
    Favorite(1);

    fun getType(): Int = type
}
