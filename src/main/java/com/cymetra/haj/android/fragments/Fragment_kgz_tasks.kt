package com.cymetra.haj.android.fragments

import com.cymetra.haj.android.sampleClasses.KGZ_ACTION

/**
 * Process-wide mutable holder; stays null until something assigns it.
 */
var actionTarget: KGZ_ACTION?=null
