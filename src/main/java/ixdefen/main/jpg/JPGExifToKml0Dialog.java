/*
 * A modal Swing dialog gathers the settings for building KML from JPEG Exif data: an input file or
 * folder, focal length, sensor width and height, a plane rectangular coordinate system, an
 * optional KML output folder for pyramid polygons, and whether pyramids go to the confirmation
 * list. The constructor builds the components, fills the coordinate combo box and restores saved
 * values through updateIni, which moves every control to or from a DialogInit store under a fixed
 * key. OK validates the input path, writes the settings back to the default store, sets the OK
 * flag and disposes the dialog. The caller then reads the outcome through isOK and the
 * package-level getters. The settings save and open buttons send the same updateIni through a file
 * the user picks.
 */
package ixdefen.main.jpg;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

// JPEGのExif情報からKMLを作成するための設定を行う
class JPGExifToKml0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the parent frame for the file choosers and the report target used when settings are
	 * read from or written to a chosen file.
	 */
	private AppMediator appMediator;// メディエータ
	/**
	 * Starts false and becomes true only after OK passes validation and the settings are saved;
	 * Cancel sets it false and closing the window leaves it unchanged.
	 */
	private boolean isOK;
	/**
	 * Used as the title prefix, as a DialogInit key together with classNameAction, and passed to
	 * validation and to the settings-file choosers.
	 */
	private String menuName;
	private String classNameAction;

	final private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	final private JTextField jTextFieldOpenJpg = new JTextField();
	final private JTextField jTextFieldSaveKmlPyramid = new JTextField();
	final private JPanel jPanelSouth = new JPanel();
	final private JButton jButtonOk = new JButton();
	final private JButton jButtonCancel = new JButton();
	final private JPanel jPanelCenter = new JPanel();
	final private BorderLayout borderLayout1 = new BorderLayout();
	final private JButton jButtonOpenJpg = new JButton();
	final private JPanel jPanelOpenJpg = new JPanel();
	final private BorderLayout bl_jPanelOpenJpg = new BorderLayout();
	final private JButton jButtonInitSave = new JButton();
	final private JButton jButtonInitOpen = new JButton();
	final private JButton jButtonHelp = new JButton("ヘルプ");
	final private JLabel jLabelSpace0 = new JLabel("");
	final private JCheckBox jCheckBoxSaveKmlPyramid = new JCheckBox("保存");
	final private JButton jButtonSaveKmlPyramid = new JButton();
	final private JPanel jPanelFileOrFolder = new JPanel();
	final private JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	final private JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	final private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	final private JLabel jLabelSpace1 = new JLabel("");
	final private JPanel jPanelSensorSize = new JPanel();
	final private JTextField jTextFieldSensorWidth = new JTextField();
	final private JTextField jTextFieldSensorHeight = new JTextField();
	final private JPanel jPanelFocalLength = new JPanel();
	final private JTextField jTextFieldFocalLength = new JTextField();
	final private JPanel jPanelCoordSystemNumber = new JPanel();
	final private JLabel jLabelSpace２ = new JLabel("");
	final private JLabel jLabelSpace3 = new JLabel("");
	final private JPanel jPanelConfirmPyramid = new JPanel();
	final private JCheckBox jCheckBoxConfirmPlyramid = new JCheckBox(
			"四角錐を確認リストに表示する（平面直角座標系）");

	/**
	 * A null file makes updateIni read the default settings store; otherwise the given file is
	 * read and problems go to the mediator's report.
	 */
	JPGExifToKml0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		this.setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction goes on and the
		// dialog may open with parts of its layout missing.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo box is filled before updateIni runs, so its items already exist when a saved
		// selection is applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, file);
	}

	// プログラムによるGUIコンポーネントの初期化
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				processButtonCancel();
			}
		});

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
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
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The file radio button decides whether the chooser asks for one JPEG file or a
				// folder, and the chosen path lands in the input text field.
				DialogOpen.selectOpenJpg(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		// Eleven rows match the eleven components added below in order, counting the four blank
		// labels used as spacers; adding a row means changing this count.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until updateIni restores a saved choice; the button group
		// keeps exactly one of the two modes selected.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenJpg.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "JPEGファイル（入力）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenJpg);
		jPanelCenter.add(jLabelSpace0);
		jPanelFocalLength.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"焦点距離、単位はミリメートル", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFocalLength);
		jPanelFocalLength.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldFocalLength.setText("24.0");
		jTextFieldFocalLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelFocalLength.add(jTextFieldFocalLength);
		jPanelSensorSize.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"センサーサイズ、幅と高さ、単位はミリメートル", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSensorSize);
		jPanelSensorSize.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldSensorWidth.setText("34.0");
		jTextFieldSensorWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSensorSize.add(jTextFieldSensorWidth);
		jTextFieldSensorHeight.setText("19.0");
		jTextFieldSensorHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSensorSize.add(jTextFieldSensorHeight);
		jPanelCenter.add(jLabelSpace1);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace２);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"KMLファイル（出力フォルダ）四角錐のポリゴン", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout());
		jTextFieldSaveKmlPyramid.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldSaveKmlPyramid, BorderLayout.CENTER);
		jButtonSaveKmlPyramid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPyramid,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlPyramid.setText("選択...");
		panel.add(jButtonSaveKmlPyramid, BorderLayout.EAST);

		// The checkbox toggles whether the output field and its chooser button can be used.
		jCheckBoxSaveKmlPyramid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		});
		// setSelected fires no action event, so the listener does not run here; the enabled state
		// is brought in line later by updateIni on its read path.
		jCheckBoxSaveKmlPyramid.setSelected(true);
		panel.add(jCheckBoxSaveKmlPyramid, BorderLayout.WEST);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("JPGExifToKml0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		
		jPanelCenter.add(jLabelSpace3);
		jPanelConfirmPyramid.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"確認リスト", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelCenter.add(jPanelConfirmPyramid);
		jPanelConfirmPyramid.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelConfirmPyramid.add(jCheckBoxConfirmPlyramid);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}

	// 外部ファイルからの設定の読み込み（true）/ 外部ファイルへの設定の保存（false）
	void updateIni(boolean read, File file) {
		// One method serves both directions: each control below is paired with a fixed key, and
		// the read flag decides whether the value flows from init into the control or from the
		// control into init.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			// Loading must finish before the per-control calls below, or they would apply values
			// from an empty store.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// ------以下の順番を変えないでください-----------------
		init.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", read);
		init.updateIni(jTextFieldSensorWidth, "jTextFieldSensorWidth", read);
		init.updateIni(jTextFieldSensorHeight, "jTextFieldSensorHeight", read);
		init.updateIni(jTextFieldFocalLength, "jTextFieldFocalLength", read);
		init.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jCheckBoxSaveKmlPyramid,
				"jCheckBoxSaveKmlPyramid", read);
		init.updateIni(jTextFieldSaveKmlPyramid,
				"jTextFieldSaveKmlPyramid", read);
		init.updateIni(jCheckBoxConfirmPlyramid,
				"jCheckBoxConfirmPlyramid", read);
		// ----------------------------------------------

		if (!read) {
			// 外部ファイルへの設定の保存
			if (file== null) {
				// Saving comes only after every control has written its value into init, so the
				// stored file holds the dialog's current state.
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a read the checkbox may have changed without firing its listener, so the
			// output field's enabled state is refreshed here.
			updateEnabled();
		}
	}

	// 保存チェックボックスに応じて出力欄の有効/無効を切り替える
	private void updateEnabled() {
		// Both the output field and its chooser button follow the checkbox: unchecked disables
		// both, so no output folder can be typed or picked.
		boolean check = jCheckBoxSaveKmlPyramid.isSelected();
		jTextFieldSaveKmlPyramid.setEnabled(check);
		jButtonSaveKmlPyramid.setEnabled(check);
		check = jCheckBoxSaveKmlPyramid.isSelected();
		jTextFieldSaveKmlPyramid.setEnabled(check);
		jButtonSaveKmlPyramid.setEnabled(check);
	}

	// ダイアログの初期化
	void initialize() {
		// Clears the flag so that an OK from an earlier showing is not read as a new result.
		isOK = false;
	}

	// 入力値の妥当性をチェック
	private boolean checkValid() {
		// Only the input path is checked here; the focal length, sensor size and output folder
		// fields are not validated before OK succeeds.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ",
				jTextFieldOpenJpg)) {
			return false;
		}
		return true;
	}

	// 「OK」ボタンがクリックされた時
	boolean isOK() {
		return isOK;
	}

	// ファイル指定の時のラジオボタン
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	// テキストフィールドテキスト入力
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * Each number getter parses the field text at the moment it is called, so it reflects whatever
	 * the user last typed.
	 */
	double getSensorWidth() {
		return StringUtil.parseDouble(jTextFieldSensorWidth.getText());
	}

	double getSensorHeight() {
		return StringUtil.parseDouble(jTextFieldSensorHeight.getText());
	}

	double getFocalLength() {
		return StringUtil.parseDouble(jTextFieldFocalLength.getText());
	}

	int getCoordSystemNumber() {
		// Turns the zero-based combo index into a system number starting at one; index 0 gives 1,
		// and with no selection getSelectedIndex returns -1, giving 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	boolean isSaveKmlPyramid() {
		return jCheckBoxSaveKmlPyramid.isSelected();
	}
	String getSaveKmlPyramid() {
		return jTextFieldSaveKmlPyramid.getText();
	}

	boolean isConfirmPlyramid() {
		return jCheckBoxConfirmPlyramid.isSelected();
	}

	void setLocationToCenter(JFrame parent) {
		// The dialog should already have its final size, for example after pack; with a zero size
		// its top-left corner would land on the frame's center.
		Dimension dialog = this.getSize();
		Dimension frame = parent.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		// Offsets the frame's corner by half the size difference: a frame at (100, 50) of 800x600
		// with a 400x300 dialog gives (300, 200).
		p.translate((frame.width - dialog.width) / 2,
				(frame.height - dialog.height) / 2);
		// Clamps the position so the dialog stays on screen: on a 1024-wide screen a 400-wide
		// dialog at x=700 is moved to 624, and a negative x becomes 0.
		p.x = Math.max(0, Math.min(p.x, screen.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screen.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}
	
	// 「OK」ボタンがクリックされた時の処理
	private void processButtonOk() {
		if(!checkValid()) {
			return;
		}
		// Settings are written to the default store only when validation passes, so a rejected OK
		// leaves the saved values as they were.
		this.updateIni(false, null);
		isOK = true;
		// Because the dialog is modal, dispose lets the caller's setVisible call return; the
		// caller then reads isOK and the getters, which still hold the component values.
		this.dispose();
	}

	// 「キャンセル」ボタンがクリックされた時の処理
	private void processButtonCancel() {
		isOK = false;
		this.dispose();
	}

	// 「設定を保存」ボタンがクリックされた時の処理
	private void processButtonInitSave() {
		// Nothing is saved when getFileSave returns null; otherwise the current controls are
		// written to the chosen file instead of the default store.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	// 「設定を開く」ボタンがクリックされた時の処理
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a chosen file replaces every control's value and, through updateIni's read
			// path, refreshes the output field's enabled state.
			this.updateIni(true, file);
		}
	}
}
