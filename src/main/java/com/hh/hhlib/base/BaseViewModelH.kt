package com.hh.hhlib.base

import androidx.lifecycle.ViewModel

/** The base of the app-wide ViewModels that getAppViewModelA hands out. */
open class BaseViewModelH : ViewModel()
