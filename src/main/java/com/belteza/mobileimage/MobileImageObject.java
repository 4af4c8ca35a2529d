/*
 * Turns a CSV of panorama records into a data object that holds a list of Panorama entries and
 * draws them. The first setup shows a shared modal dialog to pick the columns. Each row is then
 * matched to an image in the CSV's folder, its position is converted to XYZ, and its rotation is
 * built from a quaternion or from Euler angles with offsets and multipliers applied. Rendering
 * draws either a green track through all the panoramas plus each panorama, or only the one
 * panorama selected. toDBNode and fromDBNode save and restore the mapping, the angle adjustments,
 * the radius and the converter settings, and fromDBNode then rereads the CSV.
 */
package com.belteza.mobileimage;

import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.Language;
import com.belteza.api.coordinates.CoordinateConvertor;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.video.VideoSettings;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;

public class MobileImageObject extends DataObject {
	private File csvFile; 
    private List<Panorama> panoramas = new ArrayList<Panorama>();
    
    private final CoordinateConvertor cc = new CoordinateConvertor();
    
    /**
     * Column indices in CSV row order: file, x, y, z, then roll, pitch, yaw (7 entries) or qx, qy,
     * qz, qw (8 entries); the length alone marks quaternion mode, and null means no mapping has
     * been chosen yet.
     */
    private int[] columnNumbers;
    /**
     * Degrees added to the roll, pitch and yaw values before each is multiplied by the matching
     * entry of multipliers.
     */
    private double[] offsets = new double[3];
    private int[] multipliers = new int[]{1, 1, 1};
    
    /**
     * Static, so every instance shares one panel and one dialog.
     */
    private static final ColumnChooserPanel chooserPanel = new ColumnChooserPanel();
    private static final JDialog dialog = new JDialog((JFrame) LayoutHelper.getMainFrame());
    
    /**
     * Size passed to each Panorama when it is drawn; setRadius keeps it at 0.3 or above.
     */
    private float radius = 2f;
    
    static{
    	ActionListener al = new ActionListener(){
    		public void actionPerformed(ActionEvent e){
    			// Hiding the modal dialog releases the blocked setVisible call in setupPanoramas.
    			dialog.setVisible(false);
    		}
    	};
    	chooserPanel.addButtonListener(al);
    	dialog.add(chooserPanel);
    	dialog.pack();
    	dialog.setSize(640, dialog.getHeight());
    	dialog.setLocationRelativeTo(LayoutHelper.getMainFrame());
    	dialog.setIconImage(new ImageIcon(MobileImageObject.class.getClassLoader().getResource("icons/truck.png")).getImage());
    	dialog.setTitle(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "csv_columns"));
    	dialog.setModal(true);
    }
    
	/**
	 * A null file skips loading; createObjectDBNode builds objects this way and then calls
	 * fromDBNode, which sets csvFile and loads the panoramas.
	 */
	public MobileImageObject(BundleContext context, String name, File file){
		super(context, new ImageIcon(MobileImageObject.class.getClassLoader().getResource("icons/truck.png")), false, true, false, false);
			
		this.name = name;
        if (file != null){		
        	csvFile = file;
        	
        	cc.configureConvertor();
          	
        	setupPanoramas();
        }
        // Binds the property sheet through MobileImageBeanInfo, which adds radius to the inherited
        // properties.
        new BeanBinder(this, sheet, new MobileImageBeanInfo());
	}
	
	public List<Panorama> getPanoramas(){
		return panoramas;
	}
	
	private void setupPanoramas(){
		try{
			// The dialog appears only while no mapping exists, so objects restored by fromDBNode,
			// which sets columnNumbers first, read the CSV without asking.
			if (columnNumbers == null){
				// invokeAndWait blocks this thread until the modal dialog closes, so the chooser
				// values read below are the user's final choice.
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						dialog.setVisible(enabled);
					}
				});				
			
				if (!chooserPanel.useQuaternion()){
					columnNumbers = new int[]{ chooserPanel.getColumn(ColumnChooserPanel.FILE), chooserPanel.getColumn(ColumnChooserPanel.X), chooserPanel.getColumn(ColumnChooserPanel.Y), 
							chooserPanel.getColumn(ColumnChooserPanel.Z), chooserPanel.getColumn(ColumnChooserPanel.ROLL), chooserPanel.getColumn(ColumnChooserPanel.PITCH), chooserPanel.getColumn(ColumnChooserPanel.YAW)};
				} else{
					columnNumbers = new int[]{ chooserPanel.getColumn(ColumnChooserPanel.FILE), chooserPanel.getColumn(ColumnChooserPanel.X), chooserPanel.getColumn(ColumnChooserPanel.Y), 
							chooserPanel.getColumn(ColumnChooserPanel.Z), chooserPanel.getColumn(ColumnChooserPanel.QX), chooserPanel.getColumn(ColumnChooserPanel.QY), chooserPanel.getColumn(ColumnChooserPanel.QZ),
							chooserPanel.getColumn(ColumnChooserPanel.QW)};		
				}
				
				// The roll, pitch and yaw multipliers and offsets are read even in quaternion mode,
				// but they are applied only to Euler angles.
				multipliers[0] = chooserPanel.getNegative(ColumnChooserPanel.ROLL);
				multipliers[1] = chooserPanel.getNegative(ColumnChooserPanel.PITCH);
				multipliers[2] = chooserPanel.getNegative(ColumnChooserPanel.YAW);				
				
				offsets[0] = chooserPanel.getOffset(ColumnChooserPanel.ROLL);
				offsets[1] = chooserPanel.getOffset(ColumnChooserPanel.PITCH);
				offsets[2] = chooserPanel.getOffset(ColumnChooserPanel.YAW);
			}
				
			// Index 0 must be the CSV, because fromDBNode reads it back from resources.get(0); the
			// matched images follow it.
			resources.clear();
			resources.add(new DBResource(csvFile.toURI()));
			panoramas.clear();
				
			// search the directory for pano image files
			List<File> panoFiles = new ArrayList<File>();
			for (File f : csvFile.getParentFile().listFiles()){
				if (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".bmp") || f.getName().toLowerCase().endsWith(".png")){
					panoFiles.add(f);
				}
			}
			
			String line = "";
			BufferedReader br = new BufferedReader(new FileReader(csvFile));
			// The first line is a header and is skipped.
			br.readLine(); // read column names
			diameter = 0f;
			Vec4 previousPosition = null;
			int missingFileCount = 0;
			while ((line = br.readLine()) != null) {
				try{
					// A run of spaces, commas or semicolons counts as one separator, so an empty
					// field disappears: "a,,b" gives ["a", "b"], and the later columns shift left.
					String[] values = line.split("[\\s,;]+");
					File panoFile = null;
				
					// search for file name
					String fileName = new File(values[columnNumbers[0]]).getName();
				
					for (File f : panoFiles){
						// This is a substring test, so the first listed image whose name contains
						// the row's name wins; for example "p1.jpg" also matches "xp1.jpg" if that
						// file comes first.
						if (f.getName().contains(fileName)){
							panoFile = f;
							resources.add(new DBResource(f.toURI()));
							break;
						}
					}
				
					if (panoFile == null){
						// A row with no matching image falls back to test.jpg in the CSV's folder,
						// and the row is counted as missing only if that file does not exist.
						panoFile = new File(csvFile.getParentFile(), "test.jpg");
					}
			
					if (panoFile.exists()){
						double[] result = new double[]{Double.parseDouble(values[columnNumbers[1]]), Double.parseDouble(values[columnNumbers[2]]),
								Double.parseDouble(values[columnNumbers[3]])};

						cc.transformValuesToXYZ(result);
					
						Vec4 position = new Vec4(result[0], result[1], result[2]);
						// This runs for every kept row, so the object's location ends at the last
						// kept row's position.
						setLocationAsVec4(position);
					
						Quaternion rotation;
		
						// The object's own columns tell its mode: 8 for a quaternion, 7 for Euler angles.
						if (columnNumbers.length == 8){
							rotation = new Quaternion(Double.parseDouble(values[columnNumbers[4]]), Double.parseDouble(values[columnNumbers[5]]), Double.parseDouble(values[columnNumbers[6]]),
									Double.parseDouble(values[columnNumbers[7]]));
						} else{
							double x = Double.parseDouble(values[columnNumbers[4]]), y = Double.parseDouble(values[columnNumbers[5]]), z = Double.parseDouble(values[columnNumbers[6]]); 
					
							// Pitch goes to the X rotation and roll to Y; for example roll 10 with
							// offset 5 and multiplier -1 gives -15 degrees.
							rotation = Quaternion.fromRotationXYZ(Angle.fromDegrees((y + offsets[1])*multipliers[1]), 
									Angle.fromDegrees((x + offsets[0])*multipliers[0]), 
									Angle.fromDegrees((z + offsets[2])*multipliers[2]));
						}
					
						panoramas.add(new Panorama(panoFile , position, rotation));
					
						if (previousPosition != null){	
							// diameter becomes the path length through the kept rows in file
							// order; three points spaced 1 unit apart give 2.
							diameter += position.distanceTo3(previousPosition);
						}
					
						previousPosition = position.add3(Vec4.ZERO);
					} else{
						missingFileCount++;
					}
				} catch (RuntimeException e){
					// A row with a missing or non-numeric field is counted with the rows whose
					// image is missing, and the rows after it are still read.
					missingFileCount++;
				}
			}
			br.close();
			
			// The count covers rows with no image file and rows that threw while being parsed.
			if(missingFileCount != 0){
				JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), "Error processing " + missingFileCount + " files." , "Import Error", JOptionPane.ERROR_MESSAGE, icon);
			}
		} catch (Exception e){
			// A failure here, such as an I/O error, keeps any panoramas already added and shows no
			// message.
			e.printStackTrace();
		}	
	}

	public static String getXMLTag(){
		return "MobileImagery";
	}

	/**
	 * With panoObj set, only that panorama is drawn, and only if it belongs to this object;
	 * otherwise this object draws nothing at all.
	 */
	public void render(GL2 gl, Vec4 eyePosition, boolean picking, Panorama panoObj){
		preRender(gl);
		
		// recalculate texture index for panos
		Panorama.resetCounter();
		
		if (panoObj != null){
			for (Panorama pan : panoramas){
				if (pan == panoObj){
					gl.glLineWidth(1f);
					pan.renderPanos(gl, eyePosition, radius, picking);
					break;
				}
			}
		} else{
			gl.glLineWidth(3f);
			if (VideoSettings.enabled){
				gl.glLineWidth(RenderSettings.getLineWidth(3f));
			}
			
			gl.glColor4f(0f, 1f, 0f, 1f);	
			// One strip spans all the panoramas, so renderTracks may only issue vertex-level GL
			// calls until glEnd.
			gl.glBegin(GL2.GL_LINE_STRIP);
			// draw tracks for objects
			for (Panorama pan : panoramas){
				pan.renderTracks(gl, eyePosition);
			}
			gl.glEnd();
			gl.glLineWidth(1f);
			
			if (!picking){
				gl.glEnable(GL2.GL_COLOR_MATERIAL);
				// The fourth element stays 0, which makes LIGHT0 a directional light in OpenGL.
				float[] lightDir = new float[4];
				lightDir[0] = (float) RenderSettings.lightCamera.eye.x;
				lightDir[1] = (float) RenderSettings.lightCamera.eye.y;
				lightDir[2] = (float) RenderSettings.lightCamera.eye.z;
				gl.glEnable(GL2.GL_LIGHTING);
				gl.glEnable(GL2.GL_LIGHT0);	
				gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightDir, 0);
			}
			
			for (Panorama pan : panoramas){
				pan.renderPanos(gl, eyePosition, radius, picking);
			}
		
			// These calls run even when picking skipped enabling them, which leaves the state the
			// same.
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glDisable(GL2.GL_LIGHT0);
			
			gl.glDisable(GL2.GL_COLOR_MATERIAL);
		}
		
		postRender(gl);
	}
	
	public float getRadius() {
		return radius;
	}

	public void setRadius(float rad) {
		// The snapshot is taken before the value changes so it records the old radius; for example
		// 0.1 is stored as 0.3.
		historySnapshot();
	
		if (rad < 0.3f){
			rad = 0.3f;
		}
		
		this.radius = rad;
		
		// The clamped value is pushed to every other selected MobileImageObject.
		if (getNotifySelectedPeers()){
			for (DataObject object : selectedObjects){
				if (!object.equals(this) && (object instanceof MobileImageObject)){
					((MobileImageObject) object).setRadius(rad);
				}
			}
		}
		
		firePropertyChanged();
	}
	
	public DBNode toDBNode() {
		// save basic DataObject properties
		DBNode node = super.toDBNode();
				
		node.setTagID(getXMLTag());
						
		// add columns to node 
		node.setProperty("file_column", columnNumbers[0] + "");
		node.setProperty("x_column", columnNumbers[1] + "");
		node.setProperty("y_column", columnNumbers[2] + "");
		node.setProperty("z_column", columnNumbers[3] + "");
		// In quaternion mode these three keys hold the qx, qy and qz columns, and qw goes under
		// quaternion_w_column.
		node.setProperty("roll_column", columnNumbers[4] + "");
		node.setProperty("pitch_column", columnNumbers[5] + "");
		node.setProperty("yaw_column", columnNumbers[6] + "");
		if (columnNumbers.length == 8){
			node.setProperty("quaternion_w_column", columnNumbers[7] + "");
		}
		
		node.setProperty("roll_offset", offsets[0]+"");
		node.setProperty("pitch_offset", offsets[1]+"");
		node.setProperty("yaw_offset", offsets[2]+"");
		
		node.setProperty("roll_multiplier", multipliers[0]+"");
		node.setProperty("pitch_multiplier", multipliers[1]+"");
		node.setProperty("yaw_multiplier", multipliers[2]+"");

		node.setProperty("radius", radius+"");
		
		cc.toDBNode(node);
				
		return node;
	}
	
	public void fromDBNode(DBNode node) {		
		// load basic DataObject properties
		super.fromDBNode(node);
	
		// setupPanoramas put the CSV first among the resources.
		csvFile = resources.get(0).getFile();

		if (columnNumbers == null){
			// These defaults are overwritten below; they only size the array to 7 entries, which
			// grows to 8 where a quaternion's fourth column was saved.
			columnNumbers = new int[]{0, 5, 6, 7, 8, 9, 10};
		}
		
		// add columns from node 
		columnNumbers[0] = Integer.parseInt(node.getProperty("file_column"));
		columnNumbers[1] = Integer.parseInt(node.getProperty("x_column"));
		columnNumbers[2] = Integer.parseInt(node.getProperty("y_column"));
		columnNumbers[3] = Integer.parseInt(node.getProperty("z_column"));
		columnNumbers[4] = Integer.parseInt(node.getProperty("roll_column"));
		columnNumbers[5] = Integer.parseInt(node.getProperty("pitch_column"));
		columnNumbers[6] = Integer.parseInt(node.getProperty("yaw_column"));
		// A non-empty value switches the mapping to 8 entries, which is quaternion mode.
		if (!node.getProperty("quaternion_w_column").isEmpty()){
			columnNumbers = Arrays.copyOf(columnNumbers, 8);
			columnNumbers[7] = Integer.parseInt(node.getProperty("quaternion_w_column"));
		}
				
		multipliers[0] = Integer.parseInt(node.getProperty("roll_multiplier"));
		multipliers[1] = Integer.parseInt(node.getProperty("pitch_multiplier"));
		multipliers[2] = Integer.parseInt(node.getProperty("yaw_multiplier"));
		
		offsets[0] = Double.parseDouble(node.getProperty("roll_offset"));
		offsets[1] = Double.parseDouble(node.getProperty("pitch_offset"));
		offsets[2] = Double.parseDouble(node.getProperty("yaw_offset"));

		if (!node.getProperty("radius").isEmpty()){
			radius = Float.parseFloat(node.getProperty("radius"));
		}
			
		cc.fromDBNode(node);
		
		// The mapping is already set, so the CSV is reread without showing the column dialog.
		setupPanoramas();
	}
	
	/**
	 * Shows the inherited bean properties plus radius, filed under the translated "advanced"
	 * category.
	 */
	public class MobileImageBeanInfo extends BaseBeanInfo {
		public MobileImageBeanInfo() {
			super(MobileImageObject.class);
			
			// get beaninfo for the super classes
			populateBeanInfo(this);
			
			// add properties unique to this class
			addProperty("radius").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));

		}
	}
}
