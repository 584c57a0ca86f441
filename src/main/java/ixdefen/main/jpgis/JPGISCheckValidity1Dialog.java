/*
 * A modal Swing dialog that collects the settings for a validity check: the input XML or GML file
 * or folder, whether subfolders are included, the extension, the schema kind (DTD or XSD) and an
 * output CSV path. The constructor builds the components in jbInit and then fills them from saved
 * settings through updateIni(true, ini), which also refreshes which inputs are enabled. OK writes
 * the current values back to the default settings, sets isOK and disposes the dialog. Cancel only
 * disposes it. The settings buttons save to or load from a file the user picks, through the same
 * updateIni with a non-null file. The package-private getters read the live component state.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;

/**
 * バッチ処理(複数メニュー指定)対応 ダイアログ。
 */
class JPGISCheckValidity1Dialog extends JDialog {

	/**
	 * serialVersionUID。
	 */
	private static final long serialVersionUID = 1L;

	/** メニュー名。 */
	private String menuName;
	/** クラス名。 */
	private String classNameAction;

	/** OKボタンが押されたかどうかを保持します。 */
	private boolean isOK;

	/** AppMediator オブジェクト。 */
	private AppMediator appMediator;

	/** テキストフィールド [XMLファイルを開く]。 */
	private final JTextField jTextFieldOpenXml = new JTextField();
	/** パネル 一番下に配置するボタンを管理します。 */
	private final JPanel jPanelSouth = new JPanel();
	/** ボタン OK。 */
	private final JButton jButtonOk = new JButton();
	/** ボタン キャンセル。 */
	private final JButton jButtonCancel = new JButton();
	/** パネル メイン入力部分。 */
	private final JPanel jPanelCenter = new JPanel();

	/** BorderLayout */
	private final BorderLayout borderLayout1 = new BorderLayout();
	/** BorderLayout */
	private final BorderLayout borderLayout4 = new BorderLayout();
	/** パネル XMLファイルを開く。 */
	private final JPanel jPanelOpenXml = new JPanel();
	/** ボタン [XMLファイルを開く]の[選択...]ボタン。 */
	private final JButton jButtonSelectOpenXml = new JButton();
	/** ボタン [設定を保存]。 */
	private final JButton jButtonInitSave = new JButton();
	/** ボタン [設定を開く]。 */
	private final JButton jButtonInitOpen = new JButton();
	/** テキストフィールド [CSVファイルに保存]。 */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	/** ボタン [CSVファイルに保存]の[選択...]ボタン。 */
	private final JButton jButtonSelectSaveCsv = new JButton();
	/** BorderLayout。 */
	private final BorderLayout borderLayout6 = new BorderLayout();
	/** パネル CSVファイルに保存。*/
	private final JPanel jPanelSaveCsv = new JPanel();
	/** ボタン [ヘルプ]。 */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** JLabel 空行。 */
	private final JLabel jLabelSpace0 = new JLabel("");
	/** パネル 拡張子。 */
	private final JPanel jPanelExtension = new JPanel();
	/** ラジオボタン 拡張子[xml]。 */
	private final JRadioButton jRadioButtonExtensionXml = new JRadioButton("xml");
	/** ラジオボタン 拡張子[gml]。 */
	private final JRadioButton jRadioButtonExtensionGml = new JRadioButton("gml");
	/** ButtonGroup 拡張子。 */
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();

	/** パネル スキーマ。 */
	private final JPanel jPanelSchema = new JPanel();
	/** ラジオボタン スキーマ[DTD]。 */
	private final JRadioButton jRadioButtonSchemaDtd = new JRadioButton("DTD .dtd");
	/** ラジオボタン スキーマ[XSD]。 */
	private final JRadioButton jRadioButtonSchemaXsd = new JRadioButton("XML Schema .xsd");
	/** ButtonGroup スキーマ。 */
	private final ButtonGroup buttonGroupSchema = new ButtonGroup();

	/** パネル ファイルまたはフォルダ指定。 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** ラジオボタン ファイル指定。 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/** ラジオボタン フォルダ指定。 */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/** ButtonGroup ファイルまたはフォルダ指定。 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** チェックボタン 子フォルダを含む。 */
	private final JCheckBox jCheckBoxChildFolder = new JCheckBox("子フォルダ、孫フォルダも");

	/**
	 * コンストラクタ。
	 * 
	 * @param menuName メニュー名
	 * @param classNameAction クラス名。
	 * @param ini 初期化ファイル
	 * @param appMediator AppMediator オブジェクト
	 */
	JPGISCheckValidity1Dialog(String menuName, String classNameAction, File ini, AppMediator appMediator) {
		// The title is the menu name plus a fixed suffix that marks batch-processing support.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try {
			// A failure while building the layout is only printed, so construction goes on and
			// updateIni still runs on whatever components were set up.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 上記を組み立てた後のチェック系
		updateIni(true, ini);
	}

	/**
	 * 画面を構築します。
	 * <pre>
	 *             getContentPane
	 *  Center          jPanelCenter
	 *  South           jPanelSouth
	 * </pre>
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
		// The content pane has two regions: jPanelCenter holds the inputs in CENTER, and
		// jPanelSouth holds the button row in SOUTH.
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing through the window frame skips processButtonCancel, so isOK keeps its earlier
		// value. initialize is what resets it to false.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal means the call that shows the dialog returns only after OK, Cancel or a
		// window close disposes it.
		this.setModal(true);
		// パネル 一番下に配置するボタンを管理します。
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// パネル CSVファイルに保存。
		{
			jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
			jButtonSelectSaveCsv.setText("選択...");
			jButtonSelectSaveCsv.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The file-or-folder flag is read at click time, so the chooser follows the
					// current input mode. The chosen path is written into jTextFieldSaveCsv.
					DialogSave.selectSaveCsv(
							jRadioButtonFileOrFolderFile.isSelected(), // [ファイルを指定]に✓
							jTextFieldSaveCsv, // [CSVファイルに保存]のテキストフィールド
							0, // 保存するファイルの区分
							appMediator.getLandFrame() );
				}
			});
			jPanelSaveCsv.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			jPanelSaveCsv.setLayout(borderLayout6);
		}

		// メイン入力部分。
		{
			// Six rows and one column, filled in add order, not in the order the blocks appear
			// below: extension, file/folder, input XML, schema, spacer label, CSV. The XML panel
			// is configured first but added third.
			jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));

			// パネル XMLファイルを開く。
			{
				jTextFieldOpenXml.setHorizontalAlignment(JTextField.LEFT);
				jPanelOpenXml.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "XMLファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanelOpenXml.setLayout(borderLayout4);
				jButtonSelectOpenXml.setText("選択...");
				jButtonSelectOpenXml.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Both the mode and the extension are read at click time. The xml radio
						// picks the XML chooser, and any other state (gml) picks the GML chooser.
						boolean fileMode = jRadioButtonFileOrFolderFile.isSelected();
						if ( jRadioButtonExtensionXml.isSelected() ) {
							// [XML]を選択した場合
							// XMLファイルを開く
							DialogOpen.selectOpenXml( fileMode, jTextFieldOpenXml, appMediator.getLandFrame() );
						} else {
							// [GML]を選択した場合
							// GMLファイルを開く
							DialogOpen.selectOpenGml( fileMode, jTextFieldOpenXml, appMediator.getLandFrame() );
						}
					}
				});
			}

			// パネル 拡張子
			{
				jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				jPanelCenter.add(jPanelExtension);
				// Zero rows means as many rows as needed, with three columns. The two radios take
				// two cells and leave the third empty.
				jPanelExtension.setLayout(new GridLayout(0, 3));
				{ // ラジオボタン 拡張子[xml]
					buttonGroupExtension.add(jRadioButtonExtensionXml);
					jPanelExtension.add(jRadioButtonExtensionXml);
				}
				{ // ラジオボタン 拡張子[gml]
					buttonGroupExtension.add(jRadioButtonExtensionGml);
					// gml is selected by default. The ButtonGroup keeps at most one of the pair
					// selected, and updateIni may later overwrite this choice.
					jRadioButtonExtensionGml.setSelected(true);
					jPanelExtension.add(jRadioButtonExtensionGml);
				}
			}

			// パネル ファイルまたはフォルダ指定。
			{
				jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanelCenter.add(jPanelFileOrFolder);
				jPanelFileOrFolder.setLayout(new GridLayout(0,3));
				{ // ラジオボタン ファイルを指定
					buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
					jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Both file and folder radios call updateEnabled, so the subfolder
							// checkbox is enabled only while folder mode is selected.
							updateEnabled();
						}
					});
					jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
				}
				{ // ラジオボタン フォルダを指定
					buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
					jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateEnabled();
						}
					});
					// Folder mode is the default. The child-folder checkbox is added after both
					// radios, so it sits in the third grid cell.
					jRadioButtonFileOrFolderFolder.setSelected(true);
					jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
				}
				{ // チェックボタン 子フォルダを含む
					jPanelFileOrFolder.add(jCheckBoxChildFolder);
				}
			}

			// The text field takes the CENTER of the BorderLayout and stretches; the select button
			// stays at its preferred width on the EAST side.
			jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
			jPanelOpenXml.add(jButtonSelectOpenXml, BorderLayout.EAST);
			jPanelCenter.add(jPanelOpenXml);

			// パネル スキーマ
			{
				jPanelSchema.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "スキーマ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanelCenter.add(jPanelSchema);
				jPanelSchema.setLayout(new GridLayout(0, 3));
				{ // ラジオボタン スキーマ[DTD]
					buttonGroupSchema.add(jRadioButtonSchemaDtd);
					jPanelSchema.add(jRadioButtonSchemaDtd);
				}
				{ // ラジオボタン スキーマ[XSD]
					buttonGroupSchema.add(jRadioButtonSchemaXsd);
					// XSD is the default schema choice until saved settings replace it.
					jRadioButtonSchemaXsd.setSelected(true);
					jPanelSchema.add(jRadioButtonSchemaXsd);
				}
			}

			// This empty label takes a whole grid row and acts as a spacer before the CSV panel.
			jPanelCenter.add(jLabelSpace0);

			// [CSVファイルに保存]パネルを配置。
			{
				jPanelCenter.add(jPanelSaveCsv);
				jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
				jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);
			}
		}
		// ボタン
		jPanelSouth.add(jButtonOk, null);
		// The south row lists the buttons in add order: OK, Cancel, save settings, open settings,
		// and then Help, which is appended last.
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// これらのパネル部品を貼り付け
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		{
			jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The help topic key is the class name as a fixed string.
					DialogHelp.processHelp( "JPGISCheckValidity1Dialog" );
				}
			});
			jPanelSouth.add(jButtonHelp);
		}
	}

	/**
	 * 初期処理
	 * @param toScreen true:初期化ファイルから画面に転記、
	 * false:画面から初期化ファイルを生成。
	 * @param ini 初期化ファイル
	 */
	void updateIni( boolean toScreen, File ini ) {

		// A new DialogInit is made on each call, keyed by the menu and action class names, so each
		// menu keeps its own settings.
		DialogInit dialogInit = new DialogInit( this.menuName, this.classNameAction );

		// For loading, the file is read before the per-component transfers so that they copy
		// stored values into the components. For saving, the transfers run first and the file is
		// written afterwards.
		if ( toScreen ) { // true:初期化ファイルから画面に転記
			if ( ini == null ) {
				// 初期化ファイルを読み込む
				dialogInit.readFile();
			} else {
				// 指定した初期化ファイルを読み込む
				dialogInit.readFile( ini.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		// Each component is paired with a key equal to its field name, and both directions use the
		// same keys. A new input must be added here, or it will neither load nor save.
		dialogInit.updateIni(
				jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", toScreen );
		dialogInit.updateIni(
				jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", toScreen );
		dialogInit.updateIni(
				jCheckBoxChildFolder, "jCheckBoxChildFolder", toScreen );
		dialogInit.updateIni(
				jTextFieldOpenXml, "jTextFieldOpenXml", toScreen );
		dialogInit.updateIni(
				jRadioButtonExtensionXml, "jRadioButtonExtensionXml", toScreen );
		dialogInit.updateIni(
				jRadioButtonExtensionGml, "jRadioButtonExtensionGml", toScreen );
		dialogInit.updateIni(
				jRadioButtonSchemaDtd, "jRadioButtonSchemaDtd", toScreen );
		dialogInit.updateIni(
				jRadioButtonSchemaXsd, "jRadioButtonSchemaXsd", toScreen );
		dialogInit.updateIni(
				jTextFieldSaveCsv, "jTextFieldSaveCsv", toScreen );

		// Saving happens only after every component has been copied. A null ini uses DialogInit's
		// default file; otherwise the given path is used, with problems reported through the land
		// report.
		if ( ! toScreen ) { // false:画面から初期化ファイルを生成
			if ( ini == null ) {
				// 初期化ファイルに保存する。
				dialogInit.saveFile();
			} else {
				// 指定した初期化ファイルに保存する。
				dialogInit.saveFile( ini.getAbsolutePath(), appMediator.getLandReport() );
			}
		} else {
			// 入力系コンポ－ネントの活性・非活性を切り替える
			updateEnabled();
		}
	}
	/**
	 * 入力系コンポ－ネントの活性・非活性を切り替える
	 */
	private void updateEnabled() {
		// ラジオボタン フォルダを指定
		boolean isFolder = jRadioButtonFileOrFolderFolder.isSelected();
		// Only the enabled state changes. A tick made earlier stays in place, and isChildFolder
		// still returns it in file mode.
		jCheckBoxChildFolder.setEnabled( isFolder );
	}

	/**
	 * 初期化する。
	 * ここではOKボタンが押されたか否かの状態をセットします。
	 */
	void initialize() {
		// OKボタンが押されていない状態にします。
		this.isOK = false;
	}

	/**
	 * ユーザーの選択ミスが無いかチェックします。
	 *
	 * @return true:正常、false:異常
	 */
	private boolean checkValid() {
		// Accepts every selection, so processButtonOk always continues to saving and closing.
		return true;
	}

	/**
	 * OKボタンが押されたかどうかの状態を返します。
	 *
	 * @return OKボタンが押されたかどうかの状態
	 */
	boolean isOK() {
		// This is true only after the OK handler has saved the settings. Cancel sets it to false.
		return isOK;
	}

	/**
	 * [ファイルを指定]に✓。
	 * @return 【ファイルを指定】のときtrueを返します。
	 */
	boolean isFileOrFolderFile() {
		// These getters read the component state directly, so they give the values as they were
		// left when the dialog closed.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * [フォルダを指定]に✓。
	 * @return 【フォルダを指定】のときtrueを返します。
	 */
	boolean isFileOrFolderFolder() {
		return jRadioButtonFileOrFolderFolder.isSelected();
	}

	/**
	 * 子フォルダ、孫フォルダも。
	 * @return 子フォルダ、孫フォルダも。のときtrueを返します。
	 */
	boolean isChildFolder() {
		return jCheckBoxChildFolder.isSelected();
	}

	/**
	 * [XMLファイルを開く]で選択されたファイル。
	 *
	 * @return [XMLファイルを開く]で選択されたファイル
	 */
	String getOpenXml() {
		// The text is returned exactly as typed and may be empty. Nothing here checks that the
		// path exists.
		return jTextFieldOpenXml.getText();
	}

	/**
	 * [拡張子]に✓。
	 * @return [XML]に✓があるときtrue
	 */
	boolean isExtensionXml() {
		return jRadioButtonExtensionXml.isSelected();
	}

	/**
	 * [拡張子]に✓。
	 * @return [GML]に✓があるときtrue
	 */
	boolean isExtensionGml() {
		return jRadioButtonExtensionGml.isSelected();
	}

	/**
	 * [スキーマ]に✓。
	 * @return [DTD]に✓があるときtrue
	 */
	boolean isSchemaDtd() {
		return jRadioButtonSchemaDtd.isSelected();
	}

	/**
	 * [スキーマ]に✓。
	 * @return [XSD]に✓があるときtrue
	 */
	boolean isSchemaXsd() {
		return jRadioButtonSchemaXsd.isSelected();
	}

	/**
	 * [CSVファイルに保存]で指定されたCSVファイル。
	 *
	 * @return [CSVファイルに保存]で指定されたCSVファイル
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 表示ダイアログの位置を指定されたフレームの中心に配置します。
	 * @param f JFrame
	 */
	void setLocationToCenter( JFrame f ) {
		final Dimension size = getSize();
		final Dimension fSize = f.getSize();
		final Dimension scrSize = getToolkit().getScreenSize();
		final Point p = f.getLocation();
		// The offset centres the dialog on the frame. For example, a frame at (100,50) sized
		// 800x600 and a dialog sized 400x300 gives a shift of (200,150), so the dialog goes to
		// (300,200).
		p.translate((fSize.width - size.width)/2,(fSize.height- size.height)/2);
		// Clamping keeps the dialog on screen. On a 1920-wide screen, x=1900 becomes
		// 1920-400=1520. If the dialog is wider than the screen, min goes negative and max pulls x
		// back to 0. This uses getSize, so call it once the dialog has its size.
		p.x = Math.max( 0, Math.min( p.x, scrSize.width - getSize().width ) );
		p.y = Math.max( 0, Math.min( p.y, scrSize.height - getSize().height ) );
		setLocation( p.x, p.y );
	}

	/**
	 * [OK]ボタンを処理します。
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// The default settings are written before isOK is set, so the values a caller reads next
		// time already match what was confirmed.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, which lets the caller read isOK and the getters.
		dispose();
	}

	/**
	 * [キャンセル]ボタンを処理します。
	 */
	private void processButtonCancel() {
		// [OK]ボタンが押されなかったことを表現します。
		this.isOK = false;
		dispose();
	}

	/**
	 * [設定を保存]ボタンを処理します。
	 */
	private void processButtonInitSave() {
		File ini = DialogInit.getFileSave( this.menuName, this);
		// A null file means the user cancelled the chooser, so nothing is saved. A chosen file
		// receives the settings but the default settings are left untouched.
		if ( ini == null ) return;
		updateIni(false, ini);
	}

	/**
	 * [設定を開く]ボタンを処理します。
	 */
	private void processButtonInitOpen() {
		File ini = DialogInit.getFileOpen( this.menuName, this);
		// A cancelled chooser changes nothing. A chosen file is loaded into the components, and
		// the enabled states are refreshed to match.
		if ( ini == null ) return;
		updateIni(true, ini);
	}
}
