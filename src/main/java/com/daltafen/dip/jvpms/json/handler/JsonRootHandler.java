/*
 * Runs a batch of JSON commands. execute() accepts an object with a "cmds" array or a bare array,
 * passes each element to executeCommand(), and collects the results in order into one JsonArray.
 * executeCommand() reads an element as [name, args...], unwraps the "$/v1/exec/" form unless the
 * session factory is TCP-based, and looks the name up in this instance's own handler map, which is
 * filled through addHandler(). It then calls that handler with the remaining elements. A context
 * built lazily by getContext() is used when the caller passes none.
 */
package com.daltafen.dip.jvpms.json.handler;

import com.daltafen.dip.jvpms.json.cmd.JsonHandler;
import com.daltafen.dip.jvpms.json.cmd.JsonHandlerContext;
import com.daltafen.dip.jvpms.json.cmd.JsonHandlerException;
import com.daltafen.dip.jvpms.json.value.JsonArray;
import com.daltafen.dip.jvpms.json.value.JsonNull;
import com.daltafen.dip.jvpms.json.value.JsonObject;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSessionFactory;
import com.daltafen.dip.jvpms.runtime.base.VpmsJniSessionFactory;
import com.daltafen.dip.jvpms.runtime.base.VpmsTcpSessionFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class JsonRootHandler implements JsonHandler
{
    private String runtimeLocation;

    private String vpmRootDir;
    private Logger logger;

    private JsonHandlerContext context;
    /**
     * Per-instance map keyed by command name; JsonRootHandlerFactoryImpl copies the registry into
     * it, so registry changes made after creation do not reach it.
     */
    private Map<String, JsonHandler> handlerMap = new HashMap<String, JsonHandler>();

    public JsonRootHandler(String runtimeLocation, String vpmRootDir, Logger logger)
    {
        this.runtimeLocation = runtimeLocation;
        this.vpmRootDir = vpmRootDir;
        this.logger = logger;
    }

    /**
     * Get context, create if necessary
     * @return the context
     */
    @SuppressWarnings("resource")
    public JsonHandlerContext getContext()
    {
        // Built on first need and returned by every later call; the logger is set only when one
        // was given.
        if (this.context == null)
        {
            context = new JsonHandlerContext();
            context.setVpmRootDir(vpmRootDir);
            IVpmsBaseSessionFactory   factory = new VpmsJniSessionFactory(runtimeLocation);

            context.setSessionFactory(factory);

            if (logger != null)
            {
                context.setLogger(logger);
            }
        }

        return context;
    }

    /**
     *
     * {@inheritDoc}
     *
     * @see JsonRootHandler#execute(JsonHandlerContext, JsonValue...)
     */

    @Override
    public JsonValue execute(JsonHandlerContext nullOrContext, JsonValue... valueArray) throws JsonHandlerException
    {
        // The caller's context takes precedence; the lazily built one is created only when null is
        // passed.
        JsonHandlerContext ctx = nullOrContext == null ? this.getContext() : nullOrContext;

        // Exactly one root value is accepted; any other count yields JsonNull rather than an
        // array.
        if (valueArray.length != 1)
        {
            ctx.getLogger().severe("Unexpected root: " + valueArray);
            return new JsonNull();
        }
        JsonValue value = valueArray[0];
        JsonArray result = new JsonArray();
        // An object is reduced to its "cmds" member; if that member is not an array, the
        // invalid-root branch below returns the empty result.
        if (value instanceof JsonObject)
        {
            JsonObject obj = (JsonObject) value;
            value = obj.get("cmds");
        }
        if (value instanceof JsonArray)
        {
            JsonArray cmdArray = (JsonArray) value;
            for (JsonValue v : cmdArray.getValues())
            {
                // A null result can only come from a handler and becomes an "ERROR <...>" string,
                // so the result keeps one entry per command: three commands always give three
                // entries.
                JsonValue cmdResult = executeCommand(ctx, v);
                if (cmdResult != null)
                {
                    result.add(cmdResult);
                }
                else
                {
                    result.add(new JsonString("ERROR <" + v.printString() + ">"));
                }
            }

            return result;
        }
        else
        {
            ctx.getLogger().severe("Invalid root type: " + value);
        }
        // Reached for a non-array root; the result is the empty array created above.
        return result;
    }

    public JsonValue executeCommand(JsonHandlerContext ctx, JsonValue array) throws JsonHandlerException
    {
        // JsonNull is returned for malformed and empty commands, so callers receive a value rather
        // than null.
        JsonValue cmdResult = new JsonNull();
        if (!array.isJsonArray())
        {
            ctx.getLogger().severe("Invalid command format: " + array);
            return cmdResult;
        }
        JsonArray cmd = (JsonArray) array;
        // An empty array skips all processing and returns JsonNull.
        int cmdSize = cmd.size();
        // FIXME: why do we accept empty arrays?
        if (cmd.size() > 0)
        {
            // The size is read again because the unwrapped command usually has a different length
            // from the two-element wrapper.
            if (!(ctx.getSessionFactory() instanceof VpmsTcpSessionFactory))
            {
                cmd = normalizeV1ExecCmd(cmd);
                cmdSize = cmd.size();
            }

            String key = cmd.getString(0);
            if (key == null)
            {
                ctx.getLogger().severe("Invalid command format: " + cmd);
                return cmdResult;
            }

            JsonHandler handler = this.getHandler(key);
            if (handler != null)
            {
                // Arguments are everything after the name, shifted down by one: ["n", 1, "x"]
                // gives args [1, "x"], and ["n"] gives an empty array.
                JsonValue[] args = new JsonValue[cmdSize - 1];
                for (int i = 1; i < cmdSize; i++)
                {
                    args[i - 1] = cmd.get(i);
                }
                cmdResult = handler.execute(ctx, args);
            }
            else
            {
                // An unknown name is reported on stderr and in the log, and is also returned as
                // this command's result so it appears in the result array.
                String msg = "ERROR: No handler found: " + cmd.printString();
                System.err.println(msg);
                ctx.getLogger().severe(msg);
                cmdResult = new JsonString(msg);
            }
        }

        return cmdResult;
    }

    /**
     * Normalize some "old" Json commands before actual execution.
     *
     * At the moment this method turns a command like
     * <code>["?" , "$/v1/exec/[\"createSession\",\"myProduct\",\"1.00\"]"]</code>
     * for a <i>JVpms</i> using "JNI" connection into
     *
     * <code>["createSession","myProduct","1.00"]</code>.
     *
     * @param array
     *            The original command
     * @return Normalized commad or the original command, if no normalization was
     *         possible.
     */
    JsonArray normalizeV1ExecCmd(JsonArray array)
    {
        // Only a two-element array that starts with "?" and whose second element has the exec
        // prefix is rewritten; every other shape is returned unchanged.
        if (array.size() != 2)
        {
            return array;
        }

        if (!"?".equals(array.getString(0)))
        {
            return array;
        }

        String commandText = array.getString(1);

        final String prefix = "$/v1/exec/";
        if (commandText == null || !commandText.startsWith(prefix))
        {
            return array;
        }

        // Everything after the prefix is read as JSON text, so "$/v1/exec/["a",1]" gives ["a",1].
        String jsonCmd = commandText.substring(prefix.length());
        // Embedded text that is not an array leaves the original command.
        JsonValue parsed = JsonValue.read(jsonCmd);
        if (!parsed.isJsonArray())
        {
            return array;
        }
        return (JsonArray) parsed;
    }

    private JsonHandler getHandler(String key)
    {
        return handlerMap.get(key);
    }

    /**
      * Add a handler for a command
      * @param handler The handler
      * @return true if handler was added; false if handler with same name already exists
      */
    public boolean addHandler(JsonHandler handler)
    {
        // The first handler for a name wins and a later one with the same name is refused, the
        // same rule the registry applies.
        String key = handler.getCommandName();
        if (handlerMap.containsKey(key))
        {
            return false;
        }
        this.handlerMap.put(key, handler);
        return true;
    }

    /**
     * {@inheritDoc}
     * @see com.daltafen.dip.jvpms.json.cmd.JsonHandler#getCommandName()
     */
    @Override
    public String getCommandName()
    {
        return "root";
    }

    public Logger getLogger()
    {
        return logger;
    }

    public void setLogger(Logger logger)
    {
        this.logger = logger;
    }
}
