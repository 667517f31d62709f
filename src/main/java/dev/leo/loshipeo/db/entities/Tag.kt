/*
 * A tag row that Gson fills from the backend (lang_id by its JSON name) and Room stores in tags,
 * and that passes between components as a hand-written Parcelable.
 */
package dev.leo.loshipeo.db.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * selected is only local: the backend never sends it, so a refresh keeps it through insertInore.
 */
@Entity(tableName = "tags")
data class Tag(
    @PrimaryKey(autoGenerate = false)
    var id: Int = 0,

    @ColumnInfo var name: String = "",

    // A colour string such as "#RRGGBB"
    @ColumnInfo var color: String = "",

    @ColumnInfo var selected: Boolean = false,

    @SerializedName("lang_id")
    @ColumnInfo(name = "lang_id")
    var langId: Int = 0
) : Parcelable {
    /**
     * The write order id, name, color, selected as 1 or 0, then langId must match the read order
     * in createFromParcel, since a parcel carries no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeInt(langId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Tag> {
        /**
         * Reads in write order; readString's nullable result becomes an empty name or color.
         */
        override fun createFromParcel(parcel: Parcel) = Tag(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt() == 1,
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
    }
}
