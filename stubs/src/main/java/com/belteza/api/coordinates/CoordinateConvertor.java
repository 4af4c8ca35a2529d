package com.belteza.api.coordinates;

import com.belteza.api.Api;
import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Vec4;

/**
 * Stand-in for the host program's coordinate convertor. The host asks which coordinate system a
 * file uses; the stand-in always takes x, y and z as longitude, latitude and height in metres on
 * WGS84.
 */
public class CoordinateConvertor {
	private String system = "";

	public void configureConvertor() {
		system = "WGS84";
	}

	/**
	 * Turns x, y and z, in place, into the cartesian point on the globe of Api.getWorldWindow()
	 */
	public void transformValuesToXYZ(double[] values) {
		Vec4 point = Api.getWorldWindow().getModel().getGlobe()
				.computePointFromPosition(Angle.fromDegrees(values[1]), Angle.fromDegrees(values[0]), values[2]);
		values[0] = point.x;
		values[1] = point.y;
		values[2] = point.z;
	}

	public void toDBNode(DBNode node) {
		node.setProperty("coordinate_system", system);
	}

	public void fromDBNode(DBNode node) {
		system = node.getProperty("coordinate_system");
	}
}
