/*
 * Modal Swing dialog that collects settings for colouring image pixels by how much they overlap
 * closed polylines from a DXF file: an input image folder and extension, the DXF file, an overlap
 * percentage, whether to colour inside or outside, the fill colour, and an output extension and
 * folder. The four-argument constructor builds the controls through the no-argument constructor,
 * then loads stored settings with updateIni(true, file). OK validates the two folder fields,
 * writes the settings back with updateIni(false, null), sets isOK and disposes. The
 * package-private getters then expose each value. The save and open buttons copy settings to or
 * from a file the user picks.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class ImageOrthoAndPolygon0Dialog extends JDialog {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Used as the title prefix, as a DialogInit key with classNameAction, and as the label in
	 * validation messages; it stays null unless the four-argument constructor runs.
	 */
	private String				menuName;

	private String				classNameAction;

	/**
	 * Gives the parent frame for the file and colour choosers and the report used for
	 * settings-file I/O; only the four-argument constructor assigns it, so every handler that
	 * reads it relies on that constructor.
	 */
	private AppMediator			appMediator;

	/**
	 * Becomes true only after OK passes validation; Cancel and initialize set it back to false,
	 * and closing the window leaves it unchanged.
	 */
	private boolean				isOK;

	/* ==========
	 * ボタン・グループ
	 * ========== */
	private final ButtonGroup	buttonGroupFileExtensionSave	= new ButtonGroup();
	/**
	 * Each group keeps its radio buttons mutually exclusive, so each extension or replace choice
	 * has exactly one selected button once a default is set.
	 */
	private final ButtonGroup	buttonGroupFileExtensionOpen	= new ButtonGroup();
	private final ButtonGroup	buttonGroupReplace				= new ButtonGroup();

	/* ==========
	 * 入力項目
	 * ========== */
	private final JTextField	jTextFieldOpenTif;
	private final JTextField	jTextFieldSaveImage;
	private final JRadioButton	jRadioButtonExtensionOpenJpg;
	private final JRadioButton	jRadioButtonExtensionOpenPng;
	private final JRadioButton	jRadioButtonExtensionOpenTif;
	private final JTextField	jTextFieldOpenDxf;
	private final JRadioButton	jRadioButtonExtensionSaveTif;
	private final JRadioButton	jRadioButtonExtensionSaveJpg;
	private final JRadioButton	jRadioButtonExtensionSavePng;
	private final JTextField	jTextFieldPercentOverlap;
	private JTextField			jTextFieldFillColor;
	private JRadioButton		jRadioButtonReplaceInside;
	private JRadioButton		jRadioButtonReplaceOutside;

	public ImageOrthoAndPolygon0Dialog() {
		// 設定 =====
		final JPanel mainPanel = new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Ten rows for the ten children added below in order, with two blank labels as spacers;
		// with a fixed row count GridLayout derives the columns, so an eleventh child would add a
		// second column unless this count changes.
		mainPanel.setLayout(new GridLayout(10, 1, 0, 0));

		// ----- 画像ファイル
		final JPanel panelOpenImage = new JPanel();
		panelOpenImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelOpenImage);
		panelOpenImage.setLayout(new BorderLayout(0, 0));
		this.jTextFieldOpenTif = new JTextField();
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenImage.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jTextFieldOpenTif.setColumns(10);
		final JButton buttonOpenImage = new JButton("選択");
		buttonOpenImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				// Uses the mediator's frame as the chooser parent, so appMediator must be set
				// before this button is pressed.
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		panelOpenImage.add(buttonOpenImage, BorderLayout.EAST);

		// ----- 画像ファイルの拡張子
		final JPanel panelOpenExtension = new JPanel();
		panelOpenExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelOpenExtension);
		panelOpenExtension.setLayout(new GridLayout(0, 3, 0, 0));
		this.jRadioButtonExtensionOpenTif = new JRadioButton("tif");
		jRadioButtonExtensionOpenTif.setSelected(true);
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenTif);
		panelOpenExtension.add(jRadioButtonExtensionOpenTif);
		this.jRadioButtonExtensionOpenJpg = new JRadioButton("jpg");
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenJpg);
		panelOpenExtension.add(jRadioButtonExtensionOpenJpg);
		this.jRadioButtonExtensionOpenPng = new JRadioButton("png");
		buttonGroupFileExtensionOpen.add(jRadioButtonExtensionOpenPng);
		panelOpenExtension.add(jRadioButtonExtensionOpenPng);

		// 空欄
		mainPanel.add(new JLabel(""));

		// ----- DXFファイル
		final JPanel panelOpenDxf = new JPanel();
		panelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のDXFファイル（入力ファイル）閉じたポリライン参照", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelOpenDxf);
		panelOpenDxf.setLayout(new BorderLayout(0, 0));
		this.jTextFieldOpenDxf = new JTextField();
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDxf.setColumns(10);
		panelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		final JButton buttonOpenDxf = new JButton("選択");
		buttonOpenDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		panelOpenDxf.add(buttonOpenDxf, BorderLayout.EAST);

		// ----- 画像の１ピクセルに占めるポリゴンの割合
		final JPanel panelOverlap = new JPanel();
		panelOverlap.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像の１ピクセルに占めるポリゴンの割合（パーセント）重なっていると判定する割合", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelOverlap);
		// The field and its label take two of five cells, which keeps the field at about a fifth
		// of the panel width.
		panelOverlap.setLayout(new GridLayout(0, 5, 0, 0));
		this.jTextFieldPercentOverlap = new JTextField();
		jTextFieldPercentOverlap.setHorizontalAlignment(SwingConstants.RIGHT);
		// The default shown before any stored value is loaded; it is a percent, so 50.0 means half
		// a pixel, not 0.5.
		jTextFieldPercentOverlap.setText("50.0");
		panelOverlap.add(jTextFieldPercentOverlap);
		jTextFieldPercentOverlap.setColumns(10);
		panelOverlap.add(new JLabel(" %以上"));

		// ----- 着色の判定
		final JPanel panelFillJudge = new JPanel();
		panelFillJudge.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "着色の判定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelFillJudge);
		panelFillJudge.setLayout(new GridLayout(0, 2, 0, 0));
		this.jRadioButtonReplaceInside = new JRadioButton("ポリゴンと重なった部分を着色する");
		buttonGroupReplace.add(jRadioButtonReplaceInside);
		panelFillJudge.add(jRadioButtonReplaceInside);
		this.jRadioButtonReplaceOutside = new JRadioButton("ポリゴンと重なっていない部分を着色する");
		// Outside is the default, so isReplaceInside returns false unless the user or a loaded
		// setting picks the inside button.
		jRadioButtonReplaceOutside.setSelected(true);
		buttonGroupReplace.add(jRadioButtonReplaceOutside);
		panelFillJudge.add(jRadioButtonReplaceOutside);

		// ----- 着色する色
		final JPanel panelColor = new JPanel();
		panelColor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "着色する色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelColor);
		panelColor.setLayout(new BorderLayout());
		this.jTextFieldFillColor = new JTextField();
		jTextFieldFillColor.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFillColor.setForeground(Color.BLACK);
		// Disabled so the colour cannot be typed; the colour lives in the background, which starts
		// white and changes only through processSetFillColor or a settings load.
		jTextFieldFillColor.setEnabled(false);
		jTextFieldFillColor.setBackground(Color.WHITE);
		panelColor.add(jTextFieldFillColor, BorderLayout.CENTER);
		final JButton button = new JButton("選択");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processSetFillColor();
			}
		});
		panelColor.add(button, BorderLayout.EAST);
		panelColor.add(new JLabel("色⇒"), BorderLayout.WEST);

		// 空欄
		mainPanel.add(new JLabel(""));

		// ----- 画像ファイルの拡張子
		final JPanel panelSaveExtension = new JPanel();
		panelSaveExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelSaveExtension);
		panelSaveExtension.setLayout(new GridLayout(0, 3, 0, 0));
		this.jRadioButtonExtensionSaveTif = new JRadioButton("tif");
		jRadioButtonExtensionSaveTif.setSelected(true);
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveTif);
		panelSaveExtension.add(jRadioButtonExtensionSaveTif);
		this.jRadioButtonExtensionSaveJpg = new JRadioButton("jpg");
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSaveJpg);
		panelSaveExtension.add(jRadioButtonExtensionSaveJpg);
		this.jRadioButtonExtensionSavePng = new JRadioButton("png");
		buttonGroupFileExtensionSave.add(jRadioButtonExtensionSavePng);
		panelSaveExtension.add(jRadioButtonExtensionSavePng);

		// ----- 画像ファイル
		final JPanel panelSaveImage = new JPanel();
		panelSaveImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		mainPanel.add(panelSaveImage);
		panelSaveImage.setLayout(new BorderLayout(0, 0));
		this.jTextFieldSaveImage = new JTextField();
		jTextFieldSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveImage.setColumns(10);
		panelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);
		final JButton path = new JButton("選択");
		path.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				DialogSave.selectSaveTif(false, jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		panelSaveImage.add(path, BorderLayout.EAST);

		// ボタン =====
		final JPanel panelButton = new JPanel();
		getContentPane().add(panelButton, BorderLayout.SOUTH);
		panelButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		final JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonOk();
			}
		});
		panelButton.add(buttonOk);

		final JButton buttonCancel = new JButton("キャンセル");

		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonCancel();
			}
		});
		panelButton.add(buttonCancel);

		final JButton reset1 = new JButton("設定を保存");
		reset1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonInitSave();
			}
		});
		panelButton.add(reset1);
		final JButton reset2 = new JButton("設定を開く");
		reset2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonInitOpen();
			}
		});
		panelButton.add(reset2);

		final JButton buttonHelp = new JButton();
		buttonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				DialogHelp.processHelp("ImageOrthoAndPolygon0Dialog");
			}
		});
		buttonHelp.setText("ヘルプ");
		panelButton.add(buttonHelp);

		// Modal plus DISPOSE_ON_CLOSE means setVisible blocks until OK, Cancel or the window close
		// button disposes the dialog.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
	}

	/**
	 * A null file loads the default settings for this menu; a non-null file loads that settings
	 * file instead.
	 */
	public ImageOrthoAndPolygon0Dialog(final String menuName, final String classNameAction, final File file, final AppMediator appMediator) {
		this();

		// 設定 =====
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// Runs after this() so every component exists before stored values are applied to it.
		updateIni(true, file);

		Chk.wrt("ImageOrthoAndPolygon0Dialog::ImageOrthoAndPolygon0Dialog menuName=" + menuName);//$NON-NLS-1$
	}

	/**
	 * 初期設定ファイルの読み込み・書き込みと反映
	 */
	void updateIni(final boolean loadIni, final File file) {
		// Each field is bound to a string key, and the same key and flag pair serves both reading
		// and writing, so the key strings are the stored names; renaming one leaves older stored
		// values unmatched.
		final DialogInit init = new DialogInit(menuName, classNameAction);

		// 読み込み
		if (loadIni) {
			if (file == null) {
				// Reading happens before the per-field calls so they see the loaded data; a file
				// path goes through the mediator's report, which needs appMediator set.
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// ----- 画像ファイル入力
		init.updateIni(this.jTextFieldOpenTif, "jTextFieldOpenTif", loadIni);
		init.updateIni(this.jRadioButtonExtensionOpenTif, "jRadioButtonExtensionOpenTif", loadIni);
		init.updateIni(this.jRadioButtonExtensionOpenJpg, "jRadioButtonExtensionOpenJpg", loadIni);
		init.updateIni(this.jRadioButtonExtensionOpenPng, "jRadioButtonExtensionOpenPng", loadIni);

		// ----- DXF
		init.updateIni(this.jTextFieldOpenDxf, "jTextFieldOpenDxf", loadIni);

		// ----- 重なりの割合
		init.updateIni(this.jTextFieldPercentOverlap, "jTextFieldPercentOverlap", loadIni);

		// ----- 着色の判定
		init.updateIni(this.jRadioButtonReplaceInside, "jRadioButtonReplaceInside", loadIni);
		init.updateIni(this.jRadioButtonReplaceOutside, "jRadioButtonReplaceOutside", loadIni);

		// ----- 色
		init.updateIniBackgroundColor(this.jTextFieldFillColor, "jTextFieldFillColor", loadIni);

		// ----- 画像ファイル拡張子出力
		init.updateIni(this.jRadioButtonExtensionSaveTif, "jRadioButtonExtensionSaveTif", loadIni);
		init.updateIni(this.jRadioButtonExtensionSaveJpg, "jRadioButtonExtensionSaveJpg", loadIni);
		init.updateIni(this.jRadioButtonExtensionSavePng, "jRadioButtonExtensionSavePng", loadIni);

		// ----- 画像ファイル出力
		init.updateIni(this.jTextFieldSaveImage, "jTextFieldSaveImage", loadIni);

		// 書き込み
		if (!loadIni) {
			// Writing happens after all per-field calls so the saved file holds every field; a
			// null file writes the default settings.
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a load, control enabling is refreshed; its body is empty, so this call changes
			// nothing today.
			updateEnabled();
		}
	}

	private void updateEnabled() {

	}

	/**
	 * Call before showing a reused dialog so isOK reads false until OK succeeds again.
	 */
	void initialize() {

		// 設定 =====
		isOK = false;
	}

	/**
	 * Checks only the input and output folder fields, in that order, and stops at the first
	 * failure; the DXF path and the percentage are not checked here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "画像ファイル入力フォルダ", this.jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像ファイル出力フォルダ", this.jTextFieldSaveImage)) {
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenTif() {
		return this.jTextFieldOpenTif.getText();
	}

	/**
	 * The button group with tif selected by default keeps one button selected; if none is, the
	 * error is logged and tif is returned.
	 */
	String getFileExtensionOpen() {
		if (this.jRadioButtonExtensionOpenTif.isSelected()) {
			return "tif";
		} else if (this.jRadioButtonExtensionOpenJpg.isSelected()) {
			return "jpg";
		} else if (this.jRadioButtonExtensionOpenPng.isSelected()) {
			return "png";
		} else {
			ErrorLog.println("ImageOrthoAndPolygon0Dialog::getFileExtensionOpen unknown");
			return "tif";
		}
	}

	String getOpenDxf() {
		return this.jTextFieldOpenDxf.getText();
	}

	double getPercentOverlap() {
		// Parsing is left to StringUtil.parseDouble; the text "50.0" yields 50.0.
		return StringUtil.parseDouble(this.jTextFieldPercentOverlap.getText());
	}

	/**
	 * 着色する色を選択して背景色に反映
	 */
	private void processSetFillColor() {
		// The current background is the chooser's starting colour, so reopening the chooser begins
		// from the last choice.
		Color cur = this.jTextFieldFillColor.getBackground();

		// 色選択の表示
		final Color selectColor = JColorChooser.showDialog(this.appMediator.getLandFrame(), "色", cur);
		// A null result means the chooser was closed without a choice, so the existing colour is
		// kept.
		if (selectColor != null) {
			cur = selectColor;
		} else {
			return;
		}

		// 反映
		this.jTextFieldFillColor.setBackground(cur);
	}

	Color getFillColor() {
		return this.jTextFieldFillColor.getBackground();
	}

	boolean isReplaceInside() {
		return this.jRadioButtonReplaceInside.isSelected();
	}

	String getFileExtensionSave() {
		if (this.jRadioButtonExtensionSaveTif.isSelected()) {
			return "tif";
		} else if (this.jRadioButtonExtensionSaveJpg.isSelected()) {
			return "jpg";
		} else if (this.jRadioButtonExtensionSavePng.isSelected()) {
			return "png";
		} else {
			ErrorLog.println("ImageOrthoAndPolygon0Dialog::getFileExtensionSave unknown");
			return "tif";
		}
	}

	String getSaveImage() {
		return this.jTextFieldSaveImage.getText();
	}

	/**
	 * Centres the dialog on the frame and clamps it to the primary screen; call after the dialog
	 * has its size. Example: frame at (100,50) sized 800x600, dialog 400x300, screen 1920x1080
	 * gives (100+200, 50+150) = (300,200), which is within bounds; a frame at x=1800 would give
	 * 2000, clamped to 1920-400 = 1520.
	 */
	void setLocationToCenter(final JFrame frame) {
		Dimension maindisplaysize;
		final Dimension subdisplaysize = this.getSize();
		final Dimension superdisplaysize = frame.getSize();
		final Toolkit kit = this.getToolkit();
		maindisplaysize = kit.getScreenSize();

		Point loc = frame.getLocation();

		loc.translate((superdisplaysize.width - subdisplaysize.width) / 2, (superdisplaysize.height - subdisplaysize.height) / 2);
		// The outer max is applied last, so a dialog wider or taller than the screen is pinned at
		// 0 rather than pushed off the left or top edge.
		loc.x = Math.max(0, Math.min(loc.x, maindisplaysize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, maindisplaysize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	//-------------------------------------------------------------------------
	/*
	 * イベント処理
	 */
	//-------------------------------------------------------------------------
	private void processButtonOk() {
		// On failure the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}

		// 設定 =====
		updateIni(false, null);

		isOK = true;
		// Dispose ends the modal wait, and isOK is already true when the caller resumes.
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null file leaves both the settings and the controls unchanged.
		final File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		final File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading from the chosen file overwrites the on-screen values but does not close the
			// dialog or change isOK.
			updateIni(true, file);
		}
	}

}
