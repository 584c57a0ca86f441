/*
 * A modal Swing dialog that collects the settings for turning LAS input with intensity into an
 * image. It gathers the input file or folder path, the intensity range mode and bounds, the pixel
 * size, which point's colour wins when points share a pixel, the image format, the background
 * colour and the output path. The constructor builds the controls in jbInit and then loads the
 * last saved settings through updateIni, keyed by the dialog title. A caller calls initialize,
 * shows the dialog, and once it closes reads isOK and the getters. OK validates the input, writes
 * the settings back and disposes the dialog.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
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
 *<p>タイトル: LASToImage03Dialog</p>
 */
class LASToImage03Dialog extends JDialog
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	//メンバ変数
	/**
	 * アプリケーションメディエータ
	 */
	private AppMediator appMediator;
	/**
	 * マウスでのOKの結果
	 */
	private boolean isOK;

	//コントロール
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	/**
	 * Shared by the file and folder radio buttons; this choice also tells both the input and
	 * output pickers whether to select a file or a folder.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveImg = new JPanel();
	private final JTextField jTextFieldSaveImg = new JTextField();
	private final JButton jButtonSaveImg = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("低い方のポイントの色を採る");
	private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("高い方のポイントの色を採る");
	/**
	 * Exactly one of the lower-point or upper-point buttons can be on; isHoldUnder reports only
	 * the lower one, so false means the upper one.
	 */
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	/**
	 * Holds the three image format buttons; getImageFormat reads them in tif, png, jpg order.
	 */
	private final JPanel panel = new JPanel();
	private final JRadioButton jRadioButtonImageFormatTif = new JRadioButton("tif");
	private final JRadioButton jRadioButtonImageFormatPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonImageFormatJpg = new JRadioButton("jpg");
	/**
	 * Groups the format buttons so getImageFormat normally finds exactly one selected.
	 */
	private final ButtonGroup buttonGroupImageFormat = new ButtonGroup();
	private final JPanel jPanelImageSize = new JPanel();
	/**
	 * getSamplingPitch returns 0.5 when this button is selected and 1.0 for the 1m button below.
	 */
	private final JRadioButton jRadioButtonImageSize00000000500 = new JRadioButton("50cm");
	private final JRadioButton jRadioButtonImageSize00000001000 = new JRadioButton("1m");
	private final JLabel jLabelSpace1_1 = new JLabel("");
	private final JRadioButton jRadioButtonImageSize00000000250 = new JRadioButton("25cm");
	private final JPanel jPanelColorBackground = new JPanel();
	/**
	 * The chosen background colour is stored as this field's background, not as text, which is why
	 * it is not editable and why getColorBackground reads getBackground.
	 */
	private final JTextField jTextFieldColorBackground = new JTextField();
	private final JButton jButtonColorBackground = new JButton();
	/**
	 * Groups the five pixel size buttons read by getSamplingPitch.
	 */
	private final ButtonGroup buttonGroupWidthPerDot = new ButtonGroup();
	private final JPanel jPanelIntensityRangeDefault = new JPanel();
	private final JRadioButton jRadioButtonIntensityRange_0_65535 = new JRadioButton("0 から 65535");
	private final JPanel jPanelIntensityRangeRecord = new JPanel();
	private final JRadioButton jRadioButtonIntensityRangeRecord = new JRadioButton("LASファイルに記録されている範囲");
	private final JPanel jPanelIntensityRangeSpecify = new JPanel();
	private final JRadioButton jRadioButtonIntensityRangeSpecify = new JRadioButton("指定する");
	/**
	 * The min and max fields only matter when the "specify" range button is selected;
	 * updateEnabled greys them out otherwise.
	 */
	private final JTextField jTextFieldIntensityRangeMin = new JTextField();
	private final JLabel jLabelIntensityRangeSpecify = new JLabel("～");
	private final JTextField jTextFieldIntensityRangeMax = new JTextField();
	/**
	 * Groups the three intensity range modes; callers query each one through its own
	 * isIntensityRange method.
	 */
	private final ButtonGroup buttonGroupIntensityRange = new ButtonGroup();
	private final JRadioButton jRadioButtonImageSize00000000200 = new JRadioButton("20cm");
	private final JRadioButton jRadioButtonImageSize00000000100 = new JRadioButton("10cm");

	//コンストラクタ
	/**
	 * コンストラクタ
	 * @param title タイトル
	 * @param appMediator アプリケーションメディエータ
	 */
	LASToImage03Dialog(String title,AppMediator appMediator)
	{
		// The min field gets its default text "0" here, before jbInit; the max field gets its
		// default in jbInit. Saved settings loaded afterwards overwrite both.
		jTextFieldIntensityRangeMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldIntensityRangeMin.setText("0");
		jTextFieldIntensityRangeMin.setColumns(10);
		setTitle(title);
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction continues and updateIni still
		// runs on whatever controls were built.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Loads the settings stored under the dialog title from the default location, replacing
		// the defaults chosen in jbInit, and then refreshes the enabled state.
		updateIni(true,null);
	}

	//内部メソッド
	private void jbInit() throws Exception
	{
		// Thirteen equal-height rows: file/folder, input, spacer, three intensity range rows,
		// spacer, pixel size, spacer, hold rule, format, background colour and output. Adding or
		// removing a row needs this count changed.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
		jPanelSaveImg.setLayout(new BorderLayout());
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					processOk();
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					processCancel();
				}
			});
		// Being modal, setVisible(true) blocks the caller until processOk or processCancel
		// disposes the dialog, so isOK can be read right after showing it.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jTextFieldSaveImg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveImg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The output picker follows the same file-or-folder choice as the input, so both
				// paths are files or both are folders.
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(),jTextFieldSaveImg,appMediator.getLandFrame());
			}
		});
		jButtonSaveImg.setText("選択...");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASToImage03Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is the default until saved settings say otherwise.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,new Color(255, 255, 255),new Color(160, 160, 160)),"Intensity情報有りのLAS(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(),jTextFieldOpenLas,0,appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelIntensityRangeDefault.setBorder(new TitledBorder(null, "intensityの範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIntensityRangeDefault);
		jPanelIntensityRangeDefault.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRange_0_65535);
		jRadioButtonIntensityRange_0_65535.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIntensityRangeDefault.add(jRadioButtonIntensityRange_0_65535);
		jPanelIntensityRangeRecord.setBorder(new TitledBorder(null, "intensityの範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIntensityRangeRecord);
		jPanelIntensityRangeRecord.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRangeRecord);
		jRadioButtonIntensityRangeRecord.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// The range recorded in the LAS file is the default intensity mode.
		jRadioButtonIntensityRangeRecord.setSelected(true);
		jPanelIntensityRangeRecord.add(jRadioButtonIntensityRangeRecord);
		jPanelIntensityRangeSpecify.setBorder(new TitledBorder(null, "intensityの範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelIntensityRangeSpecify);
		// Four columns hold the radio button, the min field, the "～" label and the max field, in
		// that order of adding.
		jPanelIntensityRangeSpecify.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupIntensityRange.add(jRadioButtonIntensityRangeSpecify);
		jRadioButtonIntensityRangeSpecify.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelIntensityRangeSpecify.add(jRadioButtonIntensityRangeSpecify);
		jPanelIntensityRangeSpecify.add(jTextFieldIntensityRangeMin);
		jLabelIntensityRangeSpecify.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelIntensityRangeSpecify.add(jLabelIntensityRangeSpecify);
		// Default upper bound shown in the field. getIntensityRangeMax has its own fallback for
		// blank or non-integer text.
		jTextFieldIntensityRangeMax.setText("5120");
		jTextFieldIntensityRangeMax.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldIntensityRangeMax.setColumns(10);
		jPanelIntensityRangeSpecify.add(jTextFieldIntensityRangeMax);
		jPanelCenter.add(jLabelSpace1);
		jPanelImageSize.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "保存する画像の１ドットの幅と高さ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelImageSize);
		jPanelImageSize.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000100);
		jPanelImageSize.add(jRadioButtonImageSize00000000100);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000200);
		jPanelImageSize.add(jRadioButtonImageSize00000000200);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000250);
		jPanelImageSize.add(jRadioButtonImageSize00000000250);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000500);
		jPanelImageSize.add(jRadioButtonImageSize00000000500);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000001000);
		// The 1m size is the default, so getSamplingPitch returns 1.0 unless another size is
		// chosen or loaded.
		jRadioButtonImageSize00000001000.setSelected(true);
		jPanelImageSize.add(jRadioButtonImageSize00000001000);
		jPanelCenter.add(jLabelSpace1_1);
		jPanelHold.setBorder(new TitledBorder(null, "同一ピクセルでの色の採り方", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelHold);
		buttonGroupHold.add(jRadioButtonHoldUnder);
		jRadioButtonHoldUnder.setSelected(true);
		jPanelHold.add(jRadioButtonHoldUnder);
		buttonGroupHold.add(jRadioButtonHoldUpper);
		jPanelHold.add(jRadioButtonHoldUpper);
		panel.setBorder(new TitledBorder(null, "保存する画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(panel);
		buttonGroupImageFormat.add(jRadioButtonImageFormatPng);
		jRadioButtonImageFormatPng.setSelected(true);
		panel.add(jRadioButtonImageFormatPng);
		buttonGroupImageFormat.add(jRadioButtonImageFormatJpg);
		panel.add(jRadioButtonImageFormatJpg);
		buttonGroupImageFormat.add(jRadioButtonImageFormatTif);
		panel.add(jRadioButtonImageFormatTif);
		// These layouts are set after their buttons were added; GridLayout places children by
		// their order in the container, so the order of the add calls above decides the columns.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelHold.setLayout(new GridLayout(0, 2, 0, 0));
		panel.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelSaveImg.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "白黒画像ファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveImg.add(jTextFieldSaveImg, BorderLayout.CENTER);
		jPanelSaveImg.add(jButtonSaveImg, BorderLayout.EAST);
		jPanelColorBackground.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "背景色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelColorBackground);
		jPanelColorBackground.setLayout(new BorderLayout());
		jTextFieldColorBackground.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldColorBackground.setEditable(false);
		// Cyan is the initial background colour until a saved colour or the chooser replaces it.
		jTextFieldColorBackground.setBackground(Color.CYAN);
		jPanelColorBackground.add(jTextFieldColorBackground, BorderLayout.CENTER);
		jButtonColorBackground.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser opens on the current colour. It returns null on cancel, and the
				// early return then keeps the old colour.
				Color initialColor = jTextFieldColorBackground.getBackground();
				Color color =  JColorChooser.showDialog(
					appMediator.getLandFrame(),
					"色",initialColor);
				if(color == null) {return;}
				jTextFieldColorBackground.setBackground(color);
			}
		});
		jButtonColorBackground.setText("表示色...");
		jPanelColorBackground.add(jButtonColorBackground, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveImg);
		// The south panel keeps JPanel's default flow layout, so the buttons appear left to right
		// in the order they are added.
		jPanelSouth.add(jButtonOK,null);
		jPanelSouth.add(jButtonCancel,null);
		jPanelSouth.add(jButtonInitSave,null);
		jPanelSouth.add(jButtonInitOpen,null);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * Moves settings in both directions. With isRead true it loads a file and then pushes each
	 * stored value into its control. With isRead false it pulls each control's value and then
	 * saves. A null ini means the default store for this dialog title; otherwise the given file is
	 * used, with problems reported through the land report.
	 */
	private void updateIni(boolean isRead, File ini)
	{
		DialogInit dialogInit = new DialogInit(getTitle());
		// Reading must happen before the per-control calls so they have values to apply; on save
		// the file write comes after them for the same reason.
		if(isRead) {
			if(ini == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(ini.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// Each key is the control's field name. Renaming a key makes older saved settings for that
		// control load as nothing.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
			"jRadioButtonFileOrFolderFile",isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
			"jRadioButtonFileOrFolderFolder",isRead);
		dialogInit.updateIni(jTextFieldOpenLas,
			"jTextFieldOpenLas",isRead);
		dialogInit.updateIni(jRadioButtonIntensityRange_0_65535,
			"jRadioButtonIntensityRange_0_65535",isRead);
		dialogInit.updateIni(jRadioButtonIntensityRangeRecord,
			"jRadioButtonIntensityRangeRecord",isRead);
		dialogInit.updateIni(jRadioButtonIntensityRangeSpecify,
			"jRadioButtonIntensityRangeSpecify",isRead);
		dialogInit.updateIni(jTextFieldIntensityRangeMin,
			"jTextFieldIntensityRangeMin",isRead);
		dialogInit.updateIni(jTextFieldIntensityRangeMax,
			"jTextFieldIntensityRangeMax",isRead);
		dialogInit.updateIni(jRadioButtonImageSize00000000100,
			"jRadioButtonImageSize00000000100",isRead);
		dialogInit.updateIni(jRadioButtonImageSize00000000200,
			"jRadioButtonImageSize00000000200",isRead);
		dialogInit.updateIni(jRadioButtonImageSize00000000250,
			"jRadioButtonImageSize00000000250",isRead);
		dialogInit.updateIni(jRadioButtonImageSize00000000500,
			"jRadioButtonImageSize00000000500",isRead);
		dialogInit.updateIni(jRadioButtonImageSize00000001000,
			"jRadioButtonImageSize00000001000",isRead);
		dialogInit.updateIni(jRadioButtonHoldUnder,
			"jRadioButtonHoldUnder",isRead);
		dialogInit.updateIni(jRadioButtonHoldUpper,
			"jRadioButtonHoldUpper",isRead);
		dialogInit.updateIni(jRadioButtonImageFormatTif,
			"jRadioButtonImageFormatTif",isRead);
		dialogInit.updateIni(jRadioButtonImageFormatPng,
			"jRadioButtonImageFormatPng",isRead);
		dialogInit.updateIni(jRadioButtonImageFormatJpg,
			"jRadioButtonImageFormatJpg",isRead);
		// Background colour uses a separate call because its value lives in the field's background
		// colour, not its text.
		dialogInit.updateIniBackgroundColor(jTextFieldColorBackground,
			"jTextFieldColorBackground",isRead);
		dialogInit.updateIni(jTextFieldSaveImg,
			"jTextFieldSaveImg",isRead);
		// After a load, updateEnabled runs so that the min and max fields match whichever range
		// option was restored.
		if(!isRead) {
			if(ini == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(ini.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	/**
	 * Only the "specify" range mode uses the typed bounds, so the two fields are enabled exactly
	 * when that button is selected.
	 */
	private void updateEnabled()
	{
		boolean flag = jRadioButtonIntensityRangeSpecify.isSelected();
		jTextFieldIntensityRangeMin.setEnabled(flag);
		jTextFieldIntensityRangeMax.setEnabled(flag);
	}

	//パッケージメソッド
	/**
	 * 初期化
	 */
	void initialize()
	{
		// Resets isOK before each showing, so an OK from an earlier use is not reported again if
		// this use ends another way; it also syncs the field enabling.
		updateEnabled();
		isOK = false;
	}

	/**
	 * マウスでのOKの結果を戻す
	 * @return マウスでのOKの結果
	 */
	boolean isOK()
	{
		return isOK;
	}
	/**
	 * パスはファイルかを戻す
	 * @return パスはファイルか
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/**
	 * 入力のLASを戻す
	 * @return 入力のLAS
	 */
	String getOpenLas()
	{
		return jTextFieldOpenLas.getText();
	}
	/**
	 * intensity範囲は0から65535か
	 * @return intensity範囲は0から65535か
	 */
	boolean isIntensityRange_0_65535()
	{
		return jRadioButtonIntensityRange_0_65535.isSelected();
	}
	/**
	 * intensity範囲は記録されている範囲か
	 * @return intensity範囲は記録されている範囲か
	 */
	boolean isIntensityRangeRecord()
	{
		return jRadioButtonIntensityRangeRecord.isSelected();
	}
	/**
	 * intensity範囲は指定するか
	 * @return intensity範囲は指定するか
	 */
	boolean isIntensityRangeSpecify()
	{
		return jRadioButtonIntensityRangeSpecify.isSelected();
	}
	/**
	 * intensity範囲の始まり
	 * @return intensity範囲の始まり
	 */
	int getIntensityRangeMin()
	{
		// Returns the typed bound whether or not the "specify" mode is selected; callers should
		// check isIntensityRangeSpecify first. Blank or non-integer text gives 0, so "abc" returns
		// 0 and "12" returns 12.
		String r = jTextFieldIntensityRangeMin.getText();
		if(r == null || r.length() == 0) {
			return 0;
		}
		if(!StringUtil.isIntegerNumber(r)) {
			return 0;
		}
		return StringUtil.parseInt(r);
	}
	/**
	 * intensity範囲の終わり
	 * @return intensity範囲の終わり
	 */
	int getIntensityRangeMax()
	{
		// Same rule as the min field, but the fallback is 5100: a blank field returns 5100, while
		// "4000" returns 4000.
		String r = jTextFieldIntensityRangeMax.getText();
		if(r == null || r.length() == 0) {
			return 5100;
		}
		if(!StringUtil.isIntegerNumber(r)) {
			return 5100;
		}
		return StringUtil.parseInt(r);
	}
	/**
	 * サンプリングの間隔
	 * @return サンプリングの間隔
	 */
	double getSamplingPitch()
	{
		// Maps the selected size button to a pitch in the same unit as its label in metres, for
		// example 25cm to 0.25. The first selected button in this order wins.
		if(jRadioButtonImageSize00000000100.isSelected()) {
			return 0.1;
		}
		else if(jRadioButtonImageSize00000000200.isSelected()) {
			return 0.2;
		}
		else if(jRadioButtonImageSize00000000250.isSelected()) {
			return 0.25;
		}
		else if(jRadioButtonImageSize00000000500.isSelected()) {
			return 0.5;
		}
		else if(jRadioButtonImageSize00000001000.isSelected()) {
			return 1.0;
		}
		else {
			// Reached only if no size button is selected; the problem is logged and the 1m pitch
			// is used.
			ErrorLog.println("LASToImage03Dialog::" + "getSamplingPitch unknown");
			return 1.0;
		}
	}
	/**
	 * 同一ピクセルでの色の採り方は低い方か
	 * @return 同一ピクセルでの色の採り方は低い方か
	 */
	boolean isHoldUnder()
	{
		return jRadioButtonHoldUnder.isSelected();
	}
	/**
	 * 画像の形式(拡張子)
	 * @return 画像の形式
	 */
	String getImageFormat()
	{
		// Returns the extension without a dot. If no button is selected it logs and falls back to
		// "tif", although png is the selection set in jbInit.
		if(jRadioButtonImageFormatTif.isSelected()) {
			return "tif";
		}
		else if(jRadioButtonImageFormatPng.isSelected()) {
			return "png";
		}
		else if(jRadioButtonImageFormatJpg.isSelected()) {
			return "jpg";
		}
		else {
			ErrorLog.println("LASToImage03Dialog::" + "getImageFormat unknown");
			return "tif";
		}
	}
	/**
	 * 保存する画像を戻す
	 * @return 保存する画像
	 */
	String getSaveImg()
	{
		return jTextFieldSaveImg.getText();
	}
	/**
	 * 背景色を戻す
	 * @return 背景色
	 */
	Color getColorBackground()
	{
		return jTextFieldColorBackground.getBackground();
	}

	/**
	 * チェックして正常ならtrue
	 * @return チェックして正常ならtrue
	 */
	private boolean checkValid()
	{
		// Validation covers the input path field; when it fails, SwingUtil is given the title and
		// a label, and processOk leaves the dialog open.
		if(!SwingUtil.checkString(getTitle(),"入力",jTextFieldOpenLas)) {return false;}
		return true;
	}
	/**
	 * 位置設定
	 * @param f フレーム
	 */
	void setLocationToCenter(JFrame f)
	{
		// Centres the dialog over the frame and then clamps it onto the screen. The dialog's size
		// must already be set (for example by pack) before this is called. Example: frame at
		// (100,100) sized 800x600 and dialog 400x300 give (300,250). A dialog wider than the frame
		// gets a negative offset, which the clamp raises to at least 0.
		Dimension dlgsize = getSize();
		Dimension frmsize = f.getSize();
		Point loc = f.getLocation();

		//画面サイズ
		Dimension screensize = getToolkit().getScreenSize();

		loc.translate(
			(frmsize.width  - dlgsize.width)  / 2,
			(frmsize.height - dlgsize.height) / 2);
		// Keeps the left edge between 0 and the screen width minus the dialog width, so the dialog
		// does not run off either side; the same rule is applied vertically below.
		loc.x = Math.max(
			0, Math.min(loc.x, screensize.width  - getSize().width));
		loc.y = Math.max(
			0, Math.min(loc.y, screensize.height - getSize().height));
		setLocation(loc.x,loc.y);
	}

	//コントロールアクションメソッド
	private void processOk()
	{
		// The order matters. Invalid input returns without saving and with the dialog still open.
		// Valid settings are saved to the default store before isOK is set and the dialog is
		// disposed, so the next opening shows these values.
		if(!checkValid()) {return;}
		updateIni(false,null);
		isOK = true;
		dispose();
	}

	private void processCancel()
	{
		// Cancel saves nothing, so the next opening shows the settings from the last OK or load.
		isOK = false;
		dispose();
	}

	private void processInitSave()
	{
		// A null result means the user cancelled the file choice. A chosen file receives the
		// current settings, but the default store is left unchanged.
		File ini = DialogInit.getFileSave(getTitle(),this);
		if(ini != null) {
			updateIni(false,ini);
		}
	}

	private void processInitOpen()
	{
		// Loading a chosen file overwrites the controls and refreshes the enabled state; nothing
		// goes into the default store until OK is pressed.
		File ini = DialogInit.getFileOpen(getTitle(),this);
		if(ini != null) {
			updateIni(true,ini);
		}
	}
}
