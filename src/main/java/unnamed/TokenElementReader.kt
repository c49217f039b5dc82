/*
 * Chooses how to read the next element from the lexer's peeked token code, and fails on any other
 * code.
 */
package unnamed

internal suspend fun TreeReader.readElement(
    element: ElementBuilder
) : TreeElement {
    return when (lexer.peekToken().toInt()) {
        1 -> readValue(true)
        0 -> readValue(false)
        6 -> readObject(element)
        8 -> readArray()

        else -> lexer.fail("Can't begin reading element, unexpected token")
    }
}
