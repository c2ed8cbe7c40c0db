/*
 * Hosts the widget settings screen: it inflates the widget settings layout, gets a
 * SettingsViewModel from Koin and binds the layout through a view binding delegate. On creation it
 * installs the toolbar as the action bar.
 */
package com.dornetec.resplash.ui.settings

import android.os.Bundle
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivityWidgetSettingBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class WidgetSettingsActivity : BaseActivity(R.layout.activity_widget_setting) {

    override val viewModel: SettingsViewModel by viewModel()

    override val binding: ActivityWidgetSettingBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar must be in the inflated layout before this runs, so it follows
        // super.onCreate; enabling home-as-up shows a back arrow.
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
        }
    }
}
