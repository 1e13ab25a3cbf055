package app.common

/**
 * The listener a list row's binding takes for its item (the itemListener variable of
 * item_category).
 */
interface RecyclerItem
