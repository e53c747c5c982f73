package com.allafen.network

/**
 * The one setting for the server: when the system property `allafen.server` is set (e.g. http://127.0.0.1:8080),
 * every address the code names gets its scheme, host and port from it and keeps its own path and query;
 * without it the code's own addresses stay.
 */
object ServerAddress {
    const val PROPERTY = "allafen.server"

    @JvmStatic
    fun resolve(url: String): String {
        val server = System.getProperty(PROPERTY)?.trimEnd('/')
        if (server.isNullOrBlank()) return url
        val start = url.indexOf("://").let { if (it < 0) 0 else it + 3 }
        val pathStart = url.indexOf('/', start)
        return server + if (pathStart < 0) "" else url.substring(pathStart)
    }
}
