/*
 * Chooses which cookies to use: the in-memory store is looked up by the default domain, then by
 * the default IP, and otherwise the list saved as JSON in key-value storage is used.
 */
package com.dalvator.teacher.core.config

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.utils.DomainManager
import okhttp3.Cookie

object HttpCookiesManager {

    private val gson = Gson()
    const val KEY_COOKIE_URL_ENTITY = "KEY_COOKIE_URL_ENTITY"
    const val KEY_COOKIE_ENTITY = "KEY_COOKIE_ENTITY"

    //get local cookies
    private val defaultCookie by lazy {
        // Parsed only once, on first access, and then reused.
        val type = object : TypeToken<List<Cookie>>() {}.type
        gson.fromJson<ArrayList<Cookie>>(
            KV.get(KEY_COOKIE_ENTITY, "[]"),
            type
        )
    }

    fun getLocalCookie(cookieStore: Map<String, List<Cookie>>): List<Cookie> {

       return cookieStore[DomainManager.getDefaultDomain()] ?: cookieStore[DomainManager.defaultIp] ?:
        defaultCookie ?: emptyList()
    }
}
