/*
 * Walks a JSON template and an input value side by side, calling a JsonTemplateExecutor wherever
 * the template holds a command array whose first element starts with "@". Any non-null result is
 * written back into the input object in place of the matched value. Objects match key by key, a
 * template array's first element is applied to every input element, and scalars of the same type
 * are left alone; any other type mismatch throws JsonTemplateException. The walk state (paths,
 * index list, current parent) lives in fields, so one instance must not run two walks at the same
 * time.
 */
package com.daltafen.dip.jvpms.json.j2j;

import com.daltafen.dip.jvpms.json.value.JsonArray;
import com.daltafen.dip.jvpms.json.value.JsonBoolean;
import com.daltafen.dip.jvpms.json.value.JsonInteger;
import com.daltafen.dip.jvpms.json.value.JsonNull;
import com.daltafen.dip.jvpms.json.value.JsonObject;
import com.daltafen.dip.jvpms.json.value.JsonPath;
import com.daltafen.dip.jvpms.json.value.JsonString;
import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.json.value.JsonValueSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic JSON template processor
 */
public class JsonTemplateProcessor
{

    /**
     * Switch to differentiate JSON type
     */
    class Switch implements JsonValueSwitch<Void>
    {

        @Override
        public Void doSwitch(JsonObject obj)
        {
            // The input is copied into a local here because the recursive process() calls below
            // overwrite the input field.
            JsonObject inputObject = (JsonObject) input;

            // A copy of the input's keys; those still present after the loop exist only in the
            // input.
            List<String> remainingKeys = new ArrayList<String>();
            remainingKeys.addAll(inputObject.keySet());

            Set<Map.Entry<String, JsonValue>> entrySet = obj.entrySet();
            for (Map.Entry<String, JsonValue> entry : entrySet)
            {
                String key = entry.getKey();
                path1.add(key);
                JsonValue inputValue = inputObject.get(key);
                if (inputValue == null)
                {
                    keyMissingInInput(path1, path2);
                }
                else
                {
                    remainingKeys.remove(key);
                    // Records the object that a command's replacement value will be written back
                    // into; set for each key, since a nested object changes it.
                    parentObject = inputObject;
                    parentKey = key;
                    path2.add(key);
                    process(entry.getValue(), inputValue);
                    path2.removeLast();
                }
                path1.removeLast();
            }
            // Keys found only in the input are reported with their input path.
            for (String key : remainingKeys)
            {
                path2.add(key);
                keyMissingInTemplate(path1, path2);
                path2.removeLast();
            }
            return null;
        }

        @Override
        public Void doSwitch(JsonArray array)
        {
            JsonArray inputArray = (JsonArray) input;
            int sizeTemplate = array.size();
            int sizeInput = inputArray.size();
            // Only the first template element acts as the pattern, so an empty template array
            // cannot be matched.
            if (sizeTemplate < 1)
            {
                throw new JsonTemplateException("size of array in template != 1");
            }
            JsonValue templateValue = array.get(0);
            if (!templateValue.isString())
            {
                // A non-string first element is applied to each input element. For example,
                // template [{...}] with three input elements runs three times with indexList [0],
                // [1], [2]; nested arrays stack, giving [1, 0] for element 0 of outer element 1.
                for (int index = 0; index < sizeInput; ++index)
                {
                    path2.add(index);
                    indexList.add(index);
                    process(templateValue, inputArray.get(index));
                    path2.removeLast();
                    indexList.remove(indexList.size() - 1);
                }
                return null;
            }
            String first = ((JsonString) templateValue).getDecodedString();
            // ["@...", ...] marks a command, as for a value of another type. Other strings are
            // ignored.
            if (first.startsWith("@"))
            {
                processCommand(array, input);
                return null;
            }
            return null;
        }

        @Override
        public Void doSwitch(JsonString value)
        {
            return null;
        }

        @Override
        public Void doSwitch(JsonInteger value)
        {
            return null;
        }

        @Override
        public Void doSwitch(JsonNull value)
        {
            return null;
        }

        @Override
        public Void doSwitch(JsonBoolean value)
        {
            return null;
        }
    }

    private JsonTemplateExecutor executor;

    /**
     * Create a new JsonTemplateProcessor
     */
    public JsonTemplateProcessor()
    {
    }

    /**
     * Process template and input
     *
     * @param template
     *            The template object
     * @param input
     *            The input to be processed
     * @param executor
     *            The executor of template commands
     * @throws JsonTemplateException
     *             if the template cannot be processed
     */
    public void process(JsonValue template, JsonValue input, JsonTemplateExecutor executor) throws JsonTemplateException
    {
        // Fresh paths and indexes on each call, so a call that threw leaves nothing behind.
        this.path1 = new JsonPath();
        this.path2 = new JsonPath();
        this.indexList.clear();
        this.executor = executor;
        this.valueSwitch = new Switch();
        this.process(template, input);
    }

    /**
     * The current template and input pair, overwritten by every recursive process() call.
     */
    JsonValue template;
    JsonValue input;

    private void process(JsonValue templateValue, JsonValue inputValue) throws JsonTemplateException
    {
        this.template = templateValue;
        this.input = inputValue;
        // Classes must match exactly, so a JsonString template against a JsonInteger input goes to
        // processDiffType(), which accepts only a command array.
        if (!(templateValue.getClass().equals(inputValue.getClass())))
        {
            processDiffType(this.path1, templateValue, inputValue);
            return;
        }

        // When the types match, the template's type picks the Switch method, which reads the
        // matching input from the input field.
        templateValue.doSwitch(valueSwitch);
    }

      /**
     * Handle a template value whose type differs from the input value; only a
     * command array (first element starting with "@") is accepted.
     *
     * @param path
     * @param templateValue
     * @param inputValue
     */
    private void processDiffType(JsonPath path, JsonValue templateValue, JsonValue inputValue)
            throws JsonTemplateException
    {
        // A scalar or object template meeting an input of another type is an error unless the
        // template is a command.
        if (!templateValue.isJsonArray())
        {
            throw new JsonTemplateException("Array expected: " + path.print());
        }
        JsonArray array = (JsonArray) templateValue;
        JsonValue first = array.get(0);
        if (first.isString())
        {
            String cmd = first.getString();
            if (cmd.startsWith("@"))
            {
                processCommand(array, inputValue);
                return;
            }
        }
        throw new JsonTemplateException("No command");
    }

    private void processCommand(JsonArray templateArray, JsonValue inputValue)
    {
        // There is one slot per template element: the elements after the "@" name fill the front
        // and the input value takes the last slot, so ["@x", "a", 5] with input 7 gives ["a", 5,
        // 7].
        JsonValue[] paraArray = new JsonValue[templateArray.size()];
        for (int i = 0; i < templateArray.size() - 1; ++i)
        {
            paraArray[i] = templateArray.get(i + 1);
        }
        paraArray[paraArray.length - 1] = inputValue;
        // process the command and replace the JSON object with its value
        JsonValue replacement = executor.processCommand(path2, indexList, paraArray);
        // path2 and indexList are passed as live objects and keep changing as the walk goes on; a
        // null result leaves the input untouched.
        if (replacement != null)
        {
            parentObject.put(parentKey, replacement);
        }
    }

    /**
     * The object and key of the last object entry descended into, set in doSwitch(JsonObject);
     * they are the target for a command's replacement value.
     */
    private JsonObject parentObject;
    public String parentKey;

    /**
     * Does nothing, so input keys absent from the template pass through unchanged.
     */
    private void keyMissingInTemplate(JsonPath path1n, JsonPath path2n)
    {
    }

    /**
     * Does nothing, so template keys absent from the input are skipped without error.
     */
    private void keyMissingInInput(JsonPath path1n, JsonPath path2n)
    {
    }

    /**
     * path1 holds template keys only and labels error messages; path2 holds the input location
     * including array indexes and is what the executor receives.
     */
    JsonPath path1;
    JsonPath path2;

    private Switch valueSwitch;

    /**
     * Holds array indexes only, outermost first; cleared at the start of each public process()
     * call.
     */
    List<Integer> indexList = new ArrayList<Integer>();

    /**
     * @param path
     * @param templateArray
     * @param inputArray
     */
    private void processDiffArraySize(JsonPath path, JsonArray templateArray, JsonArray inputArray)
    {
        // The same element-wise walk as the array case of Switch, but without the string check:
        // the first template element is applied to every input element, and an empty template
        // throws.
        if (templateArray.size() < 1)
        {
            throw new JsonTemplateException("Invalid template " + templateArray);
        }

        JsonValue templateElement = templateArray.get(0);
        int size = inputArray.size();
        for (int index = 0; index < size; ++index)
        {
            path2.add(index);
            indexList.add(index);
            this.process(templateElement, inputArray.get(index));
            path2.removeLast();
            indexList.remove(indexList.size() - 1);
        }
    }
}
