/*
 * Menu action that rewrites every TIFF in an input folder into an output folder using JPEG,
 * PackBits or no compression, keeping each file's TIFF tags and copying its world file.
 * processDialog shows a reused dialog and validates both folders, and returning false cancels the
 * run. process00 then runs process01, which lists the TIFFs, asks before overwriting when the two
 * folders match, reports the settings and calls process02 for each file while updating the
 * inherited progress fields. process02 reads pixels and tags through createIIOImage, writes them
 * with an ImageIO TIFF writer and reports the sizes before and after; a failure on one file is
 * logged and the loop moves on.
 */
package ixdefen.main.image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.file.tfw.TFWFileUtil;
import ixdefen.file.tif.TIFFTagUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * 入力フォルダ内のTIFFファイルを圧縮して出力フォルダに保存する
 */
public class ImageCompressTifAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME="TIFFファイルを圧縮";
	
	/**
	 * Created on first use and reused afterwards; process01 reads the folders and the compression
	 * choice from it, so processDialog must have run first.
	 */
	private ImageCompressTifDialog imageCompressTifDialog;
	
	//　コンストラクタ
	public ImageCompressTifAction(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}
	
	//--------------------------------------------------------------
	@Override
	public boolean processDialog()
	{
		super.measureInitialize();
		// ダイアログを表示する
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first display packs and centres the dialog, and later calls just reinitialize
		// it.
		if(imageCompressTifDialog == null)
		{
			imageCompressTifDialog = new ImageCompressTifDialog(MENU_NAME, appMediator);
			imageCompressTifDialog.initialize();
			imageCompressTifDialog.pack();
			imageCompressTifDialog.setLocationToCenter(landFrame);
		}
		else
		{
			imageCompressTifDialog.initialize();
		}
		imageCompressTifDialog.setVisible(true);
		if(!imageCompressTifDialog.isOK()) return false;
		
		// 入力フォルダが存在するかチェック
		String openTif = imageCompressTifDialog.getOpenTif();
		if(openTif == null || openTif.length() == 0)
		{
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		else
		{
			File folder = new File(openTif);
			if(!folder.exists())
			{
				appMediator.showWarningDialog("フォルダ["+openTif+"]"+"がありません");
				return false;
			}
			else
			{
				if(!folder.isDirectory())
				{
					appMediator.showWarningDialog("フォルダ["+openTif+"]"+"はフォルダではありません");
					return false;
				}
				else
				{
					// フォルダ内にTIFファイルがあるかチェック
					File[] tifArray = folder.listFiles();
					// Any entry satisfies this check, including non-TIFF files or subfolders; TIFF
					// filtering happens later in process01.
					if(tifArray == null || tifArray.length == 0)
					{
						appMediator.showWarningDialog("フォルダ["+openTif+"]"+"にTIFファイルがありません");
						return false;
					}
				}
			}
		}
		// 出力フォルダが存在するかチェック
		String saveTif = imageCompressTifDialog.getSaveTif();
		if(saveTif == null || saveTif.length() == 0)
		{
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		else
		{
			// Only existence is checked for the output path here.
			File folder = new File(saveTif);
			if(!folder.exists())
			{
				appMediator.showWarningDialog("フォルダ["+saveTif+"]"+"がありません");
				return false;
			}
		}
		
		return true;
	}
	
	//--------------------------------------------------------------
	@Override
	public boolean process00(CheckInfo ixdeFenInfo, CheckInfo ixdeFenInfo2, Rect3d landRangeLimit3d)
	{
		process01(ixdeFenInfo, ixdeFenInfo2, landRangeLimit3d);
		return true;
	}
	
	//--------------------------------------------------------------
	private void process01(CheckInfo ixdeFenInfo, CheckInfo ixdeFenInfo2, Rect3d landRangeLimit3d)
	{
		// Zeroes the Z bounds of the range object passed in by the caller; no other field of it is
		// changed here.
		landRangeLimit3d.minZ = 0;
		landRangeLimit3d.maxZ = 0;
		
		// 入力フォルダ内のTIFFファイルを処理する
		String openTif = imageCompressTifDialog.getOpenTif();
		File folder = new File(openTif);
		File[] tifArray = TIFFileUtil.listupTifFiles(folder, landReport);
		// A null list ends the run without any further report from this method.
		if(tifArray == null) return;
		
		String saveTif = imageCompressTifDialog.getSaveTif();
		File saveFolder = new File(saveTif);
		// This compares the two path strings ignoring case, so /data/Tif and /data/tif count as
		// the same folder, and the confirmation dialog lets the user abort before any file is
		// written.
		if(saveTif.compareToIgnoreCase(openTif) == 0)
		{
			if(!appMediator.showConfirmDialog("", "入力フォルダと出力フォルダが同じです、TIFFファイルを上書きしますか？"))
				return;
		}
		
		landReport.report(Reportable.REPORT, "入力フォルダ "+folder.getAbsolutePath());
		if(imageCompressTifDialog.isTypeJpg())
			landReport.report(Reportable.REPORT, "圧縮方式 = JPEG");
		if(imageCompressTifDialog.isTypePackPits())
			landReport.report(Reportable.REPORT, "圧縮方式 = PackBits");
		if(imageCompressTifDialog.isTypeNotCompress())
			landReport.report(Reportable.REPORT, "圧縮なし");
		landReport.report(Reportable.REPORT, "出力フォルダ "+saveFolder.getAbsolutePath());
		// 進捗表示用
		measureCountAll = tifArray.length;
		for(int i = 0; i < tifArray.length; i++)
		{
			File tifSrc = tifArray[i];
			// 進捗表示
			measureCountCurrent = i;
			// measureCountCurrent holds the zero-based index before the file is processed, while
			// the text is one-based; for example, i = 2 of 10 files shows "3 / 10".
			measureString0 = (i+1) + " / " + tifArray.length + " "+ tifSrc.getName();
			// TIFファイル単位で処理
			process02(tifSrc, saveFolder, ixdeFenInfo, ixdeFenInfo2, landRangeLimit3d);
		}
	}
	
	private void process02(File tifSrc, File tifDstFolder, CheckInfo ixdeFenInfo, CheckInfo ixdeFenInfo2, Rect3d landRangeLimit3d)
	{
		long tifSrcSize = tifSrc.length();
		
		IIOImage iioImage = null;
        try 
        {
        	// TIFFファイルに含まれているTIFFタグ(メタデータ)を読み込む
            iioImage = createIIOImage(tifSrc);
        } catch (IOException e) 
        {
			e.printStackTrace();
			ErrorLog.println("ImageCompressTifAction::process02 fail createIIOImage");
			// A file whose image or tags cannot be read is skipped, and the loop in process01
			// continues with the next one.
			return;
        }
        // createIIOImage has already loaded the whole image and its tags into memory before
        // FileOutputStream below opens the destination and truncates it, which matters when the
        // input and output folders are the same.
        File tifDst = new File(tifDstFolder, tifSrc.getName());
        try 
        {
            // Takes the first writer registered for the "tif" format name, and Iterator.next
            // throws NoSuchElementException if none is available.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("tif").next();
            FileOutputStream fileOut = new FileOutputStream(tifDst);
            writer.setOutput(ImageIO.createImageOutputStream(fileOut));
            
            ImageWriteParam param = null;
            // A null param makes the writer fall back to its own default settings.
            if(imageCompressTifDialog.isTypeNotCompress())
            {
            	param = null;
            }
            else
            {
	        	param = writer.getDefaultWriteParam();
	            // MODE_EXPLICITに設定しないと圧縮モードを指定は出来ない
	        	param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	            // 圧縮方式を選択
	            if(imageCompressTifDialog.isTypeJpg())
	            {
	            	param.setCompressionType("JPEG");
	            	// JPEG画質100
	            	param.setCompressionQuality(1.0f);
	            }
	            else
	            {
	            	param.setCompressionType("PackBits");
	            }
            }
            
            // サポートしている圧縮方式一覧
            if(param != null)
            {
	            // The supported names go only to standard output, not to the report.
	            String[] compressionTypeArray = param.getCompressionTypes();
	            for (String type : compressionTypeArray) 
	            {
	                System.out.println("「" + type + "」");
	            }
            }
            
            // ImageIO needs prepareWriteSequence before writeToSequence and endWriteSequence after
            // it; the null argument passes no stream metadata.
            writer.prepareWriteSequence(null);
            writer.writeToSequence(iioImage, param);
            writer.endWriteSequence();
            // 書き出し用ストリームの内容をファイルへ出し切る
            ((ImageOutputStream) writer.getOutput()).close();
            // The image stream is closed first, then the FileOutputStream underneath it.
            fileOut.close();
            landReport.report(Reportable.REPORT, "保存 "+tifDst.getAbsolutePath());
            // The world file is copied into the destination folder only after the image has been
            // written without an exception.
            TFWFileUtil.copyWorldFile(tifSrc, tifDstFolder, landReport);
            
            long tifDstSize = tifDst.length();
            landReport.report(Reportable.REPORT, " 変換前のサイズ（バイト） = " + Fmt.insertComma(tifSrcSize));
            landReport.report(Reportable.REPORT, " 変換後のサイズ（バイト） = " + Fmt.insertComma(tifDstSize));
            appMediator.showReportLastRow();
        } 
        catch (IOException e) 
        {
			// A write failure is logged without a stack trace, and process01 goes on to the next
			// file.
			ErrorLog.println("ImageCompressTifAction::process02 IOException");
        }
	}
	
	/**
	 * TIFファイルに含まれているTIFFタグ(メタデータ)を読み込む。<br>
	 * IIOImageを生成するにはサムネイルも必要、今回は32画素四方をつくる
	 * 
	 * @param file ファイル
	 * @return IIOImage
	 * @throws IOException
	 */
    private static final IIOImage createIIOImage(File file) throws IOException
    {
        BufferedImage inputImage = ImageIO.read(file);
        // 今回はサムネイルも必要、とりあえず32画素四方をつくる
        BufferedImage tnImage = new BufferedImage(32, 32, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2d = (Graphics2D)(tnImage.getGraphics());
        // The scale factors fit the whole image into 32 by 32, so a 2000 by 1000 image gives 0.016
        // horizontally and 0.032 vertically.
        double tnZoomRateX = 32.0 / inputImage.getWidth();
        double tnZoomRateY = 32.0 / inputImage.getHeight();
        AffineTransform transform = AffineTransform.getScaleInstance(tnZoomRateX, tnZoomRateY);
        g2d.drawImage(inputImage, transform, null);
        g2d.dispose();
        List<BufferedImage> tnImages = new ArrayList<>();
        tnImages.add(tnImage);
        
        // The tags are read from the same file separately and attached to the IIOImage, so the
        // writer receives the source's TIFF tags together with the pixels and thumbnail.
        IIOMetadata metadata = TIFFTagUtil.getIIOMetadataFromFile(file);
        return new IIOImage(inputImage, tnImages, metadata);
    }
}
