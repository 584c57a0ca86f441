/*
 * Modal dialog that collects the settings for building a results-map DXF: nineteen numbered CSV
 * inputs (id 90 is a folder), an optional sheet-boundary DXF, a minimum area, a layer-99 outline
 * flag, and the output DXF and log text paths. The constructor lays out the components in jbInit,
 * then fills them from the default settings store through updateIni(true, null), then packs.
 * Because the dialog is modal, showing it blocks until OK or Cancel disposes it. After that, isOK
 * and the getters still read the field values held by the disposed instance. OK validates the
 * fields and writes them back to the default store before closing; Cancel closes without writing.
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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 成果図用DXF作成 の ダイアログ
 */
class HelmertCsv2DxfDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for three things: the window title, the section name given to every DialogInit, and the
	 * title of the validation warnings in checkValid.
	 */
	private String menuName;
	/**
	 * Read only when needed: the parent frame for each file chooser at click time, and the land
	 * report passed when a named settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation and saving succeed. Cancel
	 * and initialize reset it to false. Closing the window any other way leaves whatever value it
	 * already had.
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
	 * Each CSV row is a text field, a chooser button and a row panel. The number in the field name
	 * is the id that getCsvName accepts, so renaming a field without updating that switch and the
	 * ini key breaks both.
	 */
	private final JTextField jTextFieldCsv10 = new JTextField();
	private final JButton jButtonCsv10 = new JButton("選択...");
	private final JPanel jPanelCsv10 = new JPanel();
	private final JTextField jTextFieldCsv11 = new JTextField();
	private final JButton jButtonCsv11 = new JButton("選択...");
	private final JPanel jPanelCsv11 = new JPanel();
	private final JTextField jTextFieldCsv12 = new JTextField();
	private final JButton jButtonCsv12 = new JButton("選択...");
	private final JPanel jPanelCsv12 = new JPanel();
	private final JTextField jTextFieldCsv13 = new JTextField();
	private final JButton jButtonCsv13 = new JButton("選択...");
	private final JPanel jPanelCsv13 = new JPanel();
	private final JTextField jTextFieldCsv14 = new JTextField();
	private final JButton jButtonCsv14 = new JButton("選択...");
	private final JPanel jPanelCsv14 = new JPanel();
	private final JTextField jTextFieldCsv21 = new JTextField();
	private final JButton jButtonCsv21 = new JButton("選択...");
	private final JPanel jPanelCsv21 = new JPanel();
	private final JTextField jTextFieldCsv22 = new JTextField();
	private final JButton jButtonCsv22 = new JButton("選択...");
	private final JPanel jPanelCsv22 = new JPanel();
	private final JTextField jTextFieldCsv23 = new JTextField();
	private final JButton jButtonCsv23 = new JButton("選択...");
	private final JPanel jPanelCsv23 = new JPanel();
	private final JTextField jTextFieldCsv24 = new JTextField();
	private final JButton jButtonCsv24 = new JButton("選択...");
	private final JPanel jPanelCsv24 = new JPanel();
	private final JTextField jTextFieldCsv30 = new JTextField();
	private final JButton jButtonCsv30 = new JButton("選択...");
	private final JPanel jPanelCsv30 = new JPanel();
	private final JTextField jTextFieldCsv40 = new JTextField();
	private final JButton jButtonCsv40 = new JButton("選択...");
	private final JPanel jPanelCsv40 = new JPanel();
	private final JTextField jTextFieldCsv50 = new JTextField();
	private final JButton jButtonCsv50 = new JButton("選択...");
	private final JPanel jPanelCsv50 = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldCsv61 = new JTextField();
	private final JButton jButtonCsv61 = new JButton("選択...");
	private final JPanel jPanelCsv61 = new JPanel();
	private final JTextField jTextFieldCsv62 = new JTextField();
	private final JButton jButtonCsv62 = new JButton("選択...");
	private final JPanel jPanelCsv62 = new JPanel();
	private final JTextField jTextFieldCsv63 = new JTextField();
	private final JButton jButtonCsv63 = new JButton("選択...");
	private final JPanel jPanelCsv63 = new JPanel();
	private final JTextField jTextFieldCsv64 = new JTextField();
	private final JButton jButtonCsv64 = new JButton("選択...");
	private final JPanel jPanelCsv64 = new JPanel();
	private final JTextField jTextFieldCsv70 = new JTextField();
	private final JButton jButtonCsv70 = new JButton("選択...");
	private final JPanel jPanelCsv70 = new JPanel();
	private final JTextField jTextFieldCsv80 = new JTextField();
	private final JButton jButtonCsv80 = new JButton("選択...");
	private final JPanel jPanelCsv80 = new JPanel();
	/**
	 * This row holds a folder path, not a CSV file. It is the only CSV row whose chooser is opened
	 * with false as its first argument.
	 */
	private final JTextField jTextFieldCsv90 = new JTextField();
	private final JButton jButtonCsv90 = new JButton("選択...");
	private final JPanel jPanelCsv90 = new JPanel();
	/**
	 * An empty value here is allowed; the row label says the whole area is then used.
	 */
	private final JTextField jTextFieldSheetDxf = new JTextField();
	private final JButton jButtonSheetDxf = new JButton("選択...");
	private final JPanel jPanelSheetDxf = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Text parsed by getArea. It starts as 1.0 in jbInit, and the settings read in the constructor
	 * can replace that.
	 */
	private final JTextField jTextFieldArea = new JTextField();
	private final JPanel jPanelArea = new JPanel();
	private final JCheckBox jCheckBoxLayer99 = new JCheckBox("レイヤ99に使った範囲の外形を出力する");
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldOutputDxf = new JTextField();
	private final JButton jButtonOutputDxf = new JButton("選択...");
	private final JPanel jPanelOutputDxf = new JPanel();
	private final JTextField jTextFieldOutputTxt = new JTextField();
	private final JButton jButtonOutputTxt = new JButton("選択...");
	private final JPanel jPanelOutputTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HelmertCsv2DxfDialog(String menuName, AppMediator appMediator) {
		// menuName is stored before jbInit and updateIni run, because both read it.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Any exception from building the layout is printed and swallowed. The constructor
			// then carries on and loads settings into whatever components were set up.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading happens after jbInit so that saved values replace the defaults set there, such
		// as the 1.0 area.
		updateIni(true, null);
		// pack runs last, so the preferred sizes account for the loaded path text.
		// setLocationToCenter relies on the resulting getSize.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) does not return until a button handler calls dispose.
		setModal(true);
		// The five south buttons only delegate. Their logic is in the processButton methods and in
		// DialogHelp.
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
				// The help topic is picked by this literal string, not by the class object, so it
				// must be changed by hand if the class is renamed.
				DialogHelp.processHelp("HelmertCsv2DxfDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Every file row follows this pattern: the label goes WEST, the text field fills CENTER
		// and stretches with the dialog, and the chooser button goes EAST. The button writes the
		// chosen path into its own text field.
		jPanelCsv10.setLayout(new BorderLayout(0, 0));
		jPanelCsv10.add(new JLabel("三角形のマーカー（成果座標表 CSV 10） "), BorderLayout.WEST);
		jPanelCsv10.add(jTextFieldCsv10, BorderLayout.CENTER);
		jPanelCsv10.add(jButtonCsv10, BorderLayout.EAST);
		jButtonCsv10.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getLandFrame is called on each click rather than cached, so the chooser is
				// parented to whatever frame appMediator returns at that moment.
				DialogOpen.selectOpenCsv(true, jTextFieldCsv10, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv11.setLayout(new BorderLayout(0, 0));
		jPanelCsv11.add(new JLabel("三角形のマーカー（CSV 11） "), BorderLayout.WEST);
		jPanelCsv11.add(jTextFieldCsv11, BorderLayout.CENTER);
		jPanelCsv11.add(jButtonCsv11, BorderLayout.EAST);
		jButtonCsv11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv11, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv12.setLayout(new BorderLayout(0, 0));
		jPanelCsv12.add(new JLabel("三角形のマーカー（CSV 12） "), BorderLayout.WEST);
		jPanelCsv12.add(jTextFieldCsv12, BorderLayout.CENTER);
		jPanelCsv12.add(jButtonCsv12, BorderLayout.EAST);
		jButtonCsv12.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv12, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv13.setLayout(new BorderLayout(0, 0));
		jPanelCsv13.add(new JLabel("三角形のマーカー（CSV 13） "), BorderLayout.WEST);
		jPanelCsv13.add(jTextFieldCsv13, BorderLayout.CENTER);
		jPanelCsv13.add(jButtonCsv13, BorderLayout.EAST);
		jButtonCsv13.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv13, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv14.setLayout(new BorderLayout(0, 0));
		jPanelCsv14.add(new JLabel("三角形のマーカー（CSV 14） "), BorderLayout.WEST);
		jPanelCsv14.add(jTextFieldCsv14, BorderLayout.CENTER);
		jPanelCsv14.add(jButtonCsv14, BorderLayout.EAST);
		jButtonCsv14.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv14, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv21.setLayout(new BorderLayout(0, 0));
		jPanelCsv21.add(new JLabel("丸いマーカー（CSV 21） "), BorderLayout.WEST);
		jPanelCsv21.add(jTextFieldCsv21, BorderLayout.CENTER);
		jPanelCsv21.add(jButtonCsv21, BorderLayout.EAST);
		jButtonCsv21.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv21, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv22.setLayout(new BorderLayout(0, 0));
		jPanelCsv22.add(new JLabel("丸いマーカー（CSV 22） "), BorderLayout.WEST);
		jPanelCsv22.add(jTextFieldCsv22, BorderLayout.CENTER);
		jPanelCsv22.add(jButtonCsv22, BorderLayout.EAST);
		jButtonCsv22.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv22, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv23.setLayout(new BorderLayout(0, 0));
		jPanelCsv23.add(new JLabel("丸いマーカー（CSV 23） "), BorderLayout.WEST);
		jPanelCsv23.add(jTextFieldCsv23, BorderLayout.CENTER);
		jPanelCsv23.add(jButtonCsv23, BorderLayout.EAST);
		jButtonCsv23.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv23, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv24.setLayout(new BorderLayout(0, 0));
		jPanelCsv24.add(new JLabel("丸いマーカー（CSV 24） "), BorderLayout.WEST);
		jPanelCsv24.add(jTextFieldCsv24, BorderLayout.CENTER);
		jPanelCsv24.add(jButtonCsv24, BorderLayout.EAST);
		jButtonCsv24.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv24, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv30.setLayout(new BorderLayout(0, 0));
		jPanelCsv30.add(new JLabel("円と文字（CSV 30） "), BorderLayout.WEST);
		jPanelCsv30.add(jTextFieldCsv30, BorderLayout.CENTER);
		jPanelCsv30.add(jButtonCsv30, BorderLayout.EAST);
		jButtonCsv30.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv30, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv40.setLayout(new BorderLayout(0, 0));
		jPanelCsv40.add(new JLabel("三角形（CSV 40） "), BorderLayout.WEST);
		jPanelCsv40.add(jTextFieldCsv40, BorderLayout.CENTER);
		jPanelCsv40.add(jButtonCsv40, BorderLayout.EAST);
		jButtonCsv40.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv40, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv50.setLayout(new BorderLayout(0, 0));
		jPanelCsv50.add(new JLabel("塗りつぶした三角形（CSV 50） "), BorderLayout.WEST);
		jPanelCsv50.add(jTextFieldCsv50, BorderLayout.CENTER);
		jPanelCsv50.add(jButtonCsv50, BorderLayout.EAST);
		jButtonCsv50.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv50, 0, appMediator.getLandFrame());
			}
		});
		// An empty path in this section means that input is skipped, as the border title tells the
		// user. checkValid does not require any of these fields.
		jPanelSection0.setBorder(new TitledBorder(null, "入力（空の場合は使わない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must match the twelve panels added below. GridLayout with a fixed row
		// count makes its columns ceil(n/12), so a thirteenth panel would split the section into
		// two columns of seven and six.
		jPanelSection0.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelSection0.add(jPanelCsv10);
		jPanelSection0.add(jPanelCsv11);
		jPanelSection0.add(jPanelCsv12);
		jPanelSection0.add(jPanelCsv13);
		jPanelSection0.add(jPanelCsv14);
		jPanelSection0.add(jPanelCsv21);
		jPanelSection0.add(jPanelCsv22);
		jPanelSection0.add(jPanelCsv23);
		jPanelSection0.add(jPanelCsv24);
		jPanelSection0.add(jPanelCsv30);
		jPanelSection0.add(jPanelCsv40);
		jPanelSection0.add(jPanelCsv50);
		jPanelCenter.add(jPanelSection0);
		jPanelCsv61.setLayout(new BorderLayout(0, 0));
		jPanelCsv61.add(new JLabel("座標ファイルの点（CSV 61） "), BorderLayout.WEST);
		jPanelCsv61.add(jTextFieldCsv61, BorderLayout.CENTER);
		jPanelCsv61.add(jButtonCsv61, BorderLayout.EAST);
		jButtonCsv61.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv61, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv62.setLayout(new BorderLayout(0, 0));
		jPanelCsv62.add(new JLabel("座標ファイルの点（CSV 62） "), BorderLayout.WEST);
		jPanelCsv62.add(jTextFieldCsv62, BorderLayout.CENTER);
		jPanelCsv62.add(jButtonCsv62, BorderLayout.EAST);
		jButtonCsv62.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv62, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv63.setLayout(new BorderLayout(0, 0));
		jPanelCsv63.add(new JLabel("座標ファイルの点（CSV 63） "), BorderLayout.WEST);
		jPanelCsv63.add(jTextFieldCsv63, BorderLayout.CENTER);
		jPanelCsv63.add(jButtonCsv63, BorderLayout.EAST);
		jButtonCsv63.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv63, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv64.setLayout(new BorderLayout(0, 0));
		jPanelCsv64.add(new JLabel("座標ファイルの点（CSV 64） "), BorderLayout.WEST);
		jPanelCsv64.add(jTextFieldCsv64, BorderLayout.CENTER);
		jPanelCsv64.add(jButtonCsv64, BorderLayout.EAST);
		jButtonCsv64.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv64, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv70.setLayout(new BorderLayout(0, 0));
		jPanelCsv70.add(new JLabel("挿入点（CSV 70） "), BorderLayout.WEST);
		jPanelCsv70.add(jTextFieldCsv70, BorderLayout.CENTER);
		jPanelCsv70.add(jButtonCsv70, BorderLayout.EAST);
		jButtonCsv70.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv70, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv80.setLayout(new BorderLayout(0, 0));
		jPanelCsv80.add(new JLabel("「無」の印を付けた点（CSV 80） "), BorderLayout.WEST);
		jPanelCsv80.add(jTextFieldCsv80, BorderLayout.CENTER);
		jPanelCsv80.add(jButtonCsv80, BorderLayout.EAST);
		jButtonCsv80.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldCsv80, 0, appMediator.getLandFrame());
			}
		});
		jPanelCsv90.setLayout(new BorderLayout(0, 0));
		jPanelCsv90.add(new JLabel("公図転写残差表のCSVファイルのフォルダ "), BorderLayout.WEST);
		jPanelCsv90.add(jTextFieldCsv90, BorderLayout.CENTER);
		jPanelCsv90.add(jButtonCsv90, BorderLayout.EAST);
		jButtonCsv90.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false here, unlike every other CSV row, because this row holds the folder of
				// residual CSV files.
				DialogOpen.selectOpenCsv(false, jTextFieldCsv90, 0, appMediator.getLandFrame());
			}
		});
		jPanelSheetDxf.setLayout(new BorderLayout(0, 0));
		jPanelSheetDxf.add(new JLabel("図郭のDXFファイル（空の場合は全域） "), BorderLayout.WEST);
		jPanelSheetDxf.add(jTextFieldSheetDxf, BorderLayout.CENTER);
		jPanelSheetDxf.add(jButtonSheetDxf, BorderLayout.EAST);
		jButtonSheetDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The sheet row uses the DXF chooser rather than the CSV one; otherwise it is
				// wired the same way.
				DialogOpen.selectOpenDxf(true, jTextFieldSheetDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "入力（空の場合は使わない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows: the seven CSV rows (61 to 64, 70, 80, 90) plus the sheet DXF row.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelCsv61);
		jPanelSection1.add(jPanelCsv62);
		jPanelSection1.add(jPanelCsv63);
		jPanelSection1.add(jPanelCsv64);
		jPanelSection1.add(jPanelCsv70);
		jPanelSection1.add(jPanelCsv80);
		jPanelSection1.add(jPanelCsv90);
		jPanelSection1.add(jPanelSheetDxf);
		jPanelCenter.add(jPanelSection1);
		jPanelArea.setLayout(new BorderLayout(0, 0));
		jPanelArea.add(new JLabel("図郭で切った部分に記号を付ける最小の面積(m2) "), BorderLayout.WEST);
		jPanelArea.add(jTextFieldArea, BorderLayout.CENTER);
		// Default shown on a first run. updateIni(true, null) runs after this, so a stored value
		// can override it.
		jTextFieldArea.setText("1.0");
		jPanelSection2.setBorder(new TitledBorder(null, "設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the area field and the layer-99 checkbox.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelArea);
		jPanelSection2.add(jCheckBoxLayer99);
		jPanelCenter.add(jPanelSection2);
		jPanelOutputDxf.setLayout(new BorderLayout(0, 0));
		jPanelOutputDxf.add(new JLabel("成果図用のDXFファイル "), BorderLayout.WEST);
		jPanelOutputDxf.add(jTextFieldOutputDxf, BorderLayout.CENTER);
		jPanelOutputDxf.add(jButtonOutputDxf, BorderLayout.EAST);
		jButtonOutputDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both output rows use save choosers from DialogSave, while every input row uses
				// DialogOpen.
				DialogSave.selectSaveDxf(true, jTextFieldOutputDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOutputTxt.setLayout(new BorderLayout(0, 0));
		jPanelOutputTxt.add(new JLabel("処理記録のテキストファイル（空の場合は出力しない） "), BorderLayout.WEST);
		jPanelOutputTxt.add(jTextFieldOutputTxt, BorderLayout.CENTER);
		jPanelOutputTxt.add(jButtonOutputTxt, BorderLayout.EAST);
		jButtonOutputTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldOutputTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelOutputDxf);
		jPanelSection3.add(jPanelOutputTxt);
		jPanelCenter.add(jPanelSection3);
		// The sections stack vertically in CENTER and the buttons stay in SOUTH, so extra height
		// from resizing goes to the sections.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on each call. When reading, the file must be loaded before the
		// per-component calls so they copy values into the fields. When writing, those calls first
		// copy the fields into dialogInit and saveFile runs after. A null file means the default
		// store for menuName; otherwise the absolute path is used together with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field name as a literal. Renaming a key orphans values saved under the
		// old one, and a component missing from this list is neither restored nor saved.
		dialogInit.updateIni(jTextFieldCsv10, "jTextFieldCsv10", isRead);
		dialogInit.updateIni(jTextFieldCsv11, "jTextFieldCsv11", isRead);
		dialogInit.updateIni(jTextFieldCsv12, "jTextFieldCsv12", isRead);
		dialogInit.updateIni(jTextFieldCsv13, "jTextFieldCsv13", isRead);
		dialogInit.updateIni(jTextFieldCsv14, "jTextFieldCsv14", isRead);
		dialogInit.updateIni(jTextFieldCsv21, "jTextFieldCsv21", isRead);
		dialogInit.updateIni(jTextFieldCsv22, "jTextFieldCsv22", isRead);
		dialogInit.updateIni(jTextFieldCsv23, "jTextFieldCsv23", isRead);
		dialogInit.updateIni(jTextFieldCsv24, "jTextFieldCsv24", isRead);
		dialogInit.updateIni(jTextFieldCsv30, "jTextFieldCsv30", isRead);
		dialogInit.updateIni(jTextFieldCsv40, "jTextFieldCsv40", isRead);
		dialogInit.updateIni(jTextFieldCsv50, "jTextFieldCsv50", isRead);
		dialogInit.updateIni(jTextFieldCsv61, "jTextFieldCsv61", isRead);
		dialogInit.updateIni(jTextFieldCsv62, "jTextFieldCsv62", isRead);
		dialogInit.updateIni(jTextFieldCsv63, "jTextFieldCsv63", isRead);
		dialogInit.updateIni(jTextFieldCsv64, "jTextFieldCsv64", isRead);
		dialogInit.updateIni(jTextFieldCsv70, "jTextFieldCsv70", isRead);
		dialogInit.updateIni(jTextFieldCsv80, "jTextFieldCsv80", isRead);
		dialogInit.updateIni(jTextFieldCsv90, "jTextFieldCsv90", isRead);
		dialogInit.updateIni(jTextFieldSheetDxf, "jTextFieldSheetDxf", isRead);
		dialogInit.updateIni(jTextFieldArea, "jTextFieldArea", isRead);
		dialogInit.updateIni(jCheckBoxLayer99, "jCheckBoxLayer99", isRead);
		dialogInit.updateIni(jTextFieldOutputDxf, "jTextFieldOutputDxf", isRead);
		dialogInit.updateIni(jTextFieldOutputTxt, "jTextFieldOutputTxt", isRead);
		// Saving comes after all component values have been gathered; swapping this block with the
		// calls above would write stale data.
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
		// Call this before each showing of a reused instance, so an earlier OK is not read as the
		// result of the next showing.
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
	 * 図郭のDXFファイル（空の場合は全域）
	 * @return String
	 */
	String getSheetDxfName() {
		return jTextFieldSheetDxf.getText();
	}

	/**
	 * 図郭で切った部分に記号を付ける最小の面積(m2)
	 * @return double
	 */
	double getArea() {
		// This reads the live text each time. checkValid only guarantees the text passed
		// SwingUtil.checkDouble when OK was pressed; edits made through "設定を開く" afterwards are not
		// re-checked.
		return StringUtil.parseDouble(jTextFieldArea.getText());
	}

	/**
	 * レイヤ99に使った範囲の外形を出力する の場合true
	 * @return boolean
	 */
	boolean isLayer99() {
		return jCheckBoxLayer99.isSelected();
	}

	/**
	 * 成果図用のDXFファイル
	 * @return String
	 */
	String getOutputDxfName() {
		return jTextFieldOutputDxf.getText();
	}

	/**
	 * 処理記録のテキストファイル（空の場合は出力しない）
	 * @return String
	 */
	String getOutputTxtName() {
		return jTextFieldOutputTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so the user sees one warning at a
		// time, area first. Only the area and the output DXF are checked; every input row may be
		// left empty.
		if (!SwingUtil.checkDouble(menuName, "図郭で切った部分に記号を付ける最小の面積(m2)", jTextFieldArea)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "成果図用のDXFファイル(出力)", jTextFieldOutputDxf)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. Example: parent at (100,50) sized
		// 800x600 with a 400x300 dialog gives (300,200). With the parent at x=1700 on a 1920-wide
		// screen, x becomes 1900 and is clamped to 1920-400=1520.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The outer max with 0 matters when the dialog is larger than the screen. In that case the
		// inner limit is negative, so without the max the dialog would be placed off screen to the
		// left or top.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check returns without closing, so the user can correct the field. isOK stays
		// false.
		if (!checkValid()) {
			return;
		}
		// The values are persisted before isOK is set and the dialog disposed, so the next
		// instance's constructor restores these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved. Edits remain in this instance's fields but are absent from the default
		// store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes to the user-chosen file only; the default store is left untouched. A null return
		// from the chooser does nothing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field values immediately, but the default store changes only if OK
		// is pressed afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 番号のファイル名（90 は公図転写残差表のフォルダ）
	 * @param id ファイルの番号（10～14、21～24、30、40、50、61～64、70、80、90）
	 * @return String
	 */
	String getCsvName(int id) {
		// Valid ids are exactly the nineteen cases. An empty string means the row was left blank.
		// Any other id, for example 20, logs "HelmertCsv2DxfDialog::getCsvName id=20" and returns
		// null, so null means a bad id rather than an unused input.
		switch (id) {
		case 10:
			return jTextFieldCsv10.getText();
		case 11:
			return jTextFieldCsv11.getText();
		case 12:
			return jTextFieldCsv12.getText();
		case 13:
			return jTextFieldCsv13.getText();
		case 14:
			return jTextFieldCsv14.getText();
		case 21:
			return jTextFieldCsv21.getText();
		case 22:
			return jTextFieldCsv22.getText();
		case 23:
			return jTextFieldCsv23.getText();
		case 24:
			return jTextFieldCsv24.getText();
		case 30:
			return jTextFieldCsv30.getText();
		case 40:
			return jTextFieldCsv40.getText();
		case 50:
			return jTextFieldCsv50.getText();
		case 61:
			return jTextFieldCsv61.getText();
		case 62:
			return jTextFieldCsv62.getText();
		case 63:
			return jTextFieldCsv63.getText();
		case 64:
			return jTextFieldCsv64.getText();
		case 70:
			return jTextFieldCsv70.getText();
		case 80:
			return jTextFieldCsv80.getText();
		case 90:
			return jTextFieldCsv90.getText();
		default:
			ErrorLog.println("HelmertCsv2DxfDialog::getCsvName id=" + id);
			return null;
		}
	}
}
