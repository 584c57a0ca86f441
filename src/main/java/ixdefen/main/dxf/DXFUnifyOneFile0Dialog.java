/*
 * A modal Swing dialog that collects the settings for a DXF job: an input DXF path, which entity
 * kinds to include, how many decimal places to write for coordinates, and an output DXF path. The
 * constructor builds the widgets in jbInit and then fills them from a stored settings profile
 * through updateIni(true, file). The OK button validates both paths, writes the current values
 * back to the default profile, sets isOK and disposes the dialog. The caller then reads isOK and
 * the getters. The two settings buttons send the same updateIni path to a profile file the user
 * picks, and initialize clears isOK before each showing.
 */
package ixdefen.main.dxf;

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

/**
 * OneFile(バッチ処理(複数メニュー指定)対応) 編集ダイアログ
 */
class DXFUnifyOneFile0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used in the window title, as the profile key given to DialogInit, and as the heading for
	 * validation messages.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Gives the land frame that parents the file choosers and the land report passed along when a
	 * named profile file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOK after validation and saving. Cancel and initialize set
	 * it back to false, and closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	
	/** 入力DXF */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	
	/** 出力DXF */
	private final JTextField jTextFieldSaveDxf = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();

	private final JButton jButtonSaveDxf = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	private final JButton jButtonHelp = new JButton();

	/*
	 * ＤＸＦ展開設定
	 */
	private final JCheckBox jCheckBoxEntityPoint = new JCheckBox("ポイント（POINT）");
	/**
	 * All seven entity check boxes start selected in jbInit. A loaded profile may then change
	 * them.
	 */
	private final JCheckBox jCheckBoxEntity3DFace = new JCheckBox("３次元面（3DFACE）");
	private final JCheckBox jCheckBoxEntityPolyline = new JCheckBox("ポリライン（POLYLINE、LWPOLYLINE)");
	private final JCheckBox jCheckBoxEntityCircle = new JCheckBox("円（CIRCLE）");
	private final JCheckBox jCheckBoxEntityText = new JCheckBox("テキスト（TEXT)");
	private final JCheckBox jCheckBoxEntityLine = new JCheckBox("ライン（LINE）");

	private final JCheckBox jCheckBoxEntityArc = new JCheckBox("円弧（ARC）");

	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelDecimalPlace = new JPanel();
	
	/**
	 * The ten radio buttons share buttonGroupDecimalPlace, so selecting one deselects the rest.
	 * getDecimalPlace maps each button to the number on its label.
	 */
	private final JRadioButton jRadioButtonDecimalPlace003 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace004 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace005 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace006 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace007 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace008 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace009 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace010 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace011 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace012 = new JRadioButton();
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();


	/**
	 * コンストラクタ
	 * @param classNameAction classNameAction
	 * @param file file
	 * @param appMediator appMediator
	 */
	DXFUnifyOneFile0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {

		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the widgets is only printed, so the constructor still goes on
		// to load the profile into whatever was built.
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		// Runs after jbInit, so stored values replace the defaults set there. A null file reads
		// the default profile for this menu, and otherwise the given file is read.
		this.updateIni(true, file);
	}

	private void jbInit() throws Exception {

		this.jButtonOK.setText("OK");
		
		this.jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DXFUnifyOneFile0Dialog.this.processButtonOK();
			}
		});

		this.jButtonCancel.setText("キャンセル");
		
		this.jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DXFUnifyOneFile0Dialog.this.processButtonCancel();
			}
		});

		// Being modal, setVisible(true) blocks the caller until dispose, which is what lets the
		// caller read isOK right after showing.
		this.setModal(true);

		this.jButtonInitSave.setText("設定を保存");
		
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DXFUnifyOneFile0Dialog.this.processButtonInitSave();
			}
		});

		this.jButtonInitOpen.setText("設定を開く");
		
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				DXFUnifyOneFile0Dialog.this.processButtonInitOpen();
			}
		});

		jPanelCenter.setLayout(new BorderLayout(0, 0));

		{
			JPanel panelEntity = new JPanel();
			panelEntity.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			// Added without a constraint, so BorderLayout puts the entity panel in the CENTER,
			// between the input panel (NORTH) and the decimal and output panels (SOUTH).
			this.jPanelCenter.add(panelEntity);
			// Seven rows, one per entity check box, in the order they are added below.
			panelEntity.setLayout(new GridLayout(7, 0, 0, 0));

			this.jCheckBoxEntityPoint.setSelected(true);
			panelEntity.add(this.jCheckBoxEntityPoint);

			this.jCheckBoxEntityLine.setSelected(true);
			panelEntity.add(this.jCheckBoxEntityLine);
			
			this.jCheckBoxEntityPolyline.setSelected(true);
			panelEntity.add(this.jCheckBoxEntityPolyline);
			
			this.jCheckBoxEntity3DFace.setSelected(true);
			panelEntity.add(this.jCheckBoxEntity3DFace);

			this.jCheckBoxEntityCircle.setSelected(true);
			panelEntity.add(this.jCheckBoxEntityCircle);

			this.jCheckBoxEntityArc.setSelected(true);
			panelEntity.add(this.jCheckBoxEntityArc);

			this.jCheckBoxEntityText.setSelected(true);
			panelEntity.add(this.jCheckBoxEntityText);

		}

		// The footer buttons appear in the order added here, and the help button is appended last
		// at the end of jbInit.
		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jPanelCenter.add(this.jPanelCenterNorth, BorderLayout.NORTH);
		this.jPanelCenterNorth.setLayout(new GridLayout(2, 0, 0, 0));
		
		{
			this.jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
			jPanelCenterNorth.add(this.jPanelOpenDxf);
			jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(入力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			this.jPanelOpenDxf.setLayout(this.bl_jPanelOpenDxf);
			
			{
				this.jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(ActionEvent actionEvent) {
						// Opens the input chooser on the land frame and hands it the input text
						// field. The false flag and 0 are passed as they stand.
						DialogOpen.selectOpenDxf(false, DXFUnifyOneFile0Dialog.this.jTextFieldOpenDxf, 0, DXFUnifyOneFile0Dialog.this.appMediator.getLandFrame());
					}
				});
				this.jButtonOpenDxf.setText("選択...");
			}

			this.jPanelOpenDxf.add(this.jTextFieldOpenDxf, BorderLayout.CENTER);
			this.jPanelOpenDxf.add(this.jButtonOpenDxf, BorderLayout.EAST);

		}

		jPanelCenter.add(this.jPanelCenterSouth, BorderLayout.SOUTH);
		
		{
			// Three rows, top to bottom: an empty spacer label, the decimal-place panel, then the
			// output file panel.
			this.jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
			this.jPanelCenterSouth.add(this.jLabelSpace0);

			this.jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);

			{
				this.jButtonSaveDxf.setText("選択...");
				
				this.jButtonSaveDxf.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent actionEvent) {
						// Same pattern as the input chooser but for saving, with the output text
						// field and the flag set to true.
						DialogSave.selectSaveDxf(true, DXFUnifyOneFile0Dialog.this.jTextFieldSaveDxf, 0, DXFUnifyOneFile0Dialog.this.appMediator.getLandFrame());
					}
				});
			}

			{
				this.jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するDXFの座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				this.jPanelCenterSouth.add(this.jPanelDecimalPlace);
				GridLayout layout = new GridLayout();
				// With rows set to 0, GridLayout sizes by the column count, so the ten radio
				// buttons sit in a single row.
				layout.setColumns(10);
				layout.setRows(0);
				this.jPanelDecimalPlace.setLayout(layout);

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace003);
					this.jRadioButtonDecimalPlace003.setText("3");
					// 3 is the default selection until a loaded profile says otherwise.
					// getDecimalPlace also falls back to 3.
					this.jRadioButtonDecimalPlace003.setSelected(true);
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace003);
				}
	
				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace004);
					this.jRadioButtonDecimalPlace004.setText("4");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace004);
				}
	
				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace005);
					this.jRadioButtonDecimalPlace005.setText("5");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace005);
				}
	
				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace006);
					this.jRadioButtonDecimalPlace006.setText("6");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace006);
				}

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace007);
					this.jRadioButtonDecimalPlace007.setText("7");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace007);
				}

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace008);
					this.jRadioButtonDecimalPlace008.setText("8");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace008);
				}

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace009);
					this.jRadioButtonDecimalPlace009.setText("9");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace009);
				}

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace010);
					this.jRadioButtonDecimalPlace010.setText("10");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace010);
				}

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace011);
					this.jRadioButtonDecimalPlace011.setText("11");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace011);
				}

				{
					this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace012);
					this.jRadioButtonDecimalPlace012.setText("12");
					this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace012);
				}

			}

			this.jPanelCenterSouth.add(this.jPanelSaveDxf);
			this.jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			this.jPanelSaveDxf.setLayout(this.bl_jPanelSaveDxf);
			this.jPanelSaveDxf.add(this.jTextFieldSaveDxf, BorderLayout.CENTER);
			this.jPanelSaveDxf.add(this.jButtonSaveDxf, BorderLayout.EAST);

		}

		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
		
		this.jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The help lookup key is this dialog's class name as a literal string, so renaming
				// the class does not change it.
				DialogHelp.processHelp("DXFUnifyOneFile0Dialog");
			}
		});
		this.jButtonHelp.setText("ヘルプ");
		this.jPanelSouth.add(this.jButtonHelp);
	}

	/**
	 * データを保存、読み込みする
	 * @param read trueの時、読み込み falseの時、保存
	 * @param file file
	 */
	void updateIni(boolean read, File file) {
		// A fresh DialogInit is built on every call, keyed by the menu name and action class name.
		DialogInit init = new DialogInit(this.menuName, this.classNameAction);

		// When reading, the profile is loaded before the widgets are updated from it. When saving,
		// the widgets are copied in first and the file is written afterwards.
		if(read) {
			if(file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// The same list serves both loading and saving, each widget paired with a key equal to its
		// field name. A widget added to the dialog needs a line here to be persisted.
		init.updateIni(this.jTextFieldOpenDxf, "jTextFieldOpenDxf", read);
		init.updateIni(this.jCheckBoxEntityPoint, "jCheckBoxEntityPoint", read);
		init.updateIni(this.jCheckBoxEntityLine, "jCheckBoxEntityLine", read);
		init.updateIni(this.jCheckBoxEntityPolyline, "jCheckBoxEntityPolyline", read);
		init.updateIni(this.jCheckBoxEntity3DFace, "jCheckBoxEntity3DFace", read);
		init.updateIni(this.jCheckBoxEntityCircle, "jCheckBoxEntityCircle", read);
		init.updateIni(this.jCheckBoxEntityArc, "jCheckBoxEntityArc", read);
		init.updateIni(this.jCheckBoxEntityText, "jCheckBoxEntityText", read);
		// Every radio button in the group is stored separately, so the selected state of each one
		// is kept rather than a single number.
		init.updateIni(this.jRadioButtonDecimalPlace003, "jRadioButtonDecimalPlace003", read);
		init.updateIni(this.jRadioButtonDecimalPlace004, "jRadioButtonDecimalPlace004", read);
		init.updateIni(this.jRadioButtonDecimalPlace005, "jRadioButtonDecimalPlace005", read);
		init.updateIni(this.jRadioButtonDecimalPlace006, "jRadioButtonDecimalPlace006", read);
		init.updateIni(this.jRadioButtonDecimalPlace007, "jRadioButtonDecimalPlace007", read);
		init.updateIni(this.jRadioButtonDecimalPlace008, "jRadioButtonDecimalPlace008", read);
		init.updateIni(this.jRadioButtonDecimalPlace009, "jRadioButtonDecimalPlace009", read);
		init.updateIni(this.jRadioButtonDecimalPlace010, "jRadioButtonDecimalPlace010", read);
		init.updateIni(this.jRadioButtonDecimalPlace011, "jRadioButtonDecimalPlace011", read);
		init.updateIni(this.jRadioButtonDecimalPlace012, "jRadioButtonDecimalPlace012", read);
		init.updateIni(this.jTextFieldSaveDxf, "jTextFieldSaveDxf", read);

		// With a null file this writes the default profile (the OK path), so the next dialog built
		// with a null file starts from these values. A chosen file comes from the settings-save
		// button.
		if(! read) {
			if(file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			this.updateEnabled();
		}
	}

	/**
	 * Called after each load and from initialize. Its body is empty, so these calls leave every
	 * widget as it is.
	 */
	private void updateEnabled() {
	}

	/**
	 * 表示前の状態を初期化
	 */
	void initialize() {

		this.updateEnabled();
		
		// Cleared so that an OK from an earlier showing of the same dialog is not reported for the
		// next one.
		this.isOK = false;
	}

	/**
	 * @return isOK
	 */
	boolean isOK() {
		return this.isOK;
	}

	/**
	 * @return String
	 */
	String getOpenDxf() {
		// Returns the raw field text. It is checked only when OK is pressed, so after a cancel it
		// may hold anything.
		return this.jTextFieldOpenDxf.getText();
	}

	/**
	 * @return boolean
	 */
	boolean isEntityPoint() {
		return this.jCheckBoxEntityPoint.isSelected();
	}

	/**
	 * @return boolean
	 */
	boolean isEntityLine() {
		return this.jCheckBoxEntityLine.isSelected();
	}

	/**
	 * @return boolean
	 */
	boolean isEntityPolyline() {
		return this.jCheckBoxEntityPolyline.isSelected();
	}

	/**
	 * @return boolean
	 */
	boolean isEntity3DFace() {
		return this.jCheckBoxEntity3DFace.isSelected();
	}

	/**
	 * @return boolean
	 */
	boolean isEntityCircle() {
		return this.jCheckBoxEntityCircle.isSelected();
	}

	/**
	 * @return boolean
	 */
	boolean isEntityArc() {
		return this.jCheckBoxEntityArc.isSelected();
	}

	/**
	 * @return boolean
	 */
	boolean isEntityText() {
		return this.jCheckBoxEntityText.isSelected();
	}

	/**
	 * @return int
	 */
	int getDecimalPlace() {
		// Checks the buttons from 3 up to 12 and returns the first selected one. For example, if a
		// profile left the "7" button selected, the checks for 3 to 6 fail and 7 is returned.
		if(this.jRadioButtonDecimalPlace003.isSelected()) {
			return 3;
		}
		if(this.jRadioButtonDecimalPlace004.isSelected()) {
			return 4;
		}
		if(this.jRadioButtonDecimalPlace005.isSelected()) {
			return 5;
		}
		if(this.jRadioButtonDecimalPlace006.isSelected()) {
			return 6;
		}
		if(this.jRadioButtonDecimalPlace007.isSelected()) {
			return 7;
		}
		if(this.jRadioButtonDecimalPlace008.isSelected()) {
			return 8;
		}
		if(this.jRadioButtonDecimalPlace009.isSelected()) {
			return 9;
		}
		if(this.jRadioButtonDecimalPlace010.isSelected()) {
			return 10;
		}
		if(this.jRadioButtonDecimalPlace011.isSelected()) {
			return 11;
		}
		if(this.jRadioButtonDecimalPlace012.isSelected()) {
			return 12;
		}
		// Reached only when no button in the group is selected. It logs and returns 3, matching
		// the jbInit default.
		ErrorLog.println("DXFUnifyOneFile0Dialog::getDecimalPlace unknown, return 3");
		return 3;
	}

	/**
	 * @return String
	 */
	String getSaveDxf() {
		return this.jTextFieldSaveDxf.getText();
	}


	/**
	 * データをチェック
	 * @return true正常
	 */
	private boolean checkValid() {

		// The output path is not checked when the input check fails, so each OK press stops at the
		// first bad field.
		if(! SwingUtil.checkString(this.menuName, "入力DXF", jTextFieldOpenDxf)) {
			return false;
		}

		if(! SwingUtil.checkString(this.menuName, "出力DXF", jTextFieldSaveDxf)) {
			return false;
		}

		return true;
	}

	/**
	 * @param parent 親フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads the dialog's current size, so the dialog must already be sized (for example by
		// pack or setSize). With a 0x0 size the top-left corner would be centred instead.
		Dimension size = this.getSize();
		Dimension parentSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point parentPoint = parent.getLocation();

		// Example: a parent at (100, 50) sized 800x600 with a 400x300 dialog moves the point by
		// (200, 150) to (300, 200).
		parentPoint.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);

		// Clamps the point to the screen. On a 1920-pixel-wide screen, a parent at x=1700 would
		// give 1900, and that is cut to 1920-400=1520. Values below zero become 0.
		parentPoint.x = Math.max(0, Math.min(parentPoint.x, screenSize.width - this.getSize().width));
		parentPoint.y = Math.max(0, Math.min(parentPoint.y, screenSize.height - this.getSize().height));

		this.setLocation(parentPoint.x, parentPoint.y);
	}

	/**
	 * ＯＫボタンを押したときの処理
	 */
	private void processButtonOK() {

		// On failure the dialog stays open and isOK keeps its value.
		if(! this.checkValid()) {
			return;
		}

		// Saves to the default profile before closing, so accepted values become the starting
		// values for the next dialog built with a null file.
		this.updateIni(false, null);

		// Set before dispose, so the caller returning from the modal setVisible call already sees
		// true.
		this.isOK = true;

		this.dispose();

	}

	/**
	 * キャンセルボタンを押したときの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the profile. Edits made in the dialog are dropped from storage
		// but stay in the widgets of this instance.
		this.isOK = false;
		
		this.dispose();
	}

	/**
	 * プロファイルを保存
	 */
	private void processButtonInitSave() {

		// A null result ends the action with nothing saved.
		File file = DialogInit.getFileSave(this.menuName, this);
		if(file == null) {
			return;
		}

		// Writes the current values to the chosen file without validating them, closing the dialog
		// or touching isOK.
		this.updateIni(false, file);
	}

	/**
	 * プロファイルを読み込み
	 */
	private void processButtonInitOpen() {

		File file = DialogInit.getFileOpen(this.menuName, this);
		if(file == null) {
			return;
		}

		// Loaded values replace what is on screen and are not validated until OK is pressed.
		this.updateIni(true, file);
	}

}
