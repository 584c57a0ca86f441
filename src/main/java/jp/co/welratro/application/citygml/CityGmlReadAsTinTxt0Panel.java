/*
 * A Swing panel that collects the options for reading CityGML data: a plane rectangular coordinate
 * system number chosen in a combo box, and two check boxes for listing exterior and interior
 * rings. The constructor builds the layout, fills the combo box, and then loads the last saved
 * settings through a DialogInit created with the panel title. The save and open buttons write or
 * read the same settings in a file the user picks, and both go through updateIni. The
 * package-private getters pass the current choices to the code that does the reading.
 */
package jp.co.welratro.application.citygml;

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
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * CityGMLデータの読み込み(TINtxt化)
 */
class CityGmlReadAsTinTxt0Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	private String            title;
	private AppMediator       appMediator;
	private JFileChooser      jFileChooser;

	/**
	 * getCoordSystemNumber turns the selected index into the coordinate system number, so the
	 * order of the items in this box must match that numbering.
	 */
	private final JComboBox 	jComboBoxCoordSystemNumber = new JComboBox<String>();

	private final JPanel		jPanelMain    = new JPanel();
	private final JButton 		jButtonInitSave = new JButton();
	private final JButton 		jButtonInitOpen = new JButton();

	private final JPanel        jPanelOption            = new JPanel();
	private final JCheckBox     jCheckBoxListupExterior = new JCheckBox("外周をリストアップ");
	private final JCheckBox     jCheckBoxListupInterior = new JCheckBox("内周をリストアップ");

	private final JPanel        jPanelCenterNorth = new JPanel();
	private final JPanel        jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクタ
	 * @param aTitle   パネルのタイトル
	 * @param aJFileChooser  ファイル選択
	 * @param  aAppMediator アプリケーション
	 */
	CityGmlReadAsTinTxt0Panel(
			String        aTitle,
			JFileChooser  aJFileChooser,
			AppMediator   aAppMediator) {
		super();

		// The fields are set before jbInit and updateIni run, because updateIni reads title,
		// jFileChooser and appMediator.
		title         = aTitle;
		jFileChooser  = aJFileChooser;
		appMediator   = aAppMediator;
		// If jbInit throws, the stack trace is printed and construction goes on, so the rest of
		// the layout after the failing step is never built.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// 平面直角座標系
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 設定を読み込む
		updateIni(true, null);
	}

	/**
	 * パネル画面を構築する。
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		//---=== メインパネル ===---------------------------------------
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());

		//---=== 全体パネル ===-----------------------------------------
		setBorder(BorderFactory.createEtchedBorder());

		// FlowLayout shows jPanelMain at its preferred size, centred, instead of stretching it to
		// fill the panel.
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel jPanelMainCenter = new JPanel();
		jPanelMain.add(jPanelMainCenter, BorderLayout.CENTER);
		jPanelMainCenter.setLayout(new BorderLayout(0, 0));
		{
			jPanelOption.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			// No constraint is given here, so BorderLayout places the options panel in CENTER,
			// below the coordinate panel that goes in NORTH.
			jPanelMainCenter.add(jPanelOption);
			{
				// Two rows and one column stack the exterior check box above the interior one.
				jPanelOption.setLayout(new GridLayout(2, 1, 0, 0));
				jPanelOption.add(jCheckBoxListupExterior);
				jPanelOption.add(jCheckBoxListupInterior);
			}
		}

		jPanelMainCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		{
			jPanelCenterNorth.setLayout(new GridLayout(1, 0, 0, 0));
			{
				jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelCenterNorth.add(jPanelCoordSystemNumber);
				{
					jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
					jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
				}
			}
		}

		// パネルの下に追加するボタン
		JPanel jPanelCommand = new JPanel();
		jPanelMain.add(jPanelCommand, BorderLayout.SOUTH);
		{
			// Zero rows with three columns means rows are added as needed, so the three buttons
			// share one row.
			jPanelCommand.setLayout(new GridLayout(0, 3, 0, 0));
			{
				jPanelCommand.add(jButtonInitSave);
				jButtonInitSave.setText("設定を保存");
			}
			{
				jPanelCommand.add(jButtonInitOpen);
				jButtonInitOpen.setText("設定を開く");
			}
			{
				JButton button = new JButton("ヘルプ");
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The help topic is picked by this fixed string, so it must stay in step
						// with the help content if the class is renamed.
						DialogHelp.processHelp("CityGmlReadAsTinTxt0Panel");
					}
				});
				jPanelCommand.add(button);
			}
		}

		// 設定を開く
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		// 設定を保存
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
	}

	/**
	 * 設定を読み込み、または保存する。
	 * @param  load       true なら読み込み、false なら保存</br>
	 * @param  fileIni    指定したファイルを利用する場合
	 */
	void updateIni(boolean load, File fileIni) {

		// 前回の設定を読み込みまたは保存
		DialogInit dialogInit = new DialogInit(title);
		// One method serves both directions. The same DialogInit calls move values into the
		// components when load is true and out of them when it is false, so the read has to come
		// before those calls and the save after them. A null fileIni means the default store is
		// used; otherwise the given path and the land report are passed.
		if(load) {
			if(fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		//---=== 対象領域 ===-------------------------------------------------
		// ファイル選択
		dialogInit.updateIniForOpen(jFileChooser, load);

		//---=== オプション ===-----------------------------------------------
		// 平面直角座標番号
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		// 外周をリストアップ
		dialogInit.updateIni(jCheckBoxListupExterior, "jCheckBoxListupExterior", load);
		// 内周をリストアップ
		dialogInit.updateIni(jCheckBoxListupInterior, "jCheckBoxListupInterior", load);

		//---=== 前回の処理を読み込みまたは保存 ===-----------------------------
		if(!load) {
			if(fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// On load only, updateEnabled refreshes which components are enabled, although its
			// body is empty here.
			this.updateEnabled();
		}
	}

	/**
	 * 各コンポーネントの有効 / 無効を設定。
	 */
	void updateEnabled() {}

	/**
	 * 初期状態にする。
	 */
	void initialize() {}

	/**
	 * 前回開いたデータファイルを読み込めるかどうか。
	 * @param  filePathName ファイルフルパス
	 * @param  appMediator アプリケーション
	 * @return 常にtrue
	 */
	boolean checkValid(
			String      filePathName,
			AppMediator appMediator) {

		// Returns true for any path and any mediator, so a previous data file is never rejected by
		// this panel.
		return true;
	}

	/**
	 * 平面直角座標系の番号を求める。
	 * @return 平面直角座標系の番号
	 */
	int getCoordSystemNumber() {
		// Index 0 gives 1 and index 8 gives 9. With no selection, getSelectedIndex returns -1,
		// which gives 0, and CityGmlReadUtil treats 0 as no coordinate transformation.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 外周をリストアップするかを求める。
	 * @return  true なら外周をリストアップ
	 */
	boolean isListupExterior() {
		return jCheckBoxListupExterior.isSelected();
	}

	/**
	 * 内周をリストアップするかを求める。
	 * @return  true なら内周をリストアップ
	 */
	boolean isListupInterior() {
		return jCheckBoxListupInterior.isSelected();
	}

	//---=== 前回の操作を読み込む、または保存する ===-----------------------------

	/**
	 * 設定を保存
	 */
	private void processInitSave() {

		// A null file from the dialog skips saving and leaves everything as it was.
		File file = DialogInit.getFileSave(title, this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を読み込む
	 */
	private void processInitOpen() {

		// A null file skips loading. Otherwise the chosen file overwrites the current component
		// values.
		File file = DialogInit.getFileOpen(title, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
