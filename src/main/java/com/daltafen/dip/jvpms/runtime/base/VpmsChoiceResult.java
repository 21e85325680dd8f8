package com.daltafen.dip.jvpms.runtime.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The result of the Choice VPMS instruction.
 */
public class VpmsChoiceResult extends VpmsResult implements Serializable {

    /* Required for Serializable objects */
    private static final long serialVersionUID = -903912046228743397L;

    /* Init */
    private static final int DEFAULT_NUMBER_OF_ROWS = 10;

    private static final int DEFAULT_NUMBER_OF_COLUMNS = 2;

    /**
     * Empty result object.
     */
    public static final VpmsChoiceResult EMPTY = new VpmsChoiceResult();

    /**
     * Names of columns in the drop out list.
     */
    public String[] columnNames;

    /* Elements of the list, one per distinct value */
    private List<VpmsChoiceElement> elements;

    /* All added elements, including duplicate values */
    private List<VpmsChoiceElement> unfilteredElements;

    /*
     * Elements by value (used to filter out duplicate values)
     */
    private Map<String, VpmsChoiceElement> elementMap = new HashMap<String, VpmsChoiceElement>();

    /*
     * Constructors
     */

    /**
     * Default constructor.
     */
    public VpmsChoiceResult() {
        super();
        init(DEFAULT_NUMBER_OF_COLUMNS, DEFAULT_NUMBER_OF_ROWS);
    }

    /**
     * Constructor.
     * 
     * @param cols
     *            Number of columns
     * @param initialSize
     *            Estimate of number of entries in drop out list
     */
    public VpmsChoiceResult(int cols, int initialSize) {
        super();
        init(cols, initialSize);
    }

    /**
     * Both lists get the same capacity hint, and the column name array starts with all entries
     * null.
     */
    private void init(int cols, int initialSize) {
        this.elements = new ArrayList<VpmsChoiceElement>(initialSize);
        this.unfilteredElements = new ArrayList<VpmsChoiceElement>(initialSize);
        this.columnNames = new String[cols];
    }

    /**
     * Add a new element to the list of elements.
     * 
     * @param value The value of element.
     * @param desc The displayed description of element.
     */
    public void add(String value, String desc) {
        // Delegates so that duplicate filtering happens in one place.
        add(new VpmsChoiceElement(value, desc));
    }

    /**
     * Add a new element to the list of elements.
     * 
     * @param element the {@link VpmsChoiceElement}
     */
    public void add(VpmsChoiceElement element) {
        // Only the first element seen for a value enters the filtered list and the map; a later
        // element with the same value is kept only in the unfiltered list, so the filtered list
        // keeps first-seen order.
        if (!elementMap.containsKey(element.getValue())) {
            this.elements.add(element);
            this.elementMap.put(element.getValue(), element);
        }
        this.unfilteredElements.add(element);
    }

    /**
     * Returns a list of VpmsChoiceElements objects.
     * 
     * @return List of VpmsChoiceElement(s)
     */
    public List<VpmsChoiceElement> getElements() {
        // The live list is returned, so changes made by callers bypass the duplicate filter and
        // the value map.
        return elements;
    }

    /**
     * Does nothing; the elements cannot be replaced.
     * 
     * @param elements the list of elements
     */
    public void setElements(List<VpmsChoiceElement> elements) {
    }

    /**
     * Same as {@link #getElements()}.
     * 
     * @return a list of VpmsChoiceElements objects
     */
    public List<VpmsChoiceElement> getList() {
        return getElements();
    }

    /**
     * Returns a list of VpmsChoiceElements objects. This list may contain
     * duplicates of the same value.
     * 
     * @return List of VpmsChoiceElement(s)
     */
    public List<VpmsChoiceElement> getListUnfiltered() {
        return unfilteredElements;
    }

    /*
     * Get an iterator for the elements in the drop out list
     */
    Iterator<VpmsChoiceElement> iterator() {
        return elements.iterator();
    }

    /**
     * Returns the VpmsChoiceElement object whose value is the same as the value
     * returned by the Compute VPMS instruction.
     * 
     * @param selectedValue the result of a compute VPMS statement
     * @return VpmsChoiceElement whose value matches supplied compute result
     */
    public VpmsChoiceElement getSelectedElement(VpmsComputeResult selectedValue) {
        // An error result matches nothing, because a null value always yields null below.
        return getSelectedElement(selectedValue.isError() ? null : selectedValue.getResult());
    }

    /**
     * Returns the VpmsChoiceElement object whose value is the same as the
     * supplied value.
     * 
     * @param selectedValue a value
     * @return VpmsChoiceElement whose value matches supplied value.
     */
    public VpmsChoiceElement getSelectedElement(String selectedValue) {
        // A null value never matches, even if an element was added with a null value.
        if (selectedValue != null) {
            // Linear scan of the filtered list rather than a map lookup; with duplicates the first
            // added element is the one returned.
            for (VpmsChoiceElement e : this.elements) {
                if (e.getValue().equals(selectedValue)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Returns a String representation of the object
     * 
     * @return a String representation of the object
     */
    @Override
    public String toString() {
        return getElements().toString();
    }

}
