package com.cymetra.haj.android.activities

import com.cymetra.haj.android.sampleClasses.B3
import com.cymetra.haj.android.sampleClasses.GENERIC_FORM

var selectorTarget: B3? = null
var formTarget: GENERIC_FORM? = null
/**
 * Set from the dbPrefix extra in Activity_genericContainer.onCreate.
 */
var currentGenericDb=""
