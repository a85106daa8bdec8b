// Stand-in for the voice SDK's factory-bound RTC context.
package rtcthread;

import rtc.FactoryManager;

public final class FactoryContext {
    public final FactoryManager manager;

    public FactoryContext(FactoryManager manager) {
        this.manager = manager;
    }
}
