package app.channel

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.example.qingcheng.FloatingWindowServiceV8

internal class RoundOutlineProvider(
    private val service: FloatingWindowServiceV8,
) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val w = view.width
        val h = view.height
        val radius = if (w > 0 && h > 0) {
            // A positive cornerRadius is used as the radius. Otherwise the radius is 4% of the
            // short side, held to 6–12 dp, and it is always capped at half that side.
            val baseRadius = service.cornerRadius.takeIf { it > 0f } ?: run {
                val density = service.resources.displayMetrics.density.coerceAtLeast(1f)
                val sizeDp = minOf(w, h) / density
                (sizeDp * 0.04f).coerceIn(6f, 12f) * density
            }
            baseRadius.coerceIn(0f, minOf(w, h) / 2f)
        } else 0f
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
