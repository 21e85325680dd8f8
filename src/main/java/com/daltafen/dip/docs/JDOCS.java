package com.daltafen.dip.docs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for accessing the docs DLLs from a java program 
 *
 */

public class JDOCS
{
    /*
     *  Native conversion of the given XML bytes into a PDF.
     *  Returns null if the conversion fails.
     */
    private native static byte[] getBA_Long(byte[] xml, long length, boolean show, boolean debug);

   
    private boolean showDialog;
    private boolean useDebugMode;

    /**
     * Basic Constructor
     */
    public JDOCS() 
    {
        // Both flags default to false; they are passed unchanged to every native call.
        this.showDialog = false;
        this.useDebugMode = false;
        
    }
    /**
     * Constructor with parameters
     */
    public JDOCS(boolean showDialog, boolean useDebugMode) 
    {
        this.showDialog = showDialog;
        this.useDebugMode = useDebugMode;
    }
    /**
     * Load the native document class library 
     */
    static 
    {
        // The static block runs once when the class is first loaded, so a missing library fails
        // that first use with an UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("docsrt32");
    }

    /**
     * This method sends a string object to method native getBA_Long 
     * which returns a byte array containing an PDF
     * 
     * @param xml  String to convert to PDF
     * @return  byte[] or null if the conversion fails
     */
    public byte[] generatePDF(String xml) 
    {
        // getBytes() uses the platform default charset, so the bytes handed to the native call
        // depend on the JVM's locale settings.
        byte[] xmlBytes = xml.getBytes();
        return getBA_Long(xmlBytes, xmlBytes.length, showDialog, useDebugMode);
    }

    /**
     * This method reads the XML file and sends its bytes to method native
     * getBA_Long which returns a byte array containing a PDF
     * 
     * @param xml  XMLfile to convert to PDF
     * @return  byte[] or null if the conversion fails
     */
    public byte[] generatePDF(File xml) throws FileNotFoundException, IOException 
    {
        // The file length is cast to int, so the whole file is read into one array; files of 2 GB
        // or more cannot be held this way.
        long length = xml.length();
        FileInputStream s =  new FileInputStream(xml);
        byte[] b = new byte[(int)length];
        // A single read call is not guaranteed to fill the array, so the trailing bytes may stay
        // zero while the full length is still passed on.
        try {
            s.read(b);
        } finally {
            s.close();
        }
        return getBA_Long(b, b.length, showDialog, useDebugMode);
    } 

    /**
     * This method reads the XML file, converts it with method native
     * getBA_Long and writes the resulting PDF to the output file
     * 
     * @param fileIn First parameter: XML file
     * @param fileOut Second parameter: PDF file
     * @return true if the PDF was written, false if the conversion failed 
     */
    public boolean generatePDF(String fileIn, String fileOut) throws FileNotFoundException, IOException 
    {
        File xml = new File(fileIn);
        long length = xml.length();
        FileInputStream s =  new FileInputStream(xml);
        byte[] b = new byte[(int)length];
        try {
            s.read(b);
        } finally {
            s.close();
        }
        // Null from the native call is the only failure signal; the output file is created only
        // after a non-null result.
        byte[] pdf = getBA_Long(b, b.length, showDialog, useDebugMode);
        if (pdf == null) {
            return false;
        }
        // Write the PDF.
        FileOutputStream outFile = new FileOutputStream(fileOut);
        try {
            outFile.write(pdf);
        } finally {
            outFile.close();
        }
        s.close();
        return true;
    } 

    public boolean getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean getUseDebugMode() {
        return useDebugMode;
    }

    public void setUseDebugMode(boolean useDebugMode) {
        this.useDebugMode = useDebugMode;
    }
}
