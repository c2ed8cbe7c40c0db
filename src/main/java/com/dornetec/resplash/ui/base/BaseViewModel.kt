package com.dornetec.resplash.ui.base

import androidx.lifecycle.ViewModel

/** The app's view models (their work runs in viewModelScope). */
abstract class BaseViewModel : ViewModel()
