/*
 * Builds a root handler and copies every handler currently in JsonHandlerRegistry into it, so each
 * result holds a snapshot of the registry at creation time.
 */
package com.daltafen.dip.jvpms.json.handler;

import com.daltafen.dip.jvpms.json.cmd.JsonHandler;

import java.util.Collection;
import java.util.logging.Logger;

public class JsonRootHandlerFactoryImpl implements JsonRootHandlerFactory
{
    @Override
    public JsonRootHandler create(String runtimeLocation, String vpmRootDir, Logger logger)
    {
        JsonRootHandler result = new JsonRootHandler(runtimeLocation, vpmRootDir, logger);

        Collection<JsonHandler> jsonHandlers = JsonHandlerRegistry.getHandlers();

        for (JsonHandler jsonHandler : jsonHandlers)
        {
            result.addHandler(jsonHandler);
        }

        return result;
    }
}
