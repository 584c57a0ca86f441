/*
 * Collects the settings for a new attribute field (name, type, length, decimal places, default
 * value) in a modal dialog, where the values are edited through a table and held in five text
 * fields that the table model reads and writes. The caller passes the SHP data to initialize
 * before showing the dialog, then reads isOK and the getters once it closes. Pressing OK runs
 * checkValues, which warns through the mediator and asks for confirmation. Only when that succeeds
 * are the entries saved through DialogInit under the dialog title and isOK set. Cancel or a failed
 * check leaves isOK false.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

class SHPAppendField0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private SHPData shpData;
	private AppMediator appMediator;
	private boolean isOK = false;
	/**
	 * These text fields are not placed in any panel here; they hold the values that the table
	 * model shows in column 1, writes on each cell edit, and that DialogInit loads and saves.
	 */
	JTextField jTextFieldFieldName = new JTextField();
	JTextField jTextFieldFieldType = new JTextField();
	JTextField jTextFieldFieldLength = new JTextField();
	JTextField jTextFieldDecimalPlace = new JTextField();
	JTextField jTextFieldFieldValue = new JTextField();

	private SHPAppendField0Table
		shpAppendField0Table = new SHPAppendField0Table();
	private JPanel jPanelMain = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonOK = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane jScrollPane =
		new JScrollPane(shpAppendField0Table);
	private TitledBorder titledBorderNorth;
	private JLabel jLabelEnterKey = new JLabel();
	private BorderLayout borderLayout2 = new BorderLayout();

	/**
	 * このクラスの新しいインスタンスを初期化します。
	 *
	 * @param title タイトル
	 */
	SHPAppendField0Dialog(String title, AppMediator appMediator)
	{
		this.setTitle(title);
		this.appMediator = appMediator;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Loads the values saved by the last accepted OK into the text fields, keyed by the title
		// set above, so the table opens with them.
		updateIni(true);
	}

	private void jbInit() throws Exception
	{
		titledBorderNorth = new TitledBorder("");
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			}
		);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonOK_actionPerformed(e);
				}
			}
		);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// Modal, so showing the dialog blocks the caller until OK or Cancel calls dispose, after
		// which isOK can be read.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setModal(true);
		jPanelMain.setLayout(borderLayout1);
		jPanelCenter.setLayout(borderLayout2);
		jScrollPane.setPreferredSize(new Dimension(400, 200));
		jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		titledBorderNorth.setTitle("参照図形が複数の場合");
		jLabelEnterKey.setBackground(Color.yellow);
		jLabelEnterKey.setText(
			"設定内容の入力後、エンターキーをタイプしてください");
		jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
		jPanelCenter.add(jLabelEnterKey, BorderLayout.NORTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
	}

	/**
	 * このダイアログの設定情報を読みだすまたは保存します。
	 * @param isRead trueのとき読み出し、falseのとき保存
	 */
	private void updateIni(boolean isRead)
	{
		DialogInit dialogInit = new DialogInit(this.getTitle());
		// When reading, the file is loaded before any field is filled; when saving, every field is
		// written first and the file is saved last.
		if(isRead)
		{
			dialogInit.readFile();
		}
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName",
			isRead);
		dialogInit.updateIni(jTextFieldFieldType, "jTextFieldFieldType",
			isRead);
		dialogInit.updateIni(jTextFieldFieldLength, "jTextFieldFieldLength",
			isRead);
		dialogInit.updateIni(jTextFieldDecimalPlace, "jTextFieldDecimalPlace",
			isRead);
		dialogInit.updateIni(jTextFieldFieldValue, "jTextFieldFieldValue",
			isRead);
		if(!isRead)
		{
			dialogInit.saveFile();
		}
	}

	/**
	 * コンポーネントごとに使用可否を更新します。
	 */
	private void updateEnabled()
	{
	}
	/**
	 * 初期化します。
	 * @param shpData SHPデータ
	 */
	void initialize(SHPData shpData)
	{
		// Resets isOK on each reuse so an earlier OK does not carry over, and stores the data that
		// checkValues uses to reject a name that already exists.
		this.isOK = false;
		this.shpData = shpData;
		this.shpAppendField0Table.initialize(this);
		this.updateEnabled();
	}
	/**
	 * OKボタンをクリックしたかどうかを取得します。
	 * @return trueのときOKボタンをクリック
	 */
	boolean isOK()
	{
		return this.isOK;
	}
	/**
	 * フレームの中央に配置します。
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame)
	{
		// Centers on the frame, then clamps to the screen. Example: a frame at (100,100) sized
		// 800x600 and a dialog of 400x300 give (300,250). If the frame sits at x=1700 on a screen
		// 1920 wide, x is cut to 1920-400=1520, and a negative result becomes 0.
		final Dimension size = this.getSize();
		final Dimension frameSize = frame.getSize();
		final Dimension screenSize = this.getToolkit().getScreenSize();

		final Point location = frame.getLocation();
		location.translate(
			(frameSize.width - size.width) / 2,
			(frameSize.height - size.height) / 2);
		location.x =
			Math.max(0, Math.min(location.x,
				screenSize.width - this.getSize().width));
		location.y =
			Math.max(0, Math.min(location.y,
				screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * 入力値をチェックします。
	 * @return エラーのときfalse
	 */
	private boolean checkValues()
	{
		//フィールド名
		String fieldName = this.getFieldName();
		if(fieldName == null || fieldName.length() == 0)
		{
			this.appMediator.showWarningDialog(
				"フィールド名が入力されていません");
			return(false);
		}
		// The limit counts the bytes of the name in the platform default charset, not its
		// characters, so whether five full-width characters fit depends on that charset.
		byte[] bytes = fieldName.getBytes();
		if(bytes.length > 10)
		{
			this.appMediator.showWarningDialog(
				"フィールド名[" + fieldName + "]のバイト数が"
				+ bytes.length + "で10を超えています");
			return(false);
		}
		//シェープファイルに既存か?
		if(shpData.hasFieldName(fieldName))
		{
			this.appMediator.showWarningDialog(
				"フィールド名[" + fieldName + "]は既にあります");
			return(false);
		}
		//フィールドタイプ
		String fieldType = this.jTextFieldFieldType.getText();
		if(fieldType == null || fieldType.length() == 0)
		{
			this.appMediator.showWarningDialog(
				" フィールドタイプが入力されていません");
			return(false);
		}
		// Only the first character is tested, so an entry such as "Cx" passes as type C.
		char type = fieldType.charAt(0);
		switch(type)
		{
			case 'C':
			case 'D':
			case 'F':
			case 'L':
			case 'N':
				break;
			default:
				this.appMediator.showWarningDialog(
					" フィールドタイプ「" + type + "」は定義外です");
				return(false);
		}
		//フィールド長
		String fiedLengthString = this.jTextFieldFieldLength.getText();
		if(fiedLengthString == null || fiedLengthString.length() == 0)
		{
			this.appMediator.showWarningDialog(
					" フィールド長が入力されていません");
				return(false);
		}
		if(!StringUtil.isIntegerNumber(fiedLengthString))
		{
			this.appMediator.showWarningDialog(
				"フィールド長には整数を指定して下さい");
			return(false);
		}

		//小数点以下桁数
		String decimalPlace = this.jTextFieldDecimalPlace.getText();
		// Decimal places may be left empty; getDecimalPlace then returns 0.
		if(decimalPlace != null && decimalPlace.length() > 0	&&
			!StringUtil.isIntegerNumber(decimalPlace))
		{
			this.appMediator.showWarningDialog(
				"小数点以下桁数には整数を指定して下さい");
			return(false);
		}
		//確認ダイアログ
		String confirmMessage = "フィールド「" + fieldName
			+ "」を追加します";
		confirmMessage +=
			"\n追加を元に戻すことはできません";
		// If the user declines, this returns false and the dialog stays open with its entries.
		if(!this.appMediator.showConfirmDialog(
			this.getTitle(), confirmMessage))
		{
			return(false);
		}
		return(true);
	}


	/**
	 * フィールド名を取得します。
	 * @return フィールド名
	 */
	String getFieldName()
	{
		return(this.jTextFieldFieldName.getText());
	}
	/**
	 * フィールドタイプを取得します。
	 * @return フィールドタイプ
	 */
	char getFieldType()
	{
		// Expects non-empty type text, which checkValues ensures before OK succeeds.
		return(this.jTextFieldFieldType.getText().charAt(0));
	}
	/**
	 * フィールド長を取得します。
	 * @return フィールド長
	 */
	int getFieldLength()
	{
		return(StringUtil.parseInt(this.jTextFieldFieldLength.getText()));
	}

	/**
	 * 小数点以下桁数を取得します。
	 * @return 小数点以下桁数
	 */
	int getDecimalPlace()
	{
		// Returns 0 for empty, non-integer or negative input: "2" gives 2, while "-1" and "abc"
		// both give 0.
		String decimalPlaceString = this.jTextFieldDecimalPlace.getText();
		if(decimalPlaceString != null && decimalPlaceString.length() != 0)
		{
			if(StringUtil.isIntegerNumber(decimalPlaceString))
			{
				int dp = StringUtil.parseInt(decimalPlaceString);
				if(dp >= 0)
				{
					return(dp);
				}
			}
			else
			{
				return(0);
			}
		}
		return(0);
		
	}

	/**
	 * フィールド値を取得します。
	 * @return フィールド値
	 */
	String getFieldValue()
	{
		// Never returns null; a null text becomes an empty string.
		String fieldValue = this.jTextFieldFieldValue.getText();
		if(fieldValue != null)
		{
			return(fieldValue);
		}
		return("");
	}
	/**
	 * OKボタンをクリックします。
	 * @param e アクション
	 */
	private void jButtonOK_actionPerformed(ActionEvent e)
	{
		if(!this.checkValues())
		{
			return;
		}
		// Settings are saved only after the checks and the confirmation pass. isOK is set before
		// dispose, so it is ready when the modal call returns.
		updateIni(false);
		this.isOK = true;
		dispose();
	}
	/**
	 * キャンセルボタンをクリックします。
	 * @param e アクション
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e)
	{
		// Entries typed before cancelling are not saved, so the next time the dialog opens it
		// shows the last accepted values.
		this.isOK = false;
		dispose();
	}
}
