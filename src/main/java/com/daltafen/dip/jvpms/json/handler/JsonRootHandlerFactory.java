package com.daltafen.dip.jvpms.json.handler;

import java.util.logging.Logger;

public interface JsonRootHandlerFactory
{
    /**
     * Shared default factory; fields in an interface are implicitly public static final.
     */
    static JsonRootHandlerFactory INSTANCE = new JsonRootHandlerFactoryImpl();

    /**
     * Creates and configures a root JSON handler.
     *
     * @param runtimeLocation
     *            The runtime location for the session factory
     * @param vpmRootDir
     *            The VPM root directory
     * @param logger
     *            The logger, or null
     * @return The root handler
     */
    JsonRootHandler create(String runtimeLocation, String vpmRootDir, Logger logger);
}
