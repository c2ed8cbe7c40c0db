/*
 * Paged RecyclerView adapter for artists that chooses a row layout for each item and uses the
 * layout resource ID itself as the view type. getItemViewType maps photo counts to layouts.
 * onCreateViewHolder inflates that ID and builds the matching holder. onBindViewHolder casts the
 * holder back by the same type and binds it with the item and the click callback. Ad rows are
 * bound with the Context stored by the most recent onCreateViewHolder call, so a holder must be
 * created before any binding happens.
 */
package com.dornetec.resplash.ui.artist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.ui.ttad.NativeExpressAdViewHolder
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class ArtistListAdapter(
    private val callback: ItemEventCallback
) : BasePagedListAdapter<Artist>(diffCallback) {

    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        context = parent.context
        return when (viewType) {
            R.layout.item_photo_default -> DefaultArtistsOnePhotoViewHolder(v)
            R.layout.item_user_three_img -> DefaultArtistThreePhotoViewHolder(v)
            R.layout.native_express_ad_container -> NativeExpressAdViewHolder(v)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (getItemViewType(position)) {
            R.layout.item_photo_default -> (holder as DefaultArtistsOnePhotoViewHolder).bind(item, callback)
            R.layout.item_user_three_img -> (holder as DefaultArtistThreePhotoViewHolder).bind(item, callback)
            R.layout.native_express_ad_container -> (holder as NativeExpressAdViewHolder).bind(context!!)
        }
    }

    // Items with three photos or one photo get their own layouts; everything else is an ad slot.
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val photos = item?.photos
        // A null item, such as a paging placeholder, or a null photo list gives a null count and
        // falls to the ad layout; for example, an artist with 2 photos also gets the ad layout.
        val count = if (item == null || photos == null) null else photos.size
        return when {
            count?.equals(3) ?: false -> R.layout.item_user_three_img
            count?.equals(1) ?: false -> R.layout.item_photo_default
            else -> R.layout.native_express_ad_container
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<Artist>() {
            override fun areItemsTheSame(oldItem: Artist, newItem: Artist): Boolean {
                // Rows are matched by pix_id. Their contents are compared with Artist equality, so
                // any differing field rebinds the row.
                return oldItem.pix_id == newItem.pix_id
            }

            override fun areContentsTheSame(oldItem: Artist, newItem: Artist): Boolean {
                return oldItem == newItem
            }
        }
    }

    interface ItemEventCallback {
        fun onMemberClick(artist: Artist)

        /**
         * This has an empty default body, so implementers only have to provide onMemberClick.
         */
        fun onArtistPhotoClick(photo: WallPhoto) {
        }
    }
}
