package com.dornetec.resplash.ui.settings

import com.dornetec.resplash.ui.base.BaseViewModel

/** The settings screens keep their values in the preferences themselves (SharedPreferencesRepository). */
class SettingsViewModel : BaseViewModel()
