/*
 * Builds a modal dialog that collects the settings for cutting images into map sheets: the input
 * folder and image type, the coordinate system number, the map level, the maximum output width,
 * the output folder and a KML/KMZ file for checking sheet outlines. The four-argument constructor
 * builds the widgets, fills the coordinate combo and restores the last saved values through
 * DialogInit. OK validates the two folder fields, writes every value back to the default settings
 * file, sets isOK and disposes. The caller then reads the getters, which turn the raw widget state
 * into values such as the 1-based coordinate number and the map level.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 複数画像分割処理条件設定ダイアログ
 */
public class ImageSplitToSheetDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;

	/** ボタン毎の処理を決めるクラス名 */
	private String classNameAction;

	/**
	 * Set only by the four-argument constructor; the folder choosers and the file-based load and
	 * save dereference it, so the dialog must be built through that constructor.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passes validation; cancel and initialize set it false, and closing the
	 * window leaves it unchanged.
	 */
	private boolean isOK;

	/**
	 * Holds no items until SwingUtil.initializeComboBoxCoordSystemNumber fills it; its zero-based
	 * index is turned into the system number by getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenImage = new JTextField();
	private final JTextField jTextFieldSaveImage = new JTextField();

	/**
	 * Groups five map level buttons, two of which both mean level 2500, so isMapLevel2500Four is
	 * needed to tell them apart.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250");
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");

	private final JRadioButton jRadioButtonExtensionJpg = new JRadioButton("jpg");
	private final JRadioButton jRadioButtonExtensionPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonExtensionTif = new JRadioButton("tif");
	private final ButtonGroup buttonGroupFileExtension = new ButtonGroup();

	private final JTextField jTextFieldMaxDotWidth = new JTextField();

	/** 図郭情報KML/KMZ出力ファイル名 */
	private final JTextField jTextFieldSaveKml = new JTextField();

	/** 地図情報レベル2500を4分割 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");

	/**
	 * Create the dialog.
	 */
	public ImageSplitToSheetDialog() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);

		JPanel panelContent = new JPanel();
		getContentPane().add(panelContent, BorderLayout.CENTER);
		// Nine rows match the nine children added below (seven titled panels and two blank
		// labels), so adding or removing a row means changing this count.
		panelContent.setLayout(new GridLayout(9, 1, 0, 0));

		// 読込み画像フォルダ
		JPanel panelOpenImage = new JPanel();
		panelOpenImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル入力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelContent.add(panelOpenImage);
		panelOpenImage.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenImage.add(jTextFieldOpenImage, BorderLayout.CENTER);
		jTextFieldOpenImage.setColumns(10);

		JButton button = new JButton("選択");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// フォルダ選択
				DialogOpen.selectOpenTif(false, jTextFieldOpenImage, 0,
						appMediator.getLandFrame());
			}
		});
		panelOpenImage.add(button, BorderLayout.EAST);

		//画像ファイルの拡張子
		JPanel panelExtension = new JPanel();
		panelExtension.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイルの拡張子",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelContent.add(panelExtension);
		panelExtension.setLayout(new GridLayout(0, 3, 0, 0));

		// Png starts selected so the group is never empty on a fresh dialog, which keeps
		// getFileExtension off its fallback path.
		jRadioButtonExtensionPng.setSelected(true);
		buttonGroupFileExtension.add(jRadioButtonExtensionPng);
		panelExtension.add(jRadioButtonExtensionPng);

		buttonGroupFileExtension.add(jRadioButtonExtensionJpg);
		panelExtension.add(jRadioButtonExtensionJpg);

		buttonGroupFileExtension.add(jRadioButtonExtensionTif);
		panelExtension.add(jRadioButtonExtensionTif);

		// Empty label used only as a spacer to fill one grid row.
		panelContent.add(new JLabel(""));

		// 平面直角座標系番号
		JPanel panelCoordSystem = new JPanel();
		panelCoordSystem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelContent.add(panelCoordSystem);
		panelCoordSystem.setLayout(new BorderLayout(0, 0));

		panelCoordSystem.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

		// 地図情報レベル
		JPanel panelMapLevel = new JPanel();
		panelMapLevel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		panelContent.add(panelMapLevel);
		panelMapLevel.setLayout(new GridLayout(0, 5, 0, 0));

		// Level 250 starts selected, matching the fallback value returned by getMapLevel.
		jRadioButtonMapLevel00250.setSelected(true);
		// Tooltips give each sheet's ground extent in metres; both 2500 options cover the same
		// 2000x1500 m.
		jRadioButtonMapLevel00250.setToolTipText("200x150m");
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		panelMapLevel.add(jRadioButtonMapLevel00250);

		jRadioButtonMapLevel00500.setToolTipText("400x300m");
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		panelMapLevel.add(jRadioButtonMapLevel00500);

		jRadioButtonMapLevel01000.setToolTipText("800x600m");
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		panelMapLevel.add(jRadioButtonMapLevel01000);

		// Added before the plain 2500 button so it is fourth in the five-column row.
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setToolTipText("2000x1500m");
		panelMapLevel.add(jRadioButtonMapLevel02500Four);

		jRadioButtonMapLevel02500.setToolTipText("2000x1500m");
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		panelMapLevel.add(jRadioButtonMapLevel02500);

		panelContent.add(new JLabel(""));

		// 作成画像の幅（ドット数）
		JPanel panelMaxDotWidth = new JPanel();
		panelMaxDotWidth.setBorder(new TitledBorder(null, "作成する画像の幅の制限値（ドット数）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelContent.add(panelMaxDotWidth);
		panelMaxDotWidth.setLayout(new GridLayout(0, 6, 0, 0));

		// Default limit of 10000 dots, read back as an int by getMaxDotWidth.
		jTextFieldMaxDotWidth.setText("10000");
		jTextFieldMaxDotWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldMaxDotWidth.setColumns(10);
		panelMaxDotWidth.add(jTextFieldMaxDotWidth);

		// 画像出力フォルダ
		JPanel panelSaveImage = new JPanel();
		panelSaveImage.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像ファイル出力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelContent.add(panelSaveImage);
		panelSaveImage.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveImage.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveImage.setColumns(10);
		panelSaveImage.add(jTextFieldSaveImage, BorderLayout.CENTER);

		JButton button_1 = new JButton("選択");
		button_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// フォルダ選択
				DialogSave.selectSaveTif(false,
						jTextFieldSaveImage, appMediator.getLandFrame());
			}
		});
		panelSaveImage.add(button_1, BorderLayout.EAST);

		// 図郭確認用kml/kmz出力
		JPanel panelSaveKml = new JPanel();
		panelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭の確認用kml,kmz出力ファイル",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		panelContent.add(panelSaveKml);
		panelSaveKml.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveKml.setColumns(10);
		panelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);

		// Reusing the variable only changes the reference, so the earlier button keeps its own
		// save-folder listener and this new button gets the KML chooser.
		button_1 = new JButton("選択");
		button_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// 保存ファイル選択
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		panelSaveKml.add(button_1, BorderLayout.EAST);

		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton("キャンセル");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
				buttonPane.add(cancelButton);
			}
			{
				JButton buttonIni = new JButton("設定を保存");
				buttonIni.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});
				buttonPane.add(buttonIni);
			}
			{
				JButton buttonIni = new JButton("設定を開く");
				buttonIni.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
				buttonPane.add(buttonIni);
			}
			{
				JButton buttonHelp = new JButton();
				buttonHelp.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The class name is passed as the key for the help page.
						DialogHelp.processHelp("ImageSplitToSheetDialog");
					}
				});
				buttonHelp.setText("ヘルプ");
				buttonPane.add(buttonHelp);
			}
		}
	}

	/**
	 * コンストラクター
	 *
	 * @param fileSettingDefault
	 */
	public ImageSplitToSheetDialog(String menuName, String classNameAction,
			File fileSettingDefault, AppMediator appMediator) {
		// Runs the no-argument constructor first so every widget exists before the combo is filled
		// and saved values are applied.
		this();

		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// The combo must hold its items before updateIni so a saved selection has an entry to
		// match.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		/** 設定ファイルから初期化 */
		updateIni(true, fileSettingDefault);

		Chk.wrt("ImageSplitToSheetDialog::ImageSplitToSheetDialog menuName="
						+ menuName);

	}

	/**
	 * 設定ファイルから初期化/設定ファイルに保存
	 *
	 * @param load
	 *            設定ファイルから初期化
	 */
	void updateIni(boolean load, File fileIni) {
		// Settings are stored under the menu name and action class name, so each menu has its own
		// saved values.
		DialogInit init = new DialogInit(menuName, classNameAction);

		// Loading reads the file before the widgets are updated; a null file uses DialogInit's
		// default file, otherwise the chosen path is read and problems are reported through the
		// app report.
		if (load) {
			if (fileIni == null) {
				init.readFile();
			} else {
				init.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// update
		init.updateIni(jTextFieldOpenImage, "jTextFieldOpenImage", load);
		init.updateIni(jRadioButtonExtensionJpg, "jRadioButtonExtensionJpg", load);
		init.updateIni(jRadioButtonExtensionPng, "jRadioButtonExtensionPng", load);
		init.updateIni(jRadioButtonExtensionTif, "jRadioButtonExtensionTif", load);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		init.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", load);
		init.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", load);
		init.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", load);
		init.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", load);
		init.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", load);
		init.updateIni(jTextFieldMaxDotWidth, "jTextFieldMaxDotWidth", load);
		init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);
		init.updateIni(jTextFieldSaveImage, "jTextFieldSaveImage", load);

		// Saving writes the file only after every widget value has been passed to DialogInit; a
		// null file means the default file, which is what OK uses.
		if (!load) {
			if (fileIni == null) {
				init.saveFile();
			} else {
				init.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 設定値を読込んだ時は有効無効の更新を行う
			updateEnabled();
		}
	}

	/** 有効無効の更新 */
	private void updateEnabled() {
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Call before each showing, because closing the window through its frame does not reset
		// isOK.
		isOK = false;
	}

	/**
	 * 入力値チェック
	 */
	private boolean checkValid() {

		// Only the input and output folder fields are checked here; the maximum width and KML file
		// are not, and on failure the dialog stays open.
		if (!SwingUtil.checkString(menuName,
				"JPEGファイル入力フォルダ", jTextFieldOpenImage)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName,
				"JPEGファイル出力フォルダ", jTextFieldSaveImage)) {
			return false;
		}

		return true;
	}

	// ///////////////////////////////////////////////////////////////////////
	// getter-setter
	// ///////////////////////////////////////////////////////////////////////

	boolean isOK() {
		return isOK;
	}

	String getOpenImage() {
		return jTextFieldOpenImage.getText();
	}

	String getFileExtension() {
		// Each extension button is tested in turn; if none is selected, for example after loaded
		// settings cleared all three, an error is logged and jpg is returned.
		if (jRadioButtonExtensionJpg.isSelected()) {
			return "jpg";
		} else if (jRadioButtonExtensionPng.isSelected()) {
			return "png";
		} else if (jRadioButtonExtensionTif.isSelected()) {
			return "tif";
		}
		ErrorLog.println("ImageSplitToSheetDialog::getFileExtension unknown");
		return "jpg";
	}

	int getMapLevel() {
		// Both 2500 buttons return 2500, and if no button is selected an error is logged and 250
		// is returned.
		if (jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		} else if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		ErrorLog.println("ImageSplitToSheetDialog::getMapLevel unknown");
		return 250;
	}

	/** 地図情報レベル2500の4分割が選択されているか */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/** 座標系番号を取得 */
	final int getCoordSystemNumber() {
		// index→番号なので有効値に変換
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * Converts the width field with StringUtil.parseInt, so the caller gets whatever that helper
	 * yields for blank or non-numeric text.
	 */
	int getMaxDotWidth() {
		return StringUtil.parseInt(jTextFieldMaxDotWidth.getText());
	}

	String getSaveImage() {
		return jTextFieldSaveImage.getText();
	}

	/**
	 * @return 図郭情報KML/KMZファイル
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 親frameが表示されている中心位置に自身を表示する Centers this frame on the screen.
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres on the parent and clamps to the screen: a 400x300 dialog over an 800x600 parent
		// at (100,50) moves by (200,150) to (300,200), and each coordinate is then kept between 0
		// and the screen size minus the dialog size.
		Dimension size = this.getSize();
		Dimension parent = frame.getSize();
		// ツールボックス サイズ画面サイズ
		Dimension screen = this.getToolkit().getScreenSize();

		Point locationParent = frame.getLocation();
		locationParent.translate((parent.width - size.width) / 2,
				(parent.height - size.height) / 2);
		// 左上XY最小値は0,0
		locationParent.x = Math.max(0, Math.min(locationParent.x, screen.width
				- this.getSize().width));
		locationParent.y = Math.max(0, Math.min(locationParent.y, screen.height
				- this.getSize().height));

		this.setLocation(locationParent.x, locationParent.y);
	}

	// ///////////////////////////////////////////////////////////////////////
	// イベント処理
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * OKボタン押下
	 */
	private void processButtonOk() {
		// 入力値チェック
		if (!checkValid()) {
			return;
		}
		// Validation passes first, then the settings are saved to the default file so the next
		// dialog starts from these values, and only then is isOK set.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタン押下
	 */
	private void processButtonCancel() {
		// Cancel saves nothing, so changes made in this session are lost.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定ファイルに保存
	 */
	private void processButtonInitSave() {
		// A null result from the save chooser leaves everything unchanged; otherwise the current
		// values are written to the chosen file without closing the dialog.
		File fileIni = DialogInit.getFileSave(menuName, this);
		if (fileIni != null) {
			updateIni(false, fileIni);
		}
	}

	/**
	 * 設定ファイルから読み込み
	 */
	private void processButtonInitOpen() {

		// Reading from a chosen file overwrites the current widget values and then runs
		// updateEnabled, as a load at construction does.
		File fileIni = DialogInit.getFileOpen(menuName, this);
		if (fileIni != null) {
			updateIni(true, fileIni);
		}
	}
}
