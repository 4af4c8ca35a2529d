package com.belteza.api.data.management;

import java.io.File;
import java.net.URI;

/**
 * Stand-in for the host program's project resource: a file that a data object uses.
 */
public class DBResource {
	private final URI uri;

	public DBResource(URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return uri;
	}

	public File getFile() {
		return new File(uri);
	}
}
