/*
 * Builds a header row that holds a pager of image cards. RecHeaderViewHolder's bind sets a
 * CardViewAdapter on the binding's pager. That adapter inflates one CardViewHolder per position,
 * and each holder loads the URL at its index into a PhotoView.
 */
package com.dornetec.resplash.ui.photo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ItemRecHeadItemBinding
import com.dornetec.resplash.util.loadPhotoThumbnail
import com.github.chrisbanes.photoview.PhotoView

class RecHeaderViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    /**
     * The view-binding delegate resolves this from the holder's item view, so the header layout
     * must contain the views that ItemRecHeadItemBinding expects.
     */
    val binding: ItemRecHeadItemBinding by viewBinding()

    fun bind() {
        // Each bind creates a fresh CardViewAdapter instead of reusing the previous one.
        binding.recViewPager.adapter = CardViewAdapter()
    }

    class CardViewAdapter : RecyclerView.Adapter<CardViewHolder>() {

        /**
         * A fixed list of four image URLs; its size is the card count, and each position indexes
         * it directly.
         */
        var imageUrls: List<String> = listOf(
            "https://img.zcool.cn/community/01b72057a7e0790000018c1bf4fce0.png",
            "https://img.zcool.cn/community/016a2256fb63006ac7257948f83349.jpg",
            "https://img.zcool.cn/community/01233056fb62fe32f875a9447400e1.jpg",
            "https://img.zcool.cn/community/01700557a7f42f0000018c1bd6eb23.jpg"
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rec_viewpager, parent, false)
            return CardViewHolder(view)
        }

        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            holder.bind(imageUrls[position])
        }

        override fun getItemCount(): Int {
            return imageUrls.size
        }
    }

    class CardViewHolder(private val parent: View) : RecyclerView.ViewHolder(parent) {

        internal fun bind(url: String) {
            with(itemView) {
                // This is looked up on every bind, so the card layout must contain a PhotoView
                // with this id.
                val imageView: PhotoView = findViewById(R.id.photo_image_view)
                imageView.loadPhotoThumbnail(
                    url = url,
                    color = "#ffffff"
                )
            }
        }
    }
}
