/*
 * Room table of languages, each a code and a name under a generated integer key.
 */
package dev.leo.loshipeo.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When id is left at 0, Room assigns a new key on insert.
 */
@Entity(tableName = "languaje")
data class Languaje(
    @ColumnInfo var code: String = "",

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,

    @ColumnInfo var name: String = ""
)
