/*
 * Normalizes an instrument's text reply: it removes CR and LF, cuts the text from the first "->",
 * and rewrites scientific notation as a plain decimal.
 */
package com.brinodex.fds.visa;

import java.math.BigDecimal;

public class UtilityMethods
{
    public static String strip(String rp)
    {
        if (null == rp)
            return rp;
        rp = rp.replace("\r", "").replace("\n", "");
        // 去掉 "->" 及其之后的内容
        int i = rp.indexOf("->");
        // Because the test is i > 0, a reply that begins with "->" is kept whole.
        if (i > 0)
        {
            rp = rp.substring(0, i);
        }

        try
        {
            // For example, "1.5E+3" becomes "1500"; text that contains E- but is not a number
            // fails to parse and is returned unchanged.
            if(rp.toUpperCase().contains("E+") || rp.toUpperCase().contains("E-")){
                BigDecimal bigDecimal = new BigDecimal(rp);
                return bigDecimal.toPlainString();
            }
        }
        catch (Exception e)
        {
            return rp;
        }

        return rp;
    }
}
