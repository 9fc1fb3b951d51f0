/*
 * Callbacks that show the tasks of one SKN_ACTION or return to the action list.
 */
package com.cymetra.haj.android.interfaces

import com.cymetra.haj.android.sampleClasses.SKN_ACTION

interface interface_skn_tasks {
    fun openTasks(action: SKN_ACTION)
    fun openActions()
}
