/*
 * Supplies a one-column Swing table of image icons, one row per added image, together with the
 * image file and camera position behind each row. Three parallel arrays of icons, files and camera
 * points share one index per row; addImageIcon appends to all three and deleteOne rebuilds them
 * without the given row. None of these changes fires table events, so callers must call update
 * afterwards, which compares the row count with the count from its previous call and fires insert,
 * delete and update events. Row actions open a row's file with an external program, or move the
 * reference point to the row's camera position through AppMediator.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import ixdefen.main.AppMediator;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * 画像ファイル描画確認(テーブルモデル)
 */

public class ImageFileConfirmDrawModel
    extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * Defines the only column; getColumnCount returns its length, so the table shows one column of
     * icons.
     */
    private static String[] columnTitles =
    {
        "画像",
    };

    private AppMediator appMediator;

    /**
     * Element i of each array describes row i; addImageIcon and deleteOne keep the three lengths
     * equal, and a null icon array means no rows.
     */
    private ImageIcon[] imageIconArray;     //イメージアイコン配列
    private File[] fileArray;               //ファイル配列
    private Point3d[] point3dCamera;        //カメラ座標

    /**
     * Row count seen by the previous update call, used to work out which rows were inserted or
     * removed since.
     */
    private int prevSize = 0;               //Update用

    /**
     * コンストラクタ
     *
     * @param appMediator AppMediator
     */

    public ImageFileConfirmDrawModel(AppMediator appMediator)
    {
        this.appMediator = appMediator;
    }

    /**
     * 行数を返す
     *
     * @return int
     */

    public int getRowCount()
    {
        if (this.imageIconArray == null)
            return 0;

        return this.imageIconArray.length;
    }

    /**
     * 列数を返す
     *
     * @return int
     */

    public int getColumnCount()
    {
        return columnTitles.length;
    }

    /**
     * カラムタイトル取得
     *
     * @param column int
     *
     * @return String
     */

    public String getColumnName(int column)
    {
        // Out-of-range columns are logged and get an empty title.
        if (column < columnTitles.length)
            return columnTitles[column];

        ErrorLog.println("ImageFileConfirmDrawModel::getColumnName column=" + column);

        return "";
    }

    /**
     * カラムのクラスを返す
     *
     * @param column int
     *
     * @return Class
     */

    public Class getColumnClass(int column)
    {
        switch (column)
        {
        case 0:            //画像
            // Reports the runtime class of the first icon, so at least one row must exist when
            // this is called.
            return this.imageIconArray[0].getClass();
        case 1:
            return columnTitles[0].getClass();
        case 2:
            return Boolean.TRUE.getClass();
        case 3:
            return columnTitles[0].getClass();
        case 4:
        case 5:
        case 6:
            return Boolean.TRUE.getClass();
        case 7:
        case 8:
            return columnTitles[0].getClass();
        default:
            ErrorLog.println("ImageFileConfirmDrawModel::getColumnClass column=" + column);
            return columnTitles[0].getClass();
        }
    }

    /**
     * セルの値を返す
     *
     * @param rowIndex int
     * @param columnIndex int
     *
     * @return Object
     */

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Reads outside the stored rows are logged and return null instead of throwing.
        if (this.imageIconArray == null)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::getValueAt null imageIconArray");

            return null;
        }
        else if (rowIndex >= this.imageIconArray.length)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::getValueAt rowIndex=" +
                rowIndex + " length=" + this.imageIconArray.length);

            return null;
        }

        switch (columnIndex)
        {
        case 0:
            return this.imageIconArray[rowIndex];
        default:
            ErrorLog.println("ImageFileConfirmDrawModel::getValueAt columnIndex=" + columnIndex);
            return null;
        }
    }

    /**
     * セルに値をセットする
     *
     * @param value Object
     * @param rowIndex int
     * @param columnIndex int
     */

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        if (this.imageIconArray == null)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::setValueAt null imageIconArray");

            return;
        }
        else if (rowIndex >= this.imageIconArray.length)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::setValueAt row=" +
                rowIndex + " length=" + this.imageIconArray.length);

            return;
        }

        switch (columnIndex)
        {
        case 0:
            // The value is neither checked nor stored; the call is only logged.
            Chk.wrt("ImageFileConfirmDrawModel::setValueAt image");
            break;
        default:
            ErrorLog.println("ImageFileConfirmDrawModel::setValueAt column=" + columnIndex);
            break;
        }
    }

    /**
     * セルが編集可能か返す
     *
     * @param rowIndex int
     * @param columnIndex int
     *
     * @return boolean
     */

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // No cell is editable, so table editing never starts for this model.
        switch (columnIndex)
        {
        case 0:            //画像
            return false;
        default:
            ErrorLog.println("ImageFileConfirmDrawModel::isCellEditable column=" + columnIndex);
            return false;
        }
    }

    /**
     * 色を取得する
     *
     * @param rowIndex int
     *
     * @return Color
     */

    Color getColor(int rowIndex)
    {
        // Colours are not kept per row: the call is logged and null returned.
        ErrorLog.println("ImageFileConfirmDrawModel::getColor rowIndex=" + rowIndex);

        return null;
    }

    /**
     * 色をセットする
     *
     * @param rowIndex int
     * @param color Color
     */

    void setColor(int rowIndex, Color color)
    {
        // The colour is discarded and the call only logged.
        ErrorLog.println("ImageFileConfirmDrawModel::setColor rowIndex=" + rowIndex);
    }

    /**
     * 更新
     */

    public void update()
    {
        // Example: going from 3 rows to 5 fires insertion of rows 3..4 and then an update of 0..4;
        // from 5 to 2, deletion of 2..4 and an update of 0..1; from any count to 0, deletion of
        // all previous rows.
        int curSize = (this.imageIconArray == null) ? 0 : this.imageIconArray.length;

        if (this.prevSize == 0)
        {
            if (curSize > 0)
                fireTableRowsInserted(0, curSize - 1);
        }
        else
        {
            if (curSize == 0)
                fireTableRowsDeleted(0, this.prevSize - 1);
            else
            {
                if (curSize > this.prevSize)
                    fireTableRowsInserted(this.prevSize, curSize - 1);
                else if (curSize < this.prevSize)
                    fireTableRowsDeleted(curSize, this.prevSize - 1);

                fireTableRowsUpdated(0, curSize - 1);
            }
        }

        // Stored even when nothing changed, so the next call compares against this count.
        this.prevSize = curSize;
    }

    /**
     * イメージアイコン追加
     *
     * @param imageIcon イメージアイコン
     * @param fileInput ファイル(画像)
     * @param xCamera カメラx
     * @param yCamera カメラy
     * @param zCamera カメラz
     */

    void addImageIcon(ImageIcon imageIcon, File fileInput, double xCamera, double yCamera, double zCamera)
    {
        // The first row creates all three arrays with one element each, with the camera
        // coordinates wrapped in a new Point3d.
        if (this.imageIconArray == null)
        {
            this.imageIconArray = new ImageIcon[1];
            this.imageIconArray[0] = imageIcon;

            this.fileArray = new File[1];
            this.fileArray[0] = fileInput;

            this.point3dCamera = new Point3d[1];
            this.point3dCamera[0] = new Point3d(xCamera, yCamera, zCamera);
        }
        else
        {
            // Each array is copied into a new one a single slot longer and the new entry placed
            // last, so row order follows the order of addition.
            ImageIcon[] imageIconsNew = new ImageIcon[this.imageIconArray.length + 1];
            System.arraycopy(this.imageIconArray, 0, imageIconsNew, 0, this.imageIconArray.length);
            imageIconsNew[imageIconsNew.length - 1] = imageIcon;
            this.imageIconArray = imageIconsNew;

            File[] filesNew = new File[this.fileArray.length + 1];
            System.arraycopy(this.fileArray, 0, filesNew, 0, this.fileArray.length);
            filesNew[filesNew.length - 1] = fileInput;
            this.fileArray = filesNew;

            Point3d[] point3dsNew = new Point3d[this.point3dCamera.length + 1];
            System.arraycopy(this.point3dCamera, 0, point3dsNew, 0, this.point3dCamera.length);
            point3dsNew[point3dsNew.length - 1] = new Point3d(xCamera, yCamera, zCamera);
            this.point3dCamera = point3dsNew;
        }
    }

    /**
     * 1行削除
     *
     * @param deleteRow 削除する行
     */

    void deleteOne(int deleteRow)
    {
        // Returns unchanged when there are no rows or the row is out of range; the bound is
        // checked against fileArray, which has the same length as the icon array.
        if (this.imageIconArray == null || deleteRow < 0 || deleteRow >= this.fileArray.length)
            return;

        if (this.imageIconArray.length == 0)
        {
            this.imageIconArray = null;
            this.fileArray = null;
            this.point3dCamera = null;

            return;
        }

        // Copies every row except deleteRow, so deleting row 1 of [a, b, c] gives [a, c]; no table
        // event is fired here.
        ImageIcon[] newImageIcons = new ImageIcon[this.imageIconArray.length - 1];
        File[] newFileArray = new File[this.imageIconArray.length - 1];
        Point3d[] newPoint3dCamera = new Point3d[this.imageIconArray.length - 1];

        int newIndex = 0;

        for (int i = 0; i < this.imageIconArray.length; i++)
        {
            if (i == deleteRow)
                continue;

            newImageIcons[newIndex] = this.imageIconArray[i];
            newFileArray[newIndex] = this.fileArray[i];
            newPoint3dCamera[newIndex] = this.point3dCamera[i];

            newIndex++;
        }

        this.imageIconArray = newImageIcons;
        this.fileArray = newFileArray;
        this.point3dCamera = newPoint3dCamera;
    }

    /**
     * すべてを削除
     */

    void deleteAll()
    {
        // Drops the rows the table shows; update must be called afterwards for the table to remove
        // them.
        this.imageIconArray = null;
        this.fileArray = null;
    }

    /**
     * 画像をrundll32で表示する
     *
     * @param row 行
     */

    void run_shimgvw(int row)
    {
        Chk.wrt("ImageFileConfirmDrawModel::run_shimgvw row=" + row);

        // Calls on an empty table or an out-of-range row are ignored.
        if (this.imageIconArray == null || row < 0 || row >= this.fileArray.length)
            return;

        String cmdline = "rundll32.exe C:/WINDOWS/system32/shimgvw.dll,ImageView_Fullscreen " +
            this.fileArray[row].getAbsolutePath().replaceAll("/", "\\");

        Chk.wrt("ImageFileConfirmDrawModel::run_shimgvw do [" + cmdline + "]");

        Runtime runtime = Runtime.getRuntime();

        try
        {
            // split with a limit of 3 gives the program, the next word and everything after it, so
            // a path with spaces such as C:\My Pics\a.tif stays one argument; the started process
            // is not waited for.
            runtime.exec(cmdline.split(" ", 3));
        }
        catch (SecurityException ex)
        {
            // Launch failures are only logged; no message reaches the user.
            ErrorLog.println("ImageFileConfirmDrawModel::run_shimgvw runtime.exec SecurityException [" + cmdline + "]");
        }
        catch (IOException expIO)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::run_shimgvw runtime.exec IOException [" + cmdline + "]");
        }
    }

    /**
     * 画像をmspaintで表示する
     *
     * @param row int
     */

    void run_mspaint(int row)
    {
        Chk.wrt("ImageFileConfirmDrawModel::run_mspaint row=" + row);

        if (this.imageIconArray == null || row < 0 || row >= this.fileArray.length)
            return;

        String cmdline = "mspaint " +
            this.fileArray[row].getAbsolutePath().replaceAll("/", "\\");

        Chk.wrt("ImageFileConfirmDrawModel::run_mspaint do [" + cmdline + "]");

        Runtime runtime = Runtime.getRuntime();

        try
        {
            // split with a limit of 2 keeps the program name apart from the whole path, even when
            // the path contains spaces; the started process is not waited for.
            runtime.exec(cmdline.split(" ", 2));
        }
        catch (SecurityException ex)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::run_mspaint runtime.exec SecurityException [" + cmdline + "]");
        }
        catch (IOException expIO)
        {
            ErrorLog.println("ImageFileConfirmDrawModel::run_mspaint runtime.exec IOException [" + cmdline + "]");
        }
    }

    /**
     * 基準点へセット
     *
     * @param row 行
     */

    void processSetToReferPoint(int row)
    {
        Chk.wrt("ImageFileConfirmDrawModel::processSetToReferPoint row=" + row);

        // Ignores calls when there are no camera points or the row is out of range.
        if (this.point3dCamera == null || row < 0 || row >= this.point3dCamera.length)
            return;

        double xCamera = this.point3dCamera[row].x;
        double yCamera = this.point3dCamera[row].y;
        double zCamera = this.point3dCamera[row].z;
        // Passes on the camera position stored for this row when it was added.
        this.appMediator.moveReferPoint(xCamera, yCamera, zCamera);
    }
}
