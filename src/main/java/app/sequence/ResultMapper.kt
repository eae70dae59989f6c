/*
 * Acts as a single-argument function whose kind code picks one small mapping: a null test, a safe
 * cast, hex byte text, a string trim or emptiness check, or a pass to a Resources or Animator
 * helper.
 */
package app.sequence

import android.animation.Animator
import android.content.res.Resources
import androidx.activity.SystemBarStyle
import androidx.core.animation.AnimatorKt
import app.channel.Rect2
import com.example.qingcheng.FloatingWindowService
import kotlinx.coroutines.CoroutineDispatcher

class ResultMapper(val kind: Int) : (Any?) -> Any? {
    // The service is not used; only the kind selects the mapping.
    constructor(service: FloatingWindowService, kind: Int) : this(kind)

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> value === null
            1 -> value as? CoroutineDispatcher
            // Formats as two zero-padded lowercase hex digits: byte 10 gives 0a, and a negative
            // byte such as -1 gives ff.
            2 -> "%02x".format(value as Byte)
            3 -> value.let { it as String }.trim()
            4 -> value.let { it as String }.isNotEmpty()
            // Kinds 5 and 6 only cast the value, which fails on a wrong type, and return Unit.
            5 -> with(value as Map<Any?, Any?>) { }
            6 -> with(value as Rect2) { }
            7 -> (value as Resources).let(SystemBarStyle.Companion::b)
            8 -> (value as Resources).let(SystemBarStyle.Companion::c)
            9 -> (value as Resources).let(SystemBarStyle.Companion::a)
            10 -> (value as Animator).let(AnimatorKt::b)
            else -> (value as Animator).let(AnimatorKt::a)
        }
    }
}
