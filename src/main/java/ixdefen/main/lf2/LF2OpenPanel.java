/*
 * Swing panel of options used when opening LF2 data: four check boxes and buttons to save
 * settings, load settings and show help. The constructor builds the controls in jbInit, then hides
 * or enables boxes by the key type from AppOpt, then loads saved settings through updateIni(true,
 * ...). updateIni moves the check box states and the shared file chooser state to or from a
 * DialogInit, using either its no-argument read/save or a chosen file. Callers read the choices
 * through the is... getters.
 */
package ixdefen.main.lf2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.AppOpt;

public class LF2OpenPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	// フィールド
	private String title;
	/**
	 * Passed with title to each new DialogInit.
	 */
	private String classNameAction;
	/**
	 * Shared chooser whose state is read or saved alongside the check boxes.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Supplies the land report passed to DialogInit when reading or saving a chosen file.
	 */
	private AppMediator appMediator;
	// コンストラクタ
	public LF2OpenPanel(String title, boolean isOpenInfoTable, String classNameAction, File initFileOpen, JFileChooser jFileChooser, AppMediator appMediator) {
		// フィールドセット
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		// Any exception from jbInit is only printed, so construction continues with whatever
		// controls were built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// キータイプ別による設定
		switch (AppOpt.getOptKeyType()) {
		case 22:
		case 25:
		case 35:
		case 36:
			// jCheckBoxOpenInfoTableは対応するFormに情報テーブルがある場合のみ選択可能
			jCheckBoxOpenInfoTable.setEnabled(isOpenInfoTable);
			break;
		case 34:
		case 44:
		case 45:
			// jCheckBoxCalcAtrArea/jCheckBoxOpenInfoTableを表示しない場合
			jPanelCenter.remove(jCheckBoxCalcAtrArea);
			jPanelCenter.remove(jCheckBoxOpenInfoTable);
			break;
		case 37:
			// 地盤高の利用がなく、jCheckBoxCalcAtrArea/jCheckBoxOpenInfoTable/jCheckBoxUsePntGroundを表示しない場合
			jPanelCenter.remove(jCheckBoxCalcAtrArea);
			jPanelCenter.remove(jCheckBoxOpenInfoTable);
			jPanelCenter.remove(jCheckBoxUsePntGround);
			break;
		}
		// 初期処理
		updateIni(true, initFileOpen);
	}

	/**
	 * These initializers run before the constructor body, so the controls exist when jbInit is
	 * called.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JCheckBox jCheckBoxOpenInfoTable = new JCheckBox();
	private final JCheckBox jCheckBoxCalcAtrArea = new JCheckBox();
	private final JCheckBox jCheckBoxReportWarning = new JCheckBox();
	private final JCheckBox jCheckBoxUsePntGround = new JCheckBox();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel jPanelOptionTop = new JPanel();
		this.add(jPanelOptionTop);
		jPanelOptionTop.setLayout(new BorderLayout(0, 0));
		jPanelOptionTop.add(jPanelCenter, BorderLayout.CENTER);
		jCheckBoxOpenInfoTable.setEnabled(false);
		jCheckBoxOpenInfoTable.setText("情報テーブルも開く");
		// Defaults that apply until loaded settings overwrite them.
		jCheckBoxCalcAtrArea.setSelected(true);
		jCheckBoxCalcAtrArea.setText("筆属性の地積が0.0か未入力の場合、筆・長狭物図形から計算する");
		jCheckBoxReportWarning.setSelected(true);
		jCheckBoxReportWarning.setText("リード時のチェック結果をレポートする");
		jCheckBoxUsePntGround.setText("3D表示での筆界点のZ値はVer.1.1の地盤高");
		// Zero rows and one column: one box per row, however many boxes remain.
		jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCenter.add(jCheckBoxReportWarning);
		jPanelCenter.add(jCheckBoxUsePntGround);
		jPanelCenter.add(jCheckBoxCalcAtrArea);
		jPanelCenter.add(jCheckBoxOpenInfoTable);

		JPanel panelButtons = new JPanel();
		jPanelOptionTop.add(panelButtons, BorderLayout.SOUTH);

		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LF2OpenPanel");
			}
		});

		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		panelButtons.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		panelButtons.add(jButtonInitOpen);
		panelButtons.add(jButtonHelp);
	}
	// 初期処理
	public void updateIni(boolean isGet, File initFileOpen) {
		// A new DialogInit is made on each call, keyed by title and classNameAction.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// isGet true means read the settings first and copy them into the controls. False means
		// copy the controls out and then save.
		if (isGet) {
			if (initFileOpen == null) {	// 既定初期化(^^)フォルダから設定を読み込み
				dialogInit.readFile();
			}else{	// 指定ファイルから設定を読み込み
				dialogInit.readFile(initFileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 更新(^^)
		dialogInit.updateIniForOpen(jFileChooser, isGet);
		dialogInit.updateIni(jCheckBoxReportWarning, isGet);
		dialogInit.updateIni(jCheckBoxUsePntGround, isGet);
		dialogInit.updateIni(jCheckBoxCalcAtrArea, isGet);
		dialogInit.updateIni(jCheckBoxOpenInfoTable, isGet);
		// 保存
		if (!isGet) {
			if (initFileOpen == null) {
				// 既定初期化(^^)フォルダへ設定を保存
				dialogInit.saveFile();
			}else{
				// 指定ファイルへ設定を保存
				dialogInit.saveFile(initFileOpen.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			// 更新
			updateEnabled();
		}
	}
	private void updateEnabled() {
		// jCheckBoxOpenInfoTable
		if (!jCheckBoxOpenInfoTable.isEnabled()) {
			jCheckBoxOpenInfoTable.setSelected(false);
		}
}
	// 初期化
	public void initialize() {}
	// 入力チェック
	public boolean checkValid() {
		// No input is rejected.
		return true;
	}
	// 値取得処理
	// ・リード時の検証結果レポート
	public boolean isReportWarning() {
		return jCheckBoxReportWarning.isSelected();
	}
	// ・３次元表示の際の境界点Ｚ値は「地盤高」
	public boolean isUsePntGround() {
		return jCheckBoxUsePntGround.isSelected();
	}
	// ・筆属性の地積を計算
	public boolean isCalcAtrArea() {
		return jCheckBoxCalcAtrArea.isSelected();
	}
	// ・情報テーブルも開く
	public boolean isOpenInfoTable() {
		// A disabled box yields false whatever its selection. For example, key type 34 removes the
		// box, but it stays disabled from jbInit, so this returns false.
		if (jCheckBoxOpenInfoTable.isEnabled()) {
			return jCheckBoxOpenInfoTable.isSelected();
		}else{
			return false;
		}
	}
	/******** 以降、ボタンイベント処理 ********/
	// 初期設定「保存」ボタン処理
	private void processInitSave() {
		// ファイル選択
		File fileSet = DialogInit.getFileSave(title, this);
		// 保存（ファイルが選択されたときのみ）
		if (fileSet != null) {
			// A null file means nothing was chosen, and nothing is saved.
			updateIni(false, fileSet);
		}
	}
	// 初期設定「開く」ボタン処理
	private void processInitOpen() {
		// ファイル選択
		File fileGet = DialogInit.getFileOpen(title, this);
		// 読み込み（ファイルが選択されたときのみ）
		if (fileGet != null) {
			// Loading also reruns updateEnabled through updateIni.
			updateIni(true, fileGet);
		}
	}
}
