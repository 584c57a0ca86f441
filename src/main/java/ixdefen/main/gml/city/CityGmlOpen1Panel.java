/*
 * Builds the Swing panel that collects the options for the first stage of opening CityGML data: a
 * rectangle filter around a reference point, a fallback display Z for features whose uro:is3d is
 * not 1, a bounding-box toggle and two list-up toggles. The constructor lays out the widgets
 * through jbInit and then loads stored settings with updateIni(true, saveFile). updateIni moves
 * every widget's state to or from a DialogInit built from title and classNameAction, and the save
 * and open buttons call it with a file the user picks. Checkbox listeners call updateEnabled so
 * dependent fields follow their checkbox. Package-private getters hand the values to the caller,
 * parsing the text fields, where empty text yields 0.0 or null.
 */
package ixdefen.main.gml.city;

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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CityGMLから表示するの第１段階のパネル
 */
public class CityGmlOpen1Panel extends JPanel
{
	private static final long serialVersionUID = 1L;
	/** 画面に表示するダンの題名 */
	private String title;
	/** 該当するActionクラス名 */
	private String classNameAction;
	/** FileChooser */
	private JFileChooser jFileChooser;
	/** APPとの仲介 */
	private AppMediator appMediator;
	
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	private final JCheckBox jCheckBoxReferencePoint = new JCheckBox();
	private final JPanel jPanelMain = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JCheckBox jCheckBoxIs3dNotTrue = new JCheckBox("uro:is3d が 1  以外の場合の表示Z値");
	private final JPanel jPanelShowBox = new JPanel();
	private final JPanel jPanelIs3dNotTrue = new JPanel();
	private final JPanel jPanelReferencePoint0 = new JPanel();
	private final JTextField jTextFieldIs3dFalse = new JTextField();
	private final JLabel jLabelIs3dFalse = new JLabel("メートル");
	private final JLabel jLabelReferencePoint0 = new JLabel();
	private final JTextField jTextFieldReferencePointSize = new JTextField();
	private final JLabel jLabelReferencePoint1 = new JLabel();
	private final JPanel jPanelReferencePoint1 = new JPanel();
	private final JTextField jTextFiledReferencePointY = new JTextField();
	private final JTextField jTextFiledReferencePointX = new JTextField();
	private final JTextField jTextFiledReferencePointZ = new JTextField();
	private final JLabel jLabelReferencePoint2 = new JLabel("<---");
	private final JButton jButtonReferencePoint = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelListupAnnotation = new JPanel();
	private final JCheckBox jCheckBoxListupAnnotation = new JCheckBox();
	private final JPanel jPanelListupMultiPart = new JPanel();
	private final JCheckBox jCheckBoxListupMultiPart = new JCheckBox();
	
	/**
	=====================================================================
	コンストラクタ
	@param title 画面に表示するダンの題名
	@param classNameAction 該当するActionクラス名
	@param saveFile 設定ファイル
	@param jFileChooser ファイル選択用ダイアログ
	@param appMediator APPとの仲介
	*/
	public CityGmlOpen1Panel(String title, String classNameAction, File saveFile, JFileChooser jFileChooser, AppMediator appMediator)
	{
		// These four values are kept for later calls: title and classNameAction build each
		// DialogInit, jFileChooser is saved and restored with the settings, and appMediator
		// supplies the land report and the current reference point.
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			// A layout failure is only printed, and construction goes on to load settings into
			// whatever widgets were set up.
			e.printStackTrace();
		}
		// 設定ファイルから読み込み
		updateIni(true, saveFile);
	}

	/**
	 GUIコンポーネントの初期化
	 @exception Exception
	 */
	private void jbInit() throws Exception
	{
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jPanelMain.setBorder(BorderFactory.createEtchedBorder());
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));
		JPanel jPanelCenter = new JPanel();
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		// Seven rows with a computed column count hold exactly the seven components added below:
		// two reference-point rows, a blank spacer, then four settings rows; an eighth component
		// would make GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
		//
		// 参照点関連↓
		//
		jPanelReferencePoint0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照点を中心とする矩形と重なる図郭のみの表示", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelReferencePoint0);
		// Five columns, but this row gets only four components (checkbox, label, size field, unit
		// label), so the last cell stays empty.
		jPanelReferencePoint0.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxReferencePoint.setText("限定");
		jPanelReferencePoint0.add(jCheckBoxReferencePoint);
		// Toggling the filter enables or disables the size field, the three coordinate fields and
		// the fetch button together.
		jCheckBoxReferencePoint.addActionListener(new java.awt.event.ActionListener()
		{
			public void	actionPerformed(ActionEvent event)
			{
				CityGmlOpen1Panel.this.updateEnabled();
			}
		});
		jLabelReferencePoint0.setText("幅と高さ");
		jLabelReferencePoint0.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint0.add(jLabelReferencePoint0);
		// Initial rectangle width and height in meters, shown until updateIni copies in a stored
		// value.
		jTextFieldReferencePointSize.setText("100.0");
		jTextFieldReferencePointSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint0.add(jTextFieldReferencePointSize);
		jLabelReferencePoint1.setToolTipText("");
		jLabelReferencePoint1.setText("メートル");
		jPanelReferencePoint0.add(jLabelReferencePoint1);
		jPanelReferencePoint1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照点の座標（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelReferencePoint1);
		// The five cells are the Y, X and Z fields, the arrow label and the fetch button, in that
		// order.
		jPanelReferencePoint1.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFiledReferencePointY.setHorizontalAlignment(SwingConstants.RIGHT);
		// The Y field is added before X, so the first column holds jTextFiledReferencePointY's
		// value.
		jPanelReferencePoint1.add(jTextFiledReferencePointY);
		jTextFiledReferencePointX.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint1.add(jTextFiledReferencePointX);
		jTextFiledReferencePointZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelReferencePoint1.add(jTextFiledReferencePointZ);
		jLabelReferencePoint2.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelReferencePoint1.add(jLabelReferencePoint2);
		// The fetch button fills the three coordinate fields from the application's current
		// reference point.
		jButtonReferencePoint.addActionListener(new java.awt.event.ActionListener()
		{
			public void	actionPerformed(ActionEvent event)
			{
				CityGmlOpen1Panel.this.processReferencePoint();
			}
		});
		jButtonReferencePoint.setText("参照点から取得");
		jPanelReferencePoint1.add(jButtonReferencePoint);
		// The empty label takes the third grid row as a visual gap.
		jPanelCenter.add(jLabelSpace0);
		//
		// uro:is3d が 1 以外の場合の表示Z値
		//
		jTextFieldIs3dFalse.setHorizontalAlignment(SwingConstants.RIGHT);
		// Initial fallback Z; getIs3dFalse returns this as -999.0 unless the user changes it.
		jTextFieldIs3dFalse.setText("-999.0");
		jTextFieldIs3dFalse.setColumns(10);
		jPanelIs3dNotTrue.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "表示設定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelIs3dNotTrue);
		jPanelIs3dNotTrue.setLayout(new BorderLayout(0, 0));
		// Checking this box makes the fallback Z field editable; unchecking greys it out.
		jCheckBoxIs3dNotTrue.addActionListener(new java.awt.event.ActionListener()
		{
			public void	actionPerformed(ActionEvent event)
			{
				CityGmlOpen1Panel.this.updateEnabled();
			}
		});
		jPanelIs3dNotTrue.add(jCheckBoxIs3dNotTrue, BorderLayout.WEST);
		jPanelIs3dNotTrue.add(jTextFieldIs3dFalse, BorderLayout.CENTER);
		jPanelIs3dNotTrue.add(jLabelIs3dFalse, BorderLayout.EAST);
		//
		// 建物データを囲む矩形(Box)を表示するか
		//
		jPanelShowBox.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "表示設定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelShowBox);
		jPanelShowBox.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShowBox.add(jCheckBoxShowBox);
		jCheckBoxShowBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void	actionPerformed(ActionEvent event)
			{
				CityGmlOpen1Panel.this.updateEnabled();
			}
		});
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");
		//
		// 複数の面・線を地物リストにリストアップするか
		//
		jPanelListupMultiPart.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "表示設定", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelListupMultiPart);
		jPanelListupMultiPart.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupMultiPart.setText("ひとつの地物に複数の面・線が記録されている場合、チェックリストにアップする");
		// This checkbox and the annotation one below have no listener; their state is only read
		// through isListupMultiPart and isListupAnnotation.
		jPanelListupMultiPart.add(jCheckBoxListupMultiPart);
		//
		// 注記(E7)から変換した地物で、全角の場合、地物リストにリストアップする
		//
		jPanelListupAnnotation.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "表示設定", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelListupAnnotation);
		jPanelListupAnnotation.setLayout(new GridLayout(1, 0, 0, 0));
		jCheckBoxListupAnnotation.setText("注記(E7)から変換した地物について、全角の場合、「地物リスト」にリストアップする");
		jPanelListupAnnotation.add(jCheckBoxListupAnnotation);
		
		
		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton();
		// Save asks for a target file first and writes nothing if the dialog is cancelled.
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void	actionPerformed(ActionEvent event)
			{
				CityGmlOpen1Panel.this.processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton();
		// Open asks for a settings file and reloads every widget from it.
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void	actionPerformed(ActionEvent event)
			{
				CityGmlOpen1Panel.this.processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener()
		{
			public void	actionPerformed(ActionEvent event)
			{
				// The help key is the class name as a literal string, so renaming the class does
				// not change which help is shown.
				DialogHelp.processHelp("CityGmlOpen1Panel");
			}
		});
	}

	/**
	 設定を読み込む/保存
	 @param isRead true:読み込み false:保存
	 @param saveFile 設定ファイル
	 */
	public void updateIni(boolean isRead, File saveFile)
	{
		// A fresh DialogInit is made on each call, so no values carry over between calls except
		// through the file.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		// isRead is true when loading. In that case the file is read first, so the
		// updateIni calls below copy its values into the widgets. When false, they copy widget
		// values out and the file is written after them; keep this order.
		if (isRead == true)
		{
			// 設定ファイルを読み込む
			if (saveFile == null)
			{
				// With no file given, the no-argument readFile is used, as in the constructor's
				// default load.
				dialogInit.readFile();
			}
			else
			{
				// An explicit file is read by absolute path, with the land report from appMediator
				// passed along.
				dialogInit.readFile(saveFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The file chooser's state goes through the same read or save pass as the widgets.
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		// Each key string equals the field's name; changing a key leaves values stored under the
		// old key unread.
		dialogInit.updateIni(jCheckBoxReferencePoint, "jCheckBoxReferencePoint", isRead);
		dialogInit.updateIni(jTextFieldReferencePointSize, "jTextFieldReferencePointSize", isRead);
		dialogInit.updateIni(jTextFiledReferencePointX, "jTextFiledReferencePointX", isRead);
		dialogInit.updateIni(jTextFiledReferencePointY, "jTextFiledReferencePointY", isRead);
		dialogInit.updateIni(jTextFiledReferencePointZ, "jTextFiledReferencePointZ", isRead);
		dialogInit.updateIni(jCheckBoxIs3dNotTrue, "jCheckBoxIs3dNotTrue", isRead);
		dialogInit.updateIni(jTextFieldIs3dFalse, "jTextFieldIs3dFalse", isRead);	
		// 建物データを囲む矩形(Box)を表示するか
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);	
		// 複数の面・線を地物リストにリストアップするか
		dialogInit.updateIni(jCheckBoxListupMultiPart, "jCheckBoxListupMultiPart", isRead);
		// 注記(E7)から変換した地物で、全角の場合、地物リストにリストアップする
		dialogInit.updateIni(jCheckBoxListupAnnotation, "jCheckBoxListupAnnotation", isRead);
		
		
		if (isRead == false)
		{
			// 設定ファイルを保存する
			if (saveFile == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				// An explicit save target is written by absolute path with the land report, after
				// every widget value above has been copied out.
				dialogInit.saveFile(saveFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// After loading, the enabled state is brought in line with the checkbox values just
			// read; the save branch changes no widgets and skips this.
			updateEnabled();
		}
	}

	/** 
	 モード変更の可否を設定
	 */
	void updateEnabled()
	{
		// uro:is3d が 1  以外の場合の表示Z値
		boolean is3dEnabled = jCheckBoxIs3dNotTrue.isSelected();
		// The fallback Z field is editable only while its checkbox is selected.
		jTextFieldIs3dFalse.setEnabled(is3dEnabled);	
		
		// 参照点
		boolean referencePointEnabled = jCheckBoxReferencePoint.isSelected();
		// Five widgets follow the reference-point checkbox: the size field, the three coordinate
		// fields and the fetch button.
		jTextFieldReferencePointSize.setEnabled(referencePointEnabled);
		jTextFiledReferencePointY.setEnabled(referencePointEnabled);
		jTextFiledReferencePointX.setEnabled(referencePointEnabled);
		jTextFiledReferencePointZ.setEnabled(referencePointEnabled);
		jButtonReferencePoint.setEnabled(referencePointEnabled);
	}

	// ==================================
	// 出力前条件
	// ==================================

	/**
	 前処理
	 */
	public void initialize()
	{
	}

	/**
	 入力の有効性判定
	 @return true:有効 false:無効
	 */
	public boolean checkValid()
	{
		// No field is checked here; every panel state is reported as valid.
		return true;
	}

	// ==================================
	// パラメータ取得
	// ==================================
	
	/**
	 建物データを囲む矩形(Box)を表示するか
	 @return true:表示 false:表示しない
	 */
	boolean isShowBox()
	{
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 uro:is3d が 1  以外の場合の表示Z値を指定するか
	 @return true:指定する false:指定しない
	 */
	boolean isIs3dNotTrue()
	{
		return this.jCheckBoxIs3dNotTrue.isSelected();
	}

	/**
	 uro:is3d が 1  以外の場合の表示Z値
	 @return 表示Z値
	 */
	double getIs3dFalse()
	{
		// A cleared field gives 0.0, not the -999.0 initial value; otherwise the text goes to
		// StringUtil.parseDouble, e.g. "-999.0" gives -999.0.
		String valueString = this.jTextFieldIs3dFalse.getText();
		if (valueString == null || valueString.length() == 0)
			return 0.0;
		return StringUtil.parseDouble(valueString);
	}

	/**
	 参照点を取得
	 */
	private void processReferencePoint()
	{
		// Index 0 selects the reference point asked for; null means none is set, and the fields
		// keep their current text.
		Point3d referencePoint = this.appMediator.getReferencePoint(0);
		if (referencePoint == null)
			return;
		
		// Each coordinate is formatted by Fmt.fmt with precision argument 3 and written to the
		// field of the same axis.
		String textX = Fmt.fmt(referencePoint.x,  3);
		String textY = Fmt.fmt(referencePoint.y,  3);
		String textZ = Fmt.fmt(referencePoint.z,  3);
		
		this.jTextFiledReferencePointX.setText(textX);
		this.jTextFiledReferencePointY.setText(textY);
		this.jTextFiledReferencePointZ.setText(textZ);
	}
	
	/**
	 参照点設定を取得
	 @return true:設定あり false:設定なし
	 */
	boolean isReferencePoint()
	{
		return this.jCheckBoxReferencePoint.isSelected();
	}
	
	/**
	 矩形サイズを取得
	 @return 矩形サイズ
	 */
	double getReferencePointSize()
	{
		// As with getIs3dFalse, a cleared size field gives 0.0, while the initial "100.0" gives
		// 100.0.
		String valueString = this.jTextFieldReferencePointSize.getText();
		if (valueString == null || valueString.length() == 0)
			return 0.0;
		return StringUtil.parseDouble(valueString);
	}
	
	/**
	 参照点を取得
	 @return 参照点
	 */
	Point3d getReferencePoint()
	{
		String textX = this.jTextFiledReferencePointX.getText();
		String textY = this.jTextFiledReferencePointY.getText();
		String textZ = this.jTextFiledReferencePointZ.getText();
		// All three fields must hold text; if X and Y are filled but Z is empty, the whole point
		// is null, so callers must handle null even when isReferencePoint is true.
		if (textX == null || textX.length() == 0)
			return null;
		if (textY == null || textY.length() == 0)
			return null;
		if (textZ == null || textZ.length() == 0)
			return null;
		// The point is built in field order x, y, z regardless of the grid order Y, X, Z.
		double x = StringUtil.parseDouble(textX);
		double y = StringUtil.parseDouble(textY);
		double z = StringUtil.parseDouble(textZ);
		return new Point3d(x, y, z);
	}
	
	/**
	 複数の面・線を地物リストにリストアップするか
	 @return true:リストアップ false:リストアップしない
	 */
	boolean isListupMultiPart()
	{
		return jCheckBoxListupMultiPart.isSelected();
	}

	/**
	 注記(E7)から変換した地物で、全角の場合、地物リストにリストアップするか
	 @return true:リストアップ false:リストアップしない
	 */
	boolean isListupAnnotation()
	{
		return jCheckBoxListupAnnotation.isSelected();
	}
	
	/**
	 条件を設定保存する
	 */
	private void processInitSave()
	{
		// 保存ファイルを設定
		File saveFile = DialogInit.getFileSave(title, this);
		// Cancelling the file dialog leaves the settings unwritten.
		if (saveFile == null)
			return;
		// Passing false copies the widget values out first and then writes them to the chosen
		// file.
		updateIni(false, saveFile);
	}

	/**
	 条件を設定を開く
	 */
	private void processInitOpen()
	{
		// 保存ファイルを取得
		File saveFile = DialogInit.getFileOpen(title, this);
		// Cancelling the file dialog leaves all widgets unchanged.
		if (saveFile == null)
			return;
		// Passing true reads the file before copying its values into the widgets, then refreshes
		// the enabled states.
		updateIni(true, saveFile);
	}
	
	
}
