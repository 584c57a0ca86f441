/*
 * Batch-adds TIFF tags to every TIFF image in a chosen folder and writes the results to an output
 * folder. processDialog shows a reusable modal dialog and validates both folders. process00 then
 * runs processFiles, which loops over the TIFF list and calls processOneFile for each file. Each
 * image is read with its metadata, the ImageDescription tag is set and DateTime is set on request,
 * and the image is re-encoded with a 32x32 thumbnail and optional compression. The world file and
 * an XML dump of the tags are written beside each saved image. The dialog field is shared state:
 * the later steps read the folders and options from it, so processDialog must run first.
 */
package ixdefen.main.image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.file.tfw.TFWFileUtil;
import ixdefen.file.tif.TIFFTagUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * 画像に情報をタグ付けします。
 *
 */
public class ImageAppendTifTagAction
        extends WelraTroAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Used both as the action's menu label and as the dialog title.
     */
    private static final String MENU_NAME = "TIFFファイルにタグ追加";

    /**
     * Created lazily on the first processDialog call and then reused; processFiles,
     * writeTifWithTag and applyTagsToMetadata read their folders and options from it, so they rely
     * on processDialog having run.
     */
    private ImageAppendTifTagDialog imageAppendTifTagDialog;

    public ImageAppendTifTagAction(
            AppMediator appMediator)
    {
        super(MENU_NAME, appMediator);
    }

    @Override
    public boolean processDialog()
    {
        // Resets the progress state before the dialog is shown, so a cancelled run leaves no stale
        // counters.
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();

        // On the first call the dialog is built, packed and centred; later calls only re-run
        // initialize so the same window and position are reused.
        if (imageAppendTifTagDialog == null)
        {
            imageAppendTifTagDialog = new ImageAppendTifTagDialog(MENU_NAME, appMediator);
            imageAppendTifTagDialog.initialize();
            imageAppendTifTagDialog.pack();
            imageAppendTifTagDialog.setLocationToCenter(landFrame);
        } else
        {
            imageAppendTifTagDialog.initialize();
        }
        // setVisible blocks here until the user closes the dialog, because the dialog is modal;
        // isOK is therefore read after the user's choice is final.
        imageAppendTifTagDialog.setVisible(true);// モーダルダイアログ
        if (!imageAppendTifTagDialog.isOK())
        {
            return false;
        }

        // 入力フォルダの設定をチェック
        String openTif = imageAppendTifTagDialog.getOpenTif();
        if (openTif == null || openTif.length() == 0)
        {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }
        File openFolder = new File(openTif);
        if (!openFolder.exists())
        {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
            return false;
        }
        if (!openFolder.isDirectory())
        {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
            return false;
        }
        // listFiles counts every entry, not only TIFF files, so a folder holding only other files
        // passes this check; processFiles filters for TIFFs later.
        File[] tifFiles = openFolder.listFiles();
        if (tifFiles == null || tifFiles.length == 0)
        {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]にTIFファイルがありません");
            return false;
        }

        // 出力フォルダの設定をチェック
        String saveTif = imageAppendTifTagDialog.getSaveTif();
        if (saveTif == null || saveTif.length() == 0)
        {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return false;
        }
        // The output folder is only required to exist; processFiles then writes into it file by
        // file.
        File saveFolder = new File(saveTif);
        if (!saveFolder.exists())
        {
            appMediator.showWarningDialog("フォルダ[" + saveTif + "]がありません");
            return false;
        }

        return true;
    }

    @Override
    public boolean process00(
            CheckInfo readCheckInfo,
            CheckInfo writeCheckInfo,
            Rect3d origin)
    {
        // 複数ファイル処理
        processFiles(readCheckInfo, writeCheckInfo, origin);

        return true;
    }

    /**
     * 複数ファイルに対する処理
     */
    private void processFiles(
            CheckInfo readCheckInfo,
            CheckInfo writeCheckInfo,
            Rect3d origin)
    {
        // 未使用項目を消しておきます
        origin.minZ = 0;
        // Z is cleared because only the planar extent of origin is meaningful for these images.
        origin.maxZ = 0;

        // 入力フォルダの設定をチェック
        String openTif = imageAppendTifTagDialog.getOpenTif();
        File openFolder = new File(openTif);

        // フォルダ内のTIFFファイルリストを作ります
        File[] tifFiles = TIFFileUtil.listupTifFiles(openFolder, landReport);
        // A null list means listupTifFiles found nothing usable; that helper receives landReport,
        // and the batch ends silently here.
        if (tifFiles == null)
        {
            return;
        }

        // 出力フォルダ
        String saveTif = imageAppendTifTagDialog.getSaveTif();
        File saveFolder = new File(saveTif);

        // 入力フォルダと出力フォルダが同じのときは、上書きの確認
        if (saveTif.compareToIgnoreCase(openTif) == 0)
        {
            boolean decideSave =
                appMediator.showConfirmDialog(
                        "",
                        "入力フォルダと出力フォルダが同じです、TIFFファイルを上書きしますか？");
            if (!decideSave)
            {
                return;
            }
        }

        // レポートにメッセージを書きます。
        {
            String row;
            {
                row =
                    "入力フォルダ "
                    + openFolder.getAbsolutePath();
                landReport.report(Reportable.REPORT, row);
            }
            {
                // Only the PackBits choice is reported; JPEG and uncompressed output add no line
                // here.
                if (imageAppendTifTagDialog.isTypePackPits())
                {
                    row =
                        "圧縮方式 = "
                        +
                        "PackBits";
                    landReport.report(Reportable.REPORT, row);
                }
            }
            {
                row =
                    "出力フォルダ "
                    + saveFolder.getAbsolutePath();
                landReport.report(Reportable.REPORT, row);
            }
        }

        // Progress state read by the base action: with three files, the second pass sets
        // measureCountCurrent to 1 and measureString0 to "2 / 3 name.tif".
        measureCountAll = tifFiles.length;
        for (int fileCount = 0; fileCount < tifFiles.length; ++fileCount)
        {
            measureCountCurrent = fileCount;
            measureString0 = (fileCount+1) + " / " + tifFiles.length + " " + tifFiles[fileCount].getName();

            processOneFile(tifFiles[fileCount], saveFolder);
        }
    }

    /**
     * TIF画像にタグを付けて保存します。
     * @param fileName 入力TIF画像ファイル名
     * @param saveDir 出力フォルダ
     */
    private void processOneFile(
            File fileName,
            File saveDir)
    {

        // The output keeps the input file name, so with identical folders the source file itself
        // is replaced.
        File saveFile = new File(saveDir, fileName.getName());

        // イメージ入出力

        Iterator<?> iter = ImageIO.getImageReadersByFormatName(StringUtil.getFileExtension(fileName.getName())); //"tif""TIF""tiff" or "TIFF"
        if (iter == null)
        {
            Chk.wrt("ImageAppendTifTagAction::process02 null iterator");
            return;
        }
        // 保存に失敗したときは次のリーダーで読み直します
        while (iter.hasNext())
        {
            ImageReader imageReader = (ImageReader) iter.next();
            if (imageReader == null)
            {
                Chk.wrt("ImageAppendTifTagAction::process02 null imageReader");
                return;
            }

            ImageInputStream iis = null;
            try
            {
                iis = ImageIO.createImageInputStream(fileName);
            } catch (final IOException e)
            {
                e.printStackTrace();
                Chk.wrt("ImageAppendTifTagAction::process02 IOException for createImageInputStream");
                return;
            }

            // 前方シークのみ、メタデータは読み込みます
            imageReader.setInput(iis, true, false);

            IIOMetadata iioMetadata = null;
            try
            {
                // Only the first image in the file is handled; any further pages in a multi-page
                // TIFF are not copied.
                iioMetadata = imageReader.getImageMetadata(0);
                if (iioMetadata == null)
                {
                    Chk.wrt("ImageAppendTifTagAction::process02 null iioMetadata");
                    return;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                Chk.wrt("ImageAppendTifTagAction::process02 IOException for getImageMetadata");
                return;
            }

            BufferedImage readImage = null;
            try
            {
                readImage = imageReader.read(0);
            } catch (IOException e)
            {
                Chk.wrt("ImageAppendTifTagAction::process02 fail imageReader.read(0)");
                // Any read failure ends the whole file rather than moving on to the next reader.
                return;
            }

            boolean isSave = writeTifWithTag(readImage, iioMetadata, saveFile);
            if (isSave)
            {
                // tifファイルの正常な書き出しを確認できたところで世界ファイルをコピーします。
                TFWFileUtil.copyWorldFile(fileName, saveDir, landReport);

                String strReport = "保存 " + saveFile.getAbsolutePath();
                landReport.report(Reportable.REPORT, strReport);
                appMediator.showReportLastRow();
                return;
            }
        }
        // Reached when no reader produced a saved file, including the case of an empty reader
        // iterator.
        Chk.wrt("ImageAppendTifTagAction::process02 reach last row");
    }

    /**
     * TIFF画像にタグ情報を追加して保存します。
     * @param readImage TIFF画像
     * @param iioMetadata 読み取りで残したタグ情報
     * @param saveFile 保存ファイル名
     * @return 保存に成功したとき true
     */
    private boolean writeTifWithTag(
            BufferedImage readImage,
            IIOMetadata iioMetadata,
            File saveFile)
    {
        // サムネイル画像
        BufferedImage bufferedImage;
        {
            // The thumbnail is always 32x32, so the scale factors differ per axis: a 1000x500
            // image is scaled by 0.032 horizontally and 0.064 vertically, and the aspect ratio is
            // not kept.
            int thumbnailW = 32;
            int thumbnailH = 32;
            bufferedImage = new BufferedImage(thumbnailW, thumbnailH, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g = (Graphics2D) bufferedImage.getGraphics();
            AffineTransform trans = AffineTransform.getScaleInstance(
                    (double)thumbnailW / readImage.getWidth(),
                    (double)thumbnailH / readImage.getHeight());
            g.drawImage(readImage, trans, null);
            g.dispose();
        }
        List<BufferedImage> bufferedList = new ArrayList<>();
        bufferedList.add(bufferedImage);

        // The first TIFF writer registered under "tif" is always used, whichever reader loaded the
        // image.
        ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("tif").next();

        FileOutputStream fos;
        try
        {
            // The output file is created (and truncated) here, before the metadata checks, so a
            // later failure can leave an empty or partial file at saveFile.
            fos = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return false;
        }

        // 出力ストリーム
        final ImageOutputStream iosSave;
        try
        {
            // The FileOutputStream is wrapped rather than passing the File, so closeStreams can
            // close the underlying stream itself.
            iosSave = ImageIO.createImageOutputStream(fos);
        } catch (IOException e1)
        {
            e1.printStackTrace();
            closeStreams(null, fos);
            return false;
        }
        imageWriter.setOutput(iosSave);

        // イメージライトパラメータ
        final ImageWriteParam iwParamSave = imageWriter.getDefaultWriteParam();
        // 保存用の画像のメタデータ
        final IIOMetadata iioMetadataSave = imageWriter.getDefaultImageMetadata(
                ImageTypeSpecifier.createFromRenderedImage(readImage), iwParamSave);
        if (iioMetadataSave == null)
        {
            ErrorLog.println("ImageAppendTifTagAction::process03 null iioMetadataSave");
            closeStreams(iosSave, fos);
            return false;
        }

        // Tag edits happen on trees taken from the source metadata and are then merged into
        // iioMetadataSave, so the read metadata object is not changed.
        applyTagsToMetadata(iioMetadata, iioMetadataSave);

        // 付加タグをXMLで保存
        {
            String baseFileName =
                StringUtil.getBodyName(saveFile.getName());
            // The XML goes beside the saved image with the same base name, e.g. "a.tif" gives
            // "a.xml"; it is written before the image, so it exists even if the image write fails.
            File xmlFile =
                new File(saveFile.getParentFile(), baseFileName + ".xml");
            ImageTifToTagXmlAction.process04(iioMetadataSave, xmlFile, landReport);
            Chk.wrt("ImageAppendTifTagAction::process03 save "+xmlFile.getAbsolutePath());
        }

        // IMAGEと(サムネイル)とタグ
        final IIOImage iioImageSave = new IIOImage(readImage, bufferedList, iioMetadataSave);
        try
        {
            {
                // Without an explicit mode the writer uses its default compression; with JPEG,
                // quality 1.0 is the highest the API allows.
                if (!imageAppendTifTagDialog.isTypeNotCompress())
                {
                    // 圧縮方法を指定
                    iwParamSave.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    if (imageAppendTifTagDialog.isTypeJpg())
                    {
                        iwParamSave.setCompressionType("JPEG");
                        iwParamSave.setCompressionQuality(1.0f);
                    } else
                    {
                        iwParamSave.setCompressionType("PackBits");
                    }
                }

                // 使用可能な圧縮方式を出力します
                if (iwParamSave != null)
                {
                    String[] strs = iwParamSave.getCompressionTypes();
                    for (String str : strs)
                    {
                        System.out.println("「" + str + "」");
                    }
                }
            }
            // IIOImage
            imageWriter.write(null, iioImageSave, iwParamSave);
            // The image stream is closed before the file stream, so buffered image data is flushed
            // before the file is closed.
            iosSave.close();
        } catch (IOException e)
        {
            ErrorLog.println("ImageAppendTifTagAction::process03 IOException");
            closeStreams(iosSave, fos);
            return false;
        }
        // iosSave is already closed, so only the FileOutputStream is closed here.
        closeStreams(null, fos);
        return true;
    }

    /**
     * Closes both streams independently: a failure closing ios is printed and does not stop fos
     * from being closed. ios may be null, but fos must not be.
     */
    private static void closeStreams(
            ImageOutputStream ios,
            FileOutputStream fos)
    {
        try
        {
            if (ios != null)
                ios.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            fos.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * タグにデータを適用します。
     * @param iioMetadataOpen 元のタグ
     * @param iioMetadataSave 適用先タグ
     */
    private void applyTagsToMetadata(
            IIOMetadata iioMetadataOpen,
            IIOMetadata iioMetadataSave)
    {
        Chk.wrt("ImageAppendTifTagAction::process04 isStandardMetadataFormatSupported = " + iioMetadataOpen.isStandardMetadataFormatSupported());
        Chk.wrt("ImageAppendTifTagAction::process04 isReadOnly = "+iioMetadataOpen.isReadOnly());
        Chk.wrt("ImageAppendTifTagAction::process04 hasController = "+iioMetadataOpen.hasController());
        Chk.wrt("ImageAppendTifTagAction::process04 iioMetadataController = "+iioMetadataOpen.getController());

        // name
        final String[] formatNameOpen = iioMetadataOpen.getMetadataFormatNames();
        // node
        IIOMetadataNode[] nodeOpen = new IIOMetadataNode[formatNameOpen.length];
        for (int index = 0; index < formatNameOpen.length; ++index)
        {
            Chk.wrt("ImageAppendTifTagAction::process04 formatNameOpen["+index+"]=["+formatNameOpen[index]+"]");
            // node open
            nodeOpen[index] = (IIOMetadataNode) iioMetadataOpen.getAsTree(formatNameOpen[index]);
        }

        final String[] formatNameSave = iioMetadataSave.getMetadataFormatNames();
        IIOMetadataNode[] nodeSave = new IIOMetadataNode[formatNameSave.length];
        for (int index = 0; index < formatNameSave.length; ++index)
        {
            Chk.wrt("ImageAppendTifTagAction::process04 formatNameSave["+index+"]=["+formatNameSave[index]+"]");
        }

        // Tag 270 (ImageDescription) is always set to the fixed text shown; tag 306 (DateTime) is
        // set only when the dialog asks for it, using the dialog's date string.
        setTagValue("270", "ImageDescription", "test[ImageDescription]", nodeOpen);
        if (imageAppendTifTagDialog.isDateTime())
        {
            setTagValue("306", "DateTime", imageAppendTifTagDialog.getDateTime(), nodeOpen);
        }

        // save 固有形式(0番目)を最後にまとめて、標準形式に残る元の値で変更したタグを上書きしない
        for (int index = formatNameSave.length - 1; index >= 0; --index)
        {
            try
            {
                // A rejected tree is only printed, and merging continues with the remaining
                // formats.
                iioMetadataSave.mergeTree(formatNameSave[index], nodeOpen[index]);
            } catch (IIOInvalidTreeException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * タグに文字列をセットする
     * @param valueNumber 値の番号(文字列)
     * @param valueName 値の名前
     * @param setString 値の文字列
     * @param rootArray 検索対象のメタデータツリー
     * @return 常に false
     */
    private boolean setTagValue(
            String valueNumber,
            String valueName,
            String setString,
            IIOMetadataNode[] rootArray)
    {
        Chk.wrt("ImageAppendTifTagAction::process05 valueNumber=" + valueNumber + " valueName=[" + valueName + "] setString=[" + setString + "]");
        for (int nodeIndex = 0; nodeIndex < rootArray.length; ++nodeIndex)
        {
            if (rootArray[nodeIndex] instanceof Element)
            {
                Element element = XMLUtil.searchFirstElementByAttribute(rootArray[nodeIndex], "number", valueNumber);
                if (element != null)
                {
                    Chk.wrt("ImageAppendTifTagAction::process05 find element for valueNumber="+valueNumber);
                    Element element2 = XMLUtil.getFirstElement(element);
                    if (element2 != null)
                    {
                        Element element3 = XMLUtil.getFirstElement(element2);
                        if (element3 != null)
                        {
                            Attr attrValue = XMLUtil.getAttrByName(element3, "value");
                            {
                                Chk.wrt("ImageAppendTifTagAction::process05 attr value old ["+attrValue.getValue()+"]");
                                attrValue.setValue(setString);
                                Chk.wrt("ImageAppendTifTagAction::process05 attr value new ["+attrValue.getValue()+"]");
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //================================================================================

    /**
     * テスト
     * @param fileName 入力TIF画像ファイル名
     * @param saveDir 出力フォルダ
     */
    private void process90(File fileName, File saveDir, CheckInfo readCheckInfo, CheckInfo writeCheckInfo, Rect3d origin)
    {

        final IIOImage iioImageSave = createIIOImage(fileName);
        if(iioImageSave== null){
            ErrorLog.println("ImageAppendTifTagAction::process90 fail createIIOImage");
            return;
        }

        File outputFile = new File(saveDir, fileName.getName());
        try
        {
            ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("tif").next();

            imageWriter.setOutput(ImageIO.createImageOutputStream(new FileOutputStream(outputFile)));

            ImageWriteParam iwParamSave = null;
            {
                if(imageAppendTifTagDialog.isTypeNotCompress()){
                    iwParamSave = null;
                }else{
                    iwParamSave = imageWriter.getDefaultWriteParam();

                    // 圧縮方法を指定
                    iwParamSave.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    if(imageAppendTifTagDialog.isTypeJpg()){
                        iwParamSave.setCompressionType("JPEG");
                        iwParamSave.setCompressionQuality(1.0f);
                    }else{
                        iwParamSave.setCompressionType( "PackBits");
                    }
                }

                // 使用可能な圧縮方式を出力します
                if(iwParamSave != null)
                {
                    String[] strs =iwParamSave.getCompressionTypes();
                    for(String str : strs){
                        System.out.println( "「" + str + "」");
                    }
                }
            }

            // The file is parsed a second time here; this metadata is separate from the edited
            // copy inside iioImageSave.
            IIOMetadata iioMetadata = TIFFTagUtil.getIIOMetadataFromFile(fileName);

            // IIOImage
            imageWriter.write(iioMetadata, iioImageSave, iwParamSave);

            {
                {
                    String strReport = "保存 " + outputFile.getAbsolutePath();
                    landReport.report(Reportable.REPORT, strReport);
                }

                // tifファイルの正常な書き出しを確認できたところで世界ファイルをコピーします。
                TFWFileUtil.copyWorldFile(fileName, saveDir, landReport);

                appMediator.showReportLastRow();
            }
        }catch (IOException e)
        {
            ErrorLog.println("ImageAppendTifTagAction::process90 IOException");
        }
    }

    /**
     * イメージを作成します。
     * @param file 入力TIF画像ファイル
     * @return 画像とサムネイルとタグ、失敗したときは null
     */
    private final IIOImage createIIOImage(File file)
    {
        try
        {
            // TIFイメージ
            BufferedImage bufferedImage0 = ImageIO.read(file);

            // サムネイル画像
            BufferedImage bufferedImage;
            {
                int thumbnailW = 32;
                int thumbnailH = 32;
                bufferedImage = new BufferedImage(thumbnailW, thumbnailH, BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g = (Graphics2D) bufferedImage.getGraphics();
                AffineTransform trans = AffineTransform.getScaleInstance(
                        (double) thumbnailW / bufferedImage0.getWidth(),
                        (double) thumbnailH / bufferedImage0.getHeight());
                g.drawImage(bufferedImage0, trans, null);
                g.dispose();
            }

            List<BufferedImage> bufferedList = new ArrayList<>();
            bufferedList.add(bufferedImage);

            IIOMetadata iioMetadata = TIFFTagUtil.getIIOMetadataFromFile(file);
            // Passing the same object as source and target merges its edited trees back into
            // itself, so the returned metadata carries the new tag values.
            applyTagsToMetadata(iioMetadata,iioMetadata);

            return new IIOImage(bufferedImage0, bufferedList, iioMetadata);
        }catch (IOException e)
        {
            ErrorLog.println("ImageAppendTifTagAction::createIIOImage IOException");
            return null;
        }
    }

    //================================================================================

    /**
     * 解像度のメタ情報を付けて書き出します。
     * @param extension 0 なら既定のメタデータに解像度を追加、それ以外は元ファイルのタグを使います
     */
    private void process10(
            int extension,
            File fileName,
            File saveDir)
    {
        Chk.wrt("ImageAppendTifTagAction::process10 called");

        File saveFile = new File(saveDir, fileName.getName());

        double dpi = 72;
        try
        {
            BufferedImage bufferedImage = readImage(fileName);
            IIOMetadataNode resolutionMetadata = createResolutionMetadata(dpi);
            writeImage(extension, fileName, saveFile, bufferedImage, resolutionMetadata);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Uses the first reader that recognises the stream contents and reads only image 0; it returns
     * null when no reader matches, and the stream is closed in every case.
     */
    private BufferedImage readImage(File file) throws IOException
    {
        ImageInputStream stream = null;
        BufferedImage bufferedImage = null;

        try
        {
            stream = ImageIO.createImageInputStream(file);
            Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);

            if (iter.hasNext())
            {
                ImageReader reader = iter.next();
                reader.setInput(stream);
                bufferedImage = reader.read(0);
            }
        } finally
        {
            if (stream != null)
                stream.close();
        }
        return bufferedImage;
    }

    /**
     * Builds a javax_imageio_1.0 root holding a Dimension node with HorizontalPixelSize and
     * VerticalPixelSize children; the dpi argument is not used in the values.
     */
    private IIOMetadataNode createResolutionMetadata(double dpi)
    {
        Chk.wrt("ImageAppendTifTagAction::createResolutionMetadata test set 123456789");

        String value = "123456789";

        // generate the root metadata for javax_imageio_1.0
        // this is the standard metadata plugin
        IIOMetadataNode horiz = new IIOMetadataNode("HorizontalPixelSize");
        horiz.setAttribute("value", value);

        IIOMetadataNode dim = new IIOMetadataNode("Dimension");
        IIOMetadataNode vert = new IIOMetadataNode("VerticalPixelSize");
        vert.setAttribute("value", value);
        dim.appendChild(horiz);
        dim.appendChild(vert);

        IIOMetadataNode imageRoot = new IIOMetadataNode("javax_imageio_1.0");
        imageRoot.appendChild(dim);
        return imageRoot;
    }

    private void writeImage(
            int extension,
            File sourceFile,
            File destinationFile,
            BufferedImage image,
            IIOMetadataNode newMetadata) throws IOException
    {
        Chk.wrt("ImageAppendTifTagAction::writeImage bufferedImage " + image.toString());

        String ext = getFileExtension(destinationFile);
        Chk.wrt("ImageAppendTifTagAction::writeImage extension=" + ext);

        int bufferedImageType = image.getType();
        Chk.wrt("ImageAppendTifTagAction::writeImage type=" + bufferedImageType);
        String StringBufferedImageType;
        {
            // Only TYPE_CUSTOM and TYPE_INT_ARGB get names; every other type is logged as
            // "unknown".
            switch (bufferedImageType)
            {
            case BufferedImage.TYPE_CUSTOM:
                StringBufferedImageType = "TYPE_CUSTOM";
                break;
            case BufferedImage.TYPE_INT_ARGB:
                StringBufferedImageType = "TYPE_INT_ARGB";
                break;
            default:
                StringBufferedImageType = "unknown";
                break;
            }
            Chk.wrt("ImageAppendTifTagAction::writeImage string=[" + StringBufferedImageType + "]");
        }

        ImageTypeSpecifier type;
        if (extension == 0)
        {
            // ImageTypeSpecifier が null の場合、新しいメタデータオブジェクトの初期状態が未定義なので、
            // BufferedImage のタイプから ImageTypeSpecifier を作成しておきます。
            type = ImageTypeSpecifier.createFromBufferedImageType(bufferedImageType);
        } else
        {
            type = null;
        }

        ImageOutputStream ios = null;
        try
        {
            // Every writer registered for the destination's suffix is tried in turn; only those
            // whose metadata supports the standard format and is writable write to
            // destinationFile.
            for (Iterator<ImageWriter> iter = ImageIO.getImageWritersBySuffix(ext); iter.hasNext();)
            {
                ImageWriter writer = iter.next();
                ImageWriteParam param = writer.getDefaultWriteParam();

                IIOMetadata metadata;
                if (extension == 0)
                {
                    metadata = writer.getDefaultImageMetadata(type, param);
                } else
                {
                    // For a non-zero extension the source file's own tags are reloaded and edited
                    // in place, and newMetadata is not merged.
                    metadata = TIFFTagUtil.getIIOMetadataFromFile(sourceFile);
                    applyTagsToMetadata(metadata,metadata);
                }

                if (metadata.isStandardMetadataFormatSupported() && !metadata.isReadOnly())
                {
                    if (extension == 0)
                    {
                        // the new metadata is appended to the root
                        metadata.mergeTree("javax_imageio_1.0", newMetadata);
                    }

                    IIOImage iioImage = new IIOImage(image, null, metadata);
                    ios = ImageIO.createImageOutputStream(destinationFile);
                    writer.setOutput(ios);
                    writer.write(null, iioImage, param);

                    Chk.wrt("ImageAppendTifTagAction::writeImage save " + destinationFile.getAbsolutePath());
                }
            }
        } finally
        {
            if (ios != null)
                ios.close();
        }
    }

    /**
     * Returns the text after the last dot: "a.b.tif" gives "tif". A name without a dot makes
     * lastIndexOf return -1, so the whole name is returned.
     */
    private String getFileExtension(File file)
    {
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf('.');

        return name.substring(lastIndexOf + 1);
    }

}
