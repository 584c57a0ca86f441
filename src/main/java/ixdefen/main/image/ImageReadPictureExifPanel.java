/*
 * A Swing settings panel that gathers the options for reading pictures: plane coordinate system,
 * point size and colour, camera direction line length, two processing flags, viewer choice and
 * which pictures to use. The constructor builds the layout in jbInit, fills the two combo boxes
 * and then loads stored settings through updateIni(true, file). updateIni walks one fixed list of
 * control and key pairs in either direction. Reading copies values from a DialogInit into the
 * controls, and writing copies the controls into it and then saves. Other code reads the chosen
 * values through the package getters, after checkValid has accepted the length field.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * EXIFから読み込むパネル
 */
class ImageReadPictureExifPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed with classNameAction to every new DialogInit, and used as the title of the settings
	 * file dialogs.
	 */
	private String title;
	private String classNameAction;
	/**
	 * Its state is stored and restored with the other settings through
	 * DialogInit.updateIniForOpen.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Supplies the land report used when settings go to or come from an explicit file, and the
	 * frame that owns the colour chooser.
	 */
	private AppMediator appMediator;

	/**
	 * 座標系番号
	 */
	private final JComboBox jComboBoxCoordNumber = new JComboBox();
	/**
	 * 点の表示サイズ（ドット）
	 */
	private final JComboBox jComboBoxPointSize = new JComboBox();
	/**
	 * 中のパネル
	 */
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * 初期値保存
	 */
	private final JButton jButtonInitSave = new JButton();
	/**
	 * 初期値読み込み
	 */
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * 表示色
	 */
	private final JTextField jTextFieldPointColor = new JTextField();
	/**
	 * 表示色...
	 */
	private final JButton jButtonPointColor = new JButton();
	/**
	 * 点表示サイズ
	 */
	private final JPanel jPanelPointSize = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * 色
	 */
	private final JPanel jPanelPointColor = new JPanel();
	private final BorderLayout borderLayout2 = new BorderLayout();

	private final JCheckBox jCheckBoxTo3D = new JCheckBox();
	/**
	 * 座標系番号
	 */
	private final JPanel jPanelCoordNumber = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	/**
	 * カメラの方向を示す線の長さ
	 */
	private final JPanel jPanelDirectionLength = new JPanel();
	/**
	 * 長さ
	 */
	private final JTextField jTextFieldDirectionLength = new JTextField();
	/**
	 * 磁気偏角
	 */
	private final JCheckBox jCheckBoxMageticDeflection = new JCheckBox();
	/**
	 * ビューア
	 */
	private final JPanel jPanelViewer = new JPanel();
	private final GridLayout gridLayout1 = new GridLayout();
	/**
	 * フォトギャラリ ビューア
	 */
	private final JRadioButton jRadioButtonViewFax = new JRadioButton();
	/**
	 * ペイント
	 */
	private final JRadioButton jRadioButtonViewPaint = new JRadioButton();
	/**
	 * Makes the two viewer radio buttons exclusive, so exactly one viewer is reported by
	 * isViewerFax.
	 */
	private final ButtonGroup buttonGroupViewer = new ButtonGroup();
	/**
	 * 最も新しい画像を参照する
	 */
	private final JCheckBox jCheckBoxReferLastPicture = new JCheckBox("最も新しい画像のみを参照する");
	/**
	 * 最も新しい画像を「画像」パネルに表示する
	 */
	private final JCheckBox jCheckBoxShowLastPicture = new JCheckBox("最も新し画像を「画像」パネルに表示する");

	/**
	 * A null file makes updateIni read settings from DialogInit's default location; otherwise the
	 * given file is read. An exception from jbInit is printed and construction carries on.
	 */
	ImageReadPictureExifPanel(String title, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo boxes are filled after layout and before updateIni, so stored selections are
		// applied to a populated list.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		SwingUtil.initializeComboBoxForPointSize3D(jComboBoxPointSize);
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		// 初期
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		// 外枠
		{
			JPanel jPanelSouth = new JPanel();
			this.add(jPanelSouth);
			jPanelSouth.setLayout(new BorderLayout(0, 0));
			jPanelSouth.add(jPanelCenter, BorderLayout.CENTER);
	
			jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
			GridBagLayout gridBagLayout = new GridBagLayout();
			// One column 267 pixels wide and seven fixed-height rows, matching gridy 0 to 6 below;
			// the extra 0 and Double.MIN_VALUE entries pad each array by one slot.
			gridBagLayout.columnWidths = new int[] {267, 0};
			gridBagLayout.rowHeights = new int[] {41, 41, 43, 41, 64, 64, 64, 0};
			gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			jPanelCenter.setLayout(gridBagLayout);
			{
				//座標系番号
				jPanelCoordNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelCoordNumber.setLayout(borderLayout3);
				jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
	
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 0;
				jPanelCenter.add(jPanelCoordNumber, gridBagConstraints);
			}
			{
				// 点表示サイズ
				jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelPointSize.setLayout(borderLayout1);
				jPanelPointSize.add(jComboBoxPointSize, BorderLayout.CENTER);
	
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 1;
				jPanelCenter.add(jPanelPointSize, gridBagConstraints);
			}
			{
				//表示色
				jTextFieldPointColor.setBackground(Color.magenta);
				jTextFieldPointColor.setEditable(false);
				jTextFieldPointColor.setHorizontalAlignment(SwingConstants.RIGHT);
				jButtonPointColor.setText("表示色...");
				jButtonPointColor.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processPointColor();
					}
				});
				
				jPanelPointColor.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelPointColor.setLayout(borderLayout2);
				jPanelPointColor.add(jTextFieldPointColor, BorderLayout.CENTER);
				jPanelPointColor.add(jButtonPointColor, BorderLayout.EAST);
	
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 2;
				jPanelCenter.add(jPanelPointColor, gridBagConstraints);
			}
			{
				// カメラの方向を示す線の長さ
				jPanelDirectionLength.setBorder(new TitledBorder(null, "カメラの方向を示す線の長さ(m)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				// Zero rows and five columns with a single field makes the text box take about one
				// fifth of the panel width.
				jPanelDirectionLength.setLayout(new GridLayout(0, 5, 0, 0));
				// Default length of 1000 m, overwritten by stored settings when they are present.
				jTextFieldDirectionLength.setText("1000");
				jTextFieldDirectionLength.setHorizontalAlignment(SwingConstants.RIGHT);
				jPanelDirectionLength.add(jTextFieldDirectionLength);
	
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 3;
				jPanelCenter.add(jPanelDirectionLength, gridBagConstraints);
			}
			{
				// 処理
				JPanel jPanelShori = new JPanel();
				jPanelShori.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));

				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 4;
				jPanelCenter.add(jPanelShori, gridBagConstraints);

				// Two rows so each checkbox gets its own line.
				jPanelShori.setLayout(new GridLayout(2, 0, 0, 0));
				{
					// 磁気偏角を補正する
					jPanelShori.add(jCheckBoxMageticDeflection);
					// Both processing options start checked unless stored settings say otherwise.
					jCheckBoxMageticDeflection.setSelected(true);
					jCheckBoxMageticDeflection.setText("磁気偏角を補正する");
				}
				{
					jPanelShori.add(jCheckBoxTo3D);
					jCheckBoxTo3D.setSelected(true);
					jCheckBoxTo3D.setText("TINからZ値設定");
				}
			}
			{
				// 写真画像のビューア
				jPanelViewer.setBorder(new TitledBorder(null, "写真画像のビューア", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelViewer.setLayout(gridLayout1);
				gridLayout1.setColumns(1);
				gridLayout1.setRows(2);
	
				// The first viewer is the default selection.
				jRadioButtonViewFax.setSelected(true);
				jRadioButtonViewFax.setText("フォトギャラリー、画像とFAXビューア");
				jRadioButtonViewPaint.setText("ペイント");
	
				buttonGroupViewer.add(jRadioButtonViewFax);
				buttonGroupViewer.add(jRadioButtonViewPaint);
	
				jPanelViewer.add(jRadioButtonViewFax, null);
				jPanelViewer.add(jRadioButtonViewPaint, null);
	
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.insets = new Insets(0, 0, 5, 0);
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 5;
				jPanelCenter.add(jPanelViewer, gridBagConstraints);
			}
			
			{
				JPanel panel = new JPanel();
				panel.setBorder(new TitledBorder(null, "画像指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				GridBagConstraints gbc_panel = new GridBagConstraints();
				// This is the last row, so unlike the rows above it has no bottom inset.
				gbc_panel.anchor = GridBagConstraints.NORTH;
				gbc_panel.fill = GridBagConstraints.HORIZONTAL;
				gbc_panel.gridx = 0;
				gbc_panel.gridy = 6;
				jPanelCenter.add(panel, gbc_panel);
				panel.setLayout(new GridLayout(2, 1, 0, 0));
				panel.add(jCheckBoxReferLastPicture);
				panel.add(jCheckBoxShowLastPicture);
			}

			// 設定保存
			JPanel jPanel = new JPanel();
			jPanelSouth.add(jPanel, BorderLayout.SOUTH);
			jButtonInitSave.setText("設定を保存");
			// ini保存
			jPanel.add(jButtonInitSave);

			// ini読み込み
			jButtonInitOpen.setText("設定を開く");
			jPanel.add(jButtonInitOpen);

			// ヘルプ
			JButton jButtonHelp = new JButton("ヘルプ");
			jButtonHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("ImageReadPictureExifPanel");
				}
			});
			jPanel.add(jButtonHelp);

			jButtonInitOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			});
			jButtonInitSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			});
		}
	}

	//////////////////////////////////////
	// コントロールの更新

	// iniファイル更新
	void updateIni(boolean read, File file) {
		// A fresh DialogInit on each call. When reading, the file is loaded before any control is
		// updated; when writing, every control is copied in first and the save comes last.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (read) {
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Every call below takes the same read flag: true copies stored values into the control,
		// false copies the control's value out under the named key.
		dialogInit.updateIniForOpen(jFileChooser, read);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, read);
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, read);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", read);
		dialogInit.updateIni(jTextFieldDirectionLength, "jTextFieldDirectionLength", read);

		dialogInit.updateIni(jCheckBoxMageticDeflection, "jCheckBoxMageticDeflection", read);
		dialogInit.updateIni(jCheckBoxTo3D, "jCheckBoxTo3D", read);

		// Both radio buttons are stored under separate keys, and each is restored from its own
		// key.
		dialogInit.updateIni(jRadioButtonViewFax, "jRadioButtonViewFax", read);
		dialogInit.updateIni(jRadioButtonViewPaint, "jRadioButtonViewPaint", read);
		
		dialogInit.updateIni(jCheckBoxReferLastPicture, "jCheckBoxReferLastPicture", read);
		dialogInit.updateIni(jCheckBoxShowLastPicture, "jCheckBoxShowLastPicture", read);

		// Only the write direction saves; after a read, updateEnabled runs instead.
		if (!read) {
			// 保存
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else {
			updateEnabled();
		}
	}

	void updateEnabled() {
	}

	void initialize() {
	}

	/**
	 * 妥当性チェック
	 */
	boolean checkValid(String title, AppMediator appMediator) {
		// The direction length is the only field checked. The dialog title and the field label go
		// to SwingUtil.checkPositiveDouble, and false is returned as soon as it rejects the text.
		if (!SwingUtil.checkPositiveDouble(title, "カメラの方向を示す線の長さ(m)", jTextFieldDirectionLength)) {
			return false;
		}

		return true;
	}

	///////////////////////
	// 状態取得

	// 座標系番号
	int getCoordNumber() {
		// Combo index 0 stands for coordinate system 1, so the third item gives 3. With no
		// selection, getSelectedIndex is -1 and the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	// 点のサイズ
	int getPointSize() {
		// Same mapping as the coordinate number: index 0 gives a size of 1.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	Color getPointColor() {
		return jTextFieldPointColor.getBackground();
	}

	double getDirectionLength() {
		// Parses the raw text, so call checkValid first to make sure it holds a positive number.
		return StringUtil.parseDouble(jTextFieldDirectionLength.getText());
	}

	boolean isMageticDeflection() {
		return jCheckBoxMageticDeflection.isSelected();
	}

	boolean isTo3D() {
		return jCheckBoxTo3D.isSelected();
	}

	boolean isViewerFax() {
		// False means the Paint button is selected, because the button group allows only one of
		// the two.
		return jRadioButtonViewFax.isSelected();
	}

	boolean isReferLastPicture() {
		return jCheckBoxReferLastPicture.isSelected();
	}

	boolean isShowLastPicture() {
		return jCheckBoxShowLastPicture.isSelected();
	}

	///////////////////
	// リスナー

	// 設定保存
	private void processInitSave() {
		// A null file means the save dialog gave no file, and nothing is written.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	// 設定を開く
	private void processInitOpen() {
		// With a file chosen, every control is reloaded from it, overwriting what the user has
		// changed on screen.
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	// 点の色
	private void processPointColor() {
		Color backColor = jTextFieldPointColor.getBackground();
		// Opens with the current colour preselected. showDialog returns null on cancel, and then
		// the colour is left unchanged.
		Color color = JColorChooser.showDialog(appMediator.getLandFrame(), "色", backColor);
		if (color != null)
			jTextFieldPointColor.setBackground(color);
	}
}
