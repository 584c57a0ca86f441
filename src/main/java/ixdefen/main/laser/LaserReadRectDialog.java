/*
 * Collects the inputs for reading the SIMA common-format points inside a square around the
 * reference point: a folder of .sim files, the map sheet scale (1/500, 1/1000 or 1/2500) and the
 * side length of the square in metres. LaserReadRectAction keeps one instance, calls initialize
 * before each showing and, once the modal setVisible returns, reads isOK, getFolder, isScale500,
 * isScale1000 and getRectSize. The dialog builds its widgets in jbInit and then loads the stored
 * settings through DialogInit, so saved values replace the defaults. OK validates, stores the
 * settings and disposes; Cancel only disposes; two more buttons save or load the settings to a
 * file the user picks.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 開く SIMA共通フォーマット(矩形範囲内の図郭) の ダイアログ
 */
class LaserReadRectDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Title of the dialog, caption of its warnings and key of its stored settings; the action
	 * passes its menu name here.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Reset by initialize, set only by a valid OK; the action checks it right after
	 * setVisible(true) returns.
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
	private final JTextField jTextFieldFolder = new JTextField();
	private final JButton jButtonFolder = new JButton("選択...");
	private final JPanel jPanelFolder = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonScale2500 = new JRadioButton("1/2500");
	private final JTextField jTextFieldRectSize = new JTextField();
	private final JPanel jPanelRectSize = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserReadRectDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is printed and construction continues, so the dialog still appears.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the widgets exist and stored values override the defaults set
		// there, such as the 1000.0 side.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal is what lets the action read the results straight after setVisible(true).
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
				DialogHelp.processHelp("LaserReadRectDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolder.setLayout(new BorderLayout(0, 0));
		jPanelFolder.add(new JLabel("SIMA共通フォーマットファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolder.add(jTextFieldFolder, BorderLayout.CENTER);
		jPanelFolder.add(jButtonFolder, BorderLayout.EAST);
		jButtonFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldFolder from a chooser parented on the land frame; the action
				// later checks that the path is a folder.
				DialogOpen.selectOpenSim(false, jTextFieldFolder, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// A single row whose width grows to fit the caption and three radio buttons.
		jPanelScale.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScale.add(jRadioButtonScale500);
		jPanelScale.add(jRadioButtonScale500);
		buttonGroupScale.add(jRadioButtonScale1000);
		jPanelScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500);
		jPanelScale.add(jRadioButtonScale2500);
		// 1/2500 is preselected, which matches the action's fallback when neither other scale is
		// chosen.
		jRadioButtonScale2500.setSelected(true);
		// Inserted at index 0 so the caption comes first in the row.
		jPanelScale.add(new JLabel("図郭の縮尺 "), 0);
		jPanelRectSize.setLayout(new BorderLayout(0, 0));
		jPanelRectSize.add(new JLabel("参照点を中心とする正方形の1辺(メートル) "), BorderLayout.WEST);
		jPanelRectSize.add(jTextFieldRectSize, BorderLayout.CENTER);
		// Default side of 1000 m, so the square reaches 500 m each way from the reference point
		// unless a stored value replaces it.
		jTextFieldRectSize.setText("1000.0");
		jPanelSection1.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelScale, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelRectSize, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// Built fresh on every call, so each read or write starts from the settings of this menu
		// name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// No file means the settings kept for this menu; a chosen file sends its problems
				// to the land report.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// These key strings link stored values to widgets; all three radio buttons are stored so
		// the chosen scale comes back when the settings are read.
		dialogInit.updateIni(jTextFieldFolder, "jTextFieldFolder", isRead);
		dialogInit.updateIni(jRadioButtonScale500, "jRadioButtonScale500", isRead);
		dialogInit.updateIni(jRadioButtonScale1000, "jRadioButtonScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500, "jRadioButtonScale2500", isRead);
		dialogInit.updateIni(jTextFieldRectSize, "jTextFieldRectSize", isRead);
		// Written only after every widget is copied, so the saved file matches the screen.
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
		// Only the OK flag is cleared; the fields keep the last values entered.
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
	 * SIMA共通フォーマットファイルのフォルダ
	 * @return String
	 */
	String getFolder() {
		return jTextFieldFolder.getText();
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isScale500() {
		// Together with isScale1000 this gives the scale; when both are false the action uses
		// 2500.
		return jRadioButtonScale500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}

	/**
	 * 参照点を中心とする正方形の1辺(メートル)
	 * @return double
	 */
	double getRectSize() {
		// Parsed on each call; the action halves it to get the distance from the reference point
		// to each side of the square.
		return StringUtil.parseDouble(jTextFieldRectSize.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failure, showing one warning.
		if (!SwingUtil.checkString(menuName, "SIMA共通フォーマットファイルのフォルダ", jTextFieldFolder)) {
			return false;
		}
		// A side of zero or below would make an empty or inverted square, so only positive values
		// pass.
		if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする正方形の1辺(メートル)", jTextFieldRectSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres over the parent, then clamps. Example: parent at (200, 100) sized 800x600 and
		// dialog 400x200 give (400, 300).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog between 0 and screen size minus dialog size on each axis, so it never
		// starts off screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open with isOK false.
		if (!checkValid()) {
			return;
		}
		// Stored only on a confirmed OK, so the next start of the program opens with these values.
		updateIni(false, null);
		isOK = true;
		// Dispose returns control to the action waiting in setVisible.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without storing, and the action then returns without reading.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Null means no file was chosen; nothing is written and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A chosen file overwrites the folder, scale and side on screen; nothing is checked until
		// OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
