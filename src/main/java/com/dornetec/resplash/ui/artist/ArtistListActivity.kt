/*
 * Hosts the artist list screen: it sets up the toolbar with the artist title and an up button,
 * then places an ArtistListFragment in the fl_member_list container. Its Koin-provided
 * ArtistViewModel is scoped to the activity, and the fragment reaches that same instance through
 * sharedViewModel, so the list, refresh and network state live here.
 */
package com.dornetec.resplash.ui.artist

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityArtistListBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArtistListActivity : BaseActivity(R.layout.activity_artist_list) {
    override val viewModel: ArtistViewModel by viewModel()
    override val binding: ActivityArtistListBinding by viewBinding(CreateMethod.BIND)
    private var memberId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.artist))
            setDisplayHomeAsUpEnabled(true)
        }
        // Runs on the first onCreate only, so after recreation the restored fragment stays.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fl_member_list, ArtistListFragment())
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            transaction.commitAllowingStateLoss()
        }
    }
}
