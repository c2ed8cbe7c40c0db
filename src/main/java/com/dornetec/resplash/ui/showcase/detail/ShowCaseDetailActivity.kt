/*
 * Shows one showcase's photos in a one-column paged list with a header row, and handles opening a
 * photo, opening an artist and following the showcase. onCreate reads the showcase id from the
 * intent, builds the adapter, passes the id to the view model and only then starts observing; with
 * no id the activity finishes at once. The view model's paged list and refresh and network states
 * reach the adapter and the base class through the observers in observeEvents. Taps come back from
 * the adapter through itemEventCallback, and follow lookups and changes go through UserViewModel,
 * keyed by the showcase id and the type "showcase".
 */
package com.dornetec.resplash.ui.showcase.detail

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dornetec.resplash.R
import com.dornetec.resplash.ResplashApplication
import com.dornetec.resplash.data.artist.Artist
import com.dornetec.resplash.data.photo.model.WallPhoto
import com.dornetec.resplash.data.showcase.ShowCaseListDetail
import com.dornetec.resplash.ui.artist.ArtistDetailActivity
import com.dornetec.resplash.ui.base.BaseSwipeRecyclerViewActivity
import com.dornetec.resplash.ui.photo.detail.WallPhotoDetailViewPagerActivity
import com.dornetec.resplash.ui.user.UserViewModel
import com.dornetec.resplash.ui.widget.recyclerview.BasePagedListAdapter
import com.dornetec.resplash.util.setupActionBar
import com.dornetec.resplash.util.startLoginActivity
import com.dornetec.resplash.util.toast
import com.dornetec.resplash.util.TTADUtils
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShowCaseDetailActivity : BaseSwipeRecyclerViewActivity<WallPhoto>() {

    override val viewModel: ShowCaseDetailViewModel by viewModel()

    val userViewModel: UserViewModel by viewModel()

    override val spanCount: Int = 1

    override val itemSpacing: Int
        get() = resources.getDimensionPixelSize(R.dimen.keyline_7)

    override val emptyStateTitle: String
        get() = getString(R.string.empty_state_title)

    override val emptyStateSubtitle: String = ""

    /**
     * Null until onCreate has resolved an id, so the observers and callbacks reach it with safe
     * calls.
     */
    var pagedListAdapter: BasePagedListAdapter<WallPhoto>? = null
    /**
     * Assigned in onCreate before any adapter callback can run; reading a lateinit before it is
     * assigned throws, which cannot happen here because an unresolved intent finishes the
     * activity.
     */
    private lateinit var showCaseId: String

    /**
     * onCreate calls this after the adapter is attached and the id is set, so each list emitted by
     * the view model has an adapter to go to.
     */
    override fun observeEvents() {
        // Pull-to-refresh is turned off, so the list changes only through the view model's own
        // loading.
        binding.swipeRefreshLayout.isEnabled = false
        viewModel.showcasePhotosRefreshStateLiveData.observe(this) { state ->
            updateRefreshState(state)
        }
        viewModel.showcasePhotosNetworkStateLiveData.observe(this) { state ->
            updateNetworkState(state)
        }
        // The adapter diffs each new list against the old one by photo id, so only rows that
        // changed are bound again.
        viewModel.showcasePhotosLiveData.observe(this) { photosList ->
            pagedListAdapter?.submitList(photosList)
        }
    }

    private val itemEventCallback = object : ShowCaseDetailAdapter.ItemEventCallback {
        override fun onImgClick(wallPhoto: WallPhoto) {
            val intent = Intent(this@ShowCaseDetailActivity, WallPhotoDetailViewPagerActivity::class.java)

            // The pager activity takes its list and start position from these static fields, so
            // both must be set before startActivity.
            WallPhotoDetailViewPagerActivity.photoList = pagedListAdapter?.currentList
            // The start position is the photo's index in the adapter's current list, and the !!
            // requires that list to be non-null when a photo is tapped.
            WallPhotoDetailViewPagerActivity.clickPosition = pagedListAdapter?.currentList?.indexOf(wallPhoto)!!
            startActivity(intent)
        }

        override fun onUserClick(artist: Artist) {
            val intent = Intent(this@ShowCaseDetailActivity, ArtistDetailActivity::class.java)
            // The whole Artist object goes in as an extra under the key "extra_artist".
            intent.putExtra("extra_artist", artist)
            startActivity(intent)
        }

        override fun onLoadFollowStatus(followTextView: TextView) {
            // The follow lookup runs only while a user is signed in, and again each time the user
            // changes. A header bound again replaces the observer of its earlier bind.
            ResplashApplication.userInfoLiveData.removeObservers(this@ShowCaseDetailActivity)
            ResplashApplication.userInfoLiveData.observe(this@ShowCaseDetailActivity) { user ->
                if (user != null) {
                    // Every non-null user emission starts a new lookup for this showcase, observed
                    // for the life of this activity.
                    userViewModel.selectUserFollow(showCaseId, "showcase").observe(this@ShowCaseDetailActivity) { isFollow ->
                        if (isFollow) {
                            followTextView.text = getString(R.string.followed_artist)
                            followTextView.background = getDrawable(R.drawable.user_img_more_selected_bt_bg)
                        } else {
                            followTextView.text = getString(R.string.follow_artist)
                            followTextView.background = getDrawable(R.drawable.user_img_more_bt_bg)
                        }
                    }
                }
            }
        }

        // The action is chosen from the label the view shows now, and the view is switched at
        // once, before the add or delete request returns.
        override fun onFollowClick(followTextView: TextView) {
            if (ResplashApplication.userInfoLiveData.value != null) {
                if (followTextView.text == getString(R.string.followed_artist)) {
                    followTextView.text = getString(R.string.follow_artist)
                    followTextView.background = getDrawable(R.drawable.user_img_more_bt_bg)
                    // The returned LiveData is observed with an empty body, so its result never
                    // reaches the screen.
                    userViewModel.deleteUserFollow(showCaseId, "showcase").observe(this@ShowCaseDetailActivity) { }
                    toast(R.string.cancel_follow_artist)
                } else {
                    followTextView.text = getString(R.string.followed_artist)
                    followTextView.background = getDrawable(R.drawable.user_img_more_selected_bt_bg)
                    userViewModel.addUserFollow(showCaseId,"showcase").observe(this@ShowCaseDetailActivity) { }
                    toast(R.string.followed_artist)
                }
            } else {
                // A tap by a user who is not signed in opens login and leaves the follow state as
                // it was.
                startLoginActivity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The full parcelable is checked first because it also gives the toolbar title and the
        // header data; the bare id is the fallback.
        val showCase = intent.getParcelableExtra<ShowCaseListDetail>(EXTRA_SHOWCASE)
        val showCaseIntentId = intent.getStringExtra(EXTRA_SHOWCASE_ID)

        val intentResolved = when {
            showCase != null -> {
                // The !! means a parcelable showcase must carry an id.
                showCaseId = showCase.id!!
                true
            }
            showCaseIntentId != null -> {
                showCaseId = showCaseIntentId
                true
            }
            else -> {
                false
            }
        }

        if (intentResolved) {
            setupActionBar(R.id.toolbar) {
                // With only an id in the intent, showCase is null and the title is set to null.
                title = showCase?.title
                setDisplayHomeAsUpEnabled(true)
            }

            // The adapter takes the full showcase to fill its header row; with a bare id the header stays empty.
            pagedListAdapter = ShowCaseDetailAdapter(itemEventCallback, showCase)

            binding.recyclerView.adapter = pagedListAdapter
            viewModel.setShowcaseId(showCaseId)

            observeEvents()

            // A detail ad is requested only if the ad SDK reports that it started successfully.
            if (TTAdSdk.isInitSuccess()) {
                TTADUtils.loadDetailAD(this, "showcase")
            }
        } else {
            // Neither extra was present, so there is nothing to load and the activity closes.
            finish()
        }
    }

    companion object {
        const val EXTRA_SHOWCASE = "extra_showcase"
        const val EXTRA_SHOWCASE_ID = "extra_showcase_id"
    }
}
