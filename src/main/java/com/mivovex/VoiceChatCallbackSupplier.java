/*
 * Adapts a voice chat connect callback to a Kotlin Function0, so invoke runs either the success or
 * the failure path, chosen by kind.
 */
package com.mivovex;

// Supplies the result of a voice chat connect callback, chosen by kind.
public final class VoiceChatCallbackSupplier implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final VoiceChatManager.Callback callback;

    public VoiceChatCallbackSupplier(VoiceChatManager.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    /**
     * Returns whatever the chosen static method returns. Kind 0 takes the success path, and any
     * other value takes the failure path.
     */
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return VoiceChatManager$connect$1.runSuccessCallback(callback);
            default: return VoiceChatManager$connect$1.runFailureCallback(callback);
        }
    }
}
