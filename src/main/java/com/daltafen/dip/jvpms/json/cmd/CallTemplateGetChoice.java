/*
 * Template command that lists an attribute's choices together with the position of its current
 * value. Unlike the plain choice command, it never sets the attribute; arguments after the name
 * are ignored. The reply is a two-element JSON array: the index of the current value, then the
 * value and description pairs. The current value is computed with defaults and matched by exact
 * string comparison.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonArray;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsChoiceElement;
import com.daltafen.dip.jvpms.runtime.base.VpmsChoiceResult;
import com.daltafen.dip.jvpms.runtime.base.VpmsComputeResult;

public class CallTemplateGetChoice implements JsonHandler
{

    @Override
    public String getCommandName()
    {
        return "getChoice";
    }

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... args)
    {
        IVpmsBaseSession session = context.getSession();
        if (session == null)
        {
            context.getLogger().severe("session == null");
            return null;
        }
        // At least the attribute name is required.
        if (args.length < 1)
        {
            context.getLogger().severe(
                    "Unexpected number of parameters " + args);
            return null;
        }

        String name = args[0].getString();
        return execute(context, session, name);
    }

    JsonValue execute(JsonHandlerContext context, IVpmsBaseSession session,
            String name)
    {
        VpmsChoiceResult choice = session.getChoice(name);
        VpmsComputeResult compute = session.computeUsingDefaults(name);

        // The index refers to the list serialized below, so a client can use it as a position in
        // that list.
        int index = getChoiceIndex(choice, compute);
        JsonArray result = new JsonArray();
        // For example, with choices X and Y and a current value of "X", the result is [0, [["X",
        // descX], ["Y", descY]]].
        result.add(index);
        JsonArray list = new JsonArray();
        for (VpmsChoiceElement e : choice.getElements())
        {
            JsonArray elem = new JsonArray();
            elem.add(e.getValue());
            elem.add(e.getDescription());
            list.add(elem);
        }

        result.add(list);
        return result;
    }

    private int getChoiceIndex(VpmsChoiceResult choice,
            VpmsComputeResult compute)
    {
        // A failed computation gives -1, the same answer as a value that matches no element.
        if (compute.isError())
            return -1;

        String r = compute.getResult();
        int index = 0;
        for (VpmsChoiceElement c : choice.getElements())
        {
            // The match is case-sensitive and returns the first matching element, so with
            // duplicate values the earliest wins.
            if (c.getValue().equals(r))
                return index;
            index++;
        }
        return -1;
    }

}
