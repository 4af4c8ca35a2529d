package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

/**
 * Stand-in for the host program's service type of a data tool: the calls the host makes on it.
 */
public interface DataObjectHandlerInterface {
	/** Whether the tool handles this object */
	boolean supports(DataObject object);

	void unload(DataObject object);

	/** Rebuilds an object from a saved node, or returns null when the node is not the tool's */
	DataObject createObjectDBNode(DBNode node);

	boolean isWorldWindOnly();
}
