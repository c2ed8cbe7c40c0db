/*
 * Holds only the callback for photo taps and long presses; a long press also passes the row's
 * Lottie animation view.
 */
package com.dornetec.resplash.ui.photo

import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.data.photo.model.Photo

/**
 * The Photo counterpart of WallPhotoAdapter. Only its callback is used, by GridPhotoViewHolder.
 */
class PhotoAdapter {

    interface ItemEventCallback {

        fun onPhotoClick(photo: Photo)

        fun onLongClick(photo: Photo, animationView: LottieAnimationView)
    }
}
