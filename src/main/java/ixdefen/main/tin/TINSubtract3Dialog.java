/*
 * Builds a modal Swing dialog that collects what a TIN triangle replacement needs: old and new TIN
 * text folders, a polygon shapefile bounding the replacement area, several DXF, shapefile and TIN
 * outputs, a DM data folder, a class code, a map level and a coordinate precision choice. The
 * constructor lays out the components in jbInit and then loads the last stored values through
 * updateIni, which also refreshes which optional outputs are enabled. OK validates three required
 * inputs, stores the current values through DialogInit, sets isOK and disposes; the caller then
 * reads isOK and the getters. Two more buttons save or load the same values to or from a file the
 * user picks.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ＴＩＮ入替ダイアログクラスです。
 * 
 */

class TINSubtract3Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Result flag read by the caller once the modal dialog has closed. processButtonOk sets it to
	 * true only after validation and saving succeed; initialize and Cancel reset it to false.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenTinOld = new JTextField();

	private final JTextField jTextFieldSaveTinOld = new JTextField();

	private final JTextField jTextFieldSaveTinNew = new JTextField();

	private final JTextField jTextFieldOpenTinNew = new JTextField();

	private final JTextField jTextFieldSaveTinMerge = new JTextField();

	/**
	 * Class code text. jbInit fills in 9999, but the constructor's updateIni call can then replace
	 * it with a stored value. getClassCodeOpen parses it to an int.
	 */
	private final JTextField jTextFieldClassCodeOpen = new JTextField();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOk = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();

	private final BorderLayout borderLayout1 = new BorderLayout();

	private final JPanel jPanelSaveTinOld = new JPanel();

	private final JButton jButtonSaveTinOld = new JButton();

	private final BorderLayout bl_jPanelSaveTinOld = new BorderLayout();

	private final JPanel jPanelMapLevel = new JPanel();

	private final BorderLayout bl_jPanelOpenTinOld = new BorderLayout();

	private final JPanel jPanelOpenTinOld = new JPanel();

	private final JButton jButtonOpenTinOld = new JButton();

	private final BorderLayout bl_jPanelSaveTinMerge = new BorderLayout();

	private final JPanel jPanelSaveTinMerge = new JPanel();

	private final JButton jButtonSaveTinMerge = new JButton();

	/**
	 * Supplies the parent frame for every file picker, and the report object used when settings
	 * are read from or written to a file the user chose.
	 */
	private AppMediator appMediator;

	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();

	private final JRadioButton jRadioButtonMapLevel2500Four = new JRadioButton();

	private final JButton jButtonSaveTinNew = new JButton();

	private final BorderLayout bl_jPanelSaveTinNew = new BorderLayout();

	private final JPanel jPanelSaveTinNew = new JPanel();

	private final JRadioButton jRadioButtonMapLevel2500 = new JRadioButton();

	private final JPanel jPanelDecimalPlace = new JPanel();

	private final JRadioButton jRadioButtonDecimalPlaceDefault = new JRadioButton();

	private final JRadioButton jRadioButtonDecimalPlaceMilli = new JRadioButton();

	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

	private final JPanel jPanelClassCodeOpen = new JPanel();

	private final JPanel jPanelOpenTinNew = new JPanel();

	private final JButton jButtonOpenTinNew = new JButton();

	private final BorderLayout bl_jPanelOpenTinNew = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JButton jButtonHelp = new JButton("ヘルプ");// ヘルプ

	private final JTextField jTextFieldOpenDm = new JTextField();

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace5 = new JLabel("");

	private final JPanel jPanelSaveDxf = new JPanel();

	private final JTextField jTextFieldSaveDxf = new JTextField();

	private final JButton jButtonSaveDxf = new JButton();

	private final JLabel jLabelSpace1 = new JLabel("");

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelOpenShp = new JPanel();

	private final JTextField jTextFieldOpenShpPolygon = new JTextField();

	private final JButton jButtonOpenShpPolygon = new JButton();

	private final JLabel jLabelSpace4 = new JLabel("");

	private final JLabel jLabelSpace3 = new JLabel("");

	private final JPanel jPanelSaveShpNewPolygon = new JPanel();

	private final JTextField jTextFieldSaveShpNewPolygon = new JTextField();

	private final JButton jButtonSaveShpNewPolygon = new JButton();

	/**
	 * Blank filler row in the central grid, like the jLabelSpace fields. Removing any of these
	 * changes the component count that the 20-row grid in jbInit is sized for.
	 */
	private final JLabel label = new JLabel("");

	/**
	 * When cleared, getSaveShpPolygon returns null instead of the text, and updateEnabled disables
	 * the matching text field and picker button.
	 */
	private final JCheckBox jjCheckBoxSaveShpNewPolygon = new JCheckBox("");

	private final JPanel jPanelSaveDxfNewLine = new JPanel();

	private final JTextField jTextFieldSaveDxfNewLine = new JTextField();

	/**
	 * When cleared, getSaveDxfNewLine returns null instead of the text, and updateEnabled disables
	 * the matching text field and picker button.
	 */
	private final JCheckBox jCheckBoxSaveDxfNewLine = new JCheckBox("");

	private final JButton jButtonSaveDxfNewLine = new JButton();

	/**
	 * コンストラクタです。
	 * 
	 */
	TINSubtract3Dialog(String title, AppMediator appMediator) {
		// No owner window is passed here, so the only centring over the application frame is what
		// setLocationToCenter does.
		super();

		this.setTitle(title);
		this.appMediator = appMediator;

		// An exception from jbInit is only printed. The dialog is still built with whatever
		// components were added before the failure, and the settings load below still runs.
		try {
			jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// 画面初期化
		updateIni(true, null);
	}

	/**
	 * コンポーネントの初期化をします。
	 * 
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, the dialog makes the caller's setVisible(true) block until dispose. Closing
		// from the title bar disposes without touching isOK.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// The grid has exactly 20 rows, matching the 20 components added to jPanelCenter below
		// (input and output panels plus blank spacer labels). With a nonzero row count, GridLayout
		// derives the number of columns from the number of components. Adding a 21st component
		// without raising this value would therefore split the layout into two columns.
		jPanelCenter.setLayout(new GridLayout(20, 1, 0, 0));
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this fixed key, regardless of the title passed to the
				// constructor.
				DialogHelp.processHelp("TINSubtract3Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldOpenTinOld.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenTinOld);
		jPanelOpenTinOld.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "旧TIN(.txt)（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTinOld.setLayout(bl_jPanelOpenTinOld);
		jButtonOpenTinOld.setText("選択...");
		jButtonOpenTinOld.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each picker receives the text field that shows the path, and takes its parent
				// frame from appMediator. appMediator must therefore be non-null by the time any
				// picker button is pressed.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinOld, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinOld.add(jTextFieldOpenTinOld, BorderLayout.CENTER);
		jPanelOpenTinOld.add(jButtonOpenTinOld, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jTextFieldOpenTinNew.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenTinNew);
		jPanelOpenTinNew.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "新TIN(.txt)（入力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTinNew.setLayout(bl_jPanelOpenTinNew);
		jButtonOpenTinNew.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinNew, 1, appMediator.getLandFrame());
			}
		});
		jButtonOpenTinNew.setText("選択...");
		jPanelOpenTinNew.add(jTextFieldOpenTinNew, BorderLayout.CENTER);
		jPanelOpenTinNew.add(jButtonOpenTinNew, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelOpenShp.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"TINの三角形を入れ替える範囲ポリゴンのシェープファイル（入力ファイル）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout());
		jTextFieldOpenShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShpPolygon, BorderLayout.CENTER);
		jButtonOpenShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenShpPolygon.setText("選択...");
		jPanelOpenShp.add(jButtonOpenShpPolygon, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		jButtonSaveTinOld.setText("選択...");
		jButtonSaveTinOld.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinOld, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"指定された入替範囲と、旧TINの三角形に沿った入替範囲のDXF出力ファイル",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		// Rows appear in the order of the jPanelCenter.add calls, not the order in which
		// components are configured. For example, jButtonSaveTinOld is wired before the DXF panel,
		// but its panel is added after it.
		jPanelCenter.add(jPanelSaveTinOld);
		jPanelSaveTinOld.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "旧TIN(.txt)ファイル出力フォルダ（入替範囲外）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTinOld.setLayout(bl_jPanelSaveTinOld);
		jTextFieldSaveTinOld.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinOld.add(jTextFieldSaveTinOld, BorderLayout.CENTER);
		jPanelSaveTinOld.add(jButtonSaveTinOld, BorderLayout.EAST);
		jTextFieldSaveTinNew.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTinNew.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTinNew, 1, appMediator.getLandFrame());
			}
		});
		jPanelCenter.add(jLabelSpace3);
		jPanelSaveDxfNewLine.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"入替範囲内の新TINを作るための、輪郭線の線分のDXF（出力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfNewLine);
		jPanelSaveDxfNewLine.setLayout(new BorderLayout());
		jTextFieldSaveDxfNewLine.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxfNewLine.add(jTextFieldSaveDxfNewLine, BorderLayout.CENTER);
		jCheckBoxSaveDxfNewLine.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveDxfNewLine.add(jCheckBoxSaveDxfNewLine, BorderLayout.WEST);
		jButtonSaveDxfNewLine.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfNewLine, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfNewLine.setText("選択...");
		jPanelSaveDxfNewLine.add(jButtonSaveDxfNewLine, BorderLayout.EAST);
		jPanelSaveShpNewPolygon.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"入替範囲内の新TINを作るための、ほぼ三角形のポリゴンのシェープファイル（出力フォルダ）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShpNewPolygon);
		jPanelSaveShpNewPolygon.setLayout(new BorderLayout());
		jTextFieldSaveShpNewPolygon.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShpNewPolygon.add(jTextFieldSaveShpNewPolygon, BorderLayout.CENTER);
		jButtonSaveShpNewPolygon.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpNewPolygon, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShpNewPolygon.setText("選択...");
		jPanelSaveShpNewPolygon.add(jButtonSaveShpNewPolygon, BorderLayout.EAST);
		jjCheckBoxSaveShpNewPolygon.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveShpNewPolygon.add(jjCheckBoxSaveShpNewPolygon, BorderLayout.WEST);
		jButtonSaveTinNew.setText("選択...");
		jPanelCenter.add(jPanelSaveTinNew);
		jPanelSaveTinNew.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "新TIN(.txt)ファイル出力フォルダ（入替範囲内）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTinNew.setLayout(bl_jPanelSaveTinNew);
		jPanelSaveTinNew.add(jTextFieldSaveTinNew, BorderLayout.CENTER);
		jPanelSaveTinNew.add(jButtonSaveTinNew, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace4);
		jPanelCenter.add(jPanelSaveTinMerge);
		jPanelSaveTinMerge.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"合併TIN(.txt)ファイル出力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTinMerge.setLayout(bl_jPanelSaveTinMerge);
		jButtonSaveTinMerge.setText("選択...");
		jButtonSaveTinMerge
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveTxt(false, jTextFieldSaveTinMerge, 2, appMediator.getLandFrame());
					}
				});
		jTextFieldSaveTinMerge.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTinMerge.add(jTextFieldSaveTinMerge, BorderLayout.CENTER);
		jPanelSaveTinMerge.add(jButtonSaveTinMerge, BorderLayout.EAST);
		jPanelCenter.add(label);
		// This panel and its button are locals, not fields. Afterwards only jTextFieldOpenDm is
		// reachable, for updateIni and getOpenDm.
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"\u0044\u004d\u30c7\u30fc\u30bf\u30d5\u30a1\u30a4\u30eb\u5165\u529b\u30d5\u30a9\u30eb\u30c0 \uff08\u4fee\u6b63\u7bc4\u56f2\u306e\u9762(E1)\u3068\u7dda(E2)\u3092\u53c2\u7167\uff09",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout());
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenDm, BorderLayout.CENTER);
		final JButton button = new JButton();
		button.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jPanelClassCodeOpen);
		jPanelClassCodeOpen.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "修正範囲の面(E1)線(E2)の分類コード", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// A four-column grid holding a single field, so the class code box takes a quarter of the
		// row width.
		jPanelClassCodeOpen.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldClassCodeOpen.setText("9999");
		jTextFieldClassCodeOpen.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelClassCodeOpen.add(jTextFieldClassCodeOpen);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"旧TIN(.txt)のファイル名の地図情報レベル", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Default choice before the stored settings are loaded. The ButtonGroup below keeps at
		// most one of the two map-level options selected, and updateIni may replace this choice.
		jRadioButtonMapLevel2500Four.setSelected(true);
		jRadioButtonMapLevel2500Four.setText("2500を4分割");
		jRadioButtonMapLevel2500Four
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jRadioButtonMapLevel2500.setText("2500");
		jRadioButtonMapLevel2500.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500Four);
		jPanelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500);
		// The plain 2500 option is added before the four-way split option, so it is shown first
		// even though the split option is the default.
		jPanelMapLevel.add(jRadioButtonMapLevel2500);
		jPanelMapLevel.add(jRadioButtonMapLevel2500Four);
		jPanelCenter.add(jPanelMapLevel);
		jPanelCenter.add(jPanelDecimalPlace);
		jPanelDecimalPlace.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"新TIN(.txt)の座標の小数点以下の有効桁数", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The pressed icon is loaded as a class resource relative to AppMediator's package, and is
		// shown only while the button is held down.
		jRadioButtonDecimalPlaceDefault.setPressedIcon(new ImageIcon(AppMediator.class.getResource("closeFile.gif")));
		jRadioButtonDecimalPlaceDefault.setSelected(true);
		jRadioButtonDecimalPlaceDefault.setText("DMに合わせる");
		jRadioButtonDecimalPlaceMilli.setText("ミリメートル");
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlaceDefault);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlaceMilli);
		jPanelDecimalPlace.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelDecimalPlace.add(jRadioButtonDecimalPlaceDefault);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlaceMilli);
		jPanelCenter.add(jLabelSpace5);
	}

	/**
	 * 初期ファイルを変更します。
	 * 
	 * 画面の値より初期値を変更します。
	 * 
	 * @param init
	 *            画面の値を設定する場合は、<code>true</code>
	 *            初期値を画面の値へ変更します。初期値を設定する場合は、<code>false</code>
	 *            画面の値を初期値へ変更します。
	 */
	private void updateIni(boolean init, File fileSave) {

		// A fresh DialogInit keyed by the dialog title is created on every call. The title given
		// to the constructor therefore decides which stored settings are used, and two dialogs
		// with the same title share them.
		DialogInit dialogInit = new DialogInit(getTitle());

		// When loading, the file is read before the per-component transfers below. Without a
		// chosen file the default store is read; with one, the file is read together with the land
		// report.
		if (init) {
			if (fileSave == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileSave.getAbsolutePath(),appMediator.getLandReport());
			}
		}

		// Each component is paired with a key string equal to its field name. The stored values
		// are linked to these keys, not to the Java names, so changing a key string loses the
		// previously saved value for that component. Both radio buttons of each group are stored
		// as separate entries.
		dialogInit.updateIni(jTextFieldOpenTinOld, "jTextFieldOpenTinOld", init);
		dialogInit.updateIni(jTextFieldOpenTinNew, "jTextFieldOpenTinNew", init);
		dialogInit.updateIni(jTextFieldOpenShpPolygon,
				"jTextFieldOpenShpPolygon", init);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", init);
		dialogInit.updateIni(jTextFieldSaveTinOld, "jTextFieldSaveTinOld", init);
		dialogInit.updateIni(jCheckBoxSaveDxfNewLine, "jCheckBoxSaveDxfNewLine", init);
		dialogInit.updateIni(jTextFieldSaveDxfNewLine,
				"jTextFieldSaveDxfNewLine", init);
		dialogInit.updateIni(jjCheckBoxSaveShpNewPolygon,
				"jjCheckBoxSaveShpNewPolygon", init);
		dialogInit.updateIni(jTextFieldSaveShpNewPolygon,
				"jTextFieldSaveShpNewPolygon", init);
		dialogInit.updateIni(jTextFieldSaveTinNew, "jTextFieldSaveTinNew", init);
		dialogInit.updateIni(jTextFieldSaveTinMerge, "jTextFieldSaveTinMerge", init);
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", init);
		dialogInit.updateIni(jTextFieldClassCodeOpen,
				"jTextFieldClassCodeOpen", init);
		dialogInit.updateIni(jRadioButtonMapLevel2500, "jRadioButtonMapLevel2500",
				init);
		dialogInit.updateIni(jRadioButtonMapLevel2500Four,
				"jRadioButtonMapLevel2500Four", init);
		dialogInit.updateIni(jRadioButtonDecimalPlaceDefault,
				"jRadioButtonDecimalPlaceDefault", init);
		dialogInit.updateIni(jRadioButtonDecimalPlaceMilli,
				"jRadioButtonDecimalPlaceMilli", init);

		// When saving, the write happens only after every component has been transferred. When
		// loading, updateEnabled runs last, so the optional output fields are enabled to match the
		// checkboxes just restored.
		if (!init) {
			if (fileSave == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileSave.getAbsolutePath(),appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * 画面のイネーブルを更新します。
	 */
	private void updateEnabled() {

		// Each checkbox gates its own text field and picker button. For example, clearing the
		// shapefile checkbox greys out both of its controls, and getSaveShpPolygon then returns
		// null. Only these two checkboxes affect enabled state here.
		boolean isOk1 = jjCheckBoxSaveShpNewPolygon.isSelected();
		jTextFieldSaveShpNewPolygon.setEnabled(isOk1);
		jButtonSaveShpNewPolygon.setEnabled(isOk1);

		boolean isOk4 = jCheckBoxSaveDxfNewLine.isSelected();
		jTextFieldSaveDxfNewLine.setEnabled(isOk4);
		jButtonSaveDxfNewLine.setEnabled(isOk4);
	}

	/**
	 * ダイアログの初期化をします。
	 * 
	 */
	void initialize() {
		// Resets the result flag so that a reused dialog instance does not report an earlier OK.
		// Call it before showing the dialog again.
		isOK = false;
	}

	/**
	 * ダイアログのエントリのチェックをします。
	 * 
	 * @return 正しい場合は、<code>true</code> エラーの場合は、<code>false</code>
	 */
	private boolean checkValid() {

		// Stops at the first failing field, in this order: old TIN folder, new TIN folder, polygon
		// shapefile. The dialog title and a field label are passed to SwingUtil.checkString along
		// with each field. No output location, DM folder or class code is checked here.
		if (!SwingUtil.checkString(getTitle(), "旧TIN(.txt)ファイルのフォルダ(入力)",
				jTextFieldOpenTinOld)) {
			return false;
		}

		if (!SwingUtil.checkString(getTitle(), "新TIN(.txt)ファイルのフォルダ(入力)",
				jTextFieldOpenTinNew)) {
			return false;
		}

		if (!SwingUtil.checkString(getTitle(),
				"TINの三角形を入れ替える範囲ポリゴンのシェープファイル",
				jTextFieldOpenShpPolygon)) {
			return false;
		}

		return true;
	}

	/**
	 * ＯＫボタンが押されたかを応答します。
	 * 
	 * @return ＯＫボタンが押された場合は、<code>true</code> キャンセルが押された場合は、<code>false</code>
	 */
	boolean isOK() {
		// Meaningful only after the modal dialog has closed; until OK succeeds it stays false once
		// initialize has been called.
		return isOK;
	}

	/**
	 * @return openTinOld を戻します。
	 */
	String getOpenTinOld() {
		// Returns the raw text as typed or loaded, with no trimming or path check; the other plain
		// getters below work the same way.
		return jTextFieldOpenTinOld.getText();
	}

	/**
	 * @return openTinNew を戻します。
	 */
	String getOpenTinNew() {
		return jTextFieldOpenTinNew.getText();
	}

	/**
	 * @return openShpPolygon を戻します。
	 */
	String getOpenShpPolygon() {
		return jTextFieldOpenShpPolygon.getText();
	}

	/**
	 * @return saveDxf を戻します。
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * @return saveTinOld を戻します。
	 */
	String getSaveTinOld() {
		return jTextFieldSaveTinOld.getText();
	}

	/**
	 * ほぼ三角形のポリゴンのシェープファイルの出力フォルダを戻します。
	 * 
	 * @return ほぼ三角形のポリゴンのシェープファイルの出力フォルダ 出さない場合 null
	 */
	String getSaveShpPolygon() {
		// Returns null rather than the text when the checkbox is cleared, so callers must test for
		// null. When the box is checked but the field is empty, an empty string comes back
		// instead.
		if (jjCheckBoxSaveShpNewPolygon.isSelected()) {
			return jTextFieldSaveShpNewPolygon.getText();
		} else {
			return null;
		}
	}

	/**
	 * @return DXF輪郭線出力フォルダを戻します。出さない場合 null
	 */
	String getSaveDxfNewLine() {
		if (jCheckBoxSaveDxfNewLine.isSelected()) {
			return jTextFieldSaveDxfNewLine.getText();
		} else {
			return null;
		}
	}

	/**
	 * @return 新TINの出力フォルダを戻します。
	 */
	String getSaveTinNew() {
		return jTextFieldSaveTinNew.getText();
	}

	/**
	 * @return 合併TINの出力フォルダを戻します。
	 */
	String getSaveTinMerge() {
		return jTextFieldSaveTinMerge.getText();
	}

	/**
	 * @return DMデータフォルダを戻します。
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * @return 修正範囲の面線の分類コードを戻します。
	 */
	int getClassCodeOpen() {
		// The raw text is parsed by StringUtil.parseInt. Nothing in this dialog checks the field
		// first, so for non-numeric text the result is whatever that method returns.
		return StringUtil.parseInt(jTextFieldClassCodeOpen.getText());
	}

	/**
	 * @return 地図情報レベルが２５００を４分割したものか否かを戻します。
	 */
	boolean isMapLevel2500Four() {
		// Returns false when the plain 2500 option is selected, because both options belong to one
		// ButtonGroup.
		return jRadioButtonMapLevel2500Four.isSelected();
	}

	/**
	 * @return 座標の有効桁数がＤＭ準拠か否かを戻します。
	 */
	boolean isDecimalPlaceDefault() {
		// Exactly one of this and isDecimalPlaceMilli is true once a choice is selected, since
		// both share buttonGroupDecimalPlace.
		return jRadioButtonDecimalPlaceDefault.isSelected();
	}

	/**
	 * @return 座標の有効桁数がミリメートルか否かを戻します。
	 */
	boolean isDecimalPlaceMilli() {
		return jRadioButtonDecimalPlaceMilli.isSelected();
	}

	/**
	 * 画面中心を親画面に合わせます。
	 * 
	 * @param laf
	 *            親画面
	 */
	void setLocationToCenter(JFrame laf) {
		// Uses the dialog's current size, so call it after the dialog has been sized. laf must be
		// non-null.
		Dimension dimSize1 = getSize();
		Dimension dimSize2 = laf.getSize();
		Dimension dimSize3 = getToolkit().getScreenSize();
		Point ptPosition = laf.getLocation();
		// Moves the parent's top-left corner so that both centres line up. Example: a parent of
		// 1000x800 at (100,50) and a dialog of 400x300 give an offset of (300,250), so the dialog
		// goes to (400,300).
		ptPosition.translate((dimSize2.width - dimSize1.width) / 2,
				(dimSize2.height - dimSize1.height) / 2);
		// Clamps the dialog onto the screen. On a 1920x1080 screen the example point (400,300)
		// stays, since min(400,1520) is 400 and min(300,780) is 300. A dialog wider than the
		// screen gives a negative bound, which max(0, ...) turns into 0.
		ptPosition.x = Math.max(0, Math.min(ptPosition.x, dimSize3.width
				- getSize().width));
		ptPosition.y = Math.max(0, Math.min(ptPosition.y, dimSize3.height
				- getSize().height));
		setLocation(ptPosition.x, ptPosition.y);
	}

	/**
	 * ＯＫボタンが押された時の処理をします。
	 * 
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged, so the user can correct it.
		// Settings are stored before isOK is set and before dispose ends the modal wait, so a
		// caller that sees true knows the values were already saved.
		if (!checkValid()) {
			return;
		}
		updateIni(false,null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押された時の処理をします。
	 * 
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor saves, so edits made in this session are dropped, and the
		// next dialog loads the last stored values.
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written. Otherwise the
		// current screen values go to the chosen file rather than the default store, and the
		// dialog stays open.
		File file = DialogInit.getFileSave(getTitle(),this);
		if (file != null) {
			updateIni(false,file);
		}
	}

	private void processButtonInitOpen() {
		// Loads values from the chosen file into the components and refreshes the enabled states
		// through updateIni. A null file leaves the screen unchanged.
		File file = DialogInit.getFileOpen(getTitle(),this);
		if (file != null) {
			updateIni(true,file);
		}
	}
}
