/*
 * Collects the settings for an affine transform of images: a JPEG input folder, three source
 * points and three destination points in pixels, and a JPEG output folder. Three point pairs give
 * six equations, enough to fix the six coefficients of a 2D affine map. The constructor builds the
 * modal layout in jbInit, then loads default settings through updateIni and packs. OK validates
 * every field, saves the fields to the default settings, sets isOK and disposes; Cancel clears
 * isOK and disposes. The getters parse the field text each time they are called, so they report
 * what the fields hold when read.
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
 * 画像をアフィン変換 のダイアログ
 */
class ImageAffineTransformDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to every DialogInit in updateIni and the
	 * settings choosers, and as the title of validation warnings from SwingUtil.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that owns the file choosers and the land report used when settings
	 * are read from or written to an explicit file.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after checkValid passes and settings are saved; Cancel
	 * and initialize reset it.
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
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JButton jButtonOpenJpg = new JButton("選択...");
	private final JPanel jPanelOpenJpg = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Source point fields come in x/y pairs numbered 1 to 3; destination fields below follow the
	 * same numbering, so source point n is paired with destination point n.
	 */
	private final JTextField jTextFieldOrg1x = new JTextField();
	private final JPanel jPanelOrg1x = new JPanel();
	private final JTextField jTextFieldOrg1y = new JTextField();
	private final JPanel jPanelOrg1y = new JPanel();
	private final JTextField jTextFieldOrg2x = new JTextField();
	private final JPanel jPanelOrg2x = new JPanel();
	private final JTextField jTextFieldOrg2y = new JTextField();
	private final JPanel jPanelOrg2y = new JPanel();
	private final JTextField jTextFieldOrg3x = new JTextField();
	private final JPanel jPanelOrg3x = new JPanel();
	private final JTextField jTextFieldOrg3y = new JTextField();
	private final JPanel jPanelOrg3y = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldDst1x = new JTextField();
	private final JPanel jPanelDst1x = new JPanel();
	private final JTextField jTextFieldDst1y = new JTextField();
	private final JPanel jPanelDst1y = new JPanel();
	private final JTextField jTextFieldDst2x = new JTextField();
	private final JPanel jPanelDst2x = new JPanel();
	private final JTextField jTextFieldDst2y = new JTextField();
	private final JPanel jPanelDst2y = new JPanel();
	private final JTextField jTextFieldDst3x = new JTextField();
	private final JPanel jPanelDst3x = new JPanel();
	private final JTextField jTextFieldDst3y = new JTextField();
	private final JPanel jPanelDst3y = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JButton jButtonSaveJpg = new JButton("選択...");
	private final JPanel jPanelSaveJpg = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ImageAffineTransformDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction continues, so settings are still
		// loaded and the window packed with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values can replace the "0" defaults placed in every
		// coordinate field; pack comes last so the window is sized after all content is in place.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks until a button handler disposes it.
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
				// The help key is a literal equal to the class name; renaming the class leaves
				// this string unchanged.
				DialogHelp.processHelp("ImageAffineTransformDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// GridLayout gives all four sections the same height, so the one-row input and output
		// sections are as tall as the six-row point sections.
		jPanelCenter.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelOpenJpg.setLayout(new BorderLayout(0, 0));
		jPanelOpenJpg.add(new JLabel("JPEGファイル入力フォルダ "), BorderLayout.WEST);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
		jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser gets this text field and the land frame as owner; getOpenJpg later
				// reads whatever text the field holds.
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenJpg);
		jPanelCenter.add(jPanelSection0);
		jPanelOrg1x.setLayout(new BorderLayout(0, 0));
		jPanelOrg1x.add(new JLabel("変換元 1 X(ピクセル) "), BorderLayout.WEST);
		jPanelOrg1x.add(jTextFieldOrg1x, BorderLayout.CENTER);
		// Every coordinate field starts at "0", so before any settings are loaded all six points
		// sit at (0, 0).
		jTextFieldOrg1x.setText("0");
		jPanelOrg1y.setLayout(new BorderLayout(0, 0));
		jPanelOrg1y.add(new JLabel("変換元 1 Y(ピクセル) "), BorderLayout.WEST);
		jPanelOrg1y.add(jTextFieldOrg1y, BorderLayout.CENTER);
		jTextFieldOrg1y.setText("0");
		jPanelOrg2x.setLayout(new BorderLayout(0, 0));
		jPanelOrg2x.add(new JLabel("変換元 2 X(ピクセル) "), BorderLayout.WEST);
		jPanelOrg2x.add(jTextFieldOrg2x, BorderLayout.CENTER);
		jTextFieldOrg2x.setText("0");
		jPanelOrg2y.setLayout(new BorderLayout(0, 0));
		jPanelOrg2y.add(new JLabel("変換元 2 Y(ピクセル) "), BorderLayout.WEST);
		jPanelOrg2y.add(jTextFieldOrg2y, BorderLayout.CENTER);
		jTextFieldOrg2y.setText("0");
		jPanelOrg3x.setLayout(new BorderLayout(0, 0));
		jPanelOrg3x.add(new JLabel("変換元 3 X(ピクセル) "), BorderLayout.WEST);
		jPanelOrg3x.add(jTextFieldOrg3x, BorderLayout.CENTER);
		jTextFieldOrg3x.setText("0");
		jPanelOrg3y.setLayout(new BorderLayout(0, 0));
		jPanelOrg3y.add(new JLabel("変換元 3 Y(ピクセル) "), BorderLayout.WEST);
		jPanelOrg3y.add(jTextFieldOrg3y, BorderLayout.CENTER);
		jTextFieldOrg3y.setText("0");
		// Six rows in x, y order for points 1, 2 and 3; the destination section below uses the
		// same order.
		jPanelSection1.setBorder(new TitledBorder(null, "変換元の3点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelOrg1x);
		jPanelSection1.add(jPanelOrg1y);
		jPanelSection1.add(jPanelOrg2x);
		jPanelSection1.add(jPanelOrg2y);
		jPanelSection1.add(jPanelOrg3x);
		jPanelSection1.add(jPanelOrg3y);
		jPanelCenter.add(jPanelSection1);
		jPanelDst1x.setLayout(new BorderLayout(0, 0));
		jPanelDst1x.add(new JLabel("変換先 1 X(ピクセル) "), BorderLayout.WEST);
		jPanelDst1x.add(jTextFieldDst1x, BorderLayout.CENTER);
		jTextFieldDst1x.setText("0");
		jPanelDst1y.setLayout(new BorderLayout(0, 0));
		jPanelDst1y.add(new JLabel("変換先 1 Y(ピクセル) "), BorderLayout.WEST);
		jPanelDst1y.add(jTextFieldDst1y, BorderLayout.CENTER);
		jTextFieldDst1y.setText("0");
		jPanelDst2x.setLayout(new BorderLayout(0, 0));
		jPanelDst2x.add(new JLabel("変換先 2 X(ピクセル) "), BorderLayout.WEST);
		jPanelDst2x.add(jTextFieldDst2x, BorderLayout.CENTER);
		jTextFieldDst2x.setText("0");
		jPanelDst2y.setLayout(new BorderLayout(0, 0));
		jPanelDst2y.add(new JLabel("変換先 2 Y(ピクセル) "), BorderLayout.WEST);
		jPanelDst2y.add(jTextFieldDst2y, BorderLayout.CENTER);
		jTextFieldDst2y.setText("0");
		jPanelDst3x.setLayout(new BorderLayout(0, 0));
		jPanelDst3x.add(new JLabel("変換先 3 X(ピクセル) "), BorderLayout.WEST);
		jPanelDst3x.add(jTextFieldDst3x, BorderLayout.CENTER);
		jTextFieldDst3x.setText("0");
		jPanelDst3y.setLayout(new BorderLayout(0, 0));
		jPanelDst3y.add(new JLabel("変換先 3 Y(ピクセル) "), BorderLayout.WEST);
		jPanelDst3y.add(jTextFieldDst3y, BorderLayout.CENTER);
		jTextFieldDst3y.setText("0");
		jPanelSection2.setBorder(new TitledBorder(null, "変換先の3点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelDst1x);
		jPanelSection2.add(jPanelDst1y);
		jPanelSection2.add(jPanelDst2x);
		jPanelSection2.add(jPanelDst2y);
		jPanelSection2.add(jPanelDst3x);
		jPanelSection2.add(jPanelDst3y);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveJpg.setLayout(new BorderLayout(0, 0));
		jPanelSaveJpg.add(new JLabel("JPEGファイル出力フォルダ "), BorderLayout.WEST);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jButtonSaveJpg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser gets the same text field that getSaveJpg reads.
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelSaveJpg);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit per call, named by menuName. On read the file is loaded before fields
		// are updated; on write fields are copied in first and the file saved after, so moving
		// either file step across the updateIni calls would apply or save values at the wrong
		// time.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties a field to its stored entry; renaming a key leaves the value saved
		// under the old name unread, and a field left out of this list is neither saved nor
		// restored.
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isRead);
		dialogInit.updateIni(jTextFieldOrg1x, "jTextFieldOrg1x", isRead);
		dialogInit.updateIni(jTextFieldOrg1y, "jTextFieldOrg1y", isRead);
		dialogInit.updateIni(jTextFieldOrg2x, "jTextFieldOrg2x", isRead);
		dialogInit.updateIni(jTextFieldOrg2y, "jTextFieldOrg2y", isRead);
		dialogInit.updateIni(jTextFieldOrg3x, "jTextFieldOrg3x", isRead);
		dialogInit.updateIni(jTextFieldOrg3y, "jTextFieldOrg3y", isRead);
		dialogInit.updateIni(jTextFieldDst1x, "jTextFieldDst1x", isRead);
		dialogInit.updateIni(jTextFieldDst1y, "jTextFieldDst1y", isRead);
		dialogInit.updateIni(jTextFieldDst2x, "jTextFieldDst2x", isRead);
		dialogInit.updateIni(jTextFieldDst2y, "jTextFieldDst2y", isRead);
		dialogInit.updateIni(jTextFieldDst3x, "jTextFieldDst3x", isRead);
		dialogInit.updateIni(jTextFieldDst3y, "jTextFieldDst3y", isRead);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", isRead);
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
	 * JPEGファイル入力フォルダ
	 * @return String
	 */
	String getOpenJpg() {
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * 変換元 1 X(ピクセル)
	 * @return int
	 */
	int getOrg1x() {
		// The field passed checkInt when OK was pressed, so for example "-12" gives -12; the same
		// holds for the other eleven coordinate getters.
		return StringUtil.parseInt(jTextFieldOrg1x.getText());
	}

	/**
	 * 変換元 1 Y(ピクセル)
	 * @return int
	 */
	int getOrg1y() {
		return StringUtil.parseInt(jTextFieldOrg1y.getText());
	}

	/**
	 * 変換元 2 X(ピクセル)
	 * @return int
	 */
	int getOrg2x() {
		return StringUtil.parseInt(jTextFieldOrg2x.getText());
	}

	/**
	 * 変換元 2 Y(ピクセル)
	 * @return int
	 */
	int getOrg2y() {
		return StringUtil.parseInt(jTextFieldOrg2y.getText());
	}

	/**
	 * 変換元 3 X(ピクセル)
	 * @return int
	 */
	int getOrg3x() {
		return StringUtil.parseInt(jTextFieldOrg3x.getText());
	}

	/**
	 * 変換元 3 Y(ピクセル)
	 * @return int
	 */
	int getOrg3y() {
		return StringUtil.parseInt(jTextFieldOrg3y.getText());
	}

	/**
	 * 変換先 1 X(ピクセル)
	 * @return int
	 */
	int getDst1x() {
		return StringUtil.parseInt(jTextFieldDst1x.getText());
	}

	/**
	 * 変換先 1 Y(ピクセル)
	 * @return int
	 */
	int getDst1y() {
		return StringUtil.parseInt(jTextFieldDst1y.getText());
	}

	/**
	 * 変換先 2 X(ピクセル)
	 * @return int
	 */
	int getDst2x() {
		return StringUtil.parseInt(jTextFieldDst2x.getText());
	}

	/**
	 * 変換先 2 Y(ピクセル)
	 * @return int
	 */
	int getDst2y() {
		return StringUtil.parseInt(jTextFieldDst2y.getText());
	}

	/**
	 * 変換先 3 X(ピクセル)
	 * @return int
	 */
	int getDst3x() {
		return StringUtil.parseInt(jTextFieldDst3x.getText());
	}

	/**
	 * 変換先 3 Y(ピクセル)
	 * @return int
	 */
	int getDst3y() {
		return StringUtil.parseInt(jTextFieldDst3y.getText());
	}

	/**
	 * JPEGファイル出力フォルダ
	 * @return String
	 */
	String getSaveJpg() {
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so one OK press shows at most
		// one warning; all twelve coordinates go through checkInt with the same flag.
		if (!SwingUtil.checkString(menuName, "JPEGファイル入力フォルダ", jTextFieldOpenJpg)) {
			return false;
		}
		// Fields are checked one at a time and no point is compared with another, so the default
		// all-zero values pass even though coincident points cannot fix an affine map.
		if (!SwingUtil.checkInt(menuName, "変換元 1 X(ピクセル)", jTextFieldOrg1x, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換元 1 Y(ピクセル)", jTextFieldOrg1y, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換元 2 X(ピクセル)", jTextFieldOrg2x, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換元 2 Y(ピクセル)", jTextFieldOrg2y, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換元 3 X(ピクセル)", jTextFieldOrg3x, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換元 3 Y(ピクセル)", jTextFieldOrg3y, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換先 1 X(ピクセル)", jTextFieldDst1x, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換先 1 Y(ピクセル)", jTextFieldDst1y, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換先 2 X(ピクセル)", jTextFieldDst2x, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換先 2 Y(ピクセル)", jTextFieldDst2y, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換先 3 X(ピクセル)", jTextFieldDst3x, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変換先 3 Y(ピクセル)", jTextFieldDst3y, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "JPEGファイル出力フォルダ", jTextFieldSaveJpg)) {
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
		// Example: parent at (0, 0) sized 1000x800, dialog 500x700; the offset is (250, 50),
		// placing the dialog centred on the parent at (250, 50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: on a 1080-high screen a 700-high dialog may start at most at
		// y=380, so y=500 becomes 380; if the dialog is larger than the screen the bound is
		// negative and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its value so the user can correct
		// the named field.
		if (!checkValid()) {
			return;
		}
		// Saved through the same no-file path the constructor reads with updateIni(true, null), so
		// the next dialog built from this class starts from these points and folders.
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
		// A null return skips the save; otherwise the current fields are written to the chosen
		// file without validation and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Replaces the field values with those in the chosen file; isOK and the default settings
		// stay unchanged until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
