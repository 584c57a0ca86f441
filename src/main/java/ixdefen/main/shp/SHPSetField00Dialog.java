/*
 * Collects the options for a shapefile ID-field process in a modal dialog: an input SHP path
 * picked as a file or a folder, the ID field name, one of three processes, an ID prefix and an
 * output SHP path. jbInit builds the controls and wires each button and radio to a handler method.
 * The constructor then loads saved settings through updateIni, which both restores and persists
 * every control under a fixed key. updateEnabled ties the prefix and output controls to the set-ID
 * choice. OK validates, writes the default settings, sets isOK and disposes the dialog, after
 * which callers read the choices through the package-private getters.
 */
package ixdefen.main.shp;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * The user's choices live only in the Swing controls, and the getters read those controls
 * directly, so there is no separate copy to keep in step.
 */
class SHPSetField00Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// -------- メンバ変数 --------
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit so saving and loading use the same settings
	 * identity; menuName also titles the dialog and is used in validation messages and chooser
	 * dialogs.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Stays false unless processButtonOk passes validation; Cancel and initialize set it false,
	 * and closing the window by other means leaves it unchanged.
	 */
	private boolean isOK; // true:OKが選択された
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();


	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenShp = new JPanel();
	private final JButton jButtonOpenShp = new JButton();
	private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * Makes the file and folder radios exclusive; the selected one tells DialogOpen and DialogSave
	 * whether to pick a file or a folder, and isFileOrFolderFile reports it.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelFieldName = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelPrefix = new JPanel();
	private final JTextField jTextFieldPrefix = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelProcessCheckStringLength = new JPanel();
	private final JRadioButton jRadioButtonProcessCheckStringLength = new JRadioButton("IDの文字数を調べる（空白か10文字はOK）");
	private final JPanel jPanelProcessCheckSameString = new JPanel();
	private final JRadioButton jRadioButtonProcessCheckSameString = new JRadioButton("IDの同じ文字列を調べる");
	private final JPanel jPanelProcessCheckSameString_1 = new JPanel();
	private final JRadioButton jRadioButtonProcessSetID = new JRadioButton("IDをセットする（空白の場合）");
	/**
	 * Holds the three process radios so only one can be selected; CheckStringLength is chosen by
	 * default in jbInit until saved settings replace it.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();


	// -------- メソッド --------
	// コンストラクタ
	SHPSetField00Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
		super();
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout failure is only printed; construction goes on and settings are still loaded
		// into whatever controls were built.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// 「設定読み込み」
		updateIni(true, initFile);

	}

	// GUIコンポーネントの初期化
	private void jbInit() throws Exception {
		// Every listener only forwards to a handler method, so behaviour changes belong in those
		// methods rather than here.
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog,
		// which lets the caller read isOK right after it returns.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// Ten rows, one per component added to jPanelCenter below: file/folder choice, input SHP,
		// field name, a spacer, three process panels, prefix, another spacer and output SHP. An
		// eleventh component without raising this count makes GridLayout compute a second column.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// 入力のファイル指定あるいはフォルダ指定
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is the default only until updateIni loads a saved selection.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// 入力SHPファイル
		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(bl_jPanelOpenShp);
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The file/folder flag is read at click time, so the chooser follows the latest
				// radio setting.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

		// 出力SHPファイル
		jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveShp.setText("選択...");
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Uses the same file/folder flag as the input chooser, so input and output are
				// picked in the same mode.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});

	// フィールド名
		jPanelFieldName.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "ID番号のフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldName);
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		// This default field name, like the default prefix below, applies only until updateIni
		// loads saved values over it.
		jTextFieldFieldName.setText("ID");
		jTextFieldFieldName.setHorizontalAlignment(JTextField.LEFT);
		jPanelFieldName.add(jTextFieldFieldName);
		// Empty labels fill grid rows as vertical spacers.
		jPanelCenter.add(jLabelSpace0);

		// 処理
		jPanelProcessCheckStringLength.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessCheckStringLength);
		jPanelProcessCheckStringLength.setLayout(new GridLayout(1, 0, 0, 0));

		buttonGroupProcess.add(jRadioButtonProcessCheckStringLength);
		jRadioButtonProcessCheckStringLength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonProcessCheckStringLength.setSelected(true);
		jPanelProcessCheckStringLength.add(jRadioButtonProcessCheckStringLength);
		jPanelProcessCheckSameString.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessCheckSameString);
		jPanelProcessCheckSameString.setLayout(new GridLayout(1, 0, 0, 0));

		buttonGroupProcess.add(jRadioButtonProcessCheckSameString);
		jRadioButtonProcessCheckSameString.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelProcessCheckSameString.add(jRadioButtonProcessCheckSameString);
		jPanelProcessCheckSameString_1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessCheckSameString_1);
		jPanelProcessCheckSameString_1.setLayout(new GridLayout(1, 0, 0, 0));

		buttonGroupProcess.add(jRadioButtonProcessSetID);
		jRadioButtonProcessSetID.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelProcessCheckSameString_1.add(jRadioButtonProcessSetID);

		// IDの接頭辞
		jPanelPrefix.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "IDの文字列の接頭辞（空白可）例 2026年の「26」など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPrefix);
		jPanelPrefix.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldPrefix.setText("26");
		jTextFieldPrefix.setHorizontalAlignment(JTextField.LEFT);
		jPanelPrefix.add(jTextFieldPrefix);
		jPanelCenter.add(jLabelSpace1);
		// The output panel is added last so it takes the bottom grid row, below the prefix it
		// shares an enablement rule with.
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);

		// 南側にボタン追加
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this string literal, so renaming the class does not change
				// which help is shown.
				DialogHelp.processHelp("SHPSetField00Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/*
	 * 設定ファイルの読み込み・書き込み
	 */
	// readTrue：trueの場合は設定ファイルを読み込み、GUIに画面更新。falseの場合はGUIの内容を設定ファイルに書き込み
	//  引数 file：nullの場合は既定の設定ファイル
	void updateIni(boolean readTrue, File file) {
		// One DialogInit per call, keyed by menuName and classNameAction. When reading, the file
		// must be loaded before the per-control calls below copy values into the controls; when
		// writing, those calls must run before saveFile so every control's value is included. A
		// null file means the default settings file.
		DialogInit dInit = new DialogInit(menuName, classNameAction);
		if(readTrue) {
			if(file == null) {
				dInit.readFile();
			} else {
				// An explicit file is read by absolute path with the report passed along, unlike
				// the default read.
				dInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// --------------------------------------------------
		dInit.updateIni(jRadioButtonFileOrFolderFile,      "jRadioButtonFileOrFolderFile", readTrue);
		dInit.updateIni(jRadioButtonFileOrFolderFolder,    "jRadioButtonFileOrFolderFolder", readTrue);
		dInit.updateIni(jTextFieldOpenShp,                 "jTextFieldOpenShp", readTrue);
		dInit.updateIni(jTextFieldFieldName,               "jTextFieldFieldName", readTrue);

		dInit.updateIni(jRadioButtonProcessCheckStringLength, "jRadioButtonProcessCheckStringLength", readTrue);
		dInit.updateIni(jRadioButtonProcessCheckSameString, "jRadioButtonProcessCheckSameString", readTrue);
		dInit.updateIni(jRadioButtonProcessSetID, "jRadioButtonProcessSetID", readTrue);

		dInit.updateIni(jTextFieldPrefix,                  "jTextFieldPrefix", readTrue);

		dInit.updateIni(jTextFieldSaveShp,                 "jTextFieldSaveShp", readTrue);

		// --------------------------------------------------
		if(!readTrue) {
			if(file == null) {
				dInit.saveFile();
			} else {
				dInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Reapplies the set-ID enablement rule to the radio state just loaded; a write needs
			// no such step because it does not change the controls.
			updateEnabled();
		}
	}

	/**
	 * Called from every radio listener, after a settings read and from initialize, so the prefix
	 * and output controls track the set-ID radio. The output text field is made read-only rather
	 * than disabled, so a path in it stays readable while its chooser button is off.
	 */
	private void updateEnabled() {
		// "IDをセットする（空白の場合）が選択された時のみ、「IDの接頭辞」が有効
		boolean setIDTrue = jRadioButtonProcessSetID.isSelected();
		jTextFieldPrefix.setEnabled(setIDTrue);

		// "IDをセットする（空白の場合）が選択された時のみ、「出力SHPファイル」が有効
		jTextFieldSaveShp.setEditable(setIDTrue);
		jButtonSaveShp.setEnabled(setIDTrue);
	}

	/**
	 * Resets isOK so an OK from an earlier showing of the same instance is not reported again, and
	 * reapplies the enablement rule.
	 */
	void initialize() {
		// "IDをセットする（空白の場合）が選択された時のみ、「IDの接頭辞」が有効
		updateEnabled();

		// OKボタンの選択で true に設定される
		isOK = false;
	}

	// --------------------------------------------------
	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}
	boolean isProcessCheckStringLength() {
		return jRadioButtonProcessCheckStringLength.isSelected();
	}
	boolean isProcessCheckSameString() {
		return jRadioButtonProcessCheckSameString.isSelected();
	}
	boolean isProcessSetID() {
		return jRadioButtonProcessSetID.isSelected();
	}

	/**
	 * Returns an empty string in place of null so callers can use the prefix without a null check;
	 * an empty field also yields an empty prefix.
	 */
	String getPrefix() {
		String prefix = jTextFieldPrefix.getText();
		if(prefix == null) {
			return "";
		}
		return prefix;
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * Checks run in order and stop at the first failure: input path, then output path, each
	 * through SwingUtil.checkString with menuName and a label, then the same-path rule. The output
	 * path is checked in every process mode, including when its controls are disabled.
	 */
	private boolean checkValid() {
		if(!SwingUtil.checkString(menuName, "SHPファイル（入力）", jTextFieldOpenShp)) {
			return false;
		}
		if(!SwingUtil.checkString(menuName, "SHPファイル（出力）", jTextFieldSaveShp)) {
			return false;
		}
		// The same-path check applies in both file mode and folder mode. It compares the raw text
		// ignoring case, so "C:\Data" and "c:\data" are rejected.
		if(jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0) {
			appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}

		return true;
	}
	/*
	 * 当ダイアログの位置を引数のフレームの中心位置に設定
	 * 当ダイアログのはみ出し補正（はみ出す場合は強制的に(0,0)〜(Xmax,Ymax)の範囲内に収める）
	 * 実行概略フロー
	 * 当ダイアログサイズ値を取得 sizeDlg
	 * 引数のフレームのサイズを取得 sizeFrame
	 * 現在のスクリーンサイズ取得 sizeScreen
	 * 引数のフレームの開始位置を取得（フレームの相対位置を取得可能）pointFrame
	 * pointFrame += ( sizeFrame - sizeDlg )/2
	 * pointFrameの値を補正 0<= pointX <= sizeScreen.width - sizeDlg.width
	 * pointFrameの値を補正 0<= pointY <= sizeScreen.height - sizeDlg.height
	 * 当ダイアログの位置を設定 setLocation(pointFrame)
	 *
	 * @param frame 当ダイアログの位置をこの値の中心位置に設定
	 */

	void setLocationToCenter(JFrame frame) {
		// 当ダイアログサイズ値を取得 sizeDlg
		Dimension sizeDlg = this.getSize();
		// 引数のフレームのサイズを取得 sizeFrame
		Dimension sizeFrame = frame.getSize();
		// 現在のスクリーンサイズ取得 sizeScreen
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		// 引数のフレームの開始位置を取得（フレームの相対位置を取得可能）pointFrame
		Point pointFrame = frame.getLocation();

		// 当ダイアログの位置をフレームの中央位置に設定（はみ出す場合あり）
		pointFrame.translate((sizeFrame.width - sizeDlg.width)/2, (sizeFrame.height - sizeDlg.height)/2);

		// 初期ダイアログ位置に関して画面内に収める微調整
		pointFrame.x = Math.max(0, Math.min(pointFrame.x, sizeScreen.width - this.getSize().width));
		// Example: a frame at (100, 50) sized 800x600 with a 400x300 dialog shifts by (200, 150)
		// to (300, 200), which fits a 1920x1080 screen and is kept. A frame at (1700, 900) gives
		// (1900, 1050), and the clamps pull it back to (1520, 780). If the dialog is larger than
		// the screen, min goes negative and max pins that coordinate to 0.
		pointFrame.y = Math.max(0, Math.min(pointFrame.y, sizeScreen.height - this.getSize().height));
		// 当ダイアログの位置を設定
		this.setLocation(pointFrame.x, pointFrame.y);
	}

	// --------------------------------------------------
	// 「OK」ボタンを選択
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged, so the user can correct the
		// fields.
		if(!checkValid()) {
			return;
		}
		// 「設定保存」
		updateIni(false, null);
		// --------------------------------------------------
		// 「OK」ボタンの選択で変数を設定、走行状態で使用される
		isOK = true;
		// Settings were already written to the default file above, so the next construction
		// restores these values; isOK is set before dispose releases the blocked caller.
		dispose();
	}

	// 「キャンセル」ボタンを選択
	private void processButtonCancel() {
		// Writes no settings, so edits made before Cancel are not kept unless they were saved with
		// the settings button.
		isOK = false;
		dispose();
	}

	// --------------------------------------------------
	private void processButtonInitSave() {
		// 設定を保存
		File file = DialogInit.getFileSave(menuName, this);
		// A null result writes nothing.
		if(file == null) {
			return;
		}
		// Writes the current controls to the chosen file without validating them or closing the
		// dialog.
		updateIni(false, file);
	}

	// 設定を開く：設定ファイルを読み込み
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if(file == null) {
			return;
		}
		// Loading replaces the current control values and reapplies the enablement rule; the
		// dialog stays open.
		updateIni(true, file);
	}

}
