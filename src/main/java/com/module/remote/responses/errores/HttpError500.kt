/*
 * Carries one error string as an HttpBaseError subtype.
 */
package com.module.remote.responses.errores

data class HttpError500(
    val error: String
):HttpBaseError()
