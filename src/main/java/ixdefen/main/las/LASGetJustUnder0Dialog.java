/*
 * Modal Swing dialog that collects the settings for one LAS batch step: an input LAS file or
 * folder, an output LAS path, and an optional DXF output with its entity type and approximation
 * distance. The constructor builds the widgets in jbInit, then loads stored settings through
 * updateIni(true, file), which ends by syncing which fields are enabled. OK validates the input
 * path, writes the settings to the per-menu default store and closes with isOK true. Cancel closes
 * with isOK false. The settings buttons read or write a user-chosen file through the same
 * updateIni, and the caller reads the choices back through the package-private getters.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

class LASGetJustUnder0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set true only in processButtonOK after validation and saving; Cancel and initialize reset
	 * it, so a reused dialog reports cancel unless OK is pressed again.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JCheckBox jCheckBoxSaveDxf = new JCheckBox("");
	private final JPanel jPanelApproximateDistance = new JPanel();
	private final JTextField jTextFieldApproximateDistance = new JTextField();
	private final JPanel jPanelSaveDxfContent = new JPanel();
	private final JRadioButton jRadioButtonDxfEntityPolylineApproximate = new JRadioButton("ポリライン（折れ線近似）");
	private final JRadioButton jRadioButtonDxfEntityLine = new JRadioButton("ライン（最初と最後の点を結ぶ）");
	private final ButtonGroup buttonGroupDxfEntiry = new ButtonGroup();
	private final JRadioButton jRadioButtonDxfEntityPolylineWhole = new JRadioButton("ポリライン（全点を結ぶ）");

	/**
	 * A null file loads the default per-menu settings; a non-null file is read from its absolute
	 * path, with messages going to the mediator's land report.
	 */
	LASGetJustUnder0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator)
	{
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// An exception while building widgets is only printed, so construction continues and
		// updateIni still runs on whatever was built.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so the default selections and the "1.0" distance are already in place
		// before stored values are read into the widgets.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		// Eight rows match the eight add calls on jPanelCenter below (file/folder, LAS input,
		// spacer, LAS output, spacer, DXF entity, distance, DXF output); the order of those calls
		// is the top-to-bottom order on screen.
		jPanelCenter.setLayout(new GridLayout(8, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processButtonCancel();
			}
		});
		setModal(true);


		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				processButtonInitOpen();
			}
		});
		

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jPanelCenter.add(jPanelFileOrFolder);
		
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The file/folder radio decides whether the chooser picks a single file or a
				// directory; the chosen path is written into jTextFieldOpenLas.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		this.jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogHelp.processHelp("LASGetJustUnder0Dialog");
			}
		});
		this.jButtonHelp.setText("ヘルプ");
		this.jPanelSouth.add(this.jButtonHelp);
		
		jPanelCenter.add(jLabelSpace0);
		
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力　Scan Angle = 0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Uses the same file/folder mode as the input, so the output is a file when a file
				// is chosen as input and a folder otherwise.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		
		jPanelCenter.add(jLabelSpace1);
		// Two columns put the two radio buttons side by side; setting the layout after the buttons
		// were added still works because Swing lays out on validation.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveDxfContent.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFのエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfContent);
		jPanelSaveDxfContent.setLayout(new GridLayout(0, 3, 0, 0));
		this.buttonGroupDxfEntiry.add(this.jRadioButtonDxfEntityPolylineApproximate);
		this.jRadioButtonDxfEntityPolylineApproximate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		// Approximate polyline is the default, which keeps the distance field enabled when
		// updateEnabled runs with no stored settings.
		this.jRadioButtonDxfEntityPolylineApproximate.setSelected(true);
		this.jPanelSaveDxfContent.add(this.jRadioButtonDxfEntityPolylineApproximate);
		this.buttonGroupDxfEntiry.add(this.jRadioButtonDxfEntityLine);
		this.jRadioButtonDxfEntityLine.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		this.buttonGroupDxfEntiry.add(this.jRadioButtonDxfEntityPolylineWhole);
		this.jRadioButtonDxfEntityPolylineWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		// Buttons are added in the order approximate, whole, line, which differs from the order
		// they join the group; the panel shows them left to right in add order.
		this.jPanelSaveDxfContent.add(this.jRadioButtonDxfEntityPolylineWhole);
		this.jPanelSaveDxfContent.add(this.jRadioButtonDxfEntityLine);
		this.jPanelApproximateDistance.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "折れ線近似の許容距離（メートル）水平距離、0.0の場合は近似なし", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(this.jPanelApproximateDistance);
		// Four columns with a single field keep the distance box at about a quarter of the row
		// width.
		this.jPanelApproximateDistance.setLayout(new GridLayout(0, 4, 0, 0));
		this.jTextFieldApproximateDistance.setText("1.0");
		this.jTextFieldApproximateDistance.setHorizontalAlignment(JTextField.RIGHT);
		this.jTextFieldApproximateDistance.setColumns(10);
		this.jPanelApproximateDistance.add(this.jTextFieldApproximateDistance);
		this.jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのDXFファイル（出力）LAPの点列を折れ線近似", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		// A text field fires its action only when Enter is pressed, so this recomputes enabled
		// states then and not on each keystroke.
		jTextFieldSaveDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The DXF output also follows the file/folder mode chosen at the top.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		// The checkbox on the west edge gates the DXF path: getSaveDxf returns null while it is
		// unchecked.
		jPanelSaveDxf.add(jCheckBoxSaveDxf, BorderLayout.WEST);
		jCheckBoxSaveDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	// メニューごとの初期化ファイルを読み／書きする
	void updateIni(boolean isRead, File file) {
		// Settings are keyed by menu name and action class, so each menu keeps its own stored
		// values.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				init.readFile();
			}
			else {
				init.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		// The same key strings are used for reading and writing, so renaming a key makes earlier
		// saved settings stop restoring that widget.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		init.updateIni(jRadioButtonDxfEntityPolylineApproximate, "jRadioButtonDxfEntityPolylineApproximate", isRead);
		init.updateIni(jRadioButtonDxfEntityPolylineWhole, "jRadioButtonDxfEntityPolylineWhole", isRead);
		init.updateIni(jRadioButtonDxfEntityLine, "jRadioButtonDxfEntityLine", isRead);
		init.updateIni(jTextFieldApproximateDistance, "jTextFieldApproximateDistance", isRead);
		// The DXF checkbox is stored under the key jCheckBoxRgbMin; changing that string would
		// stop existing saved files from restoring it.
		init.updateIni(jCheckBoxSaveDxf, "jCheckBoxRgbMin", isRead);
		init.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// Writing happens after every widget has been copied into init, so the saved file holds
		// the full current state.
		if (!isRead) {
			if (file == null) {
				init.saveFile();
			}
			else {
				init.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		else {
			// Action listeners fire on user clicks, not on selections loaded from settings, so
			// enabled states are recomputed here after a read.
			updateEnabled();
		}
	}

	// 有効／無効の処理を実行
	private void updateEnabled() {
		// The distance applies only to approximate polylines, so it is disabled for the
		// whole-polyline and line choices.
		this.jTextFieldApproximateDistance.setEnabled(this.jRadioButtonDxfEntityPolylineApproximate.isSelected());
		// The DXF path field and its button follow only the checkbox, independent of the entity
		// radios.
		boolean isEnabled = this.jCheckBoxSaveDxf.isSelected();
		this.jTextFieldSaveDxf.setEnabled(isEnabled);
		this.jButtonSaveDxf.setEnabled(isEnabled);
	}

	// OK／キャンセルを判定
	void initialize() {
		isOK = false;
	}
	
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}
	
	String getSaveLas() {
		return this.jTextFieldSaveLas.getText();
	}

	boolean isDxfEntityPolylineApproximate() {
		return this.jRadioButtonDxfEntityPolylineApproximate.isSelected();
	}
	boolean isDxfEntityPolylineWhole() {
		return this.jRadioButtonDxfEntityPolylineWhole.isSelected();
	}

	boolean isDxfEntityLine() {
		return this.jRadioButtonDxfEntityLine.isSelected();
	}

	/**
	 * The text is parsed at call time, so a value typed after OK-time validation is still what the
	 * caller gets; checkValid does not inspect this field.
	 */
	double getApproximateDistance() {
		return StringUtil.parseDouble(this.jTextFieldApproximateDistance.getText());
	}

	/**
	 * Callers can treat null as no DXF output; when checked, the text is returned as is, even if
	 * empty.
	 */
	String getSaveDxf() {
		if (jCheckBoxSaveDxf.isSelected()) {
			return this.jTextFieldSaveDxf.getText();
		}
		else {
			return null;
		}
	}

	// 引数チェック
	private boolean checkValid() {
		// Only the input path is checked; the output fields are not validated before OK proceeds.
		if (!SwingUtil.checkString(this.menuName, "入力ファイルまたはフォルダ", this.jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	// 指定フレームの中央に配置
	void setLocationToCenter(JFrame frame) {
		// Centers the dialog over the frame, then clamps to the screen; for example a frame at
		// (100,50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300,200).
		Dimension dialogSize = getSize();
		Dimension mainSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location = frame.getLocation();
		location.translate((mainSize.width - dialogSize.width) / 2, (mainSize.height - dialogSize.height) / 2);
		// Clamping keeps the dialog on screen: with a 1920-wide screen x is capped at 1520, and a
		// dialog wider than the screen makes the cap negative, so max(0, ...) gives 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		setLocation(location.x, location.y);
	}

	private void processButtonOK() {
		// Failing validation returns before saving, so the dialog stays open with isOK unchanged.
		if (!checkValid()) return;
		// Settings are saved to the default store before isOK is set and the dialog is disposed,
		// so the next opening restores these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		// Nothing is saved on cancel, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null result leaves both the stored settings and the widgets untouched.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}
	
	private void processButtonInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null) {
			// Reading a chosen file overwrites the current widget values and re-syncs enabled
			// states; nothing is written to the default store until OK.
			updateIni(true, fileOpen);
		}
	}
}
