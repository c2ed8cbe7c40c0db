// Stand-in for Umeng's com.umeng.socialize.bean.SHARE_MEDIA (not served): the platforms the app names.
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
