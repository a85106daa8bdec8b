/*
 * Wraps three voice chat manager actions as a Kotlin Function0, so they can be passed where a
 * no-argument function is expected.
 */
package com.mivovex;

public final class VoiceChatSupplier implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final VoiceChatManager manager;

    public VoiceChatSupplier(VoiceChatManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        // Mode 0 resumes music, 1 notifies the count and other values pause music; the handler's
        // return value is returned to the caller.
        switch (mode) {
            case 0:
                return VoiceChatManager.runResumeMusic(manager);
            case 1:
                return VoiceChatManager.runNotifyCount(manager);
            default:
                return VoiceChatManager.runPauseMusic(manager);
        }
    }
}
