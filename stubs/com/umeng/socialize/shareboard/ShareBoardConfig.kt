// Stand-in for Umeng's share board classes, com.umeng.socialize.shareboard (not served): the members the app calls.
package com.umeng.socialize.shareboard

class ShareBoardConfig {
    fun setMenuItemBackgroundShape(shape: Int) {
    }

    companion object {
        const val BG_SHAPE_NONE = 0
    }
}

class SnsPlatform
