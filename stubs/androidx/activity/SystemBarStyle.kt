// Stand-in for the androidx.activity class SystemBarStyle: only the members this app calls.
package androidx.activity

import android.content.res.Resources

class SystemBarStyle {
    companion object {
        fun a(resources: Resources): Boolean = false

        fun b(resources: Resources): Boolean = false

        fun c(resources: Resources): Boolean = false
    }
}
