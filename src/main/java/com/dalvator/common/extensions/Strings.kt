package com.dalvator.common.extensions

import com.google.gson.Gson
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest

private val gson = Gson()

fun Any?.toJson(): String = gson.toJson(this)

@JvmName("toJsonOf")
fun toJson(any: Any?): String = gson.toJson(any)

/**
 * The text as a number, or default when it is null or not a number.
 */
fun String?.myToInt(default: Int = 0): Int = this?.trim()?.toIntOrNull() ?: default

@JvmName("myToIntOf")
fun myToInt(text: String?, default: Int = 0): Int = text.myToInt(default)

fun String?.myToLong(default: Long = 0L): Long = this?.trim()?.toLongOrNull() ?: default

fun String?.myToFloat(default: Float = 0f): Float = this?.trim()?.toFloatOrNull() ?: default

fun String?.myToDouble(default: Double = 0.0): Double = this?.trim()?.toDoubleOrNull() ?: default

@JvmName("myToDoubleOf")
fun myToDouble(text: String?, default: Double = 0.0): Double = text.myToDouble(default)

/**
 * The number with the given count of decimals, rounded half up: 1.005f.toStringFloat(2) is
 * "1.01" as printed from its decimal form.
 */
fun Float.toStringFloat(decimals: Int): String =
    BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).toPlainString()

fun Double.toStringFloat(decimals: Int): String =
    BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).toPlainString()

/**
 * Rounds half up to the given count of decimals and drops trailing zeros: 12.50 gives "12.5",
 * 3.0 gives "3".
 */
fun Double.myFormatDecimalPlace(decimals: Int): String =
    BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

fun Float.myFormatDecimalPlace(decimals: Int): Float =
    BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).toFloat()

fun String?.myFormatDecimalPlace(decimals: Int): String =
    myFormatDecimalPlace(this, decimals, 0f)

/**
 * The text read as a number and formatted as Double.myFormatDecimalPlace; default stands in when
 * the text is not a number.
 */
fun myFormatDecimalPlace(text: String?, decimals: Int, default: Float): String =
    text.myToDouble(default.toDouble()).myFormatDecimalPlace(decimals)

fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * a when true, else b.
 */
fun <T> Boolean.switch(a: T, b: T): T = if (this) a else b

@JvmName("switchOf")
fun <T> switch(condition: Boolean, a: T, b: T): T = condition.switch(a, b)

fun <T> Boolean.switch__4(a: T, b: T): T = if (this) a else b

@JvmName("switch__4Of")
fun <T> switch__4(condition: Boolean, a: T, b: T): T = condition.switch__4(a, b)

/**
 * The lower-case hex MD5 of the text's UTF-8 bytes.
 */
fun String.md5(): String = md5(toByteArray(Charsets.UTF_8))

fun ByteArray.md5(): String = md5(this)

@JvmName("md5Of")
fun md5(bytes: ByteArray): String {
    val digest = MessageDigest.getInstance("MD5").digest(bytes)
    return digest.joinToString("") { "%02x".format(it) }
}

fun String.toFile(): File = File(this)

fun String.isIncludeUppercaseLetter(): Boolean = any { it in 'A'..'Z' }

fun String.isIncludeLowercaseLetter(): Boolean = any { it in 'a'..'z' }

fun String.isIncludeDigital(): Boolean = any { it in '0'..'9' }
