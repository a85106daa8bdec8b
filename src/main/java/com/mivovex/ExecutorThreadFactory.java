/*
 * Supplies threads for several components by handing creation to the one that mode selects.
 */
package com.mivovex;

import java.util.concurrent.ThreadFactory;

public final class ExecutorThreadFactory implements ThreadFactory {
    public final int mode;

    public ExecutorThreadFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Thread newThread(Runnable task) {
        // Modes 0, 1 and 2 go to the avatar, backend and style asset factories; any other value
        // uses the poller's fallback thread.
        switch (mode) {
            case 0:
                return AvatarManager.newAvatarThread(task);
            case 1:
                return BackendHttp.createThread(task);
            case 2:
                return RemoteStyleAssets.newThread(task);
            default:
                return VpsNotificationPoller.newFallbackThread(task);
        }
    }
}
