/*
 * Validates a password string through one static native call that returns a boolean.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxCredentialValidationUtils {
       
    public  native static boolean   validate_password               (String password);
        
}
