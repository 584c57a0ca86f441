/*
 * A Swing panel with one backup checkbox and a help button. The checkbox state is stored in an ini
 * file through DialogInit, keyed by title. The constructor lays out the panel and then loads the
 * saved state. A caller saves changes with updateIni(false), and isBackup reports the current
 * choice.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
* <p>Title: DMSavePanelExtend</p>
* <p>Description: DMSavePanel</p>
*
*/

public class DMSavePanelExtend extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	//***********************************************************************
	// コンストラクタ
	//インスタンス生成。iniFileをIniLoadする
	public DMSavePanelExtend( String title ){
		// Field initializers run right after super(), so the components exist when jbInit uses
		// them. A layout failure is only printed, and the ini is still loaded.
		super();
		this.title = title;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.updateIni( true );
	}
	//***********************************************************************
	private final JPanel jPanelMail = new JPanel();
	private final JPanel jPanelBackup = new JPanel();
	private final JCheckBox jCheckBoxBackup = new JCheckBox();
	private final GridBagLayout gbl_jPanelBackup = new GridBagLayout();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	//***********************************************************************
	//パネルのレイアウトを定義
	private void jbInit() throws Exception {
		// パネル作成
		jPanelBackup.setBorder( new TitledBorder(null, "バックアップ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelBackup.setLayout( gbl_jPanelBackup );
		//////////////////////////////////////////////////////////////////////////
		// バックアップ
		jCheckBoxBackup.setSelected( true );
		jCheckBoxBackup.setText("既存のファイルを.bakにする");
		//////////////////////////////////////////////////////////////////////////
		// mail
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMail.setLayout(new BorderLayout(0, 0));
		///////////////////////////////////////////////////////////////////////////////////
		// backup
		jPanelBackup.add(jCheckBoxBackup , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), -1, -8));
		jPanelMail.add(jPanelBackup);
		//////////////////////////////////////////////////////////////////////////
		this.add( jPanelMail, null );
		// The help button sits at the bottom of the same container as the backup group.
		jPanelMail.add(jPanelSouth, BorderLayout.SOUTH);
		//////////////////////////////////////////////////////////////////////////
		// ヘルプ
		jButtonHelp.addActionListener(
			new ActionListener(){
				public void actionPerformed( ActionEvent e ){
					// Opens help using the fixed key string "DMSavePanelExtend".
					DialogHelp.processHelp("DMSavePanelExtend");
				}
			}
		);
		jPanelSouth.add(jButtonHelp);
	}
	//**********************************************************************
	//初期設定をiniFileからLoadする(boo=true)
	//iniFileに出力する(boo=false)
	public void updateIni( boolean boo ){
		// A new DialogInit is made on each call. Loading must read the file before copying into
		// the checkbox, and saving must copy the checkbox before writing the file.
		DialogInit dialogInit = new DialogInit(title);
		if(boo) dialogInit.readFile();
		dialogInit.updateIni(jCheckBoxBackup,boo);
		if(!boo) dialogInit.saveFile();
	}
	/**
	 * Does nothing.
	 */
	public void initialize(){
	}
	//**********************************************************************
	// 管理関連
	public boolean isBackup(){
		// Reads the live checkbox state, so it reflects the last user change even if that change
		// was never saved.
		return jCheckBoxBackup.isSelected();
	}
}
