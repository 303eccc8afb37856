/*
 * Checks a MAC address string and turns it into twelve hex digits with no separators.
 */
package fit.knowhatodo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HardwareUtils {
    private HardwareUtils() {
        // Non-instantiable
    }

    /**
     * Accepts six groups of one or two hex digits split by dots, colons or hyphens, even mixed,
     * and keeps letter case, so "a:b:0c:1D:2e:3F" becomes "0a0b0c1D2e3F".
     */
    public static String normalizeMacAddress(String address) {
        Pattern pattern = Pattern.compile("^([0-9A-Fa-f]{1,2}[.:-]){5}([0-9A-Fa-f]{1,2})$");
        Matcher matcher = pattern.matcher(address);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("The address[" + address + "] is NOT a mac address");
        }
        // Pad single-digit groups with a leading zero, then drop the separators
        return address.replaceAll("\\b\\w\\b", "0$0").replaceAll("[.:-]", "");
    }
}
