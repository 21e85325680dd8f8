/*
 * Contract for each command: getCommandName returns the command's name, and execute takes the
 * shared context plus the JSON arguments and returns a JSON reply.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonValue;

public interface JsonHandler
{

    String getCommandName();

    JsonValue execute(JsonHandlerContext context, JsonValue... value)
            throws JsonHandlerException;

}
