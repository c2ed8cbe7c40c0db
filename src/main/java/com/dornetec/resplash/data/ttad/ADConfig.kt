package com.dornetec.resplash.data.ttad

/**
 * The ad configuration, from the server or from assets/adconfig.json (read by Gson and by Moshi).
 */
data class ADConfig(
    val showAd: Boolean?,
    val directDownload: Boolean?,
    val nativeExpressAd: NativeExpressAdConfig?,
    val downloadDetailScreenAd: DetailScreenAdConfig?,
    val wallpaperDetailScreenAd: DetailScreenAdConfig?,
    val videoDetailScreenAd: DetailScreenAdConfig?,
    val artistDetailScreenAd: DetailScreenAdConfig?,
    val showcaseDetailScreenAd: DetailScreenAdConfig?,
    val photoDetailScreenAd: DetailScreenAdConfig?
)

/** The list (feed) ad rows. */
data class NativeExpressAdConfig(
    val showAd: Boolean?,
    val ttAdPositionId: String?
)

/** The full-screen, reward and half-screen ads of one screen; the counts space them out. */
data class DetailScreenAdConfig(
    val showFullAd: Boolean?,
    val showRewardAd: Boolean?,
    val showHalfAd: Boolean?,
    val firstInLoad: String?,
    val ttAdFullPositionId: String?,
    val ttAdFullScreenCount: Int?,
    val ttAdRewardPositionId: String?,
    val ttAdRewardCount: Int?,
    val ttAdHalfPositionId: String?,
    val ttAdHalfScreenCount: Int?
)
