package com.daltafen.dip.jvpms.runtime.base;

import java.io.Serializable;

/**
 * Used to carry result from compute instruction
 */
public class VpmsComputeResult extends VpmsResult implements Serializable {

	/* Required for serializable objects */
	private static final long serialVersionUID = -996306426239184855L;

	/* Fields */
	private String result = "";

	/**
	 * Returns an object with a neutral outcome (same as a compute of an empty
	 * field name).
	 * 
	 * @return VpmsComputeResult object
	 */
	public static VpmsComputeResult getNeutralComputeResult() {
		return new VpmsComputeResult();
	}

	/**
	 * Returns the value of data element in the Vpms session.
	 * 
	 * @return the string repersentation of the result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Sets the compute result.
	 * 
	 * @param newResult result value to set
	 */
	public void setResult(String newResult) {
		result = newResult;
	}

	/**
	 * Aids in debugging: Returns a string file and result code suitable for
	 * printing.
	 * 
	 * @return a string with fields and result code suitable for printing
	 */
	public String toString() {
		String returnValue;
		// An error prints the base description and reference field; success prints only the result
		// string, which may be null after setResult(null).
		if (this.isError())
			returnValue = super.toString() + " RefField: " + this.getRefField();
		else
			returnValue = this.getResult();
		return returnValue;
	}

	public boolean isFatalError() {
		// Only return code 1 counts as fatal; other error codes do not.
		if (getReturnCode() == 1)
			return true;
		return false;
	}

	/**
	 * The reference field is copied here even though the superclass copy runs first.
	 */
	public void copyFrom(VpmsComputeResult src) {
		super.copyFrom(src);
		this.setResult(src.getResult());
		this.setRefField(src.getRefField());
	}
}
