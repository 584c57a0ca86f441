/*
 * Collects the inputs for measuring valley width and depth from a TIN text file in a modal dialog:
 * a DXF of valley-bottom lines, the TIN file, a height above the valley bottom, a station spacing,
 * a count of crossings between frontage/depth lines and contours, and CSV and shapefile output
 * folders. The constructor builds the components and then loads the last saved settings into them
 * through updateIni. The caller calls initialize, positions and shows the dialog, then reads isOK
 * and the getters. OK validates the inputs, saves all seven fields to the default settings file
 * and sets the flag; Cancel only clears it.
 */
package ixdefen.main.dxf;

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
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から深さと幅 の ダイアログ
 */
class DXFTinTxtToValley0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only through a valid OK press; closing the window leaves it unchanged, so
	 * callers clear it with initialize before each showing.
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
	 * Holds the path as text; the chooser button is given this field, and getOpenDxfValley reads
	 * only its text, so a typed path and a chosen one are treated alike.
	 */
	private final JTextField jTextFieldOpenDxfValley = new JTextField();
	private final JButton jButtonOpenDxfValley = new JButton("選択...");
	private final JPanel jPanelOpenDxfValley = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldHeightFromBottom = new JTextField();
	private final JPanel jPanelHeightFromBottom = new JPanel();
	private final JTextField jTextFieldStationPitch = new JTextField();
	private final JPanel jPanelStationPitch = new JPanel();
	private final JTextField jTextFieldIntersectionCount = new JTextField();
	private final JPanel jPanelIntersectionCount = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Both output fields may be left empty; checkValid checks neither of them, and the getters
	 * return the text as it stands, empty included.
	 */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFTinTxtToValley0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building the components is only printed; the constructor still loads
			// settings and packs.
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values, file paths included, overwrite the defaults; pack
		// comes last so the size fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only once OK or Cancel has disposed the
		// dialog.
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
				DialogHelp.processHelp("DXFTinTxtToValley0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxfValley.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfValley.add(new JLabel("谷底の線のDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxfValley.add(jTextFieldOpenDxfValley, BorderLayout.CENTER);
		jPanelOpenDxfValley.add(jButtonOpenDxfValley, BorderLayout.EAST);
		jButtonOpenDxfValley.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The landing frame from the mediator is passed as the chooser's owner; the chosen
				// path is delivered through the text field argument.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfValley, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)ファイル "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(true, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxfValley);
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelHeightFromBottom.setLayout(new BorderLayout(0, 0));
		jPanelHeightFromBottom.add(new JLabel("谷底からの高さ(m) "), BorderLayout.WEST);
		jPanelHeightFromBottom.add(jTextFieldHeightFromBottom, BorderLayout.CENTER);
		// The defaults 10.0, 10.0 and 2 are set before the constructor loads saved settings, which
		// may replace them.
		jTextFieldHeightFromBottom.setText("10.0");
		jPanelStationPitch.setLayout(new BorderLayout(0, 0));
		jPanelStationPitch.add(new JLabel("測点の間隔(m) "), BorderLayout.WEST);
		jPanelStationPitch.add(jTextFieldStationPitch, BorderLayout.CENTER);
		jTextFieldStationPitch.setText("10.0");
		jPanelIntersectionCount.setLayout(new BorderLayout(0, 0));
		jPanelIntersectionCount.add(new JLabel("間口・奥行の線と等高線の交差数 "), BorderLayout.WEST);
		jPanelIntersectionCount.add(jTextFieldIntersectionCount, BorderLayout.CENTER);
		jTextFieldIntersectionCount.setText("2");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelHeightFromBottom);
		jPanelSection1.add(jPanelStationPitch);
		jPanelSection1.add(jPanelIntersectionCount);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("幅と深さのCSVファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output choosers pass false where the input choosers pass true, and each is
				// handed its own text field.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイルのフォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		// The section title states that an empty field means no output; this dialog itself
		// enforces nothing about it.
		jPanelSection2.setBorder(new TitledBorder(null, "出力（空の場合は出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveShp);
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
		// A new DialogInit keyed by the menu name is made on each call; when reading, the file is
		// loaded before the components are updated, and when writing, it is saved only after every
		// component has been copied.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call copies in either direction, chosen by isRead; each string key names the
		// stored entry for its component, so reads and writes must use identical keys. Input and
		// output paths are stored too, so reopening restores the earlier file choices.
		dialogInit.updateIni(jTextFieldOpenDxfValley, "jTextFieldOpenDxfValley", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldHeightFromBottom, "jTextFieldHeightFromBottom", isRead);
		dialogInit.updateIni(jTextFieldStationPitch, "jTextFieldStationPitch", isRead);
		dialogInit.updateIni(jTextFieldIntersectionCount, "jTextFieldIntersectionCount", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
	 * 谷底の線のDXFファイル
	 * @return String
	 */
	String getOpenDxfValley() {
		return jTextFieldOpenDxfValley.getText();
	}

	/**
	 * TIN(.txt)ファイル
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 谷底からの高さ(m)
	 * @return double
	 */
	double getHeightFromBottom() {
		// Parsed from the current text on each call, so read it after isOK is true, when
		// checkValid has already required a positive number.
		return StringUtil.parseDouble(jTextFieldHeightFromBottom.getText());
	}

	/**
	 * 測点の間隔(m)
	 * @return double
	 */
	double getStationPitch() {
		// Same rule as the height: parsed on each call, and checked as positive only on OK.
		return StringUtil.parseDouble(jTextFieldStationPitch.getText());
	}

	/**
	 * 間口・奥行の線と等高線の交差数
	 * @return int
	 */
	int getIntersectionCount() {
		// Read as an integer through parseInt; checkValid runs checkPositiveInt on the same field
		// before OK can succeed.
		return StringUtil.parseInt(jTextFieldIntersectionCount.getText());
	}

	/**
	 * 幅と深さのCSVファイルのフォルダ
	 * @return String
	 */
	String getSaveCsv() {
		// Returned as typed, with no trimming and no check, so callers must handle an empty
		// string.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * シェープファイルのフォルダ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, so only one warning appears at
		// a time: if both the DXF path and the station spacing fail, only the DXF path warning is
		// shown. Input paths get checkString only; whether the files exist is not tested here.
		if (!SwingUtil.checkString(menuName, "谷底の線のDXFファイル(入力)", jTextFieldOpenDxfValley)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル(入力)", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "谷底からの高さ(m)", jTextFieldHeightFromBottom)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "測点の間隔(m)", jTextFieldStationPitch)) {
			return false;
		}
		// The only integer check; the extra false argument is passed through to checkPositiveInt
		// unchanged.
		if (!SwingUtil.checkPositiveInt(menuName, "間口・奥行の線と等高線の交差数", jTextFieldIntersectionCount, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (0, 0) sized 1000x700, dialog 500x400, so the point moves by (250,
		// 150); a dialog 2000 wide on a 1920-wide screen gives min(250, -80) = -80, which max
		// raises to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The inner min keeps the right and bottom edges on screen; the outer max wins when the
		// dialog is larger than the screen, pinning it to the left or top edge.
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
		// Settings are saved only after validation passes, so a rejected input is never written to
		// the default settings file.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel, and the components keep whatever the user typed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when no file is returned; saving to a chosen file neither closes the
		// dialog nor sets the flag.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file overwrites all seven fields but leaves the OK flag and the default
		// settings file untouched.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
