/*
 * A modal Swing dialog that collects the settings for adding hachures (ケバ) to DXF contour lines.
 * It gathers the input DXF path in file or folder mode, the contour layer names, the TIN text
 * folder, a triangle-count class, the hachure interval, length and direction, and the output DXF
 * path. The constructor builds the widgets in jbInit and then loads stored values through
 * updateIni(true, ...). OK runs checkValid, stores the current values, sets isOK and disposes the
 * dialog; the caller then reads isOK and the getters. The settings buttons save the values to, or
 * load them from, a file the user picks.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
	DXF 等高線へのケバ追加 Dialog クラス
*/
class DXFAddHachure0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
 	private String menuName;
	private String classNameAction;
 	private AppMediator appMediator;
	/**
	 * Set to true only by processButtonOK after validation passes; cancel and initialize reset it
	 * to false, and it starts false by Java default.
	 */
	private boolean isOK;

 	/**
 	 * Field initializers run before this body even though they appear later in the source, so the
 	 * text fields used here already exist. An exception from jbInit is only printed, so
 	 * construction continues with a possibly partial layout. The final updateIni call then
 	 * overwrites the hard-coded defaults with stored values.
 	 */
 	DXFAddHachure0Dialog( String menuName, String classNameAction, File fileIniIn, AppMediator appMediator ){
		jTextFieldHachureInterval.setText("5.0");
		jTextFieldHachureInterval.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHachureInterval.setColumns(10);
		setTitle( menuName + " --- 「バッチ処理(複数メニュー指定)」対応" );
 		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch ( Exception ex ){
			ex.printStackTrace();
		}
		updateIni( true, fileIniIn );
	}

	private final JTextField jTextFieldOpenDxf = new JTextField();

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

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelFileOrFolder = new JPanel();

	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");

	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

	private final JButton jButtonHelp = new JButton();

	private final JPanel jPanelOpenTinTxt = new JPanel();

	private final JTextField jTextFieldOpenTinTxt = new JTextField();

	private final JButton jButtonOpenTinTxt = new JButton();

	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelTotalTriangle = new JPanel();

	private final JRadioButton jRadioButtonTotalTriangleFew = new JRadioButton("数百万点以下");

	private final JRadioButton jRadioButtonTotalTriangleMany = new JRadioButton("数百万点以上");

	private final ButtonGroup buttonGroupTotalTriangle = new ButtonGroup();

	private final JPanel jPanelLayerName = new JPanel();

	private final JTextField jTextFieldLayerName = new JTextField();

	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelHachureInterval = new JPanel();

	private final JTextField jTextFieldHachureInterval = new JTextField();

	private final JPanel jPanelHachureLength = new JPanel();

	private final JTextField jTextFieldHachureLength = new JTextField();

	private final JPanel jPanelHachureDirection = new JPanel();

	private final JRadioButton jRadioButtonHachureDirectionOrthogonal = new JRadioButton("等高線に直交");

	private final JRadioButton jRadioButtonHachureDirectionsSeepest = new JRadioButton("最急傾斜方向");

	private final ButtonGroup buttonGroupHachureDirection = new ButtonGroup();

	/**
	 * Builds the layout. The order of jPanelCenter.add calls sets the row order: file/folder
	 * choice, input DXF, layer names, spacer, TIN folder, triangle total, spacer, interval,
	 * length, direction, spacer, output DXF.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				processButtonCancel();
			}
		});
		// A modal dialog makes setVisible(true) block the caller until dispose, so the caller can
		// read isOK and the getters right after showing it.
		setModal( true );
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				processButtonInitOpen();
			}
		});
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXFファイル(入力)",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)) );
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// The file/folder radio state is read at click time, so the chooser gets the mode
				// in force when the button is pressed.
				DialogOpen.selectOpenDxf( jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame() );
			}
		});
		// Twelve rows match the twelve children added below. With a nonzero row count, a
		// thirteenth child would make GridLayout add a column instead of a row.
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelFileOrFolder.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)) );
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows lets GridLayout grow rows as needed while keeping two columns, so the two
		// radio buttons sit side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// The ButtonGroup makes the two mode buttons mutually exclusive; "file" is preselected
		// just below.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenDxf.setText("選択...");

		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelLayerName.setBorder( new TitledBorder(null,"等高線のレイヤ名（複数の場合は半角カンマで区切る）",TitledBorder.LEADING,TitledBorder.TOP,null,null) );
		jPanelCenter.add(jPanelLayerName);

		jPanelLayerName.setLayout(new GridLayout(1, 0, 0, 0));
		// The default layer list is comma-separated, which is the form getLayerName splits.
		jTextFieldLayerName.setText("7101,7102");
		jTextFieldLayerName.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelLayerName.add(jTextFieldLayerName);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenTinTxt.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"),"TIN(.txt)ファイル（入力フォルダ）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)) );

		jPanelCenter.add(jPanelOpenTinTxt);
		jPanelOpenTinTxt.setLayout(new BorderLayout());
		jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jButtonOpenTinTxt.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// Unlike the DXF choosers, this passes a fixed false whatever the file/folder mode
				// is, matching the panel title that asks for an input folder.
				DialogOpen.selectOpenTxt( false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame() );
			}
		});
		jButtonOpenTinTxt.setText("選択...");

		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jPanelTotalTriangle.setBorder( new TitledBorder(null,"TINの三角ポリゴンの総数",TitledBorder.LEADING,TitledBorder.TOP,null,null) );
		jPanelCenter.add(jPanelTotalTriangle);
		jPanelTotalTriangle.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTotalTriangle.add(jRadioButtonTotalTriangleFew);
		jPanelTotalTriangle.add(jRadioButtonTotalTriangleFew);
		buttonGroupTotalTriangle.add(jRadioButtonTotalTriangleMany);
		// "Many" (several million points or more) is the default triangle-count class.
		jRadioButtonTotalTriangleMany.setSelected(true);
		jPanelTotalTriangle.add(jRadioButtonTotalTriangleMany);
		jPanelCenter.add(jLabelSpace1);
		jPanelHachureInterval.setBorder( new TitledBorder(null,"ケバの間隔（等高線に沿った長さ、メートル）",TitledBorder.LEADING,TitledBorder.TOP,null,null) );
		jPanelCenter.add(jPanelHachureInterval);
		// With one child and five columns, the interval field takes one fifth of the row width;
		// the length panel uses the same trick.
		jPanelHachureInterval.setLayout(new GridLayout(0, 5, 0, 0));

		jPanelHachureInterval.add(jTextFieldHachureInterval);
		jPanelHachureLength.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ケバの線分の長さ（メートル）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)) );
		jPanelCenter.add(jPanelHachureLength);
		jPanelHachureLength.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldHachureLength.setText("1.0");
		jTextFieldHachureLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHachureLength.setColumns(10);
		jPanelHachureLength.add(jTextFieldHachureLength);
		jPanelHachureDirection.setBorder( new TitledBorder(null,"ケバの向き",TitledBorder.LEADING,TitledBorder.TOP,null,null) );
		jPanelCenter.add(jPanelHachureDirection);
		jPanelHachureDirection.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupHachureDirection.add(jRadioButtonHachureDirectionOrthogonal);
		jRadioButtonHachureDirectionOrthogonal.setSelected(true);
		jPanelHachureDirection.add(jRadioButtonHachureDirectionOrthogonal);
		buttonGroupHachureDirection.add(jRadioButtonHachureDirectionsSeepest);
		jPanelHachureDirection.add(jRadioButtonHachureDirectionsSeepest);
		jPanelCenter.add(jLabelSpace2);
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveDxf.setText("選択...");
		jButtonSaveDxf.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// The output chooser follows the same file/folder mode as the input chooser.
				DialogSave.selectSaveDxf( jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame() );
			}
		});
		jPanelSaveDxf.setBorder( new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXFファイル(出力)",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)) );
		jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);

		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDxf);
		// South-bar order is OK, Cancel, save settings, open settings; Help is appended last in
		// the final lines of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener( new java.awt.event.ActionListener(){
			public void actionPerformed( ActionEvent e ){
				// Help is looked up by this fixed key, not by getClass().
				DialogHelp.processHelp( "DXFAddHachure0Dialog" );
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add( jButtonHelp );
	}

	/**
	 * A single method serves both directions. On load, the DialogInit is filled from a file first
	 * and then pushes values into the widgets. On save, the widgets are copied into DialogInit
	 * first and then written out. Each widget is keyed by the string of its field name, so
	 * renaming a key leaves previously stored values unread.
	 */
	void updateIni( boolean load, File file ){
		DialogInit init = new DialogInit( menuName, classNameAction );
		if ( load ){
			// With no file, the no-argument readFile is used; an explicit file also passes the
			// land report object.
			if ( file == null ){
				init.readFile();
			}else{
				init.readFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}
		init.updateIni( jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load );
		init.updateIni( jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load );
		init.updateIni( jTextFieldOpenDxf, "jTextFieldOpenDxf", load );
		init.updateIni( jTextFieldLayerName, "jTextFieldLayerName", load );
		init.updateIni( jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", load );
		init.updateIni( jRadioButtonTotalTriangleFew, "jRadioButtonTotalTriangleFew", load );
		init.updateIni( jRadioButtonTotalTriangleMany, "jRadioButtonTotalTriangleMany", load );
		init.updateIni( jTextFieldHachureInterval, "jTextFieldHachureInterval", load );
		init.updateIni( jTextFieldHachureLength, "jTextFieldHachureLength", load );
		init.updateIni( jRadioButtonHachureDirectionOrthogonal, "jRadioButtonHachureDirectionOrthogonal", load );
		init.updateIni( jRadioButtonHachureDirectionsSeepest, "jRadioButtonHachureDirectionsSeepest", load );
		init.updateIni( jTextFieldSaveDxf, "jTextFieldSaveDxf", load );
		if ( ! load ){
			// A null file means the no-argument saveFile, as called from processButtonOK; a
			// user-chosen file comes from processButtonInitSave.
			if ( file == null ){
				init.saveFile();
			}else{
				init.saveFile( file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}else{
			// Runs only after a load, so any enabled state derived from the loaded radio buttons
			// is refreshed.
			updateEnabled();
		}
	}

	private void updateEnabled(){
	}

	/**
	 * Resets isOK before the same instance is shown again, so an OK from an earlier showing is not
	 * read as the new result.
	 */
	void initialize(){
		updateEnabled();
		isOK = false;
	}

	boolean isOK(){
		return isOK;
	}

	boolean isFileOrFolderFile(){
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenDxf(){
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * Empty text yields null rather than an empty array. Any other text, including text of only
	 * spaces, is passed whole to StringUtil.parseCommaToString; for example, the default
	 * "7101,7102" goes to that method unchanged.
	 */
	String[] getLayerName(){
		String layerName = jTextFieldLayerName.getText();
		if ( layerName == null || layerName.length() == 0 ){
			return null;
		}else{
			return StringUtil.parseCommaToString( layerName );
		}
	}

	String getOpenTinTxt(){
		return jTextFieldOpenTinTxt.getText();
	}

	boolean isTotalTriangleFew(){
		return jRadioButtonTotalTriangleFew.isSelected();
	}

	boolean isTotalTriangleMany(){
		return jRadioButtonTotalTriangleMany.isSelected();
	}

	/**
	 * Conversion is left to StringUtil.parseDouble. checkValid does not inspect this field or the
	 * length field, so non-numeric text reaches that method as typed.
	 */
	double getHachureInterval(){
		return StringUtil.parseDouble( jTextFieldHachureInterval.getText() );
	}

	double getHachureLength(){
		return StringUtil.parseDouble( jTextFieldHachureLength.getText() );
	}

	boolean isHachureDirectionOrthogonal(){
		return jRadioButtonHachureDirectionOrthogonal.isSelected();
	}

	boolean isHachureDirectionsSeepest(){
		return jRadioButtonHachureDirectionsSeepest.isSelected();
	}

	String getSaveDxf(){
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * Checks the three path fields in order and stops at the first that SwingUtil.checkString
	 * rejects, so only one message appears per press. Layer names, interval and length are not
	 * checked here.
	 */
	private boolean checkValid(){
		if ( ! SwingUtil.checkString(menuName, "入力DXF", jTextFieldOpenDxf ) ){
			return false;
		}
		if ( ! SwingUtil.checkString(menuName, "入力TIN", jTextFieldOpenTinTxt ) ){
			return false;
		}
		if ( ! SwingUtil.checkString(menuName, "出力DXF", jTextFieldSaveDxf ) ){
			return false;
		}
		// In folder mode, input and output must differ ignoring case. For example, "D:\Work" and
		// "d:\work" compare equal and are refused with a warning. In file mode this comparison is
		// not made.
		if ( jRadioButtonFileOrFolderFolder.isSelected() ){
			if ( jTextFieldOpenDxf.getText().compareToIgnoreCase( jTextFieldSaveDxf.getText() ) == 0 ){
				appMediator.showWarningDialog( "DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい" );
				return false;
			}
		}
		return true;
	}

	/**
	 * Centres the dialog on the parent, then clamps it to the screen. Example: parent at (100,100)
	 * sized 800x600 and dialog 400x300 gives (100+200, 100+150) = (300,250). On a 1920-wide
	 * screen, x is then held within 0..1520. Because max is applied after min, a dialog wider than
	 * the screen lands at x = 0.
	 */
	void setLocationToCenter( JFrame parent ){
		Dimension size = this.getSize();
		Dimension sizeParent = parent.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		Point pointFrame = parent.getLocation();
		pointFrame.translate( (sizeParent.width - size.width) / 2, (sizeParent.height - size.height) / 2 );
		pointFrame.x = Math.max(0, Math.min(pointFrame.x, sizeScreen.width- this.getSize().width));
		pointFrame.y = Math.max(0, Math.min(pointFrame.y, sizeScreen.height-this.getSize().height));
		this.setLocation( pointFrame.x, pointFrame.y );
	}

	/**
	 * An invalid form leaves the dialog open with isOK unchanged. Values are stored before
	 * dispose, so the next construction loads what was just accepted.
	 */
	private void processButtonOK(){
		if ( ! checkValid() ){
			return;
		}
		updateIni( false, null );
		isOK = true;
		dispose();
	}

	/**
	 * Cancel stores nothing, so edits made in this showing are lost on the next load.
	 */
	private void processButtonCancel(){
		isOK = false;
		dispose();
	}

	/**
	 * A null result from the chooser skips writing; a chosen file receives the current widget
	 * values through updateIni(false, file).
	 */
	private void processButtonInitSave(){
		File fileSave = DialogInit.getFileSave( menuName, this );
		if ( fileSave != null ){
			updateIni( false, fileSave );
		}
	}

	/**
	 * Loading from a chosen file overwrites the widget values and refreshes enabled state through
	 * updateIni, but leaves isOK and the dialog's visibility unchanged.
	 */
	private void processButtonInitOpen(){
		File fileOpen = DialogInit.getFileOpen( menuName, this );
		if ( fileOpen != null ){
			updateIni( true, fileOpen );
		}
	}
}
