/*
 * Modal settings dialog for the breakline check, holding two check boxes and an
 * elevation-difference tolerance. Settings are read and written through DialogInit under the menu
 * name and the action class name. The constructor builds the controls and then reads settings, so
 * stored values override the built-in defaults of both checks on and tolerance 0.1. The caller
 * clears the OK flag with initialize, shows the dialog, then reads isOK and the getters. OK
 * validates, saves to the default settings file and closes; Cancel only closes; Save and Open work
 * on a chosen ini file and leave the dialog open.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ブレークラインチェック の ダイアログ
 */
class DMBreaklineDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed with the menu name to DialogInit on every read and write of the settings.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation, and cleared by initialize and Cancel.
	 * Closing the window by its frame leaves it unchanged, which is false after initialize.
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
	private final JCheckBox jCheckBoxCheck2D = new JCheckBox("２次元または標高が未定義の頂点があるブレークライン");
	private final JCheckBox jCheckBoxCheckContour = new JCheckBox("等高線と交わる位置の標高が等高線と異なるブレークライン");
	private final JTextField jTextFieldTolerance = new JTextField();
	private final JPanel jPanelTolerance = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMBreaklineDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed; settings are still read and the
		// dialog packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the stored values overwrite the defaults set there.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the action's setVisible(true) blocks until this dialog is disposed.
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
				DialogHelp.processHelp("DMBreaklineDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jCheckBoxCheck2D.setSelected(true);
		jCheckBoxCheckContour.setSelected(true);
		jPanelTolerance.setLayout(new BorderLayout(0, 0));
		jPanelTolerance.add(new JLabel("標高差の許容(m) "), BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		jTextFieldTolerance.setText("0.1");
		jPanelSection0.setBorder(new TitledBorder(null, "ブレークライン(7521)のチェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheck2D);
		jPanelSection0.add(jCheckBoxCheckContour);
		jPanelSection0.add(jPanelTolerance);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit per call. Reading loads the file first, then the updateIni calls copy
		// values into the controls; writing copies the controls in, then saves.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys name the stored values, so renaming one stops settings saved under the
		// old key from loading into that control.
		dialogInit.updateIni(jCheckBoxCheck2D, "jCheckBoxCheck2D", isRead);
		dialogInit.updateIni(jCheckBoxCheckContour, "jCheckBoxCheckContour", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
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
		// Only the flag is cleared; control values carry over from run to run.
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
	 * ２次元または標高が未定義の頂点があるブレークライン の場合true
	 * @return boolean
	 */
	boolean isCheck2D() {
		return jCheckBoxCheck2D.isSelected();
	}

	/**
	 * 等高線と交わる位置の標高が等高線と異なるブレークライン の場合true
	 * @return boolean
	 */
	boolean isCheckContour() {
		return jCheckBoxCheckContour.isSelected();
	}

	/**
	 * 標高差の許容(m)
	 * @return double
	 */
	double getTolerance() {
		// Parsed on each call. checkValid has tested the text before OK is accepted, but when
		// settings are loaded without showing the dialog the text comes straight from the file.
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The tolerance must parse as a number, which SwingUtil.checkDouble reports on, and at
		// least one of the two checks must be on.
		if (!SwingUtil.checkDouble(menuName, "標高差の許容(m)", jTextFieldTolerance)) {
			return false;
		}
		if (!jCheckBoxCheck2D.isSelected() && !jCheckBoxCheckContour.isSelected()) {
			JOptionPane.showMessageDialog(this, "チェックする項目が選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs a valid size, so pack first. Parent at (100,100) sized 800x600 with a 400x300
		// dialog gives (300,250). The clamps keep the top-left within the screen, or at 0 when the
		// dialog is larger than the screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open. Valid settings go to the default settings file,
		// since the file is null, before the flag is set and the dialog disposed.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser does nothing.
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
			// Loads straight into the controls; the dialog stays open so the result can be
			// checked.
			updateIni(true, file);
		}
	}
}
