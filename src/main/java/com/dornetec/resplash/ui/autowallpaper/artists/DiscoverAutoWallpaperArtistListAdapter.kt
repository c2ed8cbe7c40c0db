/*
 * Renders a paged list of artists in a RecyclerView with a single row layout, marking each row
 * from a list of selected artist ids. Paging updates are diffed by pix_id for identity and by
 * equality for contents. The selection list arrives separately through setSelectedArtistIds, which
 * rebinds every row. Row clicks are forwarded to the ItemEventCallback supplied by the host.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter

class DiscoverAutoWallpaperArtistListAdapter(
    private val callback: ItemEventCallback
) : BasePagedListAdapter<Artist>(diffCallback) {

    private var selectedArtistIds: List<Int> = emptyList()

    /**
     * The view type is itself a layout resource id, so it is inflated directly. Any id other than
     * the featured-collection layout throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)

        return when(viewType) {
            R.layout.item_auto_wallpaper_featured_collection -> {
                DiscoverAutoWallpaperArtistViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val artist = getItem(position)
        when(getItemViewType(position)) {
            R.layout.item_auto_wallpaper_featured_collection -> {
                holder as DiscoverAutoWallpaperArtistViewHolder
                // The adapter's selected ids are passed with the artist, so the holder decides
                // each row's selected state at bind time.
                holder.bind(artist, selectedArtistIds, callback)
            }
        }
    }

    /**
     * Every position returns the same layout id, which is the only type onCreateViewHolder
     * accepts.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_auto_wallpaper_featured_collection
    }

    /**
     * The list is kept by reference. A full notifyDataSetChanged is used because any row's
     * selected state may change.
     */
    fun setSelectedArtistIds(selectedArtistIds: List<Int>) {
        this.selectedArtistIds = selectedArtistIds
        notifyDataSetChanged()
    }

    interface ItemEventCallback {
        fun onArtistClick(artist: Artist)
        fun onAddClick(artist: Artist)
        fun onRemoveClick(artist: Artist)
    }

    enum class ItemType {
        SELECTED, FEATURED, POPULAR
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<Artist>() {

            // Two artists whose pix_id is null both count as the same item.
            override fun areItemsTheSame(oldItem: Artist, newItem: Artist): Boolean {
                return oldItem.pix_id == newItem.pix_id
            }

            // Content changes are detected only through Artist's own equals implementation.
            override fun areContentsTheSame(oldItem: Artist, newItem: Artist): Boolean {
                return oldItem == newItem
            }
        }
    }
}
