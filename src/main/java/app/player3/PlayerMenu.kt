/*
 * A menu row with a fixed title and a mutable chosen flag; equality and hash use both fields, so
 * the same title with a different flag compares unequal.
 */
package app.player3

class PlayerMenu(
    val title:String,
    var isChosen: Boolean
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is
                    PlayerMenu
        ) return false

        if (title != other.title) return false
        return isChosen == other.isChosen

    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + isChosen.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlayerMenu(title=$title, isChosen=$isChosen)"
    }
}
