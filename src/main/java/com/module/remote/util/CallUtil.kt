/*
 * Loads data and reports its progress as ApiCallState values on a LiveData. build publishes
 * loading, then, in a launched coroutine, either emits the subclass's database data and optionally
 * refreshes it, or goes straight to the network. fetchFromNetwork chains createCallAsync,
 * processResponse and saveCallResults, then reports success or error through setValue.
 */
package com.module.remote.util

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

abstract class CallUtil<ResultType, RequestType> {

    private val result = MutableLiveData<ApiCallState<ResultType>>()

    private val supervisorJob = SupervisorJob()

    suspend fun build(): CallUtil<ResultType, RequestType> {
        // Set directly on Main so loading is already visible when build returns.
        withContext(Dispatchers.Main) {
            result.value = ApiCallState.loading(null)
        }
        // Passing supervisorJob replaces the caller's Job, so the load is not its child: build
        // returns at once, and cancellation or failure on either side does not reach the other.
        CoroutineScope(coroutineContext).launch(supervisorJob) {
            if (useCache()) {
                val localData = loadFromDb()
                Log.d(CallUtil::class.java.name, "Return data from local database")
                setValue(ApiCallState.success(localData))

                if (shouldFetch(localData))
                    fetchFromNetwork(true)
            } else fetchFromNetwork()
        }
        return this
    }

    fun asLiveData(): LiveData<ApiCallState<ResultType>> = result

    suspend fun fetchFromNetwork(intermediateMode: Boolean = true) {
        try {
            var callResult: ResultType

            Log.d(CallUtil::class.java.name, "Fetch data from network")

            // Observers see loading again between the cached success and the network result.
            if (intermediateMode) {
                setValue(ApiCallState.loading())
            }

            val apiResponse = createCallAsync()
            Log.e(
                CallUtil::class.java.name,
                "DomainData fetched from network"
            )

            callResult = processResponse(apiResponse)
            saveCallResults(callResult)

            // With a cache, results are read back from the database, so observers get the stored
            // form rather than the processed response.
            if (intermediateMode && useCache()) {
                val localData = loadFromDb()
                setValue(ApiCallState.success(localData))
            } else {
                callResult = processResponse(apiResponse)
                setValue(ApiCallState.success(callResult))
            }
        } catch (e: Exception) {
            // With a cache in intermediate mode, the error carries database data that observers
            // can keep showing.
            if (!intermediateMode) {
                setValue(ApiCallState.error(e, null))
            } else {
                if (useCache()) {
                    val localData = loadFromDb()
                    setValue(ApiCallState.error(e, localData))
                } else {
                    setValue(ApiCallState.error(e, null))
                }
            }
            Log.e("CallUtil", "An error happened: $e")
            e.printStackTrace()
        }
    }

    fun setValue(newValue: ApiCallState<ResultType>) {
        Log.d(CallUtil::class.java.name, "Resource: $newValue")
        // postValue delivers later on the main thread, so this can run on any dispatcher; a value
        // equal to the current one is skipped.
        if (result.value != newValue) {
            result.postValue(newValue)
        }
    }

    protected abstract suspend fun loadFromDb(): ResultType

    protected abstract suspend fun createCallAsync(): RequestType

    @Throws(InterruptedException::class)
    protected abstract suspend fun saveCallResults(items: ResultType)

    protected abstract suspend fun processResponse(response: RequestType): ResultType

    /**
     * Receives the freshly loaded database data; true starts a network refresh after it is shown.
     */
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    protected abstract suspend fun useCache(): Boolean
}
