package com.belteza.mobileimage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import com.belteza.api.data.DataObject;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Plays the host program and its user for the tests and the start example: a running OSGi
 * framework, whose bundle context the extension is started with, and the answers to the
 * extension's dialogs.
 */
final class Host {
	/** The message of the last "Import Error" dialog that importCsv closed */
	static String lastError;

	/**
	 * Each framework gets a new temporary storage folder, cleaned on its first init, so no bundle
	 * cache from an earlier run carries over.
	 */
	static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		return framework;
	}

	/**
	 * Writes an 8 by 8 image of one colour, in the format its name ends with
	 */
	static File image(File folder, String name, Color colour) throws IOException {
		// An RGB type without alpha can be written as JPEG as well as PNG.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(colour);
		graphics.fillRect(0, 0, 8, 8);
		File file = new File(folder, name);
		// The format name is the text after the last dot, so "a.png" gives "png"; a name with no
		// dot passes the whole name.
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}

	/**
	 * Writes track.csv: a header line, then a line a row
	 */
	static File csv(File folder, String... rows) throws IOException {
		File file = new File(folder, "track.csv");
		// Rows are written as given, with spaces or commas. With no rows, this writes the header
		// and one empty line.
		Files.writeString(file.toPath(), "file lon lat height a b c d\n" + String.join("\n", rows) + "\n");
		return file;
	}

	/**
	 * Polls all windows every 25 ms for 400 rounds, about 10 seconds, and returns the first match
	 * in a showing window.
	 */
	static <T extends Component> T waitFor(Class<T> type, Predicate<T> test) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				for (T found : parts(window, type)) {
					// Window.getWindows can still list windows that are closed, so only showing
					// ones count.
					if (window.isShowing() && test.test(found)) {
						return found;
					}
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getSimpleName() + " was shown");
	}

	/**
	 * Every component of a type inside root, in their order
	 */
	static <T extends Component> List<T> parts(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Root itself counts, and the search goes depth first in child order, so index 0 is the
		// first such component as laid out.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(parts(child, type));
			}
		}
		return found;
	}

	/**
	 * The components of a type inside the panel that has this border title
	 */
	static <T extends Component> List<T> parts(Component root, String title, Class<T> type) {
		for (JComponent panel : parts(root, JComponent.class)) {
			// The first panel in depth-first order with this exact border title is used; panels
			// with other borders are passed over.
			if (panel.getBorder() instanceof TitledBorder && ((TitledBorder) panel.getBorder()).getTitle().equals(title)) {
				return parts(panel, type);
			}
		}
		throw new AssertionError("no panel " + title);
	}

	static AbstractButton button(Component root, String text) {
		// get() throws NoSuchElementException when no button has exactly this text.
		return parts(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Sets the quaternion box and the roll offset and Negative box; the other offsets are 0
	 */
	static Consumer<ColumnChooserPanel> answer(boolean quaternion, double rollOffset, boolean rollNegative) {
		return panel -> {
			// doClick fires the box's action listeners, which setSelected would not, so the panel
			// changes mode as it would for a user.
			JCheckBox box = parts(panel, "Quaternion", JCheckBox.class).get(0);
			if (box.isSelected() != quaternion) {
				box.doClick();
			}
			List<JSpinner> offsets = parts(panel, "Offset", JSpinner.class);
			List<JCheckBox> negatives = parts(panel, "Offset", JCheckBox.class);
			// Index 0 of the Offset panel is roll, then pitch and yaw, as ImportTest reads them
			// back through PITCH and YAW.
			for (int i = 0; i < 3; i++) {
				offsets.get(i).setValue(i == 0 ? rollOffset : 0.0);
				negatives.get(i).setSelected(i == 0 && rollNegative);
			}
		};
	}

	static MobileImageObject importCsv(MobileImageTool tool, BundleContext context, File csv,
			Consumer<ColumnChooserPanel> answer) throws Exception {
		// Calls loadData directly, so the host's file chooser is not shown.
		return awaitImport(context, () -> tool.loadData(new File[] { csv }, null), answer);
	}

	/**
	 * Starts an import, answers its column dialog and presses OK, closes any "Import Error"
	 * dialog, and returns the object the tool registers
	 */
	static MobileImageObject awaitImport(BundleContext context, Runnable start, Consumer<ColumnChooserPanel> answer)
			throws Exception {
		// Registrations from before are removed from the list afterwards, so an object from an
		// earlier import is never taken for the new one.
		List<Object> before = registered(context);
		start.run();
		// The column dialog is only answered after start returns, so start must not itself wait
		// for that dialog.
		answerColumns(answer);
		// Cleared first, so a message from an earlier import is never reported for this one.
		lastError = null;
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				// Every showing "Import Error" dialog is read and closed; a later one overwrites
				// the message of an earlier one.
				if (window.isShowing() && window instanceof JDialog && "Import Error".equals(((JDialog) window).getTitle())) {
					lastError = (String) parts(window, JOptionPane.class).get(0).getMessage();
					// The press runs on the event thread and is waited for, so it has been handled
					// before the next round.
					SwingUtilities.invokeAndWait(() -> button(window, "OK").doClick());
				}
			}
			List<Object> now = registered(context);
			now.removeAll(before);
			// Only the first new data object is returned, even if more were registered.
			if (!now.isEmpty()) {
				return (MobileImageObject) now.get(0);
			}
			Thread.sleep(25);
		}
		throw new AssertionError("nothing was imported");
	}

	static void answerColumns(Consumer<ColumnChooserPanel> answer) throws Exception {
		// Any showing ColumnChooserPanel is taken; the answer and the OK press run together on the
		// event thread.
		ColumnChooserPanel panel = waitFor(ColumnChooserPanel.class, p -> true);
		SwingUtilities.invokeAndWait(() -> {
			answer.accept(panel);
			button(panel, "OK").doClick();
		});
	}

	/**
	 * The data objects registered as services
	 */
	static List<Object> registered(BundleContext context) throws Exception {
		List<Object> objects = new ArrayList<Object>();
		ServiceReference<?>[] references = context.getServiceReferences(DataObject.class.getName(), null);
		// getServiceReferences gives null, not an empty array, when nothing is registered.
		for (int i = 0; references != null && i < references.length; i++) {
			objects.add(context.getService(references[i]));
		}
		return objects;
	}
}
