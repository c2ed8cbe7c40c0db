/*
 * Checks that preferences changed on the settings screen, opened from the menu, are what
 * SharedPreferencesRepository reads back. It also checks that the layout choice reaches the Home
 * grid's column count the next time the main screen starts.
 */
package com.dornetec.resplash.settings

import androidx.preference.ListPreference
import androidx.recyclerview.widget.GridLayoutManager
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dornetec.resplash.R
import com.dornetec.resplash.Screens
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.tabPage
import com.dornetec.resplash.ui.main.MainNewPhotoFragment
import com.dornetec.resplash.ui.settings.SettingsActivity
import com.dornetec.resplash.util.download.DOWNLOADER_SYSTEM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val screens = Screens()

    @Test
    fun aSettingChangedOnTheScreenIsWhatTheRepositoryReads() {
        val activity = screens.openFromMenu(R.id.action_settings, SettingsActivity::class.java)
        // The settings activity is expected to hold exactly one fragment; single throws otherwise.
        val fragment = activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        val repository = GlobalContext.get().get<SharedPreferencesRepository>()

        // One click toggles the long-press download switch. The switch is expected to start on, so
        // afterwards the repository reads false.
        fragment.findPreference<SwitchPreferenceCompat>(SharedPreferencesRepository.KEY_LONG_PRESS_DOWNLOAD)!!.performClick()
        assertFalse(repository.longPressDownload)

        val downloader = fragment.findPreference<ListPreference>(SharedPreferencesRepository.KEY_DOWNLOADER)!!
        // Setting the value selects the last entry of the downloader list, which must map to
        // DOWNLOADER_SYSTEM.
        downloader.value = downloader.entryValues.last().toString()
        assertEquals(DOWNLOADER_SYSTEM, repository.downloader)
    }

    @Test
    fun theTwoColumnLayoutGivesTheHomeGridTwoColumns() {
        val activity = screens.openFromMenu(R.id.action_settings, SettingsActivity::class.java)
        val layout = (activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat).findPreference<ListPreference>(SharedPreferencesRepository.KEY_LAYOUT)!!
        // Looks up the entry labelled 两列 and sets the value at the same index.
        layout.value = layout.entryValues[layout.entries.indexOf("两列")].toString()

        // The main screen is started after the change, so the Home grid is built with the new
        // setting and should have a span count of 2.
        val home = screens.startMain().tabPage<MainNewPhotoFragment>()
        assertEquals(2, (home.binding.recyclerView.layoutManager as GridLayoutManager).spanCount)
    }
}
