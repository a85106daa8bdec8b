package app.core

import android.content.Context
import android.net.ConnectivityManager

/**
 * Provides the connectivity manager (kind 0) or a [y6.j] for the context held by [holder].
 */
class ServiceFactory(val holder: p6.c_2, val kind: Int) : w6.b_2 {
    override fun get(): Any {
        return when (kind) {
            // Any kind other than 0 builds a new y6.j on every call instead of looking up a system
            // service.
            0 -> (holder.f as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            else -> y6.j(holder.f as Context)
        }
    }
}
