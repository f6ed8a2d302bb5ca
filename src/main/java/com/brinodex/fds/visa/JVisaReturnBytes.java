/*
 * Mutable holder for a byte-array result; the no-argument form leaves it null.
 */
package com.brinodex.fds.visa;

public class JVisaReturnBytes
{
    public byte[] returnBytes;

    public JVisaReturnBytes()
    {
        returnBytes = null;
    }

    public JVisaReturnBytes(byte[] buffer)
    {
        returnBytes = buffer;
    }
}
