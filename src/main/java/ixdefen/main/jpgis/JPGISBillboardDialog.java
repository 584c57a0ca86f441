/*
 * Modal dialog for choosing which JPGIS XML values to show as text labels: the user selects one or
 * more files, then one or more element names, optionally a single element value, and sets the text
 * height, the polygon label position, billboard mode and list-up. Selection changes in the file
 * and element-name lists go to the JPGISBillboardAction, which refills the next list through
 * setElemName and setElemValue. A caller resets the dialog with initialize, shows it, and after it
 * closes reads isOK and the getters. Settings are loaded from the ini store when the dialog is
 * built and are saved there when OK succeeds.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * JPGIS-XML ラベル表示 の ダイアログ<br>
 * ファイル、要素名、要素値を選び、文字の大きさと表示方法を指定します
 */
class JPGISBillboardDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private JPGISBillboardAction jpgisBillboardAction;

	/**
	 * True only after OK passes checkValid. initialize and Cancel clear it, so a value from an
	 * earlier showing never carries over once initialize has run.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonClear = new JButton("表示クリア");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Entries carry a feature-count suffix; isFileSelected strips that suffix before comparing
	 * plain file names.
	 */
	private final JList<String> jListFileName = new JList<String>();
	private final JList<String> jListElemName = new JList<String>();
	private final JList<String> jListElemValue = new JList<String>();
	/**
	 * Default height of 2.0 m. The settings read at the end of the constructor can replace it.
	 */
	private final JTextField jTextFieldTextSize = new JTextField("2.0");
	private final ButtonGroup buttonGroupPolygonPos = new ButtonGroup();
	private final JRadioButton jRadioButtonPolygonPosCenter = new JRadioButton("ポリゴンの内側の中央付近");
	private final JRadioButton jRadioButtonPolygonPosFast = new JRadioButton("ポリゴンの内側(高速)");
	private final JCheckBox jCheckBoxBillboard = new JCheckBox("ビルボード(文字を常に正面に向ける)");
	private final JCheckBox jCheckBoxListup = new JCheckBox("座標リストにリストアップする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param jpgisBillboardAction 選択に応じて要素名と要素値を設定するアクション
	 */
	JPGISBillboardDialog(String menuName, JPGISBillboardAction jpgisBillboardAction) {
		setTitle(menuName);
		this.menuName = menuName;
		this.jpgisBillboardAction = jpgisBillboardAction;
		// If building the layout fails, the exception is only printed and construction goes on
		// with whatever widgets were already added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that every widget it fills already exists.
		updateIni(true, null);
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
		jButtonClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jpgisBillboardAction.processClear();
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
				DialogHelp.processHelp("JPGISBillboardDialog");
			}
		});
		// ファイルを選ぶと要素名、要素名を選ぶと要素値をアクションが設定する
		jListFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListFileName.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still being dragged or
				// extended, so the action runs once per finished change and not once per row.
				if (!e.getValueIsAdjusting()) {
					jpgisBillboardAction.processFileName();
				}
			}
		});
		jListElemName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListElemName.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					jpgisBillboardAction.processElemName();
				}
			}
		});
		// Single selection, so getElemValue returns at most one value; leaving it empty means
		// every value.
		jListElemValue.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel jPanelLists = new JPanel(new GridLayout(1, 3, 0, 0));
		jPanelLists.add(createListPane(jListFileName, "ファイル (地物数)"));
		jPanelLists.add(createListPane(jListElemName, "要素名"));
		jPanelLists.add(createListPane(jListElemValue, "要素値 (選択しない場合はすべて)"));

		buttonGroupPolygonPos.add(jRadioButtonPolygonPosCenter);
		buttonGroupPolygonPos.add(jRadioButtonPolygonPosFast);
		// Defaults: the centre-of-polygon position and billboard mode. The ini values read
		// afterwards can override them.
		jRadioButtonPolygonPosCenter.setSelected(true);
		jCheckBoxBillboard.setSelected(true);
		JPanel jPanelTextSize = new JPanel(new BorderLayout(0, 0));
		jPanelTextSize.add(new JLabel("文字の高さ(m) "), BorderLayout.WEST);
		jPanelTextSize.add(jTextFieldTextSize, BorderLayout.CENTER);
		JPanel jPanelPolygonPos = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelPolygonPos.add(new JLabel("ポリゴンの文字の位置 "));
		jPanelPolygonPos.add(jRadioButtonPolygonPosCenter);
		jPanelPolygonPos.add(jRadioButtonPolygonPosFast);
		// Four rows, one for each child added below. Adding an option means raising the row count.
		JPanel jPanelOption = new JPanel(new GridLayout(4, 1, 0, 0));
		jPanelOption.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.add(jPanelTextSize);
		jPanelOption.add(jPanelPolygonPos);
		jPanelOption.add(jCheckBoxBillboard);
		jPanelOption.add(jCheckBoxListup);

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelLists, BorderLayout.CENTER);
		jPanelCenter.add(jPanelOption, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonClear);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 枠付きのスクロールするリスト
	 * @param jList リスト
	 * @param title 枠の題名
	 * @return JScrollPane
	 */
	private static JScrollPane createListPane(JList<String> jList, String title) {
		JScrollPane jScrollPane = new JScrollPane(jList);
		jScrollPane.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Fixes each of the three panes at 220x240 pixels, so the one-row grid asks for about 660
		// pixels of width.
		jScrollPane.setPreferredSize(new Dimension(220, 240));
		return jScrollPane;
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// Order matters. The file is read before any widget is synchronised, and it is written
		// only after every widget has stored its value, so a save always includes all fields.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicitly chosen file is read by path, and problems are passed to a fresh
				// SimpleReport.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The keys must stay identical for reading and writing. If a key is renamed, values
		// already stored under the old name are no longer found.
		dialogInit.updateIni(jTextFieldTextSize, "jTextFieldTextSize", isRead);
		dialogInit.updateIni(jRadioButtonPolygonPosCenter, "jRadioButtonPolygonPosCenter", isRead);
		dialogInit.updateIni(jRadioButtonPolygonPosFast, "jRadioButtonPolygonPosFast", isRead);
		dialogInit.updateIni(jCheckBoxBillboard, "jCheckBoxBillboard", isRead);
		dialogInit.updateIni(jCheckBoxListup, "jCheckBoxListup", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * ファイル名を設定し、OKフラグをクリアします
	 * @param fileNames ファイル名 (地物数つき)
	 */
	void initialize(String[] fileNames) {
		isOK = false;
		// setListData swaps in a new list model, so any earlier file selection is dropped.
		jListFileName.setListData(fileNames);
		// Empties both dependent lists so that names and values from a previous run are not shown
		// until a file selection makes the action fill them again.
		setElemName(new String[0]);
		setElemValue(new String[0]);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイルが選択されているか
	 * @param fileName ファイル名 (地物数を除いたもの)
	 * @return 選択されている場合true
	 */
	boolean isFileSelected(String fileName) {
		List<String> list = jListFileName.getSelectedValuesList();
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i);
			// lastIndexOf means only the final marker ends the name. For an entry made of "a.xml",
			// then RECORD_COUNT_OPEN, then a count, the comparison uses "a.xml". An entry without
			// the marker is compared whole.
			int index = name.lastIndexOf(JPGISBillboardAction.RECORD_COUNT_OPEN);
			if ((index < 0 ? name : name.substring(0, index)).equals(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 選択されたファイルの番号
	 * @return int[]
	 */
	int[] getIndexFileName() {
		// The indices come back in ascending order and follow the entries passed to initialize.
		return jListFileName.getSelectedIndices();
	}

	/**
	 * 要素名を設定します
	 * @param elemNames 要素名
	 */
	void setElemName(String[] elemNames) {
		// null is turned into an empty array so the list is cleared instead of being given no
		// data.
		jListElemName.setListData(elemNames == null ? new String[0] : elemNames);
	}

	/**
	 * 選択された要素名
	 * @return String[] 選択されていない場合null
	 */
	String[] getElemName() {
		List<String> list = jListElemName.getSelectedValuesList();
		// Returns null, not an empty array, when nothing is selected; checkValid relies on this to
		// reject OK.
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 要素値を設定します
	 * @param elemValues 要素値 (地物数つき)
	 */
	void setElemValue(String[] elemValues) {
		jListElemValue.setListData(elemValues == null ? new String[0] : elemValues);
	}

	/**
	 * 選択された要素値 (地物数つき)
	 * @return String 選択されていない場合null (すべての要素値)
	 */
	String getElemValue() {
		// Returns the entry as shown, including its feature-count suffix.
		return jListElemValue.getSelectedValue();
	}

	/**
	 * ポリゴンの文字の位置を内側の中央付近にする場合true (falseの場合 高速な内側の点)
	 * @return boolean
	 */
	boolean isPolygonPosCenter() {
		return jRadioButtonPolygonPosCenter.isSelected();
	}

	/**
	 * 文字の高さ(m)
	 * @return double
	 */
	double getTextSize() {
		// The text is parsed on every call. Only the OK path has checked it through checkValid.
		return StringUtil.parseDouble(jTextFieldTextSize.getText());
	}

	/**
	 * ビルボードの場合true
	 * @return boolean
	 */
	boolean isBillboard() {
		return jCheckBoxBillboard.isSelected();
	}

	/**
	 * 座標リストにリストアップする場合true
	 * @return boolean
	 */
	boolean isListup() {
		return jCheckBoxListup.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first problem, so each OK press shows one warning. The element value is not
		// checked because leaving it unselected is allowed.
		if (jListFileName.isSelectionEmpty()) {
			SwingUtil.doWarning(menuName, "ファイルが選択されていません", this);
			return false;
		}
		if (getElemName() == null) {
			SwingUtil.doWarning(menuName, "要素名が選択されていません", this);
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "文字の高さ(m)", jTextFieldTextSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so the dialog must already be sized. At 0x0 its top-left
		// corner would land on the parent's centre.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100,50) of size 800x600 and a dialog of 400x300 gives (100+200,
		// 50+150) = (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the right edge stays on screen; on a 1920-wide screen a 400-wide dialog at
		// x=1700 moves to 1520. max is applied last, so a dialog wider than the screen is pinned
		// to 0.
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
		// Saves to the default ini only after validation passes, so the next construction starts
		// from these accepted values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal show and returns control to the caller. The components keep their
		// state, so the getters still work afterwards.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits made before Cancel are lost the next time the dialog is
		// built.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes to a file chosen by the user. When no file is returned, nothing happens.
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
			// Reading fills the widgets at once; it neither closes the dialog nor changes isOK.
			updateIni(true, file);
		}
	}
}
