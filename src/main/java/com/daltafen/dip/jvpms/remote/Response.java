/*
 * Holds one protocol response and encodes it as a 20-byte big-endian header followed by three
 * bodies. The header holds the sequence, the return code and the byte lengths of result, message
 * and field. Text values are stored NUL-terminated, in UTF-8 or the default charset as chosen in
 * the constructor, and are decoded back without the terminator. A sequence of 0 marks a heartbeat.
 */
package com.daltafen.dip.jvpms.remote;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class Response {

    static int RESPONSE_HEADER_SIZE = 20;

    /**
     * Byte count of a NUL in the default charset, so non-UTF-8 decoding cuts off exactly the
     * terminator.
     */
    private static final int sizeOfTerminatingBytes =
            Charset.defaultCharset().encode("\0").limit();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public int sequence;

    public int returnCode;

    public byte[] result;

    public byte[] message;

    public byte[] field;
    
    private boolean isUTF8;
    
    public Response(boolean isUTF8) {
        this.isUTF8 = isUTF8;
    }

    public String getResult() {
        return getString(result);
    }

    public void setResult(String str) {
        String s = str + "\0";
        result = isUTF8 ? s.getBytes(UTF8) : s.getBytes();
    }

    public String getMessage() {
    	return getString(message);
    }

    public void setMessage(String str) {
        String s = str + "\0";
        message = isUTF8 ? s.getBytes(UTF8) : s.getBytes();
    }

    public String getField() {
    	return getString(field);
    }

    public void setField(String str) {
        String s = str + "\0";
        field = isUTF8 ? s.getBytes(UTF8) : s.getBytes();
    }

    /**
     * Null parts count as 0, so a heartbeat is 20 bytes; a UTF-8 result "ok" adds 3, giving 23.
     */
    public int size()
    {
        return RESPONSE_HEADER_SIZE + size(result) + size(message) + size(field);
    }

    public String toString()
    {
        return "< " + sequence + "," + returnCode + print(getResult()) + print(getMessage()) + print(getField());
    }

    /**
     * The sizes come from the arrays themselves, so the header and the bodies agree.
     */
    public void writeOn(ByteBuffer buffer)
    {
        buffer.putInt(sequence);
        buffer.putInt(returnCode);
        buffer.putInt(size(result));
        buffer.putInt(size(message));
        buffer.putInt(size(field));
        put(buffer, result);
        put(buffer, message);
        put(buffer, field);
    }

    private void put(ByteBuffer buffer, byte[] bytes)
    {
        if (bytes != null)
        {
            buffer.put(bytes);
        }
    }

    private String print(String str)
    {
        return " " + str;
    }

    private int size(byte[] bytes)
    {
        return bytes == null ? 0 : bytes.length;
    }

    /**
     * Null stays null; TcpIpChannel stores null rather than an empty array when a size is 0.
     */
    private String getString(byte[] bytes)
    {
        if (bytes == null) {
            return null;
        }
        String str;
        if (isUTF8) {
            str = new String(bytes, 0, bytes.length - 1, UTF8);
        } else {
        	str = new String(bytes, 0, bytes.length - sizeOfTerminatingBytes);
        }
        return str;
    }

    /**
     * STORESESSION results are dumped as bytes; every other kind prints the decoded strings, with
     * absent ones shown as null.
     */
    public String print(byte kind)
    {
        if (kind == Kind.STORESESSION) {
            return "< " + sequence + "," + returnCode + ", " + ByteDumper.printBytes(result);
        } else {
            return "< " + sequence + "," + returnCode + print(getResult()) + print(getMessage()) + print(getField());
        }
    }

}
