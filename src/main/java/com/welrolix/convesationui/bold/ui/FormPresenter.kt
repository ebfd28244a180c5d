/*
 * Declares only the contract; nothing here keeps state or makes build run before submit.
 */
package com.welrolix.convesationui.bold.ui

/**
 * A form screen: build() lays out its fields, submit() hands the filled form on.
 */
interface FormPresenter {
    fun build()
    fun submit()
}
