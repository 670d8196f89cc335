/*
 * Subclass of Property that adds no fields or behaviour.
 */
package com.prirofen.tuzimsg.db.table;

public class Id extends Property {
	public Id() {
		
	}
}
