/*
 * Adapts an unread-count completion signal to one of three read-marking callbacks. done() casts
 * the stored callback to the concrete type implied by kind and calls its success path.
 */
package com.mivovex;

public final class InboxCountCallback implements UnreadCounter.Callback {
    public final int kind;
    public final SupabaseGameApi.Callback callback;

    public InboxCountCallback(SupabaseGameApi.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void done() {
        switch (kind) {
            // The constructor accepts any SupabaseGameApi.Callback, so the kind must match the
            // callback's real class or this cast throws ClassCastException.
            case 0: PrivateInboxActivity.MarkConversationReadCallback.deliverOk((PrivateInboxActivity.MarkConversationReadCallback) callback); break;
            case 1: PrivateInboxActivity.MarkReportReadCallback.deliverOk((PrivateInboxActivity.MarkReportReadCallback) callback); break;
            default: ReportsActivity.MarkReadCallback.runOkRefresh((ReportsActivity.MarkReadCallback) callback); break;
        }
    }
}
