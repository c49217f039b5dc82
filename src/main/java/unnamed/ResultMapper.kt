package unnamed

class ResultMapper(private val owner: Version, private val index: Int) {
    // On failure the error is paired with a code: the next counter value when the flag is set, else the index
    suspend fun map(flag: Boolean): ResultPair {
        // Any Throwable from load, cancellation included, becomes a LoadFailure instead of
        // propagating.
        val result: LoadResult = try {
            owner.load(flag)
        } catch (e: Throwable) {
            val code = if (flag) owner.counter().next() else index
            LoadFailure(e, code)
        }
        return ResultPair(result, flag)
    }

    suspend fun mapValue(flag: Boolean): KeyedValue {
        val value = owner.loadValue()
        // The counter advances only when flag is set; a null value gets hash 0.
        val code = if (flag) owner.counter().next() else index
        return KeyedValue(value?.hashCode() ?: 0, code, value)
    }
}
