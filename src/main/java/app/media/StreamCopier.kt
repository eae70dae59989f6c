package app.media

import java.io.InputStream
import java.io.OutputStream

object StreamCopier {
    /** Copies input to output until the end of input; returns the number of bytes copied. Closes neither. */
    @JvmStatic
    fun copy(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(8192)
        var copied = 0L
        while (true) {
            val read = input.read(buffer)
            if (read < 0) {
                return copied
            }
            output.write(buffer, 0, read)
            copied += read
        }
    }
}
