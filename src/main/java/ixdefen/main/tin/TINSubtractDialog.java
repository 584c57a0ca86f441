/*
 * Modal Swing dialog that collects the inputs for combining an old and a new TIN into one merged
 * TIN (.txt). It gathers a process choice (point clouds or TIN DXFs), a centimetre or millimetre
 * rounding choice, an optional boundary class code, and the input and output paths. The
 * constructor builds the components, restores saved settings and packs. OK validates, saves the
 * settings as defaults, sets isOK and disposes; the caller checks isOK and then reads the getters.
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
import ixdefen.util.StringUtil;

/**
 * TINの差分と合併 のダイアログ
 */
class TINSubtractDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title, the name DialogInit keeps the settings under, and the title of validation
	 * warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * False until OK passes checkValid; Cancel also sets it to false.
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
	 * Selects between the two processes; isProcess1 returning false means the TIN (.dxf)
	 * combination is chosen.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcess1 = new JRadioButton("点群の組み合わせ");
	private final JRadioButton jRadioButtonProcess2 = new JRadioButton("TIN(.dxf)の組み合わせ");
	/**
	 * Only centimetre or millimetre can be chosen, so isLevelCenti false means millimetre.
	 */
	private final ButtonGroup buttonGroupLevel = new ButtonGroup();
	private final JPanel jPanelLevel = new JPanel();
	private final JRadioButton jRadioButtonLevelCenti = new JRadioButton("センチメートル");
	private final JRadioButton jRadioButtonLevelMilli = new JRadioButton("ミリメートル");
	private final JTextField jTextFieldClassCode = new JTextField();
	private final JPanel jPanelClassCode = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldTxtOld = new JTextField();
	private final JButton jButtonTxtOld = new JButton("選択...");
	private final JPanel jPanelTxtOld = new JPanel();
	private final JTextField jTextFieldTxtNew = new JTextField();
	private final JButton jButtonTxtNew = new JButton("選択...");
	private final JPanel jPanelTxtNew = new JPanel();
	private final JTextField jTextFieldDxfOld = new JTextField();
	private final JButton jButtonDxfOld = new JButton("選択...");
	private final JPanel jPanelDxfOld = new JPanel();
	private final JTextField jTextFieldDxfNew = new JTextField();
	private final JButton jButtonDxfNew = new JButton("選択...");
	private final JPanel jPanelDxfNew = new JPanel();
	private final JTextField jTextFieldTxtMerged = new JTextField();
	private final JButton jButtonTxtMerged = new JButton("選択...");
	private final JPanel jPanelTxtMerged = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINSubtractDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A setup exception is printed and the constructor still loads settings and packs.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values land on existing fields over the defaults, and before
		// pack so the size fits restored text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: showing the dialog blocks the caller until a handler calls dispose.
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
				// Help topic key passed as a literal to DialogHelp.
				DialogHelp.processHelp("TINSubtractDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two rows: the processing options section and the folder section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcess1);
		jPanelProcess.add(jRadioButtonProcess1);
		jRadioButtonProcess1.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcess2);
		jPanelProcess.add(jRadioButtonProcess2);
		jPanelLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupLevel.add(jRadioButtonLevelCenti);
		jPanelLevel.add(jRadioButtonLevelCenti);
		jRadioButtonLevelCenti.setSelected(true);
		buttonGroupLevel.add(jRadioButtonLevelMilli);
		jPanelLevel.add(jRadioButtonLevelMilli);
		// Index 0 puts the label before the radio buttons that were added first.
		jPanelLevel.add(new JLabel("座標の端数処理 "), 0);
		jPanelClassCode.setLayout(new BorderLayout(0, 0));
		jPanelClassCode.add(new JLabel("基本図の範囲の分類コード(範囲を使わない場合 0) "), BorderLayout.WEST);
		jPanelClassCode.add(jTextFieldClassCode, BorderLayout.CENTER);
		// The label states that 0 means no boundary range is used; the value is set before the
		// settings read, which may replace it.
		jTextFieldClassCode.setText("0");
		jPanelSection0.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelProcess);
		jPanelSection0.add(jPanelLevel);
		jPanelSection0.add(jPanelClassCode);
		jPanelCenter.add(jPanelSection0);
		jPanelTxtOld.setLayout(new BorderLayout(0, 0));
		jPanelTxtOld.add(new JLabel("変更前の点群(.txt)(入力) "), BorderLayout.WEST);
		jPanelTxtOld.add(jTextFieldTxtOld, BorderLayout.CENTER);
		jPanelTxtOld.add(jButtonTxtOld, BorderLayout.EAST);
		jButtonTxtOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldTxtOld, 0, appMediator.getLandFrame());
			}
		});
		jPanelTxtNew.setLayout(new BorderLayout(0, 0));
		jPanelTxtNew.add(new JLabel("変更後の点群(.txt)(入力) "), BorderLayout.WEST);
		jPanelTxtNew.add(jTextFieldTxtNew, BorderLayout.CENTER);
		jPanelTxtNew.add(jButtonTxtNew, BorderLayout.EAST);
		jButtonTxtNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldTxtNew, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxfOld.setLayout(new BorderLayout(0, 0));
		// In point-cloud mode the label marks this path as an output, yet it is opened with an
		// open chooser either way; checkValid requires it in both modes.
		jPanelDxfOld.add(new JLabel("変更前のTIN(.dxf)(点群の組み合わせでは出力) "), BorderLayout.WEST);
		jPanelDxfOld.add(jTextFieldDxfOld, BorderLayout.CENTER);
		jPanelDxfOld.add(jButtonDxfOld, BorderLayout.EAST);
		jButtonDxfOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldDxfOld, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxfNew.setLayout(new BorderLayout(0, 0));
		jPanelDxfNew.add(new JLabel("変更後のTIN(.dxf)(点群の組み合わせでは出力) "), BorderLayout.WEST);
		jPanelDxfNew.add(jTextFieldDxfNew, BorderLayout.CENTER);
		jPanelDxfNew.add(jButtonDxfNew, BorderLayout.EAST);
		jButtonDxfNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(false, jTextFieldDxfNew, 0, appMediator.getLandFrame());
			}
		});
		jPanelTxtMerged.setLayout(new BorderLayout(0, 0));
		jPanelTxtMerged.add(new JLabel("合併したTIN(.txt)(出力) "), BorderLayout.WEST);
		jPanelTxtMerged.add(jTextFieldTxtMerged, BorderLayout.CENTER);
		jPanelTxtMerged.add(jButtonTxtMerged, BorderLayout.EAST);
		jButtonTxtMerged.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldTxtMerged, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows: old points, new points, old DXF, new DXF and merged output.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelTxtOld);
		jPanelSection1.add(jPanelTxtNew);
		jPanelSection1.add(jPanelDxfOld);
		jPanelSection1.add(jPanelDxfNew);
		jPanelSection1.add(jPanelTxtMerged);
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
		// A fresh DialogInit per call; only files carry values between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// Without a file the default settings for menuName are read; with one, the given path
			// is read and problems go to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys match field names and one list serves both directions, so a control added to the
		// dialog needs a line here to persist.
		dialogInit.updateIni(jRadioButtonProcess1, "jRadioButtonProcess1", isRead);
		dialogInit.updateIni(jRadioButtonProcess2, "jRadioButtonProcess2", isRead);
		dialogInit.updateIni(jRadioButtonLevelCenti, "jRadioButtonLevelCenti", isRead);
		dialogInit.updateIni(jRadioButtonLevelMilli, "jRadioButtonLevelMilli", isRead);
		dialogInit.updateIni(jTextFieldClassCode, "jTextFieldClassCode", isRead);
		dialogInit.updateIni(jTextFieldTxtOld, "jTextFieldTxtOld", isRead);
		dialogInit.updateIni(jTextFieldTxtNew, "jTextFieldTxtNew", isRead);
		dialogInit.updateIni(jTextFieldDxfOld, "jTextFieldDxfOld", isRead);
		dialogInit.updateIni(jTextFieldDxfNew, "jTextFieldDxfNew", isRead);
		dialogInit.updateIni(jTextFieldTxtMerged, "jTextFieldTxtMerged", isRead);
		// Writing happens after all controls are copied, so the stored file holds the current
		// screen values.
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
	 * 点群の組み合わせ の場合true
	 * @return boolean
	 */
	boolean isProcess1() {
		return jRadioButtonProcess1.isSelected();
	}

	/**
	 * センチメートル の場合true
	 * @return boolean
	 */
	boolean isLevelCenti() {
		return jRadioButtonLevelCenti.isSelected();
	}

	/**
	 * 基本図の範囲の分類コード(範囲を使わない場合 0)
	 * @return int
	 */
	int getClassCode() {
		// After a confirmed dialog the text has passed checkInt, so this yields a whole number, 0
		// meaning no range per the label.
		return StringUtil.parseInt(jTextFieldClassCode.getText());
	}

	/**
	 * 変更前の点群(.txt)(入力)
	 * @return String
	 */
	String getTxtOld() {
		return jTextFieldTxtOld.getText();
	}

	/**
	 * 変更後の点群(.txt)(入力)
	 * @return String
	 */
	String getTxtNew() {
		return jTextFieldTxtNew.getText();
	}

	/**
	 * 変更前のTIN(.dxf)(点群の組み合わせでは出力)
	 * @return String
	 */
	String getDxfOld() {
		return jTextFieldDxfOld.getText();
	}

	/**
	 * 変更後のTIN(.dxf)(点群の組み合わせでは出力)
	 * @return String
	 */
	String getDxfNew() {
		return jTextFieldDxfNew.getText();
	}

	/**
	 * 合併したTIN(.txt)(出力)
	 * @return String
	 */
	String getTxtMerged() {
		return jTextFieldTxtMerged.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so one warning shows per OK press. The class code is
		// checked with true, unlike the other dialog's positive-only check, and the default 0
		// passes here.
		if (!SwingUtil.checkInt(menuName, "基本図の範囲の分類コード(範囲を使わない場合 0)", jTextFieldClassCode, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変更前の点群(.txt)(入力)", jTextFieldTxtOld)) {
			return false;
		}
		// Both DXF paths are required whichever process is selected.
		if (!SwingUtil.checkString(menuName, "変更前のTIN(.dxf)", jTextFieldDxfOld)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "変更後のTIN(.dxf)", jTextFieldDxfNew)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "合併したTIN(.txt)(出力)", jTextFieldTxtMerged)) {
			return false;
		}
		// The new point cloud path is demanded only for the point-cloud process; with the DXF
		// process it may be empty.
		if (isProcess1() && !SwingUtil.checkString(menuName, "変更後の点群(.txt)(入力)", jTextFieldTxtNew)) {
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
		// Offsets the parent's corner by half the size difference. A 500x400 dialog over a
		// 1000x800 parent at (0, 0) lands at (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen; a dialog larger than the screen gives a negative upper bound,
		// and Math.max then pins the edge to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and the settings and isOK untouched.
		if (!checkValid()) {
			return;
		}
		// Saving before setting isOK and disposing means the defaults are updated only for
		// confirmed, validated input.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel; unsaved edits are dropped.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was abandoned. Saving keeps the dialog open and leaves
		// isOK alone.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values are not validated until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
