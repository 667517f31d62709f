package com.valvotra.client.api.responses

/**
 * Every answer of the backend wraps its payload in data.
 */
data class BaseResponse<T>(
    val data: T?
)
