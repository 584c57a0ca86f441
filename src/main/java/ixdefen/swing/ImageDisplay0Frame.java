/*
 * Shows one image at a time in a scrollable panel, with a file-name field above and Previous, Next
 * and Close buttons below. The Previous and Next buttons only call back into the
 * ImageDisplay0Process given to the constructor. That process owns the image list and the current
 * index, and it pushes each image here through setBufferedImage.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ixdefen.util.Chk;

public class ImageDisplay0Frame extends JFrame {

	private static final long serialVersionUID = 1L;
	private JTextField jTextFieldName;
	private JScrollPane jScrollPane = new JScrollPane();
	private JButton jButtonPrevious;
	private JButton jButtonNext;

	private ImageDisplay0Process imageDisplay0Process;
	private ImageDisplay0Panel imageDisplay0Panel;

	/**
	 * Create the frame.
	 */
	public ImageDisplay0Frame( Dimension size, ImageDisplay0Process imageDisplay0Process ) {

		// Keeps the viewer above other windows.
		this.setAlwaysOnTop( true );

		this.imageDisplay0Process = imageDisplay0Process;

		JPanel jPanelMain = new JPanel();
		getContentPane().add( jPanelMain, BorderLayout.CENTER );
		jPanelMain.setLayout( new BorderLayout(0, 0) );

		jPanelMain.add( jScrollPane );
		// The panel is created with the size passed in by the process, which is already capped at
		// the maximum frame size. The scroll pane lets larger images be scrolled.
		imageDisplay0Panel = new ImageDisplay0Panel( size );
		jScrollPane.setViewportView( imageDisplay0Panel );

		JPanel jPanelUI = new JPanel();
		getContentPane().add( jPanelUI, BorderLayout.SOUTH );

		jButtonPrevious = new JButton( "前の画像へ" );
		jButtonPrevious.setFont( new Font( "MS UI Gothic", Font.BOLD, 24 ) );
		jButtonPrevious.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				imageDisplay0Process.processShowPrevious();
			}
		} );
		jPanelUI.add( jButtonPrevious );

		jButtonNext = new JButton( "次の画像へ" );
		jButtonNext.setFont( new Font( "MS UI Gothic", Font.BOLD, 24 ) );
		jButtonNext.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				imageDisplay0Process.processShowNext();
			}
		} );
		jPanelUI.add( jButtonNext );

		// Closing only hides the frame; it is not disposed, so it could be shown again with its
		// current image.
		JButton jButtonClose = new JButton( "閉じる" );
		jButtonClose.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				closeThisWindoe();
			}
		} );
		jButtonClose.setFont( new Font( "MS UI Gothic", Font.BOLD, 24 ) );
		jPanelUI.add( jButtonClose );

		JPanel jPanelNorth = new JPanel();
		getContentPane().add( jPanelNorth, BorderLayout.NORTH );
		jPanelNorth.setLayout( new BorderLayout( 0, 0 ) );

		jTextFieldName = new JTextField();
		jTextFieldName.setFont( new Font( "MS UI Gothic", Font.PLAIN, 24 ) );
		jPanelNorth.add( jTextFieldName, BorderLayout.CENTER );
		jTextFieldName.setColumns( 10 );
	}

	private void closeThisWindoe() {

		this.setVisible( false );
		return;
	}
	/**
	 * Called by the process on each move. isTop disables Previous and isBottom disables Next, so
	 * with a single image both buttons are off. The name text and the panel image are replaced,
	 * then the panel is repainted to show the new image.
	 */
	void setBufferedImage( BufferedImage bufferedImage, String name, boolean isTop, boolean isBottom ) {

		if ( isTop ) {
			jButtonPrevious.setEnabled( false );
		} else {
			jButtonPrevious.setEnabled( true );
		}
		if ( isBottom ) {
			jButtonNext.setEnabled( false );
		} else {
			jButtonNext.setEnabled( true );
		}
		Chk.wrt( "ImageDisplay0Frame::setBufferedImage string=[" + name + "]" );
		jTextFieldName.setText( name );
		imageDisplay0Panel.setBufferedImage( bufferedImage );
		imageDisplay0Panel.repaint();

		return;
	}

} // end of class ImageDisplay0Frame
