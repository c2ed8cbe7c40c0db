package com.dornetec.resplash.ui.category.vertical

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityArtistListBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.ui.category.CategoryViewModel
import com.dornetec.resplash.util.setupActionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class CategoryListActivity : BaseActivity(R.layout.activity_artist_list) {

    private var memberId: String? = null

    override val binding: ActivityArtistListBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: CategoryViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.category))
            setDisplayHomeAsUpEnabled(true)
        }

        // Runs on the first onCreate only, so a restored fragment stays; allowing state
        // loss avoids an exception if state was already saved, at the cost of possibly dropping
        // this transaction.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .replace(R.id.fl_member_list, CategoryListFragment())
            .commitAllowingStateLoss()
    }
}
