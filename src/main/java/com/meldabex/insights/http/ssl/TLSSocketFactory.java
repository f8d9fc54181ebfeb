/*
 * Socket factory that hands each socket creation to the platform's default SSLSocketFactory and
 * then limits every resulting SSLSocket to TLSv1.2 alone. Cipher suite queries pass straight
 * through to the same delegate, so the protocol list is the only thing that differs from the
 * default factory.
 */
package com.meldabex.insights.http.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Setting up TLSv1.2 required to support later versions of okhttp on android
 */

public class TLSSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * Replaces the enabled protocol list rather than adding to it, so TLSv1.2 becomes the only
     * protocol allowed. Null or plain non-SSL sockets are returned untouched.
     */
    private Socket enableTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket(String remoteAddress, int port) throws IOException {
        Socket socket = delegate.createSocket(remoteAddress, port);
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket =  delegate.createSocket(host, port, localAddress, localPort);
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket  socket =  delegate.createSocket(host, port);
        return enableTls12(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket  socket =   delegate.createSocket(address, port, localAddress, localPort);
        return enableTls12(socket);
    }

    /**
     * Layers TLS over an already connected socket s. autoClose decides whether closing the
     * returned socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket  socket = delegate.createSocket(s, host, port, autoClose);
        return enableTls12(socket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
