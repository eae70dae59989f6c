package app.channel

import com.example.qingcheng.FloatingWindowServiceV8
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DanmakuSettingsTest {
    // Dart may send its danmaku settings as soon as the window exists, before its first layout
    // (height 0): the lanes are still worked out, one lane, and the settings apply.
    @Test
    fun settingsBeforeTheFirstLayoutApply() {
        val service = Robolectric.buildService(FloatingWindowServiceV8::class.java).create().get()
        val view = DanmakuView(service)
        service.danmakuView = view
        MainThreadTask(2, service, mapOf("fontSize" to 20, "lineHeight" to 2)).run()
        assertEquals(20f * service.resources.displayMetrics.scaledDensity, view.textSize)
        assertEquals(2f, view.lineSpacing)
        assertEquals(1, view.computeLaneCount())
    }
}
