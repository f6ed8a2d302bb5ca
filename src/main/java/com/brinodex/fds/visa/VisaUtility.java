/*
 * Static facade over one shared JVisaInstrument, serving a single connection at a time. getUsb and
 * getNet list resources filtered by name prefix. connect opens the default resource manager and an
 * instrument, query, queryByte and write then act on that open instrument, and disconnect closes
 * both. Errors in these calls are printed and turned into null, an empty array or a no-op instead
 * of being thrown.
 */
package com.brinodex.fds.visa;

import java.util.ArrayList;
import java.util.List;

public class VisaUtility
{

	private static JVisaInstrument instr = new JVisaInstrument();

	/**
	 * Keeps names starting with USB0::; returns an empty list if listing throws a JVisaException.
	 */
	public static List<String> getUsb()
	{
		List<String> resourcesList = new ArrayList<String>();
		List<String> allResources = new ArrayList<String>();
		try
		{
			instr.openDefaultResourceManager();
			allResources = instr.listResources("?*");
			System.out.println(allResources);
			for (int i = 0; i < allResources.size(); i++)
			{
				if (allResources.get(i).startsWith("USB0::"))
				{
					resourcesList.add(allResources.get(i));
				}
			}
		}
		catch (JVisaException e)
		{
			e.printStackTrace();
		}
		return resourcesList;
	}

	/**
	 * Same as getUsb, but keeps names starting with TCPIP.
	 */
	public static List<String> getNet()
	{
		List<String> resourcesList = new ArrayList<String>();
		List<String> allResources = new ArrayList<String>();
		try
		{
			instr.openDefaultResourceManager();
			allResources = instr.listResources("?*");
			System.out.println(allResources);
			for (int i = 0; i < allResources.size(); i++)
			{
				if (allResources.get(i).startsWith("TCPIP"))
				{
					resourcesList.add(allResources.get(i));
				}
			}
		}
		catch (JVisaException e)
		{
			e.printStackTrace();
		}
		return resourcesList;
	}

	/**
	 * Returns the value from openInstrument; exceptions here are not caught, unlike the other
	 * methods.
	 */
	public static long connect(String resource)
	{
		instr.openDefaultResourceManager();
		return instr.openInstrument(resource);
	}

	public static void disconnect()
	{
		instr.closeInstrument();
		instr.closeResourceManager();
	}

	public static void setTimeout(int timeout){
		instr.setTimeout(timeout);
	}

	/**
	 * Requires a prior connect; returns the stripped reply, or null when there is no reply or the
	 * query fails.
	 */
	public static String query(String command)
	{
		String response = null;
		try
		{
			byte[] rs = instr.query2(command);
			if (null != rs)
			{
				response = UtilityMethods.strip(new String(rs));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}


	/**
	 * 专为byte[]而开携的，所以不再做 trim 了
	 */
	public static byte[] queryByte(String command){
		// Returns the raw reply bytes without stripping. When the reply is null or the query
		// throws, it returns an empty array, never null.
		try {
			byte[] rs = instr.query2(command);
			if (null != rs)
				return rs;
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("queryByte:" + e.getMessage());
			return new byte[0];
		}
		return new byte[0];
	}

	public static void write(String command)
	{
		try
		{
			instr.write(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
