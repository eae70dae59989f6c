package app.channel

/** Receives export progress as a fraction from 0.0 to 1.0. */
typealias ProgressListener = (Double) -> Unit
