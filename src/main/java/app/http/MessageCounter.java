/*
 * Keeps two running long tallies, one for incoming and one for outgoing messages. Each starts at
 * zero, is bumped by one per record call and is read back by its getter.
 */
package app.http;

public class MessageCounter {
    private long incomingCount = 0;
    private long outgoingCount = 0;

    private final app.httpmetrics.MetricsSink inbound;
    private final app.httpmetrics.MetricsSink outbound;

    public MessageCounter(app.httpmetrics.MetricsSink inbound, app.httpmetrics.MetricsSink outbound) {
        this.inbound = inbound;
        this.outbound = outbound;
    }

    public void recordIncoming() {
        incomingCount++;
    }

    public void recordOutgoing() {
        outgoingCount++;
    }

    public long getIncomingCount() {
        return incomingCount;
    }

    public long getOutgoingCount() {
        return outgoingCount;
    }
}
