// Stand-in for Crashlytics' deferred proxies.
package com.google.firebase.crashlytics.internal

import com.google.firebase.inject.Provider

class CrashlyticsNativeComponentDeferredProxy {
    @JvmField var component: Any? = null

    companion object {
        fun b(proxy: CrashlyticsNativeComponentDeferredProxy, provider: Provider<Any?>) {
            proxy.component = provider.get()
        }
    }
}

fun interface CrashlyticsRemoteConfigListener {
    fun onRemoteConfig(remoteConfig: Any?)
}

object RemoteConfigDeferredProxy {
    fun a(listener: CrashlyticsRemoteConfigListener, provider: Provider<Any?>) = listener.onRemoteConfig(provider.get())
}
