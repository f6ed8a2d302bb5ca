/*
 * Keeps one VISA resource-manager session and one instrument session, each held as an int handle
 * in which VI_NULL means not open. listResources and openInstrument first open the resource
 * manager if none is held, while write, read and setTimeout act on the instrument handle. query2
 * and the screenshot methods write a command and then read the reply in chunks, and the screenshot
 * methods store those bytes in a temporary file and return its path. A negative VISA status
 * becomes a JVisaException, except in openInstrument, which returns the status to its caller.
 */
package com.brinodex.fds.visa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * One VISA resource manager session and one instrument session, through the VISA library.
 */
public class JVisaInstrument
{
	/**
	 * Each viRead asks for at most 65,536 bytes, so a larger reply takes several calls.
	 */
	private static final int READ_CHUNK = 64 * 1024;

	/**
	 * The open methods set these handles only on a non-negative status, and the close methods put
	 * VI_NULL back, so closing twice makes no second viClose.
	 */
	private int resourceManager = VisatypeLibrary.VI_NULL;
	private int instrument = VisatypeLibrary.VI_NULL;

	/**
	 * Opens the default resource manager unless this instrument already holds one.
	 */
	public void openDefaultResourceManager()
	{
		if (resourceManager != VisatypeLibrary.VI_NULL)
			return;
		IntByReference session = new IntByReference();
		// On a failed open the field stays VI_NULL, so the next call tries again.
		if (VisaLibrary.INSTANCE.viOpenDefaultRM(session) >= VisatypeLibrary.VI_SUCCESS)
			resourceManager = session.getValue();
	}

	/**
	 * Returns the descriptions of the resources that match a VISA search expression such as "?*".
	 * When nothing is found, the search status is thrown; VisaRulesTest expects 0xBFFF0011 there.
	 */
	public List<String> listResources(String expression) throws JVisaException
	{
		openDefaultResourceManager();
		IntByReference findList = new IntByReference();
		IntByReference count = new IntByReference();
		byte[] description = new byte[VisaLibrary.VI_FIND_BUFLEN];
		int status = VisaLibrary.INSTANCE.viFindRsrc(resourceManager, expression, findList, count, description);
		if (status < VisatypeLibrary.VI_SUCCESS)
			throw new JVisaException(status);
		List<String> resources = new ArrayList<String>();
		// viFindRsrc has already written the first match into description. The loop therefore
		// starts at 1 and fetches the other count-1 matches with viFindNext, so a count of 2 makes
		// one viFindNext call.
		resources.add(Native.toString(description));
		for (int i = 1; i < count.getValue(); i++)
		{
			if (VisaLibrary.INSTANCE.viFindNext(findList.getValue(), description) < VisatypeLibrary.VI_SUCCESS)
				break;
			resources.add(Native.toString(description));
		}
		// The find list is a VISA handle of its own and is closed once the names are copied.
		VisaLibrary.INSTANCE.viClose(findList.getValue());
		return resources;
	}

	/**
	 * Returns the VISA status, VI_SUCCESS (0) when the instrument is open.
	 */
	public long openInstrument(String resource)
	{
		openDefaultResourceManager();
		IntByReference session = new IntByReference();
		// VI_NULL is passed as both the access mode and the open timeout.
		int status = VisaLibrary.INSTANCE.viOpen(resourceManager, resource, VisatypeLibrary.VI_NULL,
				VisatypeLibrary.VI_NULL, session);
		// A failed open leaves the earlier instrument handle in place.
		if (status >= VisatypeLibrary.VI_SUCCESS)
			instrument = session.getValue();
		return status;
	}

	public void closeInstrument()
	{
		if (instrument != VisatypeLibrary.VI_NULL)
			VisaLibrary.INSTANCE.viClose(instrument);
		instrument = VisatypeLibrary.VI_NULL;
	}

	public void closeResourceManager()
	{
		if (resourceManager != VisatypeLibrary.VI_NULL)
			VisaLibrary.INSTANCE.viClose(resourceManager);
		resourceManager = VisatypeLibrary.VI_NULL;
	}

	public void setTimeout(int timeout)
	{
		// VI_ATTR_TMO_VALUE is the I/O timeout in milliseconds. In VisaRulesTest, a 300 ms timeout
		// makes a read that gets no reply fail with 0xBFFF0015.
		VisaLibrary.INSTANCE.viSetAttribute(instrument, VisaLibrary.VI_ATTR_TMO_VALUE, timeout);
	}

	public void write(String command) throws JVisaException
	{
		// The bytes use the platform default charset, and no terminator is added, so the command
		// goes out exactly as given.
		byte[] bytes = command.getBytes();
		int status = VisaLibrary.INSTANCE.viWrite(instrument, bytes, bytes.length, new IntByReference());
		if (status < VisatypeLibrary.VI_SUCCESS)
			throw new JVisaException(status);
	}

	/**
	 * Writes the command and returns the whole reply's bytes unchanged.
	 */
	public byte[] query2(String command) throws JVisaException
	{
		write(command);
		// With Integer.MAX_VALUE the byte cap never stops the loop in practice, so reading ends
		// only when viRead returns a status other than VI_SUCCESS_MAX_CNT.
		return read(Integer.MAX_VALUE);
	}

	public String XDSScreenshots(String command, int maxBytes) throws JVisaException
	{
		write(command);
		// maxBytes caps the saved reply. With 100,000, for example, the reads take 65,536 bytes
		// and then 34,464, and anything more that the device sends is left unread.
		return saveToTempFile(read(maxBytes));
	}

	public String othersScreenshots(String command) throws JVisaException
	{
		// Reads the whole reply with no cap, unlike XDSScreenshots.
		return saveToTempFile(query2(command));
	}

	/**
	 * Reads until the reply ends or maxBytes have come.
	 */
	private byte[] read(int maxBytes) throws JVisaException
	{
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[READ_CHUNK];
		IntByReference count = new IntByReference();
		int status;
		// VI_SUCCESS_MAX_CNT means viRead filled the requested count before the message ended, so
		// more may follow. Any other success status ends the reply.
		do
		{
			// Math.min asks for no more than the remaining allowance. With maxBytes 100,000 and
			// 65,536 bytes already read, the second call asks for 34,464.
			status = VisaLibrary.INSTANCE.viRead(instrument, buffer,
					Math.min(buffer.length, maxBytes - reply.size()), count);
			if (status < VisatypeLibrary.VI_SUCCESS)
				throw new JVisaException(status);
			// Only the count that viRead reports is copied, because the rest of the buffer may
			// hold bytes from an earlier chunk.
			reply.write(buffer, 0, count.getValue());
		}
		while (status == VisaLibrary.VI_SUCCESS_MAX_CNT && reply.size() < maxBytes);
		return reply.toByteArray();
	}

	private static String saveToTempFile(byte[] bytes) throws JVisaException
	{
		try
		{
			// A null suffix gives the name a ".tmp" ending in the default temp folder. The file is
			// not deleted here, so the caller owns it.
			File file = File.createTempFile("screenshot", null);
			Files.write(file.toPath(), bytes);
			return file.getAbsolutePath();
		}
		catch (IOException e)
		{
			// An I/O failure is reported as a JVisaException that carries only the message.
			throw new JVisaException(e.getMessage());
		}
	}
}
