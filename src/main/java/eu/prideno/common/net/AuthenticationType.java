package eu.prideno.common.net;

/**
 * How certificates are checked on a TLS connection.
 */
public enum AuthenticationType {
	/**
	 * Client checks Server certificate
	 */
	ServerAuthentication,
	/**
	 * Both server and client checks the other's certificate
	 */
	MutualAuthentication,
	/**
	 * Client provides its certificate
	 */
	ClientOnlyAuthentication
}
