/*
 * A Swing panel that collects texture mapping options. It covers where an image is placed (world
 * file, GeoTIFF with a plane rectangular coordinate system, or a DM sheet found from the file
 * name), high or low display resolution, and whether the image is a photo or a drawing. The
 * constructor builds the widgets, fills the coordinate system list and then loads saved choices
 * with updateIni(true), keyed by the title. Callers read the choices through the is/get accessors
 * and save them with updateIni(false). The GeoTIFF check box decides whether the coordinate system
 * label and list are enabled.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BLPoint;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.AppOpt;

/**
 * The Class TextureMappingPanel.
 */
class TextureMappingPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The title. */
	private String title;


	/** The j check box ref world file. */
	private JCheckBox jCheckBoxRefWorldFile = new JCheckBox();

	/** The j check box ref file name. */
	private JCheckBox jCheckBoxRefFileName  = new JCheckBox();

	/** The j radio button resolution high. */
	private JRadioButton jRadioButtonResolutionHigh = new JRadioButton();

	/** The j radio button resolution low. */
	private JRadioButton jRadioButtonResolutionLow = new JRadioButton();

	/** The j panel refer. */
	private JPanel jPanelRefer      = new JPanel();

	/** The j panel main. */
	private JPanel jPanelMain       = new JPanel();

	/** The j panel resolution. */
	private JPanel jPanelResolution = new JPanel();
	/**
	 * Groups the two resolution radio buttons so that selecting one clears the other.
	 */
	private ButtonGroup buttonGroupResolution = new ButtonGroup();
	private GridLayout gridLayout2 = new GridLayout();
	private GridLayout gridLayout1 = new GridLayout();
	/**
	 * Its selection state enables or disables the coordinate system label and list through
	 * updateEnabled.
	 */
	private JCheckBox jCheckBoxRefGeoTIFF = new JCheckBox();
	private JPanel jPanelCoordNumber = new JPanel();
	private JLabel jLabelCoordNumber = new JLabel();
	/**
	 * Item positions map to system numbers, so item 0 is system 1 (see getCoordNumber).
	 */
	private JComboBox jComboBoxCoordNumber = new JComboBox();
	private BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * ラジオボタンのグループ(画像種別)。
	 */
	private final ButtonGroup buttonGroupImageHint = new ButtonGroup();

	/**
	 * 画像種別が写真であることを設定。
	 */
	private JRadioButton jRadioButtoImageHintPhoto;

	/**
	 * 画像種別が絵であることを設定。
	 */
	private JRadioButton jRadioButtoImageHintPicture;



	/**
	 * コンストラクタ.
	 *
	 * @param title
	 *            ini設定したときにタイトルが必要なため
	 */
	TextureMappingPanel(String title) {
		// Set before anything else, because updateIni builds its DialogInit from this title.
		this.title = title;
		try {
			// If building the widgets throws, the trace is printed and construction still goes on
			// with a partly built panel.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 平面直角座標系の説明をコンボボックスに表示
		String[] coordinateSystemDescription = BLPoint.getCoordinateSystemDescription();
		// The list is filled before the saved settings are loaded, so a restored selection refers
		// to items that already exist.
		for (int i = 0; i < coordinateSystemDescription.length; i++) {
			jComboBoxCoordNumber.addItem(coordinateSystemDescription[i]);
		}



		// Stored values override the defaults set in jbInit; for example, a saved low-resolution
		// choice replaces the high default.
		updateIni(true);

		// Only the listed option key types keep the file-name check box. For any other type it is
		// disabled, cleared and removed after loading, so a saved selection cannot take effect and
		// isRefFileName returns false.
		switch (AppOpt.getOptKeyType()) {
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 19:
		case 20:
		case 44:
		case 45:
			// 参照ファイルのファイル名利用を選択させる
			break;
		default: // 参照ファイル名を利用する処理は選択できないようにする
			jCheckBoxRefFileName.setEnabled(false);
			jCheckBoxRefFileName.setSelected(false);
			jPanelRefer.remove(jCheckBoxRefFileName);
			break;
		}
	}

	/**
	 * Jb init.
	 *
	 * @throws Exception
	 *             the exception
	 */
	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		// 位置、表示、画像についての設定を同じまとまりとする
		{

		JPanel panel = new JPanel();
		jPanelMain.add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		// Defaults before any saved values are applied: world file and file name checked, high
		// resolution, and photo.
		jCheckBoxRefWorldFile.setSelected(true);

		jCheckBoxRefFileName.setSelected(true);

		panel.add(jPanelRefer, BorderLayout.NORTH);
		// One column and four rows, filled in order: world file, GeoTIFF, the coordinate system
		// row, then file name; the row stays even if the file-name box is later removed.
		jPanelRefer.setLayout(gridLayout1);
		jPanelRefer.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "位置", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jCheckBoxRefWorldFile.setText("1 ワールドファイル(.tfwなど)を参照する");
		jCheckBoxRefFileName.setText("3 ファイル名からDMの図郭を特定する");
		gridLayout1.setColumns(1);
		gridLayout1.setRows(4);
		jCheckBoxRefGeoTIFF.setText("2 GeoTIFF");
		// Each click on GeoTIFF refreshes the enabled state of the coordinate system controls.
		jCheckBoxRefGeoTIFF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxRefGeoTIFF_actionPerformed(e);
			}
		});
		jPanelCoordNumber.setLayout(borderLayout1);
		jLabelCoordNumber.setText("平面直角座標系");
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelCoordNumber.add(jLabelCoordNumber, BorderLayout.WEST);
		jPanelRefer.add(jCheckBoxRefWorldFile, null);
		jPanelRefer.add(jCheckBoxRefGeoTIFF, null);
		jPanelRefer.add(jPanelCoordNumber, null);
		jPanelRefer.add(jCheckBoxRefFileName, null);

		// 解像度
		panel.add(jPanelResolution, BorderLayout.CENTER);
		jPanelResolution.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "表示", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelResolution.setLayout(gridLayout2);
		jRadioButtonResolutionHigh.setSelected(true);
		jRadioButtonResolutionHigh.setText("高解像度");
		jRadioButtonResolutionLow.setText("低解像度");
		gridLayout2.setColumns(1);
		gridLayout2.setRows(2);
		buttonGroupResolution.add(jRadioButtonResolutionHigh);
		buttonGroupResolution.add(jRadioButtonResolutionLow);
		jPanelResolution.add(jRadioButtonResolutionHigh, null);
		jPanelResolution.add(jRadioButtonResolutionLow, null);


		{
			JPanel panelImg = new JPanel();
			panel.add(panelImg, BorderLayout.SOUTH);
			panelImg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "画像について", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			// Two rows with as many columns as needed, so photo sits above picture.
			panelImg.setLayout(new GridLayout(2, 0, 0, 0));

			// 画像種別の選択
			jRadioButtoImageHintPhoto = new JRadioButton("写真");
			buttonGroupImageHint.add(jRadioButtoImageHintPhoto);
	        jRadioButtoImageHintPhoto.setSelected(true) ;  // 初期値=写真
			panelImg.add(jRadioButtoImageHintPhoto);

			jRadioButtoImageHintPicture = new JRadioButton("絵");
			buttonGroupImageHint.add(jRadioButtoImageHintPicture);
			panelImg.add(jRadioButtoImageHintPicture);

		}

		}

		// ボタンを生成する
		JPanel panel2 = new JPanel();

		jPanelMain.add(panel2, BorderLayout.SOUTH);
		JButton button;
		button = new JButton("ヘルプ");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the help entry keyed by this panel's name.
				DialogHelp.processHelp("TextureMappingPanel");
			}
		});
		panel2.add(button);

	}

	/**
	 * The coordinate system label and list are enabled only while GeoTIFF is checked. This runs on
	 * each GeoTIFF click and after loading, because setting a check box programmatically fires no
	 * ActionEvent.
	 */
	private void updateEnabled() {
		jLabelCoordNumber.setEnabled(jCheckBoxRefGeoTIFF.isSelected());
		jComboBoxCoordNumber.setEnabled(jCheckBoxRefGeoTIFF.isSelected());
	}
	
	/**
	 * Update ini.
	 *
	 * @param fromIni
	 *            the from ini
	 */
	void updateIni(boolean fromIni) {
		// With fromIni true, the file is read and each call copies stored values into the widgets.
		// With false, each call copies the widgets into ini and the file is saved afterwards.
		DialogInit ini = new DialogInit(title);
		if (fromIni) {
			ini.readFile();
		}

		ini.updateIni(jCheckBoxRefWorldFile, fromIni);
		ini.updateIni(jCheckBoxRefGeoTIFF, fromIni);
		// The combo box entry is keyed by the label text.
		ini.updateIni(jComboBoxCoordNumber, jLabelCoordNumber.getText(), null, fromIni);
		ini.updateIni(jCheckBoxRefFileName, fromIni);
		ini.updateIni(jRadioButtonResolutionHigh, fromIni);
		ini.updateIni(jRadioButtonResolutionLow, fromIni);
		// The two image-type buttons are given explicit keys.
		ini.updateIni(jRadioButtoImageHintPhoto, "jRadioButtoImageHintPhoto",  fromIni);
		ini.updateIni(jRadioButtoImageHintPicture, "jRadioButtoImageHintPicture", fromIni);

		if (!fromIni) {
			ini.saveFile();
		}
		else {
			updateEnabled();
		}
	}

	/**
	 * 初期化.
	 *
	 * @param enable
	 *            ファイル名利用可能
	 */
	void initialize(boolean enable) {
		// isRefFileName depends on this: a disabled box reports false even when checked.
		jCheckBoxRefFileName.setEnabled(enable);
	}



	/**
	 * Checks if is ref world file.
	 *
	 * @return true, if is ref world file
	 */
	boolean isRefWorldFile() {
		return jCheckBoxRefWorldFile.isSelected();
	}

	/**
	 * GeoTIFFの位置参照を使うか
	 * @return true GeoTIFFが有効かつ選択されている
	 */
	boolean isRefGeoTIFF() {
		// ワールドファイルの選択とは排他にしない
		if (jCheckBoxRefGeoTIFF.isEnabled() && jCheckBoxRefGeoTIFF.isSelected()) {
			return true;
		}
		return false;
	}
	/**
	 * 平面直角座標系の選択
	 * @return 平面直角座標系の系番号(選択位置+1)
	 */
	int getCoordNumber() {
		// Adds one to the index, so the first item gives 1; with nothing selected the index is -1
		// and the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex()  +1;
	}


	/**
	 * Checks if is ref file name.
	 *
	 * @return true, if is ref file name
	 */
	boolean isRefFileName() {
		// A disabled box, whether disabled by the constructor or by initialize(false), yields
		// false whatever its check state.
		if (jCheckBoxRefFileName.isEnabled()) {
			return jCheckBoxRefFileName.isSelected();
		}
		return false;
	}

	/**
	 * Checks if is resolution high.
	 *
	 * @return true, if is resolution high
	 */
	boolean isResolutionHigh() {
		return jRadioButtonResolutionHigh.isSelected();
	}

	/**
	 * 画像種別が写真か。
	 * @return true=写真
	 */
	boolean isImageHintPhoto() {
		return jRadioButtoImageHintPhoto.isSelected();
	}

	/**
	 * 画像種別が絵か。
	 * @return true=絵
	 */
	boolean isImageHintPicture() {
		return jRadioButtoImageHintPicture.isSelected();
	}

	private void jCheckBoxRefGeoTIFF_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

}
