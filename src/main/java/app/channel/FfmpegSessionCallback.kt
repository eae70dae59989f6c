package app.channel

import ffmpeg.FfmpegSession
import ffmpeg.SessionCompleteCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Completion callback of an ffmpeg session, chosen by kind. Kind 0 keeps the finished session in
 * target and then releases the thread waiting on latch.
 */
class FfmpegSessionCallback(
    val kind: Int,
    val target: AtomicReference<FfmpegSession?>,
    val latch: CountDownLatch,
) : SessionCompleteCallback {
    override fun apply(session: FfmpegSession) {
        when (kind) {
            0 -> {
                target.set(session)
                latch.countDown()
            }
        }
    }
}
