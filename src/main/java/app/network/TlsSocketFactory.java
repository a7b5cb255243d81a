/*
 * An SSLSocketFactory that passes every socket request to an inner factory from a TLS SSLContext
 * built over the given trust managers. It then limits each SSL socket it returns to TLS 1.1 and
 * 1.2. The cipher suite lists come straight from that inner factory, and all five createSocket
 * overloads go through the same enableTls step.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory  extends SSLSocketFactory
{
    private SSLSocketFactory delegate;

    public TlsSocketFactory(TrustManager[] trustManager) throws KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext context=SSLContext.getInstance("TLS");
        // A null key manager means no client certificate is offered; the given trust managers
        // decide which server certificates are accepted.
        context.init(null,trustManager,new SecureRandom());
        delegate=context.getSocketFactory();
    }

    // Restricts SSL sockets to TLS 1.1 and 1.2
    private Socket enableTls(Socket socket)
    {
        // Null sockets and non-SSL sockets are returned untouched.
        if(socket!=null&&(socket instanceof SSLSocket))
        {
            ((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1.1","TLSv1.2"});
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host,int port)throws IOException
    {
        return enableTls(delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(String host,int port,InetAddress localAddress,int localPort)throws IOException
    {
        return enableTls(delegate.createSocket(host,port,localAddress,localPort));
    }

    @Override
    public Socket createSocket(InetAddress host,int port)throws IOException
    {
        return enableTls(delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(InetAddress address,int port,InetAddress localAddress,int localPort)throws IOException
    {
        return enableTls(delegate.createSocket(address,port,localAddress,localPort));
    }

    @Override
    public Socket createSocket(Socket s,String host,int port,boolean autoClose)throws IOException
    {
        // Wraps an already connected socket in TLS; with autoClose true, closing the returned
        // socket also closes s.
        return enableTls(delegate.createSocket(s,host,port,autoClose));
    }
}
