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
        // Mode 0 pauses the music when nothing is started; every other value applies a style
        // change.
        switch (mode) {
            case 0:
                GameApplication.pauseMusicIfIdle(application);
                return;
            default:
                GameApplication.applyStyleChange(application);
                return;
        }
    }
}
