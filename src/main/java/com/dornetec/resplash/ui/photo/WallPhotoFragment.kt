/*
 * Base for photo-grid fragments backed by a WallPhotoAdapter; subclasses supply the adapter and
 * the column count. Its shared itemEventCallback opens the detail pager on a tap and starts a
 * download on a long press. onViewCreated makes ad entries span a whole grid row.
 */
package com.dornetec.resplash.ui.photo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.dornetec.resplash.R
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.user.model.User
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewFragment
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.util.TTADUtils
import com.dornetec.resplash.util.downloadPhoto
import com.dornetec.resplash.util.fileExists
import com.dornetec.resplash.util.getDownloadFileName
import com.dornetec.resplash.util.showFileExistsDialog

abstract class WallPhotoFragment(override val spanCount: Int) : BaseSwipeRecyclerViewFragment<WallPhoto>() {

    abstract override val pagedListAdapter: WallPhotoAdapter

    override val emptyStateTitle: String get() {
        return getString(R.string.empty_state_title)
    }

    override val emptyStateSubtitle: String get() {
        return ""
    }

    override val itemSpacing: Int get() { return resources.getDimensionPixelSize(R.dimen.keyline) }

    val itemEventCallback: WallPhotoAdapter.ItemEventCallback = object : WallPhotoAdapter.ItemEventCallback {

        override fun onPhotoClick(photo: WallPhoto, position: Int) {
            val intent = Intent(context, WallPhotoDetailViewPagerActivity::class.java)
            // The list and the position reach the detail activity through its static fields, so
            // both must be set before startActivity.
            WallPhotoDetailViewPagerActivity.photoList = pagedListAdapter.currentList
            WallPhotoDetailViewPagerActivity.clickPosition =
                pagedListAdapter.currentList?.indexOf(photo)!!
            startActivity(intent)
        }

        // Taps on a user do nothing in this base.
        override fun onUserClick(user: User) {}

        override fun onLongClick(photo: WallPhoto, animationView: LottieAnimationView) {
            val baseActivity = activity as? BaseActivity
            // With a BaseActivity host, the ad-or-donate dialog receives the photo's vip flag and
            // a lambda that starts the download.
            if (baseActivity != null) {
                TTADUtils.showDownloadADOrDonateDialog(baseActivity, photo.vip, "download") {
                    downloadPhoto(photo, animationView)
                }
            } else {
                // Without such a host, the target file name for the chosen quality is checked
                // first. If the file exists, downloading again happens only through the dialog's
                // callback.
                val filename = getDownloadFileName(photo, sharedPreferencesRepository.downloadQuality)
                if (requireContext().fileExists(filename, sharedPreferencesRepository.downloader)) {
                    requireContext().showFileExistsDialog {
                        downloadPhoto(photo, animationView)
                    }
                } else {
                    downloadPhoto(photo, animationView)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a GridLayoutManager gets the custom span lookup; with any other manager the method
        // returns early and spans stay as they are.
        val layoutManager: GridLayoutManager = (binding.recyclerView.layoutManager as? GridLayoutManager) ?: return
        layoutManager.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // An item not loaded yet (null) takes one column.
                    val photo = pagedListAdapter.getItem(position)
                    // Ads and the header take the full row
                    return if (photo?.isAd == true) {
                        // For example, with spanCount 3 an ad entry returns 3 and fills its row,
                        // while each photo returns 1, so three photos share a row.
                        spanCount
                    } else {
                        1
                    }
                }
            }
    }
}
