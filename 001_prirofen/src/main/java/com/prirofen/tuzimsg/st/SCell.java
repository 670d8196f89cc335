/*
 * Plain holder for cell identity numbers.
 */
package com.prirofen.tuzimsg.st;

public class SCell 
{
	public int CID;
	public int LAC;
	public int MCC;
	public int MNC;
	public int MCCMNC;
}
