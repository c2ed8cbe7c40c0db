/*
 * Shows auto wallpaper artists in a RecyclerView through ListAdapter. Each list given to
 * submitList is diffed against the current one with diffCallback. Each row is inflated from
 * item_auto_wallpaper_selected_collection and bound by SelectedAutoWallpaperArtistViewHolder,
 * which is handed callback for the row's clicks.
 */
package com.dornetec.resplash.ui.autowallpaper.artists

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dornetec.resplash.R
import com.dornetec.resplash.data.autowallpaper.model.AutoWallpaperArtist

/** The artists chosen for auto wallpaper (Room rows). */
class AutoWallpaperArtistListAdapter(
    private val itemType: ItemType,
    private val callback: ItemEventCallback
) : ListAdapter<AutoWallpaperArtist, SelectedAutoWallpaperArtistViewHolder>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SelectedAutoWallpaperArtistViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_auto_wallpaper_selected_collection, parent, false)
    )

    override fun onBindViewHolder(holder: SelectedAutoWallpaperArtistViewHolder, position: Int) =
        holder.bind(getItem(position), callback)

    /**
     * Every row reports the same type, the ordinal of itemType (SELECTED is 0, DISCOVER is 1);
     * onCreateViewHolder does not read viewType.
     */
    override fun getItemViewType(position: Int): Int = itemType.ordinal

    interface ItemEventCallback {
        fun onArtistClick(autoWallpaperArtist: AutoWallpaperArtist)
        fun onAddClick(artist: AutoWallpaperArtist)
        fun onRemoveClick(artist: AutoWallpaperArtist)
    }

    enum class ItemType {
        SELECTED, DISCOVER
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<AutoWallpaperArtist>() {
            // Rows are matched by pix_id and then compared with ==. An artist with the same pix_id
            // but a changed field is rebound in place, not removed and re-added.
            override fun areItemsTheSame(oldItem: AutoWallpaperArtist, newItem: AutoWallpaperArtist) =
                oldItem.pix_id == newItem.pix_id

            override fun areContentsTheSame(oldItem: AutoWallpaperArtist, newItem: AutoWallpaperArtist) =
                oldItem == newItem
        }
    }
}
