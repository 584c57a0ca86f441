/*
 * Modal dialog for the folder-based form of coordinate adjustment. It holds three folder paths
 * (target input, reference input, output) plus five numbered steps, three millimetre tolerances
 * and an edited-flag option. Each folder row has a button that hands its text field to a shapefile
 * open or save helper, together with the main frame from appMediator. Every field, including the
 * folders, goes through updateIni: loaded at construction, saved on OK, and exchanged with
 * user-chosen files. The caller calls initialize, shows the dialog, then reads isOK and the
 * getters. checkValid must accept all folder and tolerance fields before OK saves and closes.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 座標のずれ対応3 の ダイアログ
 */
class SHPRoundRevise3Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after checks and saving. initialize and Cancel clear
	 * it. A title-bar close leaves it unchanged, so initialize must run before every show.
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
	/**
	 * The folder fields hold free text. Their getters return it exactly as typed or as left by the
	 * chooser buttons, and nothing here checks that the folder exists.
	 */
	private final JTextField jTextFieldFolderInputTarget = new JTextField();
	private final JButton jButtonFolderInputTarget = new JButton("選択...");
	private final JPanel jPanelFolderInputTarget = new JPanel();
	private final JTextField jTextFieldFolderInputRefer = new JTextField();
	private final JButton jButtonFolderInputRefer = new JButton("選択...");
	private final JPanel jPanelFolderInputRefer = new JPanel();
	private final JTextField jTextFieldFolderOutputTarget = new JTextField();
	private final JButton jButtonFolderOutputTarget = new JButton("選択...");
	private final JPanel jPanelFolderOutputTarget = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxRemoveSame = new JCheckBox("1. 連続した同一XY座標の点を削除する");
	private final JCheckBox jCheckBoxMovePointPoint = new JCheckBox("2. 点を近傍の参照の点に移動する");
	private final JTextField jTextFieldToleranceMovePointPointMM = new JTextField();
	private final JPanel jPanelToleranceMovePointPointMM = new JPanel();
	private final JCheckBox jCheckBoxMovePointSegment = new JCheckBox("3. 点を近傍の参照の線分上に移動する");
	private final JTextField jTextFieldToleranceMovePointSegmentMM = new JTextField();
	private final JPanel jPanelToleranceMovePointSegmentMM = new JPanel();
	private final JCheckBox jCheckBoxInsertPoint = new JCheckBox("4. 線分に近傍の参照の点を挿入する");
	private final JTextField jTextFieldToleranceInsertMM = new JTextField();
	private final JPanel jPanelToleranceInsertMM = new JPanel();
	private final JCheckBox jCheckBoxDeleteZero = new JCheckBox("5. 長さ0のポリライン、面積0のポリゴンを削除する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSetEdited = new JCheckBox("修正した図形に編集済みフラグをセットする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPRoundRevise3Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A failure in jbInit is printed and swallowed, so construction continues with the
			// components already added.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the defaults are in place first, and before pack so the window fits
		// the loaded folder paths and values.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: the caller is blocked until OK or Cancel disposes the window, so getters read
		// afterward see the final state.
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
				DialogHelp.processHelp("SHPRoundRevise3Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderInputTarget.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputTarget.add(new JLabel("処理対象のシェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelFolderInputTarget.add(jTextFieldFolderInputTarget, BorderLayout.CENTER);
		jPanelFolderInputTarget.add(jButtonFolderInputTarget, BorderLayout.EAST);
		// The listener looks up appMediator.getLandFrame() when clicked, not at construction. It
		// passes the target text field so the helper works on that field directly.
		jButtonFolderInputTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldFolderInputTarget, 0, appMediator.getLandFrame());
			}
		});
		jPanelFolderInputRefer.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputRefer.add(new JLabel("参照のシェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelFolderInputRefer.add(jTextFieldFolderInputRefer, BorderLayout.CENTER);
		jPanelFolderInputRefer.add(jButtonFolderInputRefer, BorderLayout.EAST);
		jButtonFolderInputRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldFolderInputRefer, 0, appMediator.getLandFrame());
			}
		});
		jPanelFolderOutputTarget.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutputTarget.add(new JLabel("処理後のシェープファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelFolderOutputTarget.add(jTextFieldFolderOutputTarget, BorderLayout.CENTER);
		jPanelFolderOutputTarget.add(jButtonFolderOutputTarget, BorderLayout.EAST);
		// The output row uses DialogSave.selectSaveShp, while both input rows use
		// DialogOpen.selectOpenShp.
		jButtonFolderOutputTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldFolderOutputTarget, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// The three folder rows have weighty 0 and horizontal fill, so they widen with the dialog
		// but do not take extra height.
		jPanelSection0.add(jPanelFolderInputTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolderInputRefer, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolderOutputTarget, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// Steps 1 to 5 start checked and the edited-flag option starts unchecked. The stored
		// settings applied in the constructor may override these.
		jCheckBoxRemoveSame.setSelected(true);
		jCheckBoxMovePointPoint.setSelected(true);
		jPanelToleranceMovePointPointMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceMovePointPointMM.add(new JLabel("許容幅(ミリ) "), BorderLayout.WEST);
		jPanelToleranceMovePointPointMM.add(jTextFieldToleranceMovePointPointMM, BorderLayout.CENTER);
		// Each tolerance starts at 5 mm until a stored value replaces it.
		jTextFieldToleranceMovePointPointMM.setText("5");
		jCheckBoxMovePointSegment.setSelected(true);
		jPanelToleranceMovePointSegmentMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceMovePointSegmentMM.add(new JLabel("許容幅(ミリ) "), BorderLayout.WEST);
		jPanelToleranceMovePointSegmentMM.add(jTextFieldToleranceMovePointSegmentMM, BorderLayout.CENTER);
		jTextFieldToleranceMovePointSegmentMM.setText("5");
		jCheckBoxInsertPoint.setSelected(true);
		jPanelToleranceInsertMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceInsertMM.add(new JLabel("許容幅(ミリ) "), BorderLayout.WEST);
		jPanelToleranceInsertMM.add(jTextFieldToleranceInsertMM, BorderLayout.CENTER);
		jTextFieldToleranceInsertMM.setText("5");
		jCheckBoxDeleteZero.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		// Rows 0 to 7 put each tolerance panel directly below its step; steps 1 and 5 have none.
		jPanelSection1.add(jCheckBoxRemoveSame, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxMovePointPoint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelToleranceMovePointPointMM, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxMovePointSegment, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelToleranceMovePointSegmentMM, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxInsertPoint, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelToleranceInsertMM, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxDeleteZero, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxSetEdited, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading has to happen before the transfers and saving after them, or stale data would
		// move in one direction or the other.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The folder paths are stored like the other settings, so the last folders confirmed with
		// OK come back the next time the dialog is built. Key strings must stay stable for this to
		// work.
		dialogInit.updateIni(jTextFieldFolderInputTarget, "jTextFieldFolderInputTarget", isRead);
		dialogInit.updateIni(jTextFieldFolderInputRefer, "jTextFieldFolderInputRefer", isRead);
		dialogInit.updateIni(jTextFieldFolderOutputTarget, "jTextFieldFolderOutputTarget", isRead);
		dialogInit.updateIni(jCheckBoxRemoveSame, "jCheckBoxRemoveSame", isRead);
		dialogInit.updateIni(jCheckBoxMovePointPoint, "jCheckBoxMovePointPoint", isRead);
		dialogInit.updateIni(jTextFieldToleranceMovePointPointMM, "jTextFieldToleranceMovePointPointMM", isRead);
		dialogInit.updateIni(jCheckBoxMovePointSegment, "jCheckBoxMovePointSegment", isRead);
		dialogInit.updateIni(jTextFieldToleranceMovePointSegmentMM, "jTextFieldToleranceMovePointSegmentMM", isRead);
		dialogInit.updateIni(jCheckBoxInsertPoint, "jCheckBoxInsertPoint", isRead);
		dialogInit.updateIni(jTextFieldToleranceInsertMM, "jTextFieldToleranceInsertMM", isRead);
		dialogInit.updateIni(jCheckBoxDeleteZero, "jCheckBoxDeleteZero", isRead);
		dialogInit.updateIni(jCheckBoxSetEdited, "jCheckBoxSetEdited", isRead);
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
		// Unlike the list-based dialog there is nothing to refill here; only the OK flag is reset.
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
	 * 処理対象のシェープファイルの入力フォルダ
	 * @return String
	 */
	String getFolderInputTarget() {
		// Returns the raw field text at call time, with no trimming or path conversion. After OK,
		// it has passed checkString.
		return jTextFieldFolderInputTarget.getText();
	}

	/**
	 * 参照のシェープファイルの入力フォルダ
	 * @return String
	 */
	String getFolderInputRefer() {
		return jTextFieldFolderInputRefer.getText();
	}

	/**
	 * 処理後のシェープファイルの出力フォルダ
	 * @return String
	 */
	String getFolderOutputTarget() {
		return jTextFieldFolderOutputTarget.getText();
	}

	/**
	 * 1. 連続した同一XY座標の点を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveSame() {
		return jCheckBoxRemoveSame.isSelected();
	}

	/**
	 * 2. 点を近傍の参照の点に移動する の場合true
	 * @return boolean
	 */
	boolean isMovePointPoint() {
		return jCheckBoxMovePointPoint.isSelected();
	}

	/**
	 * 許容幅(ミリ)
	 * @return double
	 */
	double getToleranceMovePointPointMM() {
		// Parses the text when called. After an OK close, it has passed checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldToleranceMovePointPointMM.getText());
	}

	/**
	 * 3. 点を近傍の参照の線分上に移動する の場合true
	 * @return boolean
	 */
	boolean isMovePointSegment() {
		return jCheckBoxMovePointSegment.isSelected();
	}

	/**
	 * 許容幅(ミリ)
	 * @return double
	 */
	double getToleranceMovePointSegmentMM() {
		return StringUtil.parseDouble(jTextFieldToleranceMovePointSegmentMM.getText());
	}

	/**
	 * 4. 線分に近傍の参照の点を挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertPoint() {
		return jCheckBoxInsertPoint.isSelected();
	}

	/**
	 * 許容幅(ミリ)
	 * @return double
	 */
	double getToleranceInsertMM() {
		return StringUtil.parseDouble(jTextFieldToleranceInsertMM.getText());
	}

	/**
	 * 5. 長さ0のポリライン、面積0のポリゴンを削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteZero() {
		return jCheckBoxDeleteZero.isSelected();
	}

	/**
	 * 修正した図形に編集済みフラグをセットする の場合true
	 * @return boolean
	 */
	boolean isSetEdited() {
		return jCheckBoxSetEdited.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run folders first, then tolerances; the first failure shows its own warning and
		// stops. The folders are not compared with each other, so the same path may be entered for
		// input and output.
		if (!SwingUtil.checkString(menuName, "処理対象のシェープファイルの入力フォルダ", jTextFieldFolderInputTarget)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照のシェープファイルの入力フォルダ", jTextFieldFolderInputRefer)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "処理後のシェープファイルの出力フォルダ", jTextFieldFolderOutputTarget)) {
			return false;
		}
		// Each tolerance is checked even when its step is unticked, so every field needs a value
		// the helper accepts.
		if (!SwingUtil.checkPositiveDouble(menuName, "許容幅(ミリ)", jTextFieldToleranceMovePointPointMM)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "許容幅(ミリ)", jTextFieldToleranceMovePointSegmentMM)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "許容幅(ミリ)", jTextFieldToleranceInsertMM)) {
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
		// Centres on the parent, for example parent (100,50) at 800x600 with a 400x300 dialog
		// gives (300,200). Integer division drops odd pixels.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen; if the dialog is wider than the screen, max(0) pins the left edge
		// at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// Saving to the default store happens before isOK is set and the window is disposed.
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
		// A null file means no choice was made, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a file can replace the folder paths and all step settings while the dialog
		// stays open for further edits.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
