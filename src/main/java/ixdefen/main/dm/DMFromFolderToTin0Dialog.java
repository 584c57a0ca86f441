/*
 * Modal Swing dialog that collects the settings for building TIN text files from a folder of DM
 * files: input and output folders, several on/off options, an offset distance, an optional
 * priority CSV and a decimal-place choice. The four-argument constructor first runs the
 * no-argument one to build the layout, then stores the menu name, action class name and mediator,
 * and loads stored values into the controls through DialogInit. OK checks both folder fields,
 * writes the current values back to the default settings store, sets isOK and disposes the dialog;
 * the caller then reads isOK and the package-private getters. The save and open settings buttons
 * go through the same updateIni path with a file the user picks.
 */
package ixdefen.main.dm;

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
import javax.swing.JCheckBox;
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

import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINCreateInfo;
import ixdefen.util.StringUtil;

////////////////////////////////////////////////////////////////////////////////////////

public class DMFromFolderToTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// 初期化情報のファイル名
	private String menuName;			// ※初期化で必要
	/**
	 * Together with menuName, names the DialogInit settings store; menuName is also used in the
	 * title, the validation messages and the settings file choosers.
	 */
	private String classNameAction;		// ※初期化で必要
	/**
	 * Supplies the parent frame for the file choosers and the report object for file-based
	 * settings reads and writes; only the four-argument constructor sets it, so the choose buttons
	 * and file-based updateIni need that constructor.
	 */
	private AppMediator appMediator;
	/**
	 * True only after OK passes checkValid; Cancel and initialize() clear it, and closing the
	 * window leaves it as it was.
	 */
	private boolean isOK;

	/**
	 * Each control below is saved and restored by updateIni under a key equal to its field name.
	 */
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JTextField jTextFieldSaveTin = new JTextField();
	private final JTextField jTextFieldOffsetDistance = new JTextField();
	private final JCheckBox jCheckBoxIgnoreHiddenContour = new JCheckBox();
	private final JPanel jPanelCoastlineOutskirts = new JPanel();
	private final JCheckBox jCheckBoxCoastlineOutskirts = new JCheckBox();
	private final JCheckBox jCheckBoxUseSegment = new JCheckBox();
	private final JCheckBox jCheckBoxConcave = new JCheckBox();
	private final JCheckBox jCheckBoxDivideFour = new JCheckBox();
	private final JCheckBox jCheckBoxPrefixTin = new JCheckBox();
	/**
	 * Final but created in the constructor instead of at its declaration, so it must be assigned
	 * exactly once there.
	 */
	private final JCheckBox jCheckBoxUseGridPoint;
	/**
	 * These three are linked: updateEnabled enables the path field and its button only while the
	 * checkbox is selected.
	 */
	private JTextField jTextFieldOpenCsvTinPriority;
	private JCheckBox jCheckBoxOpenCsvTinPriority;
	private JButton jButtonOpenCsvTinPriority;
	/**
	 * Makes the two decimal-place radio buttons mutually exclusive; the constructor selects the
	 * default one.
	 */
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private JRadioButton jCheckBoxDecimalPlaceDefault;
	private JRadioButton jCheckBoxDecimalPlaceThree;

	////////////////////////////////////////////////////////////////////////////////////////

	public DMFromFolderToTin0Dialog() {
		JPanel panelMain = new JPanel();
		getContentPane().add(panelMain, BorderLayout.CENTER);
		// Exactly 15 components are added to this grid, one per row; because the row count is
		// fixed, a 16th component would make GridLayout add a second column instead of a row.
		panelMain.setLayout(new GridLayout(15, 1, 0, 0));
		
		JPanel panelOpenDm = new JPanel();
		panelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenDm);
		panelOpenDm.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		panelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);
		
		JButton buttonOpenDm = new JButton("選択");
		buttonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The chosen folder path is written into jTextFieldOpenDm, with the land frame as
				// parent, so appMediator must already be set when the button is clicked.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		panelOpenDm.add(buttonOpenDm, BorderLayout.EAST);
		
		// Empty label used as a spacer that fills one grid row.
		JLabel labelDummy = new JLabel("");
		panelMain.add(labelDummy);
		
		JPanel panelDisplay = new JPanel();
		panelDisplay.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（メニュー「TIN作成」との確認用表示）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelDisplay);
		panelDisplay.setLayout(new GridLayout(0, 1, 0, 0));
		
		// Disabled and always selected, so it only shows that all 3D elements are used; no getter
		// reads it and updateIni does not store it.
		JRadioButton jCheckBoxAllElements = new JRadioButton("すべての３次元要素(面線点)");
		jCheckBoxAllElements.setEnabled(false);
		jCheckBoxAllElements.setSelected(true);
		panelDisplay.add(jCheckBoxAllElements);
		
		JPanel panelIgnoreHidden = new JPanel();
		panelIgnoreHidden.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（デフォルトはON）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelIgnoreHidden);
		panelIgnoreHidden.setLayout(new GridLayout(0, 1, 0, 0));
		
		jCheckBoxIgnoreHiddenContour.setSelected(true);
		jCheckBoxIgnoreHiddenContour.setText("等高線の陰線(間断区分=1)は対象外");
		panelIgnoreHidden.add(jCheckBoxIgnoreHiddenContour);
		
		jPanelCoastlineOutskirts.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（デフォルトはON）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(jPanelCoastlineOutskirts);
		jPanelCoastlineOutskirts.setLayout(new GridLayout(0, 1, 0, 0));
		
		jCheckBoxCoastlineOutskirts.setSelected(true);
		jCheckBoxCoastlineOutskirts.setText("海岸線(5106)と標高値が全て0.0の河川(5101)をTINの外周線とする");
		jPanelCoastlineOutskirts.add(jCheckBoxCoastlineOutskirts);
		
		JPanel panelUseGridPoint = new JPanel();
		panelUseGridPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（デフォルトはOFF）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelUseGridPoint);
		panelUseGridPoint.setLayout(new GridLayout(0, 1, 0, 0));
		
		jCheckBoxUseGridPoint = new JCheckBox();
		jCheckBoxUseGridPoint.setText("グリッドもTIN作成に使う");
		panelUseGridPoint.add(jCheckBoxUseGridPoint);
		
		JPanel panelUseSegment = new JPanel();
		panelUseSegment.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定（デフォルトはON）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelUseSegment);
		panelUseSegment.setLayout(new GridLayout(0, 1, 0, 0));
		
		jCheckBoxUseSegment.setText("地図データの線分を三角形の辺にする");
		jCheckBoxUseSegment.setSelected(true);
		panelUseSegment.add(jCheckBoxUseSegment);
		
		JPanel panelConcave = new JPanel();
		panelConcave.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelConcave);
		panelConcave.setLayout(new GridLayout(0, 1, 0, 0));
		
		// Disabled, so the user cannot change it here, but it is still saved, restored from
		// settings and reported by isConcave.
		jCheckBoxConcave.setEnabled(false);
		jCheckBoxConcave.setText("地図領域の凹部に三角形を作らない");
		panelConcave.add(jCheckBoxConcave);
		
		JPanel panelOffsetDistance = new JPanel();
		panelOffsetDistance.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭からのオフセット（メートル）（デフォルトは200.0）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOffsetDistance);
		// Five columns with one field, so the offset box takes about a fifth of the row's width.
		panelOffsetDistance.setLayout(new GridLayout(0, 5, 0, 0));
		
		jTextFieldOffsetDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default that matches the panel title; getOffsetDistance parses this text.
		jTextFieldOffsetDistance.setText("200.0");
		jTextFieldOffsetDistance.setColumns(10);
		panelOffsetDistance.add(jTextFieldOffsetDistance);
		
		JPanel panelOpenCsvTinPriority = new JPanel();
		panelOpenCsvTinPriority.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "DMTinPriority.csv　分類コード別の優先度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelOpenCsvTinPriority);
		panelOpenCsvTinPriority.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenCsvTinPriority = new JTextField();
		jTextFieldOpenCsvTinPriority.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenCsvTinPriority.setColumns(10);
		panelOpenCsvTinPriority.add(jTextFieldOpenCsvTinPriority, BorderLayout.CENTER);
		
		jButtonOpenCsvTinPriority = new JButton("選択");
		jButtonOpenCsvTinPriority.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvTinPriority, 3, appMediator.getLandFrame());
			}
		});
		panelOpenCsvTinPriority.add(jButtonOpenCsvTinPriority, BorderLayout.EAST);
		
		jCheckBoxOpenCsvTinPriority = new JCheckBox("デフォルト以外を指定");
		// Re-syncs the path field and button as soon as the checkbox is clicked.
		jCheckBoxOpenCsvTinPriority.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateEnabled();
			}
		});
		panelOpenCsvTinPriority.add(jCheckBoxOpenCsvTinPriority, BorderLayout.WEST);
		
		JLabel labelDummy2 = new JLabel("");
		panelMain.add(labelDummy2);
		
		JPanel panelDivideFour = new JPanel();
		panelDivideFour.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelDivideFour);
		panelDivideFour.setLayout(new GridLayout(0, 1, 0, 0));
		
		jCheckBoxDivideFour.setText("TIN(.txt)を４分割する（時間がかかります）");
		panelDivideFour.add(jCheckBoxDivideFour);
		
		JPanel panelPrefixTin = new JPanel();
		panelPrefixTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "設定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelPrefixTin);
		panelPrefixTin.setLayout(new GridLayout(0, 1, 0, 0));
		
		jCheckBoxPrefixTin.setText("ファイル名の先頭を「Tin」にする");
		jCheckBoxPrefixTin.setSelected(true);
		panelPrefixTin.add(jCheckBoxPrefixTin);
		
		JPanel panelDecimalPlace = new JPanel();
		panelDecimalPlace.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "図郭線で分割された三角形のXY座標の小数点以下の有効数字(地図情報レベル2500以上)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelDecimalPlace);
		panelDecimalPlace.setLayout(new GridLayout(0, 2, 0, 0));
		
		jCheckBoxDecimalPlaceDefault = new JRadioButton("小数点以下2桁目(3桁目が0)");
		buttonGroupDecimalPlace.add(jCheckBoxDecimalPlaceDefault);
		jCheckBoxDecimalPlaceDefault.setSelected(true);
		panelDecimalPlace.add(jCheckBoxDecimalPlaceDefault);
		
		jCheckBoxDecimalPlaceThree = new JRadioButton("小数点以下3桁まで");
		buttonGroupDecimalPlace.add(jCheckBoxDecimalPlaceThree);
		panelDecimalPlace.add(jCheckBoxDecimalPlaceThree);
		
		JPanel panelSaveTin = new JPanel();
		panelSaveTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelMain.add(panelSaveTin);
		panelSaveTin.setLayout(new BorderLayout(0, 0));
		
		jTextFieldSaveTin.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveTin.setColumns(10);
		panelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
		
		JButton buttonSaveTin = new JButton("選択");
		buttonSaveTin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTin, 0, appMediator.getLandFrame());
			}
		});
		panelSaveTin.add(buttonSaveTin, BorderLayout.EAST);
		
		JPanel panelButtons = new JPanel();
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonOk();
			}
		});
		panelButtons.add(okButton);
		
		JButton cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonCancel();
			}
		});
		panelButtons.add(cancelButton);
		
		JButton buttonInitSave = new JButton("設定を保存");
		buttonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitSave();
			}
		});
		panelButtons.add(buttonInitSave);
		
		JButton buttonInitOpen = new JButton("設定を開く");
		buttonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				processButtonInitOpen();
			}
		});
		panelButtons.add(buttonInitOpen);
		
		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Help is looked up by this string, so it must stay equal to the key the help
				// system expects.
				DialogHelp.processHelp("DMFromFolderToTin0Dialog");
			}
		});
		panelButtons.add(buttonHelp);
	}

	public DMFromFolderToTin0Dialog(
			String menuName,
			String classNameAction,
			File   file,
			AppMediator appMediator) {

		this();
		// Title is the menu name plus a note that the dialog supports batch processing.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		this.menuName         = menuName;
		this.classNameAction  = classNameAction;
		this.appMediator      = appMediator;

		// Modal, so the caller's setVisible(true) blocks until OK, Cancel or the window close
		// disposes the dialog.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		// Runs after this(), so stored values replace the defaults set while the layout was built;
		// a null file reads the default store.
		updateIni(true, file);
	}

	/**
	 * Copies settings in the direction given by read: when reading, the store is loaded first and
	 * then each control is filled from it; when writing, each control's value goes into the store
	 * first and the store is saved last. Changing this order would copy stale values, and changing
	 * a key string orphans previously saved values for that control.
	 */
	void updateIni(boolean read, File file) {

		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		dialogInit.updateIni(jTextFieldOpenDm               , "jTextFieldOpenDm"               , read);
		dialogInit.updateIni(jCheckBoxIgnoreHiddenContour    , "jCheckBoxIgnoreHiddenContour"   , read);
		dialogInit.updateIni(jCheckBoxCoastlineOutskirts     , "jCheckBoxCoastlineOutskirts"    , read);
		dialogInit.updateIni(jCheckBoxUseSegment             , "jCheckBoxUseSegment"            , read);
		dialogInit.updateIni(jCheckBoxConcave                , "jCheckBoxConcave"               , read);
		dialogInit.updateIni(jCheckBoxUseGridPoint           , "jCheckBoxUseGridPoint"          , read);
		dialogInit.updateIni(jTextFieldOffsetDistance        , "jTextFieldOffsetDistance"       , read);
		dialogInit.updateIni(jCheckBoxOpenCsvTinPriority     , "jCheckBoxOpenCsvTinPriority"    , read);
		dialogInit.updateIni(jTextFieldOpenCsvTinPriority    , "jTextFieldOpenCsvTinPriority"   , read);
		dialogInit.updateIni(jCheckBoxDivideFour             , "jCheckBoxDivideFour"            , read);
		dialogInit.updateIni(jCheckBoxPrefixTin              , "jCheckBoxPrefixTin"             , read);
		dialogInit.updateIni(jCheckBoxDecimalPlaceDefault    , "jCheckBoxDecimalPlaceDefault"   , read);
		dialogInit.updateIni(jCheckBoxDecimalPlaceThree      , "jCheckBoxDecimalPlaceThree"     , read);
		dialogInit.updateIni(jTextFieldSaveTin               , "jTextFieldSaveTin"              , read);

		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Recomputes the CSV field and button state after loading, since the checkbox value
			// may have changed without its click listener running.
			updateEnabled();
		}
	}

	/**
	 * Enables the CSV path field and its button only while "specify other than default" is
	 * selected; a disabled field still keeps its text and is still saved.
	 */
	private void updateEnabled() {
		boolean selected = jCheckBoxOpenCsvTinPriority.isSelected();
		jTextFieldOpenCsvTinPriority.setEnabled(selected);
		jButtonOpenCsvTinPriority.setEnabled(selected);
	}
	
	/**
	 * Resets the result flag so the same dialog object can be shown again without reporting an old
	 * OK.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Only the two folder fields are checked, in order input then output; SwingUtil.checkString
	 * gets menuName and the field label, and the first failure stops the check.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル出力フォルダ", jTextFieldSaveTin)) {
			return false;
		}
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * Only ever sets option 1 to true when the segment box is ticked; it never sets it to false,
	 * so an option already true in tinCreateInfo stays true.
	 */
	void getOptions(TINCreateInfo tinCreateInfo) {
		if (jCheckBoxUseSegment.isSelected()) {
			tinCreateInfo.setOption(1, true);
		}
	}
	
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	boolean isIgnoreHiddenContour() {
		return jCheckBoxIgnoreHiddenContour.isSelected();
	}

	boolean isCoastlineOutskirts() {
		return jCheckBoxCoastlineOutskirts.isSelected();
	}

	boolean isUseGridPoint() {
		return jCheckBoxUseGridPoint.isSelected();
	}

	boolean isConcave() {
		return jCheckBoxConcave.isSelected();
	}

	double getOffsetDistance() {
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
	}

	boolean isOpenCsvTinPriority() {
		return jCheckBoxOpenCsvTinPriority.isSelected();
	}

	/**
	 * Returns the CSV path only when the checkbox is on and the text is non-empty; otherwise null,
	 * meaning no non-default priority file was chosen.
	 */
	String getOpenCsvTinPriority() {
		
		if (jCheckBoxOpenCsvTinPriority.isSelected()) {
			String openCsvTinPriority = jTextFieldOpenCsvTinPriority.getText();
			if (openCsvTinPriority != null && openCsvTinPriority.length() > 0) {
				return openCsvTinPriority;
			}
		}
		return null;
	}
	
	boolean isDivideFour() {
		return jCheckBoxDivideFour.isSelected();
	}

	boolean isPrefixTin() {
		return jCheckBoxPrefixTin.isSelected();
	}
	
	boolean isDecimalPlaceDefault() {
		return jCheckBoxDecimalPlaceDefault.isSelected();
	}
	
	boolean isDecimalPlaceThree() {
		return jCheckBoxDecimalPlaceThree.isSelected();
	}

	String getSaveTin() {
		return jTextFieldSaveTin.getText();
	}

	/**
	 * Returns a new DMWriterOption on each call; no control in this dialog affects it.
	 */
	DMWriterOption getDmWriterOption() {
		return new DMWriterOption();
	}

	/**
	 * Centers the dialog over landFrame, then clamps it onto the screen. Example: frame at (100,
	 * 50) sized 800x600 and dialog 400x300 gives (300, 200); on a 1920x1080 screen x is kept
	 * between 0 and 1520 and y between 0 and 780. It reads the dialog's current size, so the
	 * dialog must be sized before this is called.
	 */
	void setLocationToCenter(JFrame landFrame) {

		Dimension sizeFrame       = getSize();
		Dimension sizeLandFrame   = landFrame.getSize();
		Dimension sizeDisplay     = this.getToolkit().getScreenSize();
		Point locationFrame       = landFrame.getLocation();

		// JFrameの中心にダイアログを合わせる
		locationFrame.translate((sizeLandFrame.width - sizeFrame.width)/2, (sizeLandFrame.height - sizeFrame.height)/2);
		// 最小 0 をセット
		// 最大「画面幅/画面高さ-Dialogサイズ」をセット
		locationFrame.x = Math.max( 0, Math.min(locationFrame.x, sizeDisplay.width  - getSize().width ));
		locationFrame.y = Math.max( 0, Math.min(locationFrame.y, sizeDisplay.height - getSize().height));
		setLocation(locationFrame.x, locationFrame.y);
	}

	// --イベントリスナ---------------------------------------------------------

	/**
	 * OKボタンが押された.
	 */
	private void processButtonOk() {

		// On a failed check the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}

		// Saves to the default store before closing so the next opening of this menu starts from
		// these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押された.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定情報保存ボタンが押された.<br>
	 * 設定情報をiniファイルに書き込む.
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定情報読込ボタンが押された.<br>
	 * 設定情報をiniファイルから読み込む.
	 */
	private void processButtonInitOpen() {
		// A chosen file replaces every stored control's value and re-syncs the enabled state; a
		// null file leaves the dialog unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
////////////////////////////////////////////////////////////////////////////////////////
