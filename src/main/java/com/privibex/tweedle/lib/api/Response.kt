package com.privibex.tweedle.lib.api

/**
 * Outcome of a call: Success carries the decoded data, Error the exception that ended the call.
 */
sealed class Response<out T> {
    data class Success<out T>(val data: T) : Response<T>()
    data class Error(val exception: Exception) : Response<Nothing>()
}
