package com.mivovex;

/** The game's application, with the stand-in server started first, so that API_BASE points at it from the start. */
public class StandInApplication extends GameApplication {
    static {
        try {
            GameStart.server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
