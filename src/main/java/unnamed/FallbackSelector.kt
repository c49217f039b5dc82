package unnamed

class FallbackSelector {
    // Emits the first value that differs from the empty one, otherwise the empty one
    suspend fun select(collector: FlowCollector, probes: Array<Source?>) {
        var fallback: Source? = null
        // A null entry also ends the search, and then the empty value is emitted.
        for (s in probes) if (s != Sources.empty) { fallback = s; break }
        collector.emit(fallback ?: Sources.empty)
    }
}
