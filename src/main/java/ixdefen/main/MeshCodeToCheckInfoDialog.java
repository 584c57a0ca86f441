/*
 * Builds a modal Swing dialog that collects settings for a mesh task: a plane rectangular
 * coordinate system number, a mesh level, an altitude, which of two check lists receive results,
 * and optional DXF, shapefile and KML output paths. The constructor lays out the controls with
 * defaults, overwrites them from the stored settings through updateIni, and packs the window. The
 * caller clears the OK flag with initialize, shows the dialog, and after it closes reads isOK and
 * the getters. OK validates the altitude, saves the current values as stored settings and closes;
 * the two settings buttons read or write a chosen ini file without closing.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 地域メッシュ の ダイアログ
 */
class MeshCodeToCheckInfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes; initialize and Cancel set it to
	 * false, so closing the window any other way keeps the value the last of those left.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JComboBox<String> jComboBoxMeshLevel = new JComboBox<String>();
	private final JPanel jPanelMeshLevel = new JPanel();
	private final JTextField jTextFieldAltitude = new JTextField();
	private final JPanel jPanelAltitude = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxDestinationChecked = new JCheckBox("チェック済みリストに出す");
	private final JCheckBox jCheckBoxDestinationConfirm = new JCheckBox("確認済みリストに出す");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	MeshCodeToCheckInfoDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must run first so that updateIni has built components to fill; an exception there
		// is only printed, and construction goes on with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored settings are applied after jbInit, so values read here replace the defaults set
		// there; pack runs last so the window size fits the restored contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until a button disposes the dialog,
		// after which isOK and the getters can be read.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("MeshCodeToCheckInfoDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Index 8 is the default; getCoordSystemNumber adds one, so it reports 9 unless the stored
		// settings change the selection.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jComboBoxMeshLevel.addItem("1次メッシュ");
		jComboBoxMeshLevel.addItem("2次メッシュ");
		jComboBoxMeshLevel.addItem("3次メッシュ");
		// Index 2 selects the third entry, so getMeshLevel returns 3 by default.
		jComboBoxMeshLevel.setSelectedIndex(2);
		jPanelMeshLevel.setLayout(new BorderLayout(0, 0));
		jPanelMeshLevel.add(new JLabel("メッシュ "), BorderLayout.WEST);
		jPanelMeshLevel.add(jComboBoxMeshLevel, BorderLayout.CENTER);
		jPanelAltitude.setLayout(new BorderLayout(0, 0));
		jPanelAltitude.add(new JLabel("標高値(m) "), BorderLayout.WEST);
		jPanelAltitude.add(jTextFieldAltitude, BorderLayout.CENTER);
		// Default altitude text; getAltitude parses whatever this field holds, and checkValid
		// tests it only when OK is pressed.
		jTextFieldAltitude.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelMeshLevel);
		jPanelSection0.add(jPanelAltitude);
		jPanelCenter.add(jPanelSection0);
		// Only the checked list is selected by default; the two checkboxes are independent, so
		// both or neither may be on.
		jCheckBoxDestinationChecked.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "出力先", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxDestinationChecked);
		jPanelSection1.add(jCheckBoxDestinationConfirm);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		// Each 選択 button passes its own text field and the main frame to a DialogSave helper; the
		// getters read only the text fields, so a path typed by hand is used the same way as a
		// chosen one.
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KMLファイル "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// The getters below return these path texts unchanged, including an empty string.
		jPanelSection2.setBorder(new TitledBorder(null, "保存 (空欄のファイルは保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by the menu name is made on every call. When reading, the file is
		// loaded before the controls are updated; when writing, the controls are copied in first
		// and the file is saved last, so this step order must stay.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys are the names the values are stored under; renaming one means values
		// saved under the old name no longer reach that control.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jComboBoxMeshLevel, "jComboBoxMeshLevel", null, isRead);
		dialogInit.updateIni(jTextFieldAltitude, "jTextFieldAltitude", isRead);
		dialogInit.updateIni(jCheckBoxDestinationChecked, "jCheckBoxDestinationChecked", isRead);
		dialogInit.updateIni(jCheckBoxDestinationConfirm, "jCheckBoxDestinationConfirm", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Only the flag is reset; control values stay as the user or the stored settings left
		// them, so a reused dialog shows the previous entries.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based selected index into a one-based number, e.g. index 8 gives 9; with
		// no selection getSelectedIndex returns -1 and this gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * メッシュ
	 * @return int
	 */
	int getMeshLevel() {
		// Same mapping: 1次メッシュ at index 0 gives 1, 3次メッシュ at index 2 gives 3.
		return jComboBoxMeshLevel.getSelectedIndex() + 1;
	}

	/**
	 * 標高値(m)
	 * @return double
	 */
	double getAltitude() {
		// Parses the text on every call; it is checked by checkValid only when OK is pressed, not
		// after Cancel.
		return StringUtil.parseDouble(jTextFieldAltitude.getText());
	}

	/**
	 * チェック済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isDestinationChecked() {
		return jCheckBoxDestinationChecked.isSelected();
	}

	/**
	 * 確認済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isDestinationConfirm() {
		return jCheckBoxDestinationConfirm.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * KMLファイル
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the altitude field is validated; output paths and checkboxes are accepted as they
		// are.
		if (!SwingUtil.checkDouble(menuName, "標高値(m)", jTextFieldAltitude)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current dialog size, which the constructor's pack has already set.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left corner by half the size difference. Example: parent at (100,
		// 50) sized 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps x between 0 and screen width minus dialog width; on a 1280-wide screen a computed
		// x of 1200 for a 400-wide dialog becomes 880. If the dialog is wider than the screen, the
		// max with 0 wins and x is 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns without closing, so the flag stays false and the user can correct
		// the field.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before closing, so the next construction of this dialog starts from
		// these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, and the control values are left as they are.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser means nothing is written; otherwise the current values go
		// to that file only, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces control values from the chosen file; a null file leaves everything as
		// it was.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
