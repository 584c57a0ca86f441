/*
 * A modal Swing dialog that collects a DM input folder, one processing option and an output CSV
 * path for the E6 direction listing. On construction it builds the components, then fills them
 * from stored settings through DialogInit. updateIni copies the same three values in either
 * direction, between the screen and the default settings file or one picked by the user. OK checks
 * the input folder, saves the values as the default settings, sets isOK and disposes. Cancel only
 * clears isOK and disposes. After the dialog closes, isOK and the getters expose the result.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * DM：方向(E6)の情報の一覧ダイアログ
 */
class DMListupInformationE6Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	//------------------------------------------------------------------
	// member variables
	//------------------------------------------------------------------

	/** メニュー名称. */
	private String menuName;

	/** クラス名称. */
	private String classNameAction;

	/** 入力チェック. */
	private boolean isOK;

	/** アプリケーション調停. */
	private AppMediator appMediator;


	//------------------------------------------------------------------
	// swing object members
	//------------------------------------------------------------------

	private final JTextField jTextFieldOpenDm = new JTextField();

	/**
	 * Holds the OK, Cancel, settings save, settings open and help buttons along the dialog's
	 * bottom edge.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelOpenDm = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenDm = new BorderLayout();

	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();

	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace0_1 = new JLabel("");
	
	private final JPanel jPanelProcess20 = new JPanel();
	/**
	 * This is the only processing option; it starts selected, and loading settings can change its
	 * state, which isPrcess20 then reports.
	 */
	private final JRadioButton jRadioButtonPrcess20 = new JRadioButton("複数の方向が記録されている方向(E6)の数をカウントする");


	/**
	 * コンストラクター
	 * @param menuName メニュー名称
	 * @param classNameAction クラス名
	 * @param file ファイル
	 * @param appMediator アプリケーション調停
	 */
	DMListupInformationE6Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super();
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and the dialog is still built and given its
		// settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// jbInit must run first because updateIni writes into the text fields and the radio
		// button; a null file reads the default settings for this menu and class name.
		updateIni(true, file);
	}

	/**
	 * 画面作成
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
		// Five rows and a derived column count, so the five children added below fill one row
		// each, top to bottom, in the order added: input panel, spacer, process panel, spacer,
		// output panel.
		jPanelCenter.setLayout(new GridLayout(5, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible blocks the thread that shows the dialog until dispose, so isOK
		// and the getters can be read as soon as it returns.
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jTextFieldOpenDm.setHorizontalAlignment(SwingUtilities.LEFT);
		// The chosen DM folder is written straight into jTextFieldOpenDm, where getOpenDm and
		// checkValid read it.
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 入力フォルダ(DMファイル)の選択
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"DMファイル（.dmと.kih）（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDm.setLayout(bl_jPanelOpenDm);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ヘルプを表示します
				DialogHelp.processHelp("DMListupInformationE6Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);

		jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),"情報の一覧のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingUtilities.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		
		// The chosen CSV path goes into jTextFieldSaveCsv, which getSaveCsv returns.
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 出力ファイル(CSVファイル)の選択
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});

		jPanelProcess20.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcess20);
		jPanelProcess20.setLayout(new GridLayout(0, 1, 0, 0));
		jRadioButtonPrcess20.setSelected(true);
		jPanelProcess20.add(jRadioButtonPrcess20);
		
		jPanelCenter.add(jLabelSpace0_1);
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
		this.getContentPane().add(jPanelCenter,  BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth,  BorderLayout.SOUTH);
	}

	//------------------------------------------------------------------
	// 初期値
	//------------------------------------------------------------------

	/**
	 * 設定ファイルと画面の間で設定値を読み書きする。
	 * @param toIni true:設定→画面、false:画面→設定
	 * @param file ファイル
	 */
	void updateIni(boolean toIni, File file) {
		// A fresh DialogInit is built on each call from the menu and class names; when loading,
		// the file is read before any values reach the screen.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (toIni) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings must stay the same as those used when saving, or values saved earlier
		// will no longer load into these components.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", toIni);
		dialogInit.updateIni(jRadioButtonPrcess20, "jRadioButtonPrcess20", toIni);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", toIni);
		// ファイルの保存と表示
		if (!toIni) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else  {
			// After loading, enabled states are refreshed so they match the loaded values.
			updateEnabled();
		}
	}

	/**
	 * 表示項目の有効・無効を更新します。
	 */
	private void updateEnabled() {
		// なにもしない
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result, so a dialog shown again reports false unless OK succeeds again.
		isOK = false;
	}

	/**
	 * 呼出元の動作を出力します。
	 * @return true:出力、false:未出力
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力フォルダを取得します。
	 * @return 入力フォルダ
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 複数の方向が記録されている方向(E6)の数をカウントするか
	 * @return true:カウントする
	 */
	boolean isPrcess20() {
		return jRadioButtonPrcess20.isSelected();
	}

	/**
	 * 出力ファイル(情報の一覧のCSVファイル)を取得します。
	 * @return 出力ファイル
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	

	/**
	 * 画面の入力チェックを行います。
	 * @return true:チェックOK、false:チェックNG
	 */
	private boolean checkValid() {
		// Only the input folder field is checked here; when SwingUtil.checkString returns false,
		// OK returns early and the dialog stays open.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログをフレームの中央にセットする。
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point point = frame.getLocation();
		// フレームの中央に移動し、画面内に収める
		point.translate( (frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// The point is clamped so the dialog's right and bottom edges stay on screen; because
		// max(0, …) is applied last, a dialog wider or taller than the screen is pinned at 0.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
		this.setLocation(point.x, point.y);	    
	}

	/**
	 * [OKボタン]
	 */
	private void processButtonOK() {
		// 画面の入力チェックを行います。
		if (!checkValid()) {
			return;
		}

		// The current values are saved to the default settings file before isOK is set, so the
		// constructor's null-file read restores them the next time the dialog opens.
		updateIni(false, null);
		// 呼出元の動作を出力します
		isOK = true;
		// Dispose ends the modal wait, and the caller then sees isOK as true.
		this.dispose();
		return;
	}

	/**
	 * [キャンセルボタン]
	 */
	private void processButtonCancel() {
		// 呼出元の動作を出力しません
		isOK = false;
		// Nothing is saved on cancel, so the default settings keep their previous values.
		this.dispose();
		return;
	}

	/**
	 * 設定を保存します。
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, so nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開く。
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading overwrites all three on-screen values with those in the chosen file, without
			// touching the default settings until OK is pressed.
			updateIni(true, file);
		}
	}

}
