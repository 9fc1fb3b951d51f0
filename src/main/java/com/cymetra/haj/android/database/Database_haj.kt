package com.cymetra.haj.android.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cymetra.haj.android.interfaces.interface_daoReference
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FIELD
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FIELD_VALUE
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FORM
import com.cymetra.haj.android.sampleClasses.B3_AHKAM_FORM_CATEGORY
import com.cymetra.haj.android.sampleClasses.KGZ_ACTION
import com.cymetra.haj.android.sampleClasses.KGZ_TASK
import com.cymetra.haj.android.sampleClasses.KGZ_TASK_USER
import com.cymetra.haj.android.sampleClasses.PERSON
import com.cymetra.haj.android.sampleClasses.PHONE
import com.cymetra.haj.android.sampleClasses.PLACE
import com.cymetra.haj.android.sampleClasses.RULE
import com.cymetra.haj.android.sampleClasses.SKN_ACTION
import com.cymetra.haj.android.sampleClasses.SKN_TASK
import com.cymetra.haj.android.sampleClasses.SKN_TASK_USER
import com.cymetra.haj.android.sampleClasses.SOS_CALL

/**
 * The Room database Haj.db. The entity list and its order give the identity hash that the
 * checked-in Database_haj_Impl and the shipped Haj.db carry.
 */
@Database(
    entities = [RULE::class, KGZ_TASK::class, KGZ_TASK_USER::class, KGZ_ACTION::class, PERSON::class,
        SOS_CALL::class, PHONE::class, PLACE::class, B3_AHKAM_FORM::class, B3_AHKAM_FIELD::class,
        B3_AHKAM_FIELD_VALUE::class, B3_AHKAM_FORM_CATEGORY::class, SKN_ACTION::class,
        SKN_TASK_USER::class, SKN_TASK::class],
    version = 3, exportSchema = false
)
abstract class Database_haj : RoomDatabase() {

    abstract fun myDao(): interface_daoReference

    companion object {
        @Volatile
        private var instance: Database_haj? = null

        /** One instance for the process; the asset Haj.db is copied first when none is on disk. */
        operator fun invoke(context: Context): Database_haj = instance ?: synchronized(this) {
            instance ?: run {
                val ctx = context.applicationContext
                util(ctx, "Haj.db")
                Room.databaseBuilder(ctx, Database_haj::class.java, "Haj.db")
                    .allowMainThreadQueries().build().also { instance = it }
            }
        }

        /** Closes and drops the instance, before the file is deleted or replaced. */
        @JvmStatic
        fun reset() = synchronized(this) {
            instance?.close()
            instance = null
        }
    }
}
