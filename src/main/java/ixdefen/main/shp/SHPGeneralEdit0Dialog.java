/*
 * Builds and runs the modal attribute-edit dialog from a three-level table: each Table1 becomes a
 * tab, and each Table2 becomes a titled row holding a text field or combo box filled from the
 * current record value. Every created component is stored back into its Table2. After OK, the
 * updateShpField0, 1 and 2 chain walks the same tables, compares each component's text with the
 * record and writes only the values that differ, returning how many fields changed. Dialog
 * settings are loaded under the window title at construction and saved before Apply and OK act.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPElem;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingFontUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

class SHPGeneralEdit0Dialog extends JDialog {

	/**
	 * After the null check, a chosen or typed value equal to this word is written as an empty
	 * string, so a combo item can stand for clearing the field.
	 */
	private final static String	STRING_SPACE = "空白";		// 「空白」は特殊文字を意味する

	private SHPGeneralEdit0Action 	shpGeneralEdit0Action;

	private AppMediator				appMediator;

	// OKボタンが押されたか
	private boolean					isOK;

	// 緯度経度ボタンで設定される、緯度・経度テキストボックス
	private JTextField				jTextFieldBlB = null;
	/**
	 * Both fields stay null unless a text-field row's title contains 緯度 or 経度; if more than one
	 * title matches, the last row built wins.
	 */
	private JTextField				jTextFieldBlL = null;

	//////////////////////////////////////////////////////////////////////////////////
	// クラス構築方法
	// ・インスタンスを生成する（コンストラクタ）
	// ・ダイアログ表示に先立ち、とりあえず初期化する
	//		シェープファイル → メインテーブル → サブテーブル → JComponent
	// ・ダイアログが表示される（show）
	// ・編集ボタン処理が終る
	//
	private JPanel		jPanelSouth = new JPanel();
	private JButton		jButtonApply = new JButton();
	private JButton		jButtonOk = new JButton();
	private JButton		jButtonCancel = new JButton();

	private JPanel		jPanelCenter = new JPanel();
	private BorderLayout		borderLayout1 = new BorderLayout();
	private JTabbedPane jTabbedPane = new JTabbedPane();
	// コンストラクタ相当処理１
	// Swing画面作成
	SHPGeneralEdit0Dialog(
		String						menuName,
		SHPElem 					shpElem,
		SHPGeneralEdit0Table0	shpGeneralEdit0Table0,
		SHPGeneralEdit0Action	shpGeneralEdit0Action,
		AppMediator					appMediator) {

		// タイトルはそのままメニュー名にする
		this.setTitle(menuName);
		// The title is set first because updateIni, called at the end, keys the DialogInit
		// settings on getTitle().
		this.shpGeneralEdit0Action = shpGeneralEdit0Action;
		this.appMediator = appMediator;

		// 読み出したデータを使って画面レイアウトする
		try {
			createLayout0(shpElem, shpGeneralEdit0Table0);
		}
		catch(Exception e) {
			// A layout failure is only printed, and construction still goes on to load settings,
			// so the dialog can open with some or all tabs missing.
			e.printStackTrace();
		}
		this.updateIni(true, null);
	}

	private void createLayout0(SHPElem shpElem, SHPGeneralEdit0Table0	shpGeneralEdit0Table0) throws Exception {

		this.getContentPane().setLayout(this.borderLayout1);

		this.jButtonApply.setText("適用");
		this.jButtonApply.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						jButtonApply_actionPerformed(e);
					}
				});

		this.jButtonOk.setText(" OK ");
		this.jButtonOk.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e){
						jButtonOk_actionPerformed(e);
					}
				});

		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						jButtonCancel_actionPerformed(e);
					}
				});

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);

		// Buttons are added in this order: Apply, OK, the 緯度経度 button, the five 拡張用 buttons from
		// initSouthButton, then Cancel last.
		this.jPanelSouth.add(this.jButtonApply,null);
		this.jPanelSouth.add(this.jButtonOk,null);

		this.initSouthButton(this.jPanelSouth);

		this.jPanelSouth.add(this.jButtonCancel,null);

		this.initTabbedPane0(shpElem, shpGeneralEdit0Table0, this.jTabbedPane);

		this.jPanelCenter.setLayout(new BorderLayout(0,0));
		this.jPanelCenter.add(this.jTabbedPane,BorderLayout.CENTER);

		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
	}

	private void	initTabbedPane0(SHPElem shpElem, SHPGeneralEdit0Table0	shpGeneralEdit0Table0, JTabbedPane jTabbedPane) {

		SwingFontUtil.setFontSizeTwice(this.jButtonApply);
		SwingFontUtil.setFontSizeTwice(this.jButtonOk);
		SwingFontUtil.setFontSizeTwice(this.jButtonCancel);
		SwingFontUtil.setFontSizeTwice(jTabbedPane);

		SHPGeneralEdit0Table1[]	shpGeneralEdit0Table1 = shpGeneralEdit0Table0.getSHPGeneralEdit0Table1();
		// With no Table1 array the dialog has no tabs, and updateShpField0 later also returns 0
		// for the same table.
		if (shpGeneralEdit0Table1 == null) {
			ErrorLog.println("SHPGeneralEdit0Dialog::initTabbedPane0 null shpGeneralEdit0Table1");
			return;
		}

		for(int i = 0; i < shpGeneralEdit0Table1.length; i++) {
			JPanel	panel = this.initTabbedPane1(shpElem, shpGeneralEdit0Table1[i]);
			if (panel != null) {
				// A Table1 whose Table2 array is null yields no panel and is left out, so the tab
				// count can be lower than the array length.
				jTabbedPane.add(panel, shpGeneralEdit0Table1[i].getTabName());
			}
		}
    }

    private JPanel initTabbedPane1(SHPElem shpElem, SHPGeneralEdit0Table1 shpGeneralEdit0Table1) {

		SHPGeneralEdit0Table2[] shpGeneralEdit0Table2 = shpGeneralEdit0Table1.getShpGeneralEdit0Table2();
		if (shpGeneralEdit0Table2 == null) {
			ErrorLog.println("SHPGeneralEdit0Dialog::initTabbedPane1 null shpGeneralEdit0Table2");
			return	null;
		}

		int yCount = shpGeneralEdit0Table2.length;

		// One column with one row per Table2, and 5-pixel gaps between rows. An empty array gives
		// GridLayout(0, 1), which is allowed and produces an empty tab.
		GridLayout gridLayout = new GridLayout(yCount, 1, 5, 5);	// 1: 横の個数

		JPanel jPanel = new JPanel();
		jPanel.setLayout(gridLayout);

		for (int i = 0; i < shpGeneralEdit0Table2.length; i++) {
			JPanel jPanel2 = this.initTabbedPane2(shpElem, shpGeneralEdit0Table2[i]);
			jPanel.add(jPanel2);
		}

		JPanel jPanel3 = new JPanel();
		jPanel3.setLayout(new BorderLayout());
		// Placing the grid at North of a BorderLayout keeps the rows at their preferred height
		// instead of stretching them over the whole tab.
		jPanel3.add("North", jPanel);

        return jPanel3;
    }

    // 各ジャンルごとの編集コンポーネント(Titled Border,Combo BoxとText Fieldのどちらか)を構築する
    private JPanel initTabbedPane2(SHPElem shpElem, SHPGeneralEdit0Table2 shpGeneralEdit0Table2) {

		JPanel jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());

		String s = shpGeneralEdit0Table2.getStringForTitledBorder();
		TitledBorder titledBorder = new TitledBorder(s);
		SwingFontUtil.setFontSizeTwice(titledBorder);
		jPanel.setBorder(titledBorder);

		String fieldname = shpGeneralEdit0Table2.getFieldName();

		// Stays null when the shape file lacks the field, so the text field starts blank and the
		// combo box falls back to its last item.
		String value = null;
		if (shpElem.getShpData().hasFieldName(fieldname)) {
			value = shpElem.getShpRecord().getAttributeString(fieldname);
		}

		// コンポーネントにデータを設定する
		String[] stringLine = shpGeneralEdit0Table2.getStringLine();

		int	dataType = shpGeneralEdit0Table2.getDataType();
		switch(dataType) {

		case 0:
			JTextField jTextField = new JTextField();
			SwingFontUtil.setFontSizeTwice(jTextField);
			if (value != null) {
				jTextField.setText(value);
			}
			jPanel.add(jTextField, BorderLayout.CENTER);

			// Storing the component in the Table2 is what lets updateShpField2 read the edited
			// value later; the default case stores nothing, and that row is then skipped with a
			// logged null.
			shpGeneralEdit0Table2.setJComponent(jTextField);

			// ついでに緯度・経度のダイアログ用に、変数を保存しておく
			if (s != null) {
				if (s.indexOf("緯度") >= 0) {
					this.jTextFieldBlB = jTextField;
				}
				else if (s.indexOf("経度") >= 0) {
					this.jTextFieldBlL = jTextField;
				}
				else {
					// 何もしない
				}
			}
			break;

		case 1:
			// Type 1 takes every entry from index 5 on, and type 2 every second entry. For
			// example, with a 9-entry line, type 1 gives items 5, 6, 7 and 8, while type 2 gives
			// items 5 and 7.
			JComboBox jComboBox = this.createComboBox(stringLine, 1, value);
			jPanel.add(jComboBox, BorderLayout.CENTER);

			shpGeneralEdit0Table2.setJComponent(jComboBox);
			break;

		case 2:
			JComboBox jComboBox2 = this.createComboBox(stringLine, 2, value);
			jPanel.add(jComboBox2, BorderLayout.CENTER);

			shpGeneralEdit0Table2.setJComponent(jComboBox2);
			break;

		default:
			ErrorLog.println("SHPGeneralEdit0Dialog::initTabbedPane2 unknown dataType=" + dataType);
			break;
		}

		return jPanel;
	}

	private void initSouthButton(JPanel jPanelSouth) {

		// 緯度経度
		JButton	jButton = new JButton();
		jButton.setText("緯度経度");
		SwingFontUtil.setFontSizeTwice(jButton);
		jButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					SHPGeneralEdit0Process.processSetBl(SHPGeneralEdit0Dialog.this.jTextFieldBlB, SHPGeneralEdit0Dialog.this.jTextFieldBlL, SHPGeneralEdit0Dialog.this.appMediator);
				}
			}
		);
		this.jPanelSouth.add(jButton, null);

		// ５つ分の枠を作っておく
		for(int i = 0; i < 5; i++) {
			JButton	jButton2 = new JButton();
			jButton2.setText("拡張用" + (i+1));
			SwingFontUtil.setFontSizeTwice(jButton2);
			jPanelSouth.add(jButton2,null);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// 文字列行の6番目以降からdelta間隔で項目を取り出し、コンボボックスを作成する
	// 現在値と一致する項目がなければ最後の項目を選択する

	private JComboBox createComboBox(String[] stringLine, int delta, String value) {

    	JComboBox jComboBox = new JComboBox();
		SwingFontUtil.setFontSizeTwice(jComboBox);

    	int	count = 0;
    	int	iSelected = -1;
    	// The scan stops at the first null or empty entry, so a gap in the line ends the list even
    	// if later entries are filled.
    	for(int j = 5; j < stringLine.length; j+=delta) {
    		if (stringLine[j] == null || stringLine[j].length() <= 0) {
    			break;
    		}
			jComboBox.addItem(stringLine[j]);
			// With duplicate entries equal to value, the later index overwrites the earlier one,
			// so the last match is selected.
			if (value != null && value.compareTo(stringLine[j]) == 0) {
				iSelected = count;
			}
			count++;
		}

    	if (iSelected >= 0) {
			jComboBox.setSelectedIndex(iSelected);
    	}
		else {
			// Without a match the last item is chosen. For example, items A, B, C and value X give
			// count 3 and index 2. When no items were added, count - 1 is -1, which leaves the box
			// with no selection.
			jComboBox.setSelectedIndex(count - 1);
		}

    	return	jComboBox;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// JComponentに設定されたテキストまたはコンボボックスの選択項目文字列で、シェープの属性値を変更する

	int	updateShpField0(SHPElem shpElem, SHPGeneralEdit0Table0	shpGeneralEdit0Table0) {
		int	nTableUpdate = 0;

		SHPGeneralEdit0Table1[]	shpGeneralEdit0Table1 = shpGeneralEdit0Table0.getSHPGeneralEdit0Table1();
		if (shpGeneralEdit0Table1 == null) {
			ErrorLog.println("SHPGeneralEdit0Dialog::updateShpField0 null shpGeneralEdit0Table1");
			return	0;
		}

		for(int i = 0; i < shpGeneralEdit0Table1.length; i++) {
			// Sums the per-tab counts, so the result is the total number of changed fields across
			// all tabs.
			nTableUpdate += this.updateShpField1(shpElem, shpGeneralEdit0Table1[i]);
		}

		return	nTableUpdate;
	}

	private int	updateShpField1(SHPElem shpElem, SHPGeneralEdit0Table1 shpGeneralEdit0Table1) {
		int	nTableUpdate = 0;

		SHPGeneralEdit0Table2[] shpGeneralEdit0Table2 = shpGeneralEdit0Table1.getShpGeneralEdit0Table2();
		if (shpGeneralEdit0Table2 == null) {
			ErrorLog.println("SHPGeneralEdit0Dialog::updateShpField1 null shpGeneralEdit0Table2");
			return	0;
		}

		for(int i = 0; i < shpGeneralEdit0Table2.length; i++) {
			if (this.updateShpField2(shpElem, shpGeneralEdit0Table2[i])) {
				nTableUpdate++;
			}
		}

		return	nTableUpdate;
	}

	private boolean	updateShpField2(SHPElem shpElem, SHPGeneralEdit0Table2 shpGeneralEdit0Table2) {

		LandReport landReport = appMediator.getLandReport();

		String description = shpGeneralEdit0Table2.getDescription();
		String fieldName = shpGeneralEdit0Table2.getFieldName();

		// A Table2 whose field is absent from the shape file is reported as a warning, does not
		// count as a change and does not stop the other fields.
		if (!shpElem.getShpData().hasFieldName(fieldName)) {
			landReport.report(Reportable.WARNING, "「" + description + "」に対応するフィールド名「" + fieldName + "」がシェープファイルにありません");
			Chk.wrt("SHPGeneralEdit0Dialog::updateShpField2 「" + description + "」に対応するフィールド名「" + fieldName + "」がシェープファイルにありません");
			return	false;
		}

		JComponent jComponent = shpGeneralEdit0Table2.getJComponent();
		if (jComponent == null) {
			ErrorLog.println("SHPGeneralEdit0Dialog::updateShpField2 null jComponent");
			return	false;
		}

		// このフィールドに入れたい新しい文字列を選択する
		String stringNew = null;

		if (jComponent instanceof JTextField) {
			JTextField jTextField = (JTextField)jComponent;
			stringNew = jTextField.getText();
		}
		else if (jComponent instanceof JComboBox) {
			JComboBox jComboBox = (JComboBox)jComponent;
			// Only type-1 combo boxes are read here; any other combo type returns false and the
			// field is left unchanged.
			if (shpGeneralEdit0Table2.getDataType() != 1) {
				ErrorLog.println("SHPGeneralEdit0Dialog::updateShpField2 not yet combo box");
				return	false;
			}

			stringNew = (String)jComboBox.getSelectedItem();
			Chk.wrt("SHPGeneralEdit0Dialog::updateShpField2 combo box stringNew=[" + stringNew + "]");
		}
		else {
			ErrorLog.println("SHPGeneralEdit0Dialog::updateShpField2 null jTextField");
			return	false;
		}

		// 変更前後の文字列を比較し、変更なければfalseをリターンする
		if (stringNew == null) {
			// Null text, an empty string and the 空白 word all become "", and a null old value
			// becomes "" too. So when old is null and the new text is 空白, the strings compare
			// equal and nothing is written.
			stringNew = "";
		}
		if (stringNew.compareTo(STRING_SPACE) == 0) {
			stringNew = "";
		}
		String	stringOld = shpElem.getShpRecord().getAttributeString(fieldName);
		if (stringOld == null) {
			stringOld = "";
		}

		if (stringNew.compareTo(stringOld) == 0) {
			return	false;
		}

		// 変更後の新しい文字列を、地物の属性値に設定する
		shpElem.getShpRecord().setAttributeString(fieldName, stringNew);

		landReport.report(Reportable.GOODNEWS, "フィールド「" + fieldName + "」の文字列「"+stringOld+"」を「"+stringNew+"」に変更しました");
		return	true;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// 画面下部のパネル単独関数

	// ダイアログの設定を読み込む(load=true)、または保存する(load=false)
	private void updateIni(boolean load, File editFile) {

		// Settings are stored per title, so changeManuName in the action gives the dialog a
		// separate settings entry.
		DialogInit dialogInit = new DialogInit(this.getTitle());

		if (load) {
			if (editFile == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(editFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		if (!load) {
			if (editFile == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(editFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Runs only after a load; saving does not refresh enabled states.
			this.updateEnabled();
		}
    }

	// コンポーネントの有効・無効を更新する（現在は何もしない）
	private void updateEnabled() {

	}

	/////////////////////////////////////////////////////////////////////////////////////
	// コンストラクタ相当処理２：ダイアログ表示前に呼び出される
	// - OK状態を初期化する

	void initialize() {
		// Resets the result before show, so a dialog closed with the window button, which calls
		// neither button handler, reports not-OK.
		this.isOK = false;
	}

	///////////////////////////////////////////////////////////////////////
	// 画面下部のボタンチェック処理

	private boolean checkValid() {
		//	適用する属性値に誤りがあれば、falseをリターンする
		return true;
	}


	/////////////////////////////////////////////////////////////////////
	// OKボタンが押されたか、キャンセルボタンが押されたか

	boolean	isOK() {
		return this.isOK;
	}

	void	setLocationToCenter(JFrame parentFrame) {

		Dimension size = this.getSize();
	    Dimension owner = parentFrame.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point loc = parentFrame.getLocation();

		// Check that bottom border of dialog is visible
		loc.translate((owner.width - size.width) / 2, (owner.height - size.height) / 2);
		// Clamps the centred position so the dialog stays on screen. For example, an 800x600 owner
		// at (100, 50) with a 400x300 dialog gives (300, 200), which is kept unless the screen is
		// too small for it.
		loc.x = Math.max(0, Math.min(loc.x, screen.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screen.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/////////////////////////////////////////////////////////////////////
	// 適用ボタン・OKボタンの処理

    private void jButtonApply_actionPerformed(ActionEvent e) {

		if (!this.checkValid()) {
			return;
		}

		// 現在の状態をファイルに保存する
		this.updateIni(false, null);

		// 適用ボタンが押された
		this.shpGeneralEdit0Action.processApply();
    }

	private void jButtonOk_actionPerformed(ActionEvent e) {

		if (!this.checkValid()) {
			return;
		}

		// 現在の状態をファイルに保存する
		this.updateIni(false, null);
		// The flag is set before dispose because dispose releases the modal show call in the
		// action, which then reads isOK at once.
		this.isOK = true;

		dispose();
	}

	/////////////////////////////////////////////////////////////////////
	// キャンセルボタンの処理

	private void jButtonCancel_actionPerformed(ActionEvent e) {
		// Cancel does not save dialog settings, unlike Apply and OK.
		this.isOK = false;
		dispose();
	}



}
