/*
 * Holds a single-method interface that maps an adapter position to a view type.
 */
package lannera.listeners

object ViewTypes {
    /** Gives the view type of the item at a position. */
    fun interface Listener {
        fun getViewType(position: Int): Int
    }
}
