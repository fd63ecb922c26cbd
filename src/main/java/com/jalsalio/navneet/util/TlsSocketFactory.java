/*
 * Supplies HttpClient's TLS sockets in two ways. connectSocket opens a fresh connection, while
 * createSocket(Socket, ...) layers TLS over an already connected socket. Both ways run the
 * handshake at once, then close the socket and throw unless the default HttpsURLConnection host
 * name verifier accepts the session for the requested host.
 */
package com.jalsalio.navneet.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The "https" scheme of HttpRequestTask's HttpClient: TLS sockets whose server certificates are
 * checked by TrustAllManager and whose host name must match the certificate.
 */
public class TlsSocketFactory implements LayeredSocketFactory {

    /**
     * Built on first use and then shared by every socket; getSocketFactory is synchronized so that
     * concurrent first calls build only one context.
     */
    private SSLContext sslContext = null;

    private synchronized SSLSocketFactory getSocketFactory() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Passing null key managers offers no client certificate, and passing a null
                // SecureRandom leaves the default source.
                context.init(null, new TrustManager[] { new TrustAllManager() }, null);
                sslContext = context;
            } catch (GeneralSecurityException e) {
                // Wraps a missing TLS provider as an IOException, so callers of the socket methods
                // handle only IO failures.
                throw new IOException("TLS is not available", e);
            }
        }
        return sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // Uses the unconnected socket HttpClient got from createSocket(), or makes one when none
        // is passed in.
        SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
        // Binds only when a local address or a positive port is asked for; a negative port becomes
        // 0, so the system picks one.
        if (localAddress != null || localPort > 0) {
            sslSocket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        // Connect and read timeouts come from the request's HttpParams, where 0 means wait without
        // limit.
        sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    private void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
        // The handshake must finish first, so that the session holds the peer certificate the
        // verifier checks.
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Certificate does not match host " + host);
        }
    }
}
