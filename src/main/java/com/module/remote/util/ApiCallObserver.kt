package com.module.remote.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApiCallObserver<T> {
    private val _mediatorPolicy: MediatorLiveData<ApiCallState<T>> = MediatorLiveData()
    private var policySource: LiveData<ApiCallState<T>> = MutableLiveData()
    val observable: LiveData<ApiCallState<T>> get() = _mediatorPolicy

    /**
     * Each call replaces the previous source, so observable only relays states from the latest
     * action.
     */
    fun build(scope: CoroutineScope, action: LiveData<ApiCallState<T>>) {
        // addSource and setting value must run on the main thread.
        scope.launch(Dispatchers.Main) {
            // Detach the previous source before switching to the new one
            _mediatorPolicy.removeSource(policySource)
            withContext(Dispatchers.IO) {
                policySource = action
            }
            _mediatorPolicy.addSource(policySource) { result ->
                _mediatorPolicy.value = result
            }
        }
    }
}
