/*
 * Supplies the current time as a Date through a single Room TypeConverter method that takes no
 * input.
 */
package com.cymetra.haj.android.typeConverters;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters {

    @TypeConverter
    public static Date currentTime() {
        return new Date(System.currentTimeMillis());
    }

}
