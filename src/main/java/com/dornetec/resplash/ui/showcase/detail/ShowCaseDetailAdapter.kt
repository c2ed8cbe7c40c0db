/*
 * Renders a showcase detail list in which position 0 is always a header built from the
 * ShowCaseListDetail, and each later position is either a photo row or a native ad slot, chosen by
 * the item's isAd flag. Layout resource ids serve as view types, so onCreateViewHolder inflates
 * the type it is given and picks the holder from it. Photo, artist and follow actions are passed
 * to ItemEventCallback. The context from the first created holder's parent is kept for binding
 * ads.
 */
package com.dornetec.resplash.ui.showcase.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.ui.ttad.NativeExpressAdViewHolder
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class ShowCaseDetailAdapter(
    private val callback: ItemEventCallback,
    private val showCaseListDetail: ShowCaseListDetail?
) : BasePagedListAdapter<WallPhoto>(diffCallback) {

    /**
     * Set in onCreateViewHolder; ad binding dereferences it with !!, relying on RecyclerView
     * creating a holder before it binds one.
     */
    private var context: Context? = null

    interface ItemEventCallback {
        fun onImgClick(wallPhoto: WallPhoto)
        fun onUserClick(artist: Artist)
        fun onFollowClick(followTextView: TextView)
        fun onLoadFollowStatus(followTextView: TextView)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<WallPhoto>() {
            // Two photos with the same id count as the same row, so a changed photo is updated in
            // place rather than removed and added again.
            override fun areItemsTheSame(oldItem: WallPhoto, newItem: WallPhoto): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: WallPhoto, newItem: WallPhoto): Boolean {
                // Uses WallPhoto's equals to decide whether a row with the same id needs to be
                // bound again.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_showcase_header -> HeaderShowCaseDetailViewHolder(view)
            R.layout.item_showcase_photo_detail -> DefaultShowCaseDetailViewHolder(view)
            R.layout.native_express_ad_container -> NativeExpressAdViewHolder(view)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nullable because the list may hold no loaded item at this position; the header branch
        // never uses it.
        val wallPhoto: WallPhoto? = getItem(position)

        when (getItemViewType(position)) {
            R.layout.item_showcase_header -> (holder as HeaderShowCaseDetailViewHolder).bind(showCaseListDetail, callback)
            R.layout.item_showcase_photo_detail -> (holder as DefaultShowCaseDetailViewHolder).bind(wallPhoto, callback)
            R.layout.native_express_ad_container -> (holder as NativeExpressAdViewHolder).bind(context!!)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header whatever item sits there, so in a list of five photos rows 1 to
        // 4 come from items 1 to 4.
        return if (position == 0) {
            R.layout.item_showcase_header
        } else {
            val item = getItem(position)
            // The !! requires every position after 0 to hold a loaded item when its type is asked
            // for.
            if (item!!.isAd) {
                R.layout.native_express_ad_container
            } else {
                R.layout.item_showcase_photo_detail
            }
        }
    }
}
