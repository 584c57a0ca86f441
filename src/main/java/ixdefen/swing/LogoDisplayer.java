/*
 * Shows a borderless frame that holds an image read from a file, centered on the screen. If the
 * file is missing, unreadable or not a decodable image, the constructor returns early and the
 * frame is never titled, filled or shown. Otherwise the image is stored before an inner panel is
 * built, because the panel takes its preferred size from that image and paints it over a black
 * background. close hides the frame and drops the image reference.
 */
package ixdefen.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import ixdefen.util.ErrorLog;

/**
 * 画像リソースロゴを表示するフレーム
 * システムが提供する一般フレームの場合、最大化を押すとカヴァーできなくなるので、
 * そのようにはしない。
 */
//------------------------------
public class LogoDisplayer extends JFrame{
//------------------------------

  private static final int DEFAULT_SIZE = 700;

  /**
   * Shared with ImagePanel, which reads it both for its preferred size and on every paint.
   */
  private BufferedImage bufferedImage;

  private JMenuItem printItem, copyItem, closeItem;

  //------------------------------------------------------------------
  public LogoDisplayer(String imageFullFileName, String title){
  //------------------------------------------------------------------
    File file = new File(imageFullFileName);
    // A missing file returns silently without a log entry, leaving an empty frame that is not
    // shown.
    if(!file.exists()){
      return;
    }

    BufferedImage image = null;
    try{
      image=ImageIO.read(file);
    } catch(IOException e){
      ErrorLog.println("LogoDisplayer::createDataSet fail read "+file.getAbsolutePath());
      return;
    }
    // ImageIO.read returns null, without throwing, when no installed reader recognizes the file's
    // format.
    if(image==null){
      ErrorLog.println("LogoDisplayer::LogoDisplayer null bufferedImage "+file.getAbsolutePath());
      return;
    }
    // This must be set before ImagePanel is created, because ImagePanel's constructor calls
    // bufferedImage.getWidth and getHeight.
    bufferedImage = image;

    setTitle(title);

    final int imageWidth  = image.getWidth();
    final int imageHeight = image.getHeight();

    // メインコンポーネントを配置
    ImagePanel imagePanel = new ImagePanel();

    // ビューポートサイズ
    final int defaultWidth  = imageWidth  > DEFAULT_SIZE ? DEFAULT_SIZE : imageWidth;
    final int defaultHeight = imageHeight > DEFAULT_SIZE ? DEFAULT_SIZE : imageHeight;
    final Dimension viewportSize = new Dimension(defaultWidth, defaultHeight);

    // This must come before pack, because an undecorated state can't be changed once the frame is
    // displayable.
    setUndecorated(true);

    getContentPane().add(imagePanel);

    // pack sizes the frame to the panel's preferred size, which is the full image size.
    pack();
    // A null argument centers the frame on the screen.
    setLocationRelativeTo(null);

    setVisible(true);

  }
  //---------------
  public void close(){
  //---------------
    setVisible(false);
    // The frame is only hidden, not disposed, and the image reference is dropped so its memory can
    // be reclaimed.
    bufferedImage = null;
  }

  //--------------------------------------------------------------
  private class ImagePanel extends JPanel{
  //--------------------------------------------------------------
    //----------------------------------------------------------------------------
    private ImagePanel(){  // ロゴ画像の大きさに合わせる
    //----------------------------------------------------------------------------
      setPreferredSize(new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight()));
    }
    //---------------------------------------
    public void paint(Graphics g){
    //---------------------------------------
      g.setColor(Color.black);
      // The black fill covers any panel area beyond the image. The image is drawn unscaled at the
      // top-left corner.
      g.fillRect(0,0,getSize().width,getSize().height);
      g.drawImage(bufferedImage, 0, 0, this);
    }
  //---------------------------
  }//// End of ImagePanel:
  //---------------------------

//---------------------------
}//// End of LogoDisplayer:
//---------------------------
