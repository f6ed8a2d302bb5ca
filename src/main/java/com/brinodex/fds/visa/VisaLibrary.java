package com.brinodex.fds.visa;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * JNA binding of the VISA C library (library name "visa"): only the functions that
 * JVisaInstrument calls. ViSession, ViUInt32 and ViFindList are 32-bit, ViStatus is signed
 * 32-bit, ViAttrState is 64-bit.
 */
public interface VisaLibrary extends VisatypeLibrary {
	/**
	 * This is loaded once, on first use of the interface. If the "visa" library is missing, it
	 * fails here.
	 */
	VisaLibrary INSTANCE = Native.load("visa", VisaLibrary.class);

	public static final int VI_SUCCESS_MAX_CNT = 0x3FFF0006;
	public static final int VI_ATTR_TMO_VALUE = 0x3FFF001A;
	/**
	 * This is the size of the description buffers passed to viFindRsrc and viFindNext.
	 */
	public static final int VI_FIND_BUFLEN = 256;

	int viOpenDefaultRM(IntByReference vi);

	int viFindRsrc(int sesn, String expr, IntByReference findList, IntByReference retCnt, byte[] desc);

	int viFindNext(int findList, byte[] desc);

	int viOpen(int sesn, String name, int mode, int timeout, IntByReference vi);

	int viClose(int vi);

	int viSetAttribute(int vi, int attrName, long attrValue);

	int viWrite(int vi, byte[] buf, int cnt, IntByReference retCnt);

	int viRead(int vi, byte[] buf, int cnt, IntByReference retCnt);
}
