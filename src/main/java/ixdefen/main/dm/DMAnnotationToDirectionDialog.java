/*
 * Collects two settings for converting annotations to directions: whether to convert, and the path
 * of a CSV listing the class codes to convert. Stored values are read from the dialog's settings
 * file in the constructor. The caller runs initialize before each showing, shows the modal dialog,
 * then reads isOK and the two getters. OK requires a path when conversion is on, saves to the
 * settings file and then sets the flag; the file field and its button are enabled only while the
 * check box is on.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;

/**
 * 注記(E7)を方向(E6)に変更 の ダイアログ
 */
class DMAnnotationToDirectionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private JFrame jFrame;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxAnnotation2Direction = new JCheckBox("注記(E7)を方向(E6)に変更する");
	private final JTextField jTextFieldInputCsvFile = new JTextField();
	private final JButton jButtonInputCsvFile = new JButton("選択...");
	private final JPanel jPanelInputCsvFile = new JPanel();
	private final JLabel jLabelInputCsvFile = new JLabel("変換する分類コードの設定ファイル(CSV) ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMAnnotationToDirectionDialog(String menuName, JFrame jFrame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.jFrame = jFrame;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads the dialog's own settings file (null file), overwriting the checked default set in
		// jbInit.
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
				DialogHelp.processHelp("DMAnnotationToDirectionDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxAnnotation2Direction.addActionListener(listenerEnabled);
		// Checked by default; the listener attached above keeps the file controls in step when the
		// user toggles it.
		jCheckBoxAnnotation2Direction.setSelected(true);
		jPanelInputCsvFile.setLayout(new BorderLayout(0, 0));
		jPanelInputCsvFile.add(jLabelInputCsvFile, BorderLayout.WEST);
		jPanelInputCsvFile.add(jTextFieldInputCsvFile, BorderLayout.CENTER);
		jPanelInputCsvFile.add(jButtonInputCsvFile, BorderLayout.EAST);
		jButtonInputCsvFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text field and the land frame as parent are passed to
				// DialogOpen.selectOpenCsv.
				DialogOpen.selectOpenCsv(true, jTextFieldInputCsvFile, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jCheckBoxAnnotation2Direction);
		jPanelSection0.add(jPanelInputCsvFile);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Caps the section's height at its preferred height so the vertical BoxLayout does not
		// stretch it; the glue added after it takes any extra height when the dialog grows.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// One DialogInit per call. A read fills it from the file before the components are set
		// from it; a write first copies the components in and then saves.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxAnnotation2Direction, "jCheckBoxAnnotation2Direction", isRead);
		dialogInit.updateIni(jTextFieldInputCsvFile, "jTextFieldInputCsvFile", isRead);
		// After a read, the enabled states are recomputed because the check box may have changed
		// without a click reaching its listener.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Only the enabled state changes: the path text is kept while disabled and is still
		// written to the settings.
		jTextFieldInputCsvFile.setEnabled(jCheckBoxAnnotation2Direction.isSelected());
		jButtonInputCsvFile.setEnabled(jCheckBoxAnnotation2Direction.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Only the flag and the enabled states are reset; field values stay as last accepted or
		// loaded, so the dialog reopens showing them.
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 注記(E7)を方向(E6)に変更する の場合true
	 * @return boolean
	 */
	boolean isAnnotation2Direction() {
		return jCheckBoxAnnotation2Direction.isSelected();
	}

	/**
	 * 変換する分類コードの設定ファイル(CSV)
	 * @return String
	 */
	String getInputCsvFile() {
		// Returned exactly as typed, without trimming. checkValid runs SwingUtil.checkString on
		// it, and only when conversion is on.
		return jTextFieldInputCsvFile.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		if (jCheckBoxAnnotation2Direction.isSelected() && !SwingUtil.checkString(menuName, "設定ファイル", jTextFieldInputCsvFile)) {
			return false;
		}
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
		// The offset is half the size difference, rounded toward zero by integer division. The
		// top-left corner is then clamped to lie between 0 and the screen size minus the dialog
		// size.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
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
		// Saved before the flag is set, so the accepted values are what the next construction
		// reads.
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
		// Save and Open work on a user-chosen file and leave the dialog open; a null result from
		// the chooser does nothing.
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
			updateIni(true, file);
		}
	}
}
