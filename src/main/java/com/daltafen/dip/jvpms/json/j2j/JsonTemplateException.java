/*
 * Unchecked error for templates that cannot be matched against their input.
 */
package com.daltafen.dip.jvpms.json.j2j;

public class JsonTemplateException extends RuntimeException
{
    private static final long serialVersionUID = -4873818680173755960L;

        public JsonTemplateException(String string)
    {
        super(string);
    }
}
