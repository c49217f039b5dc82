/*
 * Gives a named abstract type over qi1 with nothing of its own.
 */
package unnamed;

public abstract class ResourceBase extends qi1 {
}
