/*
 * Modal dialog that gathers a target choice and three folder paths. The target is either the
 * shapefiles already open or a folder of corrected shapefiles, and the other paths are a folder of
 * reference shapefile or DM files and an output folder. The constructor builds the controls, loads
 * stored settings into them and packs; after the dialog closes the caller checks isOK and reads
 * the getters. OK runs checkValid, saves the settings to the default store, sets the flag and
 * disposes, while the save and open buttons exchange the same settings with a chosen file.
 * AppMediator supplies the parent frame for the folder choosers and the report used for chosen
 * settings files, and report writes the current choices to any Reportable.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * 変化地物の抽出(図形) の ダイアログ
 */
class FGDCheckDiffGeomDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit and its file choosers, and as the
	 * title passed to each checkString warning.
	 */
	private String menuName;
	/**
	 * Used only inside listeners and updateIni, after construction has stored it. Its frame
	 * parents the folder choosers, and its land report receives messages from reading or saving a
	 * chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk, after validation and saving; initialize and Cancel clear
	 * it.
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
	 * Groups the two target buttons so that selecting one clears the other; checkValid reads the
	 * folder option to decide whether the corrected-shapefile folder is required.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetOpen = new JRadioButton("開いているシェープファイル");
	private final JRadioButton jRadioButtonTargetFolder = new JRadioButton("フォルダ指定");
	private final JTextField jTextFieldFolderShp = new JTextField(30);
	private final JButton jButtonFolderShp = new JButton("選択...");
	private final JPanel jPanelFolderShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldFolderRefer = new JTextField(30);
	private final JButton jButtonFolderRefer = new JButton("選択...");
	private final JPanel jPanelFolderRefer = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFolderOutput = new JTextField(30);
	private final JButton jButtonFolderOutput = new JButton("選択...");
	private final JPanel jPanelFolderOutput = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDCheckDiffGeomDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed, so the settings read and pack
		// below still run.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The read comes after jbInit so stored values are applied to existing controls and can
		// replace the defaults set there; pack then sizes the window to the final contents.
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
				DialogHelp.processHelp("FGDCheckDiffGeomDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetOpen);
		jPanelTarget.add(jRadioButtonTargetOpen);
		// The open-shapefile target starts selected, so by default the corrected-shapefile folder
		// may stay empty.
		jRadioButtonTargetOpen.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetFolder);
		jPanelTarget.add(jRadioButtonTargetFolder);
		jPanelFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelFolderShp.add(new JLabel("補正後のシェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderShp.add(jTextFieldFolderShp, BorderLayout.CENTER);
		jPanelFolderShp.add(jButtonFolderShp, BorderLayout.EAST);
		jButtonFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is handed the text field itself. That field is the only holder of
				// this path: getFolderShp reads it and updateIni stores it.
				DialogOpen.selectOpenShp(false, jTextFieldFolderShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, one for the target radio pair and one for the folder row added next.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelFolderShp);
		jPanelCenter.add(jPanelSection0);
		jPanelFolderRefer.setLayout(new BorderLayout(0, 0));
		jPanelFolderRefer.add(new JLabel("比較元のシェープ・DMファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderRefer.add(jTextFieldFolderRefer, BorderLayout.CENTER);
		jPanelFolderRefer.add(jButtonFolderRefer, BorderLayout.EAST);
		jButtonFolderRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderRefer, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "比較元", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelFolderRefer);
		jPanelCenter.add(jPanelSection1);
		jPanelFolderOutput.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutput.add(new JLabel("補正後のシェープファイル(_new.shp)の出力フォルダ "), BorderLayout.WEST);
		jPanelFolderOutput.add(jTextFieldFolderOutput, BorderLayout.CENTER);
		jPanelFolderOutput.add(jButtonFolderOutput, BorderLayout.EAST);
		jButtonFolderOutput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldFolderOutput, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelFolderOutput);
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
		// Read and write share one method. A read loads the file before the controls are updated
		// from it, and a write copies the controls out before saving. A null file uses the
		// no-argument readFile and saveFile, and any other file is used at its absolute path with
		// the mediator's land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both target buttons are stored under their own keys, next to the three path fields; each
		// key is the field name, so renaming one leaves its old stored value unread.
		dialogInit.updateIni(jRadioButtonTargetOpen, "jRadioButtonTargetOpen", isRead);
		dialogInit.updateIni(jRadioButtonTargetFolder, "jRadioButtonTargetFolder", isRead);
		dialogInit.updateIni(jTextFieldFolderShp, "jTextFieldFolderShp", isRead);
		dialogInit.updateIni(jTextFieldFolderRefer, "jTextFieldFolderRefer", isRead);
		dialogInit.updateIni(jTextFieldFolderOutput, "jTextFieldFolderOutput", isRead);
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
		// Call this before showing a reused dialog, because closing through the window frame runs
		// neither button handler and would leave the flag as it was.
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
	 * 開いているシェープファイル の場合true
	 * @return boolean
	 */
	boolean isTargetOpen() {
		// Reads the button directly, so the answer still reflects the group after dispose; false
		// means the folder target is chosen, since the group holds only these two buttons.
		return jRadioButtonTargetOpen.isSelected();
	}

	/**
	 * 補正後のシェープファイルのフォルダ
	 * @return String
	 */
	String getFolderShp() {
		return jTextFieldFolderShp.getText();
	}

	/**
	 * 比較元のシェープ・DMファイルのフォルダ
	 * @return String
	 */
	String getFolderRefer() {
		return jTextFieldFolderRefer.getText();
	}

	/**
	 * 補正後のシェープファイル(_new.shp)の出力フォルダ
	 * @return String
	 */
	String getFolderOutput() {
		return jTextFieldFolderOutput.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, so the user sees one warning at a time: the
		// reference folder first, then the output folder, then the corrected-shapefile folder.
		if (!SwingUtil.checkString(menuName, "比較元のシェープ・DMファイルのフォルダ", jTextFieldFolderRefer)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "補正後のシェープファイル(_new.shp)の出力フォルダ", jTextFieldFolderOutput)) {
			return false;
		}
		// The corrected-shapefile folder is required only when the folder target is selected; with
		// the open-shapefile target an empty field passes.
		if (jRadioButtonTargetFolder.isSelected() && !SwingUtil.checkString(menuName, "補正後のシェープファイルのフォルダ", jTextFieldFolderShp)) {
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
		// Centres on the parent: a parent at (0, 0) sized 1000×700 with a 500×300 dialog shifts by
		// (250, 200) to (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog stays on screen: x runs from 0 to screen width minus dialog width,
		// and if the dialog is wider than the screen, max puts it at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// When validation fails the dialog stays open for correction. On success the default
		// settings are saved first, then the flag is set, then the window is disposed; the getters
		// keep reading the controls after that.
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
		// Nothing is written when the chooser returns null; the dialog stays open and isOK is
		// unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file only updates the controls. The default settings are rewritten only
		// when OK is accepted.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * ダイアログの設定をレポートに書く
	 * @param reportable レポート
	 */
	void report(Reportable reportable) {
		// The two radio buttons go through SwingUtil.report, and the three paths are written as
		// labelled lines at Reportable.REPORT level. Each label is joined with the raw field text,
		// so an empty field prints as the label alone.
		SwingUtil.report(jRadioButtonTargetOpen, reportable);
		SwingUtil.report(jRadioButtonTargetFolder, reportable);
		reportable.report(Reportable.REPORT, " 補正後のシェープファイルのフォルダ = " + jTextFieldFolderShp.getText());
		reportable.report(Reportable.REPORT, " 比較元のシェープ・DMファイルのフォルダ = " + jTextFieldFolderRefer.getText());
		reportable.report(Reportable.REPORT, " 出力フォルダ = " + jTextFieldFolderOutput.getText());
	}
}
