/*
 * Collects the settings for computing terrain features from gridded LEM data: an input folder, a
 * calculation radius in metres, per-feature output folders, two shapefile outputs, and
 * whole-dataset CSV and shapefile outputs with one checkbox per feature. The center area is two
 * columns: the first stacks input, shapefiles and whole-dataset output, and the second holds
 * fourteen per-feature folder rows. The constructor builds everything, restores saved values from
 * the default settings file and packs. The modal dialog blocks until OK or Cancel. OK checks only
 * the input folder and the radius, then saves all thirty-four keys and sets isOK. The caller then
 * reads the getters.
 */
package ixdefen.main.dem;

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
import ixdefen.util.StringUtil;

/**
 * LEMから特徴抽出 の ダイアログ
 */
class DEMLemToFeature0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * true only after a validated OK press; Cancel and initialize set it to false, and closing the
	 * window another way leaves it unchanged.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	/**
	 * The left column of the one-row, two-column center grid; it stacks the input, shapefile and
	 * whole-dataset sections vertically.
	 */
	private final JPanel jPanelCenterColumn0 = new JPanel();
	/**
	 * The right column; it holds only the section of per-feature output folders.
	 */
	private final JPanel jPanelCenterColumn1 = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Input folder, chosen through the LEM open chooser rather than the generic one the output
	 * fields use.
	 */
	private final JTextField jTextFieldFolderLem = new JTextField(30);
	private final JButton jButtonFolderLem = new JButton("選択...");
	private final JPanel jPanelFolderLem = new JPanel();
	/**
	 * Radius-like range in metres; validated as a positive number on OK and parsed again on each
	 * getHalfSize call.
	 */
	private final JTextField jTextFieldHalfSize = new JTextField(10);
	private final JPanel jPanelHalfSize = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Fourteen output folder rows, each a text field, a chooser button and a panel, with suffixes
	 * 02 to 09, 12, 13 and 22 to 25. A blank field still passes checkValid.
	 */
	private final JTextField jTextFieldFolderSave02 = new JTextField(30);
	private final JButton jButtonFolderSave02 = new JButton("選択...");
	private final JPanel jPanelFolderSave02 = new JPanel();
	private final JTextField jTextFieldFolderSave03 = new JTextField(30);
	private final JButton jButtonFolderSave03 = new JButton("選択...");
	private final JPanel jPanelFolderSave03 = new JPanel();
	private final JTextField jTextFieldFolderSave04 = new JTextField(30);
	private final JButton jButtonFolderSave04 = new JButton("選択...");
	private final JPanel jPanelFolderSave04 = new JPanel();
	private final JTextField jTextFieldFolderSave05 = new JTextField(30);
	private final JButton jButtonFolderSave05 = new JButton("選択...");
	private final JPanel jPanelFolderSave05 = new JPanel();
	private final JTextField jTextFieldFolderSave06 = new JTextField(30);
	private final JButton jButtonFolderSave06 = new JButton("選択...");
	private final JPanel jPanelFolderSave06 = new JPanel();
	private final JTextField jTextFieldFolderSave07 = new JTextField(30);
	private final JButton jButtonFolderSave07 = new JButton("選択...");
	private final JPanel jPanelFolderSave07 = new JPanel();
	private final JTextField jTextFieldFolderSave08 = new JTextField(30);
	private final JButton jButtonFolderSave08 = new JButton("選択...");
	private final JPanel jPanelFolderSave08 = new JPanel();
	private final JTextField jTextFieldFolderSave09 = new JTextField(30);
	private final JButton jButtonFolderSave09 = new JButton("選択...");
	private final JPanel jPanelFolderSave09 = new JPanel();
	private final JTextField jTextFieldFolderSave12 = new JTextField(30);
	private final JButton jButtonFolderSave12 = new JButton("選択...");
	private final JPanel jPanelFolderSave12 = new JPanel();
	private final JTextField jTextFieldFolderSave13 = new JTextField(30);
	private final JButton jButtonFolderSave13 = new JButton("選択...");
	private final JPanel jPanelFolderSave13 = new JPanel();
	private final JTextField jTextFieldFolderSave22 = new JTextField(30);
	private final JButton jButtonFolderSave22 = new JButton("選択...");
	private final JPanel jPanelFolderSave22 = new JPanel();
	private final JTextField jTextFieldFolderSave23 = new JTextField(30);
	private final JButton jButtonFolderSave23 = new JButton("選択...");
	private final JPanel jPanelFolderSave23 = new JPanel();
	private final JTextField jTextFieldFolderSave24 = new JTextField(30);
	private final JButton jButtonFolderSave24 = new JButton("選択...");
	private final JPanel jPanelFolderSave24 = new JPanel();
	private final JTextField jTextFieldFolderSave25 = new JTextField(30);
	private final JButton jButtonFolderSave25 = new JButton("選択...");
	private final JPanel jPanelFolderSave25 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * The two shapefile outputs carry suffixes 14 and 15, yet sit in their own section in the left
	 * column, apart from the other folders.
	 */
	private final JTextField jTextFieldFolderSave14 = new JTextField(30);
	private final JButton jButtonFolderSave14 = new JButton("選択...");
	private final JPanel jPanelFolderSave14 = new JPanel();
	private final JTextField jTextFieldFolderSave15 = new JTextField(30);
	private final JButton jButtonFolderSave15 = new JButton("選択...");
	private final JPanel jPanelFolderSave15 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * Whole-dataset CSV path, chosen with the CSV save chooser.
	 */
	private final JTextField jTextFieldSaveCsvAll = new JTextField(30);
	private final JButton jButtonSaveCsvAll = new JButton("選択...");
	private final JPanel jPanelSaveCsvAll = new JPanel();
	/**
	 * Whole-dataset shapefile path, chosen with the shapefile save chooser.
	 */
	private final JTextField jTextFieldSaveShpAll = new JTextField(30);
	private final JButton jButtonSaveShpAll = new JButton("選択...");
	private final JPanel jPanelSaveShpAll = new JPanel();
	/**
	 * Fourteen checkboxes whose suffixes and labels match the folder rows; jbInit selects all of
	 * them, and saved settings may then change that.
	 */
	private final JCheckBox jCheckBoxSaveField02 = new JCheckBox("斜面勾配");
	private final JCheckBox jCheckBoxSaveField03 = new JCheckBox("斜面方位");
	private final JCheckBox jCheckBoxSaveField04 = new JCheckBox("偏差");
	private final JCheckBox jCheckBoxSaveField05 = new JCheckBox("ラプラシアン");
	private final JCheckBox jCheckBoxSaveField06 = new JCheckBox("地上開度");
	private final JCheckBox jCheckBoxSaveField07 = new JCheckBox("地下開度");
	private final JCheckBox jCheckBoxSaveField08 = new JCheckBox("平均曲率");
	private final JCheckBox jCheckBoxSaveField09 = new JCheckBox("尾根谷度");
	private final JCheckBox jCheckBoxSaveField12 = new JCheckBox("D-Infinity 斜面勾配");
	private final JCheckBox jCheckBoxSaveField13 = new JCheckBox("D-Infinity 斜面方位");
	private final JCheckBox jCheckBoxSaveField22 = new JCheckBox("2 斜面勾配");
	private final JCheckBox jCheckBoxSaveField23 = new JCheckBox("2 斜面方位");
	private final JCheckBox jCheckBoxSaveField24 = new JCheckBox("2 メキシカンハット");
	private final JCheckBox jCheckBoxSaveField25 = new JCheckBox("2 固有値比");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMLemToFeature0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must finish before updateIni restores values into its components; an exception is
		// printed and construction continues with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restoring after jbInit lets saved values override the defaults set there: the 10.0
		// radius and the checkboxes that start selected.
		updateIni(true, null);
		// pack comes after loading so the size fits the final two-column layout;
		// setLocationToCenter relies on it.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal: showing the dialog blocks the caller until OK or Cancel disposes it.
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
				// A literal help key, updated by hand if the class is renamed.
				DialogHelp.processHelp("DEMLemToFeature0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);

		// One row and two columns, so both columns get equal width and the taller column sets the
		// height.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		jPanelCenterColumn0.setLayout(new BoxLayout(jPanelCenterColumn0, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelCenterColumn0);
		jPanelCenterColumn1.setLayout(new BoxLayout(jPanelCenterColumn1, BoxLayout.Y_AXIS));
		jPanelCenter.add(jPanelCenterColumn1);
		jPanelFolderLem.setLayout(new BorderLayout(0, 0));
		jPanelFolderLem.add(new JLabel("グリッドデータ(メッシュ形式lem+csv)のフォルダ "), BorderLayout.WEST);
		jPanelFolderLem.add(jTextFieldFolderLem, BorderLayout.CENTER);
		jPanelFolderLem.add(jButtonFolderLem, BorderLayout.EAST);
		jButtonFolderLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses selectOpenLem, unlike the generic open chooser in the other input dialogs.
				DialogOpen.selectOpenLem(false, jTextFieldFolderLem, appMediator.getLandFrame());
			}
		});
		jPanelHalfSize.setLayout(new BorderLayout(0, 0));
		jPanelHalfSize.add(new JLabel("計算範囲(半径に相当)(m) "), BorderLayout.WEST);
		jPanelHalfSize.add(jTextFieldHalfSize, BorderLayout.CENTER);
		// Default radius of 10.0 m, kept unless a saved value replaces it.
		jTextFieldHalfSize.setText("10.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: LEM folder and radius.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderLem);
		jPanelSection0.add(jPanelHalfSize);
		jPanelCenterColumn0.add(jPanelSection0);
		// Each folder row below follows one pattern: label on the left, text field in the center,
		// chooser button on the right. Adding a feature needs a new row here, a new GridLayout row
		// count, an ini key, a getter and a checkbox.
		jPanelFolderSave02.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave02.add(new JLabel("斜面勾配 "), BorderLayout.WEST);
		jPanelFolderSave02.add(jTextFieldFolderSave02, BorderLayout.CENTER);
		jPanelFolderSave02.add(jButtonFolderSave02, BorderLayout.EAST);
		jButtonFolderSave02.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every per-feature output uses selectSaveAny with the same arguments, changing
				// only the target field.
				DialogSave.selectSaveAny(false, jTextFieldFolderSave02, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave03.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave03.add(new JLabel("斜面方位 "), BorderLayout.WEST);
		jPanelFolderSave03.add(jTextFieldFolderSave03, BorderLayout.CENTER);
		jPanelFolderSave03.add(jButtonFolderSave03, BorderLayout.EAST);
		jButtonFolderSave03.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave03, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave04.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave04.add(new JLabel("偏差 "), BorderLayout.WEST);
		jPanelFolderSave04.add(jTextFieldFolderSave04, BorderLayout.CENTER);
		jPanelFolderSave04.add(jButtonFolderSave04, BorderLayout.EAST);
		jButtonFolderSave04.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave04, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave05.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave05.add(new JLabel("ラプラシアン "), BorderLayout.WEST);
		jPanelFolderSave05.add(jTextFieldFolderSave05, BorderLayout.CENTER);
		jPanelFolderSave05.add(jButtonFolderSave05, BorderLayout.EAST);
		jButtonFolderSave05.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave05, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave06.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave06.add(new JLabel("地上開度 "), BorderLayout.WEST);
		jPanelFolderSave06.add(jTextFieldFolderSave06, BorderLayout.CENTER);
		jPanelFolderSave06.add(jButtonFolderSave06, BorderLayout.EAST);
		jButtonFolderSave06.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave06, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave07.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave07.add(new JLabel("地下開度 "), BorderLayout.WEST);
		jPanelFolderSave07.add(jTextFieldFolderSave07, BorderLayout.CENTER);
		jPanelFolderSave07.add(jButtonFolderSave07, BorderLayout.EAST);
		jButtonFolderSave07.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave07, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave08.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave08.add(new JLabel("平均曲率 "), BorderLayout.WEST);
		jPanelFolderSave08.add(jTextFieldFolderSave08, BorderLayout.CENTER);
		jPanelFolderSave08.add(jButtonFolderSave08, BorderLayout.EAST);
		jButtonFolderSave08.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave08, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave09.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave09.add(new JLabel("尾根谷度 "), BorderLayout.WEST);
		jPanelFolderSave09.add(jTextFieldFolderSave09, BorderLayout.CENTER);
		jPanelFolderSave09.add(jButtonFolderSave09, BorderLayout.EAST);
		jButtonFolderSave09.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave09, appMediator.getLandFrame());
			}
		});
		// Rows 12 and 13 start the D-Infinity outputs; their shapefile counterparts 14 and 15 sit
		// in the left column.
		jPanelFolderSave12.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave12.add(new JLabel("D-Infinity 斜面勾配 "), BorderLayout.WEST);
		jPanelFolderSave12.add(jTextFieldFolderSave12, BorderLayout.CENTER);
		jPanelFolderSave12.add(jButtonFolderSave12, BorderLayout.EAST);
		jButtonFolderSave12.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave12, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave13.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave13.add(new JLabel("D-Infinity 斜面方位 "), BorderLayout.WEST);
		jPanelFolderSave13.add(jTextFieldFolderSave13, BorderLayout.CENTER);
		jPanelFolderSave13.add(jButtonFolderSave13, BorderLayout.EAST);
		jButtonFolderSave13.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave13, appMediator.getLandFrame());
			}
		});
		// Rows 22 to 25 carry labels prefixed with 2 and close the right-column list.
		jPanelFolderSave22.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave22.add(new JLabel("2 斜面勾配 "), BorderLayout.WEST);
		jPanelFolderSave22.add(jTextFieldFolderSave22, BorderLayout.CENTER);
		jPanelFolderSave22.add(jButtonFolderSave22, BorderLayout.EAST);
		jButtonFolderSave22.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave22, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave23.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave23.add(new JLabel("2 斜面方位 "), BorderLayout.WEST);
		jPanelFolderSave23.add(jTextFieldFolderSave23, BorderLayout.CENTER);
		jPanelFolderSave23.add(jButtonFolderSave23, BorderLayout.EAST);
		jButtonFolderSave23.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave23, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave24.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave24.add(new JLabel("2 メキシカンハット "), BorderLayout.WEST);
		jPanelFolderSave24.add(jTextFieldFolderSave24, BorderLayout.CENTER);
		jPanelFolderSave24.add(jButtonFolderSave24, BorderLayout.EAST);
		jButtonFolderSave24.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave24, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave25.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave25.add(new JLabel("2 固有値比 "), BorderLayout.WEST);
		jPanelFolderSave25.add(jTextFieldFolderSave25, BorderLayout.CENTER);
		jPanelFolderSave25.add(jButtonFolderSave25, BorderLayout.EAST);
		jButtonFolderSave25.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderSave25, appMediator.getLandFrame());
			}
		});
		// The title says blank folders are not output; checkValid accordingly does not require any
		// of them.
		jPanelSection1.setBorder(new TitledBorder(null, "pngとcsvの出力フォルダ (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Fourteen rows for the fourteen folder panels added next; changing the number of panels
		// means changing this count too, or GridLayout rearranges them into extra columns.
		jPanelSection1.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSection1.add(jPanelFolderSave02);
		jPanelSection1.add(jPanelFolderSave03);
		jPanelSection1.add(jPanelFolderSave04);
		jPanelSection1.add(jPanelFolderSave05);
		jPanelSection1.add(jPanelFolderSave06);
		jPanelSection1.add(jPanelFolderSave07);
		jPanelSection1.add(jPanelFolderSave08);
		jPanelSection1.add(jPanelFolderSave09);
		jPanelSection1.add(jPanelFolderSave12);
		jPanelSection1.add(jPanelFolderSave13);
		jPanelSection1.add(jPanelFolderSave22);
		jPanelSection1.add(jPanelFolderSave23);
		jPanelSection1.add(jPanelFolderSave24);
		jPanelSection1.add(jPanelFolderSave25);
		// This section is the only content of the right column.
		jPanelCenterColumn1.add(jPanelSection1);
		jPanelFolderSave14.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave14.add(new JLabel("D-Infinity 流下方向のポリラインのシェープファイル "), BorderLayout.WEST);
		jPanelFolderSave14.add(jTextFieldFolderSave14, BorderLayout.CENTER);
		jPanelFolderSave14.add(jButtonFolderSave14, BorderLayout.EAST);
		jButtonFolderSave14.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shapefile outputs use selectSaveShp with true and 0, unlike the folder rows,
				// which pass false to selectSaveAny.
				DialogSave.selectSaveShp(true, jTextFieldFolderSave14, 0, appMediator.getLandFrame());
			}
		});
		jPanelFolderSave15.setLayout(new BorderLayout(0, 0));
		jPanelFolderSave15.add(new JLabel("D-Infinity 集水面積のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelFolderSave15.add(jTextFieldFolderSave15, BorderLayout.CENTER);
		jPanelFolderSave15.add(jButtonFolderSave15, BorderLayout.EAST);
		jButtonFolderSave15.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldFolderSave15, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "シェープファイル (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: flow-direction polylines and catchment-area polygons.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelFolderSave14);
		jPanelSection2.add(jPanelFolderSave15);
		// Goes into the left column under the input section.
		jPanelCenterColumn0.add(jPanelSection2);
		jPanelSaveCsvAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvAll.add(new JLabel("全データをひとつのCSVに出力 "), BorderLayout.WEST);
		jPanelSaveCsvAll.add(jTextFieldSaveCsvAll, BorderLayout.CENTER);
		jPanelSaveCsvAll.add(jButtonSaveCsvAll, BorderLayout.EAST);
		jButtonSaveCsvAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The whole-dataset CSV uses selectSaveCsv with the same true and 0 arguments as
				// the shapefile choosers.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpAll.add(new JLabel("全データをひとつのシェープファイルに出力 "), BorderLayout.WEST);
		jPanelSaveShpAll.add(jTextFieldSaveShpAll, BorderLayout.CENTER);
		jPanelSaveShpAll.add(jButtonSaveShpAll, BorderLayout.EAST);
		jButtonSaveShpAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpAll, 0, appMediator.getLandFrame());
			}
		});
		// All fourteen checkboxes start selected, so a first run without saved settings includes
		// every feature in the whole-dataset output.
		jCheckBoxSaveField02.setSelected(true);
		jCheckBoxSaveField03.setSelected(true);
		jCheckBoxSaveField04.setSelected(true);
		jCheckBoxSaveField05.setSelected(true);
		jCheckBoxSaveField06.setSelected(true);
		jCheckBoxSaveField07.setSelected(true);
		jCheckBoxSaveField08.setSelected(true);
		jCheckBoxSaveField09.setSelected(true);
		jCheckBoxSaveField12.setSelected(true);
		jCheckBoxSaveField13.setSelected(true);
		jCheckBoxSaveField22.setSelected(true);
		jCheckBoxSaveField23.setSelected(true);
		jCheckBoxSaveField24.setSelected(true);
		jCheckBoxSaveField25.setSelected(true);
		jPanelSection3.setBorder(new TitledBorder(null, "全データ出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Sixteen rows: the CSV path, the shapefile path and the fourteen checkboxes, in the same
		// order as the folder rows.
		jPanelSection3.setLayout(new GridLayout(16, 1, 0, 0));
		jPanelSection3.add(jPanelSaveCsvAll);
		jPanelSection3.add(jPanelSaveShpAll);
		jPanelSection3.add(jCheckBoxSaveField02);
		jPanelSection3.add(jCheckBoxSaveField03);
		jPanelSection3.add(jCheckBoxSaveField04);
		jPanelSection3.add(jCheckBoxSaveField05);
		jPanelSection3.add(jCheckBoxSaveField06);
		jPanelSection3.add(jCheckBoxSaveField07);
		jPanelSection3.add(jCheckBoxSaveField08);
		jPanelSection3.add(jCheckBoxSaveField09);
		jPanelSection3.add(jCheckBoxSaveField12);
		jPanelSection3.add(jCheckBoxSaveField13);
		jPanelSection3.add(jCheckBoxSaveField22);
		jPanelSection3.add(jCheckBoxSaveField23);
		jPanelSection3.add(jCheckBoxSaveField24);
		jPanelSection3.add(jCheckBoxSaveField25);
		// Third and last section of the left column.
		jPanelCenterColumn0.add(jPanelSection3);
		// Only the two-column center and the button row go into the content pane; all sections are
		// nested inside the center.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by menuName is made on each call. Reading loads the file first
		// and then pushes each stored value into its component; writing collects all thirty-four
		// values and saves at the end. A null file selects the default settings file; otherwise
		// the given path is used with the land report passed along.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys are the field names as strings; renaming one orphans any value saved under the old
		// key.
		dialogInit.updateIni(jTextFieldFolderLem, "jTextFieldFolderLem", isRead);
		dialogInit.updateIni(jTextFieldHalfSize, "jTextFieldHalfSize", isRead);
		dialogInit.updateIni(jTextFieldFolderSave02, "jTextFieldFolderSave02", isRead);
		dialogInit.updateIni(jTextFieldFolderSave03, "jTextFieldFolderSave03", isRead);
		dialogInit.updateIni(jTextFieldFolderSave04, "jTextFieldFolderSave04", isRead);
		dialogInit.updateIni(jTextFieldFolderSave05, "jTextFieldFolderSave05", isRead);
		dialogInit.updateIni(jTextFieldFolderSave06, "jTextFieldFolderSave06", isRead);
		dialogInit.updateIni(jTextFieldFolderSave07, "jTextFieldFolderSave07", isRead);
		dialogInit.updateIni(jTextFieldFolderSave08, "jTextFieldFolderSave08", isRead);
		dialogInit.updateIni(jTextFieldFolderSave09, "jTextFieldFolderSave09", isRead);
		dialogInit.updateIni(jTextFieldFolderSave12, "jTextFieldFolderSave12", isRead);
		dialogInit.updateIni(jTextFieldFolderSave13, "jTextFieldFolderSave13", isRead);
		dialogInit.updateIni(jTextFieldFolderSave22, "jTextFieldFolderSave22", isRead);
		dialogInit.updateIni(jTextFieldFolderSave23, "jTextFieldFolderSave23", isRead);
		dialogInit.updateIni(jTextFieldFolderSave24, "jTextFieldFolderSave24", isRead);
		dialogInit.updateIni(jTextFieldFolderSave25, "jTextFieldFolderSave25", isRead);
		// The shapefile keys 14 and 15 follow 25 here, matching the field declaration order rather
		// than the numeric order.
		dialogInit.updateIni(jTextFieldFolderSave14, "jTextFieldFolderSave14", isRead);
		dialogInit.updateIni(jTextFieldFolderSave15, "jTextFieldFolderSave15", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvAll, "jTextFieldSaveCsvAll", isRead);
		dialogInit.updateIni(jTextFieldSaveShpAll, "jTextFieldSaveShpAll", isRead);
		// Checkbox keys restore the selection state, overriding the selected default from jbInit
		// wherever a saved value applies.
		dialogInit.updateIni(jCheckBoxSaveField02, "jCheckBoxSaveField02", isRead);
		dialogInit.updateIni(jCheckBoxSaveField03, "jCheckBoxSaveField03", isRead);
		dialogInit.updateIni(jCheckBoxSaveField04, "jCheckBoxSaveField04", isRead);
		dialogInit.updateIni(jCheckBoxSaveField05, "jCheckBoxSaveField05", isRead);
		dialogInit.updateIni(jCheckBoxSaveField06, "jCheckBoxSaveField06", isRead);
		dialogInit.updateIni(jCheckBoxSaveField07, "jCheckBoxSaveField07", isRead);
		dialogInit.updateIni(jCheckBoxSaveField08, "jCheckBoxSaveField08", isRead);
		dialogInit.updateIni(jCheckBoxSaveField09, "jCheckBoxSaveField09", isRead);
		dialogInit.updateIni(jCheckBoxSaveField12, "jCheckBoxSaveField12", isRead);
		dialogInit.updateIni(jCheckBoxSaveField13, "jCheckBoxSaveField13", isRead);
		dialogInit.updateIni(jCheckBoxSaveField22, "jCheckBoxSaveField22", isRead);
		dialogInit.updateIni(jCheckBoxSaveField23, "jCheckBoxSaveField23", isRead);
		dialogInit.updateIni(jCheckBoxSaveField24, "jCheckBoxSaveField24", isRead);
		dialogInit.updateIni(jCheckBoxSaveField25, "jCheckBoxSaveField25", isRead);
		// The save must come after every updateIni call, or later keys would be missing from the
		// file.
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
		// Call before each showing, because closing the window without a button leaves the
		// previous result in place.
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
	 * グリッドデータ(メッシュ形式lem+csv)のフォルダ
	 * @return String
	 */
	String getFolderLem() {
		// Validated as non-blank on OK; the text is returned as typed.
		return jTextFieldFolderLem.getText();
	}

	/**
	 * 計算範囲(半径に相当)(m)
	 * @return double
	 */
	double getHalfSize() {
		// After OK this is positive; checkValid rejects zero and negatives. The text is parsed
		// again on each call.
		return StringUtil.parseDouble(jTextFieldHalfSize.getText());
	}

	/**
	 * 斜面勾配
	 * @return String
	 */
	String getFolderSave02() {
		// A blank string means the field was left empty; validation does not require it.
		return jTextFieldFolderSave02.getText();
	}

	/**
	 * 斜面方位
	 * @return String
	 */
	String getFolderSave03() {
		return jTextFieldFolderSave03.getText();
	}

	/**
	 * 偏差
	 * @return String
	 */
	String getFolderSave04() {
		return jTextFieldFolderSave04.getText();
	}

	/**
	 * ラプラシアン
	 * @return String
	 */
	String getFolderSave05() {
		return jTextFieldFolderSave05.getText();
	}

	/**
	 * 地上開度
	 * @return String
	 */
	String getFolderSave06() {
		return jTextFieldFolderSave06.getText();
	}

	/**
	 * 地下開度
	 * @return String
	 */
	String getFolderSave07() {
		return jTextFieldFolderSave07.getText();
	}

	/**
	 * 平均曲率
	 * @return String
	 */
	String getFolderSave08() {
		return jTextFieldFolderSave08.getText();
	}

	/**
	 * 尾根谷度
	 * @return String
	 */
	String getFolderSave09() {
		return jTextFieldFolderSave09.getText();
	}

	/**
	 * D-Infinity 斜面勾配
	 * @return String
	 */
	String getFolderSave12() {
		// The first D-Infinity folder; like all folder getters, it returns the raw text, which may
		// be empty.
		return jTextFieldFolderSave12.getText();
	}

	/**
	 * D-Infinity 斜面方位
	 * @return String
	 */
	String getFolderSave13() {
		return jTextFieldFolderSave13.getText();
	}

	/**
	 * 2 斜面勾配
	 * @return String
	 */
	String getFolderSave22() {
		// First of the outputs labeled with the 2 prefix; it may be blank.
		return jTextFieldFolderSave22.getText();
	}

	/**
	 * 2 斜面方位
	 * @return String
	 */
	String getFolderSave23() {
		return jTextFieldFolderSave23.getText();
	}

	/**
	 * 2 メキシカンハット
	 * @return String
	 */
	String getFolderSave24() {
		return jTextFieldFolderSave24.getText();
	}

	/**
	 * 2 固有値比
	 * @return String
	 */
	String getFolderSave25() {
		return jTextFieldFolderSave25.getText();
	}

	/**
	 * D-Infinity 流下方向のポリラインのシェープファイル
	 * @return String
	 */
	String getFolderSave14() {
		// Path of the flow-direction polyline shapefile; it may be blank, since checkValid ignores
		// it.
		return jTextFieldFolderSave14.getText();
	}

	/**
	 * D-Infinity 集水面積のポリゴンのシェープファイル
	 * @return String
	 */
	String getFolderSave15() {
		return jTextFieldFolderSave15.getText();
	}

	/**
	 * 全データをひとつのCSVに出力
	 * @return String
	 */
	String getSaveCsvAll() {
		// Whole-dataset CSV path; may be blank, and the checkboxes below are read independently of
		// it.
		return jTextFieldSaveCsvAll.getText();
	}

	/**
	 * 全データをひとつのシェープファイルに出力
	 * @return String
	 */
	String getSaveShpAll() {
		return jTextFieldSaveShpAll.getText();
	}

	/**
	 * 斜面勾配 の場合true
	 * @return boolean
	 */
	boolean isSaveField02() {
		// The checkbox state is returned whether or not either whole-dataset path is filled in.
		return jCheckBoxSaveField02.isSelected();
	}

	/**
	 * 斜面方位 の場合true
	 * @return boolean
	 */
	boolean isSaveField03() {
		return jCheckBoxSaveField03.isSelected();
	}

	/**
	 * 偏差 の場合true
	 * @return boolean
	 */
	boolean isSaveField04() {
		return jCheckBoxSaveField04.isSelected();
	}

	/**
	 * ラプラシアン の場合true
	 * @return boolean
	 */
	boolean isSaveField05() {
		return jCheckBoxSaveField05.isSelected();
	}

	/**
	 * 地上開度 の場合true
	 * @return boolean
	 */
	boolean isSaveField06() {
		return jCheckBoxSaveField06.isSelected();
	}

	/**
	 * 地下開度 の場合true
	 * @return boolean
	 */
	boolean isSaveField07() {
		return jCheckBoxSaveField07.isSelected();
	}

	/**
	 * 平均曲率 の場合true
	 * @return boolean
	 */
	boolean isSaveField08() {
		return jCheckBoxSaveField08.isSelected();
	}

	/**
	 * 尾根谷度 の場合true
	 * @return boolean
	 */
	boolean isSaveField09() {
		return jCheckBoxSaveField09.isSelected();
	}

	/**
	 * D-Infinity 斜面勾配 の場合true
	 * @return boolean
	 */
	boolean isSaveField12() {
		// Like the other flags, it starts true from jbInit unless saved settings say otherwise.
		return jCheckBoxSaveField12.isSelected();
	}

	/**
	 * D-Infinity 斜面方位 の場合true
	 * @return boolean
	 */
	boolean isSaveField13() {
		return jCheckBoxSaveField13.isSelected();
	}

	/**
	 * 2 斜面勾配 の場合true
	 * @return boolean
	 */
	boolean isSaveField22() {
		return jCheckBoxSaveField22.isSelected();
	}

	/**
	 * 2 斜面方位 の場合true
	 * @return boolean
	 */
	boolean isSaveField23() {
		return jCheckBoxSaveField23.isSelected();
	}

	/**
	 * 2 メキシカンハット の場合true
	 * @return boolean
	 */
	boolean isSaveField24() {
		return jCheckBoxSaveField24.isSelected();
	}

	/**
	 * 2 固有値比 の場合true
	 * @return boolean
	 */
	boolean isSaveField25() {
		// Last of the fourteen flags, pairing with getFolderSave25.
		return jCheckBoxSaveField25.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure; only the LEM folder and the radius
		// are checked, so a run with every output blank still passes.
		if (!SwingUtil.checkString(menuName, "グリッドデータ(メッシュ形式lem+csv)のフォルダ", jTextFieldFolderLem)) {
			return false;
		}
		// The radius must be positive; the default 10.0 passes.
		if (!SwingUtil.checkPositiveDouble(menuName, "計算範囲(半径に相当)(m)", jTextFieldHalfSize)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Call after pack. A parent at (0, 0) sized 1200x900 and a dialog of 1400x700 give an
		// offset of (-100, 100); x is raised to 0 and y stays 100 if the screen is tall enough.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open, isOK stays false and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Saving all keys to the default file makes the next dialog built for this menu open with
		// these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the write, leaving the fields and all files untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields and checkboxes at once; nothing is stored until OK or
		// the save button is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
