package com.mivovex;

public final class GameApplicationRunnable implements Runnable {
    public final int mode;
    public final GameApplication application;

    public GameApplicationRunnable(GameApplication application, int mode) {
        this.mode = mode;
        this.application = application;
    }

    @Override
    public final void run() {
        // Mode 0 initialises services; every other value initialises the background.
        switch (mode) {
            case 0:
                GameApplication.initServices(application);
                return;
            default:
                GameApplication.initBackground(application);
                return;
        }
    }
}
