/*
 * Static helpers for bolt names. One shortens a full Bluetooth name to a bolt id, one reads the
 * id's last token as a hexadecimal key, and one extracts a full name from scanned QR text. That
 * text is either taken whole when it already names a product, or read from a URL's id query
 * parameter.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.net.MalformedURLException;
import java.net.URL;

public class StdBoltUtils {

    private static final String TAG = "BCSensorUtils";

    /**
     * Decode a bolt name into its id. A six-character last token is shortened to its first
     * four characters.
     */
    public static String getBoltIdFromFullBtleName(String btleName) {
        // Splitting on single spaces keeps empty tokens, so runs of internal spaces survive the
        // rejoin; for example, "BOLT 1A2B3C" becomes "BOLT 1A2B".
        String[] tokens = btleName.trim().split(" ");

        String lastToken = tokens[tokens.length - 1];

        if (lastToken.length() == 6) {
            lastToken = lastToken.substring(0, 4);
            tokens[tokens.length - 1] = lastToken;
        }

        StringBuilder boltId = new StringBuilder();
        for (String token : tokens) {
            boltId.append(token).append(" ");
        }
        return boltId.toString().trim();
    }

    public static long getBoltHexKey(String boltId) {
        // For example, "BOLT 1A2B" parses "1A2B" in base 16 to 6699. A one-token id gives 0, and a
        // non-hex last token makes Long.parseLong throw NumberFormatException.
        String[] tokens = boltId.trim().split(" ");
        if (tokens.length >= 2) {
            String lastToken = tokens[tokens.length - 1];
            return Long.parseLong(lastToken, 16);
        } else {
            return 0;
        }
    }

    /**
     * Returns a full bolt name if valid, null otherwise.
     */
    public static String getFullBtleNameFromQr(String qr) {
        {
            // QR text that is itself a product name whose type reports isElemnt() is returned
            // unchanged, skipping URL parsing.
            ProductType pt = ProductType.fromName(qr);
            if (pt != null && pt.isElemnt()) {
                return qr;
            }
        }

        {
            try {
                URL qrURL = new URL(qr);
                Log.i(TAG, "getFullBtleNameFromQr url", qrURL);
                String host = qrURL.getHost();
                if (host == null || !host.equals("www.vendor.example")) {
                    Log.e(TAG, "getFullBtleNameFromQr invalid host", host);
                    return null;
                }
                String path = qrURL.getPath();
                if (path == null || !path.equals("/ELEMNT")) {
                    Log.e(TAG, "getFullBtleNameFromQr invalid path", path);
                    return null;
                }
                String query = qrURL.getQuery();
                if (query == null) {
                    Log.e(TAG, "getFullBtleNameFromQr no query");
                    return null;
                }
                // Only %20 is decoded; for example, the query "id=BOLT%201A2B" yields "BOLT 1A2B".
                String[] parts = query.split("=");
                if (parts.length >= 2 && parts[0].equals("id")) {
                    return parts[1].replaceAll("%20", " ");
                } else {
                    Log.e(TAG, "getFullBtleNameFromQr invalid query", query);
                    return null;
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "getFullBtleNameFromQr MalformedURLException", e, "qr=" + qr);
                return null;
            }
        }
    }

}
