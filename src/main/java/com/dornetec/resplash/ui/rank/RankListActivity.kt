/*
 * Hosts the rank list screen: a toolbar titled with the rank string and up navigation, and
 * RankListFragment placed in the fl_member_list container. It reuses the artist list layout and
 * binding, so that layout must keep the toolbar and fl_member_list ids. The fragment is added only
 * when there is no saved state, because the fragment manager restores it after recreation.
 */
package com.dornetec.resplash.ui.rank

import android.os.Bundle

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityArtistListBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar

import org.koin.androidx.viewmodel.ext.android.viewModel

class RankListActivity : BaseActivity(R.layout.activity_artist_list) {

    /**
     * Created through Koin at activity scope and kept across configuration changes.
     */
    override val viewModel: RankViewModel by viewModel()
    override val binding: ActivityArtistListBinding by viewBinding(createMethod = CreateMethod.BIND)

    private var memberId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setupActionBar(R.id.toolbar) {
            title = getString(R.string.rank)
            setDisplayHomeAsUpEnabled(true)
        }

        // A non-null bundle means the fragment manager will restore the earlier fragment, so
        // adding a new one here would leave two.
        if (savedInstanceState == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()

            fragmentTransaction.replace(R.id.fl_member_list, RankListFragment())
            // Avoids an exception if state is already saved, at the cost of possibly losing the
            // transaction. After recreation the restored fragment stays.
            fragmentTransaction.commitAllowingStateLoss()
        }

    }

}
