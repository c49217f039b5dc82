/*
 * Walks the schema, having the sink emit each VALUE or NESTED slot through the adapter.
 */
package unnamed

internal suspend fun FlowCollector(
    schema: Array<ElementKind>,
    sink: FlowSink,
    adapter: FlowTransformer
) {
    var index = 0
    for (slot in schema.indices) {
        when (schema[slot]) {
            ElementKind.IGNORE -> {}
            ElementKind.VALUE -> sink.emitValue(adapter, index)
            ElementKind.NESTED -> sink.emitNested(adapter, index)
        }
        // This also counts IGNORE slots, so index always matches slot.
        index++
    }
}
