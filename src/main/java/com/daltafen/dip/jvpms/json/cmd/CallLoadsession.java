/*
 * Opens a session from a model file, makes it the context's current session and returns its
 * session ID. One argument loads the model as is. Three arguments add a state type and a Base64
 * state, and the state is restored when the type is 1. The model name first passes through an
 * IVpmsCmdContext found in the context data, if there is one. It is then resolved against the root
 * directory.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.Base_64;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsLoadFailedException;

import java.io.File;

public class CallLoadsession implements JsonHandler
{

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... value)
    {
        if (value.length == 0)
        {
            context.getLogger().severe(getCommandName() + " parameter missing");
            return null;
        }
        String vpm = value[0].getString();
        Object data = context.getData(JsonHandlerContext.VPMS_CMD_CONTEXT);

        // The mapping applies only when the stored object implements IVpmsCmdContext. Otherwise
        // the name is used as given.
        if (data instanceof IVpmsCmdContext)
        {
            IVpmsCmdContext cmdContext = (IVpmsCmdContext) data;
            vpm = cmdContext.vpmName(vpm);
        }

        if (value.length == 1)
        {
            return loadsession(context, vpm, 0, null); // null means use real
                                                       // vpm file
        }
        if (value.length == 3)
        {
            Integer stateType = value[1].getInteger();
            String state = value[2].getString();

            // A missing state type is only logged and loading continues. loadsession then skips
            // the state restore because stateType is null.
            if (stateType == null)
            {
                context.getLogger().severe(
                        "Unexpected statetype" + value);
            }
            return loadsession(context, vpm, stateType, state);
        }
        context.getLogger().severe(
                "Unexpected number of parameters" + value);
        return null;
    }

    private JsonValue loadsession(JsonHandlerContext context, String vpm,
            Integer stateType, String state)
    {
        IVpmsBaseSession session = context.getSession();
        
        // Relative names are joined to the root directory: root "/models" and name "a.vpm" give
        // "/models/a.vpm". Absolute names, and any name when the root is null, pass through
        // unchanged.
        if(context.getVpmRootDir() != null) {
        // prepend vpmroot and convert to absolute path
            vpm = new File(vpm).isAbsolute() ? vpm
                    : new File(context.getVpmRootDir(), vpm)
                            .getAbsolutePath();
        }

        try
        {
            session = context.getSessionFactory().create(vpm);
            // State is restored only for type 1 with a non-null state. Any other type loads a
            // fresh session.
            if (stateType != null && stateType.intValue() == 1 && state != null)
            {
                byte[] stateBytes = Base_64.decodeBase64String(state);
                session.setState(stateBytes);
            }

            // The new session replaces the context's current session only after creation and state
            // restore both succeed.
            context.setSession(session);
            return new JsonString(session.getVpmsSessionID());
        }
        catch (VpmsLoadFailedException e)
        {
            // On a load failure, the exception text is returned in place of a session ID and the
            // context session is left as it was.
            context.getLogger().severe(e.getMessage());
            return new JsonString(e.toString());
        }
    }

    @Override
    public String getCommandName()
    {
        return "[";
    }

}
