/*
 * Command-line test harness for USB instruments, built on one static JVisaInstrument that most
 * helpers share. listResources opens the default resource manager and keeps the resources named
 * with the USB0:: prefix. The query, write and screenshot helpers open an instrument and run one
 * command, then close the instrument and the resource manager in a finally block. loop starts
 * three endless threads, each with its own instrument: two repeatedly query the first two USB
 * resources, and the third lists all resources.
 */
package com.brinodex.fds.visa;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Usbtmc
{

	/**
	 * Shared by listResources, write, query and the screenshot helpers, which open and close it in
	 * turn, so their calls must not overlap.
	 */
	private static JVisaInstrument instr = new JVisaInstrument();

	public static void main(String[] args)
	{
		name();
	}
	
	public static void name(){
		try
		{
			List<String> resourceLists = Usbtmc.listResources();
			// Sends the identity query (*idn?) to the first USB resource. With none found, get(0)
			// throws IndexOutOfBoundsException and the catch below prints it.
			Usbtmc.query(resourceLists.get(0), "*idn?");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 压力测试
	 */
	public static void loop()
	{
		try
		{
			final List<String> resourcesList = Usbtmc.listResources();
			Thread firstQueryThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Each stress thread builds its own instrument instead of using the static
					// one.
					JVisaInstrument instr = new JVisaInstrument();
					while (true)
					{
						try
						{
							// The instrument is opened before each query and closed in finally, so
							// every pass repeats the full open, query and close cycle.
							instr.openInstrument(resourcesList.get(0));
							byte[] rs = instr.query2("*idn?");
							String response = null;
							if (null != rs)
							{
								response = UtilityMethods.strip(new String(rs));
							}
							System.out.println("response111:" + response);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							instr.closeInstrument();
						}
					}
				}
			});
			firstQueryThread.start();
			Thread secondQueryThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					JVisaInstrument instr = new JVisaInstrument();
					while (true)
					{
						try
						{
							// Same cycle against the second USB resource. With fewer than two USB
							// resources, every pass throws and prints a stack trace.
							instr.openInstrument(resourcesList.get(1));
							byte[] rs = instr.query2("*idn?");
							String response = null;
							if (null != rs)
							{
								response = UtilityMethods.strip(new String(rs));
							}
							System.out.println("response222:" + response);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							instr.closeInstrument();
						}
					}
				}
			});
			secondQueryThread.start();
			Thread listThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					JVisaInstrument instr = new JVisaInstrument();
					while (true)
					{
						try
						{
							// Lists every resource matching ?* on each pass, without the USB0::
							// filter that listResources applies.
							List<String> allResources = instr.listResources("?*");
							System.out.println(allResources);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							instr.closeInstrument();
						}
					}
				}
			});
			listThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void testXDSScreenShots()
	{
		try
		{
			// A null resource makes XDSScreenshots fall back to the first USB resource.
			Usbtmc.XDSScreenshots(null, ":DATA:WAVE:SCREen:BMP?");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void testOtherScreenShots()
	{
		try
		{
			String response = Usbtmc.otherScreenshots("HCOPy:SDUMp:DATA?");
			System.out.println("response:" + response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the USB0:: resource names in the order they were listed; if listing throws a
	 * JVisaException, the stack trace is printed and an empty list is returned. The resource
	 * manager opened here stays open.
	 */
	public static List<String> listResources()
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
	 * Opens the resource manager and the instrument, then sends the command. Both are closed in
	 * finally even if a step threw, and errors are printed rather than rethrown.
	 */
	public static void write(String resource, String command)
	{
		try
		{
			instr.openDefaultResourceManager();
			instr.openInstrument(resource);
			instr.write(command);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				instr.closeInstrument();
				instr.closeResourceManager();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the reply after UtilityMethods.strip has removed line breaks and any "->" suffix.
	 * Returns null when the query yields no bytes or fails.
	 */
	private static String query(String resource, String command)
	{
		String response = null;
		try
		{
			instr.openDefaultResourceManager();
			instr.openInstrument(resource);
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
		finally
		{
			try
			{
				instr.closeInstrument();
				instr.closeResourceManager();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		System.out.println("response:" + response);
		return response;
	}

	private static String XDSScreenshots(String resource, String command)
	{
		String response = null;
		try
		{
			instr.openDefaultResourceManager();
			if (resource == null)
			{
				instr.openInstrument(listResources().get(0));
			}
			else
			{
				instr.openInstrument(resource);
			}
			// Times the capture in milliseconds and prints the elapsed total to standard error.
			Long st = System.currentTimeMillis();
			response = instr.XDSScreenshots(command, 1024 * 2000);
			Long ed = System.currentTimeMillis();
			System.err.println("total:" + (ed - st));
			if (null != response)
			{
				try
				{
					// The returned string is treated as a file path and that file is deleted, so
					// the caller receives the path of a file that has been removed. A deletion
					// exception replaces the result with an error message.
					File png = new File(response);
					png.delete();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					response = "读取文件截图出错";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				instr.closeInstrument();
				instr.closeResourceManager();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		System.out.println("response:" + response);
		return response;
	}

	/**
	 * Captures repeatedly with a 200 ms pause, deleting each returned file. The loop ends only
	 * when an exception escapes it, and then finally closes the instrument and the resource
	 * manager.
	 */
	private static void XDSScreenshotsLoop(String command)
	{
		try
		{
			instr.openInstrument(listResources().get(0));

			while (true)
			{
				Long st = System.currentTimeMillis();
				String response = instr.XDSScreenshots(command, 1024 * 2000);
				Long ed = System.currentTimeMillis();
				System.err.println("total:" + (ed - st));
				System.out.println("response:" + response);
				if (null != response)
				{
					try
					{
						File png = new File(response);
						png.delete();
					}
					catch (Exception e2)
					{
						response = "读取文件截图出错";

					}
				}
				Thread.sleep(200);

			}
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
		finally
		{
			try
			{
				instr.closeInstrument();
				instr.closeResourceManager();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the othersScreenshots reply for the first USB resource unchanged, or null on
	 * failure. It relies on the resource manager that listResources opened and closes it in
	 * finally.
	 */
	private static String otherScreenshots(String command)
	{
		String response = null;
		try
		{
			instr.openInstrument(listResources().get(0));
			Long st = System.currentTimeMillis();
			response = instr.othersScreenshots(command);
			Long ed = System.currentTimeMillis();
			System.err.println("total:" + (ed - st));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				instr.closeInstrument();
				instr.closeResourceManager();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return response;
	}
}
