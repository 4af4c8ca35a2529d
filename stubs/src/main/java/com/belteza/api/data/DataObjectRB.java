package com.belteza.api.data;

import java.util.ListResourceBundle;

/**
 * Stand-in for the host program's labels of the data object's sheet properties.
 */
public class DataObjectRB extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] { { "name", "Name" } };
	}
}
