/*
 * Shows a modal dialog that gathers the settings for a datum conversion of TIN text files driven
 * by a .par parameter file: the TIN input folder, the parameter file, a plane rectangular
 * coordinate system, the conversion direction and an output folder. jbInit lays the widgets out in
 * three titled sections, and the constructor then fills them from the default settings through
 * updateIni. A caller calls initialize, shows the dialog, and reads isOK followed by the getters
 * once the modal call returns. processButtonOk requires all three path fields to be non-empty,
 * saves the settings and disposes, while processButtonCancel disposes without saving.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIN(.txt)日本測地系-世界測地系(par) のダイアログ
 */
class TINTxtTransformByTky2JgdParDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * true only after OK passed checkValid; initialize and Cancel reset it, and closing the window
	 * leaves it as initialize set it.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenPar = new JTextField();
	private final JButton jButtonOpenPar = new JButton("選択...");
	private final JPanel jPanelOpenPar = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessOldNew = new JRadioButton("日本測地系から世界測地系へ");
	private final JRadioButton jRadioButtonProcessNewOld = new JRadioButton("世界測地系から日本測地系へ");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtTransformByTky2JgdParDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Any exception from jbInit is only printed; the constructor still loads settings and
		// packs whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit because updateIni copies stored values into widgets created there;
		// null means the default settings file for menuName.
		updateIni(true, null);
		// pack runs after loading so restored paths count toward the preferred size used later by
		// setLocationToCenter.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal dialogs block the caller's setVisible(true) until one of the button handlers calls
		// dispose.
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
				// A fixed string rather than the class name at runtime, so the help entry does not
				// follow a class rename.
				DialogHelp.processHelp("TINTxtTransformByTky2JgdParDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three stacked sections: input, conversion direction, output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false selects folder mode for the TIN input, in line with the folder label; the
				// result lands in jTextFieldOpenTxt.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenPar.setLayout(new BorderLayout(0, 0));
		jPanelOpenPar.add(new JLabel("変換パラメータファイル(.par) "), BorderLayout.WEST);
		jPanelOpenPar.add(jTextFieldOpenPar, BorderLayout.CENTER);
		jPanelOpenPar.add(jButtonOpenPar, BorderLayout.EAST);
		jButtonOpenPar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is handed jTextFieldOpenPar to fill, and getOpenPar later returns
				// that text unchanged.
				DialogOpen.selectOpenPar(true, jTextFieldOpenPar, appMediator.getLandFrame());
			}
		});
		// Entries are filled here; getCoordSystemNumber turns the selected position into a number
		// starting at 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, in the same order that updateIni stores and checkValid checks them: TIN
		// folder, .par file, coordinate system.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenPar);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessOldNew);
		jPanelProcess.add(jRadioButtonProcessOldNew);
		// Japanese-to-world is preselected; the shared ButtonGroup keeps the two directions
		// exclusive.
		jRadioButtonProcessOldNew.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessNewOld);
		jPanelProcess.add(jRadioButtonProcessNewOld);
		jPanelSection1.setBorder(new TitledBorder(null, "変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelProcess);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTxt);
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
		// A DialogInit is created per call; reading loads the file before widgets are updated, and
		// writing saves only after all six widgets have been copied in.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys match field names; changing one means values saved under the old key are no longer
		// applied to this widget.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// The parameter file path is stored and restored like the other paths, so reopening the
		// dialog brings back the last .par file.
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Both direction buttons are stored so that loading a file restores the saved direction.
		dialogInit.updateIni(jRadioButtonProcessOldNew, "jRadioButtonProcessOldNew", isRead);
		dialogInit.updateIni(jRadioButtonProcessNewOld, "jRadioButtonProcessNewOld", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		// Saving is the final step so all widget values are in dialogInit before it is written.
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
		// Reset before each showing so a true from an earlier OK is not reported again.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 変換パラメータファイル(.par)
	 * @return String
	 */
	String getOpenPar() {
		// Returns the raw field text; after OK it is non-empty per checkString in checkValid.
		return jTextFieldOpenPar.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The zero-based index plus 1: first entry 1, third entry 3; with nothing selected
		// getSelectedIndex is -1, giving 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 日本測地系から世界測地系へ の場合true
	 * @return boolean
	 */
	boolean isProcessOldNew() {
		// false means world-to-Japanese, since one of the two grouped buttons is always selected
		// after jbInit.
		return jRadioButtonProcessOldNew.isSelected();
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and return at the first failure, so only one warning is shown per OK
		// press.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		// The .par field is checked between input and output, so with several empty fields the
		// warning names the first in this order.
		if (!SwingUtil.checkString(menuName, ".parファイル", jTextFieldOpenPar)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The size comes from the pack call in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent: parent at (0, 0) sized 1000x700 and a dialog of 500x400 gives
		// (250, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen: on a 1280-wide screen, x = 900 for a 500-wide dialog becomes
		// min(900, 780) = 780; negative results become 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and the fields as typed.
		if (!checkValid()) {
			return;
		}
		// Writes the accepted values to the default settings so the next dialog opens with them.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait in the caller, which reads isOK and the getters afterwards.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so changes made in this showing are not kept in the default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser returned no file, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the widgets only; it becomes the default only when OK is
		// later pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
