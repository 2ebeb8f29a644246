/*
 * Holds key store and trust store files, their passwords and an AuthenticationType, and applies
 * that type to a server socket. It is a plain holder, separate from javax.net.ssl.SSLContext, and
 * loads no store itself. getDefault builds a context for key.jks in an ssl directory under the
 * working directory.
 */
package eu.prideno.common.net;

import java.io.File;

import javax.net.ssl.SSLServerSocket;

public class SSLContext {

	AuthenticationType authenticationType;

	File keyStoreFile;
	File trustStoreFile;

	String keyStorePassword;
	String keyPassword;
	String trustStorePassword;

	public SSLContext(AuthenticationType authenticationType, File keyStoreFile, File trustStoreFile, String keyStorePassword, String keyPassword, String trustStorePassword) {
		this.authenticationType = authenticationType;
		this.keyStoreFile = keyStoreFile;
		this.trustStoreFile = trustStoreFile;
		this.keyStorePassword = keyStorePassword;
		this.keyPassword = keyPassword;
		this.trustStorePassword = trustStorePassword;
	}

	/**
	 * The trust store file and its password stay null, and the type is fixed to
	 * ClientOnlyAuthentication.
	 */
	public SSLContext(File keyStoreFile, String keyStorePassword, String keyPassword) {
		this.authenticationType = AuthenticationType.ClientOnlyAuthentication;
		this.keyStoreFile = keyStoreFile;
		this.keyStorePassword = keyStorePassword;
		this.keyPassword = keyPassword;
	}

	/**
	 * Only the key store file is set, and all three passwords stay null.
	 */
	public SSLContext(File keyStoreFile) {
		this.authenticationType = AuthenticationType.ClientOnlyAuthentication;
		this.keyStoreFile = keyStoreFile;
	}

	public AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public File getKeyStoreFile() {
		return keyStoreFile;
	}

	public File getTrustStoreFile() {
		return trustStoreFile;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	private static final String SSL_DIR = "ssl";

	/**
	 * Context using the key store in the ssl directory, creating the directory
	 * if needed.
	 */
	public static SSLContext getDefault() {
		// The result of mkdirs is not checked, so the context is returned whether or not the
		// directory exists.
		File sslDir = new File("./", SSL_DIR);
		sslDir.mkdirs();
		File keyStoreFile = new File(sslDir, "key.jks");
		return new SSLContext(keyStoreFile, "KEYSTORE_PASSWORD_PLACEHOLDER", "KEY_PASSWORD_PLACEHOLDER");
	}

	/**
	 * Client authentication is needed when the context uses
	 * MutualAuthentication, and wanted unless it uses ServerAuthentication.
	 */
	public static void configure(SSLServerSocket sslServerSocket, SSLContext sslContext) {

		// Each call replaces the other, so need is set after want.
		sslServerSocket.setWantClientAuth(sslContext.authenticationType != AuthenticationType.ServerAuthentication);
		// ClientOnlyAuthentication asks for a client certificate but still accepts a client
		// without one; only MutualAuthentication makes it required.
		if (sslContext.authenticationType == AuthenticationType.MutualAuthentication) {
			sslServerSocket.setNeedClientAuth(true);
		}

	}
}
