// Stand-in for Firebase's inject API.
package com.google.firebase.inject

fun interface Provider<T> {
    fun get(): T
}

interface Deferred {
    fun interface DeferredHandler<T> {
        fun handle(provider: Provider<T>)
    }
}
