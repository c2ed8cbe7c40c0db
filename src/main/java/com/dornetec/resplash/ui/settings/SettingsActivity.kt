/*
 * Shows the preference screen inside the settings container, under a toolbar with an up arrow. The
 * fragment is added only on a fresh start. It inflates the settings XML, whose preferences persist
 * their own values.
 */
package com.dornetec.resplash.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.dornetec.resplash.R
import com.dornetec.resplash.databinding.ActivitySettingsBinding
import com.dornetec.resplash.ui.base.BaseActivity
import com.dornetec.resplash.util.setupActionBar
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The app's settings. The preferences write the default shared preferences under the keys
 * SharedPreferencesRepository reads.
 */
class SettingsActivity : BaseActivity(R.layout.activity_settings) {

    /**
     * Declared because BaseActivity requires a view model; this one holds no state.
     */
    override val viewModel: SettingsViewModel by viewModel()
    override val binding: ActivitySettingsBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar) {
            title = getString(R.string.settings_title)
            setDisplayHomeAsUpEnabled(true)
        }
        // Only on the first onCreate: after recreation the restored fragment stays.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(R.id.settingsContainer, SettingsFragment())
            .commit()
    }

    /**
     * A public nested class with no constructor arguments, so the fragment manager can recreate it
     * by reflection after a restart.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey)
        }
    }
}
