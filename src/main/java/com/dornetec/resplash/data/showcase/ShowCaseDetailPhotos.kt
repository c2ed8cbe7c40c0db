package com.dornetec.resplash.data.showcase

/**
 * A page of a showcase's photos: {"data": [{"photo": WallPhoto, "type": String}]}.
 */
data class ShowCaseDetailPhotos(
    val data: List<ShowCasePhotos>?
)
