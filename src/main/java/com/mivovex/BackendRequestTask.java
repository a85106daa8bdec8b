/*
 * Packs a JSON POST with three string arguments and a callback into a Runnable, so the request can
 * be run away from the caller's thread.
 */
package com.mivovex;

public final class BackendRequestTask implements Runnable {
    public final int mode;
    public final String firstArg;
    public final String secondArg;
    public final String thirdArg;
    public final BackendHttp.Callback callback;

    public BackendRequestTask(String firstArg, String secondArg, String thirdArg, BackendHttp.Callback callback, int mode) {
        this.mode = mode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 0 picks the structured variant and any other mode the plain one. The arguments keep
        // their constructor order, so callers must build the task in the order BackendHttp takes
        // them.
        switch (mode) {
            case 0:
                BackendHttp.postJsonStructuredDirect(firstArg, secondArg, thirdArg, callback);
                return;
            default:
                BackendHttp.postJsonDirect(firstArg, secondArg, thirdArg, callback);
                return;
        }
    }
}
