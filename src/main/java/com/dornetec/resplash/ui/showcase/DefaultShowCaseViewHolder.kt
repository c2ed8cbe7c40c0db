/*
 * Shows one showcase as a list row with its cover thumbnail, date and title. A click on the cover
 * goes to the adapter's ItemEventCallback, so the hosting fragment decides what opening a showcase
 * means. A null showcase, such as a paging placeholder, binds nothing.
 */
package com.dornetec.resplash.ui.showcase

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.databinding.ItemShowcaseDefaultBinding
import com.dornetec.resplash.util.loadPhotoThumbnail

class DefaultShowCaseViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {

    private val binding: ItemShowcaseDefaultBinding by viewBinding()

    fun bind(showcase: ShowCaseListDetail?, callback: ShowCaseAdapter.ItemEventCallback) {
        if (showcase != null) {
            // The cover must be non-null here; the thumbnail loader gets white as its colour
            // argument.
            binding.photoImageView.loadPhotoThumbnail(showcase.cover!!, "#ffffff")
            binding.showcaseTimeTextView.text = showcase.date
            binding.showcaseTitleOver.text = showcase.title
            binding.photoImageView.setOnClickListener {
                callback.onShowCaseClick(showcase)
            }

        }
    }

}
