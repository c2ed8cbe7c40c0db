/*
 * Hosts the video category list: sets the toolbar title and up navigation, then places a
 * VideoCategoryListFragment into the layout's container on first creation. The Koin view model
 * here is activity-scoped, so the fragment's sharedViewModel resolves to this same
 * VideoCategoryViewModel instance.
 */
package com.dornetec.resplash.ui.video.category

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityArtistListBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoCategoryListActivity : BaseActivity(R.layout.activity_artist_list) {

    override val binding: ActivityArtistListBinding by viewBinding(CreateMethod.BIND)

    override val viewModel: VideoCategoryViewModel by viewModel()

    private var memberId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar id must exist in activity_artist_list, whose binding this screen reuses.
        setupActionBar(R.id.toolbar) {
            title = getString(R.string.category)
            setDisplayHomeAsUpEnabled(true)
        }

        // Only on the first onCreate: after recreation the restored list fragment stays.
        // commitAllowingStateLoss does not throw if state was already saved.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.fl_member_list, VideoCategoryListFragment())
            .commitAllowingStateLoss()
    }
}
