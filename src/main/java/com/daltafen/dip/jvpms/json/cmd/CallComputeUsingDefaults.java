/*
 * Compute command that applies defaults when a session is open. With no session it uses the same
 * factory computation as its parent, so defaults matter only inside a session.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;
import com.daltafen.dip.jvpms.runtime.base.VpmsComputeResult;

public class CallComputeUsingDefaults extends CallCompute
{
    @Override
    protected VpmsComputeResult compute(JsonHandlerContext context,
            IVpmsBaseSession session, String name)
    {
        return session == null ? context.getSessionFactory().compute(name)
                : session.computeUsingDefaults(name);
    }

    @Override
    public String getCommandName()
    {
        return "?=";
    }
}
