package com.daltafen.dip.jvpms.json.handler;

import com.daltafen.dip.jvpms.json.cmd.JsonHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonHandlerRegistry
{

    /**
     * Keyed by command name; synchronized per call, but check-then-put sequences such as
     * addHandler are not atomic.
     */
    private static Map<String, JsonHandler> handlerMap = createDefaultHandler();

      /**
       * Runs after handlerMap is assigned, because static initializers run in source order; moving
       * it above the field would hit a null map.
       */
      static
    {
        addJsonHandlerProvider(new JsonDefaultHandlerProvider());
    }

    /**
     * Get current active command handlers
     * @return Collection of handlers
     */
    public static Collection<JsonHandler> getHandlers()
    {
        // A live view of the synchronized map; iterating it while another thread registers
        // handlers can fail.
        return handlerMap.values();
    }

    private static Map<String, JsonHandler> createDefaultHandler()
    {
        Map<String, JsonHandler> result = Collections.synchronizedMap(new HashMap<String, JsonHandler>());

        return result;
    }

    /**
     * Add a handler for a command
     * @param handler The handler
     * @return true if handler was registered; false if handler with same name already exists
     */
    public static boolean addHandler(JsonHandler handler)
    {
        String key = handler.getCommandName();
        // First registration wins; a later handler with the same command name is rejected rather
        // than replacing it.
        if (handlerMap.containsKey(key))
        {
            return false;
        }
        handlerMap.put(key, handler);
        return true;
    }

    /**
     * Remove a command handler
     * @param handler The handler
     */
    public static void removeHandler(JsonHandler handler)
    {
        // Removes whatever handler holds this command name, even if it is a different instance.
        handlerMap.remove(handler.getCommandName());
    }

    /**
     * Add handler to registry
     * @param provider The handler provider
     */
    public static void addJsonHandlerProvider(JsonHandlerProvider provider)
    {
        List<JsonHandler> jsonHandlerList = provider.register();
        List<JsonHandler> registerList = new ArrayList<JsonHandler>();
        for (JsonHandler jsonHandler : jsonHandlerList)
        {
            boolean ok = JsonHandlerRegistry.addHandler(jsonHandler);
            if (ok)
            {
                registerList.add(jsonHandler);
            }
        }

        // Only the handlers that were actually added are reported back.
        provider.registered(registerList);
    }

    /**
     * Add handler to registry
     * @param provider The handler provider
     */
    public void addProvider(JsonHandlerProvider provider)
    {
        addJsonHandlerProvider(provider);
    }

    /**
     * Remove handler from registry
     * @param provider The handler provider
     */
    public static void removeJsonHandlerProvider(JsonHandlerProvider provider)
    {
        // Calls register() again, so a provider that returns new instances still removes by name,
        // but only where the registered handler has the same class: a name that was rejected
        // stays with the provider that holds it.
        List<JsonHandler> jsonHandlerList = provider.register();
        for (JsonHandler jsonHandler : jsonHandlerList)
        {
            JsonHandler registered = handlerMap.get(jsonHandler.getCommandName());
            if (registered != null && registered.getClass() == jsonHandler.getClass())
            {
                JsonHandlerRegistry.removeHandler(jsonHandler);
            }
        }
    }

    /**
     * Remove handler from registry
     * @param provider The handler provider
     */
    public void removeProvider(JsonHandlerProvider provider)
    {
        removeJsonHandlerProvider(provider);
    }
}
