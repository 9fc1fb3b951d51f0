package com.cymetra.haj.android.fragments

import com.cymetra.haj.android.sampleClasses.SKN_ACTION

/**
 * Process-wide and null until assigned; every reader must handle null.
 */
var actionTargetSkn: SKN_ACTION? = null
