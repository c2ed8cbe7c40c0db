/*
 * Feeds a paged grid of wall photos that may also hold a header row and native ad slots.
 * getItemViewType picks a layout id for each position, and that id doubles as the view type.
 * onCreateViewHolder inflates it directly and maps it to a holder, and onBindViewHolder dispatches
 * on it again. Preference values are read once when the adapter is built, and clicks are passed to
 * the supplied ItemEventCallback.
 */
package com.dornetec.resplash.ui.photo

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.user.model.User
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.ttad.NativeExpressAdViewHolder
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class WallPhotoAdapter(
    private val callback: ItemEventCallback,
    private val isVertical: Boolean,
    val sharedPreferencesRepository: SharedPreferencesRepository
) : BasePagedListAdapter<WallPhoto>(diffCallback) {

    /**
     * Set from the parent in onCreateViewHolder. RecyclerView creates a holder before it binds
     * one, so the non-null assertion in the ad bind finds a value.
     */
    private var context: Context? = null
    private val longPressDownload: Boolean = sharedPreferencesRepository.longPressDownload
    private val privacy: Boolean = sharedPreferencesRepository.newPrivacy == 1
    /**
     * This is 3 columns when the layout preference equals "default" and 2 for any other value,
     * including null.
     */
    private val spanCount = if (sharedPreferencesRepository.layout.equals("default")) 3 else 2

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<WallPhoto>() {

            override fun areItemsTheSame(oldItem: WallPhoto, newItem: WallPhoto): Boolean {
                // Identity is the photo id, and full equality then decides whether a rebind is
                // needed.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: WallPhoto, newItem: WallPhoto): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Any layout id outside these three throws, so a new type returned by getItemViewType must
        // also be mapped here.
        when (viewType) {
            R.layout.item_rec_head_item -> { return RecHeaderViewHolder(view) }
            R.layout.item_photo_grid -> { return GridWallPhotoViewHolder(view) }
            R.layout.native_express_ad_container -> { return NativeExpressAdViewHolder(view) }
            else -> { throw IllegalArgumentException("Unknown view type $viewType") }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is null for entries that are not loaded yet. Those entries never reach the photo
        // branch, because getItemViewType routes them to the header or the ad slot.
        val item = getItem(position)
        when (getItemViewType(position)) {
            R.layout.item_photo_grid -> (holder as GridWallPhotoViewHolder).bind(item, position, isVertical, sharedPreferencesRepository, callback)
            R.layout.native_express_ad_container -> (holder as NativeExpressAdViewHolder).bind(context!!)
            R.layout.item_rec_head_item -> (holder as RecHeaderViewHolder).bind()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val photo = getItem(position)
        // For example, a null entry at position 0 gives the header. An ad-flagged entry at
        // position 5 gives an ad container. A non-ad photo at any position gives a grid cell.
        if (photo != null && !photo.isAd) {
            return R.layout.item_photo_grid
        } else {
            // A non-photo entry at the top is the header, elsewhere it is an ad slot
            if (position == 0) {
                return R.layout.item_rec_head_item
            } else {
                return R.layout.native_express_ad_container
            }
        }
    }

    interface ItemEventCallback {

        fun onPhotoClick(photo: WallPhoto, position: Int)

        fun onUserClick(user: User)

        fun onLongClick(photo: WallPhoto, animationView: LottieAnimationView)
    }
}
