/*
 * Collects the settings for building connected shapefiles from SHP files already converted from
 * NTI. The inputs are an SHP input folder and a correspondence CSV; the outputs are separate
 * point, line and polygon output folders plus an optional summary CSV. Two radio pairs choose
 * whether lines are joined at their end points and whether polygons are saved. The constructor
 * builds the modal form and loads stored values through updateIni. The caller resets with
 * initialize, shows the dialog, then reads isOK and the getters. OK validates, saves to the
 * default settings store and disposes the dialog, while Cancel disposes without saving.
 */
package ixdefen.main.nti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * NTI変換SHPから接続したSHP作成 の ダイアログ
 */
class NTIToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read after the modal dialog closes; only a valid OK sets it to true, and Cancel
	 * or initialize clears it.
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
	private final JTextField jTextFieldInputShp = new JTextField();
	private final JButton jButtonInputShp = new JButton("選択...");
	private final JPanel jPanelInputShp = new JPanel();
	private final JTextField jTextFieldInputCsv = new JTextField();
	private final JButton jButtonInputCsv = new JButton("選択...");
	private final JPanel jPanelInputCsv = new JPanel();
	private final JTextField jTextFieldOutputShpPoint = new JTextField();
	private final JButton jButtonOutputShpPoint = new JButton("選択...");
	private final JPanel jPanelOutputShpPoint = new JPanel();
	private final JTextField jTextFieldOutputShpPolyline = new JTextField();
	private final JButton jButtonOutputShpPolyline = new JButton("選択...");
	private final JPanel jPanelOutputShpPolyline = new JPanel();
	private final JTextField jTextFieldOutputShpPolygon = new JTextField();
	private final JButton jButtonOutputShpPolygon = new JButton("選択...");
	private final JPanel jPanelOutputShpPolygon = new JPanel();
	private final JTextField jTextFieldOutputCsv = new JTextField();
	private final JButton jButtonOutputCsv = new JButton("選択...");
	private final JPanel jPanelOutputCsv = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupConnect = new ButtonGroup();
	private final JPanel jPanelConnect = new JPanel();
	private final JRadioButton jRadioButtonConnectNo = new JRadioButton("接続しない");
	private final JRadioButton jRadioButtonConnectDo = new JRadioButton("端点で接続する");
	private final ButtonGroup buttonGroupSavePolygon = new ButtonGroup();
	private final JPanel jPanelSavePolygon = new JPanel();
	private final JRadioButton jRadioButtonSavePolygonDo = new JRadioButton("ポリゴンを保存する");
	private final JRadioButton jRadioButtonSavePolygonNo = new JRadioButton("保存しない");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	NTIToShp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Exceptions from building the components are only printed, so the constructor still goes
		// on to load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so stored values overwrite the defaults chosen there, and must
		// precede pack so the window is sized with the loaded texts.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until an OK or Cancel handler disposes
		// it; the result can be read right afterwards.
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
				// Fixed help id string; renaming the class does not change it.
				DialogHelp.processHelp("NTIToShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputShp.setLayout(new BorderLayout(0, 0));
		jPanelInputShp.add(new JLabel("SHP入力フォルダ "), BorderLayout.WEST);
		jPanelInputShp.add(jTextFieldInputShp, BorderLayout.CENTER);
		jPanelInputShp.add(jButtonInputShp, BorderLayout.EAST);
		jButtonInputShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldInputShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelInputCsv.setLayout(new BorderLayout(0, 0));
		jPanelInputCsv.add(new JLabel("図式とシェープの対応表(CSV) "), BorderLayout.WEST);
		jPanelInputCsv.add(jTextFieldInputCsv, BorderLayout.CENTER);
		jPanelInputCsv.add(jButtonInputCsv, BorderLayout.EAST);
		jButtonInputCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelOutputShpPoint.add(new JLabel("点のSHP出力フォルダ "), BorderLayout.WEST);
		jPanelOutputShpPoint.add(jTextFieldOutputShpPoint, BorderLayout.CENTER);
		jPanelOutputShpPoint.add(jButtonOutputShpPoint, BorderLayout.EAST);
		jButtonOutputShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelOutputShpPolyline.add(new JLabel("線のSHP出力フォルダ "), BorderLayout.WEST);
		jPanelOutputShpPolyline.add(jTextFieldOutputShpPolyline, BorderLayout.CENTER);
		jPanelOutputShpPolyline.add(jButtonOutputShpPolyline, BorderLayout.EAST);
		jButtonOutputShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelOutputShpPolygon.add(new JLabel("面のSHP出力フォルダ "), BorderLayout.WEST);
		jPanelOutputShpPolygon.add(jTextFieldOutputShpPolygon, BorderLayout.CENTER);
		jPanelOutputShpPolygon.add(jButtonOutputShpPolygon, BorderLayout.EAST);
		jButtonOutputShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldOutputShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputCsv.setLayout(new BorderLayout(0, 0));
		jPanelOutputCsv.add(new JLabel("集計のCSV(空白は出力しない) "), BorderLayout.WEST);
		jPanelOutputCsv.add(jTextFieldOutputCsv, BorderLayout.CENTER);
		jPanelOutputCsv.add(jButtonOutputCsv, BorderLayout.EAST);
		jButtonOutputCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldOutputCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows, matching the six panels added below; adding or removing a row means changing
		// this count.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelInputShp);
		jPanelSection0.add(jPanelInputCsv);
		jPanelSection0.add(jPanelOutputShpPoint);
		jPanelSection0.add(jPanelOutputShpPolyline);
		jPanelSection0.add(jPanelOutputShpPolygon);
		jPanelSection0.add(jPanelOutputCsv);
		jPanelCenter.add(jPanelSection0);
		// One row, with columns added as needed, so the caption and both choices share the width.
		jPanelConnect.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupConnect.add(jRadioButtonConnectNo);
		jPanelConnect.add(jRadioButtonConnectNo);
		buttonGroupConnect.add(jRadioButtonConnectDo);
		jPanelConnect.add(jRadioButtonConnectDo);
		// Default is to connect lines; the stored selection read in the constructor may replace
		// it.
		jRadioButtonConnectDo.setSelected(true);
		// Placed at index 0 so the caption appears before the buttons even though it is added
		// after them.
		jPanelConnect.add(new JLabel("線 "), 0);
		jPanelSavePolygon.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSavePolygon.add(jRadioButtonSavePolygonDo);
		jPanelSavePolygon.add(jRadioButtonSavePolygonDo);
		// Default is to save polygons, which makes the polygon output folder required in
		// checkValid unless the user or the stored settings choose otherwise.
		jRadioButtonSavePolygonDo.setSelected(true);
		buttonGroupSavePolygon.add(jRadioButtonSavePolygonNo);
		jPanelSavePolygon.add(jRadioButtonSavePolygonNo);
		// Same index-0 insertion as the line row, keeping the caption on the left.
		jPanelSavePolygon.add(new JLabel("面 "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelConnect);
		jPanelSection1.add(jPanelSavePolygon);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Built anew on each call and keyed by the menu name, so reads and writes share no state
		// across calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings store; a given file is read from its absolute
			// path, with the land report passed along. Reading must finish before the controls are
			// updated below.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys match the field names; changing one orphans values saved under the old key. Both
		// buttons of each radio group are stored under separate keys.
		dialogInit.updateIni(jTextFieldInputShp, "jTextFieldInputShp", isRead);
		dialogInit.updateIni(jTextFieldInputCsv, "jTextFieldInputCsv", isRead);
		dialogInit.updateIni(jTextFieldOutputShpPoint, "jTextFieldOutputShpPoint", isRead);
		dialogInit.updateIni(jTextFieldOutputShpPolyline, "jTextFieldOutputShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldOutputShpPolygon, "jTextFieldOutputShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldOutputCsv, "jTextFieldOutputCsv", isRead);
		dialogInit.updateIni(jRadioButtonConnectNo, "jRadioButtonConnectNo", isRead);
		dialogInit.updateIni(jRadioButtonConnectDo, "jRadioButtonConnectDo", isRead);
		dialogInit.updateIni(jRadioButtonSavePolygonDo, "jRadioButtonSavePolygonDo", isRead);
		dialogInit.updateIni(jRadioButtonSavePolygonNo, "jRadioButtonSavePolygonNo", isRead);
		// Saving happens only after every control has been copied, so this block has to stay last.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Since isOK otherwise persists between showings, calling this before each showing keeps
		// an earlier OK from being read as the new result.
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
	 * SHP入力フォルダ
	 * @return String
	 */
	String getInputShp() {
		return jTextFieldInputShp.getText();
	}

	/**
	 * 図式とシェープの対応表(CSV)
	 * @return String
	 */
	String getInputCsv() {
		return jTextFieldInputCsv.getText();
	}

	/**
	 * 点のSHP出力フォルダ
	 * @return String
	 */
	String getOutputShpPoint() {
		return jTextFieldOutputShpPoint.getText();
	}

	/**
	 * 線のSHP出力フォルダ
	 * @return String
	 */
	String getOutputShpPolyline() {
		return jTextFieldOutputShpPolyline.getText();
	}

	/**
	 * 面のSHP出力フォルダ
	 * @return String
	 */
	String getOutputShpPolygon() {
		return jTextFieldOutputShpPolygon.getText();
	}

	/**
	 * 集計のCSV(空白は出力しない)
	 * @return String
	 */
	String getOutputCsv() {
		return jTextFieldOutputCsv.getText();
	}

	/**
	 * 接続しない の場合true
	 * @return boolean
	 */
	boolean isConnectNo() {
		// With the two connect buttons in one group and one of them preselected, exactly one of
		// isConnectNo and isConnectDo is normally true.
		return jRadioButtonConnectNo.isSelected();
	}

	/**
	 * 端点で接続する の場合true
	 * @return boolean
	 */
	boolean isConnectDo() {
		return jRadioButtonConnectDo.isSelected();
	}

	/**
	 * ポリゴンを保存する の場合true
	 * @return boolean
	 */
	boolean isSavePolygonDo() {
		// A false result means the other button of the pair, not saving polygons, is chosen; in
		// that case the polygon output folder may be blank.
		return jRadioButtonSavePolygonDo.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing field, so only one warning is shown per press of OK.
		if (!SwingUtil.checkString(menuName, "SHP入力フォルダ", jTextFieldInputShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図式とシェープの対応表(CSV)", jTextFieldInputCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "点のSHP出力フォルダ", jTextFieldOutputShpPoint)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "線のSHP出力フォルダ", jTextFieldOutputShpPolyline)) {
			return false;
		}
		// The polygon folder is required only when saving polygons is selected, and the summary
		// CSV is never checked because its label says a blank value means no output. Example: with
		// save polygons off, a blank polygon folder still passes.
		if (jRadioButtonSavePolygonDo.isSelected() && !SwingUtil.checkString(menuName, "面のSHP出力フォルダ", jTextFieldOutputShpPolygon)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (0, 0) sized 1000x700 and a dialog of 500x400 give an offset of
		// (250, 150), which becomes the dialog location.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog inside the screen: x is capped at the screen width minus the dialog
		// width, then raised to 0 if that is negative, as happens when the dialog is wider than
		// the screen. y is treated the same way.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK keeps its value, so the user can correct the
		// field.
		if (!checkValid()) {
			return;
		}
		// Only a valid OK writes to the default settings store, which the constructor reads the
		// next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No updateIni call here, so nothing entered during this showing is stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written unless a file is returned, and the values then go to that file rather
		// than to the default store.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the control values from the chosen file; the dialog stays open and isOK is
		// untouched.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
