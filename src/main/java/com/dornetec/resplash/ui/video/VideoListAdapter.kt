/*
 * Paged grid adapter for video items that mixes two row kinds, chosen per item by id. An item
 * whose id is "ad" uses the native-express ad layout, and every other item, including a null
 * placeholder, uses the grid layout. The layout resource id doubles as the view type, so
 * onCreateViewHolder inflates it directly and onBindViewHolder dispatches on it again. Preference
 * values are read once at construction, so later preference changes do not reach an existing
 * adapter.
 */
package com.dornetec.resplash.ui.video

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.video.VideoDetailBean
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.ttad.NativeExpressAdViewHolder
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class VideoListAdapter(
    private val callback: ItemEventCallback,
    private val showUser: Boolean,
    sharedPreferencesRepository: SharedPreferencesRepository
) : BasePagedListAdapter<VideoDetailBean>(diffCallback) {

    /**
     * Refreshed from the parent each time a holder is created and read later when binding ad rows.
     */
    private var context: Context? = null
    private val layout: String?
    private val loadQuality: String?
    private val longPressDownload: Boolean

    init {
        layout = sharedPreferencesRepository.layout
        loadQuality = sharedPreferencesRepository.loadQuality
        longPressDownload = sharedPreferencesRepository.longPressDownload
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        // Any view type other than these two layouts throws.
        return when (viewType) {
            R.layout.item_photo_grid -> {
                GridVideoViewHolder(view)
            }
            R.layout.native_express_ad_container -> {
                NativeExpressAdViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val current = getItem(position)
        when (getItemViewType(position)) {
            // position is the adapter position, which counts ad rows.
            R.layout.item_photo_grid -> {
                val viewHolder = holder as GridVideoViewHolder
                viewHolder.bind(
                    video = current,
                    position = position,
                    longPressDownload = longPressDownload,
                    callback = callback
                )
            }
            R.layout.native_express_ad_container -> {
                val viewHolder = holder as NativeExpressAdViewHolder
                // Ad rows get the context captured in onCreateViewHolder.
                viewHolder.bind(context!!)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val current = getItem(position)
        // A null placeholder has a null id and so falls through to the grid layout.
        val id = current?.id
        return if (id == "ad") {
            R.layout.native_express_ad_container
        } else {
            R.layout.item_photo_grid
        }
    }

    /**
     * Implemented by the hosting fragment. Grid holders receive it at bind time.
     */
    interface ItemEventCallback {
        fun onPhotoClick(video: VideoDetailBean, position: Int)
        fun onLongClick(video: VideoDetailBean, animationView: LottieAnimationView)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<VideoDetailBean>() {
            // Identity is by id alone, so an item whose fields changed but whose id stayed the
            // same is treated as an update, not a replacement.
            override fun areItemsTheSame(oldItem: VideoDetailBean, newItem: VideoDetailBean): Boolean =
                oldItem.id == newItem.id

            // Content equality relies on VideoDetailBean's equals.
            override fun areContentsTheSame(oldItem: VideoDetailBean, newItem: VideoDetailBean): Boolean =
                oldItem == newItem
        }
    }
}
