/*
 * MutableLiveData whose observers receive only non-null values; after one is handed on, null is
 * posted to clear the stored value.
 */
package com.welrolix.convesationui.structure

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

class SingleLiveData<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        super.observe(owner, Observer {data ->
            data?.let {
                observer.onChanged(it)
                postValue(null)
            }
        })
    }
}
