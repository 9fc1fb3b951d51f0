/*
 * Room DAO over the personn table that returns either every row or only the row count.
 */
package com.cymetra.haj.android.interfaces

import androidx.room.Dao
import androidx.room.Query
import com.cymetra.haj.android.sampleClasses.PERSONN

@Dao
interface interface_daoHajOld {
    @Query("SELECT * FROM personn")
    fun get_all(): List<PERSONN>

    @Query("SELECT COUNT(*) FROM personn")
    fun count(): Int
}
