/*
 * Gathers, in a modal dialog, the three input folders, the two definition CSVs and the output
 * folder for the CSV-to-shape conversion. Every value is a plain text field with a select button;
 * there is no list, so initialize only clears the OK flag. The caller shows the dialog, checks
 * isOK, then reads the six paths through their getters. OK requires all six to pass checkString,
 * saves them to the default settings through updateIni and closes. The settings buttons store or
 * load the same six fields using a file the user picks, and Cancel closes without saving.
 */
package ixdefen.main.forest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 高知県施業CSV-SHP の ダイアログ
 */
class ForestKouchiCsvShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Parent for every file and folder chooser opened from this dialog, taken from the constructor
	 * rather than from appMediator.
	 */
	private JFrame frame;

	/**
	 * Cleared by initialize and Cancel, and set only after OK has validated and saved, so it is
	 * true after closing only for a confirmed run.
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
	 * The five input fields below and the output field each have a matching panel, select button,
	 * getter and settings key, and the six are handled in the same order everywhere.
	 */
	private final JTextField jTextFieldInputFolderShp = new JTextField();
	private final JButton jButtonInputFolderShp = new JButton("選択...");
	private final JPanel jPanelInputFolderShp = new JPanel();
	private final JTextField jTextFieldInputFolderBook = new JTextField();
	private final JButton jButtonInputFolderBook = new JButton("選択...");
	private final JPanel jPanelInputFolderBook = new JPanel();
	private final JTextField jTextFieldInputFolderOwner = new JTextField();
	private final JButton jButtonInputFolderOwner = new JButton("選択...");
	private final JPanel jPanelInputFolderOwner = new JPanel();
	private final JTextField jTextFieldDefCsvBook = new JTextField();
	private final JButton jButtonDefCsvBook = new JButton("選択...");
	private final JPanel jPanelDefCsvBook = new JPanel();
	private final JTextField jTextFieldDefCsvOwner = new JTextField();
	private final JButton jButtonDefCsvOwner = new JButton("選択...");
	private final JPanel jPanelDefCsvOwner = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOutputFolderShp = new JTextField();
	private final JButton jButtonOutputFolderShp = new JButton("選択...");
	private final JPanel jPanelOutputFolderShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestKouchiCsvShpDialog(String menuName, AppMediator appMediator, JFrame frame) {
		setTitle(menuName);
		this.menuName = menuName;
		// Passed to DialogInit together with the menu name to identify this dialog's settings.
		this.classNameAction = "ForestKouchiCsvShpAction";
		this.appMediator = appMediator;
		this.frame = frame;
		// A failure while building the components is only printed, and construction still goes on
		// to load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// All six fields are text, so the saved paths are restored here at construction, with no
		// later list to wait for.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it, so isOK can be read right after.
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
				DialogHelp.processHelp("ForestKouchiCsvShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Each path row is a label on the west, a field that takes the spare width, and a select
		// button on the east.
		jPanelInputFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderShp.add(new JLabel("シェープのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderShp.add(jTextFieldInputFolderShp, BorderLayout.CENTER);
		jPanelInputFolderShp.add(jButtonInputFolderShp, BorderLayout.EAST);
		jButtonInputFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The three folder rows use selectOpenAny and the two definition rows use
				// selectOpenCsv, all with frame as the parent.
				DialogOpen.selectOpenAny(false, jTextFieldInputFolderShp, frame);
			}
		});
		jPanelInputFolderBook.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderBook.add(new JLabel("森林簿CSVのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderBook.add(jTextFieldInputFolderBook, BorderLayout.CENTER);
		jPanelInputFolderBook.add(jButtonInputFolderBook, BorderLayout.EAST);
		jButtonInputFolderBook.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldInputFolderBook, frame);
			}
		});
		jPanelInputFolderOwner.setLayout(new BorderLayout(0, 0));
		jPanelInputFolderOwner.add(new JLabel("所有者CSVのフォルダ "), BorderLayout.WEST);
		jPanelInputFolderOwner.add(jTextFieldInputFolderOwner, BorderLayout.CENTER);
		jPanelInputFolderOwner.add(jButtonInputFolderOwner, BorderLayout.EAST);
		jButtonInputFolderOwner.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldInputFolderOwner, frame);
			}
		});
		jPanelDefCsvBook.setLayout(new BorderLayout(0, 0));
		jPanelDefCsvBook.add(new JLabel("森林簿の定義CSV "), BorderLayout.WEST);
		jPanelDefCsvBook.add(jTextFieldDefCsvBook, BorderLayout.CENTER);
		jPanelDefCsvBook.add(jButtonDefCsvBook, BorderLayout.EAST);
		jButtonDefCsvBook.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldDefCsvBook, 0, frame);
			}
		});
		jPanelDefCsvOwner.setLayout(new BorderLayout(0, 0));
		jPanelDefCsvOwner.add(new JLabel("所有者の定義CSV "), BorderLayout.WEST);
		jPanelDefCsvOwner.add(jTextFieldDefCsvOwner, BorderLayout.CENTER);
		jPanelDefCsvOwner.add(jButtonDefCsvOwner, BorderLayout.EAST);
		jButtonDefCsvOwner.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldDefCsvOwner, 0, frame);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, one per input panel, in the order they are added below.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelInputFolderShp);
		jPanelSection0.add(jPanelInputFolderBook);
		jPanelSection0.add(jPanelInputFolderOwner);
		jPanelSection0.add(jPanelDefCsvBook);
		jPanelSection0.add(jPanelDefCsvOwner);
		jPanelCenter.add(jPanelSection0);
		jPanelOutputFolderShp.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolderShp.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelOutputFolderShp.add(jTextFieldOutputFolderShp, BorderLayout.CENTER);
		jPanelOutputFolderShp.add(jButtonOutputFolderShp, BorderLayout.EAST);
		jButtonOutputFolderShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output folder is chosen with the save chooser, unlike the input folders
				// above.
				DialogSave.selectSaveAny(false, jTextFieldOutputFolderShp, frame);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A single row holds the output folder panel.
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelOutputFolderShp);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// On read, settings are loaded before the six fields are updated from them. On write, the
		// fields are copied in first and saved afterwards, so the load and save steps sit on
		// either side of the field updates.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each field is stored under its own key string, so a changed key no longer finds values
		// saved under the old one.
		dialogInit.updateIni(jTextFieldInputFolderShp, "jTextFieldInputFolderShp", isRead);
		dialogInit.updateIni(jTextFieldInputFolderBook, "jTextFieldInputFolderBook", isRead);
		dialogInit.updateIni(jTextFieldInputFolderOwner, "jTextFieldInputFolderOwner", isRead);
		dialogInit.updateIni(jTextFieldDefCsvBook, "jTextFieldDefCsvBook", isRead);
		dialogInit.updateIni(jTextFieldDefCsvOwner, "jTextFieldDefCsvOwner", isRead);
		dialogInit.updateIni(jTextFieldOutputFolderShp, "jTextFieldOutputFolderShp", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the flag is reset; the fields keep what was restored or typed earlier.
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
	 * シェープのフォルダ
	 * @return String
	 */
	String getInputFolderShp() {
		// Returns the raw field text; like the other getters here, it is checked only when OK is
		// pressed.
		return jTextFieldInputFolderShp.getText();
	}

	/**
	 * 森林簿CSVのフォルダ
	 * @return String
	 */
	String getInputFolderBook() {
		return jTextFieldInputFolderBook.getText();
	}

	/**
	 * 所有者CSVのフォルダ
	 * @return String
	 */
	String getInputFolderOwner() {
		return jTextFieldInputFolderOwner.getText();
	}

	/**
	 * 森林簿の定義CSV
	 * @return String
	 */
	String getDefCsvBook() {
		return jTextFieldDefCsvBook.getText();
	}

	/**
	 * 所有者の定義CSV
	 * @return String
	 */
	String getDefCsvOwner() {
		return jTextFieldDefCsvOwner.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getOutputFolderShp() {
		return jTextFieldOutputFolderShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The six fields are checked in display order, and the first failure ends the check with
		// its own warning.
		if (!SwingUtil.checkString(menuName, "シェープのフォルダ", jTextFieldInputFolderShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "森林簿CSVのフォルダ", jTextFieldInputFolderBook)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "所有者CSVのフォルダ", jTextFieldInputFolderOwner)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "森林簿の定義CSV", jTextFieldDefCsvBook)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "所有者の定義CSV", jTextFieldDefCsvOwner)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldOutputFolderShp)) {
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
		// Centres on the parent, then clamps to the screen. A parent at (200, 100) sized 900x700
		// and a 500x300 dialog give (400, 300). A result past the right or bottom edge is pulled
		// back by the dialog size, and a negative one becomes 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// All six paths are saved to the default settings before the flag is set and the dialog
		// closes, so the next showing restores them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the stored settings keep their earlier values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means none was chosen, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// The loaded values replace the six fields at once; the default settings change only on
		// OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
