package app.scanner;

/** A scan result handed to the scanner plugin. */
public final class ScanResult {
}
