/*
 * A modal Swing dialog that gathers the settings for closing road-edge line ends. It collects
 * which open shapefiles are the targets and which are the reference polygons, the width and area
 * limits, the matching conditions and the attribute options for the added lines. The caller calls
 * initialize with the current shapefile names, shows the dialog, and then reads isOK and the
 * getters. The returned list indices point into that same names array. Settings persist through
 * DialogInit: the constructor reads the default store, OK writes it back after validation, and the
 * save/open buttons write or read a file the user picks.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 道路縁の端を閉じる の ダイアログ
 */
class FGDAddRoadHiddenLineDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Cleared by initialize and Cancel, and set true only after checkValid passes and the settings
	 * are saved. Closing the window from its title bar leaves the value unchanged, so after
	 * initialize it stays false.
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
	 * Both models are filled from the same array in the same order, so index i in either list
	 * means fileNames[i] of the last initialize call.
	 */
	private final DefaultListModel<String> listModelTarget = new DefaultListModel<String>();
	private final JList<String> jListTarget = new JList<String>(listModelTarget);
	private final JScrollPane jScrollPaneTarget = new JScrollPane(jListTarget);
	private final DefaultListModel<String> listModelRefer = new DefaultListModel<String>();
	private final JList<String> jListRefer = new JList<String>(listModelRefer);
	private final JScrollPane jScrollPaneRefer = new JScrollPane(jListRefer);
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The text set in jbInit is only a default. The constructor calls updateIni(true, null)
	 * afterwards, so any value read there replaces it.
	 */
	private final JTextField jTextFieldConditionRoadWidthMin = new JTextField(10);
	private final JPanel jPanelConditionRoadWidthMin = new JPanel();
	private final JTextField jTextFieldConditionRoadWidthMax = new JTextField(10);
	private final JPanel jPanelConditionRoadWidthMax = new JPanel();
	private final JTextField jTextFieldConditionPolygonAreaMin = new JTextField(10);
	private final JPanel jPanelConditionPolygonAreaMin = new JPanel();
	private final JCheckBox jCheckBoxConditionKind = new JCheckBox("[種別]が同じ端のみ");
	private final JCheckBox jCheckBoxConditionClassCode = new JCheckBox("[分類コード]が同じ端のみ");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSettingCopySame = new JCheckBox("両側の線で同じ属性値をコピーする");
	private final JCheckBox jCheckBoxSettingEditFlagOne = new JCheckBox("[編集フラグ]を1にする");
	private final JCheckBox jCheckBoxSettingVisibleFlagZero = new JCheckBox("[可視フラグ]を0にする");
	private final JCheckBox jCheckBoxSettingCode2101To2100 = new JCheckBox("分類コード2101を2100にする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDAddRoadHiddenLineDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed and swallowed, and construction continues with
		// whatever components were already set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The order matters. jbInit must first create the controls with their defaults so
		// updateIni can overwrite them, and pack runs last so the size reflects the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until dispose, so the caller can read
		// isOK and the getters right after showing the dialog.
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
				DialogHelp.processHelp("FGDAddRoadHiddenLineDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jScrollPaneTarget.setBorder(new TitledBorder(null, "対象(道路縁)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Both lists get the same preferred size, and the 2-by-1 GridLayout below stacks them at
		// equal height.
		jScrollPaneTarget.setPreferredSize(new Dimension(360, 120));
		jScrollPaneRefer.setBorder(new TitledBorder(null, "参照(道路域などのポリゴン)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneRefer.setPreferredSize(new Dimension(360, 120));
		jPanelSection0.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jScrollPaneTarget);
		jPanelSection0.add(jScrollPaneRefer);
		jPanelCenter.add(jPanelSection0);
		jPanelConditionRoadWidthMin.setLayout(new BorderLayout(0, 0));
		jPanelConditionRoadWidthMin.add(new JLabel("道路幅の最小(m) "), BorderLayout.WEST);
		jPanelConditionRoadWidthMin.add(jTextFieldConditionRoadWidthMin, BorderLayout.CENTER);
		jTextFieldConditionRoadWidthMin.setText("1.0");
		jPanelConditionRoadWidthMax.setLayout(new BorderLayout(0, 0));
		jPanelConditionRoadWidthMax.add(new JLabel("道路幅の最大(m) "), BorderLayout.WEST);
		jPanelConditionRoadWidthMax.add(jTextFieldConditionRoadWidthMax, BorderLayout.CENTER);
		jTextFieldConditionRoadWidthMax.setText("30.0");
		jPanelConditionPolygonAreaMin.setLayout(new BorderLayout(0, 0));
		jPanelConditionPolygonAreaMin.add(new JLabel("閉じてできるポリゴンの最小面積(m2) "), BorderLayout.WEST);
		jPanelConditionPolygonAreaMin.add(jTextFieldConditionPolygonAreaMin, BorderLayout.CENTER);
		jTextFieldConditionPolygonAreaMin.setText("1.0");
		jCheckBoxConditionKind.setSelected(true);
		jCheckBoxConditionClassCode.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "閉じる端の条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count matches the five controls added next. A GridLayout with a fixed row count
		// adds columns when more components arrive, so change the count together with the adds.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelConditionRoadWidthMin);
		jPanelSection1.add(jPanelConditionRoadWidthMax);
		jPanelSection1.add(jPanelConditionPolygonAreaMin);
		jPanelSection1.add(jCheckBoxConditionKind);
		jPanelSection1.add(jCheckBoxConditionClassCode);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxSettingCopySame.setSelected(true);
		jCheckBoxSettingEditFlagOne.setSelected(true);
		jCheckBoxSettingVisibleFlagZero.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "追加する線の属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSettingCopySame);
		jPanelSection2.add(jCheckBoxSettingEditFlagOne);
		jPanelSection2.add(jCheckBoxSettingVisibleFlagZero);
		// This is the only one of the four attribute options without a preselected default.
		jPanelSection2.add(jCheckBoxSettingCode2101To2100);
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
		// A fresh DialogInit is built on every call, keyed by menuName. Reading and writing
		// therefore share one key space.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading happens before the per-control calls so they can copy loaded values into the
		// controls. Saving happens after them so they first copy control values out.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys equal the field names. Renaming a key loses the link to values saved
		// earlier. The two file lists are not persisted, so list selections are never restored.
		dialogInit.updateIni(jTextFieldConditionRoadWidthMin, "jTextFieldConditionRoadWidthMin", isRead);
		dialogInit.updateIni(jTextFieldConditionRoadWidthMax, "jTextFieldConditionRoadWidthMax", isRead);
		dialogInit.updateIni(jTextFieldConditionPolygonAreaMin, "jTextFieldConditionPolygonAreaMin", isRead);
		dialogInit.updateIni(jCheckBoxConditionKind, "jCheckBoxConditionKind", isRead);
		dialogInit.updateIni(jCheckBoxConditionClassCode, "jCheckBoxConditionClassCode", isRead);
		dialogInit.updateIni(jCheckBoxSettingCopySame, "jCheckBoxSettingCopySame", isRead);
		dialogInit.updateIni(jCheckBoxSettingEditFlagOne, "jCheckBoxSettingEditFlagOne", isRead);
		dialogInit.updateIni(jCheckBoxSettingVisibleFlagZero, "jCheckBoxSettingVisibleFlagZero", isRead);
		dialogInit.updateIni(jCheckBoxSettingCode2101To2100, "jCheckBoxSettingCode2101To2100", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします<br>開いているシェープファイルの名前を一覧に入れます
	 * @param fileNames シェープファイルの名前 */
	void initialize(String[] fileNames) {
		// Resetting isOK stops a previous OK from carrying over. Clearing both models first means
		// repeated calls do not duplicate names. An empty array leaves both lists empty, and
		// checkValid then blocks OK.
		isOK = false;
		listModelTarget.clear();
		listModelRefer.clear();
		for (int i = 0; i < fileNames.length; i++) {
			listModelTarget.addElement(fileNames[i]);
			listModelRefer.addElement(fileNames[i]);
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
	 * 対象(道路縁) (選択された番号)
	 * @return int[]
	 */
	int[] getIndexTarget() {
		// JList allows multiple selection by default, so this may hold several indices, returned
		// in ascending order. It is empty when nothing is selected.
		return jListTarget.getSelectedIndices();
	}

	/**
	 * 参照(道路域などのポリゴン) (選択された番号)
	 * @return int[]
	 */
	int[] getIndexRefer() {
		return jListRefer.getSelectedIndices();
	}

	/**
	 * 道路幅の最小(m)
	 * @return double
	 */
	double getConditionRoadWidthMin() {
		// Parsed on every call from the current text. On the OK path checkValid has already run
		// checkDouble on this field.
		return StringUtil.parseDouble(jTextFieldConditionRoadWidthMin.getText());
	}

	/**
	 * 道路幅の最大(m)
	 * @return double
	 */
	double getConditionRoadWidthMax() {
		return StringUtil.parseDouble(jTextFieldConditionRoadWidthMax.getText());
	}

	/**
	 * 閉じてできるポリゴンの最小面積(m2)
	 * @return double
	 */
	double getConditionPolygonAreaMin() {
		return StringUtil.parseDouble(jTextFieldConditionPolygonAreaMin.getText());
	}

	/**
	 * [種別]が同じ端のみ の場合true
	 * @return boolean
	 */
	boolean isConditionKind() {
		return jCheckBoxConditionKind.isSelected();
	}

	/**
	 * [分類コード]が同じ端のみ の場合true
	 * @return boolean
	 */
	boolean isConditionClassCode() {
		return jCheckBoxConditionClassCode.isSelected();
	}

	/**
	 * 両側の線で同じ属性値をコピーする の場合true
	 * @return boolean
	 */
	boolean isSettingCopySame() {
		return jCheckBoxSettingCopySame.isSelected();
	}

	/**
	 * [編集フラグ]を1にする の場合true
	 * @return boolean
	 */
	boolean isSettingEditFlagOne() {
		return jCheckBoxSettingEditFlagOne.isSelected();
	}

	/**
	 * [可視フラグ]を0にする の場合true
	 * @return boolean
	 */
	boolean isSettingVisibleFlagZero() {
		return jCheckBoxSettingVisibleFlagZero.isSelected();
	}

	/**
	 * 分類コード2101を2100にする の場合true
	 * @return boolean
	 */
	boolean isSettingCode2101To2100() {
		return jCheckBoxSettingCode2101To2100.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// getSelectedIndex returns -1 when nothing is selected. Checks run in order and stop at
		// the first failure, so only one warning appears.
		if (jListTarget.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "対象(道路縁)を選択してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (jListRefer.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "参照(道路域などのポリゴン)を選択してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The minimum width and minimum area go through checkDouble, while the maximum width uses
		// checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "道路幅の最小(m)", jTextFieldConditionRoadWidthMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "道路幅の最大(m)", jTextFieldConditionRoadWidthMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "閉じてできるポリゴンの最小面積(m2)", jTextFieldConditionPolygonAreaMin)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call this after pack, since it uses the dialog's current size. Example: parent at
		// (100,50) sized 800x600 and dialog 400x300 give an offset of (200,150), placing it at
		// (300,200). On a 1920x1080 screen, min(300, 1520) keeps x at 300.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// If the dialog is wider than the screen, the min yields a negative value and max(0, …)
		// pins the left edge at 0, so the top-left corner stays on screen.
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
		// Settings are written to the default store only after validation passes, and before the
		// flag is set and the window is closed.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal setVisible call in the caller.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor saves, so edits made in this session are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result leaves the current settings untouched. Otherwise every persisted control
		// is written to the chosen file, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading overwrites the persisted controls from the chosen file. isOK and the list
			// selections are left as they are.
			updateIni(true, file);
		}
	}
}
