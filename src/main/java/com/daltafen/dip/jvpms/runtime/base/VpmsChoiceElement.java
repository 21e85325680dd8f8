/*
 * Holds one choice entry as an array of string columns, with column 0 as the value and column 1 as
 * the description; equals and hashCode compare the column contents element by element.
 */
package com.daltafen.dip.jvpms.runtime.base;

import java.io.Serializable;
import java.util.Arrays;

public class VpmsChoiceElement implements Serializable  {

	private static final long serialVersionUID = 6779572393031818722L;
	
	public static final int VALUE_COLUMN_INDEX = 0;
	public static final int DESCRIPTION_COLUMN_INDEX = 1;
	
	private String[] columns;

	/**
	 * Leaves columns null, so getColumns returns null and the value, description and column
	 * accessors throw NullPointerException.
	 */
	public VpmsChoiceElement() {
	}

	/**
	 * Keeps the given array itself, so later changes to that array show through this element.
	 */
	public VpmsChoiceElement(String[] cols) {
		columns = cols;
	}

	/**
	 * A size below 2 makes the description accessors throw ArrayIndexOutOfBoundsException, and
	 * size 0 does the same for the value accessors.
	 */
	public VpmsChoiceElement(int size) {
		columns = new String[size];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(columns);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VpmsChoiceElement other = (VpmsChoiceElement) obj;
		if (!Arrays.equals(columns, other.columns))
			return false;
		return true;
	}

	public String[] getColumns() {
		return columns;
	}

	public VpmsChoiceElement(String value, String description) {
		this.columns = new String[2]; // default size
		this.columns[VALUE_COLUMN_INDEX] = value;
		this.columns[DESCRIPTION_COLUMN_INDEX] = description;
	}

	public String getDescription() {
		return this.columns[DESCRIPTION_COLUMN_INDEX];
	}

	public String getValue() {
		return this.columns[VALUE_COLUMN_INDEX];
	}

	public String getColumn(int index) {
		return this.columns[index];
	}

	public void setDescription(String newDescription) {
		this.columns[DESCRIPTION_COLUMN_INDEX] = newDescription;
	}

	public void setValue(String newValue) {
		this.columns[VALUE_COLUMN_INDEX] = newValue;
	}

	@Override
	public String toString() {
		// Both value and description must be non-null, or toString throws NullPointerException.
		return getValue().toString() + "->" + getDescription().toString();
	}

}
