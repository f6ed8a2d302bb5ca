/*
 * Mutable holder that wraps a single Number result in a public field.
 */
package com.brinodex.fds.visa;

public class JVisaReturnNumber
{
    public Number returnNumber;
        
    public JVisaReturnNumber(Number aNumber)
    {
        returnNumber = aNumber;
    }
}
