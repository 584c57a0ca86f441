/*
 * A modal Swing dialog that gathers the inputs for converting LEM files: input folder, plane
 * rectangular coordinate system number, elevation correction parameter file, forward or reverse
 * direction, the survey and modify years written to the output header, and the output folder. The
 * constructor builds the layout, fills the coordinate combo box, then loads the stored settings
 * over the defaults. The caller calls initialize, shows the dialog, and once it returns checks
 * isOK before reading the getters. OK validates, saves the settings to the default file, sets the
 * flag and disposes. The settings can also be saved to or loaded from a user-chosen file.
 */
package ixdefen.main.lem;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * LEM変換ダイアログ
 */
class LEMPatchJgdTransform1Dialog extends JDialog {

	/** <code>serialVersionUID</code> : Serial Version UID */
	private static final long serialVersionUID = 1L;

	/** 実行フラグ true:OKで実行した false:キャンセルした */
	private boolean isOK;
	/** アプリメディエータ */
	private AppMediator appMediator;

	/** 平面直角座標系番号　コンボボックス */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** 入力 LEMフォルダ */
	private final JTextField jTextFieldOpenLem = new JTextField();
	/** 入力 PARファイル */
	private final JTextField jTextFieldOpenPar = new JTextField();
	/** 出力 LEMフォルダ */
	private final JTextField jTextFieldSaveLem = new JTextField();
	/**
	 * The south panel holds the button row and the center panel holds the stacked input rows built
	 * in jbInit.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenLem = new JPanel();
	private final JButton jButtonSelectOpenLem = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectSaveLem = new JButton();
	private final JPanel jPanelSaveLem = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonOpenPar = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelTransform = new JPanel();
	private final JRadioButton jRadioButtonTransformForward = new JRadioButton("順変換");
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSurveyMain = new JPanel();
	private final JLabel jLabelPreSurveyDate = new JLabel();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JLabel jLabelDummy = new JLabel("");
	private final JLabel jLabelPreModifyDate = new JLabel();
	private final JTextField jTextFieldModifyDate = new JTextField();

	//	//////////////////////////////////////////////////////////////////////
	//
	// 初期化
	//
	//	//////////////////////////////////////////////////////////////////////

	/**
	 * コンストラクターです。
	 * @param title タイトル
	 * @param appMediator アプリメディエータ
	 */
	LEMPatchJgdTransform1Dialog(String title, AppMediator appMediator) {
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// An exception from jbInit is only printed and construction carries on, so the dialog may
		// come up with a partly built layout.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The combo box is filled before updateIni so that a stored selection can be applied to
		// items that already exist.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Loads the default settings file, so stored values replace the defaults set in jbInit,
		// such as the forward selection and the two year fields.
		updateIni(true, null);
	}

	/**
	 * レイアウトを初期化します。
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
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
		// Because the dialog is modal, making it visible blocks the caller until dispose. Closing
		// the window disposes it without touching isOK, so a close acts like Cancel when
		// initialize was called first, and nothing is saved.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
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
		jButtonSelectOpenLem.setText("選択...");
		jButtonSelectOpenLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen folder is written into jTextFieldOpenLem, and the validation in
				// checkValid and getOpenLem later read it from there.
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
			}
		});
		// Nine rows match the nine components added to jPanelCenter at the end of this method.
		// With the row count fixed, a tenth component would make GridLayout add a second column.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelOpenLem.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
			new Color(255, 255, 255), new Color(160, 160, 160)),
			"LEM(.lem)ファイルダ(入力フォル)", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLem.setLayout(borderLayout2);
		jTextFieldOpenLem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jPanelOpenLem.add(jButtonSelectOpenLem, BorderLayout.EAST);
		jTextFieldSaveLem.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSelectSaveLem.setText("選択...");
		jButtonSelectSaveLem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen output folder goes into jTextFieldSaveLem, which checkValid compares
				// against the input folder.
				DialogSave.selectSaveLem(false, jTextFieldSaveLem, 0, appMediator.getLandFrame());
			}
		});
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "標高補正パラメータファイル"
				+ "　.par"
				+ "　（入力ファイル）例 hyokorevBM_jgd2024_h.par", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenPar.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenPar, BorderLayout.CENTER);
		jTextFieldOpenPar.setColumns(10);
		jButtonOpenPar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected parameter file path is placed in jTextFieldOpenPar and returned as
				// is by getOpenPar.
				DialogOpen.selectOpenPar(true, jTextFieldOpenPar, appMediator.getLandFrame());
			}
		});
		jButtonOpenPar.setText("選択...");
		panel.add(jButtonOpenPar, BorderLayout.EAST);
		jPanelTransform.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "変換", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelTransform.setLayout(new GridLayout(0, 2, 0, 0));
		// The ButtonGroup lets only one of the two direction buttons be selected, and forward is
		// the default until stored settings are loaded.
		buttonGroupTransform.add(jRadioButtonTransformForward);
		jRadioButtonTransformForward.setSelected(true);
		jPanelTransform.add(jRadioButtonTransformForward);
		buttonGroupTransform.add(jRadioButtonTransformBackword);
		jPanelTransform.add(jRadioButtonTransformBackword);
		jLabelPreSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPreSurveyDate.setText("測量年");
		jTextFieldSurveyDate.setText("2023");
		jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPreModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPreModifyDate.setText("修正年");
		jPanelSaveLem.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
				new Color(255, 255, 255), new Color(160, 160, 160)),
				"LEM(.lem)ファイル(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLem.setLayout(borderLayout5);
		jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
		jPanelSaveLem.add(jButtonSelectSaveLem, BorderLayout.EAST);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LEMPatchJgdTransform1Dialog");
			}
		});
		jPanelSurveyMain.setBorder(new TitledBorder(null, "保存するlemのヘッダ情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six columns with five components give a single row, with jLabelDummy acting as a spacer
		// between the survey-year pair and the modify-year pair.
		jPanelSurveyMain.setLayout(new GridLayout(0, 6, 0, 0));
		jPanelSurveyMain.add(jLabelPreSurveyDate);
		jPanelSurveyMain.add(jTextFieldSurveyDate);
		jPanelSurveyMain.add(jLabelDummy);
		jPanelSurveyMain.add(jLabelPreModifyDate);
		jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldModifyDate.setText("2026");
		jPanelSurveyMain.add(jTextFieldModifyDate);
		// The order of these adds sets the top-to-bottom order of the rows, and the blank labels
		// act as spacer rows.
		jPanelCenter.add(jPanelOpenLem);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(panel);
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelTransform);
		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(jPanelSurveyMain);
		jPanelCenter.add(jPanelSaveLem);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	//	//////////////////////////////////////////////////////////////////////
	//
	// 初期設定
	//
	//	//////////////////////////////////////////////////////////////////////

	/**
	 * 設定を読み込み、または保存します。
	 * @param load true:設定を読み込む false:設定を保存する
	 * @param saveFile 設定ファイル null:既定の設定ファイル
	 */
	private void updateIni(boolean load, File saveFile) {
		// A fresh DialogInit is built from the window title on every call. Nothing is cached
		// between load and save.
		DialogInit dialogInit = new DialogInit(getTitle());
		// On load the file is read before the per-control calls so that they copy the read values
		// into the controls. On save the same calls first gather the control values, and the file
		// is written only afterwards.
		if(load) {
			if(saveFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(saveFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is stored under the literal key string passed here. Changing a key means
		// values stored under the old key are no longer picked up on load.
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", load);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", load);
		// Both radio buttons are stored separately, so the group's selection is restored from the
		// two saved states.
		dialogInit.updateIni(jRadioButtonTransformForward, "jRadioButtonTransformForward", load);
		dialogInit.updateIni(jRadioButtonTransformBackword, "jRadioButtonTransformBackword", load);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", load);
		dialogInit.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", load);
		dialogInit.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", load);
		if(!load) {
			if(saveFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(saveFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * コントロールの有効状態を更新します。
	 */
	private void updateEnabled() {

	}

	//	//////////////////////////////////////////////////////////////////////
	//
	// 属性
	//
	//	//////////////////////////////////////////////////////////////////////

	/**
	 * 実行フラグを初期化します。
	 */
	void initialize() {
		// Resets the flag so a reused dialog instance does not report an earlier OK.
		isOK = false;
	}

	/**
	 * 実行できる状態かチェックします。
	 * @return true;OK false:NG
	 */
	private boolean checkValid() {
		// The input and output folder fields must each pass checkString before the two are
		// compared. A failure returns false at once, and processButtonOk then keeps the dialog
		// open.
		if(!SwingUtil.checkString(getTitle(), "TIN(.txt)ファイルフォルダ(入力)", jTextFieldOpenLem)) {
			return false;
		}
		if(!SwingUtil.checkString(getTitle(), "TIN(.txt)ファイルフォルダ(出力)", jTextFieldSaveLem)) {
			return false;
		}
		// 入出力フォルダが同じ場合は不可と判定
		if(jTextFieldOpenLem.getText().compareTo(jTextFieldSaveLem.getText()) == 0) {
			JOptionPane.showMessageDialog(this, "入力と出力のLEM(.lem)フォルダが同じです。異なるフォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	//	//////////////////////////////////////////////////////////////////////
	//
	// アクセス
	//
	//	//////////////////////////////////////////////////////////////////////
	/**
	 * OKで実行したかを取得します。
	 * @return OKで実行したらtrue、キャンセルしたらfalse
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 【入力】LEMフォルダ
	 * @return 入力LEMフォルダ
	 */
	String getOpenLem() {
		return jTextFieldOpenLem.getText();
	}

	/**
	 * 平面直角座標系番号を取得します。
	 * @return 平面直角座標系番号
	 */
	int getCoordSystemNumber() {
		// Item index 0 maps to system number 1, index 1 to 2, and so on. With no selection the
		// index is -1, which yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 【入力】標高補正パラメータファイル(.par)
	 * @return 標高補正パラメータファイル
	 */
	String getOpenPar() {
		return jTextFieldOpenPar.getText();
	}

	/**
	 * 順変換
	 * @return true:順変換する false:逆変換する
	 */
	boolean isTransformForward() {
		// With both buttons in one ButtonGroup, isTransformBackword normally returns the opposite
		// of this value.
		return jRadioButtonTransformForward.isSelected();
	}

	/**
	 * 逆変換
	 * @return true:逆変換する false:順変換する
	 */
	boolean isTransformBackword() {
		return jRadioButtonTransformBackword.isSelected();
	}

	/**
	 * 【出力】LEM Header SurveyDate
	 * @return 測量年
	 */
	String getSurveyDate() {
		return jTextFieldSurveyDate.getText();
	}

	/**
	 * 【出力】ModifyDate
	 * @return ModifyDate
	 */
	String getModifyDate() {
		return jTextFieldModifyDate.getText();
	}

	/**
	 * 【出力】LEMフォルダ
	 * @return 出力LEMフォルダ
	 */
	String getSaveLem() {
		return jTextFieldSaveLem.getText();
	}

	/**
	 * メインフレームの中央に配置します。
	 * @param mainFrame メインフレーム
	 */
	void setLocationToCenter(JFrame mainFrame) {
		// Uses getSize, so the dialog must already be sized, for example by pack, before this is
		// called.
		Dimension dialogSize = getSize();
		Dimension mainFrameSize = mainFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point mainFrameLoc = mainFrame.getLocation();
		// Example: a main frame at (100, 50) sized 800x600 and a dialog of 400x300 give (100 +
		// 200, 50 + 150) = (300, 200).
		mainFrameLoc.translate((mainFrameSize.width - dialogSize.width) / 2, (mainFrameSize.height - dialogSize.height) / 2);
		// Clamping keeps the dialog on screen. On a 1920-wide screen a computed x of 1700 for a
		// 400-wide dialog becomes 1520, and a negative x becomes 0.
		mainFrameLoc.x = Math.max(0, Math.min(mainFrameLoc.x, screenSize.width - getSize().width));
		mainFrameLoc.y = Math.max(0, Math.min(mainFrameLoc.y, screenSize.height - getSize().height));
		setLocation(mainFrameLoc.x, mainFrameLoc.y);
	}

	//	//////////////////////////////////////////////////////////////////////
	//
	// ボタン・ノード
	//
	//	//////////////////////////////////////////////////////////////////////

	/**
	 * disposeします。
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with nothing saved and isOK unchanged.
		if(!checkValid()) {
			return;
		}
		// The settings are saved to the default file only after validation passes, and before the
		// flag is set and the window disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * disposeします。
	 */
	private void processButtonCancel() {
		// Cancel never saves the settings, so edits made in this session are dropped.
		isOK = false;
		dispose();
	}

	/**
	 * INIを保存します。
	 */
	private void processButtonInitSave() {
		// A null return, as when no file is chosen, skips the save entirely.
		File file = DialogInit.getFileSave(getTitle(), this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * INIを読み込みます。
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if(file != null) {
			// Loading from the chosen file overwrites the current control values. The file is not
			// validated until OK is pressed.
			updateIni(true, file);
		}
	}
}
