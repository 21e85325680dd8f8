/*
 * Resets the open session and answers true. With no session open, it logs and returns null.
 */
package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonValue;
import com.daltafen.dip.jvpms.runtime.base.IVpmsBaseSession;

public class CallReset implements JsonHandler {

	public CallReset() {
	}

	@Override
	public String getCommandName() {
		return "*";
	}

	@Override
	public JsonValue execute(JsonHandlerContext context, JsonValue... value)
			throws JsonHandlerException {
		IVpmsBaseSession session = context.getSession();
		if (session == null) {
			context.getLogger().severe("session == null");
			return null;
		}
		// Arguments are ignored; only the session state changes.
		session.reset();
		return JsonValue.TRUE;
	}

}
