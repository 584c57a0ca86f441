/*
 * A Swing panel that lets the user choose which LandXML elements to read and how each is shown,
 * plus the point colour and point size, and stores these choices through DialogInit. The
 * constructor keeps the title, action name, file chooser and mediator, lays out the components,
 * fills the size list and then loads saved settings with updateIni in read mode. The save and open
 * buttons ask DialogInit for a file and run updateIni in write or read mode, and the getters hand
 * the current choices to the caller.
 */
package ixdefen.main.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * LandXML読込みのパラメタ表示パネル。
 */
class LandXmlOpenPart0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Both values key every DialogInit created in updateIni, and the title also keys the save and
	 * open file dialogs.
	 */
	private String título, classNameAction;
	/**
	 * Its state is written to and restored from the same settings as the panel's controls, through
	 * updateIniForOpen.
	 */
	private JFileChooser jFileChooser;			//状態格納用
	private AppMediator appMediator;			//メディエータ
	/**
	 * Filled with "1" to "9" by initComboBox, so the selected index is one less than the point
	 * size.
	 */
	private JComboBox jComboBoxPointSize  = new JComboBox();
	private JButton jButtonInitSave   = new JButton();
	private JButton jButtonInitOpen   = new JButton();
	/**
	 * The point colour lives only in this field's background, which is what is saved, restored and
	 * returned by getPointColor.
	 */
	private JTextField jTextFieldPointColor = new JTextField();
	private JButton jButtonPointColor = new JButton();
	private JPanel jPanelPointSize  = new JPanel();
	private JPanel jPanelPointColor = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JCheckBox jCheckBoxReadTinToTin = new JCheckBox(
			"「TIN」をリード、TIN表示");
	private JCheckBox jCheckBoxReadGridToPoint = new JCheckBox(
			"「grid」をリード、ポイント表示");
	private JCheckBox jCheckBoxReadGridToTin = new JCheckBox(
			"「grid」をリード、TIN表示");
	private JCheckBox jCheckBoxCgPointToPoint = new JCheckBox(
			"「CgPoint」をリード、ポイント表示");
	private JPanel jPanelNorth = new JPanel();
	private JLabel jLabelNorth = new JLabel("LandXML内の一部の要素を３D表示します");
	private JCheckBox jCheckBoxReadContourToDxf = new JCheckBox("「Contour」をリード、DXFのポリラインとして表示");
	private JCheckBox jCheckBoxReadParcelToShp = new JCheckBox("「Parcel」をリード、シェープのポリゴンとして表示");

	/**
	 * コンストラクター。
	 * @param aTitle ダイアログ名
	 * @param aClassNameAction メインｐｒｏｇｒａｍ名
	 * @param aFileIni 設定ファイル。指定ない場合null
	 * @param aJFileChooser 状態格納用
	 * @param argAppMediator メディエータ
	 */
	LandXmlOpenPart0Panel(String aTitle, 
							String aClassNameAction, 
							File aFileIni,
							JFileChooser aJFileChooser,
							AppMediator argAppMediator) {
		título = aTitle;
		classNameAction  = aClassNameAction;
		jFileChooser = aJFileChooser;
		appMediator = argAppMediator;
		// A failure in jbInit is only printed, so construction goes on with a panel that may be
		// partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is filled before updateIni runs, so its items exist when the stored selection
		// is applied.
		initComboBox();
		//ベース設定
		updateIni(true, aFileIni);
	}

	/**
	 * コンポーネント配置
	 */
	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		JPanel jPanelContainer = new JPanel();
		this.add(jPanelContainer);		//コンテナー
		jPanelContainer.setLayout(new BorderLayout(0, 0));
		JPanel jPanelCenter = new JPanel();
		jPanelContainer.add(jPanelCenter, java.awt.BorderLayout.CENTER);
		// Eight rows, with the column count derived, for the six check boxes, the colour panel and
		// the size panel added below.
		jPanelCenter.setLayout(new GridLayout(8, 0, 0, 0));
		
		// Magenta is the default colour until a settings file supplies another. Editing is off, so
		// only the colour chooser changes it.
		jTextFieldPointColor.setBackground(Color.magenta);
		jTextFieldPointColor.setEditable(false);
		jTextFieldPointColor.setHorizontalAlignment(SwingConstants.RIGHT);
		jButtonPointColor.setText("表示色...");
		jButtonPointColor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonPointColor_actionPerformed(e);
			}
		});
		// These two boxes start selected and the rest start cleared, until a settings file
		// overrides them.
		jCheckBoxReadTinToTin.setSelected(true);
		jCheckBoxReadGridToPoint.setSelected(true);
		
		jPanelCenter.add(jCheckBoxReadTinToTin);
		jPanelCenter.add(jCheckBoxReadGridToPoint);
		jPanelCenter.add(jCheckBoxReadGridToTin);
		jPanelCenter.add(jCheckBoxCgPointToPoint);
		jPanelCenter.add(jCheckBoxReadContourToDxf);
		jPanelCenter.add(jCheckBoxReadParcelToShp);
		jPanelPointColor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "grid、CgPointのポイント表示色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPointColor);
		jPanelPointColor.setLayout(borderLayout2);
		jPanelPointColor.add(jTextFieldPointColor, java.awt.BorderLayout.CENTER);
		jPanelPointColor.add(jButtonPointColor, java.awt.BorderLayout.EAST);

		jPanelPointSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "grid、CgPointのポイント表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPointSize);
		// With 0 rows and 7 columns, the single combo box takes one cell, about a seventh of the
		// row width.
		jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
		jPanelPointSize.add(jComboBoxPointSize);

		JPanel jPanelSouth = new JPanel();
		jPanelContainer.add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jPanelSouth.add(jButtonInitSave);
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitOpen);
		jButtonInitOpen.setText("設定を開く");
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener(){
		//匿名クラスを定義　ヘルプボタン
			public void actionPerformed(ActionEvent e) {
				// The help topic is chosen by this fixed class-name string.
				DialogHelp.processHelp("LandXmlOpenPart0Panel");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelContainer.add(jPanelNorth, java.awt.BorderLayout.NORTH);
		jPanelNorth.add(jLabelNorth);

		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
	}

	/**
	 * ポイント表示サイズの初期設定
	 * 1〜9(add)
	 */
	private void initComboBox() {
		jComboBoxPointSize.addItem("1");
		jComboBoxPointSize.addItem("2");
		jComboBoxPointSize.addItem("3");
		jComboBoxPointSize.addItem("4");
		jComboBoxPointSize.addItem("5");
		jComboBoxPointSize.addItem("6");
		jComboBoxPointSize.addItem("7");
		jComboBoxPointSize.addItem("8");
		jComboBoxPointSize.addItem("9");
	}

	/**
	 * コンポーネント内容更新
	 * 設定ファイル処理。
	 * 読込みの場合はファイルから表示を更新し、
	 * 書込みの場合は表示内容をファイルに保存する
	 * @param aReadFlag true:読込み、false:書込み保存
	 * @param aFileIni 設定ファイル。指定ない場合null
	 */
	void updateIni(boolean aReadFlag, File aFileIni) {
		// A new DialogInit is made on each call, so values from earlier calls are not kept here.
		DialogInit dialogInit = new DialogInit(título, classNameAction);

		//更新するの場合、読込み
		if (aReadFlag) {
			// A null file selects the default settings file. A given file is read by its absolute
			// path, with the mediator's land report passed along.
			if (aFileIni == null) {
				//既定の設定ファイル読込み
				dialogInit.readFile();
			} else {
				//aFileIni 読込み
				dialogInit.readFile(aFileIni.getAbsolutePath(), 
										appMediator.getLandReport());
			}
		}

		//JFileChooserの設定更新
		dialogInit.updateIniForOpen(jFileChooser, aReadFlag);
		//JCheckBox 更新
		dialogInit.updateIni(jCheckBoxReadTinToTin, "jCheckBoxReadTinToTin", aReadFlag);
		dialogInit.updateIni(jCheckBoxReadGridToPoint, "jCheckBoxReadGridToPoint", aReadFlag);
		dialogInit.updateIni(jCheckBoxReadGridToTin, "jCheckBoxReadGridToTin", aReadFlag);
		dialogInit.updateIni(jCheckBoxCgPointToPoint, "jCheckBoxCgPointToPoint", aReadFlag);
		dialogInit.updateIni(jCheckBoxReadContourToDxf, "jCheckBoxReadContourToDxf", aReadFlag);
		dialogInit.updateIni(jCheckBoxReadParcelToShp, "jCheckBoxReadParcelToShp", aReadFlag);
		//JTextField 背景色更新
		dialogInit.updateIniBackgroundColor(jTextFieldPointColor, "jTextFieldPointColor", aReadFlag);
		//JComboBox 更新
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, aReadFlag);

		// When writing, the file is saved only after every control has been copied above. When
		// reading, updateEnabled runs instead, and it does nothing here.
		if (!aReadFlag) {
			//更新保存
			if (aFileIni == null) {
				//既定の設定ファイル保存
				dialogInit.saveFile();
			} else {
				//aFileIni 保存
				dialogInit.saveFile(aFileIni.getAbsolutePath(), 
										appMediator.getLandReport());
			}
		} else {
			//enabled更新
			updateEnabled();
		}
	}

	/**
	 * イネーブル更新（処理なし）
	 */
	void updateEnabled() {
	}

	/**
	 * 初期化（処理なし）
	 */
	void initialize() {
	}

	/**
	 * チェック
	 * @param aUnicodeString ユニコード文字列
	 * @param argAppMediator メディエータ
	 * @return 常にtrue
	 */
	boolean checkValid(String aUnicodeString, AppMediator argAppMediator) {
		// No checks are made, and both arguments are ignored.
		return true;
	}

	boolean isReadTinToTin() {
		return jCheckBoxReadTinToTin.isSelected();
	}
	boolean isReadGridToPoint() {
		return jCheckBoxReadGridToPoint.isSelected();
	}
	boolean isReadGridToTin() {
		return jCheckBoxReadGridToTin.isSelected();
	}
	boolean isReadCgPointToPoint() {
		return jCheckBoxCgPointToPoint.isSelected();
	}
	boolean isReadContourToDxf() {
		return jCheckBoxReadContourToDxf.isSelected();
	}
	boolean isReadParcelToShp() {
		return jCheckBoxReadParcelToShp.isSelected();
	}

	/**
	 * ポイントサイズ取得
	 * @return 1～9
	 */
	int getPointSize() {
		// Example: selected index 0 ("1") gives 1, and index 8 ("9") gives 9. With nothing
		// selected, getSelectedIndex returns -1, so this gives 0.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}
	/**
	 * ポイント表示色
	 */
	Color getPointColor() {
		// The value returned is whatever background was last set by the defaults, a loaded file or
		// the colour chooser.
		return jTextFieldPointColor.getBackground();
	}

	/**
	 * 設定を保存する
	 * @param e
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		// A null file leaves both the settings and the controls untouched.
		File file = DialogInit.getFileSave(título, this);
		if (file != null) {
			//表示された内容をそのまま書込み保存
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開く
	 * @param e
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		// Reading a chosen file refreshes the check boxes, colour, size and file chooser state in
		// one pass.
		File file = DialogInit.getFileOpen(título, this);
		if (file != null) {
			//指定ファイルを読込、表示更新
			updateIni(true, file);
		}
	}

	/**
	 * 色選択コントロールを表示する
	 * @param e
	 */
	private void jButtonPointColor_actionPerformed(ActionEvent e) {
		Color curColor = jTextFieldPointColor.getBackground();
		// showDialog returns null when the user cancels, so the current colour is kept in that
		// case.
		Color selectColor = JColorChooser.showDialog(appMediator.getLandFrame(), "色", curColor);
		if (selectColor != null) {
			jTextFieldPointColor.setBackground(selectColor);
		}
	}

}
