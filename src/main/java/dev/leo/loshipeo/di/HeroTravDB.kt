/*
 * Room database of four tables whose DAO implementations Room generates. Changing an entity needs
 * a new version and a migration, since AppModule's builder adds no fallback and Room refuses a
 * schema that does not match.
 */
package dev.leo.loshipeo.di

import androidx.room.Database
import androidx.room.RoomDatabase
import dev.leo.loshipeo.db.daos.LanguajeDao
import dev.leo.loshipeo.db.daos.NewsDao
import dev.leo.loshipeo.db.daos.PagesDao
import dev.leo.loshipeo.db.daos.TagsDao
import dev.leo.loshipeo.db.entities.Languaje
import dev.leo.loshipeo.db.entities.News
import dev.leo.loshipeo.db.entities.Page
import dev.leo.loshipeo.db.entities.Tag

@Database(entities = [News::class, Page::class, Tag::class, Languaje::class], version = 1, exportSchema = false)
abstract class HeroTravDB : RoomDatabase() {
    abstract fun LanguajeDao(): LanguajeDao
    abstract fun TagsDao(): TagsDao
    abstract fun newsDao(): NewsDao
    abstract fun pagesDao(): PagesDao
}
