/*
 * Modal dialog where the user lists settings files, one path per line, to be run from top to
 * bottom. The Add button picks a CSV file through a chooser and appends its path as a new line.
 * The text area is read from and written to the settings through DialogInit. OK requires at least
 * one non-blank line, saves the list and sets the flag. The caller reads that flag with isOK
 * before calling getOpenCsv.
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;

/**
 * バッチ処理(複数メニュー指定) の ダイアログ
 */
class BatchProcess0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set only by a valid OK. initialize and Cancel clear it.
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
	 * 12 rows by 60 columns sets the preferred size of the list area, which pack then uses.
	 */
	private final JTextArea jTextAreaOpenCsv = new JTextArea(12, 60);
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsvAdd = new JButton("追加...");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	BatchProcess0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A failure while building the components is only printed, and the dialog still opens.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reading the settings with no file brings back the list saved at the last OK.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after dispose.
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
				DialogHelp.processHelp("BatchProcess0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JScrollPane(jTextAreaOpenCsv), BorderLayout.CENTER);
		JPanel jPanelOpenCsvButtons = new JPanel();
		jPanelOpenCsvButtons.add(jButtonOpenCsvAdd);
		jPanelOpenCsv.add(jPanelOpenCsvButtons, BorderLayout.SOUTH);
		jButtonOpenCsvAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A throwaway text field receives the chosen path, because selectOpenCsv writes
				// its result into a field. The field is dropped after its text is appended.
				JTextField jTextField = new JTextField();
				// Nothing is appended when selectOpenCsv returns false.
				if (DialogOpen.selectOpenCsv(true, jTextField, 0, appMediator.getLandFrame())) {
					String text = jTextAreaOpenCsv.getText();
					// A newline is added only when the existing text lacks one. Paths then never
					// run together, and no blank line is inserted: "a.csv" becomes "a.csv\nb.csv",
					// while "a.csv\n" simply gets "b.csv".
					if (text.length() > 0 && !text.endsWith("\n")) {
						jTextAreaOpenCsv.append("\n");
					}
					jTextAreaOpenCsv.append(jTextField.getText());
				}
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "処理する設定ファイル (上から順に実行する)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new BorderLayout(0, 0));
		jPanelSection0.add(jPanelOpenCsv, BorderLayout.CENTER);
		JPanel jPanelMain = new JPanel(new BorderLayout(0, 0));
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
		// Here the settings are keyed by the menu name alone. The whole text area, newlines
		// included, is stored under one key.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextAreaOpenCsv, "jTextAreaOpenCsv", isRead);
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
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 設定ファイル
	 * @return String[]
	 */
	String[] getOpenCsv() {
		// Lines are split on "\n" and trimmed, which also removes a trailing "\r", and blank lines
		// are dropped. For example " a.csv \n\n b.csv" gives ["a.csv", "b.csv"], and empty text
		// gives an empty array.
		String[] lines = jTextAreaOpenCsv.getText().split("\n");
		ArrayList<String> list = new ArrayList<String>(lines.length);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() > 0) {
				list.add(line);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Blank or whitespace-only lines do not count, so a text area holding only newlines is
		// rejected.
		if (getOpenCsv().length == 0) {
			appMediator.showWarningDialog(menuName, "設定ファイルが指定されていません");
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
		// Centres on the parent, then clamps to the screen. The clamp to 0 comes last, so the
		// top-left corner always stays visible.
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
		// The list is saved before the flag is set and the dialog disposed, so an accepted list is
		// remembered for the next run.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel leaves the text area as edited but does not save it, so the next session reads
		// the last saved list.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the whole list currently in the text area.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
