/*
 * Modal option dialog for the LF2 consistency check. It offers one checkbox per check, grouped
 * into titled sections laid out in two columns, and exposes each choice through a getter that
 * reads the live checkbox state. Settings persist through DialogInit under the menu name: the
 * constructor loads the last saved state over the built-in defaults, OK writes the current state
 * back, and the save and open buttons write to or read from a file the user picks. initialize must
 * run before each show, because it clears the OK flag and supplies the AppMediator used by
 * file-based reading and writing.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * 地籍フォーマット2000のチェック の ダイアログ
 */
class LF2CheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as both the window title and the DialogInit section name, so changing it detaches the
	 * dialog from settings already saved.
	 */
	private String menuName;
	/**
	 * Stays null until initialize is called; only the file-based branches of updateIni use it.
	 */
	private AppMediator appMediator;

	/**
	 * Only the OK button sets this to true, after the settings are saved; initialize and Cancel
	 * reset it.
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
	 * Each checkbox from here on is persisted in updateIni under a key equal to its field name.
	 */
	private final JCheckBox jCheckBoxSameNameBound = new JCheckBox("重複している筆界点名称");
	private final JCheckBox jCheckBoxSameCoordBound = new JCheckBox("同じ座標の筆界点");
	private final JCheckBox jCheckBoxSameNameBase = new JCheckBox("重複している図根点名称");
	private final JCheckBox jCheckBoxSameCoordBase = new JCheckBox("同じ座標の図根点");
	private final JCheckBox jCheckBoxTcpGradeLevel = new JCheckBox("等級又は次数が不明の図根点");
	private final JCheckBox jCheckBoxSameCoordPoint = new JCheckBox("同じ座標の筆界点と図根点");
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The digit in each of these names matches the item number that isAttribute accepts for it.
	 */
	private final JCheckBox jCheckBoxAttribute8 = new JCheckBox("筆状態がその他の筆属性");
	private final JCheckBox jCheckBoxAttribute11 = new JCheckBox("地目が不明の筆属性");
	private final JCheckBox jCheckBoxAttribute12 = new JCheckBox("地積が0.0または未入力の筆属性");
	private final JCheckBox jCheckBoxAttribute15 = new JCheckBox("所有者が未入力の筆属性");
	private final JCheckBox jCheckBoxAttribute16 = new JCheckBox("郵便番号が未入力の筆属性");
	private final JCheckBox jCheckBoxAttribute17 = new JCheckBox("住所が未入力の筆属性");
	private final JCheckBox jCheckBoxNoAttribute = new JCheckBox("対応する筆属性情報のない筆ポリゴン");
	private final JCheckBox jCheckBoxCoOwner = new JCheckBox("共有者情報と筆属性の共有者の有無");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSamePlaceNameFigure = new JCheckBox("同じ地番名称のポリゴン、長狭物図形");
	private final JCheckBox jCheckBoxSameAllNameField = new JCheckBox("字名と地番名称の同時重複");
	private final JCheckBox jCheckBoxBigSmallFigure = new JCheckBox("大字または小字コードが未設定のポリゴン・長狭物図形");
	private final JCheckBox jCheckBoxPolFormat = new JCheckBox("仮地番のフォーマット");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxSameNameMapNumber = new JCheckBox("同一名称の地図番号");
	private final JCheckBox jCheckBoxSameRectMapNumber = new JCheckBox("矩形が重複している地図番号");
	private final JCheckBox jCheckBoxMapNumberMismatch = new JCheckBox("隙間または重なりのある地図番号");
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxUndCount = new JCheckBox("筆界未定構成筆の地番数");
	private final JCheckBox jCheckBoxUndNeighbour = new JCheckBox("筆界未定構成筆の地番の隣接");
	private final JCheckBox jCheckBoxUndOverlap = new JCheckBox("筆界未定構成筆の地番の重複");
	private final JPanel jPanelSection5 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LF2CheckDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// A failure while building the components is only printed, and construction still goes on
		// to load settings and pack, so the dialog may appear incomplete.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading runs after jbInit, so saved checkbox states replace the defaults set there; when
		// nothing has been saved yet, those defaults remain. pack comes last so the size fits the
		// finished layout.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes it, which is why isOK can be read right afterwards.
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
				DialogHelp.processHelp("LF2CheckDialog");
			}
		});
		// The order of these add calls is the order in which the buttons appear in the south
		// panel.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A one-row, two-column grid puts the point, attribute and figure sections on the left and
		// the map-number, undetermined-boundary and output sections on the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		// These defaults apply only until a saved value for the same key is loaded.
		jCheckBoxSameNameBound.setSelected(true);
		jCheckBoxSameCoordBound.setSelected(true);
		jCheckBoxSameNameBase.setSelected(true);
		jCheckBoxSameCoordBase.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "筆界点・図根点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each section's GridLayout row count equals its number of checkboxes; adding a checkbox
		// without raising the count makes the grid spread into a second column instead of adding a
		// row.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jCheckBoxSameNameBound);
		jPanelSection0.add(jCheckBoxSameCoordBound);
		jPanelSection0.add(jCheckBoxSameNameBase);
		jPanelSection0.add(jCheckBoxSameCoordBase);
		jPanelSection0.add(jCheckBoxTcpGradeLevel);
		jPanelSection0.add(jCheckBoxSameCoordPoint);
		jPanelColumn0.add(jPanelSection0);
		jCheckBoxNoAttribute.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "筆属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows, one for each of the attribute checkboxes added below.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jCheckBoxAttribute8);
		jPanelSection1.add(jCheckBoxAttribute11);
		jPanelSection1.add(jCheckBoxAttribute12);
		jPanelSection1.add(jCheckBoxAttribute15);
		jPanelSection1.add(jCheckBoxAttribute16);
		jPanelSection1.add(jCheckBoxAttribute17);
		jPanelSection1.add(jCheckBoxNoAttribute);
		jPanelSection1.add(jCheckBoxCoOwner);
		jPanelColumn0.add(jPanelSection1);
		jCheckBoxSamePlaceNameFigure.setSelected(true);
		jCheckBoxSameAllNameField.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "筆・長狭物図形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSamePlaceNameFigure);
		jPanelSection2.add(jCheckBoxSameAllNameField);
		jPanelSection2.add(jCheckBoxBigSmallFigure);
		jPanelSection2.add(jCheckBoxPolFormat);
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "地図番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jCheckBoxSameNameMapNumber);
		jPanelSection3.add(jCheckBoxSameRectMapNumber);
		jPanelSection3.add(jCheckBoxMapNumberMismatch);
		jPanelColumn1.add(jPanelSection3);
		jPanelSection4.setBorder(new TitledBorder(null, "筆界未定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection4.add(jCheckBoxUndCount);
		jPanelSection4.add(jCheckBoxUndNeighbour);
		jPanelSection4.add(jCheckBoxUndOverlap);
		jPanelColumn1.add(jPanelSection4);
		jPanelSection5.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection5.add(jCheckBoxReport);
		jPanelColumn1.add(jPanelSection5);
		// The section grid fills the center and the button row sits at the bottom, so extra height
		// goes to the checkboxes.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is used per call. On read, the store is loaded before the checkboxes
		// are updated; on write, the checkboxes fill it before it is saved. The two if blocks must
		// therefore stay around the updateIni calls.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Reading from a chosen file reports through the application's land report, which
				// needs the appMediator set by initialize.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field name written as text; renaming a key without migrating saved
		// entries loses that setting on the next load.
		dialogInit.updateIni(jCheckBoxSameNameBound, "jCheckBoxSameNameBound", isRead);
		dialogInit.updateIni(jCheckBoxSameCoordBound, "jCheckBoxSameCoordBound", isRead);
		dialogInit.updateIni(jCheckBoxSameNameBase, "jCheckBoxSameNameBase", isRead);
		dialogInit.updateIni(jCheckBoxSameCoordBase, "jCheckBoxSameCoordBase", isRead);
		dialogInit.updateIni(jCheckBoxTcpGradeLevel, "jCheckBoxTcpGradeLevel", isRead);
		dialogInit.updateIni(jCheckBoxSameCoordPoint, "jCheckBoxSameCoordPoint", isRead);
		dialogInit.updateIni(jCheckBoxAttribute8, "jCheckBoxAttribute8", isRead);
		dialogInit.updateIni(jCheckBoxAttribute11, "jCheckBoxAttribute11", isRead);
		dialogInit.updateIni(jCheckBoxAttribute12, "jCheckBoxAttribute12", isRead);
		dialogInit.updateIni(jCheckBoxAttribute15, "jCheckBoxAttribute15", isRead);
		dialogInit.updateIni(jCheckBoxAttribute16, "jCheckBoxAttribute16", isRead);
		dialogInit.updateIni(jCheckBoxAttribute17, "jCheckBoxAttribute17", isRead);
		dialogInit.updateIni(jCheckBoxNoAttribute, "jCheckBoxNoAttribute", isRead);
		dialogInit.updateIni(jCheckBoxCoOwner, "jCheckBoxCoOwner", isRead);
		dialogInit.updateIni(jCheckBoxSamePlaceNameFigure, "jCheckBoxSamePlaceNameFigure", isRead);
		dialogInit.updateIni(jCheckBoxSameAllNameField, "jCheckBoxSameAllNameField", isRead);
		dialogInit.updateIni(jCheckBoxBigSmallFigure, "jCheckBoxBigSmallFigure", isRead);
		dialogInit.updateIni(jCheckBoxPolFormat, "jCheckBoxPolFormat", isRead);
		dialogInit.updateIni(jCheckBoxSameNameMapNumber, "jCheckBoxSameNameMapNumber", isRead);
		dialogInit.updateIni(jCheckBoxSameRectMapNumber, "jCheckBoxSameRectMapNumber", isRead);
		dialogInit.updateIni(jCheckBoxMapNumberMismatch, "jCheckBoxMapNumberMismatch", isRead);
		dialogInit.updateIni(jCheckBoxUndCount, "jCheckBoxUndCount", isRead);
		dialogInit.updateIni(jCheckBoxUndNeighbour, "jCheckBoxUndNeighbour", isRead);
		dialogInit.updateIni(jCheckBoxUndOverlap, "jCheckBoxUndOverlap", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// Saving happens only after every checkbox has been copied into dialogInit.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param appMediator appMediator
	 * @param frame 親のフレーム
	 */
	void initialize(AppMediator appMediator, JFrame frame) {
		// Called before every show so that an OK from an earlier use isn't taken as the new
		// answer.
		isOK = false;
		this.appMediator = appMediator;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 重複している筆界点名称 の場合true
	 * @return boolean
	 */
	boolean isSameNameBound() {
		// This and the following getters read the checkbox at call time, so the value reflects
		// whatever the user left when the dialog closed.
		return jCheckBoxSameNameBound.isSelected();
	}

	/**
	 * 同じ座標の筆界点 の場合true
	 * @return boolean
	 */
	boolean isSameCoordBound() {
		return jCheckBoxSameCoordBound.isSelected();
	}

	/**
	 * 重複している図根点名称 の場合true
	 * @return boolean
	 */
	boolean isSameNameBase() {
		return jCheckBoxSameNameBase.isSelected();
	}

	/**
	 * 同じ座標の図根点 の場合true
	 * @return boolean
	 */
	boolean isSameCoordBase() {
		return jCheckBoxSameCoordBase.isSelected();
	}

	/**
	 * 等級又は次数が不明の図根点 の場合true
	 * @return boolean
	 */
	boolean isTcpGradeLevel() {
		return jCheckBoxTcpGradeLevel.isSelected();
	}

	/**
	 * 同じ座標の筆界点と図根点 の場合true
	 * @return boolean
	 */
	boolean isSameCoordPoint() {
		return jCheckBoxSameCoordPoint.isSelected();
	}

	/**
	 * 筆状態がその他の筆属性 の場合true
	 * @return boolean
	 */
	boolean isAttribute8() {
		return jCheckBoxAttribute8.isSelected();
	}

	/**
	 * 地目が不明の筆属性 の場合true
	 * @return boolean
	 */
	boolean isAttribute11() {
		return jCheckBoxAttribute11.isSelected();
	}

	/**
	 * 地積が0.0または未入力の筆属性 の場合true
	 * @return boolean
	 */
	boolean isAttribute12() {
		return jCheckBoxAttribute12.isSelected();
	}

	/**
	 * 所有者が未入力の筆属性 の場合true
	 * @return boolean
	 */
	boolean isAttribute15() {
		return jCheckBoxAttribute15.isSelected();
	}

	/**
	 * 郵便番号が未入力の筆属性 の場合true
	 * @return boolean
	 */
	boolean isAttribute16() {
		return jCheckBoxAttribute16.isSelected();
	}

	/**
	 * 住所が未入力の筆属性 の場合true
	 * @return boolean
	 */
	boolean isAttribute17() {
		return jCheckBoxAttribute17.isSelected();
	}

	/**
	 * 対応する筆属性情報のない筆ポリゴン の場合true
	 * @return boolean
	 */
	boolean isNoAttribute() {
		return jCheckBoxNoAttribute.isSelected();
	}

	/**
	 * 共有者情報と筆属性の共有者の有無 の場合true
	 * @return boolean
	 */
	boolean isCoOwner() {
		return jCheckBoxCoOwner.isSelected();
	}

	/**
	 * 同じ地番名称のポリゴン、長狭物図形 の場合true
	 * @return boolean
	 */
	boolean isSamePlaceNameFigure() {
		return jCheckBoxSamePlaceNameFigure.isSelected();
	}

	/**
	 * 字名と地番名称の同時重複 の場合true
	 * @return boolean
	 */
	boolean isSameAllNameField() {
		return jCheckBoxSameAllNameField.isSelected();
	}

	/**
	 * 大字または小字コードが未設定のポリゴン・長狭物図形 の場合true
	 * @return boolean
	 */
	boolean isBigSmallFigure() {
		return jCheckBoxBigSmallFigure.isSelected();
	}

	/**
	 * 仮地番のフォーマット の場合true
	 * @return boolean
	 */
	boolean isPolFormat() {
		return jCheckBoxPolFormat.isSelected();
	}

	/**
	 * 同一名称の地図番号 の場合true
	 * @return boolean
	 */
	boolean isSameNameMapNumber() {
		return jCheckBoxSameNameMapNumber.isSelected();
	}

	/**
	 * 矩形が重複している地図番号 の場合true
	 * @return boolean
	 */
	boolean isSameRectMapNumber() {
		return jCheckBoxSameRectMapNumber.isSelected();
	}

	/**
	 * 隙間または重なりのある地図番号 の場合true
	 * @return boolean
	 */
	boolean isMapNumberMismatch() {
		return jCheckBoxMapNumberMismatch.isSelected();
	}

	/**
	 * 筆界未定構成筆の地番数 の場合true
	 * @return boolean
	 */
	boolean isUndCount() {
		return jCheckBoxUndCount.isSelected();
	}

	/**
	 * 筆界未定構成筆の地番の隣接 の場合true
	 * @return boolean
	 */
	boolean isUndNeighbour() {
		return jCheckBoxUndNeighbour.isSelected();
	}

	/**
	 * 筆界未定構成筆の地番の重複 の場合true
	 * @return boolean
	 */
	boolean isUndOverlap() {
		return jCheckBoxUndOverlap.isSelected();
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
		// The translate centers the dialog on the parent. For example, a parent at (100,50) sized
		// 800x600 and a 400x300 dialog move the point by (200,150) to (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The point is clamped so the dialog's right and bottom edges stay on screen. If the
		// dialog is larger than the screen, the min goes negative and the max pins the edge at 0.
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
		// Settings go to the default store before the flag is set and the dialog disposed, so a
		// newly built dialog with this menu name starts from the confirmed choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, but the checkboxes keep whatever states the user changed them to
		// in this object.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a file overwrites the current checkbox states at once, before OK or Cancel.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 筆属性の項目のチェックを選んだ場合true
	 * @param item 項目の番号 (8:筆状態 11:地目 12:地積 15:所有者 16:郵便番号 17:住所)
	 * @return boolean
	 */
	boolean isAttribute(int item) {
		// Item numbers without a checkbox return false. For example, isAttribute(12) returns the
		// area checkbox state, while isAttribute(9) returns false.
		switch (item) {
		case 8:
			return isAttribute8();
		case 11:
			return isAttribute11();
		case 12:
			return isAttribute12();
		case 15:
			return isAttribute15();
		case 16:
			return isAttribute16();
		case 17:
			return isAttribute17();
		default:
			return false;
		}
	}
}
