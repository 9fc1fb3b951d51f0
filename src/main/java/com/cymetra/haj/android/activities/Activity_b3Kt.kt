package com.cymetra.haj.android.activities

import com.cymetra.haj.android.sampleClasses.B3

/**
 * Process-wide list that Activity_b3 refills before opening Activity_genericContainer; callers use
 * !! because it is nullable.
 */
var targetB3s: MutableList<B3>? = mutableListOf()
