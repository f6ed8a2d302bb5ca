/*
 * Holds a string result, trimmed when one is given, plus a byte buffer that no constructor sets.
 */
package com.brinodex.fds.visa;

public class JVisaReturnString
{
    public String returnString;
    public byte[] buffer;

    public JVisaReturnString()
    {
        returnString = "";
    }

    public JVisaReturnString(String aString)
    {
        returnString = aString.trim();
    }
}
