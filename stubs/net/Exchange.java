// Stand-in for OkHttp's Exchange, renamed.
package net;

public class Exchange {
    public boolean canceled;

    public void cancel() {
        canceled = true;
    }
}
