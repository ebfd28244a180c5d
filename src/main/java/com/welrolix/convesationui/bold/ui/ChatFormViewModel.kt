/*
 * Carries the form data and styling from the opener to ChatForm, and carries ChatForm's accepted
 * or canceled StateEvent back through a SingleLiveData.
 */
package com.welrolix.convesationui.bold.ui

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel

import com.integration.bold.boldchat.core.FormData
import com.integration.core.StateEvent
import com.welrolix.convesationui.structure.SingleLiveData

class ChatFormViewModel : ViewModel() {
    private val submitForm = SingleLiveData<StateEvent>()
    var data: FormData? = null
    var configuration: FormConfiguration? = null

    fun observeSubmission(owner: LifecycleOwner, observer: Observer<StateEvent>){
        // Earlier observers for the same owner are dropped first, so registering again does not
        // deliver each event twice to that owner.
        submitForm.removeObservers(owner)
        submitForm.observe(owner, observer)
    }

    fun onSubmitForm(results: StateEvent?) {
        submitForm.value = results
    }
}
