/*
 * Runs one alliance voice session. state, openRoom and join each send an action to the voice
 * backend through SupabaseGameApi, and a token reply from join goes to connect. connect builds a
 * room, collects its events, connects, publishes the microphone and reports the result on the main
 * looper. Volatile flags link the IO coroutines to the listener and to music control: joined,
 * leaving, reconnecting, wantedMuted and musicPausedForVoice. A lost connection starts
 * scheduleReconnect, which keeps asking for tokens for up to 75 seconds. After release the scope
 * is cancelled, so the instance cannot be used again.
 */
package com.mivovex

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.room.coroutine.q_2
import app.room.coroutine.r_2
import app.room.coroutine.s_2
import app.room.coroutine.t_2
import app.room.coroutine.u_2
import e7.b2_2
import e7.x1_2
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.collect
import n7.w_2
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import x6.a_2
import x6.b_2

class VoiceChatManager(context: Context) {

    /**
     * On success error is empty; on failure active is false and expiresAt is empty.
     */
    interface RoomStateCallback {
        fun done(active: Boolean, expiresAt: String, error: String)
    }

    /**
     * connected is also true when join finds the user already joined.
     */
    interface Callback {
        fun done(message: String, connected: Boolean)
    }

    /**
     * Both methods run on the main looper, through post.
     */
    interface SessionListener {
        fun onParticipantCount(count: Int)
        fun onSessionEnded(message: String)
    }

    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed child from cancelling the event collector or the reconnect
     * loop; only release cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = Handler(Looper.getMainLooper())

    /**
     * The room in use, or null. The event handler clears it only if it still holds the same
     * instance, so a newer room is not dropped.
     */
    @Volatile private var liveRoom: b2_2? = null
    @Volatile private var eventJob: Job? = null
    @Volatile private var joined = false
    @Volatile private var muted = false
    @Volatile private var leaving = false
    @Volatile private var reconnecting = false
    /**
     * Decides the delay before each retry: 1.2 s before the first, 3.5 s before each later one.
     */
    @Volatile private var reconnectAttempt = 0
    /**
     * Remote participants plus one for the local user.
     */
    @Volatile private var participants = 0
    /**
     * The last trimmed id given; the no-argument overloads and scheduleReconnect reuse it.
     */
    @Volatile private var allianceId = ""
    /**
     * Stops a second pause or resume from being posted when the state has not changed.
     */
    @Volatile private var musicPausedForVoice = false
    /**
     * The mute choice carried into the next connect; leave and release reset it to false.
     */
    @Volatile private var wantedMuted = false
    @Volatile private var listener: SessionListener? = null
    /**
     * Each connect coroutine takes the next number, so a failing attempt can tell whether a newer
     * one has started.
     */
    private val connectSeq = AtomicInteger()

    fun isJoined() = joined
    fun isMuted() = muted

    fun setSessionListener(listener: SessionListener?) {
        this.listener = listener
    }

    /**
     * Until a one-argument call has run, allianceId is blank and this reports the blank-id error.
     */
    fun state(callback: RoomStateCallback?) {
        state(allianceId, callback)
    }

    /**
     * Example: " 42 " becomes "42", while null or whitespace fails without a request. expiresAt is
     * read from the camelCase key, then the snake_case key.
     */
    fun state(alliance: String?, callback: RoomStateCallback?) {
        allianceId = safeId(alliance)
        if (allianceId.isBlank()) {
            callback?.done(false, "", "تعذر تحديد رقم التحالف — حدّث الصفحة")
            return
        }

        call("state", allianceId, object : SupabaseGameApi.Callback {
            override fun ok(data: JSONObject) {
                callback?.done(
                    data.optBoolean("active"),
                    data.optString("expiresAt", data.optString("expires_at", "")),
                    ""
                )
            }

            override fun fail(error: String) {
                callback?.done(false, "", clean(error))
            }
        })
    }

    fun openRoom(callback: Callback?) {
        openRoom(allianceId, callback)
    }

    fun openRoom(alliance: String?, callback: Callback?) {
        allianceId = safeId(alliance)
        if (allianceId.isBlank()) {
            callback?.done("تعذر تحديد رقم التحالف — حدّث الصفحة", false)
            return
        }

        call("open", allianceId, object : SupabaseGameApi.Callback {
            override fun ok(data: JSONObject) {
                callback?.done("تم فتح مجلس الحرب لمدة 10 دقائق", true)
            }

            override fun fail(error: String) {
                callback?.done(clean(error), false)
            }
        })
    }

    /**
     * While joined is true this reports success without any request. Clearing leaving lets a join
     * after an earlier leave connect.
     */
    fun join(alliance: String?, callback: Callback?) {
        allianceId = safeId(alliance)
        if (allianceId.isBlank()) {
            callback?.done("تعذر تحديد رقم التحالف — حدّث الصفحة", false)
            return
        }

        if (joined) {
            callback?.done("أنت داخل مجلس الحرب بالفعل", true)
            return
        }

        leaving = false
        call("token", allianceId, object : SupabaseGameApi.Callback {
            override fun ok(data: JSONObject) {
                connect(data, callback)
            }

            override fun fail(error: String) {
                callback?.done(clean(error), false)
            }
        })
    }

    /**
     * Unlike release, this tells the listener the session ended and keeps the scope alive for a
     * later join.
     */
    fun leave() {
        leaving = true
        reconnecting = false
        reconnectAttempt = 0
        wantedMuted = false
        closeRoom(notifyEnded = true)
    }

    /**
     * Ends the session without notifying the listener, then cancels every coroutine in the scope.
     */
    fun release() {
        leaving = true
        reconnecting = false
        reconnectAttempt = 0
        wantedMuted = false
        closeRoom(notifyEnded = false)
        scope.cancel()
    }

    /**
     * The value sent is the inverse: mute(true) passes false. muted and wantedMuted change only
     * when the call returns true; an exception counts as false. With no room nothing happens.
     */
    fun mute(enabled: Boolean) {
        val room = liveRoom ?: return
        scope.launch {
            val nextEnabled = !enabled
            val changed = runCatching {
                room.G.E(w_2.MICROPHONE, nextEnabled)
            }.getOrDefault(false)
            if (changed) {
                muted = enabled
                wantedMuted = enabled
            }
        }
    }

    /**
     * Both key spellings are sent. Only "open" adds the notification fields. If building the body
     * throws, fail gets "VOICE_CONNECT_FAILED", which clean turns into the generic message.
     */
    private fun call(action: String, alliance: String?, callback: SupabaseGameApi.Callback) {
        try {
            val body = JSONObject()
                .put("action", action)
                .put("allianceId", alliance)
                .put("alliance_id", alliance)
            if (action == "open") {
                body.put("notifyMembers", true)
                    .put("notify_members", true)
                    .put("sendNotifications", true)
                    .put("notificationType", "war_council_opened")
                    .put("route", "war_council")
            }
            SupabaseGameApi.call(BackendConfig.VOICE_URL, body, callback)
        } catch (_: Exception) {
            callback.fail("VOICE_CONNECT_FAILED")
        }
    }

    private fun connect(data: JSONObject, callback: Callback?) {
        val serverUrl = data.optString("serverUrl", data.optString("server_url", "")).trim()
        val token = data.optString("token", data.optString("participantToken", "")).trim()
        if (serverUrl.isBlank() || token.isBlank()) {
            callback?.done("تعذر الحصول على تصريح الصوت", false)
            return
        }
        if (!serverUrl.startsWith("wss://")) {
            callback?.done("اتصال الصوت غير آمن", false)
            return
        }

        scope.launch {
            // A leave() made while the token request was pending cancels this connect.
            if (leaving) return@launch
            // Taken after the leaving check, so a cancelled connect never claims a number.
            val seq = connectSeq.incrementAndGet()
            try {
                // Any previous room is closed first, but music is left paused so a reconnect does
                // not start music between the old and new session. join() resets leaving so this
                // room's events can schedule a reconnect.
                closeRoom(notifyEnded = false, resumeMusic = false)
                val room = b_2.a(appContext)
                liveRoom = room
                // s_2, t_2 and u_2 recount participants. q_2 drops the room and schedules a
                // reconnect unless leaving. r_2 resets the flags with no reconnect.
                eventJob = scope.launch {
                    room.y.b.collect { event ->
                        when (event) {
                            is s_2,
                            is t_2,
                            is u_2 -> updateParticipantCount(room)
                            is q_2 -> {
                                if (liveRoom === room) liveRoom = null
                                joined = false
                                participants = 0
                                notifyCount()
                                if (!leaving) scheduleReconnect()
                            }
                            is r_2 -> {
                                joined = false
                                muted = false
                                participants = 0
                                notifyCount()
                            }
                            else -> Unit
                        }
                    }
                }
                // Music is paused before connecting, so it stays silent during the whole attempt.
                pauseBackgroundMusicForVoice()
                // Connects the room to the voice server with default connect options
                @Suppress("UNCHECKED_CAST")
                coroutineScope(
                    x1_2(room, a_2(), serverUrl, token, null) as suspend CoroutineScope.() -> Unit
                )
                // A false result is thrown as MIC_PUBLISH_FAILED, and the catch below treats it
                // like any failed connect.
                val micReady = room.G.E(
                    w_2.MICROPHONE,
                    true
                )
                if (!micReady) throw IllegalStateException("MIC_PUBLISH_FAILED")
                joined = true
                reconnecting = false
                reconnectAttempt = 0
                // The microphone is first published enabled, then turned off again if the user had
                // muted before a reconnect.
                muted = wantedMuted
                if (wantedMuted) {
                    room.G.E(
                        w_2.MICROPHONE,
                        false
                    )
                }
                updateParticipantCount(room)
                post { callback?.done("تم دخول مجلس الحرب", true) }
            } catch (_: Throwable) {
                // A newer connect owns the live room, so only the current attempt cleans up.
                if (seq == connectSeq.get()) {
                    // Reached only by the newest attempt, so an older failure cannot reset a room
                    // a later connect has opened.
                    joined = false
                    muted = false
                    participants = 0
                    notifyCount()
                    // Inside a reconnect loop music stays paused between tries; otherwise it
                    // resumes.
                    closeRoom(notifyEnded = false, resumeMusic = !reconnecting)
                }
                // The failure is reported even when a newer attempt owns the room.
                post { callback?.done("تعذر الاتصال بمجلس الحرب", false) }
            }
        }
    }

    /**
     * Example: three remote participants give a count of 4.
     */
    private fun updateParticipantCount(room: b2_2) {
        participants = room.i().size + 1
        notifyCount()
    }

    /**
     * The listener reads participants when the posted task runs on the main looper, not when it
     * was posted.
     */
    private fun notifyCount() {
        post { runNotifyCount(this) }
    }

    private fun notifyEnded(message: String) {
        post { listener?.onSessionEnded(message) }
    }

    /**
     * The flag changes at once on the calling thread; the pause itself runs later on the main
     * looper.
     */
    private fun pauseBackgroundMusicForVoice() {
        if (musicPausedForVoice) return
        musicPausedForVoice = true
        post { runPauseMusic(this) }
    }

    private fun resumeBackgroundMusicAfterVoice() {
        if (!musicPausedForVoice) return
        musicPausedForVoice = false
        post { runResumeMusic(this) }
    }

    /**
     * The event job is cancelled before g() is called, so events raised while closing do not reach
     * the handler in connect. Errors from g() are ignored.
     */
    private fun closeRoom(notifyEnded: Boolean, resumeMusic: Boolean = true) {
        eventJob?.cancel()
        eventJob = null
        val room = liveRoom
        liveRoom = null
        joined = false
        muted = false
        participants = 0
        notifyCount()
        runCatching { room?.g() }
        if (resumeMusic) resumeBackgroundMusicAfterVoice()
        if (notifyEnded) notifyEnded("تم الخروج من مجلس الحرب")
    }

    /**
     * Only one loop runs at a time. After the first try each cycle takes about 5.5 s, so if the
     * loop never ends early it makes roughly 15 attempts before the 75 s limit.
     */
    private fun scheduleReconnect() {
        if (leaving || reconnecting || allianceId.isBlank()) return
        reconnecting = true
        pauseBackgroundMusicForVoice()
        scope.launch {
            val stopAt = SystemClock.elapsedRealtime() + 75_000L
            while (!leaving && !joined && SystemClock.elapsedRealtime() < stopAt) {
                reconnectAttempt++
                delay(
                    if (reconnectAttempt == 1) 1_200L else 3_500L
                )
                if (leaving || joined) break
                // A failed token request is ignored, and the loop simply tries again.
                call("token", allianceId, object : SupabaseGameApi.Callback {
                    override fun ok(data: JSONObject) {
                        if (!leaving && !joined) {
                            // connect's own success callback also clears the reconnect state in
                            // case the loop has already moved on.
                            connect(data, object : Callback {
                                override fun done(message: String, connected: Boolean) {
                                    if (connected) {
                                        reconnecting = false
                                        reconnectAttempt = 0
                                    }
                                }
                            })
                        }
                    }
                    override fun fail(error: String) {}
                })
                // The 2 s wait lets the launched connect finish before joined is checked.
                delay(2_000L)
                if (joined) {
                    reconnecting = false
                    reconnectAttempt = 0
                    return@launch
                }
            }
            // Reached when time runs out or leave is called; the listener is told only in the
            // first case.
            reconnecting = false
            if (!leaving && !joined) {
                resumeBackgroundMusicAfterVoice()
                notifyEnded(
                    "تعذر إعادة الاتصال بمجلس الحرب — اضغط دخول للمحاولة مرة أخرى"
                )
            }
        }
    }

    /**
     * Example: null gives "" and " 7 " gives "7".
     */
    private fun safeId(value: String?): String {
        return value?.trim().orEmpty()
    }

    /**
     * Uppercasing makes the matching case-insensitive, for example "war_room_closed". Order
     * matters: "VOICE_SERVER_TOKEN" matches the server branch before "TOKEN".
     */
    private fun clean(error: String?): String {
        val value = (error ?: "").uppercase()
        return when {
            "NO_PERMISSION" in value ->
                "فتح المجلس متاح للقائد والضباط"
            "WAR_ROOM_EXPIRED" in value || "WAR_ROOM_CLOSED" in value ->
                "لا يوجد مجلس حرب صوتي مفتوح الآن"
            "NOT_ALLIANCE_MEMBER" in value ->
                "أنت لست عضو\u064Bا في هذا التحالف"
            "UNAUTHENTICATED" in value ->
                "انتهت جلسة الدخول — سجل الدخول مرة أخرى"
            "NOT_MEMBER" in value ->
                "اللاعب غير مسجل في هذا السيرفر"
            "VOICE_SERVER" in value || "LIVEKIT" in value ->
                "خادم الصوت غير متاح مؤقتًا"
            "TOKEN" in value ->
                "تعذر إصدار تصريح الدخول الصوتي"
            else -> "تعذر الاتصال بمجلس الحرب"
        }
    }

    /**
     * The Boolean that Handler.post returns is discarded.
     */
    private fun post(action: () -> Unit) = main.post(action)

    // Bridges used by the Java helpers that stand for the posted lambdas.
    companion object {
        @JvmStatic
        fun runNotifyCount(manager: VoiceChatManager): Any {
            manager.listener?.onParticipantCount(manager.participants)
            return Unit
        }

        @JvmStatic
        fun runPauseMusic(manager: VoiceChatManager): Any {
            SoundManager.get(manager.appContext).pauseMusic()
            return Unit
        }

        @JvmStatic
        fun runResumeMusic(manager: VoiceChatManager): Any {
            SoundManager.get(manager.appContext).refreshMusic()
            return Unit
        }

        // Runs the action on the calling thread and discards its result.
        @JvmStatic
        fun runAction(action: () -> Any?) {
            action()
        }
    }
}
