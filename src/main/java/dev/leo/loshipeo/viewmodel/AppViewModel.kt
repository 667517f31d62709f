/*
 * Exposes the repository to the UI: remote lists of languages, tags and news are each fetched in a
 * viewModelScope coroutine and handed, with that scope, to a lazily created ApiCallObserver, while
 * local tags, pages and page ids come back as repository Flows. Tag updates and view counts run on
 * the IO dispatcher and report no result. All launched coroutines belong to viewModelScope, so
 * they are cancelled when the ViewModel is cleared.
 */
package dev.leo.loshipeo.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.module.remote.util.ApiCallObserver

import dev.leo.loshipeo.db.entities.Languaje
import dev.leo.loshipeo.db.entities.News
import dev.leo.loshipeo.db.entities.Page
import dev.leo.loshipeo.db.entities.Tag
import dev.leo.loshipeo.repository.AppRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

class AppViewModel(
    val appRepository: AppRepository
): ViewModel() {

    val languajeObserver: ApiCallObserver<ArrayList<Languaje>> by lazy { ApiCallObserver<ArrayList<Languaje>>() }

    fun languaje() {
        viewModelScope.launch {
            languajeObserver.build(
                this,
                appRepository.getLanguajes()
            )
        }
    }

    val tagsObserver: ApiCallObserver<ArrayList<Tag>> by lazy { ApiCallObserver<ArrayList<Tag>>() }

    fun tags() {
        viewModelScope.launch {
            tagsObserver.build(
                this,
                appRepository.getTags()
            )
        }
    }

    fun updateTag(tag: Tag, token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // An empty token skips only the remote save; the local tag update below still runs.
            if(token.isNotEmpty()){
                appRepository.saveTags(token, tag.id)
            }
            appRepository.updateTag(tag)
        }
    }

    /**
     * This is a getter, so each read asks the repository for a new Flow rather than reusing one.
     */
    val tags: Flow<List<Tag>> get() =  appRepository.getLocalTags()

    val newsObserver: ApiCallObserver<ArrayList<News>> by lazy { ApiCallObserver<ArrayList<News>>() }

    fun news(tag: Tag) {
        viewModelScope.launch {
            newsObserver.build(
                this,
                appRepository.getNewsForTag(tag.id)
            )
        }
    }

    fun getPageFromNews(newsId: Int): Flow<List<Int>> {
        return appRepository.getPageFromNews(newsId)
    }
    fun getPage(pageId: Int): Flow<Page> {
        return appRepository.getPage(pageId)
    }

    fun countViews(contentId: Int){
        viewModelScope.launch(Dispatchers.IO) { appRepository.countView(contentId) }
    }
}
