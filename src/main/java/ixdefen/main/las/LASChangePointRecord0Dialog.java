/*
 * Modal Swing dialog that gathers the settings for rewriting point records in LAS files: an input
 * file or folder, a plane rectangular coordinate system number, a DXF/shape/kml range file,
 * whether to process inside or outside the polygon, optional Classification and Z overrides, and
 * an output path. The constructor builds the components, fills the coordinate combo box, then
 * loads saved values through updateIni(true, ...). updateIni serves both directions, copying ini
 * values into components or components into the ini, depending on its flag. Pressing OK validates
 * the input, saves the settings, sets isOK and disposes the dialog, after which the caller reads
 * the plain getters.
 */
package ixdefen.main.las;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

/**
 * The caller is expected to call initialize, show the dialog, and then check isOK before reading
 * any getter.
 */
class LASChangePointRecord0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	// メニュー名（ダイアログ識別用をのぞく）
	private String menuName;
	// クラス名（ダイアログ識別用）
	private String classNameAction;

	/**
	 * True only after OK passed checkValid and the settings were saved; Cancel and initialize set
	 * it back to false.
	 */
	private boolean isOK;

	/**
	 * Supplies the parent frame for the file choosers and the report object used when reading or
	 * saving a named ini file.
	 */
	private AppMediator appMediator;

	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JTextField jTextFieldChangeClassification = new JTextField();
	private final JPanel jPanelChangeClassification = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelInsideOutside = new JPanel();
	private final JRadioButton jRadioButtonPolygonInside = new JRadioButton();
	private final JRadioButton jRadioButtonPolygonOutside = new JRadioButton();
	private final ButtonGroup buttonGroupPolygon = new ButtonGroup();
	private final JCheckBox jCheckBoxChangeClassification = new JCheckBox("変更する");
	private final JPanel jPanelChangeElevation = new JPanel();
	private final JCheckBox jCheckBoxChangeElevation = new JCheckBox("変更する");
	private final JTextField jTextFieldChangeElevation = new JTextField();

	/**
	 * The order matters here: components must exist before the combo box is filled, and the combo
	 * box must hold its items before updateIni can restore a saved selection. An exception from
	 * jbInit is only printed, so construction still continues. A null iniFile makes updateIni use
	 * the default ini location.
	 */
	LASChangePointRecord0Dialog(String menuName, String classNameAction,
			File iniFile, AppMediator appMediatorIn) {
		this.setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediatorIn;
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, iniFile);
	}

	// ============================================================
	// 内部メソッド
	// ============================================================
	private void jbInit() throws Exception {
		// Center Panel
		jPanelCenter.setLayout(new GridLayout(11, 0, 0,0));
		// Button
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible blocks the caller until dispose, so the getters can be read
		// straight after it returns.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// Eleven rows are added to jPanelCenter in display order, matching the 11-row GridLayout;
		// because the column count is 0, a twelfth component would make the grid spill into a
		// second column.
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null,"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder radio state is passed through, so the same button either
				// picks one file or picks a folder.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas,
						0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder(
						"TitledBorder.border"), "LASファイル(.las)　入力", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASChangePointRecord0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jButtonOpenFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text field is set only on a non-null result; otherwise its previous text is
				// kept.
				File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (file != null) {
					jTextFieldOpenFile.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jPanelInsideOutside.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理の対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelInsideOutside);
		// Three columns for two buttons leaves an empty third cell, so each button takes a third
		// of the width.
		GridLayout gridLayoutPolygon = new GridLayout();
		gridLayoutPolygon.setColumns(3);
		gridLayoutPolygon.setRows(0);
		jPanelInsideOutside.setLayout(gridLayoutPolygon);
		buttonGroupPolygon.add(jRadioButtonPolygonInside);
		jRadioButtonPolygonInside.setText("ポリゴンの内側");
		jRadioButtonPolygonInside.setSelected(true);
		jPanelInsideOutside.add(jRadioButtonPolygonInside);
		buttonGroupPolygon.add(jRadioButtonPolygonOutside);
		jRadioButtonPolygonOutside.setText("ポリゴンの外側");
		jPanelInsideOutside.add(jRadioButtonPolygonOutside);
		jPanelCenter.add(jLabelSpace1);
		jPanelChangeClassification.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Classificationを指定した値に変更する（値は 0 から 255 まで）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelChangeClassification);
		GridLayout gridLayoutChangeClassification = new GridLayout();
		gridLayoutChangeClassification.setColumns(4);
		gridLayoutChangeClassification.setRows(0);
		jPanelChangeClassification.setLayout(gridLayoutChangeClassification);
		// Ticking or unticking enables or disables the matching text field through updateEnabled.
		jCheckBoxChangeClassification.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelChangeClassification.add(jCheckBoxChangeClassification);
		jPanelChangeClassification.add(jTextFieldChangeClassification);
		jTextFieldChangeClassification.setText("9");
		jTextFieldChangeClassification.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldChangeClassification.setColumns(10);
		jPanelChangeElevation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Z値を指定した値に変更する", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelChangeElevation);
		GridLayout gridLayoutChangeElevation = new GridLayout();
		gridLayoutChangeElevation.setColumns(4);
		gridLayoutChangeElevation.setRows(0);
		jPanelChangeElevation.setLayout(gridLayoutChangeElevation);
		jCheckBoxChangeElevation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelChangeElevation.add(jCheckBoxChangeElevation);
		jTextFieldChangeElevation.setText("-9999.0");
		jTextFieldChangeElevation.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldChangeElevation.setColumns(10);
		jPanelChangeElevation.add(jTextFieldChangeElevation);
		jPanelCenter.add(jLabelSpace2);
		// This layout is set after the radio buttons are added, which still works because the
		// layout is applied when the panel is laid out; two columns give each button half the
		// width.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same file-or-folder mode as the input chooser.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	// ini ファイルの読み込み・保存と各コンポーネントの更新
	void updateIni(boolean changeDataIn, File iniFile) {
		// Settings are keyed by menu name and class name, so each dialog keeps its own section.
		DialogInit dialogInit = new DialogInit(this.menuName,
				this.classNameAction);
		// ini ファイル読み込み
		if (changeDataIn) {
			// A null iniFile reads the default file; a given file is read from its absolute path,
			// with the land report passed along.
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// 各コンポーネント更新
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,"jRadioButtonFileOrFolderFile", changeDataIn);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,"jRadioButtonFileOrFolderFolder", changeDataIn);
		dialogInit.updateIni(jTextFieldOpenLas,"jTextFieldOpenLas", changeDataIn);
		// The combo box overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, changeDataIn);
		dialogInit.updateIni(jTextFieldOpenFile,"jTextFieldOpenFile", changeDataIn);
		dialogInit.updateIni(jRadioButtonPolygonInside,"jRadioButtonPolygonInside", changeDataIn);
		dialogInit.updateIni(jRadioButtonPolygonOutside,"jRadioButtonPolygonOutside", changeDataIn);
		dialogInit.updateIni(jCheckBoxChangeClassification, "jCheckBoxChangeClassification", changeDataIn);
		dialogInit.updateIni(jTextFieldChangeClassification,"jTextFieldChangeClassification", changeDataIn);
		dialogInit.updateIni(jCheckBoxChangeElevation, "jCheckBoxChangeElevation", changeDataIn);
		dialogInit.updateIni(jTextFieldChangeElevation,"jTextFieldChangeElevation", changeDataIn);
		dialogInit.updateIni(jTextFieldSaveLas,"jTextFieldSaveLas", changeDataIn);
		// ini ファイル保存
		if (!changeDataIn) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(),appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	// 各チェックボックスに対応するテキストフィールドの使用可・使用不可を更新
	private void updateEnabled() {
		// Each text field is enabled exactly when its checkbox is ticked.
		boolean currentSelected = jCheckBoxChangeClassification.isSelected();
		jTextFieldChangeClassification.setEnabled(currentSelected);
		currentSelected = jCheckBoxChangeElevation.isSelected();
		jTextFieldChangeElevation.setEnabled(currentSelected);
	}

	// ============================================================
	// 外部公開メソッド
	// ============================================================
	void initialize() {
		// Call this before each showing, so an OK from an earlier use of the same dialog does not
		// carry over.
		this.isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	final int getCoordSystemNumber() {
		// Combo box indices start at 0 while system numbers start at 1, so index 0 gives system 1,
		// and no selection (index -1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	boolean isPolygonInside() {
		return jRadioButtonPolygonInside.isSelected();
	}

	boolean isPolygonOutside() {
		return jRadioButtonPolygonOutside.isSelected();
	}

	boolean isChangeClassification() {
		return jCheckBoxChangeClassification.isSelected();
	}

	/**
	 * Empty text gives 0. Otherwise the int is narrowed to its low 8 bits: 200 becomes the byte
	 * -56, whose unsigned value is again 200, while 256 would wrap to 0. checkValid enforces the 0
	 * to 255 range only while the checkbox is ticked.
	 */
	byte getChangeClassification() {
		byte number;
		String string = jTextFieldChangeClassification.getText();
		if (string == null || string.length() == 0) {
			number = 0;
		} else {
			// 0 から 255 までの値を符号なしバイトとして格納
			number = (byte) Integer.parseInt(string);
			// The logged value is the signed byte, so inputs from 128 to 255 show as negative
			// numbers here.
			Chk.wrt("LASChangePointRecord0Dialog::getChangeClassification string = " + string
					+ " value = " + number);
		}
		return number;
	}

	boolean isChangeElevation() {
		return jCheckBoxChangeElevation.isSelected();
	}

	double getChangeElevation() {
		double number;
		String string = jTextFieldChangeElevation.getText();
		if (string == null || string.length() == 0) {
			// Empty text gives 0.0; any other text is converted by StringUtil.parseDouble.
			number = 0.0;
		} else {
			number = StringUtil.parseDouble(string);
			Chk.wrt("LASChangePointRecord0Dialog::getChangeElevation string = " + string
					+ " value = " + number);
		}
		return number;
	}

	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	// 入力内容のチェック
	private boolean checkValid() {
		// The input LAS field and, when its change is ticked, the classification value are checked
		// here. On failure the dialog stays open and nothing is saved.
		if (!SwingUtil.checkString(this.menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
			return false;
		}
		// The range check runs only when the change is ticked, and empty text is let through,
		// which getChangeClassification then reads as 0.
		if (jCheckBoxChangeClassification.isSelected()) {
			String string = jTextFieldChangeClassification.getText();
			if (string != null && string.length() != 0) {
				int value;
				try {
					value = Integer.parseInt(string);
				} catch (NumberFormatException e) {
					// -1 marks text that is not an integer, so for example "abc" and "300" both
					// fail the range test below and trigger the same warning.
					value = -1;
				}
				if (value < 0 || value > 255) {
					SwingUtil.doWarning(this.menuName,
							"Classificationには 0 から 255 までの整数を指定してください。",
							jTextFieldChangeClassification);
					return false;
				}
			}
		}
		return true;
	}

	// 親フレームの中央に配置
	void setLocationToCenter(JFrame parentFrameIn) {
		// 自分のサイズを取得
		Dimension thisSize = getSize();
		// 親のサイズを取得
		Dimension parentSize = parentFrameIn.getSize();
		// ツールキットを取得
		java.awt.Toolkit toolkit = getToolkit();
		// スクリーンの物理サイズを取得
		Dimension screenSize = toolkit.getScreenSize();
		// 親の位置を取得(画面左上を原点とした絶対座標)
		Point location = parentFrameIn.getLocation();
		// 親の中央に位置するように座標を変更(相対座標)
		location.translate((parentSize.width - thisSize.width) / 2,
				(parentSize.height - thisSize.height) / 2);
		// 画面外に出ていたら左上をスクリーン内に収まるようにする
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		// Example: with a 1920x1080 screen, a parent at x=1800 that is 400 wide and a dialog 300
		// wide, centering gives 1800+50=1850, and this is clamped to min(1850, 1920-300)=1620, so
		// the dialog stays fully on screen.
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		// ダイアログの場所を再セット
		setLocation(location.x, location.y);
	}

	private void processButtonOK() {
		// On a failed check the dialog stays open and isOK is left unchanged.
		if (!checkValid()) {
			return;
		}
		// ini ファイル保存
		updateIni(false, null);
		// isOK is set only after the default ini has been written; after dispose, the components
		// keep their values for the getters.
		this.isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {
		// The settings are written to a user-chosen ini file; a null result from the chooser skips
		// the save.
		File saveFile = DialogInit.getFileSave(this.menuName, this);
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}

	private void processButtonInitOpen() {
		File openFile = DialogInit.getFileOpen(this.menuName, this);
		if (openFile != null) {
			// Loading from a chosen file replaces the current values and refreshes the enabled
			// state, just as at construction.
			updateIni(true, openFile);
		}
	}
}
