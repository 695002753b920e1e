// Stand-in for androidx.camera.video's AudioSource.
package androidx.camera.video.internal.audio

import androidx.concurrent.futures.CallbackToFutureAdapter

class AudioSource(@JvmField val state: Any?) {
    companion object {
        fun a(source: AudioSource, completer: CallbackToFutureAdapter.Completer<Any?>) = completer.set(source.state)
    }
}
