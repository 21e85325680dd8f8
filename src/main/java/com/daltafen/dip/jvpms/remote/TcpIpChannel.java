/*
 * Carries the binary protocol over one socket for both roles. A server calls readRequest, then
 * writeResponse or writeHeartbeat. A client queues requests in a RequestStore with writeRequest,
 * and readResponse flushes that queue before it blocks for answers, skipping heartbeats of
 * sequence 0. Headers are decoded through two reusable big-endian buffers, and bodies are read in
 * chunks that grow as data arrives.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TcpIpChannel implements ChannelServerSide {

    /**
     * Socket timeout in milliseconds, applied only while parameter bodies are read; the default of
     * 0 leaves the socket timeout untouched.
     */
    public static final int REQUEST_TIMEOUT = Integer.getInteger("vpms.server.tcp.request.timeout", 0);

    /**
     * Flush threshold for queued requests, 102400 bytes by default; add sends the whole queue once
     * its total exceeds this.
     */
    private static final int maxSize = Integer.getInteger("vpms.server.request.store.max.bytes", 100 * 1024);

    /**
     * Caps the first allocation in readBytes, so a large declared size costs memory only as bytes
     * actually arrive.
     */
    private static final int READ_CHUNK_SIZE = 64 * 1024;

    private final Socket socket;

    private final ByteBuffer requestHeader;

    private final ByteBuffer responseHeader;

    private final byte[] requestHeaderBytes;

    private final byte[] responseHeaderBytes;

    /**
     * When false, readRequest leaves readParameterBegin, readParameterEnd and bytesRead unchanged.
     */
    final boolean trace;

    public long readParameterBegin;

    public long readParameterEnd;

    /**
     * Byte total of the last non-empty writeResponse batch; heartbeats do not change it.
     */
    private int bytesWrite;

    private int bytesRead;

    /**
     * Queues serialized requests in send order. size is the sum of the Request.size() values,
     * which matches the queued bytes when each parameter size matches its array.
     */
    class RequestStore {
        private List<byte[]> store = new ArrayList<byte[]>();

        private int size = 0;

        void add(Request r) throws IOException {
            byte[] bytes = r.bytes();
            store.add(bytes);
            size += r.size();
            if (size > maxSize) {
                writeStore();
            }
        }

        void clear() {
            store.clear();
            size = 0;
        }

        int size() {
            return size;
        }

        /**
         * Joins every queued request into one array so that they go out in a single write.
         */
        void writeOn(OutputStream outputStream) throws IOException {
            byte[] bytes = new byte[size];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            for (byte[] b : store) {
                buffer.put(b);
            }
            outputStream.write(bytes);
        }
    }

    public TcpIpChannel(Socket socket, boolean trace) {
        this.socket = socket;
        requestHeaderBytes = new byte[Request.REQUEST_HEADER_SIZE];
        requestHeader = ByteBuffer.wrap(requestHeaderBytes);
        requestHeader.order(ByteOrder.BIG_ENDIAN);
        responseHeaderBytes = new byte[Response.RESPONSE_HEADER_SIZE];
        responseHeader = ByteBuffer.wrap(responseHeaderBytes);
        responseHeader.order(ByteOrder.BIG_ENDIAN);
        this.trace = trace;
    }

    private RequestStore store = new RequestStore();

    @Override
    public final void readRequest(Request request) throws IOException
    {
        // read fills the backing array directly, so only the position needs resetting before the
        // getInt calls.
        requestHeader.rewind();
        read(requestHeaderBytes, Request.REQUEST_HEADER_SIZE);
        if (trace)
            readParameterBegin = System.nanoTime();
        request.sequence = requestHeader.getInt();
        request.session = requestHeader.getInt();
        request.parameter1Size = requestHeader.getInt();
        request.parameter2Size = requestHeader.getInt();
        request.kind = requestHeader.get();
        // Saves the socket's own timeout so it can be put back after the bodies are read; the
        // header read above runs under that original timeout.
        int timeout = 0;
        if (REQUEST_TIMEOUT > 0) {
            timeout = socket.getSoTimeout();
            socket.setSoTimeout(REQUEST_TIMEOUT);
        }
        // A negative size from the header makes readBytes throw an IOException.
        if (request.parameter1Size == 0) {
            request.parameter1 = null;
        } else {
            request.parameter1 = readBytes(request.parameter1Size);
        }
        if (request.parameter2Size == 0) {
            request.parameter2 = null;
        } else {
            request.parameter2 = readBytes(request.parameter2Size);
        }
        if (REQUEST_TIMEOUT > 0) {
            socket.setSoTimeout(timeout);
        }
        if (trace) {
            readParameterEnd = System.nanoTime();
            bytesRead = Request.REQUEST_HEADER_SIZE + request.parameter1Size + request.parameter2Size;
        }
    }

    /**
     * Reuses one Response across iterations; the bodies of a heartbeat are read and then
     * overwritten, which keeps the stream aligned on the next header.
     */
    private final Response readResponse(boolean isUTF8) throws IOException
    {
        Response response = new Response(isUTF8);
        // responses with sequence 0 are heartbeats and are skipped
        for (;;) {
            responseHeader.rewind();
            read(responseHeaderBytes, Response.RESPONSE_HEADER_SIZE);
            response.sequence = responseHeader.getInt();
            response.returnCode = responseHeader.getInt();
            int size1 = responseHeader.getInt();
            int size2 = responseHeader.getInt();
            int size3 = responseHeader.getInt();
            if (size1 == 0) {
                response.result = null;
            } else {
                response.result = readBytes(size1);
            }
            if (size2 == 0) {
                response.message = null;
            } else {
                response.message = readBytes(size2);
            }
            if (size3 == 0) {
                response.field = null;
            } else {
                response.field = readBytes(size3);
            }
            if (response.sequence != 0) {
                break;
            }
        }
        return response;
    }

    @Override
    public int bytesRead() {
        return bytesRead;
    }

    @Override
    public int bytesWrite() {
        return bytesWrite;
    }

    /**
     * Returns an array of exactly size bytes. It starts at min(size, 65536) and doubles when full,
     * capped at size; for 200000 bytes it grows 65536, 131072, then 200000.
     */
    private byte[] readBytes(int size) throws IOException
    {
        if (size < 0) {
            throw new IOException("Invalid size: " + size);
        }
        byte[] bytes = new byte[Math.min(size, READ_CHUNK_SIZE)];
        int bytesRead = 0;
        while (bytesRead < size) {
            if (bytesRead == bytes.length) {
                bytes = Arrays.copyOf(bytes, (int) Math.min((long) size, 2L * bytes.length));
            }
            int rc = socket.getInputStream().read(bytes, bytesRead, bytes.length - bytesRead);
            if (rc < 0) {
                throw new SocketReadInterruptedException(bytesRead, size);
            }
            bytesRead += rc;
        }
        return bytes;
    }

    /**
     * Loops because a socket read may return fewer bytes than asked for; end of stream raises
     * SocketReadInterruptedException with the partial count.
     */
    void read(byte[] bytes, int size) throws IOException
    {
        int bytesRead = 0;
        int len = size;
        int rc = 0;
        do {
            rc = socket.getInputStream().read(bytes, bytesRead, len);
            if (rc > 0) {
                bytesRead += rc;
                len -= rc;
            }
        } while (bytesRead != size && rc > 0);
        if (rc < 0) {
            throw new SocketReadInterruptedException(bytesRead, size);
        }
    }

    @Override
    public final void writeResponse(List<Response> responseList) throws IOException
    {
        // An empty list writes nothing and keeps the previous bytesWrite.
        if (responseList.isEmpty())
            return;
        bytesWrite = 0;
        for (Response response : responseList) {
            bytesWrite += response.size();
        }
        byte[] bytes = new byte[bytesWrite];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.BIG_ENDIAN);
        for (Response response : responseList) {
            response.writeOn(buffer);
        }
        socket.getOutputStream().write(bytes);
    }

    @Override
    public void close() throws IOException
    {
        // Queued requests are flushed before closing; the socket is closed and the queue cleared
        // even if the flush fails.
        try {
            writeStore();
        } finally {
            socket.close();
            store.clear();
        }
    }

    @Override
    public final String getAddressString()
    {
        return socket.getRemoteSocketAddress().toString();
    }

    /**
     * Flushes queued requests first so the peer can answer them, then reads until a response with
     * at least the given sequence arrives. For example, queuing 5, 6 and 7 and asking for 7
     * returns 5, 6 and 7 in order. At least one response is returned, and sequences are expected
     * to rise.
     */
    public List<Response> readResponse(int sequence, boolean isUTF8) throws IOException
    {
        writeStore();
        List<Response> result = new ArrayList<Response>();
        Response response = readResponse(isUTF8);
        result.add(response);
        while (response.sequence < sequence) {
            response = readResponse(isUTF8);
            result.add(response);
        }
        return result;
    }

    /**
     * Only queues the request; nothing reaches the socket until the queue passes maxSize or
     * writeStore, readResponse or close runs.
     */
    public void writeRequest(Request request) throws IOException
    {
        store.add(request);
    }

    public void writeStore() throws IOException
    {
        int size = store.size();
        if (size < 1)
            return;
        store.writeOn(socket.getOutputStream());
        store.clear();
    }

    /**
     * Sends a bare 20-byte frame of zeros, which readResponse on the other end discards; it
     * bypasses the request queue and leaves bytesWrite unchanged.
     */
    @Override
    public void writeHeartbeat() throws IOException {
        Response heartbeat = new Response(true);
        heartbeat.sequence = 0;
        heartbeat.returnCode = 0;
        int size = heartbeat.size();
        byte[] bytes = new byte[size];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.BIG_ENDIAN);
        heartbeat.writeOn(buffer);
        socket.getOutputStream().write(bytes);

    }
}
