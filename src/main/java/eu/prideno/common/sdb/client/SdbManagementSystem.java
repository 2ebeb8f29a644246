/*
 * Lists the supported database back ends, each with its client class, default connection values, a
 * description and an icon number. getInstance creates the matching client.
 */
package eu.prideno.common.sdb.client;

import java.io.IOException;

/**
 * Enum of all support management systems i.e. database back-ends.
 * Each of them represents an implementation of {@link SdbClient}.
 */
public enum SdbManagementSystem {
    /**
     * The Sdb client takes no username or password; its getInstance branch passes only host, port
     * and clientName.
     */
    Sdb(SdbClientSdbImpl.class, "127.0.0.1", 49159, "sa", "nosapassword",  "SDB 2020.01r02 or newer", 201),
    Postgres(SdbClientPostgresImpl.class, "127.0.0.1", 5432, "postgres", "postgres", "Postgres 10.0 or newer", 200);

    /**
     * getInstance does not read this field; it picks the constructor with a switch.
     */
    private Class<? extends SdbClient> implementation;
    private String defaultHost;
    private int defaultPort;
    private String defaultUsername;
    private String defaultPassword;

    private String description;
    private int smallIcon;

    SdbManagementSystem(Class<? extends SdbClient> implementation, String defaultHost, int defaultPort, String defaultUsername, String defaultPassword, String description, int smallIcon) {
        this.implementation = implementation;
        this.defaultHost = defaultHost;
        this.defaultPort = defaultPort;
        this.defaultUsername = defaultUsername;
        this.defaultPassword = defaultPassword;
        this.description = description;
        this.smallIcon = smallIcon;
    }

    public Class<? extends SdbClient> getImplementation() {
        return implementation;
    }

    public String getDefaultHost() {
        return defaultHost;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public String getDefaultUsername() {
        return defaultUsername;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }


    /**
     * Each current constant has a case, so null comes back only for a constant added without one.
     * Username and password reach only the Postgres client.
     */
    public SdbClient getInstance(String host, int port, String username, String password, String clientName) throws IOException {
        switch (this) {
            case Sdb:
                return new SdbClientSdbImpl(host, port, clientName);
            case Postgres:
                return new SdbClientPostgresImpl(host, port, username, password, clientName);
        }
        return null;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getDescription() {
        return description;
    }
}
