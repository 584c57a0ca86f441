/*
 * Modal dialog that collects options for TIN creation: the plane rectangular coordinate system and
 * up to five output paths (intersection shapefile, TIN text, DXF, OBJ and TIN shapefile). The
 * output section title says a blank path means that output is not saved, and the dialog passes
 * blank text through unchanged because checkValid accepts everything. Settings are loaded from the
 * default store on construction, written back on OK, and can be saved to or opened from a chosen
 * file. After the modal showing ends, the caller reads isOK, getCoordSystemNumber and the five
 * path getters.
 */
package jp.co.welratro.application.highway;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIN作成 の ダイアログ
 */
class HWTinCreate2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * It is true only after OK, and initialize and Cancel set it back to false.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShpIntersection = new JTextField(30);
	private final JButton jButtonSaveShpIntersection = new JButton("選択...");
	private final JPanel jPanelSaveShpIntersection = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField(30);
	private final JButton jButtonSaveTinTxt = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinDxf = new JTextField(30);
	private final JButton jButtonSaveTinDxf = new JButton("選択...");
	private final JPanel jPanelSaveTinDxf = new JPanel();
	private final JTextField jTextFieldSaveTinObj = new JTextField(30);
	private final JButton jButtonSaveTinObj = new JButton("選択...");
	private final JPanel jPanelSaveTinObj = new JPanel();
	private final JTextField jTextFieldSaveTinShp = new JTextField(30);
	private final JButton jButtonSaveTinShp = new JButton("選択...");
	private final JPanel jPanelSaveTinShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWTinCreate2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is printed, and loading and packing still run.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading comes after jbInit because it fills the combo box and the text fields created
		// there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("HWTinCreate2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Fills the combo with the coordinate system choices, whose index getCoordSystemNumber
		// turns into a number by adding 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		// The coordinate system gets a section of its own, placed above the outputs.
		jPanelSection0.setBorder(new TitledBorder(null, "座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShpIntersection.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpIntersection.add(new JLabel("交点のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpIntersection.add(jTextFieldSaveShpIntersection, BorderLayout.CENTER);
		jPanelSaveShpIntersection.add(jButtonSaveShpIntersection, BorderLayout.EAST);
		jButtonSaveShpIntersection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each save button hands its text field and the main frame to the DialogSave
				// chooser for its file type, and both shapefile rows use selectSaveShp.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpIntersection, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(new JLabel("TINのテキストファイル "), BorderLayout.WEST);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
		jButtonSaveTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinDxf.add(new JLabel("TINのDXF "), BorderLayout.WEST);
		jPanelSaveTinDxf.add(jTextFieldSaveTinDxf, BorderLayout.CENTER);
		jPanelSaveTinDxf.add(jButtonSaveTinDxf, BorderLayout.EAST);
		jButtonSaveTinDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveTinDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinObj.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinObj.add(new JLabel("TINのOBJ "), BorderLayout.WEST);
		jPanelSaveTinObj.add(jTextFieldSaveTinObj, BorderLayout.CENTER);
		jPanelSaveTinObj.add(jButtonSaveTinObj, BorderLayout.EAST);
		jButtonSaveTinObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other rows, the OBJ chooser is called without the numeric argument.
				DialogSave.selectSaveObj(true, jTextFieldSaveTinObj, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinShp.add(new JLabel("TINのシェープファイル "), BorderLayout.WEST);
		jPanelSaveTinShp.add(jTextFieldSaveTinShp, BorderLayout.CENTER);
		jPanelSaveTinShp.add(jButtonSaveTinShp, BorderLayout.EAST);
		jButtonSaveTinShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveTinShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力 (空欄の場合 保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The five rows match the five output panels added below, in the same order as the
		// getters.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShpIntersection);
		jPanelSection1.add(jPanelSaveTinTxt);
		jPanelSection1.add(jPanelSaveTinDxf);
		jPanelSection1.add(jPanelSaveTinObj);
		jPanelSection1.add(jPanelSaveTinShp);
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
		// On read, the file is loaded before the six controls are updated. On write, they are
		// collected before the save. A null file selects the default store, and otherwise the
		// absolute path and the land report from AppMediator are used.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// All six keys are the stored names and must be identical for reads and writes, or saved
		// values will not come back.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShpIntersection, "jTextFieldSaveShpIntersection", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveTinDxf, "jTextFieldSaveTinDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveTinObj, "jTextFieldSaveTinObj", isRead);
		dialogInit.updateIni(jTextFieldSaveTinShp, "jTextFieldSaveTinShp", isRead);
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
		// Resets only the flag, and the coordinate system and paths keep their last values.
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
		// The 0-based index plus 1 gives the system number, so index 0 gives 1. With no selection
		// (-1) the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 交点のシェープファイル
	 * @return String
	 */
	String getSaveShpIntersection() {
		// The text is returned raw, and an empty string is the blank case that the section title
		// says is not saved.
		return jTextFieldSaveShpIntersection.getText();
	}

	/**
	 * TINのテキストファイル
	 * @return String
	 */
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}

	/**
	 * TINのDXF
	 * @return String
	 */
	String getSaveTinDxf() {
		return jTextFieldSaveTinDxf.getText();
	}

	/**
	 * TINのOBJ
	 * @return String
	 */
	String getSaveTinObj() {
		return jTextFieldSaveTinObj.getText();
	}

	/**
	 * TINのシェープファイル
	 * @return String
	 */
	String getSaveTinShp() {
		return jTextFieldSaveTinShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Accepts any input, even all five outputs blank, so OK always proceeds.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// For example, a parent at (100, 100) sized 1200x900 with a 600x500 dialog gives (400,
		// 300).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The result is clamped into the screen, and when the dialog is larger than the screen,
		// Math.max sets the coordinate to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values as defaults for the next dialog, and Cancel never does this.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes with the flag false, leaving the default store unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the six values to the chosen file only when the chooser returns one.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the controls at once, and the default store is updated
			// only by a later OK.
			updateIni(true, file);
		}
	}
}
