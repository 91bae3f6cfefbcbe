/*
 * Lets Room store float arrays as Gson JSON text and read them back, passing null through
 * unchanged in both directions.
 */
package com.bravelio.jams.models

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {

    var gson = Gson()

    @TypeConverter
    fun stringToFloatArray(data: String?): FloatArray? {
        if (data == null) {
            return null
        }
        // The TypeToken supplies the FloatArray type, so Gson parses the text into a primitive
        // array.
        val arrayType = object : TypeToken<FloatArray>() {

        }.type

        return gson.fromJson<FloatArray>(data, arrayType)
    }

    @TypeConverter
    fun floatArrayToString(floats: FloatArray?): String? {
        if (floats == null) {
            return null
        }
        return gson.toJson(floats)
    }
}
