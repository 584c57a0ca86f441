/*
 * Modal Swing dialog that gathers the inputs for reading TIN text files: a source folder, one of
 * six map information levels, a reference point, the width and height of a square around that
 * point, and a downward display offset. The constructor lays out the controls in jbInit and then
 * loads stored values through DialogInit, which is keyed by the dialog title. OK validates the
 * folder and size, stores the current values, sets isOK and disposes the dialog; the caller then
 * reads isOK and the package-private getters. The save and open buttons move the same set of
 * control values to or from a file the user picks. initialize reloads the stored values and clears
 * isOK, so one instance can be shown again.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TINReadSheetDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Set true only in processOk, after validation and storing. processCancel and initialize set
	 * it false, and closing the window does not change it.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	/**
	 * Created on the first folder selection and then reused, so later browsing in this dialog
	 * starts from the chooser's current directory.
	 */
	private JFileChooser jFileChooser;
	
	private final JTextField jTextFieldFolder = new JTextField();
	private final JTextField jTextFieldSize = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelFolder = new JPanel();
	private final JButton jButtonSelectFolder = new JButton();

	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton();
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton();
	private final JRadioButton jRadioButtonScale2500Four = new JRadioButton();
	private final JRadioButton jRadioButtonScale2500Whole = new JRadioButton();
	private final GridLayout gridLayout1 = new GridLayout();

	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelSize = new JPanel();


	private final JLabel jLabelSizePost = new JLabel();
	private final JLabel jLabelSizePre = new JLabel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JRadioButton jRadioButtonScale05000 = new JRadioButton();
	private final JRadioButton jRadioButtonScale10000 = new JRadioButton();
	private final JPanel jPanelReferencePoint = new JPanel();
	private final JTextField jTextFiledReferencePointY = new JTextField();
	private final JTextField jTextFiledReferencePointX = new JTextField();
	private final JTextField jTextFiledReferencePointZ = new JTextField();
	private final JLabel jLabelArrow = new JLabel("<---");
	private final JButton jButtonReferencePoint = new JButton();
	private final JPanel jPanelOffset = new JPanel();
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	
	public TINReadSheetDialog(String title, AppMediator appMediator) {

		this.appMediator = appMediator;
		// The title must be set before updateIni runs, because DialogInit is built from getTitle()
		// as the name of the stored settings; a different title reads and writes a different set.
		this.setTitle(title);

		// An exception from jbInit is only printed and construction continues, so the dialog can
		// come up partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stored values are applied after the defaults set in jbInit (scale 500, offset -0.1, size
		// 100.0), so values read here replace those defaults.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel
		// disposes the dialog, which is why the caller can read isOK right after showing it.
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jPanelSize.setBorder(new TitledBorder(null,
				"参照点を中心とする矩形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	
		jTextFieldSize.setText("100.0");
		jTextFieldSize.setHorizontalAlignment(SwingConstants.RIGHT);
		
		jLabelSizePost.setToolTipText("");
		jLabelSizePost.setText("メートル");
	
		// The center grid has seven rows and receives exactly seven children in this order:
		// folder, scale, spacer, reference point, size, spacer, offset. Adding another child
		// without raising the row count makes GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jButtonSelectFolder.setText("選択...");
		jButtonSelectFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFolder();
			}
		});
		
		jPanelFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIN(.txt)ファイルのフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFolder.setLayout(borderLayout2);
		jTextFieldFolder.setHorizontalAlignment(SwingConstants.LEFT);
		
		jPanelFolder.add(jTextFieldFolder, BorderLayout.CENTER);
		jPanelFolder.add(jButtonSelectFolder, BorderLayout.EAST);
		jPanelCenter.add(jPanelFolder);
		jPanelScale.setBorder(new TitledBorder(null,
				"地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelScale.setLayout(gridLayout1);
		jRadioButtonScale500.setSelected(true);
		jRadioButtonScale500.setText("500");
		jRadioButtonScale1000.setText("1000");
		jRadioButtonScale2500Four.setText("2500の４分割");
		jRadioButtonScale2500Whole.setText("2500");
		// Zero rows with six columns lays the six scale buttons out in a single row; a seventh
		// button would wrap to a second row.
		gridLayout1.setColumns(6);
		gridLayout1.setRows(0);
		buttonGroupScale.add(jRadioButtonScale500);
		buttonGroupScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500Four);
		buttonGroupScale.add(jRadioButtonScale2500Whole);
		jPanelScale.add(jRadioButtonScale500, null);
		jPanelScale.add(jRadioButtonScale1000, null);
		jPanelScale.add(jRadioButtonScale2500Four, null);
		jPanelScale.add(jRadioButtonScale2500Whole, null);
		jPanelCenter.add(jPanelScale);
		// The 5000 and 10000 buttons join the same group as the first four, so at most one of the
		// six levels is selected at a time.
		buttonGroupScale.add(jRadioButtonScale05000);
		jRadioButtonScale05000.setText("5000");
		jPanelScale.add(jRadioButtonScale05000);
		buttonGroupScale.add(jRadioButtonScale10000);
		jRadioButtonScale10000.setText("10000");
		jPanelScale.add(jRadioButtonScale10000);

		jPanelCenter.add(jLabelSpace0);
		
		jPanelReferencePoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"参照点の座標（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelReferencePoint);
		// The five columns hold, in order, the Y field, the X field, the Z field, the arrow label
		// and the fetch button. Because the Y field comes first, the first box under the title
		// holds the y component of the point.
		jPanelReferencePoint.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFiledReferencePointY.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint.add(jTextFiledReferencePointY);
		jTextFiledReferencePointX.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint.add(jTextFiledReferencePointX);
		jTextFiledReferencePointZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint.add(jTextFiledReferencePointZ);
		jLabelArrow.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelReferencePoint.add(jLabelArrow);
		jButtonReferencePoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processReferencePoint();
			}
		});
		jButtonReferencePoint.setText("参照点から取得");
		jPanelReferencePoint.add(jButtonReferencePoint);
		jPanelCenter.add(jPanelSize);
		// Five columns for three components leave two empty cells on the right, so the size field
		// takes one fifth of the width.
		jPanelSize.setLayout(new GridLayout(0, 5, 0, 0));
		jLabelSizePre.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelSizePre.setText("幅と高さ");
		jPanelSize.add(jLabelSizePre);
		jPanelSize.add(jTextFieldSize);
		jPanelSize.add(jLabelSizePost);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TINReadSheetDialog");
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace1);
		jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOffset);
		// Ten columns match the ten offset buttons, so all offsets sit in one row.
		jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
		jPanelOffset.add(jRadioButtonOffsetMinus000000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
		jPanelOffset.add(jRadioButtonOffsetMinus000010);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
		jPanelOffset.add(jRadioButtonOffsetMinus000020);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
		jPanelOffset.add(jRadioButtonOffsetMinus000050);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
		// -0.1 is the initial choice, matching the default named in the panel title.
		jRadioButtonOffsetMinus000100.setSelected(true);
		jPanelOffset.add(jRadioButtonOffsetMinus000100);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
		jPanelOffset.add(jRadioButtonOffsetMinus000200);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
		jPanelOffset.add(jRadioButtonOffsetMinus000500);
		buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
		jPanelOffset.add(jRadioButtonOffsetMinus001000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
		jPanelOffset.add(jRadioButtonOffsetMinus002000);
		buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
		jPanelOffset.add(jRadioButtonOffsetMinus005000);
	}
	
	/**
	 * One method serves both directions. With read true it first loads settings, from the default
	 * store when file is null or otherwise from the given file together with the land report, and
	 * then pushes them into the controls. With read false it pulls values from the controls and
	 * then saves them. Because both directions walk the same call list, one added line makes a new
	 * control both load and save.
	 */
	private void updateIni(boolean read, File file) {
		
		DialogInit init = new DialogInit(getTitle());

		if (read) {
			if (file == null) {
				init.readFile();

			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());

			}
		}
		
		init.updateIni(jTextFieldFolder, "Folder", read);
		init.updateIni(jRadioButtonScale500, read);
		init.updateIni(jRadioButtonScale1000, read);
		init.updateIni(jRadioButtonScale2500Four, read);
		init.updateIni(jRadioButtonScale2500Whole, read);
		init.updateIni(jRadioButtonScale05000, "jRadioButtonScale05000", read);
		init.updateIni(jRadioButtonScale10000, "jRadioButtonScale10000", read);
		
		init.updateIni(jTextFiledReferencePointX, "jTextFiledReferencePointX", read);
		init.updateIni(jTextFiledReferencePointY, "jTextFiledReferencePointY", read);
		init.updateIni(jTextFiledReferencePointZ, "jTextFiledReferencePointZ", read);

		// The key is the label text, so changing the text of jLabelSizePre changes where the size
		// is stored and also the name passed to the size check in checkValid.
		init.updateIni(jTextFieldSize, jLabelSizePre.getText(), read);
		
		init.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", read);
		init.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", read);
		init.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", read);
		init.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", read);
		init.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", read);
		init.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", read);
		init.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", read);
		init.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", read);
		init.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", read);
		init.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", read);
		
		// Saving comes after every control above has been copied in, so the save sees the full
		// current set.
		if ( ! read) {
			if (file == null) {
				init.saveFile();

			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());

			}
			
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}


	/**
	 * Call this before showing the same instance again, so an earlier result and any edits left
	 * after a cancel are replaced by the stored values.
	 */
	public void initialize() {
		updateIni(true, null);
		isOK = false;
	}
	
	/**
	 * The folder text is checked first and then the size, and the first failing check returns
	 * false, leaving the dialog open with nothing stored. The reference point is not checked here,
	 * so its fields may still be empty, and getReferencePoint then returns null.
	 */
	private boolean checkValid() {

		if ( ! SwingUtil.checkString(getTitle(), "TIN(.txt)ファイルのフォルダ", jTextFieldFolder)) {
			return false;
		}

		if ( ! SwingUtil.checkPositiveDouble(getTitle(), jLabelSizePre.getText(), jTextFieldSize)) {
			return false;
		}

		return true;
	}

	public boolean isOK() {
		return isOK;
	}
	
	String getFolder() {
		return jTextFieldFolder.getText();

	}
	
	boolean isScale500() {
		return jRadioButtonScale500.isSelected();
	}
	
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}
	
	boolean isScale2500Four() {
		return jRadioButtonScale2500Four.isSelected();
	}
	
	boolean isScale2500Whole() {
		return jRadioButtonScale2500Whole.isSelected();
	}
	
	boolean isScale5000() {
		return jRadioButtonScale05000.isSelected();
	}
	
	boolean isScale10000() {
		return jRadioButtonScale10000.isSelected();
	}
	
	/**
	 * After a successful OK, this text has passed checkPositiveDouble.
	 */
	double getRectSize() {
		return StringUtil.parseDouble(jTextFieldSize.getText());

	}

	/**
	 * Maps the selected offset button to its value in metres, from 0.0 down to -5.0; for example,
	 * the default button gives -0.1. If no button is selected, the case is logged and 0.0 is
	 * returned.
	 */
	double getOffsetMeter() {
		if (jRadioButtonOffsetMinus000000.isSelected()) return 0.0;
		if (jRadioButtonOffsetMinus000010.isSelected()) return -0.01;
		if (jRadioButtonOffsetMinus000020.isSelected()) return -0.02;
		if (jRadioButtonOffsetMinus000050.isSelected()) return -0.05;
		if (jRadioButtonOffsetMinus000100.isSelected()) return -0.1;
		if (jRadioButtonOffsetMinus000200.isSelected()) return -0.2;
		if (jRadioButtonOffsetMinus000500.isSelected()) return -0.5;
		if (jRadioButtonOffsetMinus001000.isSelected()) return -1.0;
		if (jRadioButtonOffsetMinus002000.isSelected()) return -2.0;
		if (jRadioButtonOffsetMinus005000.isSelected()) return -5.0;
		ErrorLog.println("TINReadSheetDialog::getOffsetMeter unknown");
		return 0.0;

	}

	/**
	 * Only directories can be chosen. LastFolder slot 1 supplies the starting directory when the
	 * chooser is first built and is given the chosen folder afterwards. Cancelling, or a null
	 * selection, leaves the field unchanged.
	 */
	private void selectFolder() {
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooser, 1);

		}
		
		int ret = jFileChooser.showOpenDialog(this);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, 1, null);
		jTextFieldFolder.setText(file.getAbsolutePath());
		
	}
	
	/**
	 * Fills the three fields from appMediator's reference point at index 0, each formatted by
	 * Fmt.fmt with 3 as the precision argument. When no point is returned, the fields keep their
	 * text.
	 */
	private void processReferencePoint() {
		Point3d point = appMediator.getReferencePoint(0);
		if (point == null) {
			return;
		}
		String x = Fmt.fmt(point.x, 3);
		String y = Fmt.fmt(point.y, 3);
		String z = Fmt.fmt(point.z, 3);
		
		jTextFiledReferencePointX.setText(x);
		jTextFiledReferencePointY.setText(y);
		jTextFiledReferencePointZ.setText(z);
		
	}
	
	/**
	 * Returns null when any of the three fields is empty, otherwise a point built from the parsed
	 * texts. The X field feeds x, Y feeds y and Z feeds z, the same mapping processReferencePoint
	 * uses when it fills them.
	 */
	Point3d getReferencePoint() {
		String x = jTextFiledReferencePointX.getText();
		String y = jTextFiledReferencePointY.getText();
		String z = jTextFiledReferencePointZ.getText();
		
		if (x == null || x.length() == 0 || y == null || y.length() == 0
				|| z == null || z.length() == 0) {
			return null;
		}
		double dx = StringUtil.parseDouble(x);
		double dy = StringUtil.parseDouble(y);
		double dz = StringUtil.parseDouble(z);
		
		return new Point3d(dx, dy, dz);
	}

    /**
     * Centres the dialog over frame and then clamps it to the screen. Example: a frame at (100,
     * 50) sized 800 by 600 and a dialog of 400 by 300 give (300, 200). A frame at (1700, 50) would
     * give x = 1900, which on a 1920-wide screen is clamped to 1920 - 400 = 1520. Call this after
     * the dialog has its size, since getSize() is read here.
     */
    void setLocationToCenter(JFrame frame) {
        Dimension frameSize = this.getSize();
        Dimension parentSize = frame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point point = frame.getLocation();
        point.translate((parentSize.width - frameSize.width) / 2, (parentSize.height - frameSize.height) / 2);
        // Applying max with 0 after min keeps the top-left corner on screen even when the dialog
        // is larger than the screen, where the min alone would go negative.
        point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
        setLocation(point.x, point.y);
    }
	
	/**
	 * Storing happens before isOK is set and the dialog is disposed, so the next construction or
	 * initialize reads back what was just confirmed.
	 */
	private void processOk() {
		
		if ( ! checkValid()) {
			return;
		}
		
		updateIni(false, null);

		isOK = true;
		dispose();
		
	}
	
	/**
	 * Edits are not stored; the controls keep them until initialize or a new instance reloads the
	 * stored values.
	 */
	private void processCancel() {
		
		isOK = false;
		dispose();
		
	}
	
	/**
	 * Writes the current control values to a user-chosen file without running checkValid, so such
	 * a file can hold an empty folder or an invalid size. A null file from getFileSave does
	 * nothing.
	 */
	private void processInitSave() {
		
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
		
	}
	
	/**
	 * Loads control values from a user-chosen file; unlike OK, this neither writes the default
	 * store nor changes isOK.
	 */
	private void processInitOpen() {
		
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
		
	}

}
