/*
 * Holds a parsed error body that Gson fills with nested string lists, an optional message and a
 * success flag.
 */
package com.module.remote.responses.errores

import com.google.gson.annotations.SerializedName

data class HttpError422(
    @SerializedName("errors")
    val errors: List<List<String>>,
    @SerializedName("message")
    val message: String?,
    val success: Boolean
):HttpBaseError()
