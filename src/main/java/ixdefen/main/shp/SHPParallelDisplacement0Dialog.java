/*
 * Modal Swing dialog that collects the settings for a polygon shapefile job: the input path, a
 * width in meters, how inner rings are handled, an output shapefile path, a field name and a DXF
 * output path. The constructor builds the components in jbInit, then fills them from the default
 * ini with updateIni(true, null). OK validates the input, writes the values back to that ini, sets
 * isOK and disposes the dialog. The caller then checks isOK() and reads the getters. initialize()
 * clears isOK so the same instance can be shown again.
 */
package ixdefen.main.shp;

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
import ixdefen.util.StringUtil;

/**
 * ポリゴンのシェープファイルを拡大・縮小する処理の設定ダイアログ。
 */
class SHPParallelDisplacement0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * True only after processOk passes validation; processCancel and initialize reset it to false.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * The file-or-folder choice is passed to all three path choosers, so one setting governs the
	 * input, the shapefile output and the DXF output.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOffsetDistance = new JPanel();
	/**
	 * Holds free text; checkValid confirms it parses as a double before OK is accepted, and
	 * getOffsetDistance converts it.
	 */
	private final JTextField jTextFieldOffsetDistance = new JTextField();
	private final JPanel jPanelFieldName = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	/**
	 * These three empty labels only fill rows of the center grid as spacers.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelProcessInner = new JPanel();
	private final JRadioButton jRadioButtonProcessInnerDefault = new JRadioButton("縮小・拡大する");
	private final JRadioButton jRadioButtonProcessInnerRemove = new JRadioButton("内周を削除する");
	private final ButtonGroup buttonGroupProcessInner = new ButtonGroup();

	/**
	 * コンストラクタ。
	 * @param title タイトル
	 * @param appMediator アプリケーションの仲介者
	 */
	SHPParallelDisplacement0Dialog(final String title, final AppMediator appMediator) {
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// An exception from jbInit is printed and construction continues, so the dialog may show
		// with fewer components.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so that saved ini entries override the defaults set there.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processCancel();
			}
		});
		// Because the dialog is modal, setVisible blocks the caller until dispose, so isOK and the
		// getters can be read right after.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processInitOpen();
			}
		});
		// Ten rows match the ten children added below: four titled panels for input, two for
		// processing, three for output and the three spacers are placed in this order, each one
		// row of equal height.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// This default applies only when the ini has no stored value for the radio button.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenShp);
		
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Passes the current file/folder mode and the target text field, so the chooser's
				// result lands in jTextFieldOpenShp.
				DialogOpen.selectOpenShp(SHPParallelDisplacement0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), SHPParallelDisplacement0Dialog.this.jTextFieldOpenShp, 0, SHPParallelDisplacement0Dialog.this.appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelOffsetDistance.setBorder(new TitledBorder(null, "ポリゴンを拡大・縮小する幅（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOffsetDistance);
		// With zero rows and five columns, the single text field gets one cell in a 1x5 grid,
		// which is one fifth of the panel width.
		jPanelOffsetDistance.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldOffsetDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		// The default shown before any ini values are loaded.
		jTextFieldOffsetDistance.setText("-10.0");
		jTextFieldOffsetDistance.setColumns(10);
		jPanelOffsetDistance.add(jTextFieldOffsetDistance);
		jPanelProcessInner.setBorder(new TitledBorder(null, "内周の処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessInner);
		
		jPanelProcessInner.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupProcessInner.add(jRadioButtonProcessInnerDefault);
		jRadioButtonProcessInnerDefault.setSelected(true);
		jPanelProcessInner.add(jRadioButtonProcessInnerDefault);
		buttonGroupProcessInner.add(jRadioButtonProcessInnerRemove);
		jPanelProcessInner.add(jRadioButtonProcessInnerRemove);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Uses the same file/folder mode as the input, so input and output are chosen in
				// matching form.
				DialogSave.selectSaveShp(SHPParallelDisplacement0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), SHPParallelDisplacement0Dialog.this.jTextFieldSaveShp, 0, SHPParallelDisplacement0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace2);
		jPanelFieldName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイルのフィールド名（フィールド値をDXFのレイヤ名へ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldName);
		jPanelFieldName.setLayout(new GridLayout(0, 5, 0, 0));
		// The default field name; the panel title says its values become DXF layer names.
		jTextFieldFieldName.setText("仮渓流番号");
		jTextFieldFieldName.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldFieldName.setColumns(10);
		jPanelFieldName.add(jTextFieldFieldName);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "閉じたポリラインのDXFファイル出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Writes the chosen DXF path into jTextFieldSaveDxf, using the same file/folder
				// mode as the other choosers.
				DialogSave.selectSaveDxf(SHPParallelDisplacement0Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), SHPParallelDisplacement0Dialog.this.jTextFieldSaveDxf, 0, SHPParallelDisplacement0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
 		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The help topic is looked up by this class-name string.
				DialogHelp.processHelp("SHPParallelDisplacement0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * iniファイルと画面の表示の同期。
	 * 基準とするﾌｧｲﾙがない場合はnullを指定する。
	 * @param read トルー:読み取りINI画面へ フォルス:書き込み画面iniへ
	 * @param fileIni iniファイル。
	 */
	private void updateIni(boolean read, File fileIni) {
		// Settings are grouped under the dialog title, so dialogs with different titles keep
		// separate entries.
		DialogInit init = new DialogInit(this.getTitle());
		if (read) {
			if (fileIni == null) {
				// With no file given, the default ini location is read; an explicit file is read
				// instead and its problems go to the land report.
				init.readFile();
			} else {
				init.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key list serves both directions. A control added here must use one key for both
		// reading and writing, or its saved value will never come back.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
		init.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", read);
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);
		init.updateIni(jRadioButtonProcessInnerDefault, "jRadioButtonProcessInnerDefault", read);
		init.updateIni(jRadioButtonProcessInnerRemove, "jRadioButtonProcessInnerRemove", read);
		init.updateIni(jTextFieldFieldName, "jTextFieldFieldName", read);
		init.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", read);
		// The order differs by direction. On read, the file is loaded before the controls are set.
		// On write, the control values are gathered first and then the file is saved.
		if (!read) {
			if (fileIni == null) {
				init.saveFile();
			} else {
				init.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

/**
 * 有効・無効の表示を更新する。
 */
	private void updateEnabled() {
	}

	/**
	 * 初期化。
	 */
	void initialize() {
		// Must be called before reusing an instance, or isOK() would still report an earlier OK.
		isOK = false;
	}

	/**
	 * OKボタンがクリックされたか否か。
	 * @return トルー:OKボタン クリックされた。 フォルス:OKボタン クリックされてない。
	 */
	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	double getOffsetDistance() {
		// Reads the text at call time. After an accepted OK this text has passed checkDouble, for
		// example "-10.0" gives -10.0.
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
		}

	boolean isProcessInnerDefault() {
		// The two inner-ring radio buttons share buttonGroupProcessInner, so at most one of them
		// is selected at a time.
		return jRadioButtonProcessInnerDefault.isSelected();
		}

	boolean isProcessInnerRemove() {
		return jRadioButtonProcessInnerRemove.isSelected();
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	String getFieldName() {
		return jTextFieldFieldName.getText();
	}

	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * データ確認。
	 * @return 成功失敗
	 */
	private boolean checkValid() {
		// Checks stop at the first failure. Only the input path and the distance are checked here;
		// the output paths and the field name are not.
		if (!SwingUtil.checkString(getTitle(), "シェープファイル入力ファイルまたはフォルダ", jTextFieldOpenShp)) { return false; }
		if (!SwingUtil.checkDouble(getTitle(), "距離", jTextFieldOffsetDistance)) { return false; }
		return true;
	}

	void setLocationToCenter(JFrame parentFrame) {
		// Centers the dialog over the parent, then clamps it to the screen. Example: a 400x300
		// dialog over an 800x600 parent at (100,50) goes to (300,200). If x were 1700 on a
		// 1920-wide screen, it would be pulled back to 1520. Negative values become 0.
		Dimension dialogSize = getSize();
		Dimension parentFrameSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point parentFrameLocation = parentFrame.getLocation();
		parentFrameLocation.translate((parentFrameSize.width - dialogSize.width) / 2, (parentFrameSize.height - dialogSize.height)/2 );
		parentFrameLocation.x = Math.max(0, Math.min(parentFrameLocation.x, screenSize.width - getSize().width));
		parentFrameLocation.y = Math.max(0, Math.min(parentFrameLocation.y, screenSize.height - getSize().height));
		setLocation(parentFrameLocation.x, parentFrameLocation.y);
	}

	/**
	 * OKボタンがクリックされた時のイベントである。
	 */
	private void processOk() {
		// On invalid input the dialog stays open and isOK is unchanged.
		if (!checkValid()) { return; }
		// Saves to the default ini only after validation, so the next opening restores the
		// accepted values.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose so the blocked setVisible call returns with the result
		// already set.
		dispose();
	}

	/**
	 * キャンセルボタンがクリックされた時のイベントである。
	 */
	private void processCancel() {
		// Cancel writes nothing to the ini, so edits made in this session are dropped.
		isOK = false;
		dispose();
	}

	/**
	 * Ｉｎｉ保存ボタンがクリックされた時のイベントである。
	 * 画面を保存。
	 */
	private void processInitSave() {
		// A null return means no file was chosen, and nothing is written.
		File fileIni = DialogInit.getFileSave(this.getTitle(), this);
		if (fileIni != null) {
			updateIni(false, fileIni);		}
	}

	/**
	 * Ｉｎｉ開くボタンがクリックされた時のイベントである。
	 * 画面へ表示。
	 */
	private void processInitOpen() {
		File fileIni = DialogInit.getFileOpen(this.getTitle(), this);
		if (fileIni != null) {
			// Loading a chosen ini replaces the current control values with any entries stored in
			// that file.
			updateIni(true, fileIni);		}
	}
}
