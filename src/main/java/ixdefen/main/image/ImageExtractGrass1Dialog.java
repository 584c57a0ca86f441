/*
 * Builds a modal form for a TIFF input folder, three optional output folders (per-hue TIFFs,
 * combined green-area TIFFs and green-area shapefiles) and a minimum dot count, returned through
 * getters. The constructor builds the rows in jbInit, restores stored values with updateIni and
 * packs, in that order, so a stored value replaces the built-in default. The caller calls
 * initialize, shows the dialog, and reads the getters only after isOK reports true. OK checks just
 * the input folder and the dot count, saves everything to the default settings and disposes; the
 * settings buttons read or write a chosen file without closing.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import ixdefen.util.StringUtil;

/**
 * 色相別にファイルを分ける のダイアログ
 */
class ImageExtractGrass1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the DialogInit section name and as the title of warnings from the
	 * checks.
	 */
	private String menuName;
	/**
	 * Gives the choosers their parent frame and supplies the report object for file-based
	 * settings.
	 */
	private AppMediator appMediator;

	/**
	 * True only after a validated OK; initialize and Cancel both set it back to false.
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
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveTif0 = new JTextField();
	private final JButton jButtonSaveTif0 = new JButton("選択...");
	private final JPanel jPanelSaveTif0 = new JPanel();
	private final JTextField jTextFieldSaveTif1 = new JTextField();
	private final JButton jButtonSaveTif1 = new JButton("選択...");
	private final JPanel jPanelSaveTif1 = new JPanel();
	private final JTextField jTextFieldSaveShp0 = new JTextField();
	private final JButton jButtonSaveShp0 = new JButton("選択...");
	private final JPanel jPanelSaveShp0 = new JPanel();
	private final JTextField jTextFieldMinDotCount = new JTextField();
	private final JPanel jPanelMinDotCount = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageExtractGrass1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Building first, loading second and packing last makes the restored values visible
			// and sizes the window around them.
			jbInit();
		}
		catch (Exception exc) {
			// A build error is printed, not thrown, and the dialog is still loaded and packed.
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
		// Modal, so the caller's setVisible(true) blocks until a button disposes the dialog.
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
				// The help entry is chosen by this literal, not by the class name.
				DialogHelp.processHelp("ImageExtractGrass1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two stacked sections; the output section below has four rows of its own.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFFファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveTif0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif0.add(new JLabel("色相別に分けたTIFF出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTif0.add(jTextFieldSaveTif0, BorderLayout.CENTER);
		jPanelSaveTif0.add(jButtonSaveTif0, BorderLayout.EAST);
		jButtonSaveTif0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif1.add(new JLabel("緑地を1ファイルにまとめたTIFF出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTif1.add(jTextFieldSaveTif1, BorderLayout.CENTER);
		jPanelSaveTif1.add(jButtonSaveTif1, BorderLayout.EAST);
		jButtonSaveTif1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif1, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp0.add(new JLabel("緑地のシェープファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
		jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
		jButtonSaveShp0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp0, 0, appMediator.getLandFrame());
			}
		});
		jPanelMinDotCount.setLayout(new BorderLayout(0, 0));
		jPanelMinDotCount.add(new JLabel("緑地部分の最小ドット数 "), BorderLayout.WEST);
		jPanelMinDotCount.add(jTextFieldMinDotCount, BorderLayout.CENTER);
		// This default only shows when the stored settings leave the field unchanged, because
		// updateIni runs after jbInit.
		jTextFieldMinDotCount.setText("10");
		jPanelSection1.setBorder(new TitledBorder(null, "出力(省略可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the three output folders plus the dot count; each added row needs a larger
		// count here or the grid grows columns.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelSaveTif0);
		jPanelSection1.add(jPanelSaveTif1);
		jPanelSection1.add(jPanelSaveShp0);
		jPanelSection1.add(jPanelMinDotCount);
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
		// A fresh DialogInit for the menuName section is used on every read or write.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// Null means the default location, used at construction and on OK; a file chosen
			// through the buttons is read or written together with the report object.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same calls load or gather the fields depending on isRead; the dot count is kept as
		// text, so whatever was typed is stored even if it is not a number.
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldSaveTif0, "jTextFieldSaveTif0", isRead);
		dialogInit.updateIni(jTextFieldSaveTif1, "jTextFieldSaveTif1", isRead);
		dialogInit.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
		dialogInit.updateIni(jTextFieldMinDotCount, "jTextFieldMinDotCount", isRead);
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
	 * TIFFファイル入力フォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 色相別に分けたTIFF出力フォルダ
	 * @return String
	 */
	String getSaveTif0() {
		return jTextFieldSaveTif0.getText();
	}

	/**
	 * 緑地を1ファイルにまとめたTIFF出力フォルダ
	 * @return String
	 */
	String getSaveTif1() {
		return jTextFieldSaveTif1.getText();
	}

	/**
	 * 緑地のシェープファイル出力フォルダ
	 * @return String
	 */
	String getSaveShp0() {
		return jTextFieldSaveShp0.getText();
	}

	/**
	 * 緑地部分の最小ドット数
	 * @return int
	 */
	int getMinDotCount() {
		// Parsing happens on every call; on the OK path checkPositiveInt has already accepted the
		// text, so a caller that reads this only after isOK is true gets the value that passed
		// that check.
		return StringUtil.parseInt(jTextFieldMinDotCount.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the input folder is required; none of the three output folders is checked, so all
		// of them may be left blank.
		if (!SwingUtil.checkString(menuName, "TIFFファイル入力フォルダ", jTextFieldOpenTif)) {
			return false;
		}
		// The count is checked after the folder, so with both wrong only the folder warning
		// appears; each warning is shown by SwingUtil.
		if (!SwingUtil.checkPositiveInt(menuName, "緑地部分の最小ドット数", jTextFieldMinDotCount, false)) {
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
		// getLocation returns a new Point, so translating it leaves the parent frame where it is.
		Point pointParent = parent.getLocation();
		// Example: a parent at (200, 100) sized 600x400 and a dialog sized 300x200 shift by (150,
		// 100) to (350, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to [0, screen - dialog] per axis: on a 1080-high screen a 200-high dialog at y
		// 1000 moves up to 880.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If the form is invalid, the dialog stays open so the user can correct it.
		if (!checkValid()) {
			return;
		}
		// Saving happens before isOK is set and before dispose unblocks the caller, so the stored
		// settings match what the caller reads.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No save happens on Cancel, so the next construction restores the values from the last OK
		// or settings save.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips saving; the fields are stored as typed, without checkValid.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values are applied without validation until the next OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
