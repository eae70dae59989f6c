/*
 * Wraps a target object and a kind code into one single-argument function; the kind picks how the
 * target is cast and how the argument is used.
 */
package app.sequence

import app.channel.LazySingletons
import app.playback.PlaybackTracker
import com.gstory.flutter_unionad.FlutterUnionadPlugin

class CallbackAdapter(val target: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> (target as LazySingletons).invoke()
            1 -> {
                val paused = value as Boolean
                with(target as PlaybackTracker) {
                    // The value must be a Boolean: true pauses the tracker's timer and is skipped
                    // when the timer is null, while false calls resume.
                    if (paused) timer?.pause() else resume()
                }
                Unit
            }
            // An element identical to the target is printed as placeholder text instead of calling
            // its toString, so a collection that contains itself does not recurse.
            2 -> if (value === target) "(this Collection)" else value.toString()
            else -> FlutterUnionadPlugin.b(target as FlutterUnionadPlugin, value as Map<*, *>)
        }
    }
}
