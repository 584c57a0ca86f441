/*
 * A modal Swing dialog collects the settings for converting TIN text files with an elevation
 * correction parameter file. The settings are the input and output folders, the plane rectangular
 * coordinate system number, the .par file, forward or inverse direction, and 3 or 5 decimal places
 * for triangle Z values. The constructor builds the layout, fills the combo box, then loads stored
 * values through updateIni(true, null). OK runs checkValid, writes the widget values back through
 * updateIni(false, null), sets isOK and disposes, while Cancel only clears isOK. The caller reads
 * the getters once the modal dialog has closed, and calls initialize() before showing it again.
 */
package ixdefen.main.tin;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
* TIN(.txt)ファイルの標高補正パラメータによる変換ダイアログ
*/
class TINTxtPatchJgdTransform1Dialog extends JDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * Becomes true only on a successful OK. Closing the window leaves it unchanged, so callers
	 * reset it with initialize() before each showing to read a closed window as not OK.
	 */
	private boolean isOK;
	private AppMediator appMediator;

	/**
	 * getCoordSystemNumber returns the selected index plus one, so the list order must match the
	 * system numbers starting at 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox(); // 平面直角座標系番号
	private final JTextField jTextFieldOpenTxt = new JTextField(); // 入力するTIN(.txt)ファイルフォルダ名
	private final JTextField jTextFieldOpenPar = new JTextField(); // 入力するパラメータファイル(.par)ファイル
	private final JTextField jTextFieldSaveTxt = new JTextField(); // 出力するTIN(.txt)ファイルフォルダ名

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonSelectOpenTxt = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonOpenPar = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelTransform = new JPanel();
	private final JRadioButton jRadioButtonTransformForward = new JRadioButton("順変換");
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelNumverOfDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonNumberOfDecilalPlace_3 = new JRadioButton("3");
	private final JRadioButton jRadioButtonNumberOfDecilalPlace_5 = new JRadioButton("5");
	private final ButtonGroup buttonGroupNumberOfDecimalPlace = new ButtonGroup();

	//JDialogの初期化
	TINTxtPatchJgdTransform1Dialog(String title, AppMediator appMediator)
	{
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// A layout failure is only printed, and construction continues with whatever widgets were
		// already placed.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Runs before updateIni so that the read pass sees the combo box already holding its
		// entries.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber); // 平面直角座標系ID

		updateIni(true, null);
	}
	//JDialog を初期化します。
	private void jbInit()
	throws Exception
	{
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonCancel();
			}
		});
		// Because the dialog is modal, setVisible blocks the caller until processButtonOk,
		// processButtonCancel or the close box disposes it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processButtonInitOpen();
			}
		});
		jButtonSelectOpenTxt.setText("選択...");
		jButtonSelectOpenTxt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		// Nine rows match the nine components added below, in order: input folder, coordinate
		// system, spacer, .par file, spacer, direction, spacer, decimal places, output folder.
		// Adding or removing a row needs this count changed.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.txt)ファイル(入力フォル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(borderLayout2);
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt);
		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSelectSaveTxt.setText("選択...");
		jButtonSelectSaveTxt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
		JPanel jPanelOpenPar = new JPanel();
		jPanelCenter.add(jPanelOpenPar);
		jPanelOpenPar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "標高補正パラメータファイル　.par　（入力ファイル）例 hyokorevBM_jgd2024_h.par", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenPar.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenPar.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenPar.add(jTextFieldOpenPar, BorderLayout.CENTER);
		jTextFieldOpenPar.setColumns(10);
		jButtonOpenPar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenPar(true, jTextFieldOpenPar, appMediator.getLandFrame());
			}
		});
		jButtonOpenPar.setText("選択...");
		jPanelOpenPar.add(jButtonOpenPar, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelTransform.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "変換", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTransform);
		jPanelTransform.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTransform.add(jRadioButtonTransformForward);
		// Forward is only the default until a stored setting read by updateIni overrides it.
		jRadioButtonTransformForward.setSelected(true); // デフォルトは順変換
		jPanelTransform.add(jRadioButtonTransformForward);
		buttonGroupTransform.add(jRadioButtonTransformBackword);
		jPanelTransform.add(jRadioButtonTransformBackword);
		jPanelCenter.add(jLabelSpace2);
		jPanelNumverOfDecimalPlace.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TINの三角形のZ値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelNumverOfDecimalPlace);
		jPanelNumverOfDecimalPlace.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupNumberOfDecimalPlace.add(jRadioButtonNumberOfDecilalPlace_3);
		// Three places is the default, and it is also the value getNumberOfDecimalPlace falls back
		// to.
		jRadioButtonNumberOfDecilalPlace_3.setSelected(true);
		jPanelNumverOfDecimalPlace.add(jRadioButtonNumberOfDecilalPlace_3);
		buttonGroupNumberOfDecimalPlace.add(jRadioButtonNumberOfDecilalPlace_5);
		jPanelNumverOfDecimalPlace.add(jRadioButtonNumberOfDecilalPlace_5);
		jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル(出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(borderLayout5);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSelectSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogHelp.processHelp("TINTxtPatchJgdTransform1Dialog");
			}
		});
		// Added after the other four buttons, so Help sits last in the south row.
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	}
	//データをINI設定ファイルを読み書きします。
	private void updateIni(boolean read, File fileSave)
	{
		// The store is keyed by the dialog title, so dialogs constructed with the same title share
		// one set of stored values.
		DialogInit dialogInit = new DialogInit(getTitle());
		// Reading loads the store first, either the default one or a chosen file, so the per-field
		// calls below can copy values into the widgets. Writing runs the per-field calls first and
		// saves afterwards.
		if(read)
		{
			if(fileSave == null)
			{
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(fileSave.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same calls serve both directions, as read selects the direction. The string keys are
		// the stored names, so renaming one orphans values saved under the old key.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", read);
		dialogInit.updateIni(jRadioButtonTransformForward, "jRadioButtonTransformForward", read);
		dialogInit.updateIni(jRadioButtonTransformBackword, "jRadioButtonTransformBackword", read);
		dialogInit.updateIni(jRadioButtonNumberOfDecilalPlace_3, "jRadioButtonNumberOfDecilalPlace_3", read);
		dialogInit.updateIni(jRadioButtonNumberOfDecilalPlace_5, "jRadioButtonNumberOfDecilalPlace_5", read);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", read);
		if(!read)
		{
			if(fileSave == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(fileSave.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// Enabled states are refreshed only after reading, since only a read changes widget
			// values.
			updateEnabled();
		}
	}
	//有効無効の変更をします(現在は処理なし)。
	private void updateEnabled()
	{
	}
	//初期化をします。
	void initialize()
	{
		isOK = false;
	}
	//データの入力チェックをします。
	private boolean checkValid()
	{
		// Checks stop at the first failure, so the user sees one problem at a time. The .par file
		// and combo box are not checked here.
		if(!SwingUtil.checkString(getTitle(), "TIN(.txt)ファイルフォルダ(入力)", jTextFieldOpenTxt))
		{
			return false;
		}
		if(!SwingUtil.checkString(getTitle(), "TIN(.txt)ファイルフォルダ(出力)", jTextFieldSaveTxt))
		{
			return false;
		}
		// This is an exact, case-sensitive text comparison. For example, "C:\tin" and "C:\tin\"
		// count as different folders and pass.
		if(jTextFieldOpenTxt.getText().compareTo(jTextFieldSaveTxt.getText()) == 0)
		{
			JOptionPane.showMessageDialog(this, "入力と出力のTIN(.txt)フォルダが同じです。異なるフォルダを指定してください", getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	//OKボタンかどうかを取得します。
	boolean isOK()
	{
		return isOK;
	}
	//取得する入力フォルダ(TIN(.txt))のディレクトリを取得します。
	String getOpenTxt()
	{
		return jTextFieldOpenTxt.getText();
	}
	//平面直角座標系の番号を取得します。
	int getCoordSystemNumber()
	{
		// A selected index of 0 gives system 1. With no selection, getSelectedIndex returns -1 and
		// this yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	//取得するパラメータファイル(.par)ファイルを取得します。
	String getOpenPar()
	{
		return jTextFieldOpenPar.getText();
	}
	//取得する順変換を取得します。
	boolean isTransformForward()
	{
		return jRadioButtonTransformForward.isSelected();
	}
	//取得する逆変換を取得します。
	boolean isTransformBackword()
	{
		return jRadioButtonTransformBackword.isSelected();
	}
	//Z値の小数点以下桁数を取得します。
	int getNumberOfDecimalPlace()
	{
		if(jRadioButtonNumberOfDecilalPlace_3.isSelected())
		{
			return 3;
		}
		if(jRadioButtonNumberOfDecilalPlace_5.isSelected())
		{
			return 5;
		}
		// Reached only if neither radio button is selected. The event is logged and 3 is returned,
		// so callers always get 3 or 5.
		ErrorLog.println("TINTxtPatchJgdTransform1Dialog::getNumberOfDecimalPlace unknown");
		return 3;
	}
	//出力フォルダ(TIN(.txt))のディレクトリを取得します。
	String getSaveTxt()
	{
		return jTextFieldSaveTxt.getText();
	}
	//ダイアログの位置を地図の画面中心位置に設定をします。
	void setLocationToCenter(JFrame jFrameLand)
	{
		Dimension dialogDim = getSize();
		Dimension frameDim = jFrameLand.getSize();
		Dimension screenDim = getToolkit().getScreenSize();
		Point frameLoc = jFrameLand.getLocation();

		// Offsets the frame's corner by half the size difference. For example, a frame 1000 wide
		// and a dialog 400 wide move x right by 300.
		frameLoc.translate((frameDim.width - dialogDim.width) / 2, (frameDim.height - dialogDim.height) / 2);

		// Clamps the dialog onto the screen. If the dialog is wider than the screen, the min goes
		// negative and max pins it at 0.
		frameLoc.x = Math.max(0, Math.min(frameLoc.x, screenDim.width - getSize().width));
		frameLoc.y = Math.max(0, Math.min(frameLoc.y, screenDim.height - getSize().height));

		setLocation(frameLoc.x, frameLoc.y);
	}
	//OKボタンを処理します。
	private void processButtonOk()
	{
		// A failed check returns with the dialog still open and isOK unchanged.
		if(!checkValid())
		{
			return;
		}

		// Settings are stored before isOK is set and the dialog is disposed, so an accepted run is
		// always remembered in the default store.
		updateIni(false, null);

		isOK = true;
		dispose();
	}
	//キャンセルボタンを処理します。
	private void processButtonCancel()
	{
		isOK = false;
		dispose();
	}
	//設定の保存ボタンを処理します。
	private void processButtonInitSave()
	{
		// A null file ends the action without writing anything.
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if(fileSave == null)
		{
			return;
		}
		updateIni(false, fileSave);
	}
	//設定を開くボタンを処理します。
	private void processButtonInitOpen()
	{
		// Loading from a chosen file replaces the current widget values. With a null file, nothing
		// changes.
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if(fileOpen == null)
		{
			return;
		}
		updateIni(true, fileOpen);
	}
}
