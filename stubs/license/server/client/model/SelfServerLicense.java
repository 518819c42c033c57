// Stand-in for the licence-server client's model (the client library cannot be had): the licence
// the server hands out, kept by Settings2 as JSON. The server stand-in never issues one.
package license.server.client.model;

public class SelfServerLicense {
    private long expiry;
    private boolean valid;

    public SelfServerLicense(long expiry, boolean valid) {
        this.expiry = expiry;
        this.valid = valid;
    }

    /** Expiry time, in milliseconds since the epoch. */
    public long a() {
        return expiry;
    }

    /** Whether the server reported the licence valid. */
    public boolean b() {
        return valid;
    }
}
