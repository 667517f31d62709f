package com.module.remote.responses.errores

/**
 * Base of the HTTP error bodies that ApiCallState.apiError carries.
 */
abstract class HttpBaseError
