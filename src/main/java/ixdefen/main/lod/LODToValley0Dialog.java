/*
 * Modal dialog that collects the inputs for building valley cross-sections from an LOD. The inputs
 * are an LOD file, a valley axis line given as DXF or as a shapefile, and three distances in
 * metres: station spacing, height above the valley bottom, and the terrain search width across the
 * valley. It also takes output folders for CSV and shapefiles. A caller calls initialize, shows
 * the dialog, checks isOK, then reads the getters. Values are loaded from the stored settings
 * under the menu name at construction. They are saved back on OK, and they can be written to or
 * read from a user-chosen file.
 */
package ixdefen.main.lod;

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
 * LODから谷の横断 の ダイアログ
 */
class LODToValley0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * OK sets this to true only after validation, and Cancel sets it to false; closing the window
	 * any other way keeps the previous value, so initialize must run before each showing.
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
	private final JTextField jTextFieldOpenLod = new JTextField();
	private final JButton jButtonOpenLod = new JButton("選択...");
	private final JPanel jPanelOpenLod = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldStationPitch = new JTextField();
	private final JPanel jPanelStationPitch = new JPanel();
	private final JTextField jTextFieldHeightFromBottom = new JTextField();
	private final JPanel jPanelHeightFromBottom = new JPanel();
	private final JTextField jTextFieldSearchWidth = new JTextField();
	private final JPanel jPanelSearchWidth = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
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
	LODToValley0Dialog(String menuName, AppMediator appMediator) {
		// jbInit sets the default values (pitch 10.0, height 5.0, width 100.0). updateIni(true,
		// null) then replaces them with stored settings, and pack sizes the window last. If jbInit
		// throws, the stack trace is printed and construction continues.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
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
				DialogHelp.processHelp("LODToValley0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenLod.setLayout(new BorderLayout(0, 0));
		jPanelOpenLod.add(new JLabel("LOD(.lod) "), BorderLayout.WEST);
		jPanelOpenLod.add(jTextFieldOpenLod, BorderLayout.CENTER);
		jPanelOpenLod.add(jButtonOpenLod, BorderLayout.EAST);
		jButtonOpenLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the picked LOD path into jTextFieldOpenLod; the file is only
				// read later by whatever uses getOpenLod.
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenLod, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("谷の軸線のDXF "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// selectOpenDxf and selectOpenShp take the text field second and the integer
				// third, the reverse of the order used by selectOpenLod above.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("谷の軸線のシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The grid has 3 rows to match the three input panels added below; adding a row here also
		// requires changing this count.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenLod);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelOpenShp);
		jPanelCenter.add(jPanelSection0);
		jPanelStationPitch.setLayout(new BorderLayout(0, 0));
		jPanelStationPitch.add(new JLabel("測点の間隔(m) "), BorderLayout.WEST);
		jPanelStationPitch.add(jTextFieldStationPitch, BorderLayout.CENTER);
		jTextFieldStationPitch.setText("10.0");
		jPanelHeightFromBottom.setLayout(new BorderLayout(0, 0));
		jPanelHeightFromBottom.add(new JLabel("谷底からの高さ(m) "), BorderLayout.WEST);
		jPanelHeightFromBottom.add(jTextFieldHeightFromBottom, BorderLayout.CENTER);
		jTextFieldHeightFromBottom.setText("5.0");
		jPanelSearchWidth.setLayout(new BorderLayout(0, 0));
		jPanelSearchWidth.add(new JLabel("横断方向に地形を参照する幅(m) "), BorderLayout.WEST);
		jPanelSearchWidth.add(jTextFieldSearchWidth, BorderLayout.CENTER);
		jTextFieldSearchWidth.setText("100.0");
		jPanelSection1.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The grid has 3 rows, one for each of the three distance fields.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelStationPitch);
		jPanelSection1.add(jPanelHeightFromBottom);
		jPanelSection1.add(jPanelSearchWidth);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is false here, where the single-file choosers in the other
				// dialogs pass true; the label describes this path as a folder.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイルの保存フォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The grid has 2 rows, matching the CSV and shapefile output panels.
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
		// Reading happens before the field transfer and saving after it, so one list of updateIni
		// calls serves both directions. Each key string ties a text field to its stored entry, so
		// a changed key no longer matches values saved under the old key.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenLod, "jTextFieldOpenLod", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldStationPitch, "jTextFieldStationPitch", isRead);
		dialogInit.updateIni(jTextFieldHeightFromBottom, "jTextFieldHeightFromBottom", isRead);
		dialogInit.updateIni(jTextFieldSearchWidth, "jTextFieldSearchWidth", isRead);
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
	 * LOD(.lod)
	 * @return String
	 */
	String getOpenLod() {
		return jTextFieldOpenLod.getText();
	}

	/**
	 * 谷の軸線のDXF
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 谷の軸線のシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		// checkValid does not check the axis DXF or shapefile path, so either getter can return an
		// empty string; callers must work out which axis source was given.
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 測点の間隔(m)
	 * @return double
	 */
	double getStationPitch() {
		// The three distance getters return validated positive numbers only after OK; after Cancel
		// they parse the raw text as it stands.
		return StringUtil.parseDouble(jTextFieldStationPitch.getText());
	}

	/**
	 * 谷底からの高さ(m)
	 * @return double
	 */
	double getHeightFromBottom() {
		return StringUtil.parseDouble(jTextFieldHeightFromBottom.getText());
	}

	/**
	 * 横断方向に地形を参照する幅(m)
	 * @return double
	 */
	double getSearchWidth() {
		return StringUtil.parseDouble(jTextFieldSearchWidth.getText());
	}

	/**
	 * CSVの保存フォルダ
	 * @return String
	 */
	String getSaveCsv() {
		// The output folders are not validated either, so this getter and getSaveShp may return
		// empty strings even after OK.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * シェープファイルの保存フォルダ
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
		// Only the LOD path and the three distances are checked, in screen order, stopping at the
		// first failure. Each SwingUtil check shows its own warning.
		if (!SwingUtil.checkString(menuName, "LOD(.lod)", jTextFieldOpenLod)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "測点の間隔(m)", jTextFieldStationPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "谷底からの高さ(m)", jTextFieldHeightFromBottom)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横断方向に地形を参照する幅(m)", jTextFieldSearchWidth)) {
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
		// Centring example: parent at (100,100) sized 800x600 and dialog sized 400x300 gives an
		// offset of (200,150), so the dialog is placed at (300,250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The dialog is clamped so its right and bottom edges stay on screen; Math.max with 0 wins
		// when the dialog is larger than the screen, keeping its top-left corner visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so invalid values are neither saved nor accepted and the dialog
		// stays open.
		if (!checkValid()) {
			return;
		}
		// The default settings are saved before the flag is set, so the next construction of this
		// dialog starts from the accepted values.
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
		// Only the chosen file is written; the default settings are unchanged and no validation
		// runs, so values not yet checked can be saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace all eight fields without any check; they are only validated when
		// OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
