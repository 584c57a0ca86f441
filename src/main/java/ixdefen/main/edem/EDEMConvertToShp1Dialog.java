/*
 * Modal Swing dialog that gathers the settings for writing a shapefile of coverage polygons from
 * an E-DEM input folder: the folder, three text values (CHIIKI, KEISOKU_F, KEISOKU_T), the output
 * shapefile, and an optional KML folder gated by a checkbox. The constructor builds the components
 * with jbInit and then fills them through updateIni(true, file). A single key per component inside
 * updateIni serves both loading and saving. OK validates two paths, saves to the default settings,
 * sets isOK and disposes, after which the caller reads isOK and the getters.
 */
package ixdefen.main.edem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * EDEMConvertToShp1Dialog クラスは、
 * E-DEMフォルダから標高データ整備範囲ポリゴンの
 * シェープファイルを出力するための設定ダイアログです。
 */
class EDEMConvertToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used for the title, as the settings key in DialogInit, in validation messages and by the
	 * settings file choosers; classNameAction is only handed to DialogInit.
	 */
	private String menuName;
	private String classNameAction;

	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after validation and saving; Cancel and initialize()
	 * reset it to false.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenEdem = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenEdem = new JButton();
	private final JPanel jPanelOpenEdem = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JCheckBox jCheckBoxSaveKml = new JCheckBox("");
	private final JButton jButtonSaveKml = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelString_KEISOKU_F = new JPanel();
	private final JTextField jTextFieldString_KEISOKU_F = new JTextField();
	private final JPanel jPanelString_CHIIKI = new JPanel();
	private final JTextField jTextFieldString_CHIIKI = new JTextField();
	private final JPanel jPanelString_KEISOKU_T = new JPanel();
	private final JTextField jTextFieldString_KEISOKU_T = new JTextField();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction アクションクラス識別名
	 * @param file 設定の読み込み元ファイル（nullの場合は既定の設定）
	 * @param appMediator MainFrameへの仲介クラス
	 */
	EDEMConvertToShp1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(
			menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// jbInit must run before updateIni, because updateIni reads and writes the components that
		// jbInit lays out. If jbInit throws, the stack trace is printed and loading still runs.
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// iniファイルから読み込み
		updateIni(true, file);
	}

	private void jbInit()  throws Exception {
		this.getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks until dispose(), so the caller can read isOK and
		// the getters straight after showing the dialog.
		this.setModal(true);

		// ---------------------
		// 出力シェープファイル
		// ---------------------

		// 左寄せ
		jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);

		// 選択ボタン
		jButtonSaveShp.setText("選択...");
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(
					true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高データ整備範囲ポリゴンのシェープファイル（出力ファイル）",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// --------------
		// レイアウト
		// --------------
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);


		// --------------------------------------
		// レイアウト----- GridLayout(9, 1, 0, 0)
		// --------------------------------------
		// GridLayout(int rows, int cols, int hgap, int vgap)
		// rows=行、cols=列です。
		// hgap、vgapは余白のピクセル指定ですがゼロです。

		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));

		// 入力E-DEMフォルダ(①)
		jButtonOpenEdem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenEdem(
					false, jTextFieldOpenEdem, appMediator.getLandFrame());
			}
		});
		jButtonOpenEdem.setText("選択...");

		// 左寄せ
		jTextFieldOpenEdem.setHorizontalAlignment(JTextField.LEFT);

		// 入力E-DEMフォルダ
		jPanelOpenEdem.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5mDEM、E-DEM(.edem)入力フォルダ",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenEdem.setLayout(borderLayout3);

		// centerに要素、eastにボタン
		jPanelOpenEdem.add(jTextFieldOpenEdem, BorderLayout.CENTER);
		jPanelOpenEdem.add(jButtonOpenEdem, BorderLayout.EAST);

		// ①－１　5mDEM等グリッドデータのフォルダを指定
		jPanelCenter.add(jPanelOpenEdem);

		// An empty label acts as a blank spacer row in the grid.
		jPanelCenter.add(jLabelSpace0);

		// ②地区ID、CHIIKI (R03GC002)
		jPanelString_CHIIKI.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地区ID、CHIIKI（例R03GC002）",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelString_CHIIKI);
		// Zero rows lets the row count grow while the three columns stay fixed, so the single text
		// field fills only the left third of the panel's width.
		jPanelString_CHIIKI.setLayout(new GridLayout(0, 3, 0, 0));

		// Initial text; updateIni in the constructor runs afterwards and may overwrite it with a
		// saved value.
		jTextFieldString_CHIIKI.setText("R03GC002");

		// 左寄せ
		jTextFieldString_CHIIKI.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldString_CHIIKI.setColumns(10);
		jPanelString_CHIIKI.add(jTextFieldString_CHIIKI);

		// ③計測開始日、KEISOKU_F (20180719)
		jPanelString_KEISOKU_F.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "計測開始日、KEISOKU_F、例「20180719」",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelString_KEISOKU_F);
		jPanelString_KEISOKU_F.setLayout(new GridLayout(0, 3, 0, 0));

		jTextFieldString_KEISOKU_F.setText("20180719");

		// 左寄せ
		jTextFieldString_KEISOKU_F.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldString_KEISOKU_F.setColumns(10);
		jPanelString_KEISOKU_F.add(jTextFieldString_KEISOKU_F);

		// ④計測終了日、KEISOKU_T (20180727)
		jPanelString_KEISOKU_T.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "計測終了日、KEISOKU_T、例「20180727」",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelString_KEISOKU_T);
		jPanelString_KEISOKU_T.setLayout(new GridLayout(0, 3, 0, 0));

		jTextFieldString_KEISOKU_T.setText("20180727");

		// 左寄せ
		jTextFieldString_KEISOKU_T.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldString_KEISOKU_T.setColumns(10);
		jPanelString_KEISOKU_T.add(jTextFieldString_KEISOKU_T);

		jPanelCenter.add(jLabelSpace1);

		// 出力シェープファイル
		jPanelCenter.add(jPanelSaveShp);

		// （画面下部）
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		//--- （画面左右センター） ---
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// Although added after jPanelCenter is placed in the content pane, this spacer still
		// becomes the eighth grid row, ahead of the KML panel.
		jPanelCenter.add(jLabelSpace2);

		// ⑤KML(.kml)出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用
		jPanelSaveKml.setBorder(
			new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML(.kml)出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用",
			TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());

		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);

		// Each toggle re-applies updateEnabled, so the KML path field and its button follow the
		// checkbox state.
		jCheckBoxSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(
					false, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});

		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);

		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		//  ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is the class name as a literal, so it must be changed by hand if
				// the class is renamed.
				DialogHelp.processHelp("EDEMConvertToShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}


	/**
	 * iniファイルから設定を読み込み、またはiniファイルへ設定を保存します。
	 * @param load 読み込み時、true
	 * @param file 設定ファイル（nullの場合は既定の設定）
	 */
	void updateIni(boolean load, File file) {

		// A fresh DialogInit is built on every call, keyed by menuName and classNameAction.
		DialogInit init = new DialogInit(menuName, classNameAction);

		// Loading reads the default settings when file is null, otherwise the chosen file, with
		// problems passed to the land report.
		if (load) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}

		// ①入力E-DEMフォルダ
		init.updateIni(jTextFieldOpenEdem, "jTextFieldOpenEdem", load);
		// ②地区ID(CHIIKI、例R03GC002)
		init.updateIni(this.jTextFieldString_CHIIKI, "jTextFieldString_CHIIKI" , load);
		// ③計測開始日(KEISOKU_F、例20180719)
		init.updateIni(this.jTextFieldString_KEISOKU_F, "jTextFieldString_KEISOKU_F" , load);
		// ④計測終了日(KEISOKU_T、例20180727)
		init.updateIni(this.jTextFieldString_KEISOKU_T, "jTextFieldString_KEISOKU_T" , load);

		// 出力シェープファイル
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", load);

		// ⑤KML出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用
		init.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", load);
		init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);

		//----------------
		// ファイルに保存
		//----------------
		if (!load) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		//--------------------------------------------
		// コンポーネントの活性、非活性に関する更新処理
		//--------------------------------------------
		else {
			updateEnabled();
		}
	}

	//--------------------------------------------------------------------------
	// コンポーネントの活性、非活性に関する更新処理
	//--------------------------------------------------------------------------
	private void updateEnabled() {

		// KML出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用
		boolean b = jCheckBoxSaveKml.isSelected();
		// Only enabled and disabled; the text in the field is kept when the checkbox is cleared.
		jTextFieldSaveKml.setEnabled(b);
		jButtonSaveKml.setEnabled(b);

	}

	/**
	 * ダイアログ設定をレポートします。
	 * @param reportable レポートインターフェース
	 */
	void reportDialog(Reportable reportable) {

		//--- ソース ----
		// ①入力E-DEMフォルダ
		reportable.report(Reportable.REPORT, " EDEM(.edem)入力フォルダ = " + jTextFieldOpenEdem.getText());
		// ②地区ID(CHIIKI、例R03GC002)
		reportable.report(Reportable.REPORT, " 地区ID日 = " + jTextFieldString_CHIIKI.getText());
		// ③計測開始日(KEISOKU_F、例20180719)
		reportable.report(Reportable.REPORT, " 計測開始日 = " + jTextFieldString_KEISOKU_F.getText());
		// ④計測終了日(KEISOKU_T、例20180727)
		reportable.report(Reportable.REPORT, " 計測終了日 = " + jTextFieldString_KEISOKU_T.getText());

		//--- 出力 ----
		// 出力シェープファイル
		reportable.report(Reportable.REPORT, " 出力シェープファイル = " + jTextFieldSaveShp.getText());

		//--- 確認用 ---
		// ⑤KML出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用
		if (jCheckBoxSaveKml.isSelected()) {
			reportable.report(Reportable.REPORT, " KML出力フォルダ = " + jTextFieldSaveKml.getText());
		}
	}

	/**
	 * ダイアログの初期化を行います。
	 */
	void initialize() {
		// コンポーネントの活性、非活性に関する更新処理
		updateEnabled();
		// Resets the result so that a dialog shown again does not keep an earlier OK.
		isOK = false;
	}

	/**
	 * 文字列を検証します。
	 * @return 正しければtrue
	 */
	private boolean checkValid() {
		// ①入力E-DEMフォルダ
		if (!SwingUtil.checkString(
			menuName, "E-DEM(.edem)入力フォルダ", jTextFieldOpenEdem)) {
			return false;
		}
		// 出力シェープファイル
		if (!SwingUtil.checkString(
			menuName, "XML出力フォルダ", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}


	//----------------------
	// 外部のメソッド----
	//----------------------

	/**
	 * 「OK」ボタンの選択取得します。
	 *
	 * @return 「OK」ボタンが選択された場合true
	 */
	boolean isOK() {
		return isOK;
	}

	//---------- ソース ------------

	/**
	 * ①入力E-DEMフォルダを取得します。
	 * @return  ①入力E-DEMフォルダ
	 */
	String getOpenEdem() {
		return jTextFieldOpenEdem.getText();
	}

	/**
	 * ②地区ID(CHIIKI)を取得します。
	 * @return ②地区ID(CHIIKI)
	 */
	String getString_CHIIKI() {
		return jTextFieldString_CHIIKI.getText();
	}

	/**
	 * ③計測開始日(KEISOKU_F)を取得します。
	 * @return ③計測開始日(KEISOKU_F)
	 */
	String getString_KEISOKU_F() {
		return this.jTextFieldString_KEISOKU_F.getText();
	}


	/**
	 * ④計測終了日(KEISOKU_T)を取得します。
	 * @return ④計測終了日(KEISOKU_T)
	 */
	String getString_KEISOKU_T() {
		return this.jTextFieldString_KEISOKU_T.getText();
	}

	//----------- 出力 ----------

	/**
	 * 出力シェープファイルを取得します。
	 * @return 出力シェープファイル
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	//---------------------------
	// ⑤KML出力フォルダ、三次メッシュ単位別、Polygonを出力、確認用
	//---------------------------
	boolean isSaveKml() {
		// Callers use this to decide whether getSaveKml matters, since getSaveKml returns the
		// field text whatever the checkbox state.
		return jCheckBoxSaveKml.isSelected();
	}

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * ダイアログを画面中央に移動します。
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {

		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();

		// ダイアログの位置設定
		Point location = frame.getLocation();
		// Centers the dialog over the frame. Example: a frame at (100,50) sized 800x600 and a
		// dialog of 400x300 shift the point by (200,150), giving (300,200).
		location.translate(
			(frameSize.width - dialogSize.width) / 2,
			(frameSize.height - dialogSize.height) / 2);
		// Clamps so the dialog stays on screen. On a 1920-wide screen, x=300 stays 300, while a
		// frame at x=-300 gives -100, which becomes 0. If the dialog is wider than the screen, min
		// gives a negative value and max pins it to 0.
		location.x = Math.max(
			0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(
			0, Math.min(location.y, screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	// 「OK」ボタン押下
	private void processButtonOk() {
		// On invalid input the method returns without disposing, so the dialog stays open for
		// correction.
		if (!checkValid()) {
			return;
		}
		// ダイアログの設定保存
		updateIni(false, null);
		isOK = true;
		// ダイアログを消去
		dispose();
	}

	// 「キャンセル」ボタン押下
	private void processButtonCancel() {
		// Cancel closes without saving, so the default settings keep their previous values.
		isOK = false;
		// ダイアログを消去
		dispose();
	}

	// 「設定を保存」ボタン押下
	private void processButtonInitSave() {
		// A null result skips the save; otherwise the current values are written to the chosen
		// file, not to the defaults.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	// 「設定を開く」ボタン押下
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading through updateIni's load branch also refreshes the enabled state of the KML
			// controls.
			updateIni(true, file);
		}
	}
}
