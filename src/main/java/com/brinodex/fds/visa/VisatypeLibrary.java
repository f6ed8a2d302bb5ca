/*
 * JNA library interface that holds integer constants for VISA status codes and boolean values,
 * with no native methods declared.
 */
package com.brinodex.fds.visa;

import com.sun.jna.Library;

public interface VisatypeLibrary extends Library {
	// Base system type definitions
	public static final int _VI_ERROR = (int) 0x80000000;

	// Generic VISA Definitions
	public static final int VI_SUCCESS = (0);
	/**
	 * Shares the value zero with VI_SUCCESS and VI_FALSE, so comparing an int cannot tell these
	 * three apart.
	 */
	public static final int VI_NULL = (0);
	public static final int VI_TRUE = (1);
	public static final int VI_FALSE = (0);
}
