package com.daltafen.dip.jvpms.json.j2j;

import com.daltafen.dip.jvpms.json.value.JsonPath;
import com.daltafen.dip.jvpms.json.value.JsonValue;

import java.util.List;

/**
 * Interface to execute commands from a JSON template
 */
public interface JsonTemplateExecutor
{

    /**
     * Execute a command
     *
     * @param locationPath
     *            Name of location to be processed
     * @param indexPath
     *            The indexes in the locationPath if inside an array
     * @param parameters
     *            The parameter for this command
     * @return The result of the command, or null
     */
    JsonValue processCommand(JsonPath locationPath, List<Integer> indexPath, JsonValue[] parameters);

    /**
     * Load template file
     *
     * @param filename
     *            The template to load
     */
    void load(String filename);

}
