/*
 * Wraps a remote Api and a local database behind calls that each build a CallUtil, whose
 * overridden hooks decide whether to use cached rows, whether to fetch, how to store results and
 * how to post-process responses; the outcome is exposed as LiveData of ApiCallState. Loading
 * languages sets App.appLang as a side effect. The tag filters in getTags and getLocalTags compare
 * against whatever App.appLang holds at that moment. The remaining methods pass straight through
 * to DAOs or fire API calls whose exceptions are swallowed.
 */
package dev.leo.loshipeo.repository

import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.LanguageUtils
import com.module.remote.util.ApiCallState
import com.module.remote.util.CallUtil
import com.valvotra.client.api.Api
import com.valvotra.client.api.responses.BaseResponse
import dev.leo.loshipeo.App
import dev.leo.loshipeo.db.entities.Languaje
import dev.leo.loshipeo.db.entities.News
import dev.leo.loshipeo.db.entities.Page
import dev.leo.loshipeo.db.entities.Tag
import dev.leo.loshipeo.di.HeroTravDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AppRepository(
    val api: Api,
    val db: HeroTravDB,
) {

    /**
     * Fetching is wanted only when the cached list is null or empty. Both the network path
     * (processResponse) and the cache path (loadFromDb) call setAppLang, so App.appLang is set
     * whichever path supplies the data.
     */
    suspend fun getLanguajes(): LiveData<ApiCallState<ArrayList<Languaje>>> = object : CallUtil<ArrayList<Languaje>, BaseResponse<ArrayList<Languaje>>>() {
        override suspend fun processResponse(response: BaseResponse<ArrayList<Languaje>>): ArrayList<Languaje> {
            // The !! turns a response with null data into a NullPointerException.
            setAppLang(response.data!!)
            return response.data
        }

        override fun shouldFetch(data: ArrayList<Languaje>?): Boolean = data.isNullOrEmpty()

        override suspend fun useCache(): Boolean = withContext(Dispatchers.IO) {
            getAllLanguages().isNotEmpty()
        }

        override suspend fun loadFromDb(): ArrayList<Languaje> = withContext(Dispatchers.IO) {
            val langs = arrayListOf<Languaje>()
            langs.addAll(getAllLanguages())
            setAppLang(langs)
            langs
        }

        override suspend fun saveCallResults(items: ArrayList<Languaje>) {
            db.LanguajeDao().insert(items)
        }

        override suspend fun createCallAsync() = api.getLanguajes()
    }.build().asLiveData()

    // Uses the language matching the device locale, falling back to "es".
    private fun setAppLang(langs: ArrayList<Languaje>) {
        // An exact locale match on code wins. Otherwise the language whose code is "es" is used,
        // and first() throws NoSuchElementException if none exists, including on an empty list.
        App.appLang = langs.find { it.code == LanguageUtils.getAppContextLanguage().language }?.id
            ?: langs.first { it.code == "es" }.id
    }

    fun getAllLanguages(): List<Languaje> = db.LanguajeDao().getLanguages()

    /**
     * shouldFetch and useCache both return true whatever the data holds.
     */
    suspend fun getTags(): LiveData<ApiCallState<ArrayList<Tag>>> = object : CallUtil<ArrayList<Tag>, BaseResponse<ArrayList<Tag>>>() {

        override suspend fun processResponse(response: BaseResponse<ArrayList<Tag>>): ArrayList<Tag> {
            // Only tags whose langId equals the current App.appLang are kept. For example, with
            // appLang 2, a tag with langId 1 is dropped from the result.
            return ArrayList(response.data!!.filter { it.langId == App.appLang })
        }

        override fun shouldFetch(data: ArrayList<Tag>?): Boolean = true

        override suspend fun useCache(): Boolean = true

        override suspend fun loadFromDb(): ArrayList<Tag> = runBlocking(Dispatchers.IO) {
            // The cast assumes the DAO hands back an ArrayList; any other List implementation
            // throws ClassCastException.
            db.TagsDao().getTags() as ArrayList<Tag>
        }

        override suspend fun saveCallResults(items: ArrayList<Tag>) {
            runBlocking {
                db.TagsDao().insertInore(items)
            }
        }

        override suspend fun createCallAsync() = api.getTags()

    }.build().asLiveData()

    suspend fun getNewsForTag(tag: Int): LiveData<ApiCallState<ArrayList<News>>> = object : CallUtil<ArrayList<News>, BaseResponse<ArrayList<News>>>() {

        override suspend fun processResponse(response: BaseResponse<ArrayList<News>>): ArrayList<News> {
            return response.data!!
        }

        override fun shouldFetch(data: ArrayList<News>?): Boolean = true

        // Answering useCache runs the full news query through loadFromDb, so the database is read
        // each time this is asked.
        override suspend fun useCache(): Boolean = loadFromDb().isNotEmpty()

        override suspend fun loadFromDb(): ArrayList<News> = withContext(Dispatchers.IO) {
            val news = arrayListOf<News>()
            news.addAll(db.newsDao().getNewsByTag(tag))

            // Newest first
            if (news.size > 1) news.sortByDescending { it.id }
            news
        }

        // All news rows are inserted first. Then each news item's pages are stamped with that news
        // id and the requested tag and inserted, so the stored pages carry both keys.
        override suspend fun saveCallResults(items: ArrayList<News>) {
            db.newsDao().insert(items)
            for (news in items) {
                news.pages.forEach { page ->
                    page.newsId = news.id

                    page.tagId = tag
                }

                db.pagesDao().insertInore(ArrayList(news.pages))
            }
        }

        override suspend fun createCallAsync() = api.getNewsForTag(tag)

    }.build().asLiveData()

    fun updateTag(tag: Tag) {
        db.TagsDao().update(tag)
    }

    /**
     * Any exception from storeTag is caught and discarded, so callers get no sign of failure.
     */
    suspend fun saveTags(token: String, tagId: Int) {
        try {
            api.storeTag(token, tagId)
        } catch (e: Exception) {
        }
    }


    /**
     * The flow emits a single list, computed when it is collected, filtered by App.appLang at that
     * time.
     */
    fun getLocalTags() = flow {
        emit(db.TagsDao().getTagsList().filter { it.langId == App.appLang })
    }

    fun getPageFromNews(newsId: Int) = db.pagesDao().getPageFromNews(newsId)
    fun getPage(pageId: Int): Flow<Page> {
        return db.pagesDao().getPage(pageId)

    }

    /**
     * As in saveTags, any failure of the count call is silently ignored.
     */
    suspend fun countView(contentID: Int) {
        try {
            api.count(contentID)

        } catch (ex: Exception) {
        }

    }
}
