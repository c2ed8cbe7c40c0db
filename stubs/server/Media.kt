/*
 * Stands in for the backend's image and video hosting: every picture the server names under
 * /media/ is a generated solid-colour PNG, every video a small placeholder body.
 */
package com.dornetec.resplash.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

internal object Media {

    /** A solid RGB PNG of the given size; the colour follows from the key. */
    fun png(key: String, width: Int, height: Int): ByteArray {
        val w = width.coerceIn(1, 1024)
        val h = height.coerceIn(1, 1024)
        val hash = key.hashCode()
        // mid-tone colours, so text drawn over them stays readable
        val rgb = byteArrayOf(
            (64 + (hash and 0x7f)).toByte(),
            (64 + (hash shr 8 and 0x7f)).toByte(),
            (64 + (hash shr 16 and 0x7f)).toByte()
        )
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            val row = ByteArray(1 + 3 * w)
            for (x in 0 until w) System.arraycopy(rgb, 0, row, 1 + 3 * x, 3)
            repeat(h) { z.write(row) }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream()
        DataOutputStream(header).apply {
            writeInt(w); writeInt(h)
            writeByte(8) // bit depth
            writeByte(2) // colour type: RGB
            writeByte(0); writeByte(0); writeByte(0)
        }
        chunk(out, "IHDR", header.toByteArray())
        chunk(out, "IDAT", raw.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        d.writeInt(crc.value.toInt())
    }

    /** The placeholder body of a video file: not playable, only there to be fetched and saved. */
    fun video(id: String): ByteArray = ("placeholder video $id\n").repeat(64).toByteArray()

    /** The name part of a media path: "<id>" or "<id>_<w>x<h>". */
    fun parseName(name: String, defaultWidth: Int, defaultHeight: Int): Triple<String, Int, Int> {
        val m = Regex("(.+)_(\\d+)x(\\d+)").matchEntire(name)
            ?: return Triple(name, defaultWidth, defaultHeight)
        return Triple(m.groupValues[1], m.groupValues[2].toInt(), m.groupValues[3].toInt())
    }
}
