package com.dalvator.common.core.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson

abstract class BaseViewModel : ViewModel() {

    var failure: MutableLiveData<Failure> = MutableLiveData()

    // Protected, so that a screen's `observe(failure, ::handleFailure)` inside `with(viewModel)`
    // names the screen's handleFailure, not this one (which would set the value it observes).
    protected open fun handleFailure(failure: Failure) {
        // LiveData.setValue must be called on the main thread.
        this.failure.value = failure
    }

    /**
     * The value is stored as JSON text, so loadDataFromLocal returns that JSON, not the original
     * object.
     */
    fun saveDataToLocal(key: String, value: Any) {
        KV.set(key, value.toJson())
    }

    /**
     * Returns an empty string when the key is absent.
     */
    fun loadDataFromLocal(key: String): String {
        return KV[key, ""]
    }
}
