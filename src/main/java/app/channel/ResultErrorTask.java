/*
 * Runnable that answers a Flutter MethodChannel.Result with an error, chosen by kind: kind 0
 * reports a download-export failure, kind 1 hands the result and exception to
 * MobileScannerHandler.j.
 */
package app.channel;

import dev.steenbakker.mobile_scanner.MobileScannerHandler;

import io.flutter.plugin.common.MethodChannel;

public final class ResultErrorTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Exception error;

    /**
     * Argument order picks the kind: result first gives kind 0, exception first gives kind 1.
     */
    public ResultErrorTask(MethodChannel.Result result, Exception error) {
        this.kind = 0;
        this.result = result;
        this.error = error;
    }

    public ResultErrorTask(Exception error, MethodChannel.Result result) {
        this.kind = 1;
        this.error = error;
        this.result = result;
    }

    @Override
    public final void run() {
        MethodChannel.Result result = this.result;
        Exception error = this.error;
        switch (kind) {
            case 0: {
                // The exception message may be null and no details are sent; a Result can be
                // answered only once, so this must not run after the same result has already been
                // replied to.
                result.error("DOWNLOAD_EXPORT_FAILED", error.getMessage(), null);
                return;
            }
            default: {
                MobileScannerHandler.j(result, error);
                return;
            }
        }
    }
}
