/*
 * Marker type for coroutine context elements; it adds nothing to Element.
 */
package coroutine;

public interface ElementMarker extends kotlin.coroutines.CoroutineContext.Element {
}
