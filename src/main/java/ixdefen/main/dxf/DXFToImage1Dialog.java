/*
 * Collects the settings for turning DXF drawings into raster images in a modal Swing dialog. The
 * settings are the DXF input folder, an optional background image format and folder, an output
 * size, colour-7 handling, up to five layer/line-width pairs and three output folders. The
 * constructor builds the controls in jbInit and then loads saved values through updateIni(true,
 * ...). updateIni copies every control to or from a DialogInit store, using the field's own name
 * as the key. updateEnabled keeps dependent controls enabled or disabled to match the radio
 * buttons and check boxes. The OK button validates, saves, sets isOK and disposes, so a caller can
 * read isOK() and the getters once the modal dialog returns.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * Holds no rendering logic of its own: every getter reads a Swing control on demand, so values
 * reflect whatever the controls hold at the moment of the call.
 */
class DXFToImage1Dialog extends JDialog{
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit together with classNameAction to select the settings store, shown in
	 * the title, and passed to validation and file-choice helpers.
	 */
	private String menuName = "";
	private String classNameAction = "";
	/**
	 * Stays false until processButtonOk passes validation; cancel and initialize() set it back to
	 * false.
	 */
	private boolean isOK = false;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldOpenJpg = new JTextField();
	private final JTextField jTextFieldSaveJpg = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonSelectOpenDxf = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectOpenJpg = new JButton();
	private final JPanel jPanelOpenJpg = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSize = new JPanel();
	private final JRadioButton jRadioButtonSize2000x1500 = new JRadioButton("2000x1500");
	private final JRadioButton jRadioButtonSize4000x3000 = new JRadioButton("4000x3000");
	private final JRadioButton jRadioButtonSize8000x6000 = new JRadioButton("8000x6000");
	private final ButtonGroup buttonGroupSize = new ButtonGroup();
	private final JPanel jPanelColorSevenToBlack = new JPanel();
	private final JCheckBox jCheckBoxColorSevenToBlack = new JCheckBox("色番号=7は黒色で出力");
	private final JPanel jPanelLineWidth01 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth01 = new JCheckBox("線幅1");
	private final JTextField jTextFieldLayerName01 = new JTextField();
	private final JTextField jTextFieldLineWidth01 = new JTextField();
	private final JPanel jPanelLineWidth02 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth02 = new JCheckBox("線幅2");
	private final JTextField jTextFieldLayerName02 = new JTextField();
	private final JTextField jTextFieldLineWidth02 = new JTextField();
	private final JPanel jPanelLineWidth03 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth03 = new JCheckBox("線幅3");
	private final JTextField jTextFieldLayerName03 = new JTextField();
	private final JTextField jTextFieldLineWidth03 = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel002500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel000500 = new JRadioButton("500");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelOpenImageFormat = new JPanel();
	private final JRadioButton jRadioButtonOpenImageFileFormatNon = new JRadioButton("なし");
	private final JRadioButton jRadioButtonOpenImageFileFormatJpg = new JRadioButton("JPG");
	private final JRadioButton jRadioButtonOpenImageFileFormatTif = new JRadioButton("TIF");
	private final ButtonGroup buttonGroupOpenImageFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonSizeSpecial = new JRadioButton("1ピクセルの幅と高さ");
	private final JTextField jTextFieldSizeSpecial = new JTextField();
	private final JLabel jLabelSizeSpecial = new JLabel("メートル");
	private final JPanel jPanelLineWidth04 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth04 = new JCheckBox("線幅4");
	private final JTextField jTextFieldLayerName04 = new JTextField();
	private final JTextField jTextFieldLineWidth04 = new JTextField();
	private final JPanel jPanelLineWidth05 = new JPanel();
	private final JCheckBox jCheckBoxLineWidth05 = new JCheckBox("線幅5");
	private final JTextField jTextFieldLayerName05 = new JTextField();
	private final JTextField jTextFieldLineWidth05 = new JTextField();
	private final JPanel jPanelSaveTifFromDxf = new JPanel();
	private final JTextField jTextFieldSaveTifFromDxf = new JTextField();
	private final JButton jButtonSaveTifFromDxf = new JButton();

	/**
	 * Leaves packing, positioning and showing the dialog to the caller; it only builds the
	 * controls and loads settings.
	 */
	DXFToImage1Dialog(String menuName_, String classNameAction_, File file_, AppMediator appMediator_) {
		setTitle(menuName_ + " --- 「バッチ処理(複数メニュー指定)」対応");
		menuName = menuName_;
		classNameAction = classNameAction_;
		appMediator = appMediator_;
		// A failure inside jbInit is printed and swallowed, so a dialog may be constructed with a
		// partly built layout.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so the hard-coded defaults exist first and any stored values overwrite
		// them; a null file_ makes updateIni use DialogInit's no-argument read.
		updateIni(true,file_);
	}

	/**
	 * Builds the layout: a centre grid of titled panels and a south row of OK, Cancel,
	 * save-settings, open-settings and help buttons. Listeners on the format, size and line-width
	 * controls call updateEnabled.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		jTextFieldLayerName01.setText("7101");
		jTextFieldLayerName01.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldLayerName01.setColumns(10);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				processButtonCancel();
			}
		});
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until dispose() is called by OK, Cancel
		// or closing the window.
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				processButtonInitOpen();
			}
		});
		// Seventeen rows match exactly the seventeen components added below, in order: map level,
		// DXF folder, spacer, image format, image folder, spacer, size, colour 7, five line-width
		// rows, spacer, JPG, TIF and DXF-only TIF folders. With a fixed row count an eighteenth
		// component would make GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DXFと画像のファイル名の図郭の地図情報レベル", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel);
		// Three columns for two radio buttons, so the third cell stays empty.
		jPanelMapLevel.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel000500);
		jPanelMapLevel.add(jRadioButtonMapLevel000500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500);
		// 2500 is the default map level; getMapLevel also falls back to 2500.
		jRadioButtonMapLevel002500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel002500);
		jButtonSelectOpenDxf.setText("選択...");
		jButtonSelectOpenDxf.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"DXF（地図情報レベル500,2500の図郭名）入力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(borderLayout2);
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonSelectOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenImageFormat.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"背景画像のフォーマット", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenImageFormat);
		// Six columns hold three radio buttons, leaving the rest of the row blank so they line up
		// with the size row.
		jPanelOpenImageFormat.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupOpenImageFormat.add(jRadioButtonOpenImageFileFormatNon);
		jRadioButtonOpenImageFileFormatNon.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		// Starts with no background image, which is the state in which the size options are
		// enabled.
		jRadioButtonOpenImageFileFormatNon.setSelected(true);
		jPanelOpenImageFormat.add(jRadioButtonOpenImageFileFormatNon);
		buttonGroupOpenImageFormat.add(jRadioButtonOpenImageFileFormatJpg);
		jRadioButtonOpenImageFileFormatJpg.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelOpenImageFormat.add(jRadioButtonOpenImageFileFormatJpg);
		buttonGroupOpenImageFormat.add(jRadioButtonOpenImageFileFormatTif);
		jRadioButtonOpenImageFileFormatTif.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelOpenImageFormat.add(jRadioButtonOpenImageFileFormatTif);
		jButtonSelectOpenJpg.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg,0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenJpg.setText("選択...");
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"JPG,TIF（地図情報レベル500,2500の図郭名）入力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(borderLayout3);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonSelectOpenJpg, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenJpg);
		jPanelCenter.add(jLabelSpace1);
		jPanelSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"保存する画像のサイズ（横×縦）　背景画像が指定されない場合", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSize);
		// Six cells are filled exactly by three fixed sizes, the custom radio, its text field and
		// the unit label.
		jPanelSize.setLayout(new GridLayout(0, 6, 0, 0));

		buttonGroupSize.add(jRadioButtonSize2000x1500);
		jRadioButtonSize2000x1500.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jRadioButtonSize2000x1500.setSelected(true);
		jPanelSize.add(jRadioButtonSize2000x1500);
		buttonGroupSize.add(jRadioButtonSize4000x3000);
		jRadioButtonSize4000x3000.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelSize.add(jRadioButtonSize4000x3000);
		buttonGroupSize.add(jRadioButtonSize8000x6000);
		jRadioButtonSize8000x6000.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelSize.add(jRadioButtonSize8000x6000);
		buttonGroupSize.add(jRadioButtonSizeSpecial);
		jRadioButtonSizeSpecial.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelSize.add(jRadioButtonSizeSpecial);
		// Metres per pixel for the custom size; getImageSizeX/Y divide the sheet width and height
		// by this value.
		jTextFieldSizeSpecial.setText("0.25");
		jTextFieldSizeSpecial.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSizeSpecial.setColumns(10);
		jPanelSize.add(jTextFieldSizeSpecial);
		jPanelSize.add(jLabelSizeSpecial);
		jPanelColorSevenToBlack.setBorder(new TitledBorder(null,
				"DXFの色番号=7", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColorSevenToBlack);
		jPanelColorSevenToBlack.setLayout(new GridLayout(0, 1, 0, 0));
		// Selected by default; exposed through isColorSevenToBlack.
		jCheckBoxColorSevenToBlack.setSelected(true);
		jPanelColorSevenToBlack.add(jCheckBoxColorSevenToBlack);
		jPanelLineWidth01.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"線幅の設定、レイヤ名と線幅（値はピクセル数）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLineWidth01);
		jPanelLineWidth01.setLayout(new GridLayout(0, 6, 0, 0));
		jCheckBoxLineWidth01.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		// Rows 1 and 2 start checked with layer names 7101 and 7102 and widths 2.0 and 1.0; rows 3
		// to 5 start unchecked with empty layer names and width 1.0.
		jCheckBoxLineWidth01.setSelected(true);
		jPanelLineWidth01.add(jCheckBoxLineWidth01);
		jPanelLineWidth01.add(jTextFieldLayerName01);
		jTextFieldLineWidth01.setText("2.0");
		jTextFieldLineWidth01.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldLineWidth01.setColumns(10);
		jPanelLineWidth01.add(jTextFieldLineWidth01);
		jPanelLineWidth02.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"線幅の設定、レイヤ名と線幅（値はピクセル数）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLineWidth02);
		jPanelLineWidth02.setLayout(new GridLayout(0, 6, 0, 0));
		jCheckBoxLineWidth02.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jCheckBoxLineWidth02.setSelected(true);
		jPanelLineWidth02.add(jCheckBoxLineWidth02);
		jTextFieldLayerName02.setText("7102");
		jTextFieldLayerName02.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldLayerName02.setColumns(10);
		jPanelLineWidth02.add(jTextFieldLayerName02);
		jTextFieldLineWidth02.setText("1.0");
		jTextFieldLineWidth02.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldLineWidth02.setColumns(10);
		jPanelLineWidth02.add(jTextFieldLineWidth02);
		jPanelLineWidth03.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"線幅の設定、レイヤ名と線幅（値はピクセル数）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLineWidth03);
		jPanelLineWidth03.setLayout(new GridLayout(0, 6, 0, 0));
		jCheckBoxLineWidth03.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		// Unlike rows 1 and 2, this check box is not pre-selected, so its fields start disabled
		// once updateEnabled runs.
		jPanelLineWidth03.add(jCheckBoxLineWidth03);
		jTextFieldLayerName03.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldLayerName03.setColumns(10);
		jPanelLineWidth03.add(jTextFieldLayerName03);
		jTextFieldLineWidth03.setText("1.0");
		jTextFieldLineWidth03.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldLineWidth03.setColumns(10);
		jPanelLineWidth03.add(jTextFieldLineWidth03);
		
		jPanelLineWidth04.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"線幅の設定、レイヤ名と線幅（値はピクセル数）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLineWidth04);
		jPanelLineWidth04.setLayout(new GridLayout(0, 6, 0, 0));
		jCheckBoxLineWidth04.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelLineWidth04.add(jCheckBoxLineWidth04);
		jTextFieldLayerName04.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldLayerName04.setColumns(10);
		jPanelLineWidth04.add(jTextFieldLayerName04);
		jTextFieldLineWidth04.setText("1.0");
		jTextFieldLineWidth04.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldLineWidth04.setColumns(10);
		jPanelLineWidth04.add(jTextFieldLineWidth04);

		jPanelLineWidth05.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"線幅の設定、レイヤ名と線幅（値はピクセル数）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLineWidth05);
		jPanelLineWidth05.setLayout(new GridLayout(0, 6, 0, 0));
		jCheckBoxLineWidth05.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEnabled();
			}
		});
		jPanelLineWidth05.add(jCheckBoxLineWidth05);
		jTextFieldLayerName05.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldLayerName05.setColumns(10);
		jPanelLineWidth05.add(jTextFieldLayerName05);
		jTextFieldLineWidth05.setText("1.0");
		jTextFieldLineWidth05.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldLineWidth05.setColumns(10);
		jPanelLineWidth05.add(jTextFieldLineWidth05);
		jPanelCenter.add(jLabelSpace2);
		// Local variables are enough for the JPG panel and its button, because nothing else refers
		// to them after construction.
		JPanel jPanelSaveJpg = new JPanel();
		jPanelSaveJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"JPG出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelCenter.add(jPanelSaveJpg);
		jPanelSaveJpg.setLayout(new BorderLayout());
		jTextFieldSaveJpg.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveJpg.add(jTextFieldSaveJpg, BorderLayout.CENTER);
		JButton jButtonSaveJpg = new JButton();
		jButtonSaveJpg.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});
		jButtonSaveJpg.setText("選択...");
		jPanelSaveJpg.add(jButtonSaveJpg, BorderLayout.EAST);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				// The string is the key passed to the help helper and matches the class name.
				DialogHelp.processHelp("DXFToImage1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// The centre grid is attached here, but the last two output panels are appended after this
		// call and still occupy rows 16 and 17.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIF出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTif);
		jPanelSaveTif.setLayout(new BorderLayout());
		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jButtonSaveTif.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jButtonSaveTif.setText("選択...");
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jPanelSaveTifFromDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIF出力フォルダ（DXFからのデータのみ、背景画像なし）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTifFromDxf);
		jPanelSaveTifFromDxf.setLayout(new BorderLayout());
		jTextFieldSaveTifFromDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTifFromDxf.add(jTextFieldSaveTifFromDxf, BorderLayout.CENTER);
		jButtonSaveTifFromDxf.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				// Uses the same TIF save chooser as the other TIF folder, filling the DXF-only
				// field instead.
				DialogSave.selectSaveTif(false, jTextFieldSaveTifFromDxf, appMediator.getLandFrame());
			}
		});
		jButtonSaveTifFromDxf.setText("選択...");
		jPanelSaveTifFromDxf.add(jButtonSaveTifFromDxf, BorderLayout.EAST);
	}

	/**
	 * Synchronises all controls with a DialogInit store in one direction: flagRead_ true loads the
	 * store and pushes values into the controls, false pulls the control values into the store and
	 * writes it. Each key is the field name as a literal, so renaming a key stops earlier saved
	 * values from loading.
	 */
	void updateIni(boolean flagRead_, File file_){
		// A fresh DialogInit is created on each call, so no state is kept between loads and saves
		// except what is in the file.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(flagRead_){
			// Reading has to happen before the per-control updateIni calls, otherwise they would
			// push empty store values into the controls.
			if(file_==null){
				dialogInit.readFile();
			} else{
				dialogInit.readFile(file_.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both map-level radios are stored separately; the ButtonGroup keeps at most one selected
		// when they are restored.
		dialogInit.updateIni(jRadioButtonMapLevel000500, "jRadioButtonMapLevel000500", flagRead_);
		dialogInit.updateIni(jRadioButtonMapLevel002500, "jRadioButtonMapLevel002500", flagRead_);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", flagRead_);
		dialogInit.updateIni(jRadioButtonOpenImageFileFormatNon, "jRadioButtonOpenImageFileFormatNon", flagRead_);
		dialogInit.updateIni(jRadioButtonOpenImageFileFormatJpg, "jRadioButtonOpenImageFileFormatJpg", flagRead_);
		dialogInit.updateIni(jRadioButtonOpenImageFileFormatTif, "jRadioButtonOpenImageFileFormatTif", flagRead_);
		dialogInit.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", flagRead_);
		dialogInit.updateIni(jRadioButtonSize2000x1500, "jRadioButtonSize2000x1500", flagRead_);
		dialogInit.updateIni(jRadioButtonSize4000x3000, "jRadioButtonSize4000x3000", flagRead_);
		dialogInit.updateIni(jRadioButtonSize8000x6000, "jRadioButtonSize8000x6000", flagRead_);
		dialogInit.updateIni(jRadioButtonSizeSpecial, "jRadioButtonSizeSpecial", flagRead_);
		dialogInit.updateIni(jTextFieldSizeSpecial, "jTextFieldSizeSpecial", flagRead_);
		dialogInit.updateIni(jCheckBoxColorSevenToBlack, "jCheckBoxColorSevenToBlack", flagRead_);		
		dialogInit.updateIni(jCheckBoxLineWidth01, "jCheckBoxLineWidth01", flagRead_);
		dialogInit.updateIni(jCheckBoxLineWidth02, "jCheckBoxLineWidth02", flagRead_);
		dialogInit.updateIni(jCheckBoxLineWidth03, "jCheckBoxLineWidth03", flagRead_);
		dialogInit.updateIni(jCheckBoxLineWidth04, "jCheckBoxLineWidth04", flagRead_);
		dialogInit.updateIni(jCheckBoxLineWidth05, "jCheckBoxLineWidth05", flagRead_);
		dialogInit.updateIni(jTextFieldLayerName01, "jTextFieldLayerName01", flagRead_);
		dialogInit.updateIni(jTextFieldLayerName02, "jTextFieldLayerName02", flagRead_);
		dialogInit.updateIni(jTextFieldLayerName03, "jTextFieldLayerName03", flagRead_);
		dialogInit.updateIni(jTextFieldLayerName04, "jTextFieldLayerName04", flagRead_);
		dialogInit.updateIni(jTextFieldLayerName05, "jTextFieldLayerName05", flagRead_);
		dialogInit.updateIni(jTextFieldLineWidth01, "jTextFieldLineWidth01", flagRead_);
		dialogInit.updateIni(jTextFieldLineWidth02, "jTextFieldLineWidth02", flagRead_);
		dialogInit.updateIni(jTextFieldLineWidth03, "jTextFieldLineWidth03", flagRead_);
		dialogInit.updateIni(jTextFieldLineWidth04, "jTextFieldLineWidth04", flagRead_);
		dialogInit.updateIni(jTextFieldLineWidth05, "jTextFieldLineWidth05", flagRead_);
		dialogInit.updateIni(jTextFieldSaveJpg, "jTextFieldSaveJpg", flagRead_);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", flagRead_);
		dialogInit.updateIni(jTextFieldSaveTifFromDxf, "jTextFieldSaveTifFromDxf", flagRead_);
		// Saving comes only after every control has been copied into the store; a null file_ uses
		// the no-argument save, otherwise the chosen path.
		if(!flagRead_){
			if(file_==null){
				dialogInit.saveFile();
			} else{
				dialogInit.saveFile(file_.getAbsolutePath(), appMediator.getLandReport());
			}
		} else{
			// Needed after a load because setSelected changes state without firing the
			// ActionListeners that normally call updateEnabled.
			updateEnabled();
		}
	}

	/**
	 * Derives enabled states only and never changes a selection. With format "none" all four size
	 * radios are enabled and the metres field and label follow the custom radio. With JPG or TIF
	 * the whole size row and the image-folder field and button swap state, matching the size title
	 * that applies only without a background. Each layer-name and width field follows its row's
	 * check box.
	 */
	private void updateEnabled(){
		boolean flag1 = !jRadioButtonOpenImageFileFormatNon.isSelected();
		jTextFieldOpenJpg.setEnabled(flag1);
		jButtonSelectOpenJpg.setEnabled(flag1);
		if(jRadioButtonOpenImageFileFormatNon.isSelected()){
			jRadioButtonSize2000x1500.setEnabled(true);
			jRadioButtonSize4000x3000.setEnabled(true);
			jRadioButtonSize8000x6000.setEnabled(true);
			jRadioButtonSizeSpecial.setEnabled(true);
			boolean isSelected = jRadioButtonSizeSpecial.isSelected();
			jTextFieldSizeSpecial.setEnabled(isSelected);
			jLabelSizeSpecial.setEnabled(isSelected);
		} else{
			jRadioButtonSize2000x1500.setEnabled(false);
			jRadioButtonSize4000x3000.setEnabled(false);
			jRadioButtonSize8000x6000.setEnabled(false);
			jRadioButtonSizeSpecial.setEnabled(false);
			jTextFieldSizeSpecial.setEnabled(false);
			jLabelSizeSpecial.setEnabled(false);
		}
		jTextFieldLayerName01.setEnabled(jCheckBoxLineWidth01.isSelected());
		jTextFieldLayerName02.setEnabled(jCheckBoxLineWidth02.isSelected());
		jTextFieldLayerName03.setEnabled(jCheckBoxLineWidth03.isSelected());
		jTextFieldLayerName04.setEnabled(jCheckBoxLineWidth04.isSelected());
		jTextFieldLayerName05.setEnabled(jCheckBoxLineWidth05.isSelected());
		jTextFieldLineWidth01.setEnabled(jCheckBoxLineWidth01.isSelected());
		jTextFieldLineWidth02.setEnabled(jCheckBoxLineWidth02.isSelected());
		jTextFieldLineWidth03.setEnabled(jCheckBoxLineWidth03.isSelected());
		jTextFieldLineWidth04.setEnabled(jCheckBoxLineWidth04.isSelected());
		jTextFieldLineWidth05.setEnabled(jCheckBoxLineWidth05.isSelected());
	}
	
	/**
	 * Resets only the result flag, so the controls keep their current values between uses.
	 */
	void initialize(){
		isOK = false;
	}

	/**
	 * Only the DXF input folder is checked; the image and output folders and the numeric fields
	 * are passed through unchecked.
	 */
	private boolean checkValid(){
		if(!SwingUtil.checkString(menuName,"DXF入力フォルダ(地図情報レベル500,2500)",jTextFieldOpenDxf)){
			return false;
		}
		return true;
	}

	boolean isOK(){
		return isOK;
	}

	/**
	 * Maps the radio pair to 500 or 2500; if neither is selected it logs and returns 2500. The
	 * result also feeds SheetUtil in the custom-size getters.
	 */
	int getMapLevel(){
		if(jRadioButtonMapLevel000500.isSelected()){
			return 500;
		}
		if(jRadioButtonMapLevel002500.isSelected()){
			return 2500;
		}
		ErrorLog.println("DXFToImage1Dialog);;getMapLevel unknown");
		return 2500;
	}

	String getOpenDxf(){
		return jTextFieldOpenDxf.getText();
	}

	boolean isOpenImageFileFormatNon(){
		return jRadioButtonOpenImageFileFormatNon.isSelected();
	}

	boolean isOpenImageFileFormatJpg(){
		return jRadioButtonOpenImageFileFormatJpg.isSelected();
	}

	boolean isOpenImageFileFormatTif(){
		return jRadioButtonOpenImageFileFormatTif.isSelected();
	}

	String getOpenJpg(){
		return jTextFieldOpenJpg.getText();
	}

	boolean isColorSevenToBlack(){
		return jCheckBoxColorSevenToBlack.isSelected();
	}

	/**
	 * Fixed sizes return their width directly. The custom size returns the sheet width for the
	 * current map level divided by metres per pixel. If SheetUtil.getWidth returned 1000 and the
	 * field held 0.25, the result would be (int)(4000 + 0.001) = 4000.
	 */
	int getImageSizeX(){
		if(jRadioButtonSize2000x1500.isSelected()){
			return 2000;
		}
		if(jRadioButtonSize4000x3000.isSelected()){
			return 4000;
		}
		if(jRadioButtonSize8000x6000.isSelected()){
			return 8000;
		}
		if(jRadioButtonSizeSpecial.isSelected()){
			double value = StringUtil.parseDouble(jTextFieldSizeSpecial.getText());
			// The +0.001 keeps a quotient such as 3999.9999999 from truncating to 3999. A field
			// value of 0 makes the double quotient infinite, and the int cast then yields
			// Integer.MAX_VALUE.
			return (int)(SheetUtil.getWidth(getMapLevel())/value+0.001);
		}
		// Reached only when no size radio is selected; the fallback of 2000 matches the default
		// 2000x1500 choice.
		ErrorLog.println("DXFToImage1Dialog::getImageSizeX unknown");
		return 2000;
	}

	/**
	 * Mirrors getImageSizeX, using the heights 1500, 3000 and 6000 and SheetUtil.getHeight, so the
	 * custom width and height share one metres-per-pixel value and one map level.
	 */
	int getImageSizeY(){
		if(jRadioButtonSize2000x1500.isSelected()){
			return 1500;
		}
		if(jRadioButtonSize4000x3000.isSelected()){
			return 3000;
		}
		if(jRadioButtonSize8000x6000.isSelected()){
			return 6000;
		}
		if(jRadioButtonSizeSpecial.isSelected()){
			double value = StringUtil.parseDouble(jTextFieldSizeSpecial.getText());
			return (int)(SheetUtil.getHeight(getMapLevel())/value+0.001);
		}
		// The fallback of 1500 pairs with getImageSizeX's 2000 so both describe the default size.
		ErrorLog.println("DXFToImage1Dialog::getImageSizeY unknown");
		return 1500;
	}

	/**
	 * The check-box getters report whether a row is active; the name and width getters return text
	 * regardless, so callers should test these first.
	 */
	boolean isLineWidth01(){
		return jCheckBoxLineWidth01.isSelected();
	}

	boolean isLineWidth02(){
		return jCheckBoxLineWidth02.isSelected();
	}

	boolean isLineWidth03(){
		return jCheckBoxLineWidth03.isSelected();
	}

	boolean isLineWidth04(){
		return jCheckBoxLineWidth04.isSelected();
	}

	boolean isLineWidth05(){
		return jCheckBoxLineWidth05.isSelected();
	}

	String getLayerName01(){
		return jTextFieldLayerName01.getText();
	}

	String getLayerName02(){
		return jTextFieldLayerName02.getText();
	}

	String getLayerName03(){
		return jTextFieldLayerName03.getText();
	}

	String getLayerName04(){
		return jTextFieldLayerName04.getText();
	}

	String getLayerName05(){
		return jTextFieldLayerName05.getText();
	}

	/**
	 * Parsed on each call with StringUtil.parseDouble; no range check is made here, and the unit
	 * is pixels per the panel title.
	 */
	double getLineWidth01(){
		return StringUtil.parseDouble(jTextFieldLineWidth01.getText());
	}

	double getLineWidth02(){
		return StringUtil.parseDouble(jTextFieldLineWidth02.getText());
	}

	double getLineWidth03(){
		return StringUtil.parseDouble(jTextFieldLineWidth03.getText());
	}

	double getLineWidth04(){
		return StringUtil.parseDouble(jTextFieldLineWidth04.getText());
	}

	double getLineWidth05(){
		return StringUtil.parseDouble(jTextFieldLineWidth05.getText());
	}

	/**
	 * Each output-folder getter returns the raw text, possibly empty.
	 */
	String getSaveJpg(){
		return jTextFieldSaveJpg.getText();
	}

	String getSaveTif(){
		return jTextFieldSaveTif.getText();
	}

	String getSaveTifFromDxf(){
		return jTextFieldSaveTifFromDxf.getText();
	}

	/**
	 * Centres the dialog over the parent, then clamps it onto the screen. With the parent at
	 * (100,50) sized 1000x800 and the dialog 600x400, the result is (300,250). If the dialog is
	 * wider than the screen, max(0, ...) pins it to x = 0. It reads getSize, so it only works once
	 * the dialog has been sized.
	 */
	void setLocationToCenter(JFrame parent){
		java.awt.Dimension dlgSize = getSize();
		java.awt.Dimension frmSize = parent.getSize();
		java.awt.Dimension dim = getToolkit().getScreenSize();
		java.awt.Point loc = parent.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		loc.x = Math.max(0,Math.min(loc.x,dim.width - getSize().width));
		loc.y = Math.max(0,Math.min(loc.y,dim.height - getSize().height));
		setLocation(loc.x,loc.y);
	}

	/**
	 * Validation failure leaves the dialog open. On success the settings go to DialogInit's
	 * default store (null file), and isOK is set before dispose so the caller sees it when the
	 * modal call returns.
	 */
	private void processButtonOk(){
		if(!checkValid()){
			return;
		}
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Closes without saving, so edits made in this session are not persisted.
	 */
	private void processButtonCancel(){
		isOK = false;
		this.dispose();
	}

	/**
	 * Writes the current controls to a chosen file; a null file from the chooser leaves everything
	 * unchanged.
	 */
	private void processButtonInitSave(){
		File file = DialogInit.getFileSave(menuName,this);
		if(file!=null){
			updateIni(false, file);
		}
	}

	/**
	 * Loads a chosen settings file into the controls; through updateIni this also refreshes
	 * enabled states.
	 */
	private void processButtonInitOpen(){
		File file = DialogInit.getFileOpen(menuName,this);
		if(file!=null){
			updateIni(true, file);
		}
	}

}
