package com.daltafen.dip.jvpms.json.cmd;

import com.daltafen.dip.jvpms.json.value.JsonValue;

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
		context.getSession().reset();
		return JsonValue.TRUE;
	}

}
