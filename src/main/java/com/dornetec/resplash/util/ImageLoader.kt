/*
 * Wraps Glide for every image the app shows. Photo loads share one request that uses the photo's
 * colour as placeholder and cross-fades in, optionally under a smaller thumbnail request. User and
 * artist icons go through one circle-cropped request with a grey placeholder. The Dui overloads
 * choose between a full load and a thumbnail-only load from the load quality setting.
 */
package com.dornetec.resplash.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.domain.SharedPreferencesRepository
import android.graphics.drawable.Drawable

/* Glide loads of the app's images: photos show their colour until the image comes, icons are cropped round. */

private fun colorDrawable(color: String?): ColorDrawable? =
    color?.let { runCatching { ColorDrawable(Color.parseColor(it)) }.getOrNull() }

/**
 * A null or unparseable colour string gives a null placeholder, because parse failures are caught
 * and turned into null.
 */
private fun ImageView.photoRequest(url: String, color: String?): RequestBuilder<Drawable> =
    Glide.with(this).load(url).placeholder(colorDrawable(color)).transition(DrawableTransitionOptions.withCrossFade())

fun ImageView.loadPhotoThumbnail(url: String, color: String?) {
    photoRequest(url, color).into(this)
}

fun ImageView.loadPhotoUrlWithThumbnail(url: String, thumbnailUrl: String, color: String?) {
    // The thumbnail request shows until the full image arrives, and the cross-fade then replaces
    // it.
    photoRequest(url, color).thumbnail(Glide.with(this).load(thumbnailUrl)).into(this)
}

fun ImageView.loadDuiPhotoUrlWithThumbnail(url: String, thumbnailUrl: String, color: String? = null) {
    loadPhotoUrlWithThumbnail(url, thumbnailUrl, color)
}

/**
 * A list cell: [url] (the large cover) over [thumbnailUrl]; with the load quality setting "small" or "thumb" only
 * the thumbnail is loaded.
 */
fun ImageView.loadDuiPhotoThumbnail(
    url: String,
    thumbnailUrl: String,
    color: String?,
    sharedPreferencesRepository: SharedPreferencesRepository? = null
) {
    // A null repository, or any other setting value, loads the full cover.
    when (sharedPreferencesRepository?.loadQuality) {
        "small", "thumb" -> loadPhotoThumbnail(thumbnailUrl, color)
        else -> loadPhotoUrlWithThumbnail(url, thumbnailUrl, color)
    }
}

/** [photo]'s large cover over its cover; without the photo or either cover the view is cleared (no earlier image stays). */
fun ImageView.loadDuiPhotoThumbnail(photo: WallPhoto?) {
    // The placeholder colour is fixed here rather than taken from the photo; Glide's clear also
    // cancels any load still pending for this view, so a recycled cell doesn't get a late image.
    if (photo?.largeCover != null && photo.cover != null) loadDuiPhotoThumbnail(photo.largeCover, photo.cover, "#ffffff")
    else Glide.with(this).clear(this)
}

fun ImageView.loadAiVideoThumbnail(url: String, color: String?) {
    loadPhotoThumbnail(url, color)
}

private fun ImageView.loadRound(model: Any?) {
    // A null model makes Glide show the grey placeholder, since no error or fallback drawable is
    // set.
    Glide.with(this).load(model).circleCrop().placeholder(ColorDrawable(Color.LTGRAY)).into(this)
}

fun ImageView.loadArtistIcon(uri: Uri) = loadRound(uri)

fun ImageView.loadArtistIcon(url: String?) = loadRound(url)

fun ImageView.loadUserIcon(url: String?) = loadRound(url)

fun ImageView.loadProfilePicture(url: String?) = loadRound(url)
