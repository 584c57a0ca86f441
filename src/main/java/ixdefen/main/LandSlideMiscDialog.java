/*
 * Builds a modal dialog for general cleanup options: changing one point classification code to
 * another, changing one line classification code to another, and either deleting elements with
 * code 9999 or turning them into breaklines. The constructor lays out the controls with defaults
 * and then loads the stored settings over them. Validation shows its warnings, and the settings
 * file reports its messages, through the shared appMediator. OK validates, saves the settings,
 * sets isOK and disposes; Cancel only clears isOK. After the dialog closes, the getters read the
 * controls live and parse the text fields on each call.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 共通処理 の ダイアログ
 */
class LandSlideMiscDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Used for the report object when reading or saving a chosen settings file and for the warning
	 * dialog in checkValid, so the constructor must assign it before anything else can call those
	 * methods.
	 */
	private AppMediator appMediator;

	/**
	 * Set only by the OK and Cancel handlers and by initialize; it stays false if the window is
	 * closed without pressing a button.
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
	private final JCheckBox jCheckBoxChangePointCode = new JCheckBox("点の分類コードを変更する");
	private final JTextField jTextFieldPointCodeSrc = new JTextField();
	private final JPanel jPanelPointCodeSrc = new JPanel();
	private final JTextField jTextFieldPointCodeDst = new JTextField();
	private final JPanel jPanelPointCodeDst = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxChangePolylineCode = new JCheckBox("線の分類コードを変更する");
	private final JTextField jTextFieldPolylineCodeSrc = new JTextField();
	private final JPanel jPanelPolylineCodeSrc = new JPanel();
	private final JTextField jTextFieldPolylineCodeDst = new JTextField();
	private final JPanel jPanelPolylineCodeDst = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxDelete9999 = new JCheckBox("分類コード9999の要素を削除する");
	private final JCheckBox jCheckBox9999ToBreakline = new JCheckBox("「変位線」を「ブレークライン」に変更する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classCodeCountPolyline 分類コード毎の2次元の線の数
	 * @param classCodeCountPolylineSub 分類コード毎の3次元の線の数
	 * @param classCodeCountPoint 分類コード毎の点の数
	 * @param classCodeCountPointSub 分類コード毎の非表示の点の数
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	LandSlideMiscDialog(String menuName, int[] classCodeCountPolyline, int[] classCodeCountPolylineSub, int[] classCodeCountPoint, int[] classCodeCountPointSub, JFrame frame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		// Assigned before updateIni runs below, because loading or saving a chosen file calls
		// appMediator.getLandReport().
		this.appMediator = appMediator;
		// A failure while building the layout is printed and then ignored, so the settings are
		// still loaded and the window is still packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the "0" code defaults and the unticked
		// checkboxes; if the order were swapped, the defaults would always win.
		updateIni(true, null);
		// Sizes the window to the final contents of the three sections.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so other windows get no input until dispose is called.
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
				DialogHelp.processHelp("LandSlideMiscDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelPointCodeSrc.setLayout(new BorderLayout(0, 0));
		jPanelPointCodeSrc.add(new JLabel("変更前の分類コード "), BorderLayout.WEST);
		jPanelPointCodeSrc.add(jTextFieldPointCodeSrc, BorderLayout.CENTER);
		// Each source and target code field starts at "0", which passes the integer checks in
		// checkValid.
		jTextFieldPointCodeSrc.setText("0");
		jPanelPointCodeDst.setLayout(new BorderLayout(0, 0));
		jPanelPointCodeDst.add(new JLabel("変更後の分類コード "), BorderLayout.WEST);
		jPanelPointCodeDst.add(jTextFieldPointCodeDst, BorderLayout.CENTER);
		jTextFieldPointCodeDst.setText("0");
		jPanelSection0.setBorder(new TitledBorder(null, "点の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the enabling checkbox, then the source code field and the target code field
		// below it.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxChangePointCode);
		jPanelSection0.add(jPanelPointCodeSrc);
		jPanelSection0.add(jPanelPointCodeDst);
		jPanelCenter.add(jPanelSection0);
		jPanelPolylineCodeSrc.setLayout(new BorderLayout(0, 0));
		jPanelPolylineCodeSrc.add(new JLabel("変更前の分類コード "), BorderLayout.WEST);
		jPanelPolylineCodeSrc.add(jTextFieldPolylineCodeSrc, BorderLayout.CENTER);
		jTextFieldPolylineCodeSrc.setText("0");
		jPanelPolylineCodeDst.setLayout(new BorderLayout(0, 0));
		jPanelPolylineCodeDst.add(new JLabel("変更後の分類コード "), BorderLayout.WEST);
		jPanelPolylineCodeDst.add(jTextFieldPolylineCodeDst, BorderLayout.CENTER);
		jTextFieldPolylineCodeDst.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "線の分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxChangePolylineCode);
		jPanelSection1.add(jPanelPolylineCodeSrc);
		jPanelSection1.add(jPanelPolylineCodeDst);
		jPanelCenter.add(jPanelSection1);
		// The two 9999 options are independent checkboxes rather than a button group, so both can
		// be ticked at once; checkValid is what rejects that combination.
		jPanelSection2.setBorder(new TitledBorder(null, "分類コード9999", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jCheckBoxDelete9999);
		jPanelSection2.add(jCheckBox9999ToBreakline);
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
		// One helper keyed by the menu name handles both directions: when isRead is true the
		// listed calls copy file values into the controls, and when it is false they copy the
		// controls out.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A file chosen with "設定を開く" is read by its absolute path, and its messages go to
				// the application report rather than to a fresh report object.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every control has a fixed key that is used both for reading and for saving; renaming a
		// key means a value saved earlier under the old key is no longer restored.
		dialogInit.updateIni(jCheckBoxChangePointCode, "jCheckBoxChangePointCode", isRead);
		dialogInit.updateIni(jTextFieldPointCodeSrc, "jTextFieldPointCodeSrc", isRead);
		dialogInit.updateIni(jTextFieldPointCodeDst, "jTextFieldPointCodeDst", isRead);
		dialogInit.updateIni(jCheckBoxChangePolylineCode, "jCheckBoxChangePolylineCode", isRead);
		dialogInit.updateIni(jTextFieldPolylineCodeSrc, "jTextFieldPolylineCodeSrc", isRead);
		dialogInit.updateIni(jTextFieldPolylineCodeDst, "jTextFieldPolylineCodeDst", isRead);
		dialogInit.updateIni(jCheckBoxDelete9999, "jCheckBoxDelete9999", isRead);
		dialogInit.updateIni(jCheckBox9999ToBreakline, "jCheckBox9999ToBreakline", isRead);
		// The file is written only after all eight controls have been copied in, so a saved file
		// always holds a full set of values.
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
	 * @param classCodeCountPolyline 分類コード毎の2次元の線の数
	 * @param classCodeCountPolylineSub 分類コード毎の3次元の線の数
	 * @param classCodeCountPoint 分類コード毎の点の数
	 * @param classCodeCountPointSub 分類コード毎の非表示の点の数
	 */
	void initialize(int[] classCodeCountPolyline, int[] classCodeCountPolylineSub, int[] classCodeCountPoint, int[] classCodeCountPointSub) {
		// Only the result flag is reset; the four count arrays are accepted but do not change any
		// control, and field values from the last run remain.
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
	 * 点の分類コードを変更する の場合true
	 * @return boolean
	 */
	boolean isChangePointCode() {
		return jCheckBoxChangePointCode.isSelected();
	}

	/**
	 * 変更前の分類コード
	 * @return int
	 */
	int getPointCodeSrc() {
		// The text is parsed on every call; checkValid ensures it was an integer when OK was
		// pressed, but edits made after that are not checked again.
		return StringUtil.parseInt(jTextFieldPointCodeSrc.getText());
	}

	/**
	 * 変更後の分類コード
	 * @return int
	 */
	int getPointCodeDst() {
		return StringUtil.parseInt(jTextFieldPointCodeDst.getText());
	}

	/**
	 * 線の分類コードを変更する の場合true
	 * @return boolean
	 */
	boolean isChangePolylineCode() {
		return jCheckBoxChangePolylineCode.isSelected();
	}

	/**
	 * 変更前の分類コード
	 * @return int
	 */
	int getPolylineCodeSrc() {
		return StringUtil.parseInt(jTextFieldPolylineCodeSrc.getText());
	}

	/**
	 * 変更後の分類コード
	 * @return int
	 */
	int getPolylineCodeDst() {
		return StringUtil.parseInt(jTextFieldPolylineCodeDst.getText());
	}

	/**
	 * 分類コード9999の要素を削除する の場合true
	 * @return boolean
	 */
	boolean isDelete9999() {
		return jCheckBoxDelete9999.isSelected();
	}

	/**
	 * 「変位線」を「ブレークライン」に変更する の場合true
	 * @return boolean
	 */
	boolean is9999ToBreakline() {
		return jCheckBox9999ToBreakline.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The four code fields are checked in screen order, and the first failure stops the check.
		// They are checked even when the matching change checkbox is not ticked.
		if (!SwingUtil.checkInt(menuName, "変更前の分類コード", jTextFieldPointCodeSrc, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変更後の分類コード", jTextFieldPointCodeDst, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変更前の分類コード", jTextFieldPolylineCodeSrc, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "変更後の分類コード", jTextFieldPolylineCodeDst, true)) {
			return false;
		}
		// Deleting code 9999 elements and converting them to breaklines cannot both be applied, so
		// ticking both boxes is reported through appMediator and blocks OK.
		if (jCheckBoxDelete9999.isSelected() && jCheckBox9999ToBreakline.isSelected()) {
			appMediator.showWarningDialog(menuName, "分類コード9999の削除と変更は同時にできません");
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
		// Moves the parent's top-left corner by half the size difference. Example: parent at (0,
		// 0), size 1000x700, dialog 400x300, gives (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps x to the range 0 to screen width minus dialog width. When the dialog is wider
		// than the screen, the upper bound is negative and max forces 0, which keeps the left edge
		// on screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The default settings are written only on a valid OK, so a cancelled run never changes
		// the next defaults.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel, and the controls keep whatever the user typed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the controls without validation; they are checked only when OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
