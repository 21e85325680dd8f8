/*
 * Builds and encodes one protocol request: a 17-byte big-endian header holding sequence, session,
 * the two parameter sizes and the kind byte, followed by the two parameter bodies. String
 * parameters travel NUL-terminated, encoded as UTF-8 or in the platform default charset, and the
 * getters strip the terminator again. TcpIpChannel fills the public fields when reading and calls
 * bytes() when queuing a request to send.
 */
package com.daltafen.dip.jvpms.remote;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class Request
{

    /**
     * Four 4-byte ints plus the one kind byte: 4*4+1 = 17.
     */
    static int REQUEST_HEADER_SIZE = 17;

    private final static String NULL_TERMINATOR = "\0";

    private static final Charset utf8 = Charset.forName("UTF-8");

    public int sequence;

    public int session;

    public int parameter1Size;

    public int parameter2Size;

    public byte kind;

    public byte[] parameter1;
    
    public byte[] parameter2;

    /**
     * Allocates exactly size() bytes, so each parameter size must equal its array length, or the
     * put overflows or leaves zero bytes at the end.
     */
    public byte[] bytes() {
        byte[] result = new byte[size()];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        buffer.order(ByteOrder.BIG_ENDIAN);
        writeOn(buffer);
        return result;
    }
    
    public void writeOn(ByteBuffer buffer)
    {
        buffer.putInt(sequence);
        buffer.putInt(session);
        buffer.putInt(parameter1Size);
        buffer.putInt(parameter2Size);
        buffer.put(kind);
        // A size of 0 skips the body, so a null array is allowed only when its size is 0.
        if (parameter1Size > 0) {
            buffer.put(parameter1);
        }
        if (parameter2Size > 0) {
            buffer.put(parameter2);
        }
    }

    public String print(boolean isUTF8)
    {
        // parameter1 of RESTORESESSION is dumped as bytes rather than decoded; for other kinds,
        // the terminators of the text parameters appear in the output.
        if (kind == Kind.RESTORESESSION) {
            return "> " + sequence + "," + session + "," + kind + ", " +
                    ByteDumper.printBytes(parameter1);
        } else {
            return "> " + sequence + "," + session + "," + kind
                + " '" + print(parameter1, isUTF8) + "'" + " '" + print(parameter2, isUTF8) + "'";
        }
    }

    public String printBytes()
    {
        String result = "> " + sequence + "," + session + "," + kind;
        if (parameter1Size > 0) {
            result += ", " + ByteDumper.printBytes(parameter1);
        }
        if (parameter2Size > 0) {
            result += ", " + ByteDumper.printBytes(parameter2);
        }
        return result;
    }

    /**
     * The stored size counts the terminator: "ab" in UTF-8 becomes 3 bytes, so parameter1Size is 3
     * and size() grows from 17 to 20.
     */
    public void setParameter1(String str, boolean useUtf8)
    {
        if (str == null)
        {
            parameter1 = null;
            parameter1Size = 0;
        }
        else
        {
            parameter1 = getBytes(str, useUtf8);
            parameter1Size = parameter1.length;
        }
    }

    public String getParameter1(boolean useUtf8)
    {
        return getString(parameter1, parameter1Size, useUtf8);
    }

    public String getParameter2(boolean useUtf8)
    {
        return getString(parameter2, parameter2Size, useUtf8);
    }
    
    public void setParameter2(String str, boolean useUtf8)
    {
        if (str == null)
        {
            parameter2 = null;
            parameter2Size = 0;
        }
        else
        {
            parameter2 = getBytes(str, useUtf8);
            parameter2Size = parameter2.length;
        }
    }

    public int size()
    {
        return REQUEST_HEADER_SIZE + parameter1Size + parameter2Size;
    }

    private byte[] getBytes(String s, boolean useUtf8)
    {
        if (s == null)
            return null;
        if (useUtf8)
        {
            return (s + NULL_TERMINATOR).getBytes(utf8);
        }
        else
        {
            return (s + NULL_TERMINATOR).getBytes();
        }
    }

    /**
     * Returns null for size 0; otherwise decodes size bytes and drops the last character, which is
     * the terminator added by getBytes.
     */
    private String getString(byte[] bytes, int size, boolean isUtf8)
    {
        if (size == 0)
            return null;
        String str = isUtf8 ? new String(bytes, 0, size, utf8) : new String(bytes, 0, size);
        return str.substring(0, str.length() - 1);
    }

    private String print(byte[] bytes, boolean isUTF8)
    {
        if (bytes == null)
            return "";
        try
        {
            return isUTF8 ? new String(bytes, "UTF-8") : new String(bytes);
        }
        catch (UnsupportedEncodingException e)
        {
            return e.toString();
        }
    }

    public String toString()
    {
        return print(true);
    }

}
