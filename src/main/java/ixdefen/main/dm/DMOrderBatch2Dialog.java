/*
 * Modal settings dialog for the line-direction batch. It collects classification codes as
 * comma-separated text, a hint whether features lie outside or inside the closed loops, and a
 * choice between only checking and reversing. The no-argument constructor builds the widgets; the
 * other constructor stores the counts and the owner, then loads the saved settings and creates the
 * code selector, which must come after because loading uses those values. The action calls
 * initialize before each showing and reads isOK, getClassCode, isObjectIsOut and isProcessChange
 * afterwards. Settings are written through DialogInit on OK and by the save button, and read at
 * construction and by the open button.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

//##############################################################################################################################################################
//												DMOrderBatch2Dialog
//##############################################################################################################################################################
public class DMOrderBatch2Dialog extends JDialog {//

	private static final long serialVersionUID = 1L;
	private JFrame jFrame;
	private AppMediator appMediator;
	/**
	 * Set true only by a valid OK; initialize and Cancel set it false.
	 */
	private boolean isOK;
	/**
	 * Both fields hold the same array that was passed in, and the selector receives it as its 2D
	 * and its 3D counts.
	 */
	private int[] count2D, count3D;// 分類コードが付いた2D・3Dの要素数をまとめたもの i→index
	/**
	 * Created when settings are loaded; processSelectClassCode checks for null before using it.
	 */
	private ElemSelectDialog elemSelectDialog;
	private boolean isExtendDm;//

	private JTextField jTextFieldClassCode;

	private JRadioButton jRadioButtonProcessCheck = new JRadioButton("ネットワークとポリゴンの確認");
	private JRadioButton jRadioButtonProcessChange = new JRadioButton("点列の順序を反転");

	/**
	 * The two hint buttons share one ButtonGroup below, so selecting one clears the other.
	 */
	private JRadioButton jRadioButtonObjectIsOut = new JRadioButton("地物は閉領域の外側（道路・河川など）");
	private JRadioButton jRadioButtonObjectIsIn = new JRadioButton("地物は閉領域の内側（普通建物・人工斜面など）");

	public DMOrderBatch2Dialog() {
		JPanel allPanel = new JPanel();//
		this.getContentPane().add(allPanel, BorderLayout.CENTER);//
		// One column with as many rows as needed; panels appear in the order added: codes, hint,
		// then processing mode.
		allPanel.setLayout(new GridLayout(0, 1, 0, 0));//
		{//
			JPanel classCodePanel = new JPanel();//
			classCodePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "分類コード",
					TitledBorder.LEADING, TitledBorder.TOP, null, null));//
			allPanel.add(classCodePanel);//
			classCodePanel.setLayout(new BorderLayout(0, 0));//
			{
				jTextFieldClassCode = new JTextField();//
				classCodePanel.add(jTextFieldClassCode, BorderLayout.CENTER);//
				jTextFieldClassCode.setColumns(10);//
			}
			{//
				// Opens the code selector and replaces the field text with its choice.
				JButton button = new JButton("選択");
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processSelectClassCode();
					}
				});
				classCodePanel.add(button, BorderLayout.EAST);
			}//
			// A blank label that leaves space below the field.
			classCodePanel.add(new JLabel("　"), BorderLayout.SOUTH);//
		}//
		//
		{//
			JPanel panel = new JPanel();//
			panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "内外を判定するためのヒント",//
					TitledBorder.LEADING, TitledBorder.TOP, null, null));//
			allPanel.add(panel);//
			panel.setLayout(new GridLayout(2, 1, 0, 0));//
			jRadioButtonObjectIsOut.setSelected(true) ;// default
			panel.add(jRadioButtonObjectIsOut);//
			panel.add(jRadioButtonObjectIsIn);//
		}//

		JPanel buttonPanel = new JPanel();//
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);//
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));//
		{
			// Settings are saved and the dialog closes only when validation passes; see
			// processButtonOk.
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonOk();
				}
			});//
			buttonPanel.add(okButton);//
		}//
		//
		{
			JButton cancelButton = new JButton("キャンセル");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});//
			buttonPanel.add(cancelButton);//
		}//
		//
		{
			// Save and open work on a file the user picks instead of the default settings file.
			JButton button = new JButton("設定を保存");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			});
			buttonPanel.add(button);//
		}//
		//
		{
			JButton button = new JButton("設定を開く");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			});
			buttonPanel.add(button);//
		}//
		//
		{
			JButton helpButton = new JButton("ヘルプ");
			helpButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("DMOrderBatch2Dialog");
				}
			});//
			buttonPanel.add(helpButton);//
		}//
		//
		ButtonGroup buttonGroupCheckOrChange = new ButtonGroup();
		{//
			JPanel panel = new JPanel();//
			panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理",//
					TitledBorder.LEADING, TitledBorder.TOP, null, null));//
			allPanel.add(panel);//
			panel.setLayout(new GridLayout(2, 1, 0, 0));//
			// Check mode is the default, so data is changed only when the user picks reverse mode
			// or loads it from settings.
			jRadioButtonProcessCheck.setSelected(true) ;// default
			panel.add(jRadioButtonProcessCheck);//
			panel.add(jRadioButtonProcessChange);//
			// Grouping makes the two processing modes mutually exclusive.
			buttonGroupCheckOrChange.add(jRadioButtonProcessCheck);//
			buttonGroupCheckOrChange.add(jRadioButtonProcessChange);//
		}//
		//
		ButtonGroup buttonGroupInOut = new ButtonGroup();
		{//
			buttonGroupInOut.add(jRadioButtonObjectIsOut);//
			buttonGroupInOut.add(jRadioButtonObjectIsIn);//
		}//

	}// end of constructor

	//==================================================================================================================================
	//======================================================================================================================================
	/** コンストラクタ */
	public DMOrderBatch2Dialog(String title, int[] count, boolean isExtendDm_, AppMediator appMediator) {//
		// Builds all widgets first so that updateIni below has fields to load values into.
		this();//
		setTitle(title);//
		this.appMediator = appMediator;//
		count2D = count;//
		count3D = count;//
		isExtendDm = isExtendDm_ ;//
		// jFrame and appMediator are set before updateIni, which uses the frame to centre the
		// selector and, when a file is given, passes the mediator's land report.
		jFrame = appMediator.getLandFrame();//
		this.appMediator = appMediator;//
		// Closing the window leaves isOK false, so the action treats it like Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);//
		setModal(true);//
		{//
			// Loads the default settings file and creates the code selector.
			updateIni(true, null);//
			Chk.wrt("DMOrderBatch2Dialog::DMOrderBatch2Dialog menuName=" + title);
		}
	}//

	//===============================================================================================================================================
	/** 設定ファイルの内容を変数に読み込んだり、変数の値を設定フィアルに保存します */
	private void updateIni(boolean isGet, File file) {//
		// Settings are handled under the dialog title, which for the action is its menu name.
		DialogInit dialogInit = new DialogInit(getTitle());//
		if (isGet) {//
			// A null file means the default settings file; otherwise the chosen path is read, with
			// the land report passed along.
			if (file == null) dialogInit.readFile();//
			else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());//
			dialogInit.updateIni(jTextFieldClassCode, "jTextFieldClassCode", isGet);//
			dialogInit.updateIni(jRadioButtonObjectIsOut, "jRadioButtonObjectIsOut", isGet) ;//
			dialogInit.updateIni(jRadioButtonObjectIsIn, "jRadioButtonObjectIsIn", isGet) ;//
			dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isGet) ;//
			dialogInit.updateIni(jRadioButtonProcessChange, "jRadioButtonProcessChange", isGet) ;//
		} else {//
			dialogInit.updateIni(jTextFieldClassCode, "jTextFieldClassCode", isGet);//
			dialogInit.updateIni(jRadioButtonObjectIsOut, "jRadioButtonObjectIsOut", isGet) ;//
			dialogInit.updateIni(jRadioButtonObjectIsIn, "jRadioButtonObjectIsIn", isGet) ;//
			dialogInit.updateIni(jRadioButtonProcessCheck, "jRadioButtonProcessCheck", isGet) ;//
			dialogInit.updateIni(jRadioButtonProcessChange, "jRadioButtonProcessChange", isGet) ;//
		}//
		// On save, the selected code flags are also written under the key DM, but only when the
		// text holds at least one valid code.
		if (!isGet) {
			boolean[] isTarget = new boolean[10000] ;//下に合わせる
			if (getClassCode(isTarget) > 0) {//
				dialogInit.updateIni(isTarget, "DM", isGet);//
			}
			if (file == null) dialogInit.saveFile();//
			else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());//
		} else {
			{// elemSelectDialog 分類コード選択ウィンドウを作成
				// On load, the saved code flags seed a new selector, so each load replaces the
				// previous selector along with its choices.
				boolean[] isTarget = new boolean[10000] ;//
				dialogInit.updateIni(isTarget, "DM", true);//
				elemSelectDialog = new ElemSelectDialog(3, getTitle());// 表示用ウインドウを作成する
				elemSelectDialog.initialize(count2D, count3D, isTarget, isExtendDm);// 分類コードが指定された数を表示する
				elemSelectDialog.pack();//
				elemSelectDialog.setLocationToCenter(jFrame);//
				updateEnabled();
			}
		}
	}// end of updateIni()

	//===============================================================================================================================================
	private void updateEnabled() {//
	}

	//===============================================================================================================================================
	/** 表示前設定します */
	void initialize(int[] count/* 新たにカウントされた2D・3D(=2D)分類コードの要素数リストをもとに表示モードをリセットします */, boolean isExtendDm_) {//
		// The action calls this before every showing to refresh the counts and clear isOK, so a
		// closed or cancelled dialog reads as not OK.
		count2D = count;//
		count3D = count;//
		isExtendDm = isExtendDm_ ;//
		isOK = false;//
	}

	//===============================================================================================================================================
	/** チェックし、問題があれば内容がまだ正しくないと伝えます */
	private boolean checkValid() {//

		// A false result keeps the dialog open with the entered values, because processButtonOk
		// returns without disposing.
		if (!SwingUtil.checkString(getTitle(), "分類コード", jTextFieldClassCode)) {//
			return false;//
		}
		return true;//
	}

	//===============================================================================================================================================
	/** 計算をキャンセルした場合はfalseです */
	boolean isOK() {//
		return isOK;//
	}

	//===============================================================================================================================================
	/** 分類コードの指定が0以上9999以下の範囲で、複数入ります
	 *  (i=0,1,2,・・・,9999)  分類コードと同じ値のindexに対応します。対応するindexにはtrueが格納され、そのindexは指定された数あることを表します。
	* @return 実際に指定された回数を返します */
	int getClassCode(boolean[] isSelectIndexes) {//
		// Clears every flag first, so no earlier selection in the caller's array remains.
		for (int i = 0; i < isSelectIndexes.length; i++) {
			isSelectIndexes[i] = false;//
		}
		String string0 = jTextFieldClassCode.getText();//
		if (string0 == null || string0.length() == 0) {//
			return 0;//
		}
		// Example: "3101,3102,abc,12000" sets flags 3101 and 3102 and returns 2, logging the other
		// two entries. A repeated code is counted each time it appears, so "3101,3101" returns 2
		// with one flag set.
		String[] string1 = StringUtil.parseCommaToString(string0);//
		if (string1 == null || string1.length == 0) {//
			ErrorLog.println("DMorderBatch2Dialog::getClassCode string0=[" + string0 + "]");
			return 0;//
		}
		int ret = 0;//
		for (int i = 0; i < string1.length; i++) {//
			if (StringUtil.isInsideInteger(string1[i])) {//
				int number = StringUtil.parseInt(string1[i]);//
				// The range follows the array length, which is 10000 for every caller here, so
				// codes 0 to 9999 are accepted.
				if (0 <= number && number < isSelectIndexes.length) {//
					isSelectIndexes[number] = true;//
					ret++;//
				} else {
					ErrorLog.println("DMorderBatch2Dialog::getClassCode number=[" + number + "] string0=[" + string0 + "]");//
				}
			} else {
				ErrorLog.println("DMorderBatch2Dialog::getClassCode not integer [" + string1[i] + "] string0=[" + string0 + "]");//
			}
		}
		return ret;//
	}

	//===============================================================================================================================================
	/** 地物イデアは閉領域の外側の場合はtrueです */
	boolean isObjectIsOut() {//
		// When true, the action places seed points outside the loops; otherwise it takes an
		// interior point of each loop.
		return jRadioButtonObjectIsOut.isSelected() ;//
	}

	//===============================================================================================================================================
	/** 地物イデアは閉領域の内側の場合はtrueです	*/
	boolean isObjectIsIn() {//
		return jRadioButtonObjectIsIn.isSelected() ;//
	}

	/***************************************************************************************************************
	 * isProcessCheck()	ネットワークとポリゴンの確認																					*
	 * isProcessChange()	点列の順序を反転																								*
	 ***************************************************************************************************************/
	boolean isProcessCheck() {//
		return jRadioButtonProcessCheck.isSelected() ;//
	}

	boolean isProcessChange() {//
		// Only when this is true does the action test and reverse polylines.
		return jRadioButtonProcessChange.isSelected() ;//
	}

	//===============================================================================================================================================
	void setLocationToCenter(JFrame jFrame) {//
		Dimension dialogDimension = getSize();
		Dimension parentSize = jFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point point = jFrame.getLocation();
		// Centres the dialog on the owner frame, then clamps it to the screen. Example: a frame at
		// (100,50) sized 800x600 with a 400x300 dialog gives (300,200); a position past the right
		// edge is pulled back to the screen width minus the dialog width, and a negative one to 0.
		point.translate((parentSize.width - dialogDimension.width) / 2, (parentSize.height - dialogDimension.height) / 2);
		point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));
		this.setLocation(point.x, point.y);	}

	/**
	 * Invalid input leaves the dialog open; otherwise settings are saved to the default file, isOK
	 * is set, and dispose ends the modal wait in the action.
	 */
	private void processButtonOk() {//
		if (!checkValid()) {//
			return;//
		}
		updateIni(false, null);//
		isOK = true;//
		dispose();//
	}//

	private void processButtonCancel() {//
		isOK = false;//
		dispose();//
	}//

	//===============================================================================================================================================
	/** 設定ファイルを選択保存します */
	private void processButtonInitSave() {//
		File file = DialogInit.getFileSave(getTitle(), this);//
		// A null file skips the save and leaves the dialog as it is.
		if (file != null) {//
			updateIni(false, file);//
		}//
	}//

	//===============================================================================================================================================
	/** 開く処理まで行います */
	private void processButtonInitOpen() {//
		File file = DialogInit.getFileOpen(getTitle(), this);//
		if (file != null) {//
			// Reloads the widget values and rebuilds the selector from the chosen file.
			updateIni(true, file);//
		}//
	}//

	//===============================================================================================================================================
	/** 分類コードを選択します */
	private void processSelectClassCode() {//
		// Without a selector the request is logged and ignored.
		if (elemSelectDialog == null) {//
			ErrorLog.println("DMOrderBatchDialog null elemSelectDialog");//
			return;//
		}
		elemSelectDialog.initialize(count2D, count3D, isExtendDm);//
		elemSelectDialog.setVisible(true);//ユーザーボタン操作待ち
		boolean[] isSelect =new boolean[10000] ;//
		elemSelectDialog.getSelectedCode(isSelect);//
		String string0 = "";//
		// Flags are joined in ascending code order; for example, selecting 5212 and 3101 gives
		// "3101,5212". No selection gives empty text, which getClassCode treats as no codes.
		for (int i = 0; i < isSelect.length; i++) {//
			if(isSelect[i]){//
				if (string0.length() == 0) {//
					string0 += i;//
				} else {//
					string0 += "," + i;//
				}
			}
		}//
		jTextFieldClassCode.setText(string0);//
	}//
}//
