/*
 * Converts between 16-bit Bluetooth short codes and full UUID strings built on the base UUID
 * suffix.
 */
package com.zendeto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UUIDMethods {
    private static final String baseBluetoothUuidPostfix = "0000-1000-8000-00805F9B34FB";
    private static final String baseBluetoothUuidRegex   = "0000([0-9A-Z]{4})-0000-1000-8000-00805F9B34FB";
    
    private static String uuidStringFromShortCode16(String shortCode){
        return("0000" + shortCode + "-" + baseBluetoothUuidPostfix);
    }
    
    public static String toUuidString(String shortUUID){
        // "180D" becomes "0000180D-0000-1000-8000-00805F9B34FB", while strings of any other length
        // come back unchanged.
        if(shortUUID.length() == 4){
            return(uuidStringFromShortCode16(shortUUID));
        }
        return(shortUUID);
    }
    
    public static String toShort(String longUUID){
        String upperUUID = longUUID.toUpperCase();
        
        // A UUID outside the base range comes back whole but upper-cased.
        if(upperUUID.indexOf(baseBluetoothUuidPostfix) > -1){
            Matcher res = Pattern.compile(baseBluetoothUuidRegex).matcher(upperUUID);
            
            if(res.find()){
                upperUUID = res.group(1);
            }
        }
        return(upperUUID);
    }
}
