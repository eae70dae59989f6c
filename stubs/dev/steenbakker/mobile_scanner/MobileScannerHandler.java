// Stand-in for the mobile_scanner plugin's MobileScannerHandler: only the members this app calls.
package dev.steenbakker.mobile_scanner;

import io.flutter.plugin.common.MethodChannel;

public class MobileScannerHandler {
    public static void j(MethodChannel.Result result, Exception error) {
    }

    public static void e(MobileScannerHandler handler, String error) {
    }

    public static void f(MobileScannerHandler handler, java.util.List<?> barcodes) {
    }

    public static void g(MethodChannel.Result result, app.scanner.ScanResult scanResult) {
    }
}
