/*
 * Static helpers for a tunnel-image workflow: they build three Swing menus of actions, read and
 * write a small clipping CSV (header row, then one data row of centre X, centre Y, scale and
 * angle), load images, save them as BMP, and order files by the digits in their names.
 * saveClippingCsv writes exactly the layout that readClippingCsv and createRectangle read back,
 * with row 1 columns 0 to 3, so the three must change together. Failures are reported through the
 * given Reportable or ErrorLog and signalled by a null or false return rather than an exception.
 */
package ixdefen.main.imgt;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JMenu;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.bmp.BMPPhotoClipping0Action;
import ixdefen.main.image.ImageAffineTransformAction;
import ixdefen.main.image.ImageCalcMoveDotAction;
import ixdefen.main.image.ImageCalcOverlapDotAction;
import ixdefen.main.image.ImageDetectEdgeAction;
import ixdefen.main.image.ImageFromMp4Action;
import ixdefen.main.image.ImageProcess0Action;
import ixdefen.main.image.ImageProcessLaplacianAction;
import ixdefen.main.image.ImageRotateFileAction;
import ixdefen.main.image.ImageRotateSlightAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortInt;
import ixdefen.util.StringUtil;

public class IMGTUtil {

  /**
   * Decimal places used by saveClippingCsv when it formats the angle; DIGIT_SCALE below does the
   * same for the scale.
   */
  static final int DIGIT_ANGLE = 1;
  static final int DIGIT_SCALE = 3;
  private static final String FILE_EXTENSION_SAVE_BMP = "bmp";

  /**
   * Menu items appear in the order they are added here, so reordering these calls reorders the
   * menu.
   */
  public static JMenu createMenu(AppMediator appMediator) {
    final String MENU_NAME = "トンネル画像処理";
    JMenu menu = new JMenu(MENU_NAME);
    menu.add(new IMGTFilteringAction(appMediator));
    menu.add(new IMGTRiviseAction(appMediator));
    menu.add(new IMGTBeginAction(appMediator));
    menu.add(new IMGTUpdateClippingFileAction(appMediator));
    menu.add(new IMGTJoinAction(appMediator));
    return menu;
  }

  public static JMenu createMenu2(AppMediator appMediator) {
    final String MENU_NAME = "トンネル画像処理2";
    JMenu menu = new JMenu(MENU_NAME);
    menu.add(new ImageFromMp4Action(true, appMediator));
    menu.add(new ImageRotateFileAction(appMediator));
    menu.add(new ImageRotateSlightAction(appMediator));
    menu.add(new IMGTShiftFileNumberAction(appMediator));
    menu.addSeparator();
    menu.add(new ImageProcessLaplacianAction(appMediator));
    menu.add(new ImageCalcMoveDotAction(appMediator));
    menu.addSeparator();
    menu.add(new IMGT2JointSingle3Action(appMediator));
    menu.add(new ImageCalcOverlapDotAction(appMediator));
    menu.add(new IMGT2JointWhole0Action(appMediator));
    menu.add(new IMGT2JointWhole1Action(appMediator));
    menu.addSeparator();
    menu.addSeparator();
    menu.add(new ImageAffineTransformAction(appMediator));
    menu.add(new ImageDetectEdgeAction(appMediator));
    menu.add(new ImageProcess0Action(appMediator));
    menu.add(new IMGT2JointSingleAction(appMediator));
    menu.add(new IMGT2JointSingle2Action(appMediator));
    return menu;
  }

  public static JMenu createMenu3(AppMediator appMediator) {
    final String MENU_NAME = "その他";
    JMenu menu = new JMenu(MENU_NAME);
    menu.add(new BMPPhotoClipping0Action(true, appMediator));
    return menu;
  }

  /**
   * Reads centre, scale and angle from row 1 of a clipping CSV. outScaleAngle[0] receives the
   * scale and outScaleAngle[1] the angle, so it needs at least two slots. Returns null, after a
   * level-4 report, if the file cannot be read, has fewer than 2 rows, or row 1 has fewer than 4
   * columns.
   */
  static Point readClippingCsv(File inputCsv, double[] outScaleAngle, Reportable reportable) {
    CSVData csvData = new CSVData();
    boolean ok = csvData.readCsvFile(inputCsv.getAbsolutePath(), inputCsv.getName(), reportable);
    if (!ok) {
      String errorMessage = inputCsv.getAbsolutePath() + "がリードできませんでした";
      reportable.report(Reportable.WARNING, errorMessage);
      return null;
    }
    int rowCount = csvData.getRowCount();
    if (rowCount < 2) {
      String errorMessage = inputCsv.getAbsolutePath() + "が2行ありません";
      reportable.report(Reportable.WARNING, errorMessage);
      return null;
    }
    int columnCount = csvData.getColumnCount(1);
    if (columnCount < 4) {
      String errorMessage = inputCsv.getAbsolutePath() + "の1行が4列ありません";
      reportable.report(Reportable.WARNING, errorMessage);
      return null;
    }
    String xString = csvData.getString(1, 0);
    int centerX = StringUtil.parseInt(xString);
    String yString = csvData.getString(1, 1);
    int centerY = StringUtil.parseInt(yString);
    String scaleString = csvData.getString(1, 2);
    double scale = StringUtil.parseDouble(scaleString);
    String angleString = csvData.getString(1, 3);
    double angle = StringUtil.parseDouble(angleString);
    Point point = new Point(centerX, centerY);
    outScaleAngle[0] = scale;
    outScaleAngle[1] = angle;
    return point;
  }

  /**
   * Reads the CSV that sits beside fileBmp under the same name with a csv extension, using the
   * same row and column checks as readClippingCsv. It fills outPosit with x, y, scale and angle,
   * so outPosit needs four slots. It returns a rectangle centred horizontally on x, reaching below
   * pixels under y and above pixels over it. Example: x=400, y=200, width=100, below=30, above=50
   * gives Rectangle(350, 170, 100, 80). With an odd width of 101, 400 - 50.5 = 349.5 is cast to
   * 349.
   */
  static Rectangle createRectangle(File fileBmp, int width, int below, int above, double[] outPosit, Reportable reportable) {
    String inputCsv = StringUtil.getChangedExtension(fileBmp.getAbsolutePath(), "csv");
    File fileCsv = new File(inputCsv);
    CSVData csvData = new CSVData();
    boolean ok = csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), reportable);
    if (!ok) {
      String errorMessage = fileCsv.getAbsolutePath() + "がリードできませんでした";
      reportable.report(Reportable.WARNING, errorMessage);
      return null;
    }
    if (csvData.getRowCount() < 2) {
      String errorMessage = fileCsv.getAbsolutePath() + "が2行ありません";
      reportable.report(Reportable.WARNING, errorMessage);
      return null;
    }
    if (csvData.getColumnCount(1) < 4) {
      String errorMessage = fileCsv.getAbsolutePath() + "の1行が4列ありません";
      reportable.report(Reportable.WARNING, errorMessage);
      return null;
    }
    String xString = csvData.getString(1, 0);
    String yString = csvData.getString(1, 1);
    String scaleString = csvData.getString(1, 2);
    String angleString = csvData.getString(1, 3);
    int xValue = StringUtil.parseInt(xString);
    int yValue = StringUtil.parseInt(yString);
    outPosit[0] = xValue;
    outPosit[1] = yValue;
    outPosit[2] = StringUtil.parseDouble(scaleString);
    outPosit[3] = StringUtil.parseDouble(angleString);
    return new Rectangle((int)(xValue - (double)width / 2.0), yValue - below, width, below + above);
  }

  /**
   * Returns null after an ErrorLog line in two cases: when the read throws, and when ImageIO.read
   * finds no reader for the file's format and so returns null.
   */
  static BufferedImage createBufferedImage(File inputBmp) {
    BufferedImage bufferedImage = null;
    try {
      bufferedImage = ImageIO.read(inputBmp);
    } catch (IOException ioException) {
      ErrorLog.println("IMGTUtil::createDataSet fail read " + inputBmp.getAbsolutePath());
      return null;
    }
    if (bufferedImage == null) {
      ErrorLog.println("IMGTUtil::createDataSet null bufferedImage " + inputBmp.getAbsolutePath());
      return null;
    }
    return bufferedImage;
  }

  /**
   * The file is named outName plus outExt, or plus "bmp" when outExt is null. The encoder always
   * comes from getImageWriter, so outExt changes only the file name. Returns false if no writer is
   * found or the write throws. Otherwise it reports the saved path with its width and height.
   */
  static boolean saveImageFile(BufferedImage bufferedImage, String outDir, String outName, String outExt, Reportable reportable) {
    ImageWriter imageWriter = getImageWriter();
    if (imageWriter == null) {
      final String ERROR_MESSAGE = "IMGTUtil::saveImageFile null imageWriter";
      Chk.wrt(ERROR_MESSAGE);
      return false;
    }
    File fileOut = null;
    if (outExt != null) {
      fileOut = new File(outDir, outName + "." + outExt);
    } else {
      fileOut = new File(outDir, outName + "." + FILE_EXTENSION_SAVE_BMP);
    }
    try {
      ImageOutputStream writeImageStream = ImageIO.createImageOutputStream(fileOut);
      imageWriter.setOutput(writeImageStream);
      imageWriter.write(new IIOImage(bufferedImage, null, null));
      writeImageStream.close();
    } catch (IOException ioException) {
      ErrorLog.println("IMGTUtil::saveImageFile fail save " + fileOut.getAbsolutePath());
      return false;
    }
    String message = fileOut.getAbsolutePath() + " 保存しました 幅=" + bufferedImage.getWidth() + " 高さ=" + bufferedImage.getHeight();
    reportable.report(Reportable.GOODNEWS, message);
    return true;
  }

  /**
   * Takes the first ImageIO writer registered for the "bmp" format name.
   */
  private static ImageWriter getImageWriter() {
    Iterator<ImageWriter> iteratorForImage = null;
    iteratorForImage = ImageIO.getImageWritersByFormatName(FILE_EXTENSION_SAVE_BMP);
    if (iteratorForImage == null) {
      Chk.wrt("IMGTUtil::getImageWriter null iterator");
      return null;
    }
    ImageWriter iw = iteratorForImage.next();
    if (iw == null) {
      Chk.wrt("IMGTUtil::getImageWriter null imageWriter");
      return null;
    }
    return iw;
  }

  /**
   * Skips writing and returns true when fileOut already holds the same centre and, within
   * Geom2d.isSame, the same scale and angle. This avoids rewriting an unchanged file. Otherwise it
   * writes a header line and one data line. Scale and angle are rounded to DIGIT_SCALE and
   * DIGIT_ANGLE places, so a later read may differ slightly from the values passed in.
   */
  static boolean saveClippingCsv(File fileOut, int centerX, int centerY, double scale, double angle, Reportable reportable) {
    if (fileOut.exists()) {
      double[] scaleAngle = new double[2];
      Point pointRead = IMGTUtil.readClippingCsv(fileOut, scaleAngle, reportable);
      // an unreadable existing file is simply overwritten
      if (pointRead != null && pointRead.x == centerX) {
        if (pointRead.y == centerY) {
          double scaleRead = scaleAngle[0];
          double angleRead = scaleAngle[1];
          if (Geom2d.isSame(scaleRead, scale) && Geom2d.isSame(angleRead, angle)) {
            return true;
          }
        }
      }
    }
    String headerString = "中心X,中心Y,スケール,回転";
    String dataString = centerX + "," + centerY + "," + Fmt.fmt(scale, IMGTUtil.DIGIT_SCALE) + "," + Fmt.fmt(angle, IMGTUtil.DIGIT_ANGLE);
    try {
      // FileOutputStream throws FileNotFoundException when the file cannot be created or opened,
      // for example when its folder does not exist.
      FileOutputStream fos = new FileOutputStream(fileOut);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos);
      ps.println(headerString);
      ps.println(dataString);
      ps.close();
    } catch (FileNotFoundException e) {
      String errorMessage = "ファイル" + fileOut.getAbsolutePath() + "が見つかりません";
      reportable.report(Reportable.WARNING, errorMessage);
      return false;
    } catch (IOException e) {
      String errorMessage = "ファイル" + fileOut.getAbsolutePath() + "の書き出しで何らかの問題が発生しました";
      reportable.report(Reportable.WARNING, errorMessage);
      return false;
    }
    String successMessage = " " + fileOut.getAbsolutePath() + "を更新しました";
    reportable.report(Reportable.REPORT, successMessage);
    return true;
  }

  /**
   * Returns null, not an empty array, for an empty list. Each file is paired with a numeric key in
   * a SortInt, and the array is ordered by SortInt's own comparison.
   */
  static File[] sortFile(ArrayList<File> fileList) {
    if (fileList.isEmpty()) {
      return null;
    }

    Object[] objects = fileList.toArray();

    SortInt[] sortL = new SortInt[objects.length];

    for (int i = 0; i < objects.length; i++) {
      File file = (File)objects[i];
      String fileName = file.getName();
      int length = fileName.length();
      // sort key is the number formed by all digits in the file name
      StringBuffer stringBuffer = new StringBuffer(length);
      for (int j = 0; j < length; j++) {
        char charA = fileName.charAt(j);
        if (Character.isDigit(charA)) {
          stringBuffer.append(charA);
        }
      }
      // A name with no digits keeps the key 0. Example: "img_012_a3.bmp" yields "0123", which
      // parses to 123.
      int sortInt = 0;
      String digitString = stringBuffer.toString();
      if ((digitString != null) && (digitString.length() > 0)) {
        sortInt = StringUtil.parseInt(digitString);
      }
      SortInt sOne = new SortInt(sortInt, file);
      sortL[i] = sOne;
    }

    // Arrays.sort on objects is stable, so files with equal keys keep their order from fileList.
    Arrays.sort(sortL);

    File[] fileOutA = new File[sortL.length];
    for (int i = 0; i < sortL.length; i++) {
      Object one = sortL[i].getObject();
      fileOutA[i] = (File)one;
    }

    return fileOutA;
  }

}
