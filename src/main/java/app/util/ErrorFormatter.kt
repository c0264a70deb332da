package app.util

/**
 * Joins what failed with why, for the message shown to the user.
 */
object ErrorFormatter {
    @JvmStatic
    fun format(e: Exception, message: String): String =
        e.message?.takeIf { it.isNotBlank() }?.let { "$message: $it" } ?: message
}
