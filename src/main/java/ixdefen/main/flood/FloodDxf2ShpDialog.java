/*
 * Builds and runs a modal dialog that collects the settings for a DXF-to-shapefile conversion: one
 * input path, two hatch options and one output path. The constructor builds the controls, loads
 * the last saved values into them through DialogInit, then packs. A caller clears the result with
 * initialize and shows the dialog, which blocks until OK or Cancel disposes it; the caller then
 * reads isOK and the getters. OK validates both paths, writes the current values back to the
 * default settings, sets the flag and disposes; Cancel only disposes.
 */
package ixdefen.main.flood;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 塗りつぶしDXFからシェープファイル の ダイアログ
 */
class FloodDxf2ShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to every DialogInit, validation and settings-file chooser call, so all of them work
	 * under this one name.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes; only processButtonOk sets it
	 * true, while initialize and Cancel reset it.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JCheckBox jCheckBoxConvertHatch = new JCheckBox("ハッチも変換する");
	private final JCheckBox jCheckBoxNoHole = new JCheckBox("ハッチの穴を作らず、各境界を個別のポリゴンにする");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FloodDxf2ShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed and construction goes on, so
		// loading settings and packing still run on whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Stored values are read only after jbInit has created every control, so they are applied
		// on top of the defaults set there, such as the pre-checked hatch box; pack comes last so
		// the size fits the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until a button disposes the dialog, and
		// isOK can be read right after it returns.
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
				DialogHelp.processHelp("FloodDxf2ShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("塗りつぶしDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is handed the text field to fill; the path is not checked here, only
				// later when OK calls checkValid.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jCheckBoxConvertHatch.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for the three components added below; adding a row without raising this count
		// makes GridLayout spread the components into an extra column.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jCheckBoxConvertHatch);
		jPanelSection0.add(jCheckBoxNoHole);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShp);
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
		// A new DialogInit is made per call, so nothing carries over between calls. When reading,
		// the file is loaded before the controls are updated; when writing, the controls are
		// copied in first and the file is saved last, and swapping either order would use stale
		// values. A null file selects the default settings, and a non-null one an explicit file.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string pairs one control with its stored entry in both directions; renaming a
		// key means settings saved earlier no longer reach that control.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jCheckBoxConvertHatch, "jCheckBoxConvertHatch", isRead);
		dialogInit.updateIni(jCheckBoxNoHole, "jCheckBoxNoHole", isRead);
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
		// Call before each showing, since otherwise isOK still holds the result of an earlier OK.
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
	 * 塗りつぶしDXFファイル
	 * @return String
	 */
	String getDxfName() {
		// Reads the live field after the dialog closes, so the value is whatever the user left
		// there; it has passed checkValid only when isOK is true.
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * ハッチも変換する の場合true
	 * @return boolean
	 */
	boolean isConvertHatch() {
		return jCheckBoxConvertHatch.isSelected();
	}

	/**
	 * ハッチの穴を作らず、各境界を個別のポリゴンにする の場合true
	 * @return boolean
	 */
	boolean isNoHole() {
		return jCheckBoxNoHole.isSelected();
	}

	/**
	 * シェープファイル
	 * @return String
	 */
	String getShpName() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both paths are required regardless of the checkboxes; the first failing check returns at
		// once, so the output path is not examined when the input path fails.
		if (!SwingUtil.checkString(menuName, "塗りつぶしDXFファイル", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル", jTextFieldSaveShp)) {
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
		// Moves the parent's corner by half the size difference. Example: parent at (100, 50)
		// sized 800x600 and dialog 400x300 gives (100 + 200, 50 + 150) = (300, 200). This relies
		// on the size set by pack in the constructor.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: with a 1920-wide screen and the parent at x 1700, x would be 1900
		// and becomes 1920 - 400 = 1520; if the dialog is wider than the screen the upper bound
		// turns negative and max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns early, leaving the dialog open and isOK unchanged. The default
		// settings are written only on a valid OK, before the flag is set and the dialog disposed.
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
		// Cancel writes nothing, so edits made while the dialog was open are not stored in the
		// default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result skips the write entirely; passing null on to updateIni would instead write
		// the default settings.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null result skips the read; passing null on would reload the default settings over the
		// current values.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
