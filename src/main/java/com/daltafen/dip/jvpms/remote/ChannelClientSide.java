/*
 * Client view of a request channel: connect, send requests, then collect responses up to a
 * sequence number.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.util.List;

public interface ChannelClientSide
{
    boolean isConnected();

    void openConnection() throws IOException;
    
    void close();

    void sendRequest(Request request) throws IOException;

    List<Response> receiveRespond(int sequence) throws IOException;

}
