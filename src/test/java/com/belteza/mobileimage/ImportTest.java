/*
 * Drives the Mobile Imagery tool through its import path with a real OSGi framework and Swing
 * dialogs. CSV files and images are written to a temporary folder, and Host answers the file
 * chooser and column dialog. The test then checks the MobileImageObject the tool registers: its
 * panoramas, locations and rotations, saving and restoring, radius edits, error counts and
 * unloading. One framework and one tool are shared by every test. Objects registered by one test
 * therefore stay visible to the next, until toolUnloadsItsOwnObjectsAndCloseUnloadsAll closes the
 * tool. The column dialog's choices are kept from one import to the next, so each import sets the
 * choices it relies on.
 */
package com.belteza.mobileimage;

import static com.belteza.mobileimage.Host.answer;
import static com.belteza.mobileimage.Host.importCsv;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.Api;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;

class ImportTest {
	/**
	 * Created once in startTool; awaitImport tells a new import apart by comparing the registered
	 * objects before and after.
	 */
	static BundleContext context;
	static MobileImageTool tool;

	/**
	 * A non-static TempDir, so each test writes its images and track.csv into its own folder.
	 */
	@TempDir
	File folder;

	@BeforeAll
	static void startTool() throws Exception {
		context = Host.startFramework().getBundleContext();
		tool = new MobileImageTool(context);
	}

	/**
	 * The globe takes latitude before longitude, so lon and lat are swapped here.
	 * CoordinateConvertor.transformValuesToXYZ swaps them the same way, which lets imported
	 * locations be compared exactly.
	 */
	static Vec4 point(double lon, double lat, double height) {
		return Api.getWorldWindow().getModel().getGlobe().computePointFromPosition(Angle.fromDegrees(lat), Angle.fromDegrees(lon), height);
	}

	static Object hostField(DataObject object, String name) throws Exception {
		// getDeclaredField looks only at fields declared on DataObject itself, which is where
		// sheet and history live.
		Field field = DataObject.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Starts the host's import step and returns its file chooser */
	static JFileChooser openChooser() throws Exception {
		// importData runs off the test thread, so the test can find and drive the chooser while it
		// is shown. waitFor polls for up to 400 × 25 ms, that is 10 s.
		new Thread(() -> tool.importData(null)).start();
		return Host.waitFor(JFileChooser.class, c -> true);
	}

	/** Imports a one-row track twice */
	List<MobileImageObject> importTwice() throws Exception {
		Host.image(folder, "a.png", Color.RED);
		// Columns after the file name are lon 4.0, lat 51.0, height 0 and four zero angle columns,
		// so each import gives one panorama.
		File csv = Host.csv(folder, "a.png 4.0 51.0 0 0 0 0 0");
		return List.of(importCsv(tool, context, csv, answer(false, 0, false)),
				importCsv(tool, context, csv, answer(false, 0, false)));
	}

	@Test
	void importTurnsChosenCsvRowsIntoPanoramas() throws Exception {
		Host.image(folder, "a.png", Color.RED);
		Host.image(folder, "b.png", Color.BLUE);
		// The second row is comma-separated, so the import must accept commas as well as spaces
		// between columns.
		File csv = Host.csv(folder, "a.png 4.0 51.0 10 10 20 30 0", "b.png,4.0001,51.0,12,0,0,0,0");

		JFileChooser chooser = openChooser();
		// Selecting and approving run on the event thread; approveSelection lets the waiting
		// importData go on to the column dialog.
		List<Panorama> panoramas = Host.awaitImport(context, () -> SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFiles(new File[] { csv });
			chooser.approveSelection();
		}), answer(false, 5, true)).getPanoramas();

		assertEquals(2, panoramas.size());
		assertEquals("a.png", panoramas.get(0).getFile().getName());
		// Height 10 is kept as the elevation of the cartesian point.
		assertEquals(point(4.0, 51.0, 10), panoramas.get(0).getLocation());
		assertEquals(point(4.0001, 51.0, 12), panoramas.get(1).getLocation());
		// (roll + offset) * -1, with pitch and yaw as they are
		assertEquals(Quaternion.fromRotationXYZ(Angle.fromDegrees(20), Angle.fromDegrees(-15), Angle.fromDegrees(30)),
				panoramas.get(0).getRotation());
	}

	@Test
	void fileChooserShowsCsvFilesAndFoldersOnly() throws Exception {
		JFileChooser chooser = openChooser();
		// Cancelling ends the import thread without a column dialog, while the chooser keeps its
		// filter for the checks below.
		SwingUtilities.invokeAndWait(chooser::cancelSelection);

		assertTrue(chooser.getFileFilter().accept(new File(folder, "track.csv")));
		assertTrue(chooser.getFileFilter().accept(folder));
		assertFalse(chooser.getFileFilter().accept(new File(folder, "a.png")));
		// notes.xcsv ends in csv but not in .csv, so the filter must match the whole extension.
		assertFalse(chooser.getFileFilter().accept(new File(folder, "notes.xcsv")));
		assertTrue(chooser.isMultiSelectionEnabled());
	}

	@Test
	void columnDialogRefusesEqualActiveColumnsAndKeepsItsChoices() throws Exception {
		ColumnChooserPanel panel = new ColumnChooserPanel();
		List<JSpinner> columns = Host.parts(panel, "Columns", JSpinner.class);
		List<JSpinner> quaternion = Host.parts(panel, "Quaternion", JSpinner.class);
		JCheckBox box = Host.parts(panel, "Quaternion", JCheckBox.class).get(0);
		if (box.isSelected()) {
			box.doClick();
		}
		// Gives the seven columns the values 0 to 6 and the four quaternion columns 4 to 7. These
		// overlap columns 4 to 6, which is allowed only while the quaternion columns are inactive.
		for (int i = 0; i < 7; i++) {
			columns.get(i).setValue(i);
		}
		for (int i = 0; i < 4; i++) {
			quaternion.get(i).setValue(4 + i);
		}
		assertTrue(Host.button(panel, "OK").isEnabled());

		// Euler angles: roll on the x column is refused, a quaternion column there is not active
		columns.get(ColumnChooserPanel.ROLL).setValue(1);
		assertFalse(Host.button(panel, "OK").isEnabled());
		columns.get(ColumnChooserPanel.ROLL).setValue(4);
		// The quaternion columns are inactive in Euler mode, so this clash with column 1 does not
		// disable OK.
		quaternion.get(0).setValue(1);
		assertTrue(Host.button(panel, "OK").isEnabled());

		// Quaternion: its columns become editable and active, roll, pitch and yaw do not
		box.doClick();
		// Quaternion column 0 still holds 1, which now clashes with active column 1.
		assertFalse(Host.button(panel, "OK").isEnabled());
		assertTrue(quaternion.get(0).isEnabled());
		assertFalse(columns.get(ColumnChooserPanel.ROLL).isEnabled());
		// Column 2 is active as well, so OK stays disabled.
		quaternion.get(0).setValue(2);
		assertFalse(Host.button(panel, "OK").isEnabled());
		quaternion.get(0).setValue(4);
		// Roll is inactive in quaternion mode, so its clash with column 1 is ignored.
		columns.get(ColumnChooserPanel.ROLL).setValue(1);
		assertTrue(Host.button(panel, "OK").isEnabled());
		// The saved columns are taken by later imports in either mode
		columns.get(ColumnChooserPanel.ROLL).setValue(4);

		// Offset spinner 1 and Negative box 2 are taken as pitch and yaw by the checks at the end.
		Host.parts(panel, "Offset", JSpinner.class).get(1).setValue(12.5);
		Host.parts(panel, "Offset", JCheckBox.class).get(2).setSelected(true);
		Host.button(panel, "OK").doClick();

		// A new panel starts from the choices that the OK press kept.
		ColumnChooserPanel next = new ColumnChooserPanel();
		// The loop relies on the column constants running without a gap from FILE to QW.
		for (int type = ColumnChooserPanel.FILE; type <= ColumnChooserPanel.QW; type++) {
			assertEquals(panel.getColumn(type), next.getColumn(type));
		}
		assertTrue(next.useQuaternion());
		assertEquals(12.5, next.getOffset(ColumnChooserPanel.PITCH));
		// A checked Negative box reads back as the factor -1.
		assertEquals(-1, next.getNegative(ColumnChooserPanel.YAW));
	}

	@Test
	void projectRestoresObjectsOfBothModesAndRefusesOtherTags() throws Exception {
		Host.image(folder, "a.png", Color.RED);
		File csv = Host.csv(folder, "a.png 4.0 51.0 0 10 20 30 0.5", "a.png 4.0001 51.0 0 40 50 60 0.7");
		MobileImageObject euler = importCsv(tool, context, csv, answer(false, 5, true));
		// A radius other than the default, so restoring must carry it over.
		euler.setRadius(3.5f);
		// The quaternion import leaves the shared dialog in quaternion mode
		MobileImageObject quaternion = importCsv(tool, context, csv, answer(true, 0, false));
		// In quaternion mode columns a to d become x, y, z and w as they are, with no offset or
		// sign applied.
		assertEquals(new Quaternion(40, 50, 60, 0.7), quaternion.getPanoramas().get(1).getRotation());

		DataObjectHandlerInterface handler = (DataObjectHandlerInterface) context
				.getService(context.getServiceReference(DataObjectHandlerInterface.class.getName()));
		for (MobileImageObject object : List.of(euler, quaternion)) {
			// A round trip through the object's DBNode; the handler must build a new object,
			// register it and restore every panorama.
			MobileImageObject restored = (MobileImageObject) handler.createObjectDBNode(object.toDBNode());
			assertEquals(object.getRadius(), restored.getRadius());
			assertEquals(2, restored.getPanoramas().size());
			for (int i = 0; i < 2; i++) {
				assertEquals(object.getPanoramas().get(i).getLocation(), restored.getPanoramas().get(i).getLocation());
				assertEquals(object.getPanoramas().get(i).getRotation(), restored.getPanoramas().get(i).getRotation());
			}
			assertTrue(Host.registered(context).contains(restored));
		}

		DBNode other = euler.toDBNode();
		other.setTagID("Terrain");
		// A node tagged for another kind of object is refused with null.
		assertNull(handler.createObjectDBNode(other));
	}

	@Test
	void rowsWithoutImagesOrNumbersAreCountedUnlessTestJpgStandsIn() throws Exception {
		Host.image(folder, "a.png", Color.RED);
		// Of the four rows, the second has a non-number latitude, and gone.png and lost.png do not
		// exist. Only the first row is imported, and three failures are counted.
		File csv = Host.csv(folder, "a.png 4.0 51.0 0 0 0 0 0", "a.png 4.05 north 0 0 0 0 0", "gone.png 4.1 51.0 0 0 0 0 0",
				"lost.png 4.2 51.0 0 0 0 0 0");
		MobileImageObject object = importCsv(tool, context, csv, answer(false, 0, false));
		assertEquals(1, object.getPanoramas().size());
		assertEquals("Error processing 3 files.", Host.lastError);

		Host.image(folder, "test.jpg", Color.GREEN);
		// Once test.jpg is in the folder it takes the place of each missing image, so only the row
		// with the bad latitude fails.
		object = importCsv(tool, context, csv, answer(false, 0, false));
		assertEquals("Error processing 1 files.", Host.lastError);
		assertEquals(3, object.getPanoramas().size());
		// The rows kept are a.png, gone.png and lost.png; the last of these is shown by test.jpg.
		assertEquals("test.jpg", object.getPanoramas().get(2).getFile().getName());
	}

	@SuppressWarnings("unchecked")
	@Test
	void radiusOnTheSheetHasAFloorReachesSelectedPeersAndIsKeptInHistory() throws Exception {
		List<MobileImageObject> objects = importTwice();
		MobileImageObject lead = objects.get(0), peer = objects.get(1);
		// The first object leads the selection, so a change made on it reaches its peer through
		// getNotifySelectedPeers.
		DataObject.selectedObjects.addAll(objects);

		Property radius = null;
		for (Property property : ((PropertySheetPanel) hostField(lead, "sheet")).getProperties()) {
			if (property.getName().equals("radius")) {
				radius = property;
			}
		}
		assertEquals("Radius", radius.getDisplayName());
		assertEquals("Advanced", radius.getCategory());

		// 0.1 is below the floor, so the radius is raised to 0.3 on the lead and on the peer.
		radius.setValue(0.1f);
		assertEquals(0.3f, lead.getRadius());
		assertEquals(0.3f, peer.getRadius());
		// The kept state holds the radius before the change, the default 2.0.
		assertEquals("2.0", ((List<DBNode>) hostField(lead, "history")).get(0).getProperty("radius"));
		assertEquals(1, ((List<DBNode>) hostField(peer, "history")).size());

		// Undo reads the kept state back into the same object
		lead.fromDBNode(((List<DBNode>) hostField(lead, "history")).get(0));
		assertEquals(2f, lead.getRadius());
		assertEquals(1, lead.getPanoramas().size());
		// The selection list is static and shared, so it is cleared for the other tests.
		DataObject.selectedObjects.clear();
	}

	@Test
	void toolUnloadsItsOwnObjectsAndCloseUnloadsAll() throws Exception {
		List<MobileImageObject> objects = importTwice();
		MobileImageObject first = objects.get(0), second = objects.get(1);
		// A plain DataObject is not one of the tool's objects.
		assertFalse(tool.supports(new DataObject(context, null, false, true, false, false)));

		tool.unload(first);
		assertFalse(Host.registered(context).contains(first));
		assertTrue(Host.registered(context).contains(second));
		tool.close();
		// Closing unloads every object the tool registered, including those left by earlier tests.
		assertTrue(Host.registered(context).isEmpty());
	}
}
