/*
 * Sets one attribute of the open session from a name and a value and returns the outcome as a JSON
 * integer. A missing session or a wrong argument count is logged and answered with null.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonInteger;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;

public class CallSetAttribute implements JsonHandler
{

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... args)
    {
        IVpmsBaseSession session = context.getSession();
        if (session == null)
        {
            context.getLogger().severe("session == null");
            return null;
        }
        if (args.length != 2)
        {
            context.getLogger().severe(
                    "Unexpected number of parameters " + args);
            return null;
        }

        String name = args[0].getString();
        String value = args[1].getString();
        return setAttribute(context, session, name, value);
    }

    private JsonValue setAttribute(JsonHandlerContext context,
            IVpmsBaseSession session, String name, String value)
    {
        // The session's boolean answer is mapped to 1 for true and 0 for false.
        return new JsonInteger(session.setAttribute(name, value) ? 1 : 0);
    }

    @Override
    public String getCommandName()
    {
        return "!";
    }

}
