/*
 * Holds one process-wide selected client (display name, rate, project, client id) reached through
 * getInstance. The eagerly built static instance and private constructor mean every caller reads
 * and writes the same fields, and nothing here resets them.
 */
package app.client;

public class SelectedClient {

    private static final SelectedClient instance = new SelectedClient();

    private String displayName;
    private int rate;
    private String project;
    private int clientId;

    private SelectedClient() {}

    public static SelectedClient getInstance() {
        return instance;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProject()
    {
        return project;
    }

    public int getRate() {
        return rate;
    }

    public int getClientId()
    {
        return clientId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setClientId(int clientId)
    {
        this.clientId = clientId;
    }
}
