/*
 * Runs the client side of the request protocol over a TcpIpChannel on a TCP socket. Address, port
 * and the UTF-8 flag must be set before openConnection, which builds the socket and the channel.
 * After that, sendRequest and receiveRespond pass through to the channel until close drops it.
 * Requests are only queued when sent and go out once responses are read.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

public class ChannelClientSideImpl implements ChannelClientSide
{
    protected boolean useUtf8;

    protected String ip_addr;

    protected int ip_port;

    /**
     * Null until openConnection and again after close; whether it is set is all that isConnected
     * checks.
     */
    TcpIpChannel channel;

    public void setAddr(String addr)
    {
        ip_addr = addr;
    }

    public void setPort(int port)
    {
        ip_port = port;
    }

    public void useUtf8(boolean useUTF8)
    {
        useUtf8 = useUTF8;
    }

    @Override
    public void close()
    {
        closeConnection();
    }

    @Override
    public boolean isConnected()
    {
        if (channel != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Tracing is off for client channels; sendRequest and receiveRespond need this call first,
     * since channel is null until then.
     */
    @Override
    public void openConnection() throws IOException
    {
        channel = new TcpIpChannel(getSocket(), false);
    }

    @Override
    public List<Response> receiveRespond(int sequence) throws IOException
    {
        return channel.readResponse(sequence, useUtf8);
    }

    private void closeConnection()
    {

        if (channel != null)
        {
            try
            {
                channel.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Cleared even after an IOException, so isConnected reports false.
                channel = null;
            }
        }
    }

    /**
     * Resolves the host name and connects, then turns off Nagle buffering and turns on keep-alive
     * probes.
     */
    private Socket getSocket() throws IOException
    {
        InetAddress ia = InetAddress.getByName(ip_addr);

        Socket s = new Socket(ia, ip_port);
        s.setTcpNoDelay(true);
        s.setKeepAlive(true);
        return s;

    }

    @Override
    public void sendRequest(Request request) throws IOException
    {
        channel.writeRequest(request);
    }

    /**
     * Each size must equal its array length, or be 0 with no array, because Request.writeOn writes
     * the whole array while size() counts only the size fields.
     */
    public void sendRequest(int seq, byte kind, int session, byte[] parameter1,
            int parameter1Size, byte[] parameter2, int parameter2Size) throws IOException {
        Request request = new Request();
        request.sequence = seq;
        request.kind = kind;
        request.session = session;
        request.parameter1 = parameter1;
        request.parameter1Size = parameter1Size;
        request.parameter2 = parameter2;
        request.parameter2Size = parameter2Size;
        this.sendRequest(request);
    }
}
