package com.example.qingcheng

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import android.util.Log
import app.sequence.DeferredValue

/** The older floating window service, kept beside FloatingWindowServiceV8. */
class FloatingWindowService : Service() {
    /** True while a window creation is in progress. */
    @JvmField
    var creating = false

    val store: SharedPreferences by lazy { DeferredValue(this, 2).invoke() as SharedPreferences }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val TAG = "FloatingWindowService"

        @JvmStatic
        fun log(message: String) {
            Log.d(TAG, message)
        }
    }
}
