/*
 * Callbacks that open a generic form, field or selector.
 */
package com.cymetra.haj.android.interfaces

interface interface_generics {
    fun openGenericForm()
    fun openGenericField()
    fun openGenericSelector()
}
