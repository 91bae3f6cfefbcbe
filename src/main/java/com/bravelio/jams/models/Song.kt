/*
 * Describes a song that Room stores as an entity keyed by id, and that Parcelize makes Parcelable
 * so it can travel in an Intent or Bundle. Converters provides the type conversions Room uses for
 * this entity.
 */
package com.bravelio.jams.models

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Entity
@Parcelize
@TypeConverters(Converters::class)
data class Song(

        @PrimaryKey
        var id: String,

        @ColumnInfo(name = "src")
        var src: String,

        @ColumnInfo(name = "name")
        var name: String,

        @ColumnInfo(name = "artwork_path")
        var artworkPath: String? = null,

        @ColumnInfo(name = "decibels")
        var decibels: FloatArray?

) : Parcelable {
    /**
     * Compares decibels by content, because arrays otherwise compare by reference. Two null arrays
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Song) return false

        if (id != other.id) return false
        if (src != other.src) return false
        if (name != other.name) return false
        if (artworkPath != other.artworkPath) return false
        if (!(decibels contentEquals other.decibels)) return false

        return true
    }

    /**
     * Hashes decibels by content so the result stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + src.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (artworkPath?.hashCode() ?: 0)
        result = 31 * result + (decibels?.contentHashCode() ?: 0)
        return result
    }
}
