package app.media

import java.security.SecureRandom

/**
 * Random letters and digits, e.g. for file names.
 */
object RandomStringGenerator {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    fun generate(length: Int): String = String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
