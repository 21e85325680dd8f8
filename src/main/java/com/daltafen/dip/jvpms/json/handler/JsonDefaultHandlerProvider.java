/*
 * Supplies the built-in command handlers. register() builds a new list of fresh handler instances
 * on each call, and JsonHandlerRegistry calls it once from its static initializer, keeping each
 * handler under its command name. The registry keeps the first handler for a name and skips later
 * ones, so the order here matters only if two handlers report the same name. registered() receives
 * the handlers the registry accepted and ignores them.
 */
package com.daltafen.dip.jvpms.json.handler;

import com.daltafen.dip.jvpms.json.cmd.CallChoice;
import com.daltafen.dip.jvpms.json.cmd.CallClose;
import com.daltafen.dip.jvpms.json.cmd.CallCompute;
import com.daltafen.dip.jvpms.json.cmd.CallComputeUsingDefaults;
import com.daltafen.dip.jvpms.json.cmd.CallEncoding;
import com.daltafen.dip.jvpms.json.cmd.CallJsonObject;
import com.daltafen.dip.jvpms.json.cmd.CallLoadsession;
import com.daltafen.dip.jvpms.json.cmd.CallPrecompute;
import com.daltafen.dip.jvpms.json.cmd.CallReset;
import com.daltafen.dip.jvpms.json.cmd.CallSetAttribute;
import com.daltafen.dip.jvpms.json.cmd.CallSetAttributeUsingDefaults;
import com.daltafen.dip.jvpms.json.cmd.CallTemplateGet;
import com.daltafen.dip.jvpms.json.cmd.CallTemplateGetChoice;
import com.daltafen.dip.jvpms.json.cmd.CallTemplateSet;
import com.daltafen.dip.jvpms.json.cmd.JsonHandler;

import java.util.ArrayList;
import java.util.List;

public class JsonDefaultHandlerProvider implements JsonHandlerProvider
{
    /**
     * Register all default Json handler
     */
   @Override
    public List<JsonHandler> register()
    {
        // Each call creates new instances. When removeJsonHandlerProvider calls register() a
        // second time, it gets the same classes but different objects, which is why it matches by
        // name and class rather than by identity.
        List<JsonHandler> handlers = new ArrayList<JsonHandler>();
        handlers.add(new CallChoice());
        handlers.add(new CallClose());
        handlers.add(new CallLoadsession());
        handlers.add(new CallCompute());
        handlers.add(new CallComputeUsingDefaults());
        handlers.add(new CallPrecompute());
        handlers.add(new CallSetAttributeUsingDefaults());
        handlers.add(new CallSetAttribute());
        handlers.add(new CallTemplateGet());
        handlers.add(new CallTemplateSet());
        handlers.add(new CallTemplateGetChoice());
        handlers.add(new CallReset());
        handlers.add(new CallJsonObject());
        handlers.add(new CallEncoding());

        return handlers;
    }

    @Override
    public void registered(List<JsonHandler> registeredHandler)
    {
    }
}
