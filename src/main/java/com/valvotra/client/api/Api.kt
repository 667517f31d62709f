/*
 * Declares the server endpoints as Retrofit suspend functions that read tags, languages and the
 * news for one tag, and form-post a phone and tag pairing and a view count for a content id. Every
 * reply comes wrapped in BaseResponse.
 */
package com.valvotra.client.api

import com.valvotra.client.api.responses.BaseResponse
import dev.leo.loshipeo.db.entities.Languaje
import dev.leo.loshipeo.db.entities.News
import dev.leo.loshipeo.db.entities.Tag
import java.util.ArrayList
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface Api {


    @GET("api/tags")
    suspend fun getTags(): BaseResponse<ArrayList<Tag>>


    @GET("api/content")
    suspend fun getNewsForTag(
        @Query("tags_id") tag: Int,
        @Query("published") published: Int = 1
    ): BaseResponse<ArrayList<News>>

    @FormUrlEncoded
    @POST("api/tagsphone/store")
    suspend fun storeTag(
        @Field("phone") phone: String,
        @Field("tag_id") tag_id: Int
    ): BaseResponse<Any>

    @GET("api/langs")
    suspend fun getLanguajes(): BaseResponse<ArrayList<Languaje>>

    @FormUrlEncoded
    @POST("api/content/count")
    suspend fun count(@Field("id") contentId: Int): BaseResponse<Any>

}
