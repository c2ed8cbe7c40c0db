/*
 * A nested video-page reply; an absent res or videowp decodes to null, not to an empty list.
 */
package com.dornetec.resplash.data.video

/**
 * A page of videos: {"res": {"videowp": [VideoDetailBean]}}.
 */
data class VideoListResponse(
    val res: VideoRes?
)

data class VideoRes(
    val videowp: List<VideoDetailBean>?
)
