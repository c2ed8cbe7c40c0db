package com.dornetec.resplash.settings

import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dornetec.resplash.domain.SharedPreferencesRepository
import com.dornetec.resplash.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun aSettingChangedOnTheScreenIsWhatTheRepositoryReads() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        val repository = GlobalContext.get().get<SharedPreferencesRepository>()

        fragment.findPreference<SwitchPreferenceCompat>("long_press_download")!!.performClick()
        assertFalse(repository.longPressDownload)

        val downloader = fragment.findPreference<ListPreference>("downloader")!!
        downloader.value = downloader.entryValues.last().toString()
        assertEquals("system", repository.downloader)
    }
}
