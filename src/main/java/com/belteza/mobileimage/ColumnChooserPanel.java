package com.belteza.mobileimage;

import com.belteza.api.Language;
import com.belteza.api.SystemSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple panel that lets the user choose which column the data they want is
 * in
 */
public class ColumnChooserPanel extends JPanel {

	/** Represents the file column value */
	public static final int FILE = 0;
	/** Represents the x column value */
	public static final int X = 1;
	/** Represents the y column value */
	public static final int Y = 2;
	/** Represents the z column value */
	public static final int Z = 3;
	/** Represents the roll column value */
	public static final int ROLL = 4;
	/** Represents the pitch column value */
	public static final int PITCH = 5;
	/** Represents the yaw column value */
	public static final int YAW = 6;
	/** Represents the quaternion x column value */
	public static final int QX = 7;
	/** Represents the quaternion y column value */
	public static final int QY = 8;
	/** Represents the quaternion z column value */
	public static final int QZ = 9;
	/** Represents the quaternion w column value */
	public static final int QW = 10;

	/** Represents the column panel */
	private JPanel columnPanel;
	/** Represents the file label */
	private JLabel fileLabel;
	/** Represents the file spinner */
	private JSpinner fileSpinner;
	/** Represents the empty label in the quaternion panel */
	private JLabel emptyLabel;
	/** Represents the quaternion panel */
	private JPanel quaternionPanel;
	/** Represents the button panel */
	private JPanel buttonPanel;
	/** Represents the panel that holds the ok button */
	private JPanel okButtonPanel;
	/** Represents the list panel */
	private JPanel listPanel;
	/** Represents the offset panel */
	private JPanel offsetPanel;
	/** Represents the ok button */
	private JButton okButton;
	/** Represents the pitch checkbox */
	private JCheckBox pitchCheckBox;
	/** Represents the pitch label */
	private JLabel pitchLabel;
	/** Represents the quaternion z label */
	private JLabel quaternionZLabel;
	/** Represents the pitch offset label */
	private JLabel pitchOffsetLabel;
	/** Represents the quaternion w label */
	private JLabel quaternionWLabel;
	/** Represents the pitch spinner */
	private JSpinner pitchSpinner;
	/** Represents the pitch offset spinner */
	private JSpinner pitchOffsetSpinner;
	/** Represents the quaternion enabled box */
	private JCheckBox quaternionEnabledBox;
	/** Represents the quaternion w spinner */
	private JSpinner quaternionWSpinner;
	/** Represents the quaternion x spinner */
	private JSpinner quaternionXSpinner;
	/** Represents the quaternion y spinner */
	private JSpinner quaternionYSpinner;
	/** Represents the quaternion z spinner */
	private JSpinner quaternionZSpinner;
	/** Represents the roll checkbox */
	private JCheckBox rollCheckBox;
	/** Represents the roll label */
	private JLabel rollLabel;
	/** Represents the quaternion x label */
	private JLabel quaternionXLabel;
	/** Represents the roll offset label */
	private JLabel rollOffsetLabel;
	/** Represents the roll spinner */
	private JSpinner rollSpinner;
	/** Represents the roll offset spinner */
	private JSpinner rollOffsetSpinner;
	/** Represents the x Label */
	private JLabel xLabel;
	/** Represents the x spinner */
	private JSpinner xSpinner;
	/** Represents the y Label */
	private JLabel yLabel;
	/** Represents the y spinner */
	private JSpinner ySpinner;
	/** Represents the yaw checkbox */
	private JCheckBox yawCheckBox;
	/** Represents the yaw label */
	private JLabel yawLabel;
	/** Represents the quaternion y label */
	private JLabel quaternionYLabel;
	/** Represents the yaw offset label */
	private JLabel yawOffsetLabel;
	/** Represents the yaw spinner */
	private JSpinner yawSpinner;
	/** Represents the yaw offset spinner */
	private JSpinner yawOffsetSpinner;
	/** Represents the z Label */
	private JLabel zLabel;
	/** Represents the z spinner */
	private JSpinner zSpinner;

	/**
	 * Creates a new instance of the ColumnChooserPanel
	 */
	public ColumnChooserPanel() {
		// initComponents() must run first, because every statement below dereferences the
		// components it creates.
		initComponents();

		// Set labels based on language
		fileLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"file"));
		xLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "x"));
		yLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "y"));
		zLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "z"));
		rollLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"roll"));
		pitchLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"pitch"));
		yawLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "yaw"));
		rollOffsetLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"roll"));
		pitchOffsetLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"pitch"));
		yawOffsetLabel.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "yaw"));

		rollCheckBox.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"negative"));
		pitchCheckBox.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"negative"));
		yawCheckBox.setText(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
				"negative"));

		((TitledBorder) columnPanel.getBorder()).setTitle(Language
				.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "columns"));
		((TitledBorder) offsetPanel.getBorder()).setTitle(Language
				.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "offset"));

		// Set previously saved values
		try {
			// Only fileColumn is tested for presence. Its being non-empty is taken to mean that
			// every other attribute was saved together with it, which happens in
			// okButtonActionPerformed.
			String test = SystemSettings.getAttribute(
					ColumnChooserPanel.class, "fileColumn");

			if ((test != null) && !test.isEmpty()) {
				// If any later attribute is missing or not numeric, new Integer or new Double
				// throws. The catch block then stops the restore, so fields set before the failing
				// one keep their saved values and the rest keep their defaults.
				fileSpinner
						.setValue(new Integer(SystemSettings.getAttribute(
								ColumnChooserPanel.class, "fileColumn")));
				xSpinner.setValue(new Integer(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "xColumn")));
				ySpinner.setValue(new Integer(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "yColumn")));
				zSpinner.setValue(new Integer(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "zColumn")));
				rollSpinner.setValue(new Integer(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "rollColumn")));
				pitchSpinner.setValue(new Integer(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "pitchColumn")));
				yawSpinner.setValue(new Integer(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "yawColumn")));
				// Offsets are stored as Double text such as "-12.5". The spinner model rejects
				// values outside -180..180 with an IllegalArgumentException, which also stops the
				// restore.
				rollOffsetSpinner.setValue(new Double(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "rollOffset")));
				pitchOffsetSpinner.setValue(new Double(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "pitchOffset")));
				yawOffsetSpinner.setValue(new Double(SystemSettings.getAttribute(
						ColumnChooserPanel.class, "yawOffset")));
				// Boolean.parseBoolean maps null or any text other than "true" (case ignored) to
				// false, so a missing flag never throws here.
				rollCheckBox
						.setSelected(Boolean.parseBoolean(SystemSettings
								.getAttribute(ColumnChooserPanel.class,
										"rollNegative")));
				pitchCheckBox.setSelected(Boolean.parseBoolean(SystemSettings
						.getAttribute(ColumnChooserPanel.class, "pitchNegative")));
				yawCheckBox
						.setSelected(Boolean.parseBoolean(SystemSettings
								.getAttribute(ColumnChooserPanel.class,
										"yawNegative")));
				quaternionXSpinner.setValue(new Integer(SystemSettings
						.getAttribute(ColumnChooserPanel.class,
								"quaternionXColumn")));
				quaternionYSpinner.setValue(new Integer(SystemSettings
						.getAttribute(ColumnChooserPanel.class,
								"quaternionYColumn")));
				quaternionZSpinner.setValue(new Integer(SystemSettings
						.getAttribute(ColumnChooserPanel.class,
								"quaternionZColumn")));
				quaternionWSpinner.setValue(new Integer(SystemSettings
						.getAttribute(ColumnChooserPanel.class,
								"quaternionWColumn")));
				quaternionEnabledBox.setSelected(new Boolean(SystemSettings
						.getAttribute(ColumnChooserPanel.class,
								"quaternionSelected")));
			}
		} catch (Exception e) {
			// Any failure is only printed, and the panel still opens with whatever values were
			// applied before the failure.
			e.printStackTrace();
		}

		// Add the change listener to all of the spinners
		ChangeListener cl = new ChangeListener() {

			// One listener is shared by all eleven column spinners. It re-checks the whole set of
			// columns that are currently active, not just the spinner that changed.
			@Override
			public void stateChanged(ChangeEvent e) {
				int[] values;

				// Only the columns in use are compared. Quaternion columns 4..7 may overlap the
				// roll, pitch and yaw columns 4..6 because the two sets are never active together.
				if (useQuaternion()) {
					values = new int[] { (Integer) fileSpinner.getValue(),
							(Integer) xSpinner.getValue(),
							(Integer) ySpinner.getValue(),
							(Integer) zSpinner.getValue(),
							(Integer) quaternionXSpinner.getValue(),
							(Integer) quaternionYSpinner.getValue(),
							(Integer) quaternionZSpinner.getValue(),
							(Integer) quaternionWSpinner.getValue() };
				} else {
					values = new int[] { (Integer) fileSpinner.getValue(),
							(Integer) xSpinner.getValue(),
							(Integer) ySpinner.getValue(),
							(Integer) zSpinner.getValue(),
							(Integer) rollSpinner.getValue(),
							(Integer) pitchSpinner.getValue(),
							(Integer) yawSpinner.getValue() };
				}

				// Disable the ok button if any two columns are the same
				boolean enable = true;
				// This is a pairwise comparison, which is quadratic but covers at most eight
				// values. For example, file 0, x 1, y 1 makes x equal y, so OK is disabled.
				for (int i = 0; i < values.length; i++) {
					for (int t = 0; t < values.length; t++) {
						if ((t != i) && (values[t] == values[i])) {
							enable = false;
							break;
						}
					}
				}

				// OK can be pressed only while every active column index is distinct.
				okButton.setEnabled(enable);
			}
		};

		// Offset spinners and check boxes get no listener, because duplicate checks apply only to
		// column indexes. The quaternion box gets it, since it changes which columns are active.
		fileSpinner.addChangeListener(cl);
		xSpinner.addChangeListener(cl);
		ySpinner.addChangeListener(cl);
		zSpinner.addChangeListener(cl);
		rollSpinner.addChangeListener(cl);
		pitchSpinner.addChangeListener(cl);
		yawSpinner.addChangeListener(cl);
		quaternionXSpinner.addChangeListener(cl);
		quaternionYSpinner.addChangeListener(cl);
		quaternionZSpinner.addChangeListener(cl);
		quaternionWSpinner.addChangeListener(cl);
		quaternionEnabledBox.addChangeListener(cl);
		
		// This syncs the enabled state with a quaternion flag that may have been restored above,
		// since the action listener does not fire on setSelected.
		toggleQuaternion();
	}

	/**
	 * Adds an ActionListener to the ok button
	 * 
	 * @param al
	 *            The ActionListener to add
	 */
	public void addButtonListener(ActionListener al) {
		// The caller's listener is added after the internal OK listener, which saves the settings.
		// Swing does not guarantee the order in which listeners are notified.
		okButton.addActionListener(al);
	}

	/**
	 * Determine if the column panel wants to use the quaternion input
	 * 
	 * @return True if it is on
	 */
	public boolean useQuaternion() {
		return quaternionEnabledBox.isSelected();
	}

	/**
	 * Returns the column for a loaded value
	 * 
	 * @param type
	 *            The type of value to get the column for
	 * @return The column
	 */
	public int getColumn(int type) {
		// The type constants FILE..QW select the spinner. Column values are never negative,
		// because every column model has a minimum of 0.
		switch (type) {
		case FILE:
			return (Integer) fileSpinner.getValue();
		case X:
			return (Integer) xSpinner.getValue();
		case Y:
			return (Integer) ySpinner.getValue();
		case Z:
			return (Integer) zSpinner.getValue();
		case ROLL:
			return (Integer) rollSpinner.getValue();
		case PITCH:
			return (Integer) pitchSpinner.getValue();
		case YAW:
			return (Integer) yawSpinner.getValue();

		case QX:
			return (Integer) quaternionXSpinner.getValue();
		case QY:
			return (Integer) quaternionYSpinner.getValue();
		case QZ:
			return (Integer) quaternionZSpinner.getValue();
		case QW:
			return (Integer) quaternionWSpinner.getValue();
		}

		// -1 signals a type outside FILE..QW, and no real column can have that value.
		return -1;
	}

	/**
	 * Returns an offset for the data type
	 * 
	 * @param type
	 *            The data type
	 * @return The offset
	 */
	public double getOffset(int type) {
		// Only roll, pitch and yaw carry an offset in degrees, within -180..180. Every other type
		// yields 0, so callers can add it unconditionally.
		switch (type) {
		case ROLL:
			return (Double) rollOffsetSpinner.getValue();
		case PITCH:
			return (Double) pitchOffsetSpinner.getValue();
		case YAW:
			return (Double) yawOffsetSpinner.getValue();
		default:
			return 0;
		}
	}

	/**
	 * Returns the value that should be used to negate the results
	 * 
	 * @param type
	 *            The data type
	 * @return 1 if not negative, -1 if negative
	 */
	public int getNegative(int type) {
		// The result is a multiplier. For example, a selected roll box with raw value 30 gives 30
		// * -1 = -30. Types other than roll, pitch and yaw always yield 1.
		switch (type) {
		case ROLL:
			return rollCheckBox.isSelected() ? -1 : 1;
		case PITCH:
			return pitchCheckBox.isSelected() ? -1 : 1;
		case YAW:
			return yawCheckBox.isSelected() ? -1 : 1;
		default:
			return 1;
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		listPanel = new JPanel();
		columnPanel = new JPanel();
		fileLabel = new JLabel();
		xLabel = new JLabel();
		yLabel = new JLabel();
		zLabel = new JLabel();
		rollLabel = new JLabel();
		pitchLabel = new JLabel();
		yawLabel = new JLabel();
		fileSpinner = new JSpinner();
		xSpinner = new JSpinner();
		ySpinner = new JSpinner();
		zSpinner = new JSpinner();
		rollSpinner = new JSpinner();
		pitchSpinner = new JSpinner();
		yawSpinner = new JSpinner();
		offsetPanel = new JPanel();
		rollOffsetLabel = new JLabel();
		pitchOffsetLabel = new JLabel();
		yawOffsetLabel = new JLabel();
		rollOffsetSpinner = new JSpinner();
		pitchOffsetSpinner = new JSpinner();
		yawOffsetSpinner = new JSpinner();
		rollCheckBox = new JCheckBox();
		pitchCheckBox = new JCheckBox();
		yawCheckBox = new JCheckBox();
		quaternionPanel = new JPanel();
		emptyLabel = new JLabel();
		quaternionXLabel = new JLabel();
		quaternionYLabel = new JLabel();
		quaternionZLabel = new JLabel();
		quaternionWLabel = new JLabel();
		quaternionEnabledBox = new JCheckBox();
		quaternionXSpinner = new JSpinner();
		quaternionYSpinner = new JSpinner();
		quaternionZSpinner = new JSpinner();
		quaternionWSpinner = new JSpinner();
		buttonPanel = new JPanel();
		okButtonPanel = new JPanel();
		okButton = new JButton();

		setLayout(new java.awt.BorderLayout());

		// This sets up three stacked rows: the column, offset and quaternion panels, in the order
		// they are added below.
		listPanel.setLayout(new java.awt.GridLayout(3, 1, 5, 5));

		columnPanel.setBorder(BorderFactory.createTitledBorder("Columns"));
		// This is a 2x7 grid. The seven labels fill the first row and the seven spinners fill the
		// second, so add order pairs each label with the spinner below it.
		columnPanel.setLayout(new java.awt.GridLayout(2, 7, 5, 5));

		fileLabel.setHorizontalAlignment(SwingConstants.CENTER);
		fileLabel.setText("File");
		fileLabel.setAlignmentX(0.5F);
		columnPanel.add(fileLabel);

		xLabel.setHorizontalAlignment(SwingConstants.CENTER);
		xLabel.setText("X");
		xLabel.setAlignmentX(0.5F);
		columnPanel.add(xLabel);

		yLabel.setHorizontalAlignment(SwingConstants.CENTER);
		yLabel.setText("Y");
		yLabel.setAlignmentX(0.5F);
		columnPanel.add(yLabel);

		zLabel.setHorizontalAlignment(SwingConstants.CENTER);
		zLabel.setText("Z");
		zLabel.setAlignmentX(0.5F);
		columnPanel.add(zLabel);

		rollLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rollLabel.setText("Roll");
		rollLabel.setAlignmentX(0.5F);
		columnPanel.add(rollLabel);

		pitchLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pitchLabel.setText("Pitch");
		pitchLabel.setAlignmentX(0.5F);
		columnPanel.add(pitchLabel);

		yawLabel.setHorizontalAlignment(SwingConstants.CENTER);
		yawLabel.setText("Yaw");
		yawLabel.setAlignmentX(0.5F);
		columnPanel.add(yawLabel);

		// The defaults 0..6 are distinct, so OK starts enabled in Euler mode. There is no upper
		// bound on column indexes.
		fileSpinner
				.setModel(new SpinnerNumberModel(0, 0, null, 1));
		columnPanel.add(fileSpinner);

		xSpinner.setModel(new SpinnerNumberModel(1, 0, null, 1));
		columnPanel.add(xSpinner);

		ySpinner.setModel(new SpinnerNumberModel(2, 0, null, 1));
		columnPanel.add(ySpinner);

		zSpinner.setModel(new SpinnerNumberModel(3, 0, null, 1));
		columnPanel.add(zSpinner);

		rollSpinner.setModel(new SpinnerNumberModel(4, 0, null, 1));
		columnPanel.add(rollSpinner);

		pitchSpinner.setModel(new SpinnerNumberModel(5, 0, null, 1));
		columnPanel.add(pitchSpinner);

		yawSpinner.setModel(new SpinnerNumberModel(6, 0, null, 1));
		columnPanel.add(yawSpinner);

		listPanel.add(columnPanel);

		offsetPanel.setBorder(BorderFactory.createTitledBorder("Offset"));
		offsetPanel.setLayout(new java.awt.GridLayout(3, 3, 5, 5));

		rollOffsetLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rollOffsetLabel.setText("Roll");
		offsetPanel.add(rollOffsetLabel);

		pitchOffsetLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pitchOffsetLabel.setText("Pitch");
		offsetPanel.add(pitchOffsetLabel);

		yawOffsetLabel.setHorizontalAlignment(SwingConstants.CENTER);
		yawOffsetLabel.setText("Yaw");
		offsetPanel.add(yawOffsetLabel);

		// Offsets use Double models, which is why the getters cast to Double rather than Integer.
		rollOffsetSpinner.setModel(new SpinnerNumberModel(0.0, -180.0,
				180.0, 1.0));
		offsetPanel.add(rollOffsetSpinner);

		pitchOffsetSpinner.setModel(new SpinnerNumberModel(0.0, -180.0,
				180.0, 1.0));
		offsetPanel.add(pitchOffsetSpinner);

		yawOffsetSpinner.setModel(new SpinnerNumberModel(0.0, -180.0, 180.0,
				1.0));
		offsetPanel.add(yawOffsetSpinner);

		rollCheckBox.setText("Negative");
		rollCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		offsetPanel.add(rollCheckBox);

		pitchCheckBox.setText("Negative");
		pitchCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		offsetPanel.add(pitchCheckBox);

		yawCheckBox.setText("Negative");
		yawCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		offsetPanel.add(yawCheckBox);

		listPanel.add(offsetPanel);

		quaternionPanel.setBorder(BorderFactory.createTitledBorder("Quaternion"));
		// A row count of 2 with 0 columns lets the columns follow the item count: five labels,
		// including an empty corner, over the check box and four spinners.
		quaternionPanel.setLayout(new java.awt.GridLayout(2, 0, 5, 5));
		quaternionPanel.add(emptyLabel);

		quaternionXLabel.setHorizontalAlignment(SwingConstants.CENTER);
		quaternionXLabel.setText("X");
		quaternionXLabel.setAlignmentX(0.5F);
		quaternionPanel.add(quaternionXLabel);

		quaternionYLabel.setHorizontalAlignment(SwingConstants.CENTER);
		quaternionYLabel.setText("Y");
		quaternionYLabel.setAlignmentX(0.5F);
		quaternionPanel.add(quaternionYLabel);

		quaternionZLabel.setHorizontalAlignment(SwingConstants.CENTER);
		quaternionZLabel.setText("Z");
		quaternionZLabel.setAlignmentX(0.5F);
		quaternionPanel.add(quaternionZLabel);

		quaternionWLabel.setHorizontalAlignment(SwingConstants.CENTER);
		quaternionWLabel.setText("W");
		quaternionWLabel.setAlignmentX(0.5F);
		quaternionPanel.add(quaternionWLabel);

		quaternionEnabledBox.setText("Enabled");
		quaternionEnabledBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				quaternionEnabledBoxActionPerformed(evt);
			}
		});
		quaternionPanel.add(quaternionEnabledBox);

		// The quaternion defaults 4..7 follow on after x, y and z (1..3), so they are distinct
		// from file, x, y and z as well.
		quaternionXSpinner
				.setModel(new SpinnerNumberModel(4, 0, null, 1));
		// The spinner starts disabled to match an unchecked box, and toggleQuaternion later resets
		// it from the actual state.
		quaternionXSpinner.setEnabled(false);
		quaternionPanel.add(quaternionXSpinner);

		quaternionYSpinner
				.setModel(new SpinnerNumberModel(5, 0, null, 1));
		quaternionYSpinner.setEnabled(false);
		quaternionPanel.add(quaternionYSpinner);

		quaternionZSpinner
				.setModel(new SpinnerNumberModel(6, 0, null, 1));
		quaternionZSpinner.setEnabled(false);
		quaternionPanel.add(quaternionZSpinner);

		quaternionWSpinner
				.setModel(new SpinnerNumberModel(7, 0, null, 1));
		quaternionWSpinner.setEnabled(false);
		quaternionPanel.add(quaternionWSpinner);

		listPanel.add(quaternionPanel);

		add(listPanel, java.awt.BorderLayout.CENTER);

		buttonPanel.setLayout(new java.awt.BorderLayout());

		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		okButtonPanel.add(okButton);

		buttonPanel.add(okButtonPanel, java.awt.BorderLayout.EAST);

		add(buttonPanel, java.awt.BorderLayout.SOUTH);
	}

    private void okButtonActionPerformed(ActionEvent evt) {
    	// Values are stored as plain strings that the constructor parses back with Integer, Double
    	// and Boolean. The key names must match exactly between the two places.
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "fileColumn", ""
    			+ fileSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "xColumn", ""
    			+ xSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "yColumn", ""
    			+ ySpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "zColumn", ""
    			+ zSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "rollColumn", ""
    			+ rollSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "pitchColumn", ""
    			+ pitchSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "yawColumn", ""
    			+ yawSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "rollOffset", ""
    			+ rollOffsetSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "pitchOffset", ""
    			+ pitchOffsetSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "yawOffset", ""
    			+ yawOffsetSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "rollNegative", ""
    			+ rollCheckBox.isSelected());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "pitchNegative", ""
    			+ pitchCheckBox.isSelected());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "yawNegative", ""
    			+ yawCheckBox.isSelected());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "quaternionXColumn", ""
    			+ quaternionXSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "quaternionYColumn", ""
    			+ quaternionYSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "quaternionZColumn", ""
    			+ quaternionZSpinner.getValue());
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "quaternionWColumn", ""
    			+ quaternionWSpinner.getValue());
    	// quaternionSelected is written last, but it is restored with the same try block as all
    	// the other keys.
    	SystemSettings.setAttribute(ColumnChooserPanel.class, "quaternionSelected", ""
    			+ quaternionEnabledBox.isSelected());
    }

    /**
     * Quaternion and roll, pitch and yaw columns are mutually exclusive inputs, so exactly one
     * group is editable at a time.
     */
    private void toggleQuaternion(){
    	quaternionXSpinner.setEnabled(quaternionEnabledBox.isSelected());
    	quaternionYSpinner.setEnabled(quaternionEnabledBox.isSelected());
    	quaternionZSpinner.setEnabled(quaternionEnabledBox.isSelected());
    	quaternionWSpinner.setEnabled(quaternionEnabledBox.isSelected());
    	
    	rollSpinner.setEnabled(!quaternionEnabledBox.isSelected());
    	pitchSpinner.setEnabled(!quaternionEnabledBox.isSelected());
    	yawSpinner.setEnabled(!quaternionEnabledBox.isSelected());
    	
    	// Disabling a JPanel does not disable its children, so the offset spinners and check boxes
    	// stay editable.
    	offsetPanel.setEnabled(!quaternionEnabledBox.isSelected());
    }
    
    /**
     * This runs only on user clicks. The duplicate check runs from the box's change listener.
     */
    private void quaternionEnabledBoxActionPerformed(ActionEvent evt) {
    	toggleQuaternion();
    }

}
