// Stand-in for androidx.camera.lifecycle's camera providers.
package androidx.camera.lifecycle

import camera.ProviderInitializer
import futures.FutureResult
import jobs.StateHolder

object LifecycleCameraProviderImpl {
    fun c(initializer: ProviderInitializer, input: Any?): FutureResult<Any?> {
        initializer.cameraX = input
        return FutureResult<Any?>().apply { complete(input) }
    }
}

class LifecycleCameraProvider {
    companion object {
        fun b(initializer: ProviderInitializer, input: Any?) = initializer
    }
}

class ProcessCameraProvider {
    companion object {
        fun a(holder: StateHolder, input: Any?): StateHolder {
            holder.state = input
            return holder
        }
    }
}
