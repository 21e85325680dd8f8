/*
 * Computes one named value and returns a four-element JSON array: result, return code, message and
 * referenced field. The final varargs execute requires exactly one JSON string argument. The
 * package-private execute builds the array. The protected compute hook chooses how the value is
 * computed, and subclasses override it. A missing session is not an error here: the factory
 * computes instead.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonArray;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsComputeResult;

public class CallCompute implements JsonHandler
{

    /**
     * This method is final, so subclasses change behaviour only through compute.
     */
    @Override
    public final JsonValue execute(JsonHandlerContext context,
            JsonValue... args)
    {
        IVpmsBaseSession session = context.getSession();
        if (args.length != 1)
        {
            context.getLogger().severe("Unexpected number of args" + args);
            return null;
        }
        JsonValue value = args[0];
        if (value instanceof JsonString)
        {
            return execute(context, session, ((JsonString) value).getString());
        }
        else
        {
            context.getLogger().severe("Unexpected: " + value);
            return null;
        }
    }

    JsonValue execute(JsonHandlerContext context, IVpmsBaseSession session,
            String name)
    {
        VpmsComputeResult compute = compute(context, session, name);
        // For example, a successful result "42" gives ["42", code, message, field], in that fixed
        // order.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(compute.getResult());
        jsonArray.add(compute.getReturnCode());
        jsonArray.add(compute.getMessage());
        jsonArray.add(compute.getRefField());
        return jsonArray;
    }

    protected VpmsComputeResult compute(JsonHandlerContext context,
            IVpmsBaseSession session, String name)
    {
        // With no open session, the session factory computes the name directly. Otherwise the
        // current session computes it.
        return session == null ? context.getSessionFactory().compute(name)
                : session.compute(name);
    }

    @Override
    public String getCommandName()
    {
        return "?";
    }

}
