/*
 * Runs a GeoTIFF inspection from a menu item: a reusable dialog collects paths, then a background
 * thread writes several optional reports over the TIFF files listed in one folder. process01
 * drives the sequence: a CSV of fixed embedded tags, CSVs of the necessary and selected tag sets,
 * a CSV whose columns come from a settings CSV matched against image metadata trees, and per-image
 * XML dumps of that metadata. The progress fields inherited from MeasurableAction are updated
 * inside the long loops, and this action is also handed to the monitor spawned when the run
 * starts. measureProcessDone is set when the run ends.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.file.csv.CSVData;
import ixdefen.file.tif.TIFFTagUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Menu action whose dialog instance, output paths and progress fields are all held per action
 * object, so one run at a time shares them.
 */
class DeliveryCheckGeoTiff0Action extends MeasurableAction
{
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME = "GeoTiffの検査";

    private static final int TAG_NUMBER_DCM = 99999;
    /**
     * Seven tag numbers read by process31, in the same order as the seven columns after the file
     * name in its hard-coded header row.
     */
    public static final int[] TAG_NUMBER_ENBEDDED = {40091,40095,40093,36868,272,40094,40092};

    /**
     * Name of the single element that wraps every metadata tree in each XML file written by
     * process93.
     */
    private static final String XML_ROOT_STRING = "TIFF_TAG_INFORMATION";

    /**
     * Spaces added per nesting level in the XML output; also the indent of each top-level metadata
     * tree.
     */
    private static final int INDENT_COUNT = 4;

    private static final String ATTRIBUTE_NAME_NAME = "name";
    /**
     * Attribute whose text is taken as the value once process23 finds an element by its name
     * attribute.
     */
    private static final String ATTRIBUTE_NAME_VALUE = "value";

    /**
     * Passed to TIFFTagUtil.getNecessaryTagString as its separator argument for both tag-based CSV
     * outputs.
     */
    private static final String SEPARATOR = " ";

    private DeliveryCheckFrame deliveryCheckFrame;

    /**
     * The same frame object as deliveryCheckFrame, kept under the Reportable type for the utility
     * calls that take a reporter.
     */
    private Reportable reportable;

    /**
     * Created on the first action and reused afterwards; every process method reads its paths from
     * it, so it must exist before spawn runs.
     */
    private DeliveryCheckGeoTiff0Dialog deliveryCheckGeoTiff0Dialog;

    /**
     * The menu label gets a trailing ellipsis because a dialog opens before any work starts.
     */
    DeliveryCheckGeoTiff0Action(final DeliveryCheckFrame deliveryCheckFrame)
    {
        super(MENU_NAME + "...");

        this.deliveryCheckFrame = deliveryCheckFrame;
        this.reportable = deliveryCheckFrame;
    }

    /**
     * Resets the measurement state, shows the dialog, and reads isOK once setVisible returns; only
     * an OK result starts the background work.
     */
    public void actionPerformed(final ActionEvent e)
    {
        super.measureInitialize();

        // The first call builds, packs and centres the dialog; later calls only reinitialize it,
        // so its size and position are kept.
        if (this.deliveryCheckGeoTiff0Dialog == null)
        {
            this.deliveryCheckGeoTiff0Dialog = new DeliveryCheckGeoTiff0Dialog(
                                                                              MENU_NAME,
                                                                              this.deliveryCheckFrame);
            this.deliveryCheckGeoTiff0Dialog.initialize();
            this.deliveryCheckGeoTiff0Dialog.pack();
            this.deliveryCheckGeoTiff0Dialog
                                            .setLocationToCenter(this.deliveryCheckFrame);

        }
        else
        {
            this.deliveryCheckGeoTiff0Dialog.initialize();
        }

        this.deliveryCheckGeoTiff0Dialog.setVisible(true);

        if (!this.deliveryCheckGeoTiff0Dialog.isOK()) return;

        this.spawn();
    }

    /**
     * Moves the file work off the event thread so the dialog and frame stay responsive while many
     * TIFF files are read.
     */
    private void spawn()
    {
        final Runnable r = new Runnable()
        {
            public void run()
            {
                process00();
            }
        };
        new Thread(r).start();
    }

    /**
     * Starts the progress monitor for this action, then runs the whole job; an OutOfMemoryError is
     * caught, a collection is requested and the user is warned.
     */
    private void process00()
    {
        try
        {
            new MonitorMulti(this, MENU_NAME).spawn(this.deliveryCheckFrame);

            this.process01();
        }
        catch (final OutOfMemoryError e)
        {
            e.printStackTrace();

            System.gc();

            this.deliveryCheckFrame.warinig("メモリ不足で処理を中断しました");

            return;
        }
        finally
        {
            // Set in finally so completion is flagged whether the job ends normally, through the
            // caught error, or through any other throwable.
            this.measureProcessDone = true;
        }
    }

    /**
     * Runs the outputs in a fixed order; each CSV step is skipped when its dialog path is null or
     * empty, and the first three steps list the folder themselves, so a missing folder produces
     * their warnings before this method's own check.
     */
    private void process01()
    {
        this.deliveryCheckFrame.report("");
        String path;

        this.deliveryCheckFrame.report(MENU_NAME + " 開始");

        // ファイル単体の内容情報のCSVの出力処理
        String saveCsv3 = this.deliveryCheckGeoTiff0Dialog.getSaveCsv3();

        if (saveCsv3 != null && saveCsv3.length() > 0)
        {
            path = StringUtil.appendExtension(saveCsv3, "csv", true);

            this.process30(new File(path));
        }

        // 必須のタグ情報のCSVの出力処理
        saveCsv3 = this.deliveryCheckGeoTiff0Dialog.getSaveCsv0();

        if (saveCsv3 != null && saveCsv3.length() > 0)
        {
            final String[] TAG_NAME = TIFFTagUtil.TAG_NAME_NESSESARY;
            final int[] TAG_CODE = TIFFTagUtil.getNessesaryTagNumber();

            path = StringUtil.appendExtension(saveCsv3, "csv", true);

            this.process10(TAG_NAME, TAG_CODE, new File(path));
        }

        // 選択のタグ情報のCSVの出力処理
        saveCsv3 = this.deliveryCheckGeoTiff0Dialog.getSaveCsv1();

        if (saveCsv3 != null && saveCsv3.length() > 0)
        {
            final String[] TAG_NAME = TIFFTagUtil.TGG_NAME_SELECT;
            final int[] TAG_CODE = TIFFTagUtil.TAG_CODE_SELECT;

            path = StringUtil.appendExtension(saveCsv3, "csv", true);

            this.process10(TAG_NAME, TAG_CODE, new File(path));
        }

        // TIFが格納されているフォルダからtifファイルのリストを取得
        final String open0 = this.deliveryCheckGeoTiff0Dialog.getOpenTif();
        final File dir = new File(open0);

        // A missing folder ends the run here, after the first three CSVs have been attempted but
        // before the settings-CSV and XML outputs.
        if (!dir.exists())
        {
            this.deliveryCheckFrame.report(Reportable.WARNING,
                                           "GeoTiffファイルのフォルダ「"
                                                                  + dir.getAbsolutePath()
                                                                  + "がありません");
            return;
        }
        final File[] files = TIFFileUtil.listupTifFiles(dir, this.reportable);

        // Only a null list is treated as "no files"; an empty array passes on and yields a
        // header-only settings CSV and no XML files.
        if (files == null)
        {
            this.deliveryCheckFrame.report(Reportable.WARNING,
                                           "tifファイルが「"
                                                                  + dir.getAbsolutePath()
                                                                  + "にありません");
            return;
        }

        // 設定CSVの内容によるCSV(出力)の情報取り出し
        this.process20(files);

        // XMLでの出力
        final String saveXml = this.deliveryCheckGeoTiff0Dialog.getSaveXml();

        // The XML path is treated as an existing folder that receives one file per image, not as a
        // single output file.
        if (saveXml != null && saveXml.length() > 0)
        {
            this.process90(files, new File(saveXml));
        }

        this.deliveryCheckFrame.report(MENU_NAME + " 終了");
    }

    /**
     * Opens the target file, lets process11 write the table, then closes it and reports success;
     * only a failure to open the file is caught and shown as a warning.
     */
    private void process10(final String[] TAGNAME, final int[] TAG_CODE, final File file)
    {
        FileOutputStream output = null;
        BufferedOutputStream bufferedOutputStream = null;
        PrintStream printStream = null;

        try
        {
            output = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(output);
            printStream = new PrintStream(bufferedOutputStream);

            this.process11(TAGNAME, TAG_CODE, printStream);

            printStream.close();

            this.deliveryCheckFrame.report(Reportable.GOODNEWS,
                                           file.getAbsolutePath() + "を保存しました");
        }
        catch (final java.io.FileNotFoundException e)
        {
            this.deliveryCheckFrame.warinig(file.getAbsolutePath()
                                                                  + "を保存のために開くことができません");
        }
    }

    /**
     * Lists the TIFF folder again and writes one header row of tag names and one row per file;
     * TAGNAME and TAG_CODE are expected to be parallel, so each value column lines up with its
     * name.
     */
    private void process11(final String[] TAGNAME, final int[] TAG_CODE,
                           final PrintStream printStream)
    {
        // TIFが格納されているフォルダからtifファイルのリストを取得
        final String open0 = this.deliveryCheckGeoTiff0Dialog.getOpenTif();
        final File body = new File(open0);
        File[] files;

        if (!body.exists())
        {
            this.deliveryCheckFrame.report(Reportable.WARNING,
                                           "GeoTiffファイルのフォルダ「"
                                                                  + body.getAbsolutePath()
                                                                  + "がありません");
            return;
        }
        files = TIFFileUtil.listupTifFiles(body, this.reportable);

        if (files == null)
        {
            this.deliveryCheckFrame.report(Reportable.WARNING,
                                           "tifファイルが「"
                                                                  + body.getAbsolutePath()
                                                                  + "にありません");
            return;
        }

        // タイトル行の出力
        String s = "FileName";

        printStream.print("FileName");

        for (int i = 0; i < TAGNAME.length; ++i)
        {
            printStream.print("," + TAGNAME[i]);

            s += ("," + TAGNAME[i]);
        }

        printStream.println();

        // データ行の出力
        String[] tagValue;

        // Each value is preceded by a comma and a null entry leaves an empty cell, so values ["1",
        // null, "3"] for a.tif give the row "a.tif,1,,3".
        for (int i = 0; i < files.length; ++i)
        {
            printStream.print(files[i].getName());

            s = files[i].getName();

            tagValue = TIFFTagUtil
                                  .getNecessaryTagString(files[i], TAG_CODE, SEPARATOR,
                                                         this.reportable);

            // A null tag result still writes a row holding only the file name, so every listed
            // file appears exactly once.
            if (tagValue == null)
            {
                printStream.println();

                continue;
            }

            for (int j = 0; j < tagValue.length; ++j)
            {
                printStream.print(",");

                s += ",";

                if (tagValue[j] != null)
                {
                    printStream.print(tagValue[j]);

                    s += tagValue[j];
                }
            }

            printStream.println();
        }
    }

    /**
     * Reads the settings CSV named in the dialog and turns each non-blank cell in column 0 into
     * one DataSet, in row order; an empty path skips this output silently, and a missing file or a
     * file with no usable cells is warned about.
     */
    private void process20(final File[] files)
    {
        // 設定CSVファイルの内容を取り出し 読み込み および パース
        {
            final String open0 = this.deliveryCheckGeoTiff0Dialog.getOpenCsv();

            if (open0 == null || open0.length() == 0) return;

            final File csvFile = new File(open0);

            if (!csvFile.exists())
            {
                this.reportable.report(Reportable.WARNING, "設定CSVファイル「"
                                                                    + open0
                                                                    + "」がありません");
                return;
            }

            final CSVData csvData = CSVData.readCsvFile(csvFile, this.reportable);

            if (csvData == null) return;

            final int r = csvData.getRowCount();

            final ArrayList<DataSet> w = new ArrayList<DataSet>(r);

            String s;

            // Blank first cells are skipped, so rows "A", "", "B" give two DataSets and two result
            // columns.
            for (int i = 0; i < r; ++i)
            {
                s = csvData.getString(i, 0);

                if (s == null || s.length() <= 0) continue;

                // DataSet is an inner class, so it is created through this instance.
                w.add(this.new DataSet(s));
            }

            if (w.isEmpty())
            {
                this.reportable.report(Reportable.WARNING, "設定CSVファイル「"
                                                                    + open0
                                                                    + "」に有効な設定がありません");
                return;
            }

            this.process21(files, w.toArray(new DataSet[w.size()]));
        }
    }

    /**
     * Writes the result CSV to the dialog's second save path; an empty path makes the stream
     * constructor throw FileNotFoundException, which is reported as a warning.
     */
    private void process21(final File[] files, final DataSet[] dataSet)
    {
        // 結果を出力するCSVファイル

        final String saveCsv2 = this.deliveryCheckGeoTiff0Dialog.getSaveCsv2();

        final File saveFile = new File(saveCsv2);

        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream;
        PrintStream printStream;

        try
        {
            fileOutputStream = new FileOutputStream(saveFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            printStream = new PrintStream(bufferedOutputStream);

            this.process22(files, dataSet, printStream);

            printStream.close();

            this.reportable.report(Reportable.GOODNEWS,
                                   saveFile.getAbsolutePath() + "を保存しました");
        }
        catch (final FileNotFoundException e)
        {
            this.reportable.report(Reportable.WARNING,
                                   saveFile.getAbsolutePath()
                                                                  + "を保存のため開くことができません");
        }
        catch (final IOException e)
        {
            this.reportable.report(Reportable.WARNING,
                                   saveFile.getAbsolutePath()
                                                                  + "保存でエラーが発生しました");
        }
    }

    /**
     * Writes a header of FileName plus the original settings text of each DataSet, then one row
     * per file through process23, while updating the progress fields.
     */
    private void process22(final File[] files, final DataSet[] dataSet,
                           final PrintStream printStream)
    {
        // タイトル行の出力
        printStream.print("FileName");

        for (int i = 0; i < dataSet.length; ++i)
        {
            printStream.print(",");

            printStream.print(dataSet[i].csvName0);
        }
        printStream.println();

        // データ行の出力

        this.measureString0 = "設定CSVファイルによるCSV(出力)の情報取り出し";

        this.measureCountAll = files.length;

        for (int i = 0; i < files.length; ++i)
        {
            // The current count is zero-based while the label is one-based: for the second of
            // three files the count is 1 and the label is "2 / 3" plus the name.
            this.measureCountCurrent = i;
            this.measureString1 = (i + 1) + " / " + files.length + " "
                                  + files[i].getName();

            this.process23(files[i], dataSet, printStream);
        }
    }

    /**
     * Fills one row for a file by looking up each DataSet in the file's metadata trees, then
     * prints the file name followed by one cell per DataSet.
     */
    private void process23(final File file, final DataSet[] dataSet,
                           final PrintStream printStream)
    {
        // The same DataSet objects are reused for every file, so stale values from the previous
        // file must be cleared before the lookup.
        for (int i = 0; i < dataSet.length; ++i)
        {
            dataSet[i].xmlValue = null;
        }

        final IIOMetadata iiom = TIFFTagUtil.getIIOMetadataFromFile(file);

        // With no metadata the row still gets the file name and one empty cell per DataSet.
        if (iiom != null)
        {
            final String[] formats = iiom.getMetadataFormatNames();

            final Node[] root = new Node[formats.length];

            // One DOM tree per metadata format the reader offers; the formats are searched in this
            // order.
            for (int i = 0; i < formats.length; ++i)
            {
                root[i] = iiom.getAsTree(formats[i]);
            }

            for (int i = 0; i < dataSet.length; ++i)
            {
                for (int j = 0; j < root.length; ++j)
                {
                    // The XMLUtil searches take an Element, so a root of any other node type is
                    // skipped.
                    if (!(root[j] instanceof Element))
                    {
                        continue;
                    }

                    final Element parent = (Element)root[j];

                    // The first lookup matches an element whose name attribute equals the
                    // space-removed setting text and takes its value attribute.
                    Element child = XMLUtil
                                           .searchFirstElementByAttribute(parent,
                                                                          "name",
                                                                          dataSet[i].csvName1);

                    // When an element matches by attribute but yields no value, the next format is
                    // tried without the element-name search in this one.
                    if (child != null)
                    {
                        final String q = XMLUtil.getFirsetAttributeString(child,
                                                                          ATTRIBUTE_NAME_VALUE,
                                                                          " ");

                        if (q != null)
                        {
                            dataSet[i].xmlValue = q;

                            // Stops at the first format that gives a value, so earlier formats win
                            // when several contain the same key.
                            break;
                        }
                    }
                    else
                    {
                        // 属性で見つからない場合は要素名で探す
                        child = XMLUtil.searchFirstElementNest(parent,
                                                               dataSet[i].csvName1);

                        if (child != null)
                        {
                            final String q = XMLUtil.getAttributeValue(child, " ");

                            if (q != null)
                            {
                                dataSet[i].xmlValue = q;

                                break;
                            }
                        }
                    }
                }
            }
        }

        printStream.print(file.getName());

        for (int i = 0; i < dataSet.length; ++i)
        {
            printStream.print(",");

            if (dataSet[i].xmlValue != null)
            {
                printStream.print(dataSet[i].xmlValue);
            }
        }

        printStream.println();
    }

    /**
     * Same open, write, close and report pattern as process10, here for the fixed embedded-tag
     * table.
     */
    private void process30(final File file)
    {
        FileOutputStream output = null;
        BufferedOutputStream bufferedOutputStream = null;
        PrintStream printStream = null;

        try
        {
            output = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(output);
            printStream = new PrintStream(bufferedOutputStream);

            this.process31(printStream);

            printStream.close();

            this.deliveryCheckFrame.report(Reportable.GOODNEWS,
                                           file.getAbsolutePath() + "を保存しました");
        }
        catch (final java.io.FileNotFoundException e)
        {
            this.deliveryCheckFrame.warinig(file.getAbsolutePath()
                                                                  + "を保存のために開くことができません");
        }
    }

    /**
     * Writes a hard-coded header of seven columns after the file name, then one row per file with
     * the values of TAG_NUMBER_ENBEDDED in the same order; rows follow the same comma and null
     * rules as process11.
     */
    private void process31(final PrintStream printStream)
    {
        // TIFが格納されているフォルダからtifファイルのリストを取得
        final String open0 = this.deliveryCheckGeoTiff0Dialog.getOpenTif();
        final File body = new File(open0);
        File[] files;

        if (!body.exists())
        {
            this.deliveryCheckFrame.report(Reportable.WARNING,
                                           "GeoTiffファイルのフォルダ「"
                                                                  + body.getAbsolutePath()
                                                                  + "がありません");
            return;
        }
        files = TIFFileUtil.listupTifFiles(body, this.reportable);

        if (files == null)
        {
            this.deliveryCheckFrame.report(Reportable.WARNING,
                                           "tifファイルが「"
                                                                  + body.getAbsolutePath()
                                                                  + "にありません");
            return;
        }

        // タイトル行の出力
        String s = "FileName";

        printStream
                   .println("ファイル名,タイトル,件名,作成者,撮影年月,カメラのモデル,タグ,コメント");

        // データ行の出力
        String[] tagValue;

        for (int i = 0; i < files.length; ++i)
        {
            printStream.print(files[i].getName());

            s = files[i].getName();

            tagValue = TIFFTagUtil
                                  .getNecessaryTagString(files[i], TAG_NUMBER_ENBEDDED,
                                                         SEPARATOR, this.reportable);

            if (tagValue == null)
            {
                printStream.println();

                continue;
            }

            for (int j = 0; j < tagValue.length; ++j)
            {
                printStream.print(",");

                s += ",";

                if (tagValue[j] != null)
                {
                    printStream.print(tagValue[j]);

                    s += tagValue[j];
                }
            }

            printStream.println();
        }
    }

    /**
     * The target folder must already exist and is never created; a missing folder warns and writes
     * nothing.
     */
    private void process90(final File[] files, final File saveDir)
    {
        if (!saveDir.exists())
        {
            this.reportable.report(Reportable.WARNING, "XMLを保存するフォルダ「"
                                                                + saveDir
                                                                          .getAbsolutePath()
                                                                + "」がありません");
            return;
        }

        this.measureString0 = "XMLファイル出力";

        // The progress total and label are reset for this second pass, replacing those left by
        // process22.
        this.measureCountAll = files.length;

        for (int i = 0; i < files.length; ++i)
        {
            this.measureCountCurrent = i;
            this.measureString1 = (i + 1) + " / " + files.length + " "
                                  + files[i].getName();

            this.process91(files[i], saveDir);
        }
    }

    /**
     * Reads the first image's metadata directly through ImageIO, using the file extension as the
     * format name, e.g. "a.tif" gives "tif", and only the first reader offered for it is used.
     */
    private void process91(final File file, final File saveDir)
    {
        final String s1 = StringUtil.getFileExtension(file.getName());

        final Iterator itr = ImageIO.getImageReadersByFormatName(s1);

        if (itr == null)
        {
            Chk.wrt("DeliveryCheckGeoTiff0Action::process91 null iterator");
            return;
        }

        final ImageReader imageReader = (ImageReader)itr.next();

        if (imageReader == null)
        {
            Chk.wrt("DeliveryCheckGeoTiff0Action::process91 null imageReader");
            return;
        }

        ImageInputStream iiStream;

        try
        {
            iiStream = ImageIO.createImageInputStream(file);
        }
        catch (final IOException e)
        {
            e.printStackTrace();

            Chk.wrt("DeliveryCheckGeoTiff0Action::process91 IOException for createImageInputStream");

            // Disposed here because this early return happens before the try whose finally
            // releases the reader.
            imageReader.dispose();

            return;
        }

        // Seek-forward-only is allowed since only image 0 is read; metadata must not be ignored
        // because it is the only thing this method needs.
        imageReader.setInput(iiStream, true, false);

        IIOMetadata iiom;

        try
        {
            iiom = imageReader.getImageMetadata(0);
        }
        catch (final IllegalArgumentException e)
        {
            Chk.wrt("DeliveryCheckGeoTiff0Action::process91 IllegalArgumentException "
                    + e.toString());
            return;
        }
        catch (final IOException e)
        {
            e.printStackTrace();

            Chk.wrt("DeliveryCheckGeoTiff0Action::process91 IOException for getImageMetadata");
            return;
        }
        finally
        {
            imageReader.dispose();

            try
            {
                if (iiStream != null) iiStream.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        process92(file, iiom, saveDir);
    }

    /**
     * Writes one XML file into the target folder, named from StringUtil.getBodyName of the image
     * name plus ".xml", so images that give the same body name write to the same file and the
     * later one overwrites the earlier.
     */
    private void process92(final File file, final IIOMetadata iiom, final File saveDir)
    {
        final String name = StringUtil.getBodyName(file.getName());

        final File saveIn = new File(saveDir, name + ".xml");

        FileOutputStream output = null;
        BufferedOutputStream bufferedOutputStream = null;
        PrintStream printStream = null;

        try
        {
            output = new FileOutputStream(saveIn);
            bufferedOutputStream = new BufferedOutputStream(output);
            printStream = new PrintStream(bufferedOutputStream);

            this.process93(file, iiom, printStream);

            printStream.close();

            this.deliveryCheckFrame.report(Reportable.GOODNEWS,
                                           saveIn.getAbsolutePath() + "を保存しました");
        }
        catch (final java.io.FileNotFoundException e)
        {
            this.deliveryCheckFrame.warinig(saveIn.getAbsolutePath()
                                                                    + "を保存のために開くことができません");
        }
    }

    /**
     * Writes the declaration and the wrapping root element, then dumps each metadata format tree
     * at the first indent level; two formats give two sibling trees inside the root.
     */
    private void process93(final File file, final IIOMetadata iiom,
                           final PrintStream stream)
    {
        stream.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");

        stream.println("<" + XML_ROOT_STRING + ">");

        final String[] formats = iiom.getMetadataFormatNames();

        for (int i = 0; i < formats.length; ++i)
        {
            final Node root = iiom.getAsTree(formats[i]);

            this.process94(root, INDENT_COUNT, stream);
        }

        stream.println("</" + XML_ROOT_STRING + ">");
    }

    /**
     * Recursively prints a node as an element with its attributes, indented by indentLevel spaces:
     * a childless node closes itself on one line, otherwise its children follow four spaces deeper
     * and the closing tag returns to the opening indent, e.g. "    <a>", "        <b/>", "
     * </a>".
     */
    private void process94(final Node root, final int indentLevel,
                           final PrintStream stream)
    {
        this.indent(indentLevel, stream);

        final String nodeName = root.getNodeName();

        stream.print("<" + nodeName);

        if (root.hasAttributes())
        {
            final NamedNodeMap nnm = root.getAttributes();

            final int k = nnm.getLength();

            Node node;

            for (int j = 0; j < k; ++j)
            {
                node = nnm.item(j);

                stream.print(" " + node.getNodeName() + "=\"" + node.getNodeValue() + "\"");
            }
        }

        if (!root.hasChildNodes())
        {
            stream.println("/>");
            return;
        }

        // 以下 childNodeを持つ場合

        stream.println(">"); // ここで改行

        NodeList nl = root.getChildNodes();

        final int l = nl.getLength();

        for (int k = 0; k < l; ++k)
        {
            this.process94(nl.item(k), indentLevel + INDENT_COUNT, stream);
        }

        this.indent(indentLevel, stream);

        stream.println("</" + nodeName + ">");
    }

    /**
     * Prints count spaces; zero or a negative count prints nothing.
     */
    private void indent(final int count, final PrintStream stream)
    {
        for (int i = 0; i < count; ++i)
        {
            stream.print(' ');
        }
    }

    /**
     * One result column: the setting text as given, its lookup key, and the value found for the
     * file currently being processed.
     */
    private class DataSet
    {
        // 設定CSV
        String csvName0;

        String csvName1; // SPACEをREMOVEした文字列

        // XML
        String xmlValue;

        /**
         * csvName0 is kept unchanged for the header row, while csvName1 passes through
         * StringUtil.removeSpace before it is used as the lookup key.
         */
        DataSet(final String name)
        {
            this.csvName0 = name;

            this.csvName1 = StringUtil.removeSpace(name);
        }
    }
}
