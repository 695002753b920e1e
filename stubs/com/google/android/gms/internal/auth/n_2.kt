// Stand-in for a logging helper of Google Play services.
package com.google.android.gms.internal.auth

import android.util.Log

object n_2 {
    fun a(tag: String, format: String, arg: Any?) {
        Log.d(tag, String.format(format, arg))
    }

    fun b(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
