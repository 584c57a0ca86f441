/*
 * Modal dialog in which the user picks one or more loaded files, one element name and an optional
 * value for the feature listing. The owning action fills the file list through initialize. Every
 * settled change of file selection calls back into the action, which gathers the element names of
 * the chosen files and pushes them back with setElemName. After the dialog closes, the action
 * reads getIndexFileName, getElemName and getElemValue, and uses isOK to tell OK from Cancel. Only
 * the value text is kept in the settings file.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * JPGIS-XML 地物リストアップ の ダイアログ<br>
 * ファイルと要素名を選び、要素値を指定します
 */
class JPGISQueryValueDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Receives file-selection callbacks; it is assigned before jbInit registers the listener that
	 * uses it.
	 */
	private JPGISQueryValueAction jpgisQueryValueAction;

	/**
	 * Cleared by initialize and by Cancel, and set only by OK after validation, so a window closed
	 * any other way reads as false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JList<String> jListFileName = new JList<String>();
	private final JList<String> jListElemName = new JList<String>();
	private final JTextField jTextFieldElemValue = new JTextField();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param jpgisQueryValueAction ファイルの選択に応じて要素名を設定するアクション
	 * @param appMediator AppMediator
	 */
	JPGISQueryValueDialog(String menuName, JPGISQueryValueAction jpgisQueryValueAction, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.jpgisQueryValueAction = jpgisQueryValueAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the stored value text is applied to a field that already exists;
		// pack and positioning are left to the caller.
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
				DialogHelp.processHelp("JPGISQueryValueDialog");
			}
		});
		// ファイルを選ぶと要素名をアクションが設定する
		jListFileName.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListFileName.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skipping adjusting events avoids rebuilding the element list at every step of a
				// mouse drag over the file list.
				if (!e.getValueIsAdjusting()) {
					jpgisQueryValueAction.processFileName();
				}
			}
		});
		// One element name at a time, because getElemName returns a single selected value.
		jListElemName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// GridLayout gives the file list and the element list equal width side by side.
		JPanel jPanelLists = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelLists.add(createListPane(jListFileName, "ファイル (地物数)"));
		jPanelLists.add(createListPane(jListElemName, "要素名"));
		JPanel jPanelElemValue = new JPanel(new BorderLayout(0, 0));
		jPanelElemValue.setBorder(new TitledBorder(null, "要素値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelElemValue.add(new JLabel("空白の場合は要素があるすべての地物 "), BorderLayout.WEST);
		jPanelElemValue.add(jTextFieldElemValue, BorderLayout.CENTER);

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelLists, BorderLayout.CENTER);
		jPanelCenter.add(jPanelElemValue, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 枠付きのスクロールするリスト
	 */
	private static JScrollPane createListPane(JList<String> jList, String title) {
		JScrollPane jScrollPane = new JScrollPane(jList);
		jScrollPane.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Both list panes get the same preferred size, which pack uses to size the dialog.
		jScrollPane.setPreferredSize(new Dimension(240, 240));
		return jScrollPane;
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// The settings file is read before updateIni copies stored values into the field, and
		// saved only after values are copied out, which is why the file steps sit on either side.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Only the value field is saved and restored; file and element selections are rebuilt on
		// each showing and are not persisted.
		dialogInit.updateIni(jTextFieldElemValue, "jTextFieldElemValue", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * ファイル名を設定し、OKフラグをクリアします
	 * @param fileNames ファイル名 (地物数つき)
	 */
	void initialize(String[] fileNames) {
		isOK = false;
		// Replacing the list data drops any earlier selection, and the element list is emptied so
		// no name from an earlier run stays selectable.
		jListFileName.setListData(fileNames);
		setElemName(new String[0]);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 選択されたファイルの番号
	 * @return int[]
	 */
	int[] getIndexFileName() {
		return jListFileName.getSelectedIndices();
	}

	/**
	 * 要素名を設定します
	 * @param elemNames 要素名
	 */
	void setElemName(String[] elemNames) {
		// A null argument is replaced by an empty array, so the list is simply cleared.
		jListElemName.setListData(elemNames == null ? new String[0] : elemNames);
	}

	/**
	 * 選択された要素名
	 * @return String 選択されていない場合null
	 */
	String getElemName() {
		return jListElemName.getSelectedValue();
	}

	/**
	 * 要素値
	 * @return String 空白の場合null (すべての要素値)
	 */
	String getElemValue() {
		String value = jTextFieldElemValue.getText();
		// Only zero-length text means "all features". A field holding only spaces is returned as
		// is and must then equal the attribute text exactly.
		return (value == null || value.length() == 0) ? null : value;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		List<String> files = jListFileName.getSelectedValuesList();
		// The value is optional, so only a file and an element name are required. The first
		// missing item shows a warning and the dialog stays open.
		if (files.isEmpty()) {
			SwingUtil.doWarning(menuName, "ファイルが選択されていません", this);
			return false;
		}
		if (getElemName() == null) {
			SwingUtil.doWarning(menuName, "要素名が選択されていません", this);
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
		// Example: a parent at (100, 50) sized 800×600 and a dialog of 400×300 give (300, 200)
		// before clamping.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen; when the dialog is larger than the screen, the max
		// with 0 pins it to the left or top edge.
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
		// Settings go to the default file only after validation succeeds, so rejected input is
		// never saved.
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
		// A null file means the chooser was cancelled, and nothing is written.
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
}
