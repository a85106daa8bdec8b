package com.mivovex;

public final class ServerSelectTask implements Runnable {
    public final int mode;
    public final ServerSelectActivity activity;

    /**
     * Mode 0 opens the city after joining and 1 reloads the server list. Any other value posts the
     * city opening to the UI thread once the config refresh after a join reports back.
     */
    public ServerSelectTask(ServerSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ServerSelectActivity.openCityAfterJoin(activity);
                return;
            case 1:
                ServerSelectActivity.invokeLoadServers(activity);
                return;
            default:
                ServerSelectActivity.postJoinRetry(activity);
                return;
        }
    }
}
