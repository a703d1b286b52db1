/*
 * keyStr[i] pairs with valStr[i] as one row; testTime is a separate field.
 */
package com.zz.testengine.pdf;

/**
 * One table of the PDF report, passed as JSON: a title and parallel key/value rows.
 */
public class PDFDataModel {
    public String title;
    public String[] keyStr;
    public String[] valStr;
    public String testTime;
}
