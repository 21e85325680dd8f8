/*
 * Closes the open session and clears it from the context, so later commands find no session.
 * Before closing, it can return the session state as a Base64 string.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.Base_64;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;

public class CallClose implements JsonHandler
{

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... value)
    {
        IVpmsBaseSession session = context.getSession();
        if (session == null)
        {
            context.getLogger().severe("session == null");
            return null;
        }

        String state = "";
        // Only an integer first argument of exactly 1 requests the state. Any other argument, or
        // none, yields an empty string.
        if (value.length > 0)
        {
            Integer intValue = value[0].getInteger();
            if (intValue != null && intValue.intValue() == 1)
            {
                // The state has to be read here, before close() below ends the session.
                byte[] stateBytes = session.getState();
                state = Base_64.encodeBase64String(stateBytes);
            }
        }
        session.close();
        context.setSession(null);

        return new JsonString(state);
    }

    @Override
    public String getCommandName()
    {
        return "]";
    }
}
