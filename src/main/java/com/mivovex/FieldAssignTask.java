/*
 * Defers either a retry of an engagement step or a write of two ints into a livekit r1_2 instance,
 * depending on mode.
 */
package com.mivovex;

import android.app.Activity;

public final class FieldAssignTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int primaryInt;
    public final int secondaryInt;

    public FieldAssignTask(Object target, int primaryInt, int secondaryInt, int mode) {
        this.mode = mode;
        this.target = target;
        this.primaryInt = primaryInt;
        this.secondaryInt = secondaryInt;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 casts target to Activity and passes on both ints; the default branch
                // casts to r1_2, so the type of target must match its mode.
                PlayerEngagementManager.retryShowStep((Activity) target, primaryInt, secondaryInt);
                return;
            default:
                // Both ints are stored before f() is called, so that call sees the new values of l
                // and m_3.
                livekit.org.webrtc.r1_2 webrtcTarget = (livekit.org.webrtc.r1_2) target;
                webrtcTarget.l = primaryInt;
                webrtcTarget.m_3 = secondaryInt;
                webrtcTarget.f();
                return;
        }
    }
}
