/*
 * Server view of a request channel: read one request at a time, write batches of responses or
 * heartbeats, and report traffic counts and the peer address.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.util.List;

public interface ChannelServerSide
{

    void close() throws IOException;

    String getAddressString();

    int bytesRead();

    void readRequest(Request request) throws IOException;

    void writeResponse(List<Response> response) throws IOException;
    
    void writeHeartbeat() throws IOException;

    int bytesWrite();

}
