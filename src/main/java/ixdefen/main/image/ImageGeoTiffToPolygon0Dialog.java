/*
 * Builds a modal settings dialog that collects a TIFF input folder, one of two mutually exclusive
 * target groups, and optional PNG and shapefile output folders, each output enabled by its own
 * checkbox. The constructor lays out the components in jbInit and then loads the last saved values
 * through DialogInit under a key set derived from the dialog title. The caller is expected to call
 * initialize, show the dialog, and after it closes check isOK before reading the getters. OK
 * validates the fields, writes them back to the default settings, and closes. The two settings
 * buttons save to or load from a file the user picks.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class ImageGeoTiffToPolygon0Dialog extends JDialog {
	private static final long		serialVersionUID			= 1L;
	private AppMediator				appMediator;
	/**
	 * Becomes true only in processButtonOK after validation and the settings save succeed; cancel
	 * and initialize set it back to false.
	 */
	private boolean					isOK;
	private final JTextField		jTextFieldOpenTif			= new JTextField();
	private final JTextField		jTextFieldSaveShp			= new JTextField();
	private final JPanel			jPanelCenter				= new JPanel();
	private final JPanel			jPanelSouth					= new JPanel();
	private final JButton			jButtonOK					= new JButton();
	private final JButton			jButtonCancel				= new JButton();
	private final JPanel			jPanelOpenTif				= new JPanel();
	private final JButton			jButtonOpen					= new JButton();
	private final BorderLayout		bl_jPanelOpenTif			= new BorderLayout();
	private final BorderLayout		bl_jPanelSaveShp			= new BorderLayout();
	private final JButton			jButtonSaveShp				= new JButton();
	private final JPanel			jPanelSaveShp				= new JPanel();
	private final JButton			jButtonInitSave				= new JButton();
	private final JButton			jButtonInitOpen				= new JButton();
	private final GridLayout		gridLayout3					= new GridLayout();
	private final JButton			jButtonHelp					= new JButton("ヘルプ");
	private final JLabel			jLabelSpace1				= new JLabel("");		// 1行空け
	private final JLabel			jLabelSpace0				= new JLabel("");		// 1行空け
	private final JPanel			jPanelSavePng				= new JPanel();
	private final JTextField		jTextFieldSavePng			= new JTextField();
	private final JButton			jButtonSavePng				= new JButton();
	private final JCheckBox			jCheckBoxSavePng			= new JCheckBox("");


	private final JCheckBox			jCheckBoxSaveShp			= new JCheckBox("");
	private final JLabel			jLabelSpace2				= new JLabel("");		// 1行空け
	private final JPanel			jPanelTargetGroup00			= new JPanel();
	private final JRadioButton		jRadioButtonTargetGroup00	= new JRadioButton("落葉広葉樹、落葉針葉樹、常緑広葉樹、常緑針葉樹、竹林");
	private final JPanel			jPanelTargetGroup01			= new JPanel();
	private final JRadioButton		jRadioButtonTargetGroup01	= new JRadioButton("人工構造物、水田、畑、草地、裸地、ソーラーパネル");
	/**
	 * Keeps the two target radio buttons exclusive; group 00 is selected in jbInit, but updateIni
	 * may replace that with saved values.
	 */
	private final ButtonGroup		buttonGroupTargetGroup		= new ButtonGroup();

	/**
	 * A failure inside jbInit is only printed, so the dialog can still open with a partial layout.
	 */
	ImageGeoTiffToPolygon0Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;

		try {
			jbInit();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

		// Runs after jbInit because it writes saved values into the components built there.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");

		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonCancel();
			}
		});

		// Being modal, setVisible blocks the caller until dispose, so isOK and the getters are
		// read only after the user has finished.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonInitOpen();
			}
		});

		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTif.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIFF(画像) (入力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(bl_jPanelOpenTif);

		jButtonOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// The grid's eight rows are filled in the order panels are added: input, spacer, group 00,
		// group 01, spacer, PNG output, spacer, shapefile output. Adding or removing a row means
		// changing this count.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));

		jButtonOpen.setText("選択...");
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpen, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTif);
		jPanelCenter.add(jLabelSpace1);

		jPanelTargetGroup00.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTargetGroup00);
		jPanelTargetGroup00.setLayout(new GridLayout(1, 0, 0, 0));

		buttonGroupTargetGroup.add(jRadioButtonTargetGroup00);
		jRadioButtonTargetGroup00.setSelected(true);
		jPanelTargetGroup00.add(jRadioButtonTargetGroup00);

		jPanelTargetGroup01.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTargetGroup01);
		jPanelTargetGroup01.setLayout(new GridLayout(1, 0, 0, 0));

		buttonGroupTargetGroup.add(jRadioButtonTargetGroup01);
		jPanelTargetGroup01.add(jRadioButtonTargetGroup01);
		jPanelCenter.add(jLabelSpace0);

		jPanelSavePng.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のピクセルのみの画像（出力フォルダ）　PNG", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout());

		jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);

		jButtonSavePng.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);

		jCheckBoxSavePng.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		// The checkbox sits left of the path and toggles whether the path field and its select
		// button can be used.
		jPanelSavePng.add(jCheckBoxSavePng, BorderLayout.WEST);

		gridLayout3.setColumns(3);
		gridLayout3.setRows(0);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.setText("選択...");
		jButtonSaveShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});

		// Added here, not with the other spacers, because row order follows add order; this places
		// it between the PNG and shapefile rows.
		jPanelCenter.add(jLabelSpace2);

		jPanelSaveShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のピクセルからのポリゴンのシェープファイル（出力フォルダ）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveShp);

		jCheckBoxSaveShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanelSaveShp.add(jCheckBoxSaveShp, BorderLayout.WEST);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DialogHelp.processHelp(ImageGeoTiffToPolygon0Dialog.this.getClass().getSimpleName());
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Moves values in either direction with one shared list of component keys, so a key renamed
	 * here changes what is read and what is written. When reading, the file is loaded first and
	 * the values are then pushed into the components. When writing, the components are copied out
	 * first and the file is saved afterward. A null iniFile means the default store for this
	 * title; otherwise the given path is used, with appMediator's report passed along.
	 */
	private void updateIni(boolean isRead, File iniFile) {
		DialogInit dialogInit = new DialogInit(getTitle());

		if (isRead) {
			if (iniFile == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}

		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);

		dialogInit.updateIni(jRadioButtonTargetGroup00, "jRadioButtonTargetGroup00", isRead);
		dialogInit.updateIni(jRadioButtonTargetGroup01, "jRadioButtonTargetGroup01", isRead);

		dialogInit.updateIni(jCheckBoxSavePng, "jCheckBoxSavePng", isRead);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);

		dialogInit.updateIni(jCheckBoxSaveShp, "jCheckBoxSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);

		if (!isRead) {
			if (iniFile == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		} else {
			// Values loaded into the checkboxes do not go through their action listeners, so the
			// enabled state of each path row is refreshed here.
			updateEnabled();
		}
	}

	/**
	 * Each output row's path field and select button follow its checkbox, so an unchecked output
	 * cannot be edited or chosen.
	 */
	private void updateEnabled() {
		boolean isEnable;

		isEnable = jCheckBoxSavePng.isSelected();
		jTextFieldSavePng.setEnabled(isEnable);
		jButtonSavePng.setEnabled(isEnable);

		isEnable = jCheckBoxSaveShp.isSelected();
		jTextFieldSaveShp.setEnabled(isEnable);
		jButtonSaveShp.setEnabled(isEnable);
	}

	/**
	 * Call before each showing: it clears an isOK left over from an earlier OK and matches the
	 * enabled state to the current checkboxes.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	boolean isTargetGroup00() {
		return jRadioButtonTargetGroup00.isSelected();
	}

	boolean isTargetGroup01() {
		return jRadioButtonTargetGroup01.isSelected();
	}

	/**
	 * Returns null when the checkbox is off, even if the field holds text, so null means this
	 * output was not requested.
	 */
	String getSavePng() {
		if (jCheckBoxSavePng.isSelected())
			return jTextFieldSavePng.getText();
		else
			return null;
	}

	String getSaveShp() {
		if (jCheckBoxSaveShp.isSelected())
			return jTextFieldSaveShp.getText();
		else
			return null;
	}

	/**
	 * Checks run in order and stop at the first failure. The input folder is always checked, while
	 * an output path is checked only when its checkbox is on, so leaving both outputs unchecked
	 * still passes.
	 */
	private boolean checkValid() {

		if (!SwingUtil.checkString(this.getTitle(), "入力フォルダ", jTextFieldOpenTif))
			return false;

		if (jCheckBoxSavePng.isSelected() && !SwingUtil.checkString(this.getTitle(), "出力フォルダ", jTextFieldSavePng))
			return false;

		if (jCheckBoxSaveShp.isSelected() && !SwingUtil.checkString(this.getTitle(), "出力フォルダ", jTextFieldSaveShp))
			return false;

		return true;
	}

	/**
	 * Centers over the frame, then clamps to the screen. Example: a frame at (100, 50) sized
	 * 800x600 and a dialog sized 400x300 give an offset of (200, 150), so the dialog goes to (300,
	 * 200). On a 1920-pixel-wide screen x is capped at 1520. If the dialog is larger than the
	 * screen, the min goes negative and the max pulls the position back to 0.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dimension = this.getSize();
		Dimension dimensionFrame = frame.getSize();
		Dimension dimensionScreen = this.getToolkit().getScreenSize();
		Point point = frame.getLocation();
		point.translate((dimensionFrame.width - dimension.width) / 2, (dimensionFrame.height - dimension.height) / 2);
		point.x = Math.max(0, Math.min(point.x, dimensionScreen.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimensionScreen.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	/**
	 * On a validation failure the dialog stays open and isOK keeps its value; settings are saved
	 * to the default store only for accepted input, before closing.
	 */
	private void processButtonOK() {

		if (!checkValid())
			return;

		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * If getFileSave returns null, nothing is written; otherwise the current fields are saved to
	 * the chosen file.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null)
			updateIni(false, file);
	}

	/**
	 * Loading from a file overwrites every mapped field and then refreshes the enabled state; if
	 * getFileOpen returns null, nothing changes.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null)
			updateIni(true, file);
	}
}
