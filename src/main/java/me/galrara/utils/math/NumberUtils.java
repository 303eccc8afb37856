/*
 * Parses strings into numbers with fallback defaults, does rounding, addition and subtraction
 * through BigDecimal, and formats values with an explicit plus sign. The valueOf and round helpers
 * catch every exception, print it and return the caller's default, so null or malformed input
 * gives defVal.
 */
package me.galrara.utils.math;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {
    public static int valueOf(String value, int defVal) {
        try {
            // Integer.valueOf accepts an optional sign but no spaces or decimal point, so " 12"
            // and "1.5" both return defVal.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defVal;
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
    
    public static long valueOf(String value, long defVal) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defVal;
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
    
    public static float valueOf(String value, float defVal) {
        try {
            // Float.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN"
            // and "Infinity".
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defVal;
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
    
    public static double valueOf(String value, double defVal) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defVal;
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
    
    public static boolean isFloat(String value) {
        try {
            // The null comparison is always true once parsing succeeds. Only NumberFormatException
            // is caught, so a null value throws NullPointerException to the caller.
            return Float.valueOf(value) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    public static float round(String value, int scale, float defVal) {
        try {
            BigDecimal bigDecimal = new BigDecimal(value);
            // ROUND_HALF_UP at the given scale turns "2.345" at scale 2 into 2.35, which is then
            // converted to the nearest float.
            bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return bigDecimal.floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defVal;
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
    
    public static float round(float value, int scale, float defVal) {
        try {
            // new BigDecimal(float) keeps the exact binary value of the float, so a float stored
            // slightly below a decimal half rounds down.
            BigDecimal bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return bigDecimal.floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defVal;
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
    
    public static float add(float a, float b) {
        // Each float converts exactly, so the sum is exact until it is rounded once back to float.
        BigDecimal one = new BigDecimal(a);
        BigDecimal two = new BigDecimal(b);
        return one.add(two).floatValue();
    }
    
    public static float sub(float a, float b) {
        BigDecimal one = new BigDecimal(a);
        BigDecimal two = new BigDecimal(b);
        return one.subtract(two).floatValue();
    }
    
    public static String signedFormat(int value, boolean ensureSigned) {
        // Positive values get a "+", zero gets one only when ensureSigned is true, and negative
        // values keep their own "-": 5 gives "+5", 0 gives "0" or "+0", and -3 gives "-3".
        return (value > 0 || (ensureSigned && value == 0)) ? "+" + value : value + "";
    }
    
    public static String signedFormat(long value, boolean ensureSigned) {
        return (value > 0 || (ensureSigned && value == 0)) ? "+" + value : value + "";
    }
    
    public static String signedFormat(float value, boolean ensureSigned) {
        return (value > 0 || (ensureSigned && value == 0)) ? "+" + value : value + "";
    }
    
    public static String signedFormat(double value, boolean ensureSigned) {
        return (value > 0 || (ensureSigned && value == 0)) ? "+" + value : value + "";
    }
    
	public static String signedFormat(String src, boolean ensureSigned) {
		// Matches any spelling of zero, with an optional sign, any run of zeros and an optional
		// point followed by zeros. It also matches an empty string or a lone "." or "-".
		Pattern p = Pattern.compile("^(\\-|\\+)?0*(\\.0*)?$");
		Matcher m = p.matcher(src);
		if (m.matches()) {
		    // Any zero spelling, including "-0" and "0.00", is normalised to plain "0" or "+0".
		    return ensureSigned ? "+0" : "0";
		}
		// For other text, ensureSigned has no effect: text without a leading sign gets "+"
		// prepended and is not checked to be a number, so "5" gives "+5", "-5" stays as it is, and
		// "abc" gives "+abc".
		return !src.startsWith("+") && !src.startsWith("-") ? "+" + src : src;
	}
    
}
