// Stand-in for Umeng's com.umeng.socialize.utils.ShareBoardlistener (not served): the share board's click callback.
package com.umeng.socialize.utils

import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform

fun interface ShareBoardlistener {
    fun onclick(snsPlatform: SnsPlatform?, platform: SHARE_MEDIA)
}
