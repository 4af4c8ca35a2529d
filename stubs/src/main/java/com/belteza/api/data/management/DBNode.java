package com.belteza.api.data.management;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host program's project node: the saved state of one data object.
 */
public class DBNode {
	private String tagID = "";
	private final Map<String, String> properties = new HashMap<String, String>();
	private final List<URI> resources = new ArrayList<URI>();

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * Returns a saved property, or "" when it was never set
	 */
	public String getProperty(String key) {
		return properties.getOrDefault(key, "");
	}

	public void addResource(URI uri) {
		resources.add(uri);
	}

	public List<URI> getResources() {
		return resources;
	}
}
