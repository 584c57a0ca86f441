/*
 * Builds a modal editor for the attribute values of one selected shape record. Each
 * SHPGeneralEdit1Table1 page becomes a card in a CardLayout with a radio button on the left, and
 * each SHPGeneralEdit1Table2 row becomes a label, text field, radio group or combo box filled with
 * the record's value or a default. Page buttons, Previous/Next and option choices all ask
 * SHPGeneralEdit1Table0 to change the selected page, then call showSelectedCard so the view
 * matches. The caller calls initialize and shows the dialog; if isOK is true, it calls
 * updateShpField0 to write the changed editable fields back into the record.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPElem;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.SwingFontUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * SHPデータ編集 のダイアログ。
 * <p>
 * CSVファイルのカード(ページ)ごとに、選択されたレコードの項目を編集する欄を並べます。
 * 左のボタンでカードを選び、「前へ」「次へ」でカードを移ります。
 */
class SHPGeneralEdit1Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

//+ 「空白」は空文字列を意味する特殊文字
	private static final String STRING_SPACE = "空白";

//+ 選択肢が始まる列 (7列目)
	private static final int INDEX_ITEM = 6;

//+ 既定値の列 (6列目)
	private static final int INDEX_DEFAULT = 5;

	/**
	 * Used by the latitude/longitude button and to reach LandReport when fields are written back.
	 */
	private AppMediator appMediator;

//+ カードの表
	private SHPGeneralEdit1Table0 shpGeneralEdit1Table0;

//+ OKボタンが押されたか
	private boolean isOK;

//+ 緯度経度ボタンで設定される、緯度・経度テキストボックス
	private JTextField jTextFieldBlB = null;
	/**
	 * Both stay null when no text item's title matches; createItem keeps the last matching field
	 * of each kind.
	 */
	private JTextField jTextFieldBlL = null;

	private final JPanel jPanelSouth = new JPanel();
	private final JPanel jPanelWest = new JPanel();
	private final JPanel jPanelCards = new JPanel();
	/**
	 * A single CardLayout holds all cards, each registered under the string of its page index,
	 * which showSelectedCard uses to bring it forward.
	 */
	private final CardLayout cardLayout = new CardLayout();
	private final ButtonGroup buttonGroupCard = new ButtonGroup();
	private final JButton jButtonPrevious = new JButton("前へ");
	private final JButton jButtonNext = new JButton("次へ");
	private final JButton jButtonBl = new JButton("緯度経度");
	private final JButton jButtonOk = new JButton(" OK ");
	private final JButton jButtonCancel = new JButton("キャンセル");

/**
 * コンストラクタ。
 * @param menuName メニュー名 (タイトル)
 * @param shpElem 選択されたレコードの図形
 * @param shpGeneralEdit1Table0 CSVファイルから作ったカードの表
 * @param shpGeneralEdit1Action アクション
 * @param appMediator 操作の起点クラス
 */
	SHPGeneralEdit1Dialog(String menuName, SHPElem shpElem,
							SHPGeneralEdit1Table0 shpGeneralEdit1Table0,
							SHPGeneralEdit1Action shpGeneralEdit1Action,
							AppMediator appMediator)
	{
	  setTitle(menuName);
	  this.shpGeneralEdit1Table0 = shpGeneralEdit1Table0;
	  this.appMediator = appMediator;
	  try{
		// Errors while building are only printed, so a partly built dialog can still be shown.
		createLayout0(shpElem);
	  }
	  catch(Exception e){
		e.printStackTrace();
	  }
	}

//*********************************************************
//O 画面の作成
//*********************************************************

	private void createLayout0(SHPElem shpElem) throws Exception
	{
	  // Disposing on close leaves isOK false, as set by initialize or Cancel.
	  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	  setModal(true);
	  getContentPane().setLayout(new BorderLayout());

	  jButtonPrevious.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  processNextPrevious(false);
		}
	  });
	  jButtonNext.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  processNextPrevious(true);
		}
	  });
	  jButtonBl.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  SHPGeneralEdit1Process.processSetBl(jTextFieldBlB, jTextFieldBlL, SHPGeneralEdit1Dialog.this.appMediator);
		}
	  });
	  jButtonOk.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  isOK = true;
		  dispose();
		}
	  });
	  jButtonCancel.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		  isOK = false;
		  dispose();
		}
	  });
	  // All five buttons get the doubled font and are added to the south panel in this order.
	  JButton[] buttons = {jButtonPrevious, jButtonNext, jButtonBl, jButtonOk, jButtonCancel};
	  for(int i = 0; i < buttons.length; i++){
		SwingFontUtil.setFontSizeTwice(buttons[i]);
		jPanelSouth.add(buttons[i]);
	  }

	  jPanelCards.setLayout(cardLayout);
	  SHPGeneralEdit1Table1[] table1 = shpGeneralEdit1Table0.getSHPGeneralEdit1Table1();
	  // Without pages the method returns before any panel is put into the content pane, so the
	  // dialog shows no controls at all, not even OK or Cancel.
	  if(table1 == null){
		ErrorLog.println("SHPGeneralEdit1Dialog::createLayout0 null shpGeneralEdit1Table1");
		return;
	  }
	  // One row per page; with zero pages GridLayout takes 0 rows to mean any number, so the
	  // single column still works.
	  jPanelWest.setLayout(new GridLayout(table1.length, 1, 0, 2));
	  for(int i = 0; i < table1.length; i++){
		// Copied into a final local so that each listener keeps its own page index.
		final int cardIndex = i;
		JRadioButton jRadioButton = new JRadioButton(table1[i].getPageName());
		SwingFontUtil.setFontSizeTwice(jRadioButton);
		jRadioButton.setOpaque(true);
		buttonGroupCard.add(jRadioButton);
		jPanelWest.add(jRadioButton);
		// The page keeps its radio button, so SHPGeneralEdit1Table0 can select it and
		// showSelectedCard can tell which page is chosen.
		table1[i].setRadioButton(jRadioButton);
		jRadioButton.addActionListener(new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			// The card changes only when processSkipCard returns true for this index.
			if(SHPGeneralEdit1Dialog.this.shpGeneralEdit1Table0.processSkipCard(cardIndex)){
			  showSelectedCard();
			}
		  }
		});
		// Each card gets its own scroll pane; its name must be Integer.toString(i) to match
		// showSelectedCard.
		jPanelCards.add(new JScrollPane(createCard(shpElem, table1[i])), Integer.toString(i));
	  }
	  // 最初のカードを選ぶ
	  if(table1.length > 0){
		// If no page button ends up selected, showSelectedCard shows nothing and leaves Previous
		// and Next enabled.
		shpGeneralEdit1Table0.processSkipCard(0);
		showSelectedCard();
	  }

	  getContentPane().add(new JScrollPane(jPanelWest), BorderLayout.WEST);
	  getContentPane().add(jPanelCards, BorderLayout.CENTER);
	  getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

/**
 * カードひとつ分の編集欄を作ります。
 */
	private JPanel createCard(SHPElem shpElem, SHPGeneralEdit1Table1 table1)
	{
	  JPanel jPanel = new JPanel(new BorderLayout());
	  SHPGeneralEdit1Table2[] table2 = table1.getShpGeneralEdit1Table2();
	  // A null item list gives an empty card instead of stopping the build.
	  if(table2 == null){
		ErrorLog.println("SHPGeneralEdit1Dialog::createCard null shpGeneralEdit1Table2");
		return jPanel;
	  }
	  // One grid row per item with 5-pixel gaps, so every item gets the height of the tallest one.
	  JPanel jPanelItems = new JPanel(new GridLayout(table2.length, 1, 5, 5));
	  for(int i = 0; i < table2.length; i++){
		jPanelItems.add(createItem(shpElem, table2[i]));
	  }
	  // 行を伸ばさないよう上に詰める
	  jPanel.add(jPanelItems, BorderLayout.NORTH);

	  // カードに文字の大きさが指定されていればそれにする
	  int fontSize = table1.getFontSize(0);
	  // Applied after the items are built, so a positive page size replaces the doubled fonts on
	  // every component of the card; zero or less keeps them.
	  if(fontSize > 0){
		setFontSize(jPanel, fontSize);
	  }
	  return jPanel;
	}

/**
 * 項目ひとつ分の編集欄を作ります。
 */
	private JPanel createItem(SHPElem shpElem, final SHPGeneralEdit1Table2 table2)
	{
	  JPanel jPanel = new JPanel(new BorderLayout());
	  String[] stringLine = table2.getStringLine();
	  int dataType = table2.getDataType();

	  // Label rows show column 2 as their text and are never bound to a component, so
	  // updateShpField2 skips them.
	  if(dataType == SHPGeneralEdit1Table2.DATA_TYPE_LABEL){
		JLabel jLabel = new JLabel(getColumn(stringLine, 2));
		SwingFontUtil.setFontSizeTwice(jLabel);
		jPanel.add(jLabel, BorderLayout.CENTER);
		return jPanel;
	  }

	  String title = table2.getStringForTitledBorder();
	  TitledBorder titledBorder = new TitledBorder(title);
	  SwingFontUtil.setFontSizeTwice(titledBorder);
	  jPanel.setBorder(titledBorder);
	  JLabel jLabelField = new JLabel(table2.getFieldNameForLabel() + " ");
	  SwingFontUtil.setFontSizeTwice(jLabelField);
	  jPanel.add(jLabelField, BorderLayout.WEST);

	  // 現在値 (フィールドが無いか空白の場合は既定値の列)
	  String value = null;
	  String fieldName = table2.getFieldName();
	  // Only a field present in the shape data is read; a missing field falls back to the default
	  // column.
	  if(shpElem.getShpData().hasFieldName(fieldName)){
		value = shpElem.getShpRecord().getAttributeString(fieldName);
	  }
	  // Because an empty value also shows the default, pressing OK on an editable item writes that
	  // default into an empty field, since updateShpField2 compares against the stored empty
	  // string.
	  if(value == null || value.length() == 0){
		value = getColumn(stringLine, INDEX_DEFAULT);
	  }
	  // For every non-label item, column 2 is the edit flag, compared with true ignoring case; a
	  // missing column comes back as an empty string and counts as not editable.
	  boolean editable = getColumn(stringLine, 2).equalsIgnoreCase("true");

	  switch(dataType){
	  case SHPGeneralEdit1Table2.DATA_TYPE_TEXT:
		JTextField jTextField = new JTextField(value);
		SwingFontUtil.setFontSizeTwice(jTextField);
		jTextField.setEditable(editable);
		jPanel.add(jTextField, BorderLayout.CENTER);
		table2.setJComponent(jTextField);
		// 緯度・経度ボタン用に覚えておく
		if(title.indexOf("緯度") >= 0){
		  // A title containing both words is taken as latitude only; when several items match, the
		  // later one replaces the earlier.
		  jTextFieldBlB = jTextField;
		}
		else if(title.indexOf("経度") >= 0){
		  jTextFieldBlL = jTextField;
		}
		break;

	  case SHPGeneralEdit1Table2.DATA_TYPE_RADIO_BTTON_H:
	  case SHPGeneralEdit1Table2.DATA_TYPE_RADIO_BTTON_V:
		// Options are read from column 6 onward with step 1; vertical groups take their row count
		// from the table, with at least one row.
		String[] items = getItems(stringLine, 1);
		JPanel jPanelRadio = new JPanel();
		if(dataType == SHPGeneralEdit1Table2.DATA_TYPE_RADIO_BTTON_H){
		  // One row with a column per option, and at least one column, so an empty option list
		  // still gives a valid GridLayout.
		  jPanelRadio.setLayout(new GridLayout(1, Math.max(1, items.length), 5, 0));
		}
		else{
		  jPanelRadio.setLayout(new GridLayout(Math.max(1, table2.getRowCountForDialog()), 1, 0, 0));
		}
		ButtonGroup buttonGroup = new ButtonGroup();
		JRadioButton[] jRadioButtons = new JRadioButton[items.length];
		for(int i = 0; i < items.length; i++){
		  jRadioButtons[i] = new JRadioButton(items[i]);
		  SwingFontUtil.setFontSizeTwice(jRadioButtons[i]);
		  jRadioButtons[i].setOpaque(true);
		  jRadioButtons[i].setEnabled(editable);
		  // Only an option exactly equal to the value is selected; if none matches, the group
		  // starts empty and updateShpField2 then leaves the field unchanged.
		  jRadioButtons[i].setSelected(items[i].equals(value));
		  buttonGroup.add(jRadioButtons[i]);
		  jPanelRadio.add(jRadioButtons[i]);
		  // Captured so that the listener can pass the option text to processNextPrevious(String).
		  final String item = items[i];
		  jRadioButtons[i].addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			  table2.processButtonEvent();
			  // 選んだ項目がカード名ならカードのボタンの色を戻す
			  shpGeneralEdit1Table0.processNextPrevious(item);
			}
		  });
		}
		jPanel.add(jPanelRadio, BorderLayout.CENTER);
		// Both the buttons and their panel are handed to the row; updateShpField2 reads the choice
		// back from the panel's children.
		table2.setRadioButton(jRadioButtons);
		table2.setJComponent(jPanelRadio);
		break;

	  case SHPGeneralEdit1Table2.DATA_TYPE_COMBO_BOX_1_F:
	  case SHPGeneralEdit1Table2.DATA_TYPE_COMBO_BOX_1_L:
	  case SHPGeneralEdit1Table2.DATA_TYPE_COMBO_BOX_2:
		// COMBO_BOX_2 reads every second column: e.g. columns 6 to 10 holding A, a, B, b and an
		// empty cell give A and B, while step 1 would give A, a, B, b.
		int delta = (dataType == SHPGeneralEdit1Table2.DATA_TYPE_COMBO_BOX_2 ? 2 : 1);
		String[] comboItems = getItems(stringLine, delta);
		JComboBox<String> jComboBox = new JComboBox<String>(comboItems);
		SwingFontUtil.setFontSizeTwice(jComboBox);
		jComboBox.setEnabled(editable);
		int selected = -1;
		for(int i = 0; i < comboItems.length; i++){
		  if(comboItems[i].equals(value)){
			selected = i;
			break;
		  }
		}
		// 一致する項目が無ければ 1F は先頭、それ以外は最後を選ぶ
		if(selected < 0){
		  // Example: value X with options A, B, C selects A for COMBO_BOX_1_F and C for
		  // COMBO_BOX_1_L and COMBO_BOX_2.
		  selected = (dataType == SHPGeneralEdit1Table2.DATA_TYPE_COMBO_BOX_1_F ? 0 : comboItems.length - 1);
		}
		jComboBox.setSelectedIndex(selected);
		jPanel.add(jComboBox, BorderLayout.CENTER);
		table2.setJComponent(jComboBox);
		break;

	  default:
		// An unknown type keeps only the title and field label and binds no component, so
		// updateShpField2 logs it and skips it.
		ErrorLog.println("SHPGeneralEdit1Dialog::createItem unknown dataType=" + dataType);
		break;
	  }
	  return jPanel;
	}

/**
 * 文字列行の指定列 (無い場合は空文字列)
 */
	private static String getColumn(String[] stringLine, int index)
	{
	  // Guards a null line, a short line and a null cell, so callers can call equalsIgnoreCase on
	  // the result directly.
	  if(stringLine == null || index >= stringLine.length || stringLine[index] == null){
		return "";
	  }
	  return stringLine[index];
	}

/**
 * 文字列行の7列目以降からdelta間隔で、空白が現れるまでの選択肢を取り出します。
 */
	private static String[] getItems(String[] stringLine, int delta)
	{
	  // The first pass counts options from column 6 in steps of delta until a null or empty cell
	  // or the end of the line; the second pass copies them. E.g. 12 cells with delta 2 check
	  // columns 6, 8 and 10, so there are at most 3 options.
	  int count = 0;
	  for(int j = INDEX_ITEM; j < stringLine.length; j += delta){
		if(stringLine[j] == null || stringLine[j].length() == 0){
		  break;
		}
		count++;
	  }
	  String[] items = new String[count];
	  for(int i = 0; i < count; i++){
		items[i] = stringLine[INDEX_ITEM + i * delta];
	  }
	  return items;
	}

/**
 * コンテナ以下のすべての部品の文字の大きさを変えます。
 */
	private static void setFontSize(Component component, int fontSize)
	{
	  // A component without a font is left as it is, but its children are still visited.
	  Font font = component.getFont();
	  if(font != null){
		component.setFont(font.deriveFont((float)fontSize));
	  }
	  // TitledBorder titles are drawn with their own font, so they are resized separately; a null
	  // title font is left unchanged.
	  if(component instanceof JComponent && ((JComponent)component).getBorder() instanceof TitledBorder){
		TitledBorder titledBorder = (TitledBorder)((JComponent)component).getBorder();
		if(titledBorder.getTitleFont() != null){
		  titledBorder.setTitleFont(titledBorder.getTitleFont().deriveFont((float)fontSize));
		}
	  }
	  // Recurses through every container, so the whole card gets the same size.
	  if(component instanceof Container){
		Component[] children = ((Container)component).getComponents();
		for(int i = 0; i < children.length; i++){
		  setFontSize(children[i], fontSize);
		}
	  }
	}

//*********************************************************
//O カードの移動
//*********************************************************

	private void processNextPrevious(boolean flagNext)
	{
	  // SHPGeneralEdit1Table0 moves the page selection, and the view follows only when it reports
	  // a move.
	  if(shpGeneralEdit1Table0.processNextPrevious(flagNext)){
		showSelectedCard();
	  }
	}

/**
 * ボタンが選ばれているカードを表示します。
 */
	private void showSelectedCard()
	{
	  // Shows the first page whose radio button is selected; e.g. with 3 pages and the third
	  // selected, Previous is enabled and Next is disabled. With none selected, nothing changes.
	  SHPGeneralEdit1Table1[] table1 = shpGeneralEdit1Table0.getSHPGeneralEdit1Table1();
	  for(int i = 0; i < table1.length; i++){
		if(table1[i].isRadioButtonSelected()){
		  cardLayout.show(jPanelCards, Integer.toString(i));
		  jButtonPrevious.setEnabled(i > 0);
		  jButtonNext.setEnabled(i < table1.length - 1);
		  return;
		}
	  }
	}

//*********************************************************
//O 公開メソッド
//*********************************************************

/**
 * ダイアログ表示の前に呼び出します。
 */
	void initialize()
	{
	  // Call this before each showing so that an earlier OK is not reported again.
	  isOK = false;
	}

/**
 * OKボタンが押された場合true
 * @return boolean
 */
	boolean isOK()
	{
	  return isOK;
	}

/**
 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
 * @param parent 親のframe
 */
	void setLocationToCenter(JFrame parent)
	{
	  // Centers the dialog on the parent, then clamps each axis to between 0 and the screen size
	  // minus the dialog size; a dialog larger than the screen lands at 0.
	  Dimension size = getSize();
	  Dimension owner = parent.getSize();
	  Dimension screen = getToolkit().getScreenSize();
	  Point loc = parent.getLocation();
	  loc.translate((owner.width - size.width) / 2, (owner.height - size.height) / 2);
	  loc.x = Math.max(0, Math.min(loc.x, screen.width - size.width));
	  loc.y = Math.max(0, Math.min(loc.y, screen.height - size.height));
	  setLocation(loc.x, loc.y);
	}

/**
 * 編集欄の値でレコードの属性値を更新します。
 * @param shpElem 選択されたレコードの図形
 * @param shpGeneralEdit1Table0 カードの表
 * @return 変更したフィールドの数
 */
	int updateShpField0(SHPElem shpElem, SHPGeneralEdit1Table0 shpGeneralEdit1Table0)
	{
	  // Uses the table passed in, not this dialog's field; a null page list changes nothing and
	  // returns 0.
	  SHPGeneralEdit1Table1[] table1 = shpGeneralEdit1Table0.getSHPGeneralEdit1Table1();
	  if(table1 == null){
		ErrorLog.println("SHPGeneralEdit1Dialog::updateShpField0 null shpGeneralEdit1Table1");
		return 0;
	  }
	  // Counts only fields whose stored string actually changed, across all pages and items; pages
	  // with no item list are skipped.
	  int count = 0;
	  for(int i = 0; i < table1.length; i++){
		SHPGeneralEdit1Table2[] table2 = table1[i].getShpGeneralEdit1Table2();
		if(table2 == null) continue;
		for(int j = 0; j < table2.length; j++){
		  if(updateShpField2(shpElem, table2[j])) count++;
		}
	  }
	  return count;
	}

/**
 * 項目ひとつ分の値でレコードの属性値を更新します。
 * @return 変更した場合true
 */
	private boolean updateShpField2(SHPElem shpElem, SHPGeneralEdit1Table2 table2)
	{
	  int dataType = table2.getDataType();
	  // ラベルと、書き戻さない ComboBox2 は対象外
	  if(dataType == SHPGeneralEdit1Table2.DATA_TYPE_LABEL
			  || dataType == SHPGeneralEdit1Table2.DATA_TYPE_COMBO_BOX_2) return false;
	  // Non-editable items are never written, matching the read-only or disabled controls built in
	  // createItem.
	  if(!getColumn(table2.getStringLine(), 2).equalsIgnoreCase("true")) return false;

	  LandReport landReport = appMediator.getLandReport();
	  String fieldName = table2.getFieldName();
	  // A missing field is reported as a warning through LandReport and counted as unchanged.
	  if(!shpElem.getShpData().hasFieldName(fieldName)){
		landReport.report(Reportable.WARNING, "「" + table2.getDescription() + "」に対応するフィールド名「" + fieldName + "」がシェープファイルにありません");
		return false;
	  }

	  JComponent jComponent = table2.getJComponent();
	  String stringNew = null;
	  // The bound component decides how the new text is read; radio items are bound to their
	  // panel, so a JPanel means a radio group.
	  if(jComponent instanceof JTextField){
		stringNew = ((JTextField)jComponent).getText();
	  }
	  else if(jComponent instanceof JComboBox){
		stringNew = (String)((JComboBox)jComponent).getSelectedItem();
	  }
	  else if(jComponent instanceof JPanel){
		// ラジオボタン: 選ばれているボタンの文字列
		Component[] buttons = ((JPanel)jComponent).getComponents();
		// The ButtonGroup allows at most one selected button, so this loop finds at most one text.
		for(int i = 0; i < buttons.length; i++){
		  if(buttons[i] instanceof JRadioButton && ((JRadioButton)buttons[i]).isSelected()){
			stringNew = ((JRadioButton)buttons[i]).getText();
		  }
		}
		// どれも選ばれていなければ変更しない
		if(stringNew == null) return false;
	  }
	  else{
		ErrorLog.println("SHPGeneralEdit1Dialog::updateShpField2 null jComponent");
		return false;
	  }

	  // The STRING_SPACE word and a null combo selection both become an empty string before the
	  // comparison.
	  if(stringNew == null || stringNew.compareTo(STRING_SPACE) == 0){
		stringNew = "";
	  }
	  String stringOld = shpElem.getShpRecord().getAttributeString(fieldName);
	  // A null stored value counts as empty, so an empty new value against a null field is not a
	  // change.
	  if(stringOld == null){
		stringOld = "";
	  }
	  if(stringNew.compareTo(stringOld) == 0) return false;

	  // The record is changed in place and the change is reported as good news before returning
	  // true.
	  shpElem.getShpRecord().setAttributeString(fieldName, stringNew);
	  landReport.report(Reportable.GOODNEWS, "フィールド「" + fieldName + "」の文字列「" + stringOld + "」を「" + stringNew + "」に変更しました");
	  Chk.wrt("SHPGeneralEdit1Dialog::updateShpField2 " + fieldName + " [" + stringOld + "] -> [" + stringNew + "]");
	  return true;
	}

} //SHPGeneralEdit1Dialog
