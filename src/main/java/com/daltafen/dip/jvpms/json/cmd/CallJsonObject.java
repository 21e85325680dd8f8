/*
 * Runs a JSON object of nested commands through a newly created root handler. The single string
 * argument is completed with a closing brace, parsed, and rejected unless it is a JSON object. The
 * object then runs in a fresh context that shares the caller's session, root directory and session
 * factory. That context also stores the caller's context under VPMS_CMD_CONTEXT.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.handler.JsonRootHandler;
import com.daltafen.dip.jvpms.json.handler.JsonRootHandlerFactory;
import com.daltafen.dip.jvpms.json.value.JsonValue;

public class CallJsonObject implements JsonHandler
{

    public CallJsonObject()
    {
    }

    @Override
    public String getCommandName()
    {
        return ";117";
    }

    @Override
    public JsonValue execute(JsonHandlerContext context, JsonValue... value)
            throws JsonHandlerException
    {
        if (value.length != 1)
        {
            throw new JsonHandlerException("Inavlid number of arguments");
        }
        // The argument text is expected to lack its final brace, which is appended here before
        // parsing.
        String str = value[0].getString() + "}";
        JsonValue obj = JsonValue.read(str);
        if (!obj.isJsonObject())
        {
            throw new JsonHandlerException("Inavlid argument");
        }
        return executeArray(context, obj);
    }

    public JsonValue executeArray(JsonHandlerContext context, JsonValue obj)
            throws JsonHandlerException
    {
        JsonRootHandler rootHandler = JsonRootHandlerFactory.INSTANCE.create(
                null, null, null);
        // Session changes made by nested commands are stored on this new context, not on the
        // caller's context.
        JsonHandlerContext ctx = new JsonHandlerContext();
        ctx.setSession(context.getSession());
        ctx.setVpmRootDir(context.getVpmRootDir());
        ctx.setSessionFactory(context.getSessionFactory());
        ctx.putData(JsonHandlerContext.VPMS_CMD_CONTEXT, context);
        return rootHandler.execute(ctx, obj);
    }
}
