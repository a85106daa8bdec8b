// Stands for the LiveKit SDK's Room (R8-renamed). No media moves here: connecting checks the server URL and token and marks the room connected, the local participant is the only one, and disconnecting (g) emits Disconnected.
package e7

import android.content.Context
import app.room.coroutine.q_2
import kotlinx.coroutines.flow.MutableSharedFlow
import n7.w_2
import x6.a_2

class b2_2(appContext: Context) {
    @Volatile private var connected = false

    /** The local participant. */
    val G = LocalParticipant(this)

    /** The room's events; y.b is their flow. */
    val y = Events()

    internal suspend fun connect(url: String, token: String, options: a_2) {
        require(url.startsWith("wss://") || url.startsWith("ws://")) { "Invalid LiveKit URL: $url" }
        require(token.isNotBlank()) { "Missing access token" }
        connected = true
    }

    /** The remote participants by identity. */
    fun i(): Map<String, Any> = emptyMap()

    fun g() {
        if (!connected) return
        connected = false
        G.clear()
        y.b.tryEmit(q_2())
    }

    class LocalParticipant internal constructor(private val room: b2_2) {
        private val enabled = mutableSetOf<w_2>()

        /** Turns a track source on or off; false when the room isn't connected. */
        suspend fun E(source: w_2, enable: Boolean): Boolean {
            if (!room.connected) return false
            synchronized(enabled) { if (enable) enabled.add(source) else enabled.remove(source) }
            return true
        }

        internal fun clear() = synchronized(enabled) { enabled.clear() }
    }

    class Events {
        val b = MutableSharedFlow<Any>(extraBufferCapacity = 16)
    }
}
