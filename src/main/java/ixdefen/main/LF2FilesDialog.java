/*
 * Modal dialog in which the user names up to four CSV information-table files (big and small
 * district, place name, code name, postal code), each through a text field with a chooser button.
 * The field texts persist through DialogInit under the menu name: they are loaded in the
 * constructor, saved on OK, and written to or read from a user-picked file by the save and open
 * buttons. After the dialog closes, callers read isOK, the four file getters and hasOpenFile;
 * initialize must be called before each show to clear the previous answer.
 */
package ixdefen.main;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.util.SimpleReport;

/**
 * 情報テーブルのファイル の ダイアログ
 */
public class LF2FilesDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as both the title and the DialogInit section name; any dialog built with the same
	 * string shares its saved paths.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only OK sets this to true, after saving; initialize and Cancel clear it.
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
	 * Each text field holds a path as typed or chosen; empty text means that table is left out.
	 */
	private final JTextField jTextFieldFileBigSmall = new JTextField();
	private final JButton jButtonFileBigSmall = new JButton("選択...");
	private final JPanel jPanelFileBigSmall = new JPanel();
	private final JTextField jTextFieldFilePlaceName = new JTextField();
	private final JButton jButtonFilePlaceName = new JButton("選択...");
	private final JPanel jPanelFilePlaceName = new JPanel();
	private final JTextField jTextFieldFileCodeName = new JTextField();
	private final JButton jButtonFileCodeName = new JButton("選択...");
	private final JPanel jPanelFileCodeName = new JPanel();
	private final JTextField jTextFieldFilePostalCode = new JTextField();
	private final JButton jButtonFilePostalCode = new JButton("選択...");
	private final JPanel jPanelFilePostalCode = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	public LF2FilesDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		// A failure while building the components is only printed, and the constructor still loads
		// settings and packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Saved paths are loaded after the components exist, so the text fields start with the
		// last confirmed or saved values.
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
				DialogHelp.processHelp("LF2FilesDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections stack vertically. Each file row puts its label west, text field center and
		// button east, so the field takes any extra width.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileBigSmall.setLayout(new BorderLayout(0, 0));
		jPanelFileBigSmall.add(new JLabel("大字・小字 "), BorderLayout.WEST);
		jPanelFileBigSmall.add(jTextFieldFileBigSmall, BorderLayout.CENTER);
		jPanelFileBigSmall.add(jButtonFileBigSmall, BorderLayout.EAST);
		jButtonFileBigSmall.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is handed this row's text field and the dialog as parent, so each
				// button works only on its own row.
				DialogOpen.selectOpenCsv(true, jTextFieldFileBigSmall, 0, LF2FilesDialog.this);
			}
		});
		jPanelFilePlaceName.setLayout(new BorderLayout(0, 0));
		jPanelFilePlaceName.add(new JLabel("地名 "), BorderLayout.WEST);
		jPanelFilePlaceName.add(jTextFieldFilePlaceName, BorderLayout.CENTER);
		jPanelFilePlaceName.add(jButtonFilePlaceName, BorderLayout.EAST);
		jButtonFilePlaceName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFilePlaceName, 0, LF2FilesDialog.this);
			}
		});
		jPanelFileCodeName.setLayout(new BorderLayout(0, 0));
		jPanelFileCodeName.add(new JLabel("コード名 "), BorderLayout.WEST);
		jPanelFileCodeName.add(jTextFieldFileCodeName, BorderLayout.CENTER);
		jPanelFileCodeName.add(jButtonFileCodeName, BorderLayout.EAST);
		jButtonFileCodeName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFileCodeName, 0, LF2FilesDialog.this);
			}
		});
		jPanelFilePostalCode.setLayout(new BorderLayout(0, 0));
		jPanelFilePostalCode.add(new JLabel("郵便番号 "), BorderLayout.WEST);
		jPanelFilePostalCode.add(jTextFieldFilePostalCode, BorderLayout.CENTER);
		jPanelFilePostalCode.add(jButtonFilePostalCode, BorderLayout.EAST);
		jButtonFilePostalCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFilePostalCode, 0, LF2FilesDialog.this);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "情報テーブル (空欄のファイルは開かない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one per file panel; keep the row count equal to the number of panels so they
		// stay in one column.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileBigSmall);
		jPanelSection0.add(jPanelFilePlaceName);
		jPanelSection0.add(jPanelFileCodeName);
		jPanelSection0.add(jPanelFilePostalCode);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	public void updateIni(boolean isRead, File file) {
		// readFile must come before the field updates and saveFile after them, because dialogInit
		// carries the values between the store and the fields.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Messages from a chosen file go to a new SimpleReport rather than the application
				// report, so file reading here needs no mediator.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// Each key equals the field name; changing a key detaches the field from previously saved
		// paths.
		dialogInit.updateIni(jTextFieldFileBigSmall, "jTextFieldFileBigSmall", isRead);
		dialogInit.updateIni(jTextFieldFilePlaceName, "jTextFieldFilePlaceName", isRead);
		dialogInit.updateIni(jTextFieldFileCodeName, "jTextFieldFileCodeName", isRead);
		dialogInit.updateIni(jTextFieldFilePostalCode, "jTextFieldFilePostalCode", isRead);
		// The store is saved only after all four fields have been copied into dialogInit.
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
	 */
	public void initialize() {
		// The field texts are left as they are, so a reopened dialog shows the last paths entered.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * 大字・小字
	 * @return String
	 */
	public String getFileBigSmall() {
		// Returns the text exactly as typed, without trimming; this and the getters below reflect
		// the fields when called.
		return jTextFieldFileBigSmall.getText();
	}

	/**
	 * 地名
	 * @return String
	 */
	public String getFilePlaceName() {
		return jTextFieldFilePlaceName.getText();
	}

	/**
	 * コード名
	 * @return String
	 */
	public String getFileCodeName() {
		return jTextFieldFileCodeName.getText();
	}

	/**
	 * 郵便番号
	 * @return String
	 */
	public String getFilePostalCode() {
		return jTextFieldFilePostalCode.getText();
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
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centers the dialog on the parent. For example, a parent at (100,50) sized 800x600 and a
		// 400x300 dialog end at (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the right and bottom edges on screen; a dialog larger than the screen is
		// pinned at 0.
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
		// Paths are saved to the default store before the dialog closes, so a newly built dialog
		// with this menu name starts from them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, though edited field texts stay in this object.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A dismissed chooser yields null and leaves both the store and the fields unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening a settings file replaces all four field texts at once, before OK or Cancel.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 開く情報テーブルのファイルがある場合true
	 * @return boolean
	 */
	public boolean hasOpenFile() {
		// Length is checked without trimming, so a field holding only a space counts as a file;
		// only four empty fields give false.
		return getFileBigSmall().length() > 0 || getFilePlaceName().length() > 0
				|| getFileCodeName().length() > 0 || getFilePostalCode().length() > 0;
	}
}
