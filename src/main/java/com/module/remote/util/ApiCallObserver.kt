/*
 * Gives observers one fixed LiveData that relays states from whichever source was most recently
 * passed to build. Each build call runs on the main dispatcher, detaches the previous source from
 * the mediator and attaches the new one, so observers never resubscribe.
 */
package com.module.remote.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApiCallObserver<T> {
    private val _mediator: MediatorLiveData<ApiCallState<T>> = MediatorLiveData()
    private var source: LiveData<ApiCallState<T>> = MutableLiveData()
    val observable: LiveData<ApiCallState<T>> get() = _mediator

    fun build(scope: CoroutineScope, action: LiveData<ApiCallState<T>>) {
        scope.launch(Dispatchers.Main) {
            // Detach the previous source before switching to the new one
            _mediator.removeSource(source)
            withContext(Dispatchers.IO) {
                source = action
            }
            // The mediator observes this source only while it has active observers of its own.
            _mediator.addSource(source) { result ->
                _mediator.value = result
            }
        }
    }
}
