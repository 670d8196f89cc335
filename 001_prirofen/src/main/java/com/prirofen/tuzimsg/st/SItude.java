/*
 * Plain holder for coordinates kept as strings.
 */
package com.prirofen.tuzimsg.st;

public class SItude 
{
	public String latitude;
	public String longitude;
}
