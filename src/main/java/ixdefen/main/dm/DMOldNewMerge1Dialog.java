/*
 * A modal Swing dialog that collects three folder paths: target input, reference input and output.
 * Each path has a browse button. The values are stored through DialogInit under the dialog title
 * plus "North", loaded when the dialog is built and saved on a valid OK. Buttons also save or load
 * the settings to and from a chosen file. The caller calls initialize, shows the dialog, and after
 * setVisible returns reads isOK and the three getters.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class DMOldNewMerge1Dialog extends JDialog
{
		private static final long serialVersionUID = 1;

		/**
		 * True only after processOk passes validation. initialize and Cancel set it back to false.
		 */
		private boolean isOK = false;
		private AppMediator appMediator;

		private final JTextField jTextFieldOpenDmRef = new JTextField();
		private final JPanel jPanelSouth = new JPanel();
		private final JButton jButtonOK = new JButton();
		private final JButton jButtonCancel = new JButton();
		private final JButton jButtonOpenDmRef = new JButton();
		private final BorderLayout borderLayout2 = new BorderLayout();
		private final JPanel jPanelOpenDmRef = new JPanel();
		private final BorderLayout borderLayout3 = new BorderLayout();
		private final JTextField jTextFieldSaveDmTar = new JTextField();
		private final JPanel jPanelSaveDmTar = new JPanel();
		private final JButton jButtonSaveDmTar = new JButton();
		private final BorderLayout borderLayout4 = new BorderLayout();
		private final JButton jButtonInitSave = new JButton();
		private final JButton jButtonInitOpen = new JButton();
		private final JButton jButtonOpenDmTar = new JButton();
		private final JPanel jPanelOpenDmTar = new JPanel();
		private final BorderLayout borderLayout7 = new BorderLayout();
		private final JTextField jTextFieldOpenDmTar = new JTextField();
		private final JButton jButtonHelp = new JButton("ヘルプ");
		private final JPanel jPanelCenter = new JPanel();
		private final JLabel jLabelSpace0 = new JLabel("");

		DMOldNewMerge1Dialog(String title, AppMediator appMediator)
		{
			setTitle(title);
			this.appMediator = appMediator;
			try
			{
				jbInit();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Runs after jbInit so the text fields exist when stored values are pushed into them.
			// An exception in jbInit is only printed, and construction carries on.
			updateIni(true, null);
			updateEnabled();
		}

		private void jbInit() throws Exception
		{
			// Closing the window disposes it without touching isOK, which the caller then treats
			// as a cancel.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// Being modal makes setVisible(true) block in the caller until dispose, so the results
			// can be read right after it.
			setModal(true);
			getContentPane().setLayout(borderLayout2);
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processOk();
					}
				});
			jButtonCancel.setText("キャンセル");
			jButtonCancel.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processCancel();
					}
				});
			jButtonInitSave.setText("設定を保存");
			jButtonInitSave.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processInitSave();
					}
				});
			jButtonInitOpen.setText("設定を開く");
			jButtonInitOpen.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processInitOpen();
					}
				});
			jPanelSouth.add(jButtonOK, null);
			jPanelSouth.add(jButtonCancel, null);
			jPanelSouth.add(jButtonInitSave, null);
			jPanelSouth.add(jButtonInitOpen, null);
			getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
			jButtonHelp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DialogHelp.processHelp("DMOldNewMerge1Dialog");
				}
			});
			jPanelSouth.add(jButtonHelp);
			getContentPane().add(jPanelCenter, BorderLayout.CENTER);
			// Zero rows with one column gives a single column that grows per added child. The
			// target, reference, spacer label and output panels become four equal rows.
			jPanelCenter.setLayout(new GridLayout(0, 1, 0, 0));
			jButtonOpenDmTar.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						DialogOpen.selectOpenDm
							(false, jTextFieldOpenDmTar, appMediator.getLandFrame());
					}
				});
			jButtonOpenDmTar.setText("選択...");
			jPanelCenter.add(jPanelOpenDmTar);
			// In TitledBorder, 4 is LEADING and 2 is TOP, so the title sits at the top leading
			// edge.
			jPanelOpenDmTar.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のDM（入力フォルダ）", 4, 2, null, new Color(0, 0, 0)));
			jPanelOpenDmTar.setLayout(borderLayout7);
			jPanelOpenDmTar.add(jTextFieldOpenDmTar, BorderLayout.CENTER);
			jPanelOpenDmTar.add(jButtonOpenDmTar, BorderLayout.EAST);
			jButtonOpenDmRef.setText("選択...");
			jButtonOpenDmRef.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						DialogOpen.selectOpenDm
							(false, jTextFieldOpenDmRef, appMediator.getLandFrame());
					}
				});
			jPanelCenter.add(jPanelOpenDmRef);
			jPanelOpenDmRef.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のDM（入力フォルダ）", 4, 2, null, new Color(0, 0, 0)));
			jPanelOpenDmRef.setLayout(borderLayout3);
			jPanelOpenDmRef.add(jTextFieldOpenDmRef, BorderLayout.CENTER);
			jPanelOpenDmRef.add(jButtonOpenDmRef, BorderLayout.EAST);
			jPanelCenter.add(jLabelSpace0);
			jPanelCenter.add(jPanelSaveDmTar);
			jPanelSaveDmTar.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のDM（出力フォルダ）", 4, 2, null, new Color(0, 0, 0)));
			jPanelSaveDmTar.setLayout(borderLayout4);
			jButtonSaveDmTar.setText("選択...");
			jButtonSaveDmTar.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						DialogSave.selectSaveDm
							(false, jTextFieldSaveDmTar, appMediator.getLandFrame());
					}
				});
			jPanelSaveDmTar.add(jTextFieldSaveDmTar, BorderLayout.CENTER);
			jPanelSaveDmTar.add(jButtonSaveDmTar, BorderLayout.EAST);
		}

		/**
		 * For a load, the file is read first and the values are then pushed into the fields. For a
		 * save, the values are pulled from the fields first and the file is written afterwards. A
		 * null file uses DialogInit's default storage; a given file uses its absolute path with
		 * errors sent to the land report.
		 */
		private void updateIni(boolean isLoad, File file)
		{
			// The key depends on the title, so changing the menu name would change which stored
			// settings are found.
			DialogInit dialogInit = new DialogInit(getTitle() + "North");
			if(isLoad)
			{
				if(file == null) dialogInit.readFile();
				else dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
			dialogInit.updateIni(jTextFieldOpenDmTar, "jTextFieldOpenDmTar", isLoad);
			dialogInit.updateIni(jTextFieldOpenDmRef, "jTextFieldOpenDmRef", isLoad);
			dialogInit.updateIni(jTextFieldSaveDmTar, "jTextFieldSaveDmTar", isLoad);
			if(!isLoad)
			{
				if(file == null) dialogInit.saveFile();
				else dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
			else updateEnabled();
		}

		private void updateEnabled()
		{
		}

		/**
		 * Each field must pass SwingUtil.checkString before the pair checks run. The pair checks
		 * compare the raw text with case-sensitive compareTo, so "D:\dm" and "D:\dm\" count as
		 * different folders.
		 */
		private boolean checkValid()
		{
			if(!SwingUtil.checkString(getTitle(), "新DMデータファイルの入力フォルダ", jTextFieldOpenDmTar))
				return false;
			if(!SwingUtil.checkString(getTitle(), "旧DMデータファイルの入力フォルダ", jTextFieldOpenDmRef))
				return false;
			if(!SwingUtil.checkString(getTitle(), "新DMデータファイルの出力フォルダ", jTextFieldSaveDmTar))
				return false;

			String refStr  = jTextFieldOpenDmRef.getText();
			String tarStr  = jTextFieldOpenDmTar.getText();
			String saveStr = jTextFieldSaveDmTar.getText();
			
			if(refStr.compareTo(tarStr) == 0) {
				appMediator.showWarningDialog(getTitle(), "入力の対象と参照DMのフォルダが同じです" );
				return false;
			}
			// The reference/output and target/output clashes show the same message.
			if(refStr.compareTo(saveStr) == 0) {
				appMediator.showWarningDialog(getTitle(), "入力と出力のフォルダが同じです" );
				return false;
			}
			if(tarStr.compareTo(saveStr) == 0) {
				appMediator.showWarningDialog(getTitle(), "入力と出力のフォルダが同じです" );
				return false;
			}
			return true;
		}


		void initialize()
		{
			// Cleared before each showing so an OK from a previous run does not count again.
			isOK = false;
			updateEnabled();
		}

		boolean isOK()
		{
			return isOK;
		}
		
		String getOpenDmTar()
		{
			return jTextFieldOpenDmTar.getText();
		}

		String getOpenDmRef()
		{
			return jTextFieldOpenDmRef.getText();
		}

		String getSaveDmTar()
		{
			return jTextFieldSaveDmTar.getText();
		}

		/**
		 * Needs a valid size, so it is called after pack. Example: a frame at (100, 50) sized
		 * 800x600 and a dialog of 400x300 give (100 + 200, 50 + 150) = (300, 200). That point is
		 * then clamped so the dialog stays on the screen.
		 */
		void setLocationToCenter(JFrame frame)
		{
			Dimension d  = getSize();
			Dimension dm = frame.getSize();
			Dimension ds = getToolkit().getScreenSize();
			Point p = frame.getLocation();
			p.translate((dm.width - d.width) / 2, (dm.height - d.height) / 2);
			p.x = Math.max(0, Math.min(p.x, ds.width  - getSize().width));
			p.y = Math.max(0, Math.min(p.y, ds.height - getSize().height));
			setLocation(p.x, p.y);
		}

		private void processOk()
		{
			// A failed check leaves the dialog open and the settings unsaved.
			if(!checkValid()) return;
			updateIni(false, null);
			isOK = true;
			// Dispose ends the modal wait, and the caller then reads isOK.
			dispose();
		}

		private void processCancel()
		{
			isOK = false;
			dispose();
		}

		private void processInitSave()
		{
			// A null file from the chooser does nothing.
			File file = DialogInit.getFileSave(getTitle(), this);
			if(file != null) updateIni(false, file);
		}

		private void processInitOpen()
		{
			// Loading from a chosen file replaces all three field values.
			File file = DialogInit.getFileOpen(getTitle(), this);
			if(file != null) updateIni(true, file);
		}
}
