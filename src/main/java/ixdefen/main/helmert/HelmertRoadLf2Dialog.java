/*
 * Collects the settings for building cadastral format 2000 output for roads: four DXF input paths
 * (road extent, blocks, dividing lines, map frame), the first number for map-frame points, and an
 * output folder. The constructor builds the modal layout in jbInit, then loads the default
 * settings through updateIni and packs the window. OK runs checkValid, writes the fields back to
 * the default settings, sets isOK and disposes; Cancel only clears isOK and disposes. The save and
 * open settings buttons move the same fields to or from a chosen file. isOK and the getters read
 * the components' current state, so they report what the fields held when the dialog closed.
 */
package ixdefen.main.helmert;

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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 道路の地籍フォーマット2000作成 の ダイアログ
 */
class HelmertRoadLf2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to every DialogInit in updateIni and the
	 * settings choosers, and as the title passed to SwingUtil for validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that owns the file choosers and the land report passed when settings
	 * are read from or written to an explicit file.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only in processButtonOk, after validation passes and settings are saved; Cancel
	 * and initialize set it back to false.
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
	private final JTextField jTextFieldDxf1 = new JTextField();
	private final JButton jButtonDxf1 = new JButton("選択...");
	private final JPanel jPanelDxf1 = new JPanel();
	private final JTextField jTextFieldDxf2 = new JTextField();
	private final JButton jButtonDxf2 = new JButton("選択...");
	private final JPanel jPanelDxf2 = new JPanel();
	private final JTextField jTextFieldDxf3 = new JTextField();
	private final JButton jButtonDxf3 = new JButton("選択...");
	private final JPanel jPanelDxf3 = new JPanel();
	private final JTextField jTextFieldDxf4 = new JTextField();
	private final JButton jButtonDxf4 = new JButton("選択...");
	private final JPanel jPanelDxf4 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldNumber = new JTextField();
	private final JPanel jPanelNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldLf2 = new JTextField();
	private final JButton jButtonLf2 = new JButton("選択...");
	private final JPanel jPanelLf2 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HelmertRoadLf2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction goes on, so settings are still
		// read and the window still packed with whatever components were added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values go into fields that already exist and can replace
		// defaults set there, such as the "1" in the number field; pack comes last so the window
		// is sized after all content is in place.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks until processButtonOk or processButtonCancel
		// disposes it.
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
				DialogHelp.processHelp("HelmertRoadLf2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// BoxLayout stacks the three titled sections top to bottom at their own preferred heights,
		// so the four-row input section is taller than the one-row sections.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelDxf1.setLayout(new BorderLayout(0, 0));
		jPanelDxf1.add(new JLabel("道路の範囲のDXFファイル "), BorderLayout.WEST);
		jPanelDxf1.add(jTextFieldDxf1, BorderLayout.CENTER);
		jPanelDxf1.add(jButtonDxf1, BorderLayout.EAST);
		jButtonDxf1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser gets this text field and the land frame as owner; getDxf(1) later
				// reads whatever text the field holds.
				DialogOpen.selectOpenDxf(true, jTextFieldDxf1, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxf2.setLayout(new BorderLayout(0, 0));
		jPanelDxf2.add(new JLabel("街区のDXFファイル "), BorderLayout.WEST);
		jPanelDxf2.add(jTextFieldDxf2, BorderLayout.CENTER);
		jPanelDxf2.add(jButtonDxf2, BorderLayout.EAST);
		jButtonDxf2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldDxf2, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxf3.setLayout(new BorderLayout(0, 0));
		jPanelDxf3.add(new JLabel("区切り線のDXFファイル "), BorderLayout.WEST);
		jPanelDxf3.add(jTextFieldDxf3, BorderLayout.CENTER);
		jPanelDxf3.add(jButtonDxf3, BorderLayout.EAST);
		jButtonDxf3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldDxf3, 0, appMediator.getLandFrame());
			}
		});
		jPanelDxf4.setLayout(new BorderLayout(0, 0));
		jPanelDxf4.add(new JLabel("図郭のDXFファイル "), BorderLayout.WEST);
		jPanelDxf4.add(jTextFieldDxf4, BorderLayout.CENTER);
		jPanelDxf4.add(jButtonDxf4, BorderLayout.EAST);
		jButtonDxf4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldDxf4, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four equal rows in the order that getDxf numbers them, 1 for road extent through 4 for
		// map frame.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelDxf1);
		jPanelSection0.add(jPanelDxf2);
		jPanelSection0.add(jPanelDxf3);
		jPanelSection0.add(jPanelDxf4);
		jPanelCenter.add(jPanelSection0);
		jPanelNumber.setLayout(new BorderLayout(0, 0));
		jPanelNumber.add(new JLabel("図郭点の番号の最初の値 "), BorderLayout.WEST);
		jPanelNumber.add(jTextFieldNumber, BorderLayout.CENTER);
		// Default start number; updateIni in the constructor runs later and can replace it.
		jTextFieldNumber.setText("1");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelLf2.setLayout(new BorderLayout(0, 0));
		jPanelLf2.add(new JLabel("地籍フォーマット2000のフォルダ "), BorderLayout.WEST);
		jPanelLf2.add(jTextFieldLf2, BorderLayout.CENTER);
		jPanelLf2.add(jButtonLf2, BorderLayout.EAST);
		jButtonLf2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldLf2, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelLf2);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit per call, named by menuName. On read the file is loaded before the
		// fields are updated; on write the fields are copied in first and the file saved after, so
		// moving either file step across the updateIni calls would apply or save values at the
		// wrong time.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string ties a field to its stored entry; renaming a key leaves the value saved
		// under the old name unread.
		dialogInit.updateIni(jTextFieldDxf1, "jTextFieldDxf1", isRead);
		dialogInit.updateIni(jTextFieldDxf2, "jTextFieldDxf2", isRead);
		dialogInit.updateIni(jTextFieldDxf3, "jTextFieldDxf3", isRead);
		dialogInit.updateIni(jTextFieldDxf4, "jTextFieldDxf4", isRead);
		dialogInit.updateIni(jTextFieldNumber, "jTextFieldNumber", isRead);
		dialogInit.updateIni(jTextFieldLf2, "jTextFieldLf2", isRead);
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
	 * 図郭点の番号の最初の値
	 * @return int
	 */
	int getNumber() {
		// checkValid has already required a positive integer when OK was pressed, so for example
		// "10" yields 10.
		return StringUtil.parseInt(jTextFieldNumber.getText());
	}

	/**
	 * 地籍フォーマット2000のフォルダ
	 * @return String
	 */
	String getLf2() {
		return jTextFieldLf2.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, so one OK press shows at most
		// one warning; the number uses checkPositiveInt while every path uses checkString.
		if (!SwingUtil.checkString(menuName, "道路の範囲のDXFファイル(入力)", jTextFieldDxf1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "街区のDXFファイル(入力)", jTextFieldDxf2)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "区切り線のDXFファイル(入力)", jTextFieldDxf3)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "図郭のDXFファイル(入力)", jTextFieldDxf4)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "図郭点の番号の最初の値", jTextFieldNumber, false)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地籍フォーマット2000のフォルダ(出力)", jTextFieldLf2)) {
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
		// Example: parent at (100, 50) sized 800x600, dialog 400x300; the offset is (200, 150),
		// giving (300, 200), the dialog's top-left when centred on the parent.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: on a 1920-wide screen a 400-wide dialog may start at most at
		// x=1520, so x=1900 becomes 1520; a dialog wider than the screen makes the upper bound
		// negative and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its value, so the user can correct
		// the field named in the warning.
		if (!checkValid()) {
			return;
		}
		// Saved through the same no-file path that the constructor reads with updateIni(true,
		// null), so the next dialog built from this class starts from these values.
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

	/**
	 * 番号のDXFファイル名
	 * @param id 1:道路の範囲 2:街区 3:区切り線 4:図郭
	 * @return String
	 */
	String getDxf(int id) {
		// Ids follow the order of the input rows; any other id, such as 0 or 5, is logged through
		// ErrorLog and returns null.
		switch (id) {
		case 1:
			return jTextFieldDxf1.getText();
		case 2:
			return jTextFieldDxf2.getText();
		case 3:
			return jTextFieldDxf3.getText();
		case 4:
			return jTextFieldDxf4.getText();
		default:
			ErrorLog.println("HelmertRoadLf2Dialog::getDxf id=" + id);
			return null;
		}
	}
}
