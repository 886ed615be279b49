/*
 * Room stores each Priority as its enum name and reads it back through Priority.fromString, so
 * queries can compare against text such as 'HIGH'.
 */
package com.ralmelin.tasks.data.local

import androidx.room.TypeConverter
import com.ralmelin.tasks.data.model.Priority

/** Enum <-> String converter for Room */
class Converters {

    @TypeConverter
    fun fromPriority(priority: Priority): String = priority.name

    @TypeConverter
    fun toPriority(value: String): Priority = Priority.fromString(value)
}
