/*
 * Contract for handler sources: register() supplies handlers, and registered() gets back those the
 * registry accepted.
 */
package com.daltafen.dip.jvpms.json.handler;

import com.daltafen.dip.jvpms.json.cmd.JsonHandler;

import java.util.List;

public interface JsonHandlerProvider
{

      List<JsonHandler> register();

    void registered(List<JsonHandler> registeredHandler);

}
