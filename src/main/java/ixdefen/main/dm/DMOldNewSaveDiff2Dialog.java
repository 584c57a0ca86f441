/*
 * Collects the settings for a DM data comparison in a modal Swing dialog: a target input folder, a
 * reference input folder, output folders for elements common to both and elements that differ, and
 * comparison options for E1/E2 handling, figure/hidden/attribute differences and E6 direction
 * tolerance. The constructor builds the controls in jbInit and then fills them through
 * updateIni(true, initFile). OK runs checkValid, stores the current values with updateIni(false,
 * null), sets isOK and disposes the dialog. The package-level getters then expose each control's
 * current value. The settings save and open buttons also go through updateIni, using a file the
 * user picks.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

//DMデータ新旧差異保存ダイアログ
class DMOldNewSaveDiff2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	// アプリ管理者
	private AppMediator	appMediator;
	// 処理メニュー名
	private String	menuName;
	// 処理メニュークラス
	private String	classNameAction;
	// OKボタンが選択されたか
	private boolean	isOK;
	// 入力DMファイル(対象)
	private final JTextField	jTextFieldOpenDmTarget = new JTextField();
	/**
	 * Bottom button row; jbInit adds OK, Cancel, save settings, open settings and Help to it in
	 * that order.
	 */
	private final JPanel	jPanelSouth = new JPanel();
	private final JButton	jButtonOK = new JButton();
	private final JButton	jButtonCancel = new JButton();
	private final JButton	jButtonOpenDmRefer = new JButton();
	/**
	 * Layout of the content pane; borderLayout3, 4, 5 and 7 each belong to one folder panel, with
	 * the text field in the center and its select button on the east.
	 */
	private final BorderLayout	borderLayout2 = new BorderLayout();
	private final JPanel	jPanelOpenDmRefer = new JPanel();
	private final BorderLayout	borderLayout3 = new BorderLayout();
	// 出力DMファイル(共通)
	private final JTextField	jTextFieldSaveDmTargetCommon = new JTextField();
	private final JPanel	jPanelSaveDmTargetCommon = new JPanel();
	private final JButton	jButtonSaveDmTargetCommon = new JButton();
	private final BorderLayout	borderLayout4 = new BorderLayout();
	private final JButton	jButtonInitSave = new JButton();
	private final JButton	jButtonInitOpen = new JButton();
	private final JButton	jButtonOpenDmTarget = new JButton();
	private final JPanel	jPanelOpenDmTarget = new JPanel();
	private final BorderLayout	borderLayout7 = new BorderLayout();
	// 入力DMファイル(参照)
	private final JTextField	jTextFieldOpenDmRefer = new JTextField();
	// 出力DMファイル(差異)
	private final JButton	jButtonSaveDmTargetDifferent = new JButton();
	private final JPanel	jPanelSaveDmTargetDifferent = new JPanel();
	private final JTextField	jTextFieldSaveDmTargetDifferent = new JTextField();
	private final BorderLayout	borderLayout5 = new BorderLayout();
	// オプション
	private final JCheckBox	jCheckBoxDiffFigure = new JCheckBox();
	/**
	 * Holds the two E1/E2 radio buttons, which share buttonGroupTypeE1E2, so selecting one clears
	 * the other.
	 */
	private final JPanel	jPanelTypeE1E2 = new JPanel();
	private final JRadioButton	jRadioButtonTypeE1E2Each = new JRadioButton();
	private final JRadioButton	jRadioButtonTypeE1E2Both = new JRadioButton();
	private final ButtonGroup	buttonGroupTypeE1E2 = new ButtonGroup();
	private final JPanel	jPanelOption = new JPanel();
	private final JCheckBox	jCheckBoxDiffHidden = new JCheckBox();
	private final JCheckBox	jCheckBoxDiffAttribute = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenterNorth = new JPanel();
	/**
	 * Empty label used only to fill a cell in the north folder grid; jLabelSpace1 plays the same
	 * role in the south grid.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	/**
	 * Center container: folder inputs go north, options in the center and output folders south.
	 */
	private final JPanel jPanelCnter = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelTypeE6 = new JPanel();
	/**
	 * The three E6 radio buttons share buttonGroupTypeE6; jbInit preselects the same-coordinate
	 * choice, and loaded settings may replace it.
	 */
	private final JRadioButton jRadioButtonTypeE6SameCoordinate = new JRadioButton("方向を示す座標が同じ");
	private final JRadioButton jRadioButtonTypeE6DegreeLessThanOne = new JRadioButton("方向を示す座標の角度の差が１度以下");
	private final ButtonGroup buttonGroupTypeE6 = new ButtonGroup();
	private final JRadioButton jRadioButtonTypeE6DegreeLessThanFive = new JRadioButton("方向を示す座標の角度の差が5度以下");

	//ダイアログ インスタンス生成
	DMOldNewSaveDiff2Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		// The title is the menu name with a fixed suffix appended.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// アプリ管理者
		this.appMediator = appMediator;
		// OKボタンが選択されたか
		isOK = false;
		// Any exception from jbInit is only printed, and construction continues to updateIni and
		// updateEnabled.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// 初期値を設定
		updateIni(true, initFile);
		// 更新可能状態更新
		updateEnabled();
	}

	//UI初期化
	private void jbInit() throws Exception {
		// 閉じるボタンでダイアログを破棄
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, the setVisible(true) call that shows it blocks until
		// processOk or processCancel calls dispose.
		this.setModal(true);
		this.getContentPane().setLayout(borderLayout2);
		jButtonOK.setText("OK");
		// Each button listener only delegates to one process method, which keeps the behavior in
		// the methods further down.
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this class name given as a fixed string, so renaming the
				// class does not change the help key.
				DialogHelp.processHelp("DMOldNewSaveDiff2Dialog");
			}
		});
		
		this.jPanelSouth.add(this.jButtonHelp);
		getContentPane().add(jPanelCnter, BorderLayout.CENTER);
		jPanelCnter.setLayout(new BorderLayout(0, 0));
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		
		jPanelCnter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.add(jPanelTypeE1E2, BorderLayout.NORTH);
		jPanelTypeE1E2.setBorder(new TitledBorder(null, "面(E1)と線(E2)の区別", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Distinguishing E1 from E2 is the default until updateIni loads a stored value.
		jRadioButtonTypeE1E2Each.setSelected(true);
		jRadioButtonTypeE1E2Each.setText("面(E1)と線(E2)を区別する");
		jRadioButtonTypeE1E2Both.setText("面(E1)と線(E2)を区別しない");
		buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Each);
		buttonGroupTypeE1E2.add(jRadioButtonTypeE1E2Both);
		// Rows 0 and columns 1 make a single column that grows by one row per component added.
		jPanelTypeE1E2.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelTypeE1E2.add(jRadioButtonTypeE1E2Each);
		jPanelTypeE1E2.add(jRadioButtonTypeE1E2Both);
		jCheckBoxDiffFigure.setText("図形区分が異なる場合も対象");
		// Added without a constraint, so the BorderLayout places the option panel in CENTER,
		// between the E1/E2 panel and the E6 panel.
		jPanelCenterCenter.add(jPanelOption);
		jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "面(E1)と線(E2)について", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jCheckBoxDiffHidden.setText("間断区分が異なる場合も対象");
		jCheckBoxDiffAttribute.setText("属性数値が異なる場合も対象");
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxDiffFigure);
		jPanelOption.add(jCheckBoxDiffHidden);
		jPanelOption.add(jCheckBoxDiffAttribute);
		jPanelTypeE6.setBorder(new TitledBorder(null, "方向(E6)の判定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		jPanelCenterCenter.add(jPanelTypeE6, BorderLayout.SOUTH);
		// Three rows hold the three E6 choices, one per row.
		jPanelTypeE6.setLayout(new GridLayout(3, 0, 0, 0));
		buttonGroupTypeE6.add(jRadioButtonTypeE6SameCoordinate);
		jRadioButtonTypeE6SameCoordinate.setSelected(true);
		jPanelTypeE6.add(jRadioButtonTypeE6SameCoordinate);
		buttonGroupTypeE6.add(jRadioButtonTypeE6DegreeLessThanOne);
		jPanelTypeE6.add(jRadioButtonTypeE6DegreeLessThanOne);
		buttonGroupTypeE6.add(jRadioButtonTypeE6DegreeLessThanFive);
		jPanelTypeE6.add(jRadioButtonTypeE6DegreeLessThanFive);
		
		jPanelCnter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Three rows: a spacer, then the common output folder, then the difference output folder.
		jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelCenterSouth.add(jPanelSaveDmTargetCommon);
		jPanelSaveDmTargetCommon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のDMデータファイルの出力フォルダ（参照と同一の要素）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDmTargetCommon.setLayout(borderLayout4);
		jButtonSaveDmTargetCommon.setText("選択...");
		jButtonSaveDmTargetCommon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 対象のDMデータファイルの出力フォルダ選択(共通)
				DialogSave.selectSaveDm(false, jTextFieldSaveDmTargetCommon, appMediator.getLandFrame());
			}
		});
		jTextFieldSaveDmTargetCommon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDmTargetCommon.add(jTextFieldSaveDmTargetCommon, BorderLayout.CENTER);
		jPanelSaveDmTargetCommon.add(jButtonSaveDmTargetCommon, BorderLayout.EAST);
		jButtonSaveDmTargetDifferent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 対象のDMデータファイルの出力フォルダ選択(差異)
				DialogSave.selectSaveDm(false, jTextFieldSaveDmTargetDifferent, appMediator.getLandFrame());
			}
		});
		jButtonSaveDmTargetDifferent.setText("選択...");
		
		jPanelCenterSouth.add(jPanelSaveDmTargetDifferent);
		jPanelSaveDmTargetDifferent.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のDMデータファイルの出力フォルダ（参照と異なる要素）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDmTargetDifferent.setLayout(borderLayout5);
		jTextFieldSaveDmTargetDifferent.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDmTargetDifferent.add(jTextFieldSaveDmTargetDifferent, BorderLayout.CENTER);
		jPanelSaveDmTargetDifferent.add(jButtonSaveDmTargetDifferent, BorderLayout.EAST);
		
		jPanelCnter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// Four rows are declared but only three components are added: target input, spacer and
		// reference input.
		jPanelCenterNorth.setLayout(new GridLayout(4, 0, 0, 0));
		jButtonOpenDmTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 対象のDMデータファイルの入力フォルダ選択
				DialogOpen.selectOpenDm(false, jTextFieldOpenDmTarget, appMediator.getLandFrame());
			}
		});
		jButtonOpenDmTarget.setText("選択...");
		jPanelCenterNorth.add(jPanelOpenDmTarget);
		jPanelOpenDmTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のDMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDmTarget.setLayout(borderLayout7);
		jTextFieldOpenDmTarget.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDmTarget.add(jTextFieldOpenDmTarget, BorderLayout.CENTER);
		jPanelOpenDmTarget.add(jButtonOpenDmTarget, BorderLayout.EAST);
		jPanelCenterNorth.add(jLabelSpace0);
		jButtonOpenDmRefer.setText("選択...");
		jButtonOpenDmRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 参照のDMデータファイルの入力フォルダ選択
				DialogOpen.selectOpenDm(false, jTextFieldOpenDmRefer, appMediator.getLandFrame());
			}
		});
		jPanelCenterNorth.add(jPanelOpenDmRefer);
		jPanelOpenDmRefer.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のDMデータファイルの入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDmRefer.setLayout(borderLayout3);
		jTextFieldOpenDmRefer.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDmRefer.add(jTextFieldOpenDmRefer, BorderLayout.CENTER);
		jPanelOpenDmRefer.add(jButtonOpenDmRefer, BorderLayout.EAST);
	}

	//設定の読込・保存
	void updateIni(boolean isInit, File initFile) {
		// A new DialogInit is made on every call, keyed by menu name and action class, and is used
		// for one read or one write only.
		DialogInit dlg = new DialogInit(menuName, classNameAction);
		// On load the file is read before the controls are updated; with a null initFile the
		// no-argument readFile is used instead of an explicit path.
		if(isInit) {
			// 初期値ファイル読込
			if(initFile == null) {
				dlg.readFile();
			} else {
				dlg.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys must stay equal to those used when the settings were saved; renaming one
		// leaves older saved values unread for that control.
		dlg.updateIni(jTextFieldOpenDmTarget, "jTextFieldOpenDmTarget", isInit);
		dlg.updateIni(jTextFieldOpenDmRefer, "jTextFieldOpenDmRefer", isInit);
		// Both E1/E2 buttons and all three E6 buttons are stored separately rather than as one
		// chosen value.
		dlg.updateIni(jRadioButtonTypeE1E2Each, "jRadioButtonTypeE1E2Each", isInit);
		dlg.updateIni(jRadioButtonTypeE1E2Both, "jRadioButtonTypeE1E2Both", isInit);
		dlg.updateIni(jCheckBoxDiffFigure, "jCheckBoxDiffFigure", isInit);
		dlg.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isInit);
		dlg.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isInit);
		dlg.updateIni(jRadioButtonTypeE6SameCoordinate, "jRadioButtonTypeE6SameCoordinate", isInit);
		dlg.updateIni(jRadioButtonTypeE6DegreeLessThanOne, "jRadioButtonTypeE6DegreeLessThanOne", isInit);
		dlg.updateIni(jRadioButtonTypeE6DegreeLessThanFive, "jRadioButtonTypeE6DegreeLessThanFive", isInit);
		dlg.updateIni(jTextFieldSaveDmTargetCommon, "jTextFieldSaveDmTargetCommon", isInit);
		dlg.updateIni(jTextFieldSaveDmTargetDifferent, "jTextFieldSaveDmTargetDifferent", isInit);
		// On save the controls are copied first and written afterwards; processOk passes null
		// here, so OK writes through the no-argument saveFile.
		if(!isInit) {
			// 初期値ファイル保存
			if(initFile == null) {
				dlg.saveFile();
			} else {
				dlg.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 更新可能状態更新
			updateEnabled();
		}
	}

	//更新可能状態更新
	private void updateEnabled() {
	}

	//有効チェック
	private boolean	checkValid() {
		// 対象のDMデータファイルの入力フォルダ
		if(SwingUtil.checkString(menuName, "対象のDMデータファイルの入力フォルダ", jTextFieldOpenDmTarget) == false) return false;
		// 対象のDMデータファイルの出力フォルダ
		if(SwingUtil.checkString(menuName, "対象のDMデータファイルの出力フォルダ", jTextFieldSaveDmTargetCommon) == false) return false;
		// 参照のDMデータファイルの入力フォルダ
		if(SwingUtil.checkString(menuName, "参照のDMデータファイルの入力フォルダ", jTextFieldOpenDmRefer) == false) return false;
		// フォルダダブりチェック
		String[] title = new String [4];
		// Parallel arrays: title[k] names the folder held in folder[k] for the duplicate warning.
		String[] folder = new String [4];
			title[0] = "対象の入力DM";
			folder[0] = jTextFieldOpenDmTarget.getText();
			title[1] = "参照の入力DM";
			folder[1] = jTextFieldOpenDmRefer.getText();
			title[2] = "対象の出力DM(共通)";
			folder[2] = jTextFieldSaveDmTargetCommon.getText();
			title[3] = "対象の出力DM(差異)";
			folder[3] = jTextFieldSaveDmTargetDifferent.getText();
		// i runs 0 to 2 and j runs from i+1 to 3, so all six pairs of the four folders are
		// compared once. For example, target input "D:\dm" and common output "D:\dm" match at i=0,
		// j=2 and produce the warning "対象の入力DMフォルダと対象の出力DM(共通)フォルダが同じです".
		for(int i=0; i<3; i++) {
			for(int j=i+1; j<4; j++) {
				if((folder[i] != null) && (folder[j] != null)) {
					// compareTo is an exact text comparison, so "D:\dm" and "D:\dm\" or paths
					// differing only in case are not treated as the same.
					if(folder[i].compareTo(folder[j]) == 0) {
						appMediator.showWarningDialog(menuName, title[i] + "フォルダと" + title[j] + "フォルダが同じです");
						return false;
					}
				}
			}
		}
		// Reaching here means the target input folder, the common output folder and the reference
		// input folder passed checkString, and no two of the four folders hold the same text. The
		// difference output folder is only part of the duplicate test here and is not checked
		// by checkString.
		return true;
	}

	///////////////////////////////////////////////
	// 操作

	//初期化
	void initialize() {
		// OKボタンが選択されたか
		isOK = false;
		// 更新可能状態更新
		updateEnabled();
	}

	//OKボタンが選択されたか
	boolean	isOK() {
		// True only after processOk passed validation, and reset by processCancel and initialize.
		return(isOK);
	}

	//入力DMファイル(対象)
	String	getOpenDmTarget() {
		// Returns the raw field text with no trimming or path normalization.
		return(jTextFieldOpenDmTarget.getText());
	}
	
	//入力DMファイル(参照)
	String	getOpenDmRefer() {
		return(jTextFieldOpenDmRefer.getText());
	}
	
	//面(E1)と線(E2)を区別する
	boolean	isTypeE1E2Each() {
		return(jRadioButtonTypeE1E2Each.isSelected());
	}
	
	//面(E1)と線(E2)を区別しない
	boolean	isTypeE1E2E2Bitt() {
		// Reports the "do not distinguish E1 and E2" button.
		return(jRadioButtonTypeE1E2Both.isSelected());
	}
	
	//図形区分が異なる場合も対象とするか
	boolean	isDiffFigure() {
		return(jCheckBoxDiffFigure.isSelected());
	}
	
	//間断区分が異なる場合も対象とするか
	boolean	isDiffHidden() {
		return(jCheckBoxDiffHidden.isSelected());
	}

	//属性数値が異なる場合も対象とするか
	boolean	isDiffAttribute() {
		return(jCheckBoxDiffAttribute.isSelected());
	}

	//方向(E6)判定(同じ座標)
	boolean isTypeE6SameCoordinate() {
		// The three E6 getters read buttons in one group, so selecting one clears the other two.
		return(jRadioButtonTypeE6SameCoordinate.isSelected());
	}

	//方向(E6)判定(1度以下)
	boolean isTypeE6DegreeLessThanOne() {
		return(jRadioButtonTypeE6DegreeLessThanOne.isSelected());
	}

	//方向(E6)判定(5度以下)
	boolean isTypeE6DegreeLessThanFive() {
		return(jRadioButtonTypeE6DegreeLessThanFive.isSelected());
	}

	//対象のDMデータファイルの出力フォルダ(共通)
	String	getSaveDmTargetCommon() {
		return(jTextFieldSaveDmTargetCommon.getText());
	}

	//対象のDMデータファイルの出力フォルダ(差異)
	String	getSaveDmTargetDifferent() {
		// This folder is compared for duplicates in checkValid but not passed to checkString
		// there.
		return(jTextFieldSaveDmTargetDifferent.getText());
	}

	//中心座標
	void setLocationToCenter(JFrame jFrameParent) {
		// 親ウィンドウの中心に表示する
		Dimension dialog = getSize();
		// Uses the dialog's current size, so it must be called after the dialog has been sized; a
		// zero size would put the dialog's top-left corner at the parent's center.
		Dimension frame = jFrameParent.getSize();
		Dimension screen = getToolkit().getScreenSize();
		// ダイアログの左上位置
		Point location = jFrameParent.getLocation();
		// Example: parent at (100, 50) sized 800x600 and dialog 400x300 gives an offset of (200,
		// 150), so the corner lands at (300, 200).
		location.translate((frame.width - dialog.width) / 2, (frame.height - dialog.height) / 2);
		// Clamps the position so the dialog stays on screen: on a 1280-wide screen with a 400-wide
		// dialog, x=1000 becomes min(1000, 880) = 880, and a negative x becomes 0.
		location.x = Math.max(0, Math.min(location.x, screen.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen.height - getSize().height));
		setLocation(location.x, location.y);
	}

	///////////////////////////////////////////////
	// 動作

	//OKボタン配下
	private void processOk() {
		// 有効チェック
		if(checkValid() == false) return;
		// 設定保存
		updateIni(false, null);
		// OKボタンが選択されたか
		isOK = true;
		// ダイアログを閉じる
		dispose();
	}

	//キヤンセルボタン配下
	private void processCancel() {
		// OKボタンが選択されたか
		isOK = false;
		// ダイアログを閉じる
		dispose();
	}

	//設定を保存ボタン配下
	private void processInitSave() {
		// 設定保存(ファイル選択)
		File initFile = DialogInit.getFileSave(menuName, this);
		// A null file skips saving; the dialog stays open and isOK is unchanged.
		if(initFile != null) {
			// 設定保存
			updateIni(false, initFile);
		}
	}

	//設定を開くボタン配下
	private void processInitOpen() {
		// 設定読込(ファイル選択)
		File initFile = DialogInit.getFileOpen(menuName, this);
		// Reloads every control from the chosen file while the dialog stays open, without
		// validating or changing isOK.
		if(initFile != null) {
			// 設定読込
			updateIni(true, initFile);
		}
	}
}
