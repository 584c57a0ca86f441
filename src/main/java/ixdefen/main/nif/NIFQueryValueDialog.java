/*
 * Modal dialog that collects the settings for listing NIF2 features: which files to use, which
 * layer, key code and line type values to filter by, which feature kinds to include, and how to
 * display the result. initialize loads the file list and selects every file. It then calls
 * processFileName on the action given to the constructor; later settled changes to the file
 * selection call it again, so the action can refill the three value lists through setAttrValue.
 * Checkbox and fill colour settings are read from the default settings file at construction and
 * saved when OK passes checkValid. After the modal dialog closes, the caller reads isOK and the
 * getters.
 */
package ixdefen.main.nif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * NIF2 地物リストアップ の ダイアログ。
 * ファイルを選ぶと、そのファイルのレイヤ・キーコード・ラインタイプの値の一覧をアクションに作らせる。
 */
class NIFQueryValueDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 属性の名前（0:レイヤ 1:キーコード 2:ラインタイプ） */
	private static final String[] ATTR_NAME = {"レイヤ", "キーコード", "ラインタイプ"};

	private String menuName;
	private NIFQueryValueAction action;
	private AppMediator appMediator;

	/**
	 * Stays false until OK passes validation; initialize and Cancel reset it, so a closed dialog
	 * reports true only after a valid OK.
	 */
	private boolean isOK;
	/** 属性の値の一覧を作り直している間は選択の変更を無視する */
	private boolean isUpdating;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Shows the display names passed to initialize; a selected row index is also the position in
	 * the fileName array given there.
	 */
	private final JList<String> jListFileName = new JList<String>();
	/**
	 * Box i enables jListAttr[i] and makes a selection in that list mandatory in checkValid.
	 */
	private final JCheckBox[] jCheckBoxAttr = {
			new JCheckBox("レイヤで絞る"), new JCheckBox("キーコードで絞る"), new JCheckBox("ラインタイプで絞る")};
	/**
	 * Java cannot create an array of a generic type directly, so a raw JList array is built and
	 * the unchecked assignment is suppressed.
	 */
	@SuppressWarnings("unchecked")
	private final JList<String>[] jListAttr = new JList[] {new JList<String>(), new JList<String>(), new JList<String>()};
	private final JCheckBox jCheckBoxTargetPolygon = new JCheckBox("ポリゴン", true);
	private final JCheckBox jCheckBoxTargetPolyline = new JCheckBox("ポリライン", true);
	private final JCheckBox jCheckBoxTargetSymbol = new JCheckBox("シンボル", true);
	private final JCheckBox jCheckBoxTargetAnnotation = new JCheckBox("注記", true);
	private final JCheckBox jCheckBoxShowCenter = new JCheckBox("ポリゴンは内側の点を示す", true);
	private final JCheckBox jCheckBoxShowOutline = new JCheckBox("線形を表示する", true);
	private final JCheckBox jCheckBoxFillPolygon = new JCheckBox("ポリゴンを塗りつぶす");
	/**
	 * The field is not editable; its background colour is the fill colour itself, returned by
	 * getFillPolygonBackground and stored by updateIniBackgroundColor.
	 */
	private final JTextField jTextFieldFillPolygon = new JTextField();
	private final JButton jButtonFillPolygon = new JButton("塗りつぶし色...");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param action 属性の値の一覧を作るアクション
	 * @param appMediator AppMediator
	 */
	NIFQueryValueDialog(String menuName, NIFQueryValueAction action, AppMediator appMediator) {
		// Order matters: jbInit creates components and listeners, then updateIni loads the saved
		// settings into them, then pack sizes the dialog to the loaded content.
		setTitle(menuName);
		this.menuName = menuName;
		this.action = action;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until dispose runs in one of the
		// button handlers.
		setModal(true);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("NIFQueryValueDialog"));
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));

		// ファイル
		jListFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Skips intermediate events while the user is still dragging a selection, and changes made
		// inside initialize, so processFileName runs once per settled selection.
		jListFileName.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && !isUpdating) {
				action.processFileName();
			}
		});
		JScrollPane jScrollPaneFileName = new JScrollPane(jListFileName);
		jScrollPaneFileName.setPreferredSize(new Dimension(400, 100));
		JPanel jPanelFileName = new JPanel(new BorderLayout());
		jPanelFileName.setBorder(new TitledBorder(null, "NIF2ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileName.add(jScrollPaneFileName, BorderLayout.CENTER);
		jPanelCenter.add(jPanelFileName);

		// 属性の値
		JPanel jPanelAttr = new JPanel(new GridLayout(1, 3, 4, 0));
		jPanelAttr.setBorder(new TitledBorder(null, "属性の値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		for (int i = 0; i < jListAttr.length; i++) {
			// The lambda needs an effectively final copy of the loop index.
			final int index = i;
			jListAttr[i].setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Ticking a box enables or disables its list immediately; updateEnabled applies the
			// same rule after settings are loaded.
			jCheckBoxAttr[i].addActionListener(e -> jListAttr[index].setEnabled(jCheckBoxAttr[index].isSelected()));
			JScrollPane jScrollPane = new JScrollPane(jListAttr[i]);
			jScrollPane.setPreferredSize(new Dimension(130, 150));
			JPanel jPanel = new JPanel(new BorderLayout());
			jPanel.add(jCheckBoxAttr[i], BorderLayout.NORTH);
			jPanel.add(jScrollPane, BorderLayout.CENTER);
			jPanelAttr.add(jPanel);
		}
		jPanelCenter.add(jPanelAttr);

		// 地物の種類
		JPanel jPanelTarget = new JPanel(new GridLayout(1, 4, 0, 0));
		jPanelTarget.setBorder(new TitledBorder(null, "地物の種類", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTarget.add(jCheckBoxTargetPolygon);
		jPanelTarget.add(jCheckBoxTargetPolyline);
		jPanelTarget.add(jCheckBoxTargetSymbol);
		jPanelTarget.add(jCheckBoxTargetAnnotation);
		jPanelCenter.add(jPanelTarget);

		// 表示
		jTextFieldFillPolygon.setEditable(false);
		// Default fill colour, used until a stored colour is read or the user picks one.
		jTextFieldFillPolygon.setBackground(Color.YELLOW);
		jButtonFillPolygon.addActionListener(e -> processFillColor());
		jCheckBoxFillPolygon.addActionListener(e -> updateEnabled());
		JPanel jPanelFill = new JPanel(new BorderLayout());
		jPanelFill.add(jCheckBoxFillPolygon, BorderLayout.WEST);
		jPanelFill.add(jTextFieldFillPolygon, BorderLayout.CENTER);
		jPanelFill.add(jButtonFillPolygon, BorderLayout.EAST);
		JPanel jPanelShow = new JPanel(new GridLayout(3, 1, 0, 0));
		jPanelShow.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShow.add(jCheckBoxShowCenter);
		jPanelShow.add(jCheckBoxShowOutline);
		jPanelShow.add(jPanelFill);
		jPanelCenter.add(jPanelShow);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き（ファイルと属性の値の選択はデータによるので保存しない）
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// When reading, readFile runs before the updateIni calls so stored values flow into the
		// components. When writing, the calls copy component values out first and the save comes
		// last. The key strings name the stored entries, so renaming one stops older saved values
		// from loading into that component.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jCheckBoxAttr[0], "jCheckBoxLayerCode", isRead);
		dialogInit.updateIni(jCheckBoxAttr[1], "jCheckBoxKeyCode", isRead);
		dialogInit.updateIni(jCheckBoxAttr[2], "jCheckBoxLineType", isRead);
		dialogInit.updateIni(jCheckBoxTargetPolygon, "jCheckBoxTargetPolygon", isRead);
		dialogInit.updateIni(jCheckBoxTargetPolyline, "jCheckBoxTargetPolyline", isRead);
		dialogInit.updateIni(jCheckBoxTargetSymbol, "jCheckBoxTargetSymbol", isRead);
		dialogInit.updateIni(jCheckBoxTargetAnnotation, "jCheckBoxTargetAnnotation", isRead);
		dialogInit.updateIni(jCheckBoxShowCenter, "jCheckBoxShowCenter", isRead);
		dialogInit.updateIni(jCheckBoxShowOutline, "jCheckBoxShowOutline", isRead);
		dialogInit.updateIni(jCheckBoxFillPolygon, "jCheckBoxFillPolygon", isRead);
		dialogInit.updateIniBackgroundColor(jTextFieldFillPolygon, "jTextFieldFillPolygon", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Loaded checkbox values may not have passed through the checkbox action listeners, so
			// the enabled state of the lists and the colour button is recomputed here.
			updateEnabled();
		}
	}

	/**
	 * 選択に合わせて使える部品を変える
	 */
	private void updateEnabled() {
		// Keeps each value list enabled exactly when its filter box is ticked, and the colour
		// button enabled exactly when fill is ticked.
		for (int i = 0; i < jListAttr.length; i++) {
			jListAttr[i].setEnabled(jCheckBoxAttr[i].isSelected());
		}
		jButtonFillPolygon.setEnabled(jCheckBoxFillPolygon.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします。ファイルの一覧を作り、すべて選ぶ
	 * @param fileName ファイル名
	 * @param fileNameAp 表示するファイル名（地物数つき）
	 */
	void initialize(String[] fileName, String[] fileNameAp) {
		isOK = false;
		// Suppresses the file list listener while the data and selection are replaced, so the
		// explicit processFileName call below is the only one triggered.
		isUpdating = true;
		jListFileName.setListData(fileNameAp);
		// For three files the interval is 0 to 2, selecting everything. With no files nothing is
		// selected, but processFileName still runs once.
		if (fileNameAp.length > 0) {
			jListFileName.setSelectionInterval(0, fileNameAp.length - 1);
		}
		isUpdating = false;
		action.processFileName();
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 選んだファイルの番号
	 * @return ファイルの番号（initialize で渡した順）
	 */
	int[] getIndexFileName() {
		// JList returns the indices in ascending order, matching the order used in initialize.
		return jListFileName.getSelectedIndices();
	}

	/**
	 * 属性の値の一覧を設定する
	 * @param indexAttr 0:レイヤ 1:キーコード 2:ラインタイプ
	 * @param value 値
	 */
	void setAttrValue(int indexAttr, String[] value) {
		// Replacing the list data also clears any selection in that list, so previously chosen
		// values must be picked again.
		jListAttr[indexAttr].setListData(value);
	}

	/**
	 * 属性の値の一覧で最初に選んだ行
	 * @param indexAttr 0:レイヤ 1:キーコード 2:ラインタイプ
	 * @return 行（選んでいなければ -1）
	 */
	int getIndexAttrName(int indexAttr) {
		// Returns only the lowest selected row, even when several rows are selected.
		return jListAttr[indexAttr].getSelectedIndex();
	}

	/** レイヤで絞る場合true */
	boolean isLayerCode() {
		return jCheckBoxAttr[0].isSelected();
	}

	/** キーコードで絞る場合true */
	boolean isKeyCode() {
		return jCheckBoxAttr[1].isSelected();
	}

	/** ラインタイプで絞る場合true */
	boolean isLineType() {
		return jCheckBoxAttr[2].isSelected();
	}

	/** 選んだレイヤ */
	int[] getSelectedLayerCode() {
		return getSelectedValue(0);
	}

	/** 選んだキーコード */
	int[] getSelectedKeyCode() {
		return getSelectedValue(1);
	}

	/** 選んだラインタイプ */
	int[] getSelectedLineType() {
		return getSelectedValue(2);
	}

	private int[] getSelectedValue(int indexAttr) {
		// Selected strings come back in list order, and each is converted with
		// StringUtil.parseInt; two selected rows give an int array of length two in the same
		// order.
		List<String> list = jListAttr[indexAttr].getSelectedValuesList();
		int[] value = new int[list.size()];
		for (int i = 0; i < value.length; i++) {
			value[i] = StringUtil.parseInt(list.get(i));
		}
		return value;
	}

	/** ポリゴンを対象にする場合true */
	boolean isTargetPolygon() {
		return jCheckBoxTargetPolygon.isSelected();
	}

	/** ポリラインを対象にする場合true */
	boolean isTargetPolyline() {
		return jCheckBoxTargetPolyline.isSelected();
	}

	/** シンボルを対象にする場合true */
	boolean isTargetSymbol() {
		return jCheckBoxTargetSymbol.isSelected();
	}

	/** 注記を対象にする場合true */
	boolean isTargetAnnotation() {
		return jCheckBoxTargetAnnotation.isSelected();
	}

	/** ポリゴンは内側の点を示す場合true */
	boolean isShowCenter() {
		return jCheckBoxShowCenter.isSelected();
	}

	/** 線形を表示する場合true */
	boolean isShowOutline() {
		return jCheckBoxShowOutline.isSelected();
	}

	/** ポリゴンを塗りつぶす場合true */
	boolean isFillPolygon() {
		return jCheckBoxFillPolygon.isSelected();
	}

	/** ポリゴンの塗りつぶし色 */
	Color getFillPolygonBackground() {
		return jTextFieldFillPolygon.getBackground();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in a fixed order: files, then each ticked filter in layer, key code, line
		// type order, then the feature kinds. The first failure shows a single warning and stops.
		// Display options are never checked.
		if (jListFileName.getSelectedIndices().length == 0) {
			appMediator.showWarningDialog(menuName, "NIF2ファイルが選択されていません");
			return false;
		}
		for (int i = 0; i < jListAttr.length; i++) {
			if (jCheckBoxAttr[i].isSelected() && jListAttr[i].getSelectedIndices().length == 0) {
				appMediator.showWarningDialog(menuName, ATTR_NAME[i] + "の値が選択されていません");
				return false;
			}
		}
		if (!isTargetPolygon() && !isTargetPolyline() && !isTargetSymbol() && !isTargetAnnotation()) {
			appMediator.showWarningDialog(menuName, "地物の種類が選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100, 50) sized 800x600 with a 400x300 dialog moves by (200, 150) to
		// (300, 200). Clamping then keeps the dialog on screen, and a dialog larger than the
		// screen is pinned to 0.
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
	 * 塗りつぶし色の選択
	 */
	private void processFillColor() {
		// The chooser returns null on cancel, which leaves the current colour in place.
		Color color = JColorChooser.showDialog(this, "色", jTextFieldFillPolygon.getBackground());
		if (color != null) {
			jTextFieldFillPolygon.setBackground(color);
		}
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Settings are saved to the default file only after validation passes, and isOK is set
		// before dispose so the waiting caller sees true.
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
		// A null file means the user cancelled the chooser. Saving to a chosen file does not close
		// the dialog or change isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file goes through updateIni, which also refreshes the enabled
		// state afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
