/*
 * Holds a dialog's title, description and right-button text, set by the constructor.
 */
package com.google.zxing.client.android;

public class DialogLanguage {

    public String title="";
    public String desc = "";
    public String rbtn="";

    public DialogLanguage(String t,String d,String lbtn,String rb)
    {
        title = t;
        desc = d;
        rbtn = rb;
    }
}
