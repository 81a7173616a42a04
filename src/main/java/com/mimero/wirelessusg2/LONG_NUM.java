/*
 * Holds a long length value and an int count, both starting at zero.
 */
package com.mimero.wirelessusg2;

public class LONG_NUM {
	
	public long ulLength;
	public int nLen;
	
	public LONG_NUM()
	{
		ulLength = 0;
		nLen=0;		
	}

}
