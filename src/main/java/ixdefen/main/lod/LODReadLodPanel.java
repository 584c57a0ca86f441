/*
 * Accessory panel placed inside the .lod file chooser, holding one help button. Through
 * DialogInit, keyed by the menu name, it loads the chooser's settings from an INI file and saves
 * them back after a file is chosen.
 */
package ixdefen.main.lod;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * 
 * .lod ファイル選択ダイアログの付属パネル
 * 
 */

public class LODReadLodPanel
	extends JPanel
{
	private static final long serialVersionUID = 1L;

	private String menuName ;

	private JFileChooser jFileChooser ;

	private JPanel     jPanelMain 		= new JPanel() ;
	private GridLayout gridLayout1 		= new GridLayout() ;
	private FlowLayout flowLayout1 		= new FlowLayout() ;

	private JButton    jButtonHelp 		= new JButton( "ヘルプ" ) ;

	/**
	 * Loads the INI at once, so the chooser passed in must already exist; a failure in jbInit is
	 * printed and construction continues.
	 */
	public LODReadLodPanel( String menuName, JFileChooser jFileChooser )
	{
		this.menuName			= menuName ;

		this.jFileChooser		= jFileChooser ;

		try
		{
			jbInit() ;
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
		}

		updateIni( true ) ;
	}


	private void jbInit()
		throws Exception
	{
		setBorder( BorderFactory.createEtchedBorder() ) ;
		setLayout( flowLayout1 ) ;

		jPanelMain.setLayout(
				gridLayout1 ) ;
		jPanelMain.setBorder(
				BorderFactory.createEtchedBorder() ) ;

		gridLayout1.setColumns( 1 );

		jButtonHelp.addActionListener
			( new ActionListener()
				{
					// Opens help under the key "LODReadLodPanel".
					public void actionPerformed( ActionEvent e )
					{
						// ヘルプ処理

						DialogHelp.processHelp( "LODReadLodPanel" ) ;
					}
				} ) ;

		jPanelMain.add( jButtonHelp ) ;
		add( jPanelMain, null ) ;
	}
	

	/**
	 * 初期化。
	 * 
	 */

	public void initialize()
	{
	}


	public boolean checkValid()
	{
		// Always reports valid; there are no inputs to check.
		return true ;
	}


	/**
	 * 入力内容を読み込む（true）、または保存する（false）。
	 * 
	 */

	public void updateIni( boolean inputFlag )
	{
		/*
		 * INIファイルの利用
		 */		

		DialogInit dialogInit = new DialogInit( menuName ) ;

		// Reading loads the file before applying it to the chooser, and saving collects from the
		// chooser before writing the file; only the read path calls updateEnabled.
		if( inputFlag == true )
		{
			dialogInit.readFile() ;
		}

		dialogInit.updateIniForOpen( jFileChooser, inputFlag ) ; 

		if( inputFlag == false )
		{
			dialogInit.saveFile() ;
		}
		else
		{
			updateEnabled() ;
		}
	}
	

	private void updateEnabled()
	{
	}
}
