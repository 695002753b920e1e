// Stand-in for Firebase's encoders API.
package com.google.firebase.encoders

import java.io.Writer

class EncodingException(message: String) : Exception(message)

fun interface DataEncoder {
    fun encode(value: Any?, writer: Writer)
}
