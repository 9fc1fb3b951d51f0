/*
 * Callbacks that switch between the action list and the tasks of one KGZ_ACTION.
 */
package com.cymetra.haj.android.interfaces

import com.cymetra.haj.android.sampleClasses.KGZ_ACTION

interface interface_kgz_tasks {
    fun openTasks(action: KGZ_ACTION)
    fun openActions()
}
