/*
 * Represents one DXF text entity: a string, style name, width, height, angle in degrees, vertical
 * flag and alignment codes placed at the base point held by DXFTuple. Geometric operations move
 * the base point through the superclass and then rescale width, height or angle to match. Undo
 * works in pairs: storeState keeps a clone keyed by this object, and restoreState copies those
 * fields back and refreshes the lines proxy and the Java 3D switch. The same fields feed the DXF
 * writer, 2D drawing, NIF annotation export and the attribute listing, while setShowSwitch
 * attaches the scene switch that deletion and restore toggle.
 */
package ixdefen.file.dxf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AppOpt;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Decimals;
import ixdefen.util.ErrorLog;
import ixdefen.util.Offset;
import ixdefen.util.Reportable;

import org.jogamp.java3d.Switch;

/**
 * DXFTEXTイメージに対応するクラスです。
 */
public class DXFText extends DXFTuple implements Cloneable, StateEditable, GeoStorable {
    /**
     * Horizontal codes run 0 to 2 and vertical codes 0 to 3; setPosX and setPosY accept only these
     * values and ignore anything else.
     */
    public static final byte POS_X_LEFT = 0;
    public static final byte POS_X_CENTER = 1;
    public static final byte POS_X_RIGHT = 2;
    public static final byte POS_Y_BASE = 0;
    public static final byte POS_Y_BOTTOM = 1;
    public static final byte POS_Y_CENTER = 2;
    public static final byte POS_Y_TOP = 3;


    /**
     * 文字イメージ文字列
     */
    private String string;

    /**
     * 文字スタイル スタイルテーブルのスタイル名です。
     */
    private String styleName;

    /**
     * 文字(文字列)幅。
     */
    private double width;

    /**
     * 文字高さ。
     */
    private double height;

    /**
     * 角度(度単位)
     */
    private double angle;

    /**
     * 縦書きフラグ
     */
    private boolean vertical;

    /**
     * 文字位置(x方向)
     */
    private byte posX = POS_X_LEFT;

    /**
     * 文字位置(y方向)
     */
    private byte posY = POS_Y_BASE;

    /**
     * 表示スイッチ
     */
    private Switch showSwitch;

    /**
     * Defaults to 0 and changes only through its package-private setter; restoreState does not
     * bring it back and writeToFile does not emit it.
     */
    private int dmAnnotationSpaceRatio = 0;


    /**
     * DXFTextクラスのコンストラクタです。
     * @param string 文字イメージ文字列
     * @param styleName 文字スタイル スタイルテーブルのスタイル名です。
     * @param coordX 文字基点(X座標)
     * @param coordY 文字基点(Y座標)
     * @param coordZ 文字基点(Z座標)
     * @param width 文字(文字列)幅
     * @param height 文字高さ
     * @param angle 角度(度単位)
     * @param vertical 縦書きフラグ
     * @param colorNumber 色番号
     */
    public DXFText(String string, String styleName, double coordX, double coordY, double coordZ,
                   double width, double height, double angle, boolean vertical, int colorNumber) {
        super(coordX, coordY, coordZ, colorNumber);

        // Wraps the angle into 0 (inclusive) to 360 (exclusive) by whole turns, so -30 becomes 330
        // and 725 becomes 5; values already in range skip both loops.
        if (angle < 0.0  ||  360.0 <= angle) {
            while (angle >= 360.0) {
                angle -= 360.0;
            }
            while (angle < 0.0) {
                angle += 360.0;
            }
        }

        this.string = string;
        this.styleName = styleName;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.vertical = vertical;
    }


    /**
     * 現在状態をコピーします。
     * @return 現在状態。
     */
    public Object clone() {
        // The snapshot gets a null showSwitch, so an undo copy never drives the scene;
        // restoreState leaves the live object's own switch in place.
        DXFText c = (DXFText)super.clone();
        c.string = this.string;
        c.styleName = this.styleName;
        c.width = this.width;
        c.height = this.height;
        c.angle = this.angle;
        c.vertical = this.vertical;
        c.posX = this.posX;
        c.posY = this.posY;
        c.showSwitch = null;
        return c;
    }


    /**
     * 状態を記録します。undo用に呼び出されます。
     * 派生クラスが状態変数を新設するときは、そのクラスに置きます。
     * @param table 現在のコレクションオブジェクトを格納するテーブルです。
     */
    public void storeState(Hashtable table) {
        // Only the first snapshot per table is kept, so several edits in one undo step all roll
        // back to the state before the first edit. Unlike DXFTuple.storeState, no edit count is
        // incremented here.
        if (table.containsKey(this) == false) {
            table.put(this, this.clone());
            GeoStateEdit.isProcessEdit();
        }
    }


    /**
     * Undo操作用に状態変数値を復元します。
     * 派生クラスが状態変数を新設するときは、そのクラスに置きます。
     * @param table 現在のコレクションオブジェクトを格納するテーブルです。
     */
    public void restoreState(Hashtable table) {
        // Looks up the snapshot stored under this object by storeState, logs and returns on a
        // missing or foreign entry, and otherwise hands it to the Object overload.
        Object object = table.get(this);
        if (object == null) {
            ErrorLog.println("DXFText::restoreState null this object");
            return;
        }
        if (object instanceof DXFText == false) {
            ErrorLog.println("DXFText::restoreState not DXFText");
            return;
        }

        this.restoreState(object);
    }


    /**
     * Undo操作用に状態変数値を復元します。
     * undoManagerにより呼び出されます。
     * 派生クラスが状態変数を新設するときは、そのクラスに置きます。
     * @param object 状態値を保持するオブジェクトです。
     */
    public void restoreState(Object object) {
        if (object == null) {
            ErrorLog.println("DXFText::restoreState null this object");
            return;
        }
        if (object instanceof DXFText == false) {
            ErrorLog.println("DXFText::restoreState not DMAnnotation");
            return;
        }
        DXFText dxfText = (DXFText)object;

        // The superclass restores the coordinates and either hides the lines proxy or moves it,
        // depending on the restored deleted flag.
        super.restoreState(dxfText);

        this.string = dxfText.string;
        this.styleName = dxfText.styleName;
        this.width = dxfText.width;
        this.height = dxfText.height;
        this.angle = dxfText.angle;
        this.vertical = dxfText.vertical;
        this.posX = dxfText.posX;
        this.posY = dxfText.posY;
        // Runs after all fields are copied, so the displayed text shows the restored string rather
        // than the edited one.
        updateTextProxy();
        GeoUndoManager.isProcessUndo();
    }


    /**
     * テキストプロキシを変更します。
     */
    protected void updateTextProxy() {
        //線分プロキシを変更します。
        super.updateLinesProxy();

        // Without an attached switch only the lines proxy changes; when deleted all children are
        // hidden, otherwise all are shown and the current string is pushed into the text node.
        if (showSwitch != null) {
            if (isDeleted()) {
                showSwitch.setWhichChild(Switch.CHILD_NONE);
            }
            else {
                showSwitch.setWhichChild(Switch.CHILD_ALL);
                Offset.getCommonOffset();
                NodeUtil.changeTextString(showSwitch, string);
            }
        }
    }


    /**
     * 文字位置(x方向)を設定します。
     * @param value x方向位置を表す値
     */
    public void setPosX(byte value) {
        // An unknown value is logged and the current position is kept, so a bad code never reaches
        // writeToFile.
        switch (value) {
        case POS_X_LEFT:
        case POS_X_CENTER:
        case POS_X_RIGHT:
            this.posX = value;
            break;
        default:
            ErrorLog.println("DXFText::setPosX value=" +value);
            break;
        }
    }


    /**
     * 文字位置(y方向)を設定します。
     * @param value y方向位置を表す値
     */
    public void setPosY(byte value) {
        // Every call is traced, including valid ones; the switch then accepts 0 to 3 and logs
        // anything else without changing posY.
        Chk.wrt("DXFText::setPosY value=" +value);
        switch (value) {
        case POS_Y_BASE:
        case POS_Y_BOTTOM:
        case POS_Y_CENTER:
        case POS_Y_TOP:
            this.posY = value;
            break;
        default:
            ErrorLog.println("DXFText::setPosY value=" +value);
            break;
        }
    }


    /**
     * y方向位置を返します。
     */
    byte getPosY() {
        return this.posY;
    }


    /**
     * Traces the name of the current vertical position; diagnostic only, nothing is changed.
     */
    void checkWritePosY() {
        switch (posY) {
        case POS_Y_BASE:
            Chk.wrt("DXFText::checkWritePosY POS_Y_BASE");
            break;
        case POS_Y_BOTTOM:
            Chk.wrt("DXFText::checkWritePosY POS_Y_BOTTOM");
            break;
        case POS_Y_CENTER:
            Chk.wrt("DXFText::checkWritePosY POS_Y_CENTER");
            break;
        case POS_Y_TOP:
            Chk.wrt("DXFText::checkWritePosY POS_Y_TOP");
            break;
        default:
            Chk.wrt("DXFText::checkWritePosY unknown");
            break;
        }
    }


    /**
     * DXFテキスト情報をPrintStreamに出力します。
     *
     * @param label      ラベル
     * @param decimals   小数桁数
     * @param ps         出力先ストリーム
     */
    public void writeToFile(String label, Decimals decimals, PrintStream ps) {
        // Passes every persisted field, including both alignment codes, to the shared TEXT writer;
        // showSwitch and the space ratio are not part of the output.
        DXFWriteUtil.writeText(label, string, styleName, coordX, coordY, coordZ,
                               width, height, angle, vertical, posX, posY, colorNumber,
                               decimals, ps);
    }



    /**
     * 文字イメージ文字列を返します。
     *
     * @return 文字イメージ文字列
     */
    public final String getString() {
        return this.string;
    }


    /**
     * 文字スタイルを返します。
     *
     * @return 文字スタイル
     */
    public final String getStyleName() {
        return this.styleName;
    }


    /**
     * 文字スタイルを設定します。
     *
     * @param styleName 文字スタイル
     */
    final void setStyleName(String styleName) {
        // A null or empty name is logged and the old style name is kept.
        if (styleName == null  ||  styleName.length() == 0) {
            ErrorLog.println("DXFStyle::setStyleName string=[" +styleName +"]");
            return;
        }
        this.styleName = styleName;
    }


    /**
     * 文字(文字列)幅を返します。
     *
     * @return 文字(文字列)幅
     */
    public final double getWidth() {
        return this.width;
    }


    /**
     * 文字高さを返します。
     *
     * @return 文字高さ
     */
    public final double getHeight() {
        return this.height;
    }


    /**
     * 角度(度単位)を返します。
     *
     * @return 角度(度単位)
     */
    public final double getAngle() {
        return this.angle;
    }


    /**
     * 角度(度単位)を返します。
     *
     * @return 角度(度単位)
     */
    public final double getAngleDegree() {
        // Returns the same stored degree value as getAngle.
        return this.angle;
    }


    /**
     * 角度(radian単位)を返します。
     *
     * @return 角度(radian単位)
     */
    public final double getAngleRadian() {
        return Math.toRadians(this.angle);
    }


    /**
     * 縦書きフラグを返します。
     *
     * @return 縦書きフラグ
     */
    public final boolean isVertical() {
        return this.vertical;
    }


    /**
     * 変換式を適用します。
     *
     * @param transformMatrix 変換式
     */
    public final void transform(double[][] transformMatrix) {
        //座標値を変換します。
        super.transform(transformMatrix);

        //文字(文字列)幅を変換します。
        double newWidth = Geom2d.transformLength(transformMatrix, this.width);
        // Width and height are replaced only when the transformed length differs beyond the
        // tolerance of Geom2d.isSame, so an identity matrix leaves them exactly as they were.
        if (Geom2d.isSame(this.width, newWidth) == false) {
            this.width = newWidth;
        }

        //文字高さを変換します。
        double newHeight = Geom2d.transformLength(transformMatrix, this.height);
        if (Geom2d.isSame(this.height, newHeight) == false) {
            this.height = newHeight;
        }

        //角度を変換します。
        double radian = this.angle * Math.PI / 180.0;
        double newRadian = Geom2d.transformAngle(transformMatrix, radian);
        // The angle is compared in radians and converted back to degrees only if it changed.
        if (Geom2d.isSame(radian, newRadian) == false) {
            this.angle = newRadian * 180.0 / Math.PI;
        }
    }


    /**
     * Z座標を変換します。
     * @param scale 倍率
     * @param depth オフセット
     */
    public void transformZ(double scale, double depth) {
        // The superclass changes Z only when it is above -999, the value below which a point
        // counts as 2D; width and height are not affected.
        super.transformZ(scale, depth);
    }


    /**
     * 並行移動します。
     */
    public void translate(double dx, double dy, double dz) {
        super.translate(dx, dy, dz);
    }


    /**
     * X軸方向にスケーリングします。
     * @param ratio X軸方向倍率
     */
    public void scaleX(double ratio) {
        super.scaleX(ratio);
    }


    /**
     * Y軸方向にスケーリングします。
     * @param ratio Y軸方向倍率
     */
    public void scaleY(double ratio) {
        super.scaleY(ratio);
    }


    /**
     * Z軸方向にスケーリングします。
     * @param ratio Z軸方向倍率
     */
    public void scaleZ(double ratio) {
        super.scaleZ(ratio);
    }


    void draw2D(Rect2d bounds, boolean bClip, double[][] forwardMatrix,
                DXFDrawInfo0 dxfDrawInfo0, Graphics2D g2d) {
        Color saveColor = null;
        // With color number 256 the caller's current Graphics2D color is used and nothing needs
        // restoring; any other number sets the mapped color, and number 7 switches to black when
        // the draw info asks for it.
        if (this.colorNumber != 256) {
            saveColor = g2d.getColor();
            g2d.setColor( DXFColor.getColor(this.colorNumber) );

            if (dxfDrawInfo0 != null
            &&  this.colorNumber == 7
            &&  dxfDrawInfo0.isColorSevenToBlace()
            ) {
                g2d.setColor(Color.BLACK);
            }
        }

        // For option key types 2, 44 and 45 the text is drawn unconditionally; otherwise it is
        // drawn only when bClip is true and the base point lies inside bounds, edges included.
        switch (AppOpt.getOptKeyType()) {
        case 2:
        case 44:
        case 45:
            DrawUtil.drawString(this.string,
                                getCoordX(), getCoordY(), this.upShift,
                                forwardMatrix, g2d);
            break;
        default:
            if (bClip
                &&  bounds.minX <= coordX  &&  coordX <= bounds.maxX
                &&  bounds.minY <= coordY  &&  coordY <= bounds.maxY) {
                DrawUtil.drawString(this.string,
                                    getCoordX(), getCoordY(), this.upShift,
                                    forwardMatrix, g2d);
            }
            break;
        }

        // Puts back the color saved above so later entities are drawn in the caller's color.
        if (saveColor != null) {
            g2d.setColor(saveColor);
        }
    }

    public AttrInfo getAttrInfo() {
        // Text-specific rows come first and the superclass rows are merged after them.
        AttrInfo attrInfo = new AttrInfo(10);
        attrInfo.addAttribute("エンティティ", "TEXT, MTEXT",
                              "テキスト,マルチテキスト", true, false);
        attrInfo.addAttribute("テキスト", this.string, null, true, false);

        AttrInfo superAttrInfo = super.getAttrInfo();
        attrInfo.merge(superAttrInfo);
        return attrInfo;
    }


    /**
     * 経緯度を平面直角座標系に変換します。
     *
     * @param zone 座標系ゾーン番号
     */
    final void transformToXY(int zone) {
        // The base point is saved before the superclass converts it, because width and height are
        // measured from offset points built in the old longitude/latitude frame.
        double oldX = this.coordX;
        double oldY = this.coordY;

        //点の座標を変換します。
        super.transformToXY(zone);

        //文字(文字列)幅を変換します。
        if (BL2XY.calcXYDegree(oldX + this.width, oldY, zone)) {
            double newX1 = BL2XY.coordinateX;
            double newY1 = BL2XY.coordinateY;
            double deltaX = newX1 - this.coordX;
            double deltaY = newY1 - this.coordY;
            this.width = Math.sqrt(deltaX * deltaX  + deltaY * deltaY);
        }

        //文字高さを変換します。
        if (BL2XY.calcXYDegree(oldX, oldY + this.height, zone)) {
            double newX1 = BL2XY.coordinateX;
            double newY1 = BL2XY.coordinateY;
            double deltaX = newX1 - this.coordX;
            double deltaY = newY1 - this.coordY;
            this.height = Math.sqrt(deltaX * deltaX  + deltaY * deltaY);
        }
    }


    /**
     * この地図情報を平面直角座標系から経緯度座標に変換します。
     * @param zone 座標系ゾーン番号
     * @param log  変換不可能時に報告するログです。
     * @return 変換可能な点はtrue、変換不可能な点はfalse
     */
    public boolean transformXY2BL(int zone, Reportable log) {
        //点の座標を変換します。
        double oldX = this.coordX;
        double oldY = this.coordY;

        // If the base point cannot be converted, width and height are left untouched and false is
        // returned.
        if (super.transformXY2BL(zone, log) == false) {
            return false;
        }

        //文字(文字列)幅を変換します。
        if (BL2XY.calcBL(oldX + this.width, oldY, zone)) {
            double newX1 = Math.toDegrees(BL2XY.radianL);
            double newY1 = Math.toDegrees(BL2XY.radianB);
            double deltaX = newX1 - this.coordX;
            double deltaY = newY1 - this.coordY;
            this.width = Math.sqrt(deltaX * deltaX  + deltaY * deltaY);

            //文字高さを変換します。
            if (BL2XY.calcBL(oldX, oldY + this.height, zone)) {
                double newX2 = Math.toDegrees(BL2XY.radianL);
                double newY2 = Math.toDegrees(BL2XY.radianB);
                double deltaX2 = newX2 - this.coordX;
                double deltaY2 = newY2 - this.coordY;
                this.height = Math.sqrt(deltaX2 * deltaX2  + deltaY2 * deltaY2);
                return true;
            }
            else {
                if (log != null) {
                    log.report(Reportable.WARNING,
                               "座標 東西=" +oldX +" 南北=" +(oldY +this.height) +"は変換できません");
                }
                return false;
            }
        }
        else {
            if (log != null) {
                log.report(Reportable.WARNING,
                           "座標 東西=" +(oldX +this.width) +" 南北=" +oldY +"は変換できません");
            }
            return false;
        }
    }


    final void convertToNif(int zone, long pID, int pRGB, NIFData nifData) {
        // The angle is handed over in radians; alignment, size and style are not passed to the
        // annotation.
        nifData.addAnnotation(zone, pID, pRGB,
                              this.coordX, this.coordY,
                              this.string, this.vertical,
                              Math.toRadians(angle));
    }


    /**
     * 表示Switchを設定します。
     *
     * @param showSwitch 表示Switch
     */
    public void setShowSwitch(Switch showSwitch) {
        this.showSwitch = showSwitch;
    }


    /**
     * 削除フラグを設定します。
     * @param value 表示＝false、削除＝true
     */
    public void setDeleted(boolean value) {
        // The superclass hides or updates the lines proxy; this method then hides or shows the
        // switch, but does not push the string as updateTextProxy does.
        super.setDeleted(value);
        if (showSwitch != null) {
            if (value) {
                showSwitch.setWhichChild(Switch.CHILD_NONE);
            }
            else {
                showSwitch.setWhichChild(Switch.CHILD_ALL);
            }
        }
    }


    void setDmAnnotationSpaceRatio(int ratio) {
        dmAnnotationSpaceRatio = ratio;
    }


    public int getDmAnnotationSpaceRatio() {
        return dmAnnotationSpaceRatio;
    }


    public void setXY(double x, double y) {
        super.setXY(x, y);
    }


    public void setXYZ(double x, double y, double z) {
        super.setXYZ(x, y, z);
    }


    public void setZ(double z) {
        super.setZ(z);
    }


    /**
     * Scales only width and height; the base point and angle stay the same, and no proxy or switch
     * is refreshed.
     */
    public void scaleTextSize(double scale) {
        width *= scale;
        height *= scale;
    }

}
