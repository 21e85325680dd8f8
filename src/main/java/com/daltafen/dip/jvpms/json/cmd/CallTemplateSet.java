/*
 * Template set command: writes an attribute, optionally indexed, then computes it with defaults
 * and returns the result as a JSON string. The first two arguments are the name and the value. Any
 * further arguments are folded into a bracketed suffix on the name before both the set and the
 * compute. A null value skips the set, turning the command into a read.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonBoolean;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsComputeResult;

public class CallTemplateSet implements JsonHandler
{

    @Override
    public String getCommandName()
    {
        return "set";
    }

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... args)
            throws JsonHandlerException
    {
        IVpmsBaseSession session = context.getSession();
        if (session == null)
        {
            context.getLogger().severe("session == null");
            return new JsonString("session == null");
        }
        if (args.length < 2)
        {
            context.getLogger().severe(
                    "Unexpected number of parameters " + args);
            return new JsonString("args.lenth < 2");
        }

        String name = args[0].getString();
        String value = args[1].getString();

        // Extra arguments are appended as an index list. With name "Amount" and two extra
        // arguments that print as 1 and 2, the name becomes "Amount[1; 2]".
        if (args.length > 2)
        {
            name += "[";
            for (int i = 2; i < args.length; i++)
            {
                name += args[i].printString();
                // "; " is placed only between items, never after the last one.
                if (i + 1 < args.length)
                    name += "; ";
            }
            name += "]";
        }

        String result = null;
        // Both branches compute with the same suffixed name, so the read matches the exact element
        // that was written.
        if (value == null)
        {
            result = computeUsingDefaults(context, session, name);
        }
        else
        {
            // The set outcome is discarded; the caller sees only the computed result.
            setAttribute(context, session, name, value);
            result = computeUsingDefaults(context, session, name);
        }

        return new JsonString(result);
    }

    private String computeUsingDefaults(JsonHandlerContext context,
            IVpmsBaseSession session, String name)
    {
        VpmsComputeResult compute = session.computeUsingDefaults(name);
        return compute.getResult();
    }

    private JsonValue setAttribute(JsonHandlerContext context,
            IVpmsBaseSession session, String name, String value)
    {
        return new JsonBoolean((session.setAttribute(name, value)));
    }

}
