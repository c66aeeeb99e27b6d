/*
 * A static native getter and setter for the decimal separator character. They take no instance, so
 * one setting serves every caller.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxFormat {
       
    public  native static char      get_decimal_separator           ();
    public  native static void      set_decimal_separator           (char decimal_separator);
        
}
