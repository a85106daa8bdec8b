// Stand-in for DataStore's Message.Update, renamed; ack completes the waiting update.
package datastore;

import async.JobCore;

public class UpdateMessage {
    public JobCore ack;
}
