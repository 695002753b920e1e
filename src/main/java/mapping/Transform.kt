package mapping

fun interface Transform<I, O> {
    fun transform(input: I): O
}
