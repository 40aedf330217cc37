/*
 * Each key names both the JSON array read at sign-in and the stored list value.
 */
package com.galnodor.ui.drivers

import com.galnodor.R

object ListTypes {
    enum class ListType(val key: String, val titleResId: Int) {
        FavoriteList("favorites", R.string.drivers_favorite_title),
        BlackList("blocked", R.string.drivers_blocked_title)
    }
}
