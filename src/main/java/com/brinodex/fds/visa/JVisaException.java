/*
 * Carries an error either as a text message or as a numeric status; getMessage returns only the
 * text, which stays empty when built from a status.
 */
package com.brinodex.fds.visa;

public class JVisaException extends Exception
{
    long status;
    String message = "";

    JVisaException()
    {
    }

    public JVisaException(String aMessage)
    {
        message = aMessage;
    }

    public JVisaException(long aStatus)
    {
        status = aStatus;
    }

    @Override
    public String getMessage()
    {
        return message;
    }
}
