/*
 * Plain holder of an id, title and description, all strings, with no Room annotations.
 */
package com.cymetra.haj.android.sampleClasses

data class B3(var id: String, var title: String, var description: String)
