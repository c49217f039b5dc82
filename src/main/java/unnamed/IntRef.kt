package unnamed

/** A mutable Int shared with a listener (the role of kotlin.jvm.internal.Ref.IntRef). */
class IntRef {
    @JvmField
    var value: Int = 0
}
