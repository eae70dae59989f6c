package ebml

import java.io.ByteArrayOutputStream

/** Collects the bytes of one EBML element; bytes holds everything written so far. */
class ByteWriter {
    val bytes = ByteArrayOutputStream()

    fun write(data: ByteArray) {
        bytes.write(data, 0, data.size)
    }
}
