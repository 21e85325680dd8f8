/*
 * Checked exception that a handler throws to abort a command. It can carry a JsonValue payload
 * alongside or instead of a message. The five constructors cover a payload only, a cause, a
 * message, a message with a payload, and nothing. The payload stays null unless it is passed in or
 * set later.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonValue;

public class JsonHandlerException extends Exception
{
    private static final long serialVersionUID = 1L;
    private JsonValue value;

    public JsonHandlerException(JsonValue value)
    {
        super();
        this.value = value;
    }

    public JsonHandlerException(final Exception e)
    {
        super(e);
    }

    public JsonHandlerException(String message)
    {
        super(message);
    }

    public JsonHandlerException(String message, JsonValue value)
    {
        super(message);
        this.value = value;
    }

    public JsonHandlerException()
    {
        super();
    }

    public JsonValue getValue()
    {
        return value;
    }

    public void setValue(JsonValue value)
    {
        this.value = value;
    }

}
