/*
 * A modal dialog that lists the registration records of LF2 data and shows every field of the
 * selected record in a read-only text area. A caller runs initialize with the data and a starting
 * row, shows the dialog, and then reads isOK. OK and Cancel both dispose the dialog, and only OK
 * writes the dialog settings through DialogInit. Selecting a row calls showContent through the
 * list listener, which reads the txtRecs array that initialize set. Settings are read under
 * menuName at construction, and they can be saved to or opened from a chosen file.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2TxtRec;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;

/**
 * 登記情報 の ダイアログ
 */
class LF2TxtDialog extends JDialog {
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
	private final DefaultListModel<Object> listModelList = new DefaultListModel<Object>();
	private final JList<Object> jListList = new JList<Object>(listModelList);
	private final JPanel jPanelList = new JPanel();
	private final JButton jButtonListAll = new JButton("すべて選択");
	private final JButton jButtonListClear = new JButton("選択解除");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextArea jTextAreaContent = new JTextArea(16, 40);
	private final JPanel jPanelContent = new JPanel();
	private LF2TxtRec[] txtRecs = new LF2TxtRec[0];

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LF2TxtDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// The listener reacts to every event, including adjusting ones and clears, so showContent
		// must handle the case where nothing is selected.
		jListList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showContent();
			}
		});
		// A failure while building the components is only printed; the dialog still reads its
		// settings and is packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The default settings for this menu name are read before pack, so the size is computed
		// after setup.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes the dialog, so isOK can be read right after that call.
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
				DialogHelp.processHelp("LF2TxtDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jListList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListList.setVisibleRowCount(12);
		jPanelList.setLayout(new BorderLayout(0, 0));
		jPanelList.add(new JScrollPane(jListList), BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "登記情報", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new BorderLayout(0, 0));
		jPanelSection0.add(jPanelList, BorderLayout.CENTER);
		jPanelContent.setLayout(new BorderLayout(0, 0));
		jPanelContent.add(new JScrollPane(jTextAreaContent), BorderLayout.CENTER);
		jTextAreaContent.setEditable(false);
		jPanelSection1.setBorder(new TitledBorder(null, "内容", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new BorderLayout(0, 0));
		jPanelSection1.add(jPanelContent, BorderLayout.CENTER);
		JPanel jPanelMain = new JPanel(new BorderLayout(0, 0));
		jPanelMain.add(jPanelSection0, BorderLayout.CENTER);
		jPanelMain.add(jPanelSection1, BorderLayout.EAST);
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
		// A fresh DialogInit keyed by menuName is made on each call, so reading and saving always
		// use the same settings name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// isRead picks exactly one branch: true only reads and false only saves. A null file uses
		// DialogInit's own settings file; otherwise the given absolute path is used with a
		// SimpleReport.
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
	 * @param lf2Data 地籍フォーマット2000のデータ
	 * @param index 選択する登記情報の番号 (-1 は選択しない)
	 * @param appMediator appMediator
	 */
	void initialize(LF2Data lf2Data, int index, AppMediator appMediator) {
		// The flag is reset so that a dialog reused for several openings never reports an earlier
		// OK.
		isOK = false;
		this.appMediator = appMediator;
		// lf2Data is dereferenced without a check, unlike in the panels, so it must not be null; a
		// null record array becomes an empty one.
		LF2TxtRec[] array = lf2Data.getTxtArray();
		txtRecs = (array != null) ? array : new LF2TxtRec[0];
		listModelList.clear();
		for (int i = 0; i < txtRecs.length; i++) {
			// Each row is the region and the place name joined by a space, with null parts shown
			// as empty; for example, a null region and place name "12" give " 12".
			listModelList.addElement(nullToEmpty(txtRecs[i].getPlaceRegionValid()) + " " + nullToEmpty(txtRecs[i].getPlaceNameValid()));
		}
		if (0 <= index && index < txtRecs.length) {
			// Setting the selection fires the listener, which fills the content area through
			// showContent.
			jListList.setSelectedIndex(index);
			jListList.ensureIndexIsVisible(index);
		} else {
			// clearSelection fires no event when nothing was selected, so the text is also cleared
			// directly.
			jListList.clearSelection();
			jTextAreaContent.setText("");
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
		// The dialog is centred by offsetting it by half the size difference. For example, a
		// parent at (100,100) with size 800x600 and a 400x300 dialog give (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is clamped to keep the dialog on screen. x is at most the screen width
		// minus the dialog width and at least 0, and 0 wins when the dialog is wider than the
		// screen.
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
		// Nothing is written when no file is returned.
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

	private static String nullToEmpty(String string) {
		return string != null ? string : "";
	}

	/**
	 * 選んだ登記情報の内容を表示する
	 */
	private void showContent() {
		int index = jListList.getSelectedIndex();
		// Covers no selection (-1), as when initialize clears the model, and also any index past
		// txtRecs.
		if (index < 0 || txtRecs.length <= index) {
			jTextAreaContent.setText("");
			return;
		}
		LF2TxtRec r = txtRecs[index];
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(nullToEmpty(r.getIdValue())).append('\n');
		sb.append("登記の内容: ").append(nullToEmpty(r.getRegistContent())).append('\n');
		sb.append("公開日: ").append(nullToEmpty(r.getPublicDate())).append('\n');
		sb.append("変更前 所在: ").append(nullToEmpty(r.getPlaceRegionPre())).append('\n');
		sb.append("変更前 地番: ").append(nullToEmpty(r.getPlaceNamePre())).append('\n');
		sb.append("変更前 地目: ").append(nullToEmpty(r.getLandKindPre())).append('\n');
		sb.append("変更前 地積: ").append(nullToEmpty(r.getLandAreaPre())).append('\n');
		sb.append("変更後 所在: ").append(nullToEmpty(r.getPlaceRegionPost())).append('\n');
		sb.append("変更後 地番: ").append(nullToEmpty(r.getPlaceNamePost())).append('\n');
		sb.append("変更後 地目: ").append(r.getLandKindPost()).append('\n');
		sb.append("変更後 地積: ").append(nullToEmpty(r.getLandAreaPost())).append('\n');
		sb.append("所有者: ").append(nullToEmpty(r.getOwnerName())).append('\n');
		sb.append("所有者住所: ").append(nullToEmpty(r.getOwnerAddress())).append('\n');
		sb.append("地図番号: ").append(nullToEmpty(r.getMapNumber())).append('\n');
		jTextAreaContent.setText(sb.toString());
		// The caret is moved back to the start so that the scroll pane shows the first field of
		// the new text.
		jTextAreaContent.setCaretPosition(0);
	}
}
