/*
 * Sets an attribute, then computes it with defaults and returns the computed result in a
 * one-element JSON array. A null value skips the set, so the same command also serves as a query.
 * A missing session is answered with an error string rather than null.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonArray;
import com.daltafen.dip.jvpms.json.value.JsonBoolean;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsComputeResult;

public class CallSetAttributeUsingDefaults implements JsonHandler
{

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... args)
    {
        IVpmsBaseSession session = context.getSession();
        if (session == null)
        {
            context.getLogger().severe("session == null");
            return new JsonString("session == null");
        }
        if (args.length != 2)
        {
            context.getLogger().severe(
                    "Unexpected number of parameters " + args);
            return null;
        }

        String name = args[0].getString();
        String value = args[1].getString();

        String result = null;
        // Both branches end with the same computation. They differ only in whether the attribute
        // is written first, so the result always reflects the state after any set.
        if (value == null)
        {
            result = computeUsingDefaults(context, session, name);
        }
        else
        {
            // The outcome of the set is discarded; a rejected value shows only through the
            // computed result.
            setAttribute(context, session, name, value);
            result = computeUsingDefaults(context, session, name);
        }

        // For example, a computed result "5" is returned as ["5"].
        JsonArray ra = new JsonArray();
        ra.add(result);
        return ra;
    }

    private String computeUsingDefaults(JsonHandlerContext context,
            IVpmsBaseSession session, String name)
    {
        // Computation errors are not reported separately; only the result string is passed on.
        VpmsComputeResult compute = session.computeUsingDefaults(name);
        return compute.getResult();
    }

    private JsonValue setAttribute(JsonHandlerContext context,
            IVpmsBaseSession session, String name, String value)
    {
        return new JsonBoolean((session.setAttribute(name, value)));
    }

    @Override
    public String getCommandName()
    {
        return "!*";
    }

}
