/*
 * A SharedPreferences store of typed values. set picks the editor method from the value's runtime
 * type and saves a Double, or any other object's JSON, as a string. get converts whatever is
 * stored toward the type of the default. Parcelables are marshalled, Base64-encoded and kept as
 * strings. BaseCommonContext.appContext must be ready before any call.
 */
package com.dalvator.common.extensions

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.dalvator.common.BaseCommonContext

/**
 * The app's key-value store, kept in a preferences file so values last across starts. A value is
 * read back in the type of the default it is read with.
 */
object KV {

    private const val FILE_NAME = "common_kv"

    private val preferences: SharedPreferences
        get() = BaseCommonContext.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A null value removes the key.
     */
    fun set(key: String, value: Any?) {
        val editor = preferences.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putString(key, value.toString())
            else -> editor.putString(key, value.toJson())
        }
        // apply writes to disk in the background; a get right after it already sees the new value
        // in memory.
        editor.apply()
    }

    /**
     * Returns default when the key is absent or holds a value that can't be read as its type.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T {
        // preferences.all returns values in their stored types, so a saved Double or JSON object
        // comes back as a String.
        val stored = preferences.all[key] ?: return default
        // For example, an Int 5 read with default 0L gives 5L, and "abc" read with default 0 gives
        // null and so 0. A default of any other type keeps the stored value only if it is already
        // an instance of that type, so JSON strings are never parsed back into objects.
        val value: Any? = when (default) {
            is String -> stored.toString()
            is Int -> (stored as? Number)?.toInt() ?: stored.toString().toIntOrNull()
            is Long -> (stored as? Number)?.toLong() ?: stored.toString().toLongOrNull()
            is Float -> (stored as? Number)?.toFloat() ?: stored.toString().toFloatOrNull()
            is Double -> (stored as? Number)?.toDouble() ?: stored.toString().toDoubleOrNull()
            is Boolean -> stored as? Boolean ?: stored.toString().toBooleanStrictOrNull()
            else -> stored.takeIf { default == null || (default as Any).javaClass.isInstance(it) }
        }
        return (value ?: default) as T
    }

    fun clear(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun setParcelable(key: String, value: Parcelable?) {
        if (value == null) {
            clear(key)
            return
        }
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            // With NO_WRAP the encoded text stays on one line, and getParcelable decodes it with
            // the same flag.
            preferences.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply()
        } finally {
            parcel.recycle()
        }
    }

    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        val text = preferences.getString(key, null) ?: return null
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            parcel.readParcelable(clazz.classLoader)
        } catch (e: Exception) {
            null
        } finally {
            parcel.recycle()
        }
    }
}
