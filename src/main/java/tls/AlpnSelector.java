/*
 * Declares a contract for checking ALPN support, obtaining a protocol from an SSLSocket and
 * configuring protocols on it.
 */
package tls;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public interface AlpnSelector {

	boolean supportsAlpn();

	boolean isAlpnSupported(SSLSocket socket);

	String selectProtocol(SSLSocket socket) throws NoSuchMethodException;

	void configureProtocols(SSLSocket socket,
                            String protocol, List protocols) throws IOException, NoSuchMethodException;
}
