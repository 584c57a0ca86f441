/*
 * A modal Swing dialog of options for checking the horizontal positions of DM data: repeated or
 * nearby vertices, duplicated segments and how they are grouped by classification code, sharp
 * bends under an angle, line directions, data outside or on the sheet frame, joins with
 * neighbouring sheets, and whether results go to the report. The constructor builds two columns of
 * titled sections in jbInit, loads stored values with updateIni and packs. Callers run initialize
 * with the number of open DM files before showing it, then read isOK and the getters after it
 * closes. OK validates the angle and saves the settings; Save settings and Open settings use a
 * chosen file.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * 水平位置のチェック の ダイアログ
 */
class HoriCheckDmDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the settings key and as the caption of validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Cleared by initialize and by Cancel; set only after OK passes checkValid and the settings
	 * are saved.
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
	private final JCheckBox jCheckBoxAllSame = new JCheckBox("全点が同じ座標の線");
	private final JCheckBox jCheckBoxRemoveAllSame = new JCheckBox("全点が同じ座標の線を削除する");
	private final JCheckBox jCheckBoxSameVertex3 = new JCheckBox("XYZが同じ連続する頂点");
	private final JCheckBox jCheckBoxSameVertex2 = new JCheckBox("XYが同じ連続する頂点");
	private final JCheckBox jCheckBoxRemoveSameVertex3 = new JCheckBox("同じ頂点を削除する");
	private final JCheckBox jCheckBoxNearVertex = new JCheckBox("近接する頂点");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxSameSegment = new JCheckBox("重複する線分");
	/**
	 * Groups the four grouping choices so that at most one is selected; jbInit preselects the
	 * thousands-digit choice.
	 */
	private final ButtonGroup buttonGroupSameSeg = new ButtonGroup();
	private final JPanel jPanelSameSeg = new JPanel();
	private final JRadioButton jRadioButtonSameSegBig = new JRadioButton("分類コードの千の位で分ける");
	private final JRadioButton jRadioButtonSameSegSmall = new JRadioButton("分類コードの百の位で分ける");
	private final JRadioButton jRadioButtonSameSegCode = new JRadioButton("分類コード毎");
	private final JRadioButton jRadioButtonSameSegAll = new JRadioButton("分けない");
	private final JCheckBox jCheckBoxSameSeg99 = new JCheckBox("図形区分99は除く");
	private final JCheckBox jCheckBoxSameSegKind = new JCheckBox("輪郭線は除く");
	private final JCheckBox jCheckBoxSameSegHouse = new JCheckBox("建物の塗りつぶしは除く");
	private final JCheckBox jCheckBoxSameSegOnly3D = new JCheckBox("３次元の線だけ");
	private final JCheckBox jCheckBoxOnlyDiffElev = new JCheckBox("標高値が異なる場合だけ");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxAngle = new JCheckBox("次の角度以下の折れ");
	private final JTextField jTextFieldAngle = new JTextField();
	private final JPanel jPanelAngle = new JPanel();
	private final JCheckBox jCheckBoxDirection = new JCheckBox("射影部の上下端線の向き");
	private final JCheckBox jCheckBoxReverseDirection = new JCheckBox("逆向きの線を反転する");
	private final JCheckBox jCheckBoxOutSheet = new JCheckBox("図郭の外にあるデータ");
	private final JCheckBox jCheckBoxOnSheet = new JCheckBox("図郭線の上にあるデータ");
	private final JCheckBox jCheckBoxNextDirection = new JCheckBox("隣の図郭と接合する線の向き");
	private final JCheckBox jCheckBoxConnection3 = new JCheckBox("隣の図郭との接合(XYZ)");
	private final JCheckBox jCheckBoxConnection2 = new JCheckBox("隣の図郭との接合(XY)");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	HoriCheckDmDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// A failure while building components is printed rather than thrown, and construction
		// continues with loading and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading runs after jbInit so stored values replace the defaults set there; pack comes
		// last so the layout fits them.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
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
				DialogHelp.processHelp("HoriCheckDmDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two columns of equal width: the vertex and duplicate-segment sections on the left, the
		// other checks and the output section on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		// Defaults used when no stored value exists: all-same lines and repeated XYZ vertices are
		// checked.
		jCheckBoxAllSame.setSelected(true);
		jCheckBoxSameVertex3.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "頂点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jCheckBoxAllSame);
		jPanelSection0.add(jCheckBoxRemoveAllSame);
		jPanelSection0.add(jCheckBoxSameVertex3);
		jPanelSection0.add(jCheckBoxSameVertex2);
		jPanelSection0.add(jCheckBoxRemoveSameVertex3);
		jPanelSection0.add(jCheckBoxNearVertex);
		jPanelColumn0.add(jPanelSection0);
		jCheckBoxSameSegment.setSelected(true);
		// Zero rows means one column that grows with its contents, so the four grouping choices
		// stack vertically.
		jPanelSameSeg.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupSameSeg.add(jRadioButtonSameSegBig);
		jPanelSameSeg.add(jRadioButtonSameSegBig);
		// The default grouping is by the thousands digit of the classification code.
		jRadioButtonSameSegBig.setSelected(true);
		buttonGroupSameSeg.add(jRadioButtonSameSegSmall);
		jPanelSameSeg.add(jRadioButtonSameSegSmall);
		buttonGroupSameSeg.add(jRadioButtonSameSegCode);
		jPanelSameSeg.add(jRadioButtonSameSegCode);
		buttonGroupSameSeg.add(jRadioButtonSameSegAll);
		jPanelSameSeg.add(jRadioButtonSameSegAll);
		jCheckBoxSameSeg99.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "重複する線分", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for seven components; GridLayout makes every row as tall as its tallest cell,
		// so the four-button grouping panel sets the row height of the whole section.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jCheckBoxSameSegment);
		jPanelSection1.add(jPanelSameSeg);
		jPanelSection1.add(jCheckBoxSameSeg99);
		jPanelSection1.add(jCheckBoxSameSegKind);
		jPanelSection1.add(jCheckBoxSameSegHouse);
		jPanelSection1.add(jCheckBoxSameSegOnly3D);
		jPanelSection1.add(jCheckBoxOnlyDiffElev);
		jPanelColumn0.add(jPanelSection1);
		jPanelAngle.setLayout(new BorderLayout(0, 0));
		jPanelAngle.add(new JLabel("角度(度) "), BorderLayout.WEST);
		jPanelAngle.add(jTextFieldAngle, BorderLayout.CENTER);
		// The default bend angle is 10 degrees; checkValid requires the field to hold a positive
		// number.
		jTextFieldAngle.setText("10.0");
		jCheckBoxOutSheet.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows match the nine components; since the row count is fixed, GridLayout works out
		// the columns from the component count, so a tenth component would open a second column.
		jPanelSection2.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection2.add(jCheckBoxAngle);
		jPanelSection2.add(jPanelAngle);
		jPanelSection2.add(jCheckBoxDirection);
		jPanelSection2.add(jCheckBoxReverseDirection);
		jPanelSection2.add(jCheckBoxOutSheet);
		jPanelSection2.add(jCheckBoxOnSheet);
		jPanelSection2.add(jCheckBoxNextDirection);
		jPanelSection2.add(jCheckBoxConnection3);
		jPanelSection2.add(jCheckBoxConnection2);
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One cell holding the report check box.
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
		jPanelColumn1.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit per call; in read mode the defaults or the chosen file are loaded
		// before any component is filled.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A new SimpleReport receives messages from file reading, so this dialog does not
				// need appMediator for settings files.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Every check box, radio button and the angle text are linked to keys named after their
		// fields; a control left out of this list would be neither loaded nor saved.
		dialogInit.updateIni(jCheckBoxAllSame, "jCheckBoxAllSame", isRead);
		dialogInit.updateIni(jCheckBoxRemoveAllSame, "jCheckBoxRemoveAllSame", isRead);
		dialogInit.updateIni(jCheckBoxSameVertex3, "jCheckBoxSameVertex3", isRead);
		dialogInit.updateIni(jCheckBoxSameVertex2, "jCheckBoxSameVertex2", isRead);
		dialogInit.updateIni(jCheckBoxRemoveSameVertex3, "jCheckBoxRemoveSameVertex3", isRead);
		dialogInit.updateIni(jCheckBoxNearVertex, "jCheckBoxNearVertex", isRead);
		dialogInit.updateIni(jCheckBoxSameSegment, "jCheckBoxSameSegment", isRead);
		// Each grouping radio button has its own key, so loading restores which of the four was
		// selected.
		dialogInit.updateIni(jRadioButtonSameSegBig, "jRadioButtonSameSegBig", isRead);
		dialogInit.updateIni(jRadioButtonSameSegSmall, "jRadioButtonSameSegSmall", isRead);
		dialogInit.updateIni(jRadioButtonSameSegCode, "jRadioButtonSameSegCode", isRead);
		dialogInit.updateIni(jRadioButtonSameSegAll, "jRadioButtonSameSegAll", isRead);
		dialogInit.updateIni(jCheckBoxSameSeg99, "jCheckBoxSameSeg99", isRead);
		dialogInit.updateIni(jCheckBoxSameSegKind, "jCheckBoxSameSegKind", isRead);
		dialogInit.updateIni(jCheckBoxSameSegHouse, "jCheckBoxSameSegHouse", isRead);
		dialogInit.updateIni(jCheckBoxSameSegOnly3D, "jCheckBoxSameSegOnly3D", isRead);
		dialogInit.updateIni(jCheckBoxOnlyDiffElev, "jCheckBoxOnlyDiffElev", isRead);
		dialogInit.updateIni(jCheckBoxAngle, "jCheckBoxAngle", isRead);
		dialogInit.updateIni(jTextFieldAngle, "jTextFieldAngle", isRead);
		dialogInit.updateIni(jCheckBoxDirection, "jCheckBoxDirection", isRead);
		dialogInit.updateIni(jCheckBoxReverseDirection, "jCheckBoxReverseDirection", isRead);
		dialogInit.updateIni(jCheckBoxOutSheet, "jCheckBoxOutSheet", isRead);
		dialogInit.updateIni(jCheckBoxOnSheet, "jCheckBoxOnSheet", isRead);
		dialogInit.updateIni(jCheckBoxNextDirection, "jCheckBoxNextDirection", isRead);
		dialogInit.updateIni(jCheckBoxConnection3, "jCheckBoxConnection3", isRead);
		dialogInit.updateIni(jCheckBoxConnection2, "jCheckBoxConnection2", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// The write follows all the updateIni calls, so the saved settings hold every key.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param sizeDM 開いているDMファイルの数
	 */
	void initialize(int sizeDM) {
		// Clears any true left over from an earlier OK before the dialog is shown again.
		isOK = false;
		// 隣の図郭との接合は DM ファイルが2つ以上ある場合だけ
		boolean isNext = sizeDM >= 2;
		jCheckBoxNextDirection.setEnabled(isNext);
		jCheckBoxConnection3.setEnabled(isNext);
		jCheckBoxConnection2.setEnabled(isNext);
		if (!isNext) {
			jCheckBoxNextDirection.setSelected(false);
			jCheckBoxConnection3.setSelected(false);
			jCheckBoxConnection2.setSelected(false);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 全点が同じ座標の線 の場合true
	 * @return boolean
	 */
	boolean isAllSame() {
		return jCheckBoxAllSame.isSelected();
	}

	/**
	 * 全点が同じ座標の線を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveAllSame() {
		// Read on its own; this dialog does not disable removal when isAllSame is off.
		return jCheckBoxRemoveAllSame.isSelected();
	}

	/**
	 * XYZが同じ連続する頂点 の場合true
	 * @return boolean
	 */
	boolean isSameVertex3() {
		return jCheckBoxSameVertex3.isSelected();
	}

	/**
	 * XYが同じ連続する頂点 の場合true
	 * @return boolean
	 */
	boolean isSameVertex2() {
		return jCheckBoxSameVertex2.isSelected();
	}

	/**
	 * 同じ頂点を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveSameVertex3() {
		return jCheckBoxRemoveSameVertex3.isSelected();
	}

	/**
	 * 近接する頂点 の場合true
	 * @return boolean
	 */
	boolean isNearVertex() {
		return jCheckBoxNearVertex.isSelected();
	}

	/**
	 * 重複する線分 の場合true
	 * @return boolean
	 */
	boolean isSameSegment() {
		return jCheckBoxSameSegment.isSelected();
	}

	/**
	 * 分類コードの千の位で分ける の場合true
	 * @return boolean
	 */
	boolean isSameSegBig() {
		// At most one of isSameSegBig, isSameSegSmall, isSameSegCode and isSameSegAll is true,
		// because the four buttons share buttonGroupSameSeg.
		return jRadioButtonSameSegBig.isSelected();
	}

	/**
	 * 分類コードの百の位で分ける の場合true
	 * @return boolean
	 */
	boolean isSameSegSmall() {
		return jRadioButtonSameSegSmall.isSelected();
	}

	/**
	 * 分類コード毎 の場合true
	 * @return boolean
	 */
	boolean isSameSegCode() {
		return jRadioButtonSameSegCode.isSelected();
	}

	/**
	 * 分けない の場合true
	 * @return boolean
	 */
	boolean isSameSegAll() {
		return jRadioButtonSameSegAll.isSelected();
	}

	/**
	 * 図形区分99は除く の場合true
	 * @return boolean
	 */
	boolean isSameSeg99() {
		return jCheckBoxSameSeg99.isSelected();
	}

	/**
	 * 輪郭線は除く の場合true
	 * @return boolean
	 */
	boolean isSameSegKind() {
		return jCheckBoxSameSegKind.isSelected();
	}

	/**
	 * 建物の塗りつぶしは除く の場合true
	 * @return boolean
	 */
	boolean isSameSegHouse() {
		return jCheckBoxSameSegHouse.isSelected();
	}

	/**
	 * ３次元の線だけ の場合true
	 * @return boolean
	 */
	boolean isSameSegOnly3D() {
		return jCheckBoxSameSegOnly3D.isSelected();
	}

	/**
	 * 標高値が異なる場合だけ の場合true
	 * @return boolean
	 */
	boolean isOnlyDiffElev() {
		return jCheckBoxOnlyDiffElev.isSelected();
	}

	/**
	 * 次の角度以下の折れ の場合true
	 * @return boolean
	 */
	boolean isAngle() {
		return jCheckBoxAngle.isSelected();
	}

	/**
	 * 角度(度)
	 * @return double
	 */
	double getAngle() {
		// Parses the raw text; the value has passed the positive-number check only when isOK is
		// true.
		return StringUtil.parseDouble(jTextFieldAngle.getText());
	}

	/**
	 * 射影部の上下端線の向き の場合true
	 * @return boolean
	 */
	boolean isDirection() {
		return jCheckBoxDirection.isSelected();
	}

	/**
	 * 逆向きの線を反転する の場合true
	 * @return boolean
	 */
	boolean isReverseDirection() {
		return jCheckBoxReverseDirection.isSelected();
	}

	/**
	 * 図郭の外にあるデータ の場合true
	 * @return boolean
	 */
	boolean isOutSheet() {
		return jCheckBoxOutSheet.isSelected();
	}

	/**
	 * 図郭線の上にあるデータ の場合true
	 * @return boolean
	 */
	boolean isOnSheet() {
		return jCheckBoxOnSheet.isSelected();
	}

	/**
	 * 隣の図郭と接合する線の向き の場合true
	 * @return boolean
	 */
	boolean isNextDirection() {
		// False whenever initialize was given fewer than two DM files, since the box is then
		// cleared and disabled.
		return jCheckBoxNextDirection.isSelected();
	}

	/**
	 * 隣の図郭との接合(XYZ) の場合true
	 * @return boolean
	 */
	boolean isConnection3() {
		return jCheckBoxConnection3.isSelected();
	}

	/**
	 * 隣の図郭との接合(XY) の場合true
	 * @return boolean
	 */
	boolean isConnection2() {
		return jCheckBoxConnection2.isSelected();
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The angle text is checked whether or not jCheckBoxAngle is selected, so a non-positive
		// or unreadable angle keeps OK from closing even when the bend check is off.
		if (!SwingUtil.checkPositiveDouble(menuName, "角度(度)", jTextFieldAngle)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and clamps to the screen. Example: parent at (0, 0) sized 800x600
		// with a dialog 900x700 gives (-50, -50); Math.max lifts both to 0, so the top-left corner
		// stays visible.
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
		if (!checkValid()) {
			return;
		}
		// The accepted options are saved to the default settings before isOK is set and the dialog
		// disposed, so the next construction starts from them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing, so stored settings keep their earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed; nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file does not re-run initialize, so the neighbouring-sheet boxes can
		// come back selected even though they stay disabled.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
