/*
 * Asks the open session to precompute a named value. The final varargs entry requires an open
 * session and a single JSON string argument; each failure is logged and answered with false. The
 * package-private execute calls the protected precompute hook, which subclasses can override.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonBoolean;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;

public class CallPrecompute implements JsonHandler
{

    @Override
    public final JsonValue execute(JsonHandlerContext context,
            JsonValue... args)
    {
        IVpmsBaseSession session = context.getSession();
        if (session == null)
        {
            context.getLogger().severe("session == null");
            return JsonBoolean.FALSE;
        }
        if (args.length != 1)
        {
            context.getLogger().severe("Unexpected number of args" + args);
            return JsonBoolean.FALSE;
        }
        JsonValue value = args[0];
        if (value instanceof JsonString)
        {
            return execute(context, session, ((JsonString) value).getString());
        }
        else
        {
            context.getLogger().severe("Unexpected: " + value);
            return JsonBoolean.FALSE;
        }
    }

    JsonValue execute(JsonHandlerContext context, IVpmsBaseSession session,
            String name)
    {
        precompute(session, name);
        // True is returned once precompute returns without throwing. No result from the session is
        // inspected.
        return JsonBoolean.TRUE;
    }

    protected void precompute(IVpmsBaseSession session, String name)
    {
        session.precompute(name);
    }

    @Override
    public String getCommandName()
    {
        return "%";
    }
}
