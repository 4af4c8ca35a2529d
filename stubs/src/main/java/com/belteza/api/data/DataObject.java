package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Vec4;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host program's data object: one loaded data set with its name, resources,
 * property sheet and history.
 */
public class DataObject {
	/** The host's current selection, shared by all objects; the first one leads it */
	public static final List<DataObject> selectedObjects = new CopyOnWriteArrayList<DataObject>();

	protected final BundleContext context;
	protected String name;
	protected ImageIcon icon;
	protected boolean enabled = true;
	protected List<DBResource> resources = new ArrayList<DBResource>();
	protected float diameter;
	protected PropertySheetPanel sheet = new PropertySheetPanel();
	/** The states kept before each change while history tracking is on */
	protected final List<DBNode> history = new ArrayList<DBNode>();
	private boolean historyTracking;
	private Vec4 location;

	/**
	 * The four flags are the host's display options, which the stand-in does not use.
	 */
	public DataObject(BundleContext context, ImageIcon icon, boolean option1, boolean option2, boolean option3,
			boolean option4) {
		this.context = context;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void enableHistoryTracking(boolean tracking) {
		historyTracking = tracking;
	}

	/**
	 * Keeps the object's state before a change, while history tracking is on
	 */
	protected void historySnapshot() {
		if (historyTracking) {
			history.add(toDBNode());
		}
	}

	protected void setLocationAsVec4(Vec4 location) {
		this.location = location;
	}

	/**
	 * Saves the GL state that the object's drawing may change
	 */
	protected void preRender(GL2 gl) {
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPushMatrix();
	}

	protected void postRender(GL2 gl) {
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glPopMatrix();
		gl.glPopAttrib();
	}

	/**
	 * Only the object that leads the selection passes a change on to its peers
	 */
	protected boolean getNotifySelectedPeers() {
		return !selectedObjects.isEmpty() && selectedObjects.get(0) == this;
	}

	/**
	 * Tells the host that the object changed, so the view is drawn again
	 */
	protected void firePropertyChanged() {
		LayoutHelper.forceRedraw();
	}

	public DBNode toDBNode() {
		DBNode node = new DBNode();
		node.setProperty("name", name);
		for (DBResource resource : resources) {
			node.addResource(resource.getURI());
		}
		return node;
	}

	public void fromDBNode(DBNode node) {
		name = node.getProperty("name");
		resources.clear();
		for (URI uri : node.getResources()) {
			resources.add(new DBResource(uri));
		}
	}

	/**
	 * Adds the data object's own sheet properties
	 */
	protected void populateBeanInfo(BaseBeanInfo info) {
		info.addProperty("name");
	}
}
