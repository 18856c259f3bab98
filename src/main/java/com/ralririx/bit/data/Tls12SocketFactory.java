/*
 * Wraps another SSLSocketFactory and limits each SSL socket created through these createSocket
 * overloads to TLSv1.2. Cipher suites and socket creation are left to the delegate. Every overload
 * passes its socket through applyProtocols, and ThemeRepository.enableTls12 installs the factory
 * into OkHttp on API 16 to 21.
 */
package com.ralririx.bit.data;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * A single entry, so the handshake can only negotiate TLS 1.2. setEnabledProtocols replaces
     * the enabled set rather than adding to it.
     */
    private static final String[] enabledProtocols = {"TLSv1.2"};
    final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
                               boolean autoClose) throws IOException {
        return applyProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return applyProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException {
        return applyProtocols(delegate.createSocket(host, port, localHost,
                localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return applyProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return applyProtocols(delegate.createSocket(address, port,
                localAddress, localPort));
    }

    /**
     * Non-SSL sockets are returned unchanged. In the layered overload, the delegate's result is
     * the SSL socket that wraps the given one.
     */
    private Socket applyProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket)socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }
}
