/*
 * Handles mobile-imagery objects. It loads the chosen CSV files on a background thread, restores
 * objects from saved nodes, and draws every enabled object through one render layer.
 * Double-clicking a picked panorama saves the current view and enters a first-person view at that
 * panorama, facing north. While in that view, the mouse wheel sets the field of view within 5 to
 * 120 degrees, '.' and ',' step through that object's panoramas, and Escape restores the saved
 * view. The listeners and the layer share panoObj; the layer clears it once the eye moves more
 * than 0.1 away.
 */
package com.belteza.mobileimage;

import com.jogamp.opengl.GL2;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaPickUtil;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.api.ui.view.ViewTracker;

import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.osgi.framework.BundleContext;

public class MobileImageTool extends DataObjectHandler {
	private final PanoramaLayer layer = new PanoramaLayer();
	
	/**
	 * previousView, eye, up, centre and storedFOV hold the view as it was before a panorama was
	 * entered, and Escape restores them.
	 */
	private boolean previousView;
	private Vec4 eye;
	private Vec4 up;
	private Vec4 centre;
	/**
	 * The panorama currently being viewed from inside, or null; MobileImageObject.render draws
	 * only this one while it is set.
	 */
	private Panorama panoObj;
	private double storedFOV = 60.0;
	
    public MobileImageTool(BundleContext context) {
        super(context);
        
        requiresFile = true;
               
        name = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "mobile_imagery");
        englishName = "Mobile Imagery";
        icon = new ImageIcon(MobileImageTool.class.getClassLoader().getResource("icons/truck.png"));

        fileFilter = new CsvFileFilter();
        
        fileChooser = new BeltezaFileChooser("", getClass());
        
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileFilter(new CsvFileFilter());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        RenderSettings.addRenderLayer(layer);
        
        RenderSettings.addKeyListener(new KeyAdapter(){
        	public void keyReleased(KeyEvent e){
        		if (panoObj != null){
	        		super.keyReleased(e);
	        		
	        		if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
	        			ViewTracker.setFPV(previousView);
	        			ViewTracker.setFOV(storedFOV);
	        			RenderSettings.setLockPosition(false);
	        			RenderSettings.alignView(eye, centre, up);
	        			LayoutHelper.forceRedraw();
	        			
	        			panoObj = null;
	        		} else if (e.getKeyChar() == '.' || e.getKeyChar() == ','){
	        			// Looks for the enabled object that holds panoObj; disabled objects are
	        			// skipped.
	        			List<Panorama> panoramas = null;
	        			// If no enabled object contains the panorama, the list from the last
	        			// enabled object is used and indexOf gives -1, so either key goes to its
	        			// first panorama.
	        			for (DataObject object : objects.keySet()){
	        				if (!object.isEnabled()){
	        					continue;
	        				}
	        				
	        				panoramas = ((MobileImageObject) object).getPanoramas();
	        				if (panoramas.contains(panoObj)){
	        					break;
	        				}
	        			}
	        			
	        			if (panoramas != null && !panoramas.isEmpty()){
	        				if (!e.isConsumed()){
		        				// check the object containing this pano
		        				int pos = panoramas.indexOf(panoObj);
		        				if (e.getKeyChar() == '.'){
		        					if (pos != panoramas.size() - 1){
		        						pos++;
		        					}
		        				} else if (e.getKeyChar() == ','){
		        					pos = Math.max(pos - 1, 0);
		        				}
		        				
		        				// Keeps the current viewing direction, so the view moves to the
		        				// new panorama without turning.
		        				Vec4 forward = LocationHelper.getCenterPositionAsVector().subtract3(RenderSettings.camera.eye);
		        				RenderSettings.setLockPosition(false);
		        				RenderSettings.alignView(panoramas.get(pos).getLocation(), panoramas.get(pos).getLocation().add3(forward), panoramas.get(pos).getLocation());
		        				LayoutHelper.forceRedraw();
		        				// The position is locked only after the alignment is drawn, since
		        				// alignView runs with the lock off.
		        				RenderSettings.setLockPosition(true);
		        				
		        				panoObj = panoramas.get(pos);
		        				// Consuming the event stops the step from happening twice, because
		        				// consumed events skip this branch.
		        				e.consume();
	        				}
	        			}
	        		}
        		}
        	}
        });
        
        Api.addStartupListener(new PropertyChangeListener(){
        	public void propertyChange(PropertyChangeEvent evt){
        		// The listener removes itself, so the mouse listeners below are added once, at
        		// startup.
        		Api.removeStartupListener(this);
        		
    			RenderSettings.addMouseListener(new MouseAdapter(){
	    			public void mouseClicked(MouseEvent e){
	    				if (e.getClickCount() > 1 && BeltezaPickUtil.getPickedObject() != null && BeltezaPickUtil.getPickedObject() instanceof Panorama){
	    					panoObj = (Panorama) BeltezaPickUtil.getPickedObject();
	    					previousView = ViewTracker.isFPV();
	    					eye = RenderSettings.camera.eye;
	    					up = RenderSettings.camera.up;
	    					centre = LocationHelper.getCenterPositionAsVector();
	    					
	    					// The panorama's point is turned into latitude and longitude to get
	    					// the north-pointing direction there, which becomes the first view
	    					// direction.
	    					Position p = Api.getWorldWindow().getModel().getGlobe().computePositionFromPoint(panoObj.getLocation());
	    					
	    					Vec4 forward = Api.getWorldWindow().getModel().getGlobe().
	    							computeNorthPointingTangentAtLocation(p.latitude, p.longitude).normalize3();
	
	    					storedFOV = ViewTracker.getFOV();
	    					ViewTracker.setFPV(true);
	    					RenderSettings.alignView(panoObj.getLocation(), panoObj.getLocation().add3(forward), panoObj.getLocation());
	    					LayoutHelper.forceRedraw();
	    				}
	    			}
	    		});
			
				RenderSettings.addMouseWheelListener(new MouseWheelListener(){
					public void mouseWheelMoved(MouseWheelEvent e){
						// Only near the panorama (within 0.1) is the wheel consumed and used for
						// the field of view; for example 60 plus 3 gives 63, and 118 plus 5 is
						// held at 120.
						if (panoObj != null && RenderSettings.camera.eye.distanceTo3(panoObj.getLocation()) < 0.1){
							e.consume();
							
							double val = ViewTracker.getFOV() + e.getPreciseWheelRotation();
					
							// limit the field of view to between 5 and 120 degrees
							if (val < 5){
								val = 5;
							} else if (val > 120){
								val = 120;
							}
							
							ViewTracker.setFOV(val);
						}
					}
				});
        	}
        });
        
        context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
    }	
    	
	public boolean isWorldWindOnly(){
		return false;
	}
	
	/**
	 * The work runs off the event thread, so the invokeAndWait call in the object's setup can
	 * block while the column dialog is open.
	 */
	protected void loadData(final File[] files, Vec4 selectedPosition){
		new Thread(new Runnable(){
			public void run(){
				setLoading(true);
				
				for (File file : files){
					// A file that fails is logged and the remaining files still load.
					try{
						MobileImageObject image = new MobileImageObject(context, file.getName(), file);
						objects.put(image, context.registerService(DataObject.class.getName(), image, null));
						
						// enable history tracking
						image.enableHistoryTracking(true);
					} catch (Exception e){
						LogHelper.logError(getClass(), e.getStackTrace());
					}	
				}
				
				setLoading(false);
			}
		}).start();
	}
	
	// only unload objects handled by this tool
	public void unload(DataObject object){
		if (supports(object)){
			super.unload(object);
		}
	}
	
	public boolean supports(DataObject object){
		return (object instanceof MobileImageObject);		
	}
	
	public DataObject createObjectDBNode(DBNode node) {
		// check if this object belongs to this object tool
		if (node.getTagID().contains(MobileImageObject.getXMLTag())){
			// The null file skips CSV loading; fromDBNode then sets the file, the columns and the
			// panoramas.
			MobileImageObject object = new MobileImageObject(context, name, null);
			object.fromDBNode(node);
			objects.put(object, context.registerService(DataObject.class.getName(), object, null));
			
			
			// enable history tracking
			object.enableHistoryTracking(true);
			
			return object;
		}
		
		return null;
	}
		
	public class CsvFileFilter extends FileFilter {
		private final String[] okFileExtensions = new String[] {"csv"};
			
		public boolean accept(File file){
			for (String extension: okFileExtensions){
				// Directories are accepted so the chooser can navigate.
				if (file.getName().toLowerCase().endsWith("." + extension) || file.isDirectory()){
					return true;
				}		
			}
			
			return false;
		}
		    
		public String getDescription(){
			return "Mobile Imagery File (*.csv)";
		}
	}
	
	private class PanoramaLayer extends BeltezaRenderLayer{
		public PanoramaLayer(){
			super(2, false, true);
		}
		
		public void render(GL2 gl, Vec4 eyePoint, boolean picking){	
			// Moving the eye more than 0.1 from the panorama leaves the panorama view and unlocks
			// the position.
			if (panoObj != null){
				if (eyePoint.distanceTo3(panoObj.getLocation()) > 0.1){
					panoObj = null;
					RenderSettings.setLockPosition(false);
				} else{
					RenderSettings.setLockPosition(true);
				}
			}
			
			// The finally block restores white color and line width 1 even if an object's render
			// throws.
			try{
				for (DataObject object : objects.keySet()){
					if (object.isEnabled()){						
						((MobileImageObject) object).render(gl, eyePoint, picking, panoObj);
					}
				}
			} finally{
				// reset render state
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glLineWidth(1f);
			}
		}
	}
}
