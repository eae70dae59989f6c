package app.share

import android.content.Context

/** The context to use when one is set, else the fallback given at creation. */
class ContextHolder(val fallbackContext: Context) {
    @JvmField
    var context: Context? = null
}
