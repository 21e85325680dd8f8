package com.daltafen.dip.jvpms.runtime.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class VpmsAbstractBaseSession implements IVpmsBaseSession {

	private static final String VPMS_DEFAULT = ".DEFAULT";
	private static final String PROPERTIES_PSEUDO_ATTRIBUTE = "$PROPERTIES";
	private static final String ATTRIBUTES_PSEUDO_ATTRIBUTE = "$ATTRIBUTES";

	// The .vpm file from which this session was loaded. Only used for information.
	protected transient String filename;

	@Override
	public String getFilename() {
		return filename;
	}

	public String[] getAttributeNames() {
		List<String> list = computeAttributeNames();
		return list.toArray(new String[list.size()]);
	}

	@Override
	public String[] getPropertyNames() {
		List<String> list = computePropertyNames();
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Attribute names come from choices of the $ATTRIBUTES pseudo-attribute, in returned order.
	 */
	public List<String> computeAttributeNames() {
		VpmsChoiceResult result = getChoice(ATTRIBUTES_PSEUDO_ATTRIBUTE);
		List<String> answer = new LinkedList<String>();
		for (Iterator<VpmsChoiceElement> iterator = result.iterator(); iterator.hasNext();) {
			VpmsChoiceElement e = iterator.next();
			answer.add(e.getValue());
		}
		return answer;
	}

	private List<String> computePropertyNames() {
		VpmsChoiceResult result = getChoice(PROPERTIES_PSEUDO_ATTRIBUTE);
		List<String> answer = new LinkedList<String>();
		for (Iterator<VpmsChoiceElement> iterator = result.iterator(); iterator.hasNext();) {
			VpmsChoiceElement e = iterator.next();
			answer.add(e.getValue());
		}
		return answer;
	}

	/**
	 * Only records the path; subclasses do the actual loading.
	 */
	@Override
	public void load(String pathname) throws VpmsLoadFailedException {
		this.filename = pathname;

	}

	/**
	 * Computes repeatedly; each missing field is filled from its .DEFAULT value until the compute
	 * succeeds or no default can be set.
	 */
	@Override
	public VpmsComputeResult computeUsingDefaults(String name) {
		Set<String> recursiveSet = new HashSet<String>();
		VpmsComputeResult result;
		// Each pass sets one more attribute; the shared set stops the loop if the same field is
		// reported missing again.
		while ((result = compute(name)).isFieldMissing() && setUnknownDefault(result.getRefField(), recursiveSet))
			;
		return result;
	}

	/**
	 * Recursive method of setting the values of objects for which the default value
	 * is used.
	 * 
	 * @param attribute
	 *            The attribute to set the default value for
	 * @param recursiveSet
	 *            The upper-cased attributes already visited, to stop endless recursion
	 * @return true if the value of the attribute was set; false otherwise
	 */
	private boolean setUnknownDefault(String attribute, Set<String> recursiveSet) {
		VpmsComputeResult res;
		String attrib = attribute.toUpperCase();
		if (recursiveSet.contains(attrib)) {
			return false;
		}
		recursiveSet.add(attrib);

		// A default that itself references a missing field gets that field filled first, then is
		// recomputed.
		while ((res = compute(attribute + VPMS_DEFAULT)).isFieldMissing()) { // looking for default value
			if (setUnknownDefault(res.getRefField(), recursiveSet)) { // there was an unknown default value containing
				// another one (repeat)
			} else
				return false; // unknown value is not known in default's expansion
		}

		if (!res.isError()) // default value was known (no error occurred while reading default value)
		{
			setAttribute(attribute, res.getResult()); // set the value
			return true;
		} else
			return false; // an error occurred
	}

}
