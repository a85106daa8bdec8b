// Stands for UMP's internal event recorder (R8-renamed): queues of event times, one per event kind.
package com.google.android.gms.internal.consent_sdk;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class b0_2 {
    public final AtomicReference<Queue<Long>> f = new AtomicReference<>(new ConcurrentLinkedQueue<>());
    public final AtomicReference<Queue<Long>> i = new AtomicReference<>(new ConcurrentLinkedQueue<>());
    public final AtomicReference<Queue<Long>> g = new AtomicReference<>(new ConcurrentLinkedQueue<>());

    // Records the time of one event in its queue.
    public void a(Queue<Long> times, int event, int detail, Object extra) {
        times.add(System.currentTimeMillis());
    }
}
