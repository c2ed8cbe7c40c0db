/*
 * Shows the detail screen for one Rank passed as a Parcelable extra. Its name becomes the toolbar
 * title, its tip and update text fill the header, and the activity-scoped RankViewModel is asked
 * to load the rank's images. RankImgsFragment gets the same ViewModel through sharedViewModel and
 * observes those images, and the fragment is added only on first creation.
 */
package com.dornetec.resplash.ui.rank

import android.os.Bundle
import android.view.WindowManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.data.rank.Rank
import com.dornetec.resplash.databinding.ActivityRankDetailBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar

import org.koin.androidx.viewmodel.ext.android.viewModel

class RankDetailActivity : BaseActivity(R.layout.activity_rank_detail) {

    override val viewModel: RankViewModel by viewModel()
    override val binding: ActivityRankDetailBinding by viewBinding(createMethod = CreateMethod.BIND)

    private var memberId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is absent, the title, header texts and image load are all skipped.
        intent.getParcelableExtra<Rank>(EXTRA_RANK)?.run {
            setupActionBar(R.id.toolbar) {
                title = rank_name
                setDisplayHomeAsUpEnabled(true)
            }

            with(binding) {
                rankTipTextView.text = rank_tip
                rankUpdateTextView.text = rank_update
            }
            // Throws if the parcelled rank has no rank_id. Runs on every onCreate, including after
            // rotation, against the same retained ViewModel.
            viewModel.getRankImgListings(rank_id!!)
        }

        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()

            fragmentTransaction.replace(R.id.fl_member_list, RankImgsFragment())
            // Does not throw if state was already saved, but the transaction may then be lost. After
            // recreation the restored fragment stays.
            fragmentTransaction.commitAllowingStateLoss()
        }

        // Lets content draw under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    companion object {

        /**
         * Key under which callers must put the Rank that onCreate reads.
         */
        const val EXTRA_RANK = "extra_rank"
        const val EXTRA_ALBUM_ID = "extra_album_id"

    }

}
