/*
 * Wraps one request outcome as a status plus optional data, a parsed API error or a thrown
 * exception; with the companion factories, at most one error field is set.
 */
package com.module.remote.util

import com.module.remote.responses.errores.HttpBaseError

data class ApiCallState<T>(
    val status: Status,
    val data: T?,
    val apiError: HttpBaseError?,
    val error: Throwable?
) {
    enum class Status {
        SUCCESS, ERROR, LOADING
    }

    companion object {
        fun <T> success(data: T): ApiCallState<T> {
            return ApiCallState(Status.SUCCESS, data, null, null)
        }

        fun <T> error(error: Throwable, data: T?): ApiCallState<T> {
            return ApiCallState(Status.ERROR, data, null, error)
        }

        /**
         * Also uses ERROR status, so callers tell it apart from error() by which field is
         * non-null.
         */
        fun <T> apiError(error: HttpBaseError, data: T?): ApiCallState<T> {
            return ApiCallState(Status.ERROR, data, error, null)
        }



        fun <T> loading(data: T? = null): ApiCallState<T> {
            return ApiCallState(Status.LOADING, data, null, null)
        }
    }
}
