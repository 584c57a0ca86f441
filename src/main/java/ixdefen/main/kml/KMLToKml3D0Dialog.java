/*
 * Modal Swing dialog that collects the settings for a KML-plus-elevation-TIFF conversion: an input
 * KML file or folder, a TIFF folder, a plane rectangular coordinate system number, and output
 * point-shapefile and KML paths. The constructor builds the layout, fills the coordinate combo
 * box, then restores the last saved values through DialogInit. OK validates the two input fields,
 * writes every field back to the default settings store and closes with isOK set; Cancel closes
 * with isOK cleared. The caller reads the result through the package-private getters after the
 * modal show returns.
 */
package ixdefen.main.kml;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class KMLToKml3D0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	// メニュー設定
	private String menuName;
	/**
	 * Passed only to DialogInit, together with menuName, to pick the settings section that
	 * updateIni reads and writes.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	// フラグ
	private boolean isOK;

	// ///////////////////////////////////////////////////////////////////////
	// ● 共通パネル
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();

	// ● パネル
	private final JTextField jTextFieldOpenKml = new JTextField();
	private final JTextField jTextFieldOpenTif = new JTextField();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelOpenKml = new JPanel();
	private final BorderLayout bl_jPanelOpenKml = new BorderLayout();
	private final JButton jButtonOpenKml = new JButton();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
	private final JPanel jPanelOpenTif = new JPanel();

	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace2 = new JLabel("");

	// ///////////////////////////////////////////////////////////////////////
	KMLToKml3D0Dialog(String menuName0, String classNameAction0, File file,
			AppMediator appMediator0) {

		// menuName0 is used for the title, the settings section, the validation messages and the
		// settings file choosers.
		String sTitle = menuName0
				+ " --- 「バッチ処理(複数メニュー指定)」対応";
		setTitle(sTitle);

		// メニュー設定
		menuName = menuName0;
		classNameAction = classNameAction0;
		appMediator = appMediator0;

		try {
			jbInit(); // パネルのレイアウト設定
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The combo box is filled before updateIni runs so the stored selection has items to apply
		// to.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// INIファイル読込
		updateIni(true, file);
	}

	// ///////////////////////////////////////////////////////////////////////
	// パネルのレイアウト設定
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// Together with setModal(true), showing the dialog blocks the caller until dispose() is
		// called by OK, Cancel or the window close box.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default and is overwritten by any stored radio-button state in
		// updateIni.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// メニューコードを渡す。
				DialogHelp.processHelp("KMLToKml3D0Dialog");
			}
		});

		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The radio-button state is read at click time, so the chooser follows whichever
				// mode is currently selected.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		jTextFieldOpenKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenKml
				.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
						new Color(255, 255, 255), new Color(160, 160, 160)),
						"KMLファイル（入力ファイルまたはフォルダ）", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenKml.setLayout(bl_jPanelOpenKml);
		jButtonOpenKml.setText("選択...");
		jButtonOpenKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogOpen.selectOpenKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenKml,
						appMediator.getLandFrame());
			}
		});
		jPanelOpenKml.add(jTextFieldOpenKml, BorderLayout.CENTER);
		jPanelOpenKml.add(jButtonOpenKml, BorderLayout.EAST);

		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Unlike the other choosers, this one always gets false whatever the radio buttons
				// say, matching the panel title that asks for an input folder.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 1,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif
				.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
						new Color(255, 255, 255), new Color(160, 160, 160)),
						"TIFF(標高)(.tif)ファイル（平面直角座標系）（入力フォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
								0)));
		jPanelOpenTif.setLayout(bl_jPanelOpenTif);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

		jPanelSaveKml.setLayout(new BorderLayout());
		jPanelSaveKml
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"), "KMLファイル（出力ファイルまたはフォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
								0)));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		jTextFieldSaveShpPoint.setHorizontalAlignment(SwingConstants.LEFT);
		JButton jButtonSaveShpPoint = new JButton();
		jButtonSaveShpPoint
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(),
								jTextFieldSaveShpPoint, 0,
								appMediator.getLandFrame());
					}
				});
		jButtonSaveShpPoint.setText("選択...");
		jPanelSaveShpPoint.setLayout(new BorderLayout());
		jPanelSaveShpPoint
				.setBorder(new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, new Color(
								255, 255, 255), new Color(160, 160, 160)),
						"ポイントのシェープファイル（平面直角座標系）（出力ファイルまたはフォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
								0)));
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);

		// Nine rows match the nine components added below, three of them blank labels used as
		// spacers, so every row gets the same height.
		jPanelCenter.setLayout(new GridLayout(9, 0, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenKml);
		jPanelCenter.add(jLabelSpace0);

		jPanelCenter.add(jPanelOpenTif);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelCenter.add(jPanelCoordSystemNumber);

		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelSaveShpPoint);

		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(jPanelSaveKml);

		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	// ///////////////////////////////////////////////////////////////////////
	// INIファイル(プロジェクトファイル)書込・読込
	void updateIni(boolean isRead, File file) {

		// A new DialogInit is created on every call, so each read or write starts from the
		// settings section named by menuName and classNameAction.
		DialogInit clsInit = new DialogInit(menuName, classNameAction);
		// 読込
		if (isRead) {
			// A null file means the default settings store, used at start-up and on OK; a chosen
			// file comes from the save/open settings buttons and reports through the land report.
			if (file == null) {
				clsInit.readFile();
			} else {
				clsInit.readFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}

		// ラジオボタン
		clsInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRead);
		// The same key list serves both directions, so a key renamed here must also be renamed in
		// any settings files already saved, or that value is no longer restored.
		clsInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRead);

		// 入力ファイル
		clsInit.updateIni(jTextFieldOpenKml, "jTextFieldOpenKml", isRead);
		clsInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		// 出力ファイル
		clsInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		clsInit.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, isRead);

		clsInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);

		// Writes happen only after every control has been copied into clsInit; after a read,
		// updateEnabled runs instead so dependent controls can follow the restored state.
		if (!isRead) {
			// 書込
			if (file == null) {
				clsInit.saveFile();
			} else {
				clsInit.saveFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}

	}

	// パネル制御（このダイアログでは処理なし）
	private void updateEnabled() {
	}

	// ///////////////////////////////////////////////////////////////////////
	// 初期化
	void initialize() {
		// フラグ
		isOK = false;
	}

	// ///////////////////////////////////////////////////////////////////////
	// 入力チェック
	private boolean processCheckValid() {

		// The message shown for a failed check uses each panel's border title, so renaming a title
		// changes the validation wording.
		TitledBorder titledBorder;

		titledBorder = (TitledBorder) jPanelOpenKml.getBorder();
		// Only the two input paths are checked; output paths and the coordinate system pass
		// through unvalidated, and the first failure returns at once.
		if (!SwingUtil.checkString(menuName, titledBorder.getTitle(),
				jTextFieldOpenKml)) {
			return false;
		}
		titledBorder = (TitledBorder) jPanelOpenTif.getBorder();
		if (!SwingUtil.checkString(menuName, titledBorder.getTitle(),
				jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////
	// フラグ
	boolean isOK() {
		return isOK;
	}

	// 入力ファイル
	boolean isFileOrFolderFile() {
		// True when the single KML file mode is selected and false in folder mode; the two buttons
		// share a ButtonGroup, so exactly one is selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	// Kmlファイル
	String getOpenKml() {
		return jTextFieldOpenKml.getText();
	}
	// Tifファイル
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}
	// ShpPoint
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	// 平面直角座標系の系番号
	int getCoordSystemNumber() {
		// Indexes are zero-based, so the first item gives system 1; with no selection
		// getSelectedIndex returns -1 and this returns 0.
		return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
	}

	// Kmlファイル
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	// ///////////////////////////////////////////////////////////////////////
	// ダイアログボックスの位置を、親画面中央に設定
	void setLocationToCenter(JFrame frm) {
		// The dialog must already be sized, for example by pack(), before this is called, or the
		// centring uses a zero size.
		Dimension dlgSize = getSize();
		Dimension frmSize = frm.getSize();
		Dimension kSize = getToolkit().getScreenSize();

		Point loc = frm.getLocation();
		// Example: frame at (100,100) sized 800x600 with a 400x300 dialog gives (100+200, 100+150)
		// = (300,250).
		loc.translate((frmSize.width - dlgSize.width) / 2,
				(frmSize.height - dlgSize.height) / 2);

		// ダイアログの位置を画面内に
		loc.x = Math.max(0, Math.min(loc.x, kSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, kSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	// ///////////////////////////////////////////////////////////////////////
	// 「OK」ボタン、「キャンセル」ボタン 押下処理
	private void processButtonOk() {

		// A failed check leaves the dialog open with isOK unchanged, so the user can correct the
		// input.
		if (!processCheckValid()) {
			return;
		}
		// INIファイル書込
		updateIni(false, null);

		// ダイアログを閉じる
		isOK = true;
		// isOK is set before dispose() so that the caller, resumed when the modal dialog closes,
		// sees true.
		dispose();
	}

	private void processButtonCancel() {
		// ダイアログを閉じる
		isOK = false;
		dispose();
	}

	// ///////////////////////////////////////////////////////////////////////
	// 「設定を保存」ボタン 押下処理
	private void processButtonInitSave() {
		// A null result, as when the chooser is cancelled, leaves everything unchanged; otherwise
		// all current values are written to the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// 「設定を開く」ボタン 押下処理
	private void processButtonInitOpen() {
		// Loading replaces the values of every control listed in updateIni with the file's
		// contents and then runs updateEnabled.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
