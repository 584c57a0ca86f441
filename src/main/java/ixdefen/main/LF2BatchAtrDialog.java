/*
 * Modal dialog for setting parcel and long-narrow-feature attributes in bulk. initialize loads the
 * shapes into a multi-select list, with index i always matching fields[i], and fills the area
 * combo from the code table or, failing that, from the shapes themselves. The combo's select
 * button picks every shape with the chosen big/small codes. After OK passes checkValid, the caller
 * takes getSelectedFields and calls updateAttribute per record, which writes only the ticked
 * items. Settings round-trip through DialogInit the same way for all widgets.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVBigSmall;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Info;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 筆属性の一括設定 の ダイアログ
 */
class LF2BatchAtrDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JComboBox<String> jComboBoxBigSmall = new JComboBox<String>();
	private final JPanel jPanelBigSmall = new JPanel();
	private final DefaultListModel<Object> listModelList = new DefaultListModel<Object>();
	private final JList<Object> jListList = new JList<Object>(listModelList);
	private final JPanel jPanelList = new JPanel();
	private final JButton jButtonListAll = new JButton("すべて選択");
	private final JButton jButtonListClear = new JButton("選択解除");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxUpdateAttribute = new JCheckBox("次の項目を筆属性に設定する");
	private final JCheckBox jCheckBoxInfoTable = new JCheckBox("情報表から所有者等を設定する");
	private final JCheckBox jCheckBoxUpdateMapNumber = new JCheckBox("筆属性の地図番号を計算し直す");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSetLandKind = new JCheckBox("地目を設定する");
	private final JTextField jTextFieldLandKind = new JTextField();
	private final JPanel jPanelLandKind = new JPanel();
	private final JCheckBox jCheckBoxSetBigSmallName = new JCheckBox("大字名・小字名を図形の名称にする");
	private final JCheckBox jCheckBoxSetLandArea = new JCheckBox("地積を設定する");
	private final JTextField jTextFieldLandArea = new JTextField();
	private final JPanel jPanelLandArea = new JPanel();
	private final JCheckBox jCheckBoxSetOwnerCode = new JCheckBox("所有者コードを設定する");
	private final JTextField jTextFieldOwnerCode = new JTextField();
	private final JPanel jPanelOwnerCode = new JPanel();
	private final JCheckBox jCheckBoxSetOwnerName = new JCheckBox("所有者名を設定する");
	private final JTextField jTextFieldOwnerName = new JTextField();
	private final JPanel jPanelOwnerName = new JPanel();
	private final JCheckBox jCheckBoxSetOwnerKana = new JCheckBox("所有者名(カナ)を設定する");
	private final JTextField jTextFieldOwnerKana = new JTextField();
	private final JPanel jPanelOwnerKana = new JPanel();
	private final JCheckBox jCheckBoxSetPostalCode = new JCheckBox("郵便番号を設定する");
	private final JTextField jTextFieldPostalCode = new JTextField();
	private final JPanel jPanelPostalCode = new JPanel();
	private final JCheckBox jCheckBoxSetOwnerAddress = new JCheckBox("所有者住所を設定する");
	private final JTextField jTextFieldOwnerAddress = new JTextField();
	private final JPanel jPanelOwnerAddress = new JPanel();
	private final JCheckBox jCheckBoxSetInvestDate = new JCheckBox("調査年月日を設定する");
	private final JTextField jTextFieldInvestDate = new JTextField();
	private final JPanel jPanelInvestDate = new JPanel();
	private final JCheckBox jCheckBoxSetSurveyDate = new JCheckBox("測量年月日を設定する");
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JCheckBox jCheckBoxSetPreciseKind = new JCheckBox("精度区分を設定する");
	private final JTextField jTextFieldPreciseKind = new JTextField();
	private final JPanel jPanelPreciseKind = new JPanel();
	private final JCheckBox jCheckBoxSetSurveyKind = new JCheckBox("調査区分を設定する");
	private final JTextField jTextFieldSurveyKind = new JTextField();
	private final JPanel jPanelSurveyKind = new JPanel();
	/**
	 * Parallel to listModelList: list row i shows fields[i], which getSelectedFields and
	 * selectBigSmall rely on. Elements are cast to LF2Field, so every element must be one.
	 */
	private Object[] fields = new Object[0];
	private final JButton jButtonBigSmallSelect = new JButton("この大字・小字の図形を選択");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LF2BatchAtrDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Added after jbInit because jbInit gives jPanelBigSmall its BorderLayout, which the EAST
		// constraint below needs.
		jButtonBigSmallSelect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectBigSmall();
			}
		});
		jPanelBigSmall.add(jButtonBigSmallSelect, BorderLayout.EAST);
		// Loads saved settings before any initialize, so values the caller later changes in
		// initialize, such as disabled check boxes, override them.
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
				DialogHelp.processHelp("LF2BatchAtrDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two side-by-side columns: processing options on the left, per-item settings on the
		// right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelColumn1);
		jPanelBigSmall.setLayout(new BorderLayout(0, 0));
		jPanelBigSmall.add(new JLabel("大字・小字 "), BorderLayout.WEST);
		jPanelBigSmall.add(jComboBoxBigSmall, BorderLayout.CENTER);
		jListList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListList.setVisibleRowCount(12);
		jPanelList.setLayout(new BorderLayout(0, 0));
		jPanelList.add(new JScrollPane(jListList), BorderLayout.CENTER);
		JPanel jPanelListButtons = new JPanel();
		jPanelListButtons.add(jButtonListAll);
		jPanelListButtons.add(jButtonListClear);
		jPanelList.add(jPanelListButtons, BorderLayout.SOUTH);
		jButtonListAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// On an empty list nothing is selected, instead of asking for the range 0 to -1.
				if (listModelList.getSize() > 0) {
					jListList.setSelectionInterval(0, listModelList.getSize() - 1);
				}
			}
		});
		jButtonListClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jListList.clearSelection();
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象の筆・長狭物図形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new BorderLayout(0, 0));
		JPanel jPanelSection0North = new JPanel(new GridLayout(1, 1, 0, 0));
		jPanelSection0North.add(jPanelBigSmall);
		jPanelSection0.add(jPanelSection0North, BorderLayout.NORTH);
		jPanelSection0.add(jPanelList, BorderLayout.CENTER);
		// Attribute updating defaults to on; the loaded settings can still change it.
		jCheckBoxUpdateAttribute.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxUpdateAttribute);
		jPanelSection1.add(jCheckBoxInfoTable);
		jPanelSection1.add(jCheckBoxUpdateMapNumber);
		jPanelColumn0.add(jPanelSection1);
		jPanelLandKind.setLayout(new BorderLayout(0, 0));
		jPanelLandKind.add(new JLabel("地目(名称か番号) "), BorderLayout.WEST);
		jPanelLandKind.add(jTextFieldLandKind, BorderLayout.CENTER);
		jTextFieldLandKind.setText("");
		jPanelLandArea.setLayout(new BorderLayout(0, 0));
		jPanelLandArea.add(new JLabel("地積 "), BorderLayout.WEST);
		jPanelLandArea.add(jTextFieldLandArea, BorderLayout.CENTER);
		jTextFieldLandArea.setText("");
		jPanelOwnerCode.setLayout(new BorderLayout(0, 0));
		jPanelOwnerCode.add(new JLabel("所有者コード "), BorderLayout.WEST);
		jPanelOwnerCode.add(jTextFieldOwnerCode, BorderLayout.CENTER);
		jTextFieldOwnerCode.setText("");
		jPanelOwnerName.setLayout(new BorderLayout(0, 0));
		jPanelOwnerName.add(new JLabel("所有者名 "), BorderLayout.WEST);
		jPanelOwnerName.add(jTextFieldOwnerName, BorderLayout.CENTER);
		jTextFieldOwnerName.setText("");
		jPanelOwnerKana.setLayout(new BorderLayout(0, 0));
		jPanelOwnerKana.add(new JLabel("所有者名(カナ) "), BorderLayout.WEST);
		jPanelOwnerKana.add(jTextFieldOwnerKana, BorderLayout.CENTER);
		jTextFieldOwnerKana.setText("");
		jPanelPostalCode.setLayout(new BorderLayout(0, 0));
		jPanelPostalCode.add(new JLabel("郵便番号 "), BorderLayout.WEST);
		jPanelPostalCode.add(jTextFieldPostalCode, BorderLayout.CENTER);
		jTextFieldPostalCode.setText("");
		jPanelOwnerAddress.setLayout(new BorderLayout(0, 0));
		jPanelOwnerAddress.add(new JLabel("所有者住所 "), BorderLayout.WEST);
		jPanelOwnerAddress.add(jTextFieldOwnerAddress, BorderLayout.CENTER);
		jTextFieldOwnerAddress.setText("");
		jPanelInvestDate.setLayout(new BorderLayout(0, 0));
		jPanelInvestDate.add(new JLabel("調査年月日 "), BorderLayout.WEST);
		jPanelInvestDate.add(jTextFieldInvestDate, BorderLayout.CENTER);
		jTextFieldInvestDate.setText("");
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(new JLabel("測量年月日 "), BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jTextFieldSurveyDate.setText("");
		jPanelPreciseKind.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind.add(new JLabel("精度区分 "), BorderLayout.WEST);
		jPanelPreciseKind.add(jTextFieldPreciseKind, BorderLayout.CENTER);
		jTextFieldPreciseKind.setText("");
		jPanelSurveyKind.setLayout(new BorderLayout(0, 0));
		jPanelSurveyKind.add(new JLabel("調査区分 "), BorderLayout.WEST);
		jPanelSurveyKind.add(jTextFieldSurveyKind, BorderLayout.CENTER);
		jTextFieldSurveyKind.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "設定する項目", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Twenty-three rows: twelve check boxes plus eleven label/text rows, since the name option
		// has no text row. Adding or removing a row means changing this count.
		jPanelSection2.setLayout(new GridLayout(23, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSetLandKind);
		jPanelSection2.add(jPanelLandKind);
		jPanelSection2.add(jCheckBoxSetBigSmallName);
		jPanelSection2.add(jCheckBoxSetLandArea);
		jPanelSection2.add(jPanelLandArea);
		jPanelSection2.add(jCheckBoxSetOwnerCode);
		jPanelSection2.add(jPanelOwnerCode);
		jPanelSection2.add(jCheckBoxSetOwnerName);
		jPanelSection2.add(jPanelOwnerName);
		jPanelSection2.add(jCheckBoxSetOwnerKana);
		jPanelSection2.add(jPanelOwnerKana);
		jPanelSection2.add(jCheckBoxSetPostalCode);
		jPanelSection2.add(jPanelPostalCode);
		jPanelSection2.add(jCheckBoxSetOwnerAddress);
		jPanelSection2.add(jPanelOwnerAddress);
		jPanelSection2.add(jCheckBoxSetInvestDate);
		jPanelSection2.add(jPanelInvestDate);
		jPanelSection2.add(jCheckBoxSetSurveyDate);
		jPanelSection2.add(jPanelSurveyDate);
		jPanelSection2.add(jCheckBoxSetPreciseKind);
		jPanelSection2.add(jPanelPreciseKind);
		jPanelSection2.add(jCheckBoxSetSurveyKind);
		jPanelSection2.add(jPanelSurveyKind);
		jPanelColumn1.add(jPanelSection2);
		JPanel jPanelMain = new JPanel(new BorderLayout(0, 0));
		// The target list takes the centre so it grows with the window, and the two option columns
		// sit below it.
		jPanelMain.add(jPanelSection0, BorderLayout.CENTER);
		jPanelMain.add(jPanelCenter, BorderLayout.SOUTH);
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Reading a chosen file reports through appMediator, which is set only by
				// initialize.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Only the combo's selection is stored; its item list is rebuilt on every initialize.
		dialogInit.updateIni(jComboBoxBigSmall, "jComboBoxBigSmall", null, isRead);
		dialogInit.updateIni(jCheckBoxUpdateAttribute, "jCheckBoxUpdateAttribute", isRead);
		dialogInit.updateIni(jCheckBoxInfoTable, "jCheckBoxInfoTable", isRead);
		dialogInit.updateIni(jCheckBoxUpdateMapNumber, "jCheckBoxUpdateMapNumber", isRead);
		dialogInit.updateIni(jCheckBoxSetLandKind, "jCheckBoxSetLandKind", isRead);
		dialogInit.updateIni(jTextFieldLandKind, "jTextFieldLandKind", isRead);
		dialogInit.updateIni(jCheckBoxSetBigSmallName, "jCheckBoxSetBigSmallName", isRead);
		dialogInit.updateIni(jCheckBoxSetLandArea, "jCheckBoxSetLandArea", isRead);
		dialogInit.updateIni(jTextFieldLandArea, "jTextFieldLandArea", isRead);
		dialogInit.updateIni(jCheckBoxSetOwnerCode, "jCheckBoxSetOwnerCode", isRead);
		dialogInit.updateIni(jTextFieldOwnerCode, "jTextFieldOwnerCode", isRead);
		dialogInit.updateIni(jCheckBoxSetOwnerName, "jCheckBoxSetOwnerName", isRead);
		dialogInit.updateIni(jTextFieldOwnerName, "jTextFieldOwnerName", isRead);
		dialogInit.updateIni(jCheckBoxSetOwnerKana, "jCheckBoxSetOwnerKana", isRead);
		dialogInit.updateIni(jTextFieldOwnerKana, "jTextFieldOwnerKana", isRead);
		dialogInit.updateIni(jCheckBoxSetPostalCode, "jCheckBoxSetPostalCode", isRead);
		dialogInit.updateIni(jTextFieldPostalCode, "jTextFieldPostalCode", isRead);
		dialogInit.updateIni(jCheckBoxSetOwnerAddress, "jCheckBoxSetOwnerAddress", isRead);
		dialogInit.updateIni(jTextFieldOwnerAddress, "jTextFieldOwnerAddress", isRead);
		dialogInit.updateIni(jCheckBoxSetInvestDate, "jCheckBoxSetInvestDate", isRead);
		dialogInit.updateIni(jTextFieldInvestDate, "jTextFieldInvestDate", isRead);
		dialogInit.updateIni(jCheckBoxSetSurveyDate, "jCheckBoxSetSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jCheckBoxSetPreciseKind, "jCheckBoxSetPreciseKind", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind, "jTextFieldPreciseKind", isRead);
		dialogInit.updateIni(jCheckBoxSetSurveyKind, "jCheckBoxSetSurveyKind", isRead);
		dialogInit.updateIni(jTextFieldSurveyKind, "jTextFieldSurveyKind", isRead);
		// Saving comes after all per-widget calls so every current value is stored first.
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
	 * @param fields 筆・長狭物図形
	 * @param csvBigSmall 大字・小字の表 (null 可)
	 * @param existCsv 情報表がある場合true
	 * @param existMap 地図ファイルがある場合true
	 * @param appMediator AppMediator
	 * @param frame 親のフレーム
	 */
	void initialize(Object[] fields, CSVBigSmall csvBigSmall, boolean existCsv, boolean existMap, AppMediator appMediator, JFrame frame) {
		isOK = false;
		this.appMediator = appMediator;
		this.fields = fields;
		// Rows are added in the same order as fields, keeping the list index equal to the array
		// index.
		listModelList.clear();
		for (int i = 0; i < fields.length; i++) {
			listModelList.addElement(getLabel((LF2Field) fields[i]));
		}
		// 大字・小字の一覧 (表がなければ図形にあるもの)
		jComboBoxBigSmall.removeAllItems();
		// With a table every table row becomes an entry, even when no loaded shape has those
		// codes.
		if (csvBigSmall != null) {
			for (int i = 0; i < csvBigSmall.size(); i++) {
				jComboBoxBigSmall.addItem(getBigSmallItem(csvBigSmall.getBigCode(i), csvBigSmall.getSmallCode(i),
						csvBigSmall.getBigName(i), csvBigSmall.getSmallName(i)));
			}
		} else {
			ArrayList<String> items = new ArrayList<String>();
			for (int i = 0; i < fields.length; i++) {
				LF2Field field = (LF2Field) fields[i];
				String item = getBigSmallItem(field.getBigCode(), field.getSmallCode(), field.getBigName(), field.getSmallName());
				// Removes duplicates by the whole label, codes and names, so each combination
				// appears once in order of first appearance. The same codes with different names
				// give two entries.
				if (!items.contains(item)) {
					items.add(item);
					jComboBoxBigSmall.addItem(item);
				}
			}
		}
		// Without an information table the option is disabled and also unticked, so isInfoTable
		// returns false even when the saved settings ticked it.
		jCheckBoxInfoTable.setEnabled(existCsv);
		if (!existCsv) {
			jCheckBoxInfoTable.setSelected(false);
		}
		jCheckBoxUpdateMapNumber.setEnabled(existMap);
		if (!existMap) {
			jCheckBoxUpdateMapNumber.setSelected(false);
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
	 * 次の項目を筆属性に設定する の場合true
	 * @return boolean
	 */
	boolean isUpdateAttribute() {
		return jCheckBoxUpdateAttribute.isSelected();
	}

	/**
	 * 情報表から所有者等を設定する の場合true
	 * @return boolean
	 */
	boolean isInfoTable() {
		return jCheckBoxInfoTable.isSelected();
	}

	/**
	 * 筆属性の地図番号を計算し直す の場合true
	 * @return boolean
	 */
	boolean isUpdateMapNumber() {
		return jCheckBoxUpdateMapNumber.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, in this order: targets, precision kind, survey kind,
		// postal code. Each value check runs only when its item is ticked.
		if (jListList.getSelectedIndices().length == 0) {
			appMediator.showWarningDialog(menuName, "対象が選択されていません");
			return false;
		}
		if (jCheckBoxSetPreciseKind.isSelected() && !SwingUtil.checkInt(menuName, "精度区分", jTextFieldPreciseKind, true)) {
			return false;
		}
		if (jCheckBoxSetSurveyKind.isSelected() && !SwingUtil.checkInt(menuName, "調査区分", jTextFieldSurveyKind, true)) {
			return false;
		}
		// Only the length is checked: "123-4567" is 8 characters and passes, and so would any
		// other 8 characters.
		if (jCheckBoxSetPostalCode.isSelected() && jTextFieldPostalCode.getText().length() != 8) {
			appMediator.showWarningDialog(menuName, "郵便番号は8文字(例 123-4567)で入力してください");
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
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Same clamping as in the other dialog. Example: x 1950 on a 1920-wide screen with a
		// 300-wide dialog becomes 1620, and a negative value becomes 0.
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
		// Saves to the default file before closing so the next construction restores these
		// settings; Cancel does not save.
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
			updateIni(true, file);
		}
	}

	/**
	 * 一覧に出す図形の名前
	 */
	private static String getLabel(LF2Field field) {
		// Example: big code 12, small code 3, names "A" and "B", lot "45" gives "12-3 AB 45".
		return getBigSmallItem(field.getBigCode(), field.getSmallCode(), field.getBigName(), field.getSmallName())
				+ " " + field.getPlaceName();
	}

	/**
	 * 大字・小字の項目 (コードと名前)
	 */
	private static String getBigSmallItem(int bigCode, int smallCode, String bigName, String smallName) {
		// A null name adds nothing. The single space after the codes is what selectBigSmall splits
		// on, so this format and that parsing must change together.
		return bigCode + "-" + smallCode + " " + (bigName != null ? bigName : "") + (smallName != null ? smallName : "");
	}

	/**
	 * 選んだ大字・小字の図形を一覧で選択する
	 */
	private void selectBigSmall() {
		String item = (String) jComboBoxBigSmall.getSelectedItem();
		if (item == null) {
			return;
		}
		// Keeps the text before the first space. Example: "12-3 AB" gives "12-3", which then
		// matches fields whose big code is 12 and small code is 3.
		String codes = item.substring(0, item.indexOf(' '));
		// Replaces the earlier selection rather than adding to it.
		jListList.clearSelection();
		for (int i = 0; i < fields.length; i++) {
			LF2Field field = (LF2Field) fields[i];
			if (codes.equals(field.getBigCode() + "-" + field.getSmallCode())) {
				jListList.addSelectionInterval(i, i);
			}
		}
	}

	/**
	 * 選ばれた筆・長狭物図形
	 * @return 筆・長狭物図形
	 */
	Object[] getSelectedFields() {
		int[] indices = jListList.getSelectedIndices();
		Object[] selected = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			// Maps list rows back through the parallel array, in ascending row order. If nothing
			// is selected the array is empty.
			selected[i] = fields[indices[i]];
		}
		return selected;
	}

	/**
	 * 設定すると選んだ項目を筆属性に設定する
	 * @param field 筆・長狭物図形
	 * @param atrRec 筆属性
	 */
	void updateAttribute(LF2Field field, LF2AtrRec atrRec) {
		// Only ticked items are written; all other attributes of the record are left as they are.
		if (jCheckBoxSetLandKind.isSelected()) {
			String landKind = jTextFieldLandKind.getText().trim();
			// Numeric text is used as the code directly, for example "1" gives 1. Any other text
			// is taken as a land kind name and converted to its code by LF2Info.
			atrRec.setLandKind(StringUtil.isIntegerNumber(landKind) ? StringUtil.parseInt(landKind) : LF2Info.getLandKindCode(landKind));
		}
		if (jCheckBoxSetBigSmallName.isSelected()) {
			// Copies the names stored on the shape itself, not text from this dialog.
			atrRec.setBigName(field.getBigName());
			atrRec.setSmallName(field.getSmallName());
		}
		if (jCheckBoxSetLandArea.isSelected()) {
			// Unlike land kind, these text values are stored as entered, without trimming.
			atrRec.setLandArea(jTextFieldLandArea.getText());
		}
		if (jCheckBoxSetOwnerCode.isSelected()) {
			atrRec.setOwnerCode(jTextFieldOwnerCode.getText());
		}
		if (jCheckBoxSetOwnerName.isSelected()) {
			atrRec.setOwnerName(jTextFieldOwnerName.getText());
		}
		if (jCheckBoxSetOwnerKana.isSelected()) {
			atrRec.setOwnerKana(jTextFieldOwnerKana.getText());
		}
		if (jCheckBoxSetPostalCode.isSelected()) {
			atrRec.setPostalCode(jTextFieldPostalCode.getText());
		}
		if (jCheckBoxSetOwnerAddress.isSelected()) {
			atrRec.setOwnerAddress(jTextFieldOwnerAddress.getText());
		}
		if (jCheckBoxSetInvestDate.isSelected()) {
			atrRec.setInvestDate(jTextFieldInvestDate.getText());
		}
		if (jCheckBoxSetSurveyDate.isSelected()) {
			atrRec.setSurveyDate(jTextFieldSurveyDate.getText());
		}
		if (jCheckBoxSetPreciseKind.isSelected()) {
			// This parse relies on checkValid having accepted the text as an integer while the
			// item was ticked.
			atrRec.setPreciseKind(StringUtil.parseInt(jTextFieldPreciseKind.getText()));
		}
		if (jCheckBoxSetSurveyKind.isSelected()) {
			atrRec.setSurveyKind(StringUtil.parseInt(jTextFieldSurveyKind.getText()));
		}
	}
}
