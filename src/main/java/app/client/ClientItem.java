package app.client;

/**
 * An id and its label, as a spinner shows it: a client ("ClientName~Project") or a backup folder.
 */
public class ClientItem {

    public int id;
    public String label;

    public ClientItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
