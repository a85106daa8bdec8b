/*
 * Compile-time limits for chat, private messages, voice clips and war rooms; this class holds
 * constants only.
 */
package com.mivovex;

/** Shared operational limits for lightweight communications. */
public final class ResourceGuard {
    public static final int CHAT_PAGE_SIZE = 20;
    public static final int CHAT_LIVE_LIMIT = 30;
    public static final int CHAT_BODY_MAX = 300;
    public static final int PRIVATE_PAGE_SIZE = 15;
    public static final int PRIVATE_INBOX_LIMIT = 20;
    public static final int PRIVATE_LIVE_LIMIT = 25;
    public static final int PRIVATE_BODY_MAX = 300;
    /**
     * 7 days, which is 604,800,000 ms.
     */
    public static final long PRIVATE_MESSAGE_TTL_MS = 7L * 24L * 60L * 60L * 1000L;

    public static final long VOICE_MAX_MS = 30_000L;
    public static final int VOICE_BITRATE_BPS = 24_000;
    /**
     * At 24,000 bits/s, a 30 s clip is 90,000 bytes, which is half this cap.
     */
    public static final long VOICE_MAX_BYTES = 180_000L;
    public static final long VOICE_TTL_MS = 3L * 24L * 60L * 60L * 1000L;
    public static final int WAR_ROOM_MAX_VOICE_USERS = 6;
    public static final long WAR_ROOM_EMPTY_GRACE_MS = 60_000L;
    /**
     * 10 minutes, which is 600,000 ms.
     */
    public static final long WAR_ROOM_MAX_MS = 10L * 60L * 1000L;

    private ResourceGuard() {}
}
