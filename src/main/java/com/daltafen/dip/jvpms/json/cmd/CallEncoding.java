/*
 * Replies to its command with a fixed JSON true and ignores the context and all arguments.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonValue;

public class CallEncoding implements JsonHandler
{

    public CallEncoding()
    {

    }

    @Override
    public String getCommandName()
    {
        return ";1";
    }

    /**
     * Always reports success.
     */
    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... value)
            throws JsonHandlerException
    {
        return JsonValue.TRUE;
    }
}
