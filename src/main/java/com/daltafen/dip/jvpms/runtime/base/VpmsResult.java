package com.daltafen.dip.jvpms.runtime.base;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * This class is used to describe the result of VPMS functions.
 */

public abstract class VpmsResult implements Serializable {
	private static final long serialVersionUID = 305082213285990550L;
	private int vpmsReturnCode = 0;
	private String message = "";
	protected String refField = "";
	private String name = "";

	/**
	 * Get message text information about the result
	 * 
	 * @return Message text
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Set message text. 
	 * Note: if the trimmed message text starts with "1/", "2/" or "3/", the trimmed text without that prefix is stored.
	 * @param newMessage
	 *            Message text
	 */
	public void setMessage(String newMessage) {
		// newMessage must not be null. Example: " 2/Text " is stored as "Text "; without a prefix
		// the untrimmed original is stored.
		String tmpMsg = newMessage.trim();
		if (tmpMsg.startsWith("1/") || tmpMsg.startsWith("2/")
				|| tmpMsg.startsWith("3/")) {
			message = tmpMsg.substring(2);
		} else {
			message = newMessage;
		}
	}

	/**
	 * Get the return code of this result
	 * 
	 * @return Result return code
	 */
	public int getReturnCode() {
		return vpmsReturnCode;
	}

	/**
	 * Set new return code
	 * 
	 * @param rc
	 *            return code
	 */
	public void setReturnCode(int rc) {
		vpmsReturnCode = rc;
	}

	/**
	 * Determines whether there was an error result
	 * 
	 * @return True: There was an error False: There was no error
	 */
	public boolean isError() {
		// Any nonzero code counts as an error, including 1 and -1.
		if (vpmsReturnCode != 0)
			return true;
		return false;
	}

	/**
	 * Copy a VpmsResult into another,
	 * 
	 * @param src
	 *            VpmsResult to be copied
	 */
	public void copyFrom(VpmsResult src) {
		setReturnCode(src.getReturnCode());
		setMessage(src.getMessage());
	}

	/**
	 * Get the name of the VPMS field name which is associated with this result
	 * object
	 * 
	 * @return Returns associated VPMS field name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the VP/MS field name associated with this VpmsResult object
	 * 
	 * @param name
	 *            VPMS field name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get VP/MS field id, to which the returned result is referenced
	 * 
	 * @return Returns associated VPMS field id
	 */
	public String getRefField() {
		return refField;
	}

	/**
	 * Set the VP/MS field id associated with this VpmsResult object
	 * 
	 * @param newRefField
	 *            VPMS field id
	 */
	public void setRefField(String newRefField) {
		refField = newRefField;
	}

	/**
	 * Indicate if the return code was set due to missing field
	 * 
	 * @return true if missing field was reported
	 */
	public boolean isFieldMissing() {
		if (getReturnCode() == -1) {
			return true;
		}
		return false;
	}

	public String toString() {
		return MessageFormat.format("ReturnCode: {0} Message: {1}",
				getReturnCode() + "", getMessage());
	}
}
