/*
 * Exports the steepest-slope direction of a level-of-detail terrain dataset as a DXF file of small
 * triangular 3D faces, one per grid sample. The menu action shows a settings dialog. On OK, a
 * worker thread reads the LOD tree from the chosen folder and lays a regular grid over its 2D
 * extent. For each grid point it asks the tree for the steepest-slope direction, turns that
 * direction into a thin arrow triangle and adds it to a TIN DXF writer. The class also holds a
 * quad-tree of DataSetNode objects and routines that sample elevation differences into the lowest
 * tiles, thin them upward by keeping the largest absolute difference per cell, and write diff.pt4
 * and lod.lod files either to folders or into a ZIP archive.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point4dStream;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.MemoryUtil;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class LODSlopeDxfAction extends MeasurableAction
{
private static final String MENU_NAME = "傾斜方向DXF保存";
/**
 * Offsets added to every grid coordinate in process4 before sampling, so sample points do not sit
 * exactly on grid nodes; X and Y use different offsets.
 */
private static final double SHIFT_X = 0.1; // 移動
private static final double SHIFT_Y = 0.2; // 移動
/**
 * Name of the per-node binary point file written by processLowest and processMiddle and read back
 * through DataSetNode.getPoint4d; package-visible.
 */
static final String FILE_NAME_DIFF_PT4 = "diff.pt4";
private static final int MAX_LEVEL_COUNT = 16;
/**
 * Written verbatim as the grid-count entry of every lod.lod header in saveLodFile2.
 */
private static final int GRID_COUNT = 50;
private static final int POINT_PER_TILE = 10;
private static final int RECTANGLE_PER_TILE = 1;
/**
 * Directory prefixed to every ZIP entry path that is written; the relative path kept in
 * DataSetNode.pathDiffPt4 is stored without this prefix.
 */
private static final String ZIP_ROOT_NAME = "LOD";
/**
 * Created on first use and reused afterwards, so later runs keep the dialog's position.
 */
private LODSlopeDxfDialog lodSlopeDxfDialog;
private AppMediator appMediator;
/**
 * Reset in process2 and incremented once per triangle added in process4; shown in the progress
 * text and logged after sampling.
 */
private int count3DFace;
/**
 * Scratch points reused for every sample. point3dWork0 holds the shifted grid point, and
 * point3dWork1 receives the other end of the slope direction from getMostSlope.
 */
private Point3d point3dWork0 = new Point3d();
private Point3d point3dWork1 = new Point3d();
//========================================================================
public LODSlopeDxfAction(AppMediator appMediator)
{
super(MENU_NAME + "...");
this.appMediator = appMediator;
}
//========================================================================
public void actionPerformed(ActionEvent e)
{
// Resets the inherited progress and cancel state before a new run.
measureInitialize();
LandFrame owner = appMediator.getLandFrame();
// Pack and centring happen only on first creation; later calls just re-initialize the existing
// dialog.
if (lodSlopeDxfDialog == null)
{
lodSlopeDxfDialog = new LODSlopeDxfDialog(MENU_NAME, appMediator);
lodSlopeDxfDialog.initialize();
lodSlopeDxfDialog.pack();
lodSlopeDxfDialog.setLocationToCenter(owner);
}
else
{
lodSlopeDxfDialog.initialize();
}
lodSlopeDxfDialog.show();
// A cancelled dialog ends the action without starting the worker thread.
if (!lodSlopeDxfDialog.isOK())
{
return;
}
appMediator.popReportPanel();
// The heavy work runs on a separate thread so the event thread stays free for the dialog, monitor
// and report updates.
spawn();
}
//========================================================================
private void spawn()
{
Runnable r = new Runnable()
{
public void run()
{
process0();
}
};
Thread t = new Thread(r);
t.start();
}
//========================================================================
private void process0()
{
Performance p = new Performance();
LandReport landReport = appMediator.getLandReport();
landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(false));
LandStatusBar landStatusBar = appMediator.getLandStatusBar();
landStatusBar.message(MENU_NAME + "開始...");
LandFrame landFrame = appMediator.getLandFrame();
// The current cursor is saved so the finally block can restore it after the wait cursor.
Cursor cursor0 = landFrame.getCursor();
Cursor cursor1 = new Cursor(Cursor.WAIT_CURSOR);
landFrame.setCursor(cursor1);
try
{
// A progress monitor is created for this action and shown over the main frame before the work
// starts.
MonitorMulti m = new MonitorMulti(this, MENU_NAME);
m.spawn(appMediator.getLandFrame());
process1(m);
}
catch (OutOfMemoryError oome)
{
// On memory exhaustion the code reports, warns and returns. The finally block still runs, so the
// cursor is restored, timing is reported and measureProcessDone is set.
System.gc();
landReport.report(Reportable.WARNING,
"メモリ不足で処理を中断しました");
landReport.report(Reportable.SEPARATOR, null);
appMediator.showWarningDialog("メモリ不足で処理を中断しました");
return;
}
catch (Exception e)
{
// Other exceptions are only printed; the finally block still writes the end-of-run report lines.
e.printStackTrace();
}
finally
{
landFrame.setCursor(cursor0);
p.report(landReport);
landReport.report(Reportable.REPORT, MENU_NAME + "終了");
landReport.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
landStatusBar.message(MENU_NAME + "終了");
appMediator.showReportLastRow();
// Set last, after all report and status updates, to mark the run as finished.
measureProcessDone = true;
}
}
//========================================================================
private void process1(MonitorMulti m)
{
LandReport landReport = appMediator.getLandReport();
lodSlopeDxfDialog.report(landReport);
appMediator.showReportLastRow();
// Initial capacity for both check lists. They are handed to the mediator as the first checked list
// and the confirm list, and the second checked list is cleared.
int lengthArray = 1000;
CheckInfo checkInfo = new CheckInfo(lengthArray);
CheckInfo confirmInfo = new CheckInfo(lengthArray);
process2(checkInfo, confirmInfo);
if (measureCanceled)
{
landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
}
appMediator.setCheckInfoChecked2(null);
appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
appMediator.setCheckInfoConfirm(confirmInfo);
appMediator.popCoordListPanelChecked();
appMediator.showReportLastRow();
appMediator.updateMemoryStatus();
}
//========================================================================
private void process2(CheckInfo checkInfo, CheckInfo confirmInfo)
{
LandReport landReport = appMediator.getLandReport();
// The LOD folder must already exist; otherwise a warning is shown and nothing is written.
File lodeFileFolder = new File(lodSlopeDxfDialog.getOpenBase());
if (!lodeFileFolder.exists())
{
appMediator.showWarningDialog(MENU_NAME,
lodeFileFolder.getAbsolutePath() + "がありません");
return;
}
boolean isCancel = false;
// The reader is used only for its folder-reading step; isCancel is passed as false.
LODReadLodAction lodeAction = new LODReadLodAction("開く LOD(.lod)3", appMediator);
LODDataNode node = lodeAction.process2(lodeFileFolder, isCancel);
if (node == null)
{
appMediator.showWarningDialog(MENU_NAME,
lodeFileFolder.getAbsolutePath() + "のリードで問題が発生しました");
return;
}
landReport.report(Reportable.REPORT,
lodeFileFolder.getAbsolutePath() + " リード");
appMediator.showReportLastRow();
appMediator.updateMemoryStatus();
Rect2d rect2dAll = new Rect2d();
// Widens an empty rectangle to the union extent of the tree; an invalid result, such as no data,
// aborts before any DXF is created.
node.expandRect2d(rect2dAll);
if (!rect2dAll.isValid())
{
appMediator.showWarningDialog(MENU_NAME,
lodeFileFolder.getAbsolutePath() + "のデータ範囲が取得できません");
return;
}
double gridSize0 = lodSlopeDxfDialog.getGridSize();
Chk.wrt("LODSlopeDxfAction::process2 gridSize0=" + gridSize0);
// Builds the grid rectangle from the data extent, stepping by the dialog's grid size in both X and
// Y.
Rect2d rect2dGrid = Rect2d.createCoverRect2d(
rect2dAll.minX, rect2dAll.minY, rect2dAll.maxX, rect2dAll.maxY,
gridSize0, gridSize0);
// When this option is set, the rectangle grows by half a cell on each side. For example, grid 10
// over 0..100 becomes -5..105, so samples fall at the former cell centres.
if (lodSlopeDxfDialog.isGridOffsetFalse())
{
double d = gridSize0 / 2;
rect2dGrid.minX -= d;
rect2dGrid.minY -= d;
rect2dGrid.maxX += d;
rect2dGrid.maxY += d;
}
double sizeX = rect2dGrid.maxX - rect2dGrid.minX;
double sizeY = rect2dGrid.maxY - rect2dGrid.minY;
Chk.wrt("LODSlopeDxfAction::process2 X " + rect2dGrid.minX + " , " + rect2dGrid.maxX + " sizeX=" + sizeX);
Chk.wrt("LODSlopeDxfAction::process2 Y " + rect2dGrid.minY + " , " + rect2dGrid.maxY + " sizeY=" + sizeY);
// Number of grid columns and rows, counting both ends because process3 samples up to and including
// max. For example, a width of 110 with grid 10 gives 12 columns. The product sizes the DXF
// writer.
int nX = (int) ((rect2dGrid.maxX - rect2dGrid.minX) / gridSize0) + 1;
int nY = (int) ((rect2dGrid.maxY - rect2dGrid.minY) / gridSize0) + 1;
int n = nX * nY;
TINDxfWriter tinDxf = new TINDxfWriter(n);
count3DFace = 0;
process3(node, rect2dGrid, tinDxf);
// Releases the triangle cache that the tree built while answering slope queries, before the DXF is
// written.
node.freeTriPointCache();
Chk.wrt("LODSlopeDxfAction::process2 count3DFace=" + count3DFace);
// Writes all collected triangles to the path chosen in the dialog.
tinDxf.writeDxfFile(lodSlopeDxfDialog.getSaveDxf(), 1, false, null, landReport, false);
appMediator.updateMemoryStatus();
}
//========================================================================
private void process3(LODDataNode node, Rect2d rect2dGrid, TINDxfWriter tinDxf)
{
double gridSize0 = lodSlopeDxfDialog.getGridSize();
// Progress total is floor(height/grid). The loop runs one more row than that, so for height 100
// and grid 10, rows i = 0..10 are sampled and the current count ends equal to the total.
measureCountAll = (int) ((rect2dGrid.maxY - rect2dGrid.minY) / gridSize0);
for (int i = 0; ; i++)
{
measureCountCurrent = i;
double y = rect2dGrid.minY + gridSize0 * i;
// Rows and columns are bounded only by these inclusive comparisons against the grid rectangle.
if (y > rect2dGrid.maxY)
{
break;
}
for (int j = 0; ; j++)
{
double x = rect2dGrid.minX + gridSize0 * j;
if (x > rect2dGrid.maxX)
{
break;
}
process4(x, y, node, gridSize0, tinDxf);
measureString0 = "サンプリング点数 = " + count3DFace;
}
// Checked once per row: when memory runs low, the tree's triangle cache is dropped and rebuilt as
// needed by later queries.
if (!MemoryUtil.hasEnoughMemory())
{
node.freeTriPointCache();
}
appMediator.updateMemoryStatus();
}
}
//========================================================================
private void process4(double x, double y, LODDataNode node,
double gridSize, TINDxfWriter tinDxf)
{
// 移動
point3dWork0.x = x + SHIFT_X;
point3dWork0.y = y + SHIFT_Y;
// A null result means no slope could be found at this point, so no triangle is added.
Point3d pointMax = node.getMostSlope( true, point3dWork0, point3dWork1, true);
if( pointMax == null)
{
return;
}
double dx = point3dWork1.x - point3dWork0.x;
double dy = point3dWork1.y - point3dWork0.y;
// A zero-length direction has no angle, so the sample is skipped.
if (dx == 0.0 && dy == 0.0)
{
Chk.wrt("LODSlopeDxfAction::process4 dx=dy=zero");
return;
}
// 2次元の単位ベクトルを回転させる行列を求める
double theta = Geom2d.getAngle(dx, dy);
double[][] matrix = Geom2d.getMatrixRotate(0.0, 0.0, theta);
// The arrow is half a cell long and one eighth of a cell wide. For grid 8: d0 = 2 and d1 = 0.5, so
// the tip is 2 ahead of the sample point and the base corners are 2 behind at ±0.5 sideways.
double d0 = gridSize / 4.0;
double d1 = gridSize / 16.0;
double[] point2d = new double[2];
// 0
Geom2d.transform(matrix, d0, 0.0, point2d);
// Local offsets are added to the shifted sample point. All three vertices take point3dWork0.z, so
// every face is horizontal.
Point3d point3d0 = new Point3d(point2d[0] + point3dWork0.x,
point2d[1] + point3dWork0.y,
point3dWork0.z);
// 1
Geom2d.transform(matrix, -d0, d1, point2d);
Point3d point3d1 = new Point3d(point2d[0] + point3dWork0.x,
point2d[1] + point3dWork0.y,
point3dWork0.z);
// 2
Geom2d.transform(matrix, -d0, -d1, point2d);
Point3d point3d2 = new Point3d(point2d[0] + point3dWork0.x,
point2d[1] + point3dWork0.y,
point3dWork0.z);
tinDxf.addTriPoint(new TriPoint(point3d0, point3d1, point3d2));
count3DFace++;
}
//========================================================================
//========================================================================
//========================================================================
//========================================================================
private int processLowest(int levelCurrent, int levelMax,
double xStart, double yStart, double gridSize,
File folderCurrent, DataSetNode parent, double[] arrayGridSize,
LODDataNode checkDiff, LODDataNode checkQ, ZIPMultiOutput out)
{
LandReport landReport = appMediator.getLandReport();
// A cancelled run returns 0, which the parent treats as an empty quadrant and prunes.
if (measureCanceled)
{
return 0;
}
// Above the bottom level, the tile splits into four half-size quadrants and recurses. Names,
// rectangles and folders come from LODConvertPnt2LodAction helpers and are matched by index.
if (levelCurrent < levelMax)
{
// 自己呼出し (これから生成する最下層以外)
double gridSize2 = gridSize / 2.0;
String[] folderNameArray = LODConvertPnt2LodAction.createFolder(parent.folderZip);
Rect2d[] rect2dArray = LODConvertPnt2LodAction.createRect2d0(xStart, yStart, gridSize2);
File[] folderArray = LODConvertPnt2LodAction.createFolder(folderCurrent);
int n = 0;
for (int i = 0; i < folderArray.length; i++)
{
// Directories are created only when writing to the file system; in ZIP mode, folderArray only
// supplies names.
if (null == out && !folderArray[i].exists())
{
folderArray[i].mkdir();
}
// Each child's point spacing is taken from arrayGridSize at the child's level.
parent.child[i] = new DataSetNode(parent.levelCurrent + 1, folderNameArray[i], folderArray[i], rect2dArray[i], arrayGridSize[parent.levelCurrent + 1]);
int n0 = processLowest(levelCurrent + 1, levelMax, rect2dArray[i].minX, rect2dArray[i].minY, gridSize2, folderArray[i], parent.child[i], arrayGridSize, checkDiff, checkQ, out);
// Empty quadrants are pruned. The folder is deleted in file mode, and the child slot is set to
// null so later tree walks skip it.
if (n0 > 0)
{
n += n0;
}
else
{
// 点数が0の場合、そのフォルダは削除してしまい子配列の要素をnullにする
if (null == out)
{
folderArray[i].delete();
}
appMediator.updateMemoryStatus();
parent.child[i] = null;
}
}
// 4コのフォルダは生成したが、その下の少なくとも1コに、点があるかの情報を記録
parent.countPoint = n;
return n;
}
else
{
// levelMax = 最下層
double xEnd = xStart + gridSize;
double yEnd = yStart + gridSize;
double gridSize2 = arrayGridSize[levelMax];
double halfGridSize = gridSize2 / 2;
// 格子状に点を定義
int gridCountEachAxis = (int) ((gridSize + 0.001) / gridSize2);
Point4d[] pointArrayGrid = new Point4d[gridCountEachAxis * gridCountEachAxis];
int countGrid = 0;
for (int i = 0; i < gridCountEachAxis; i++)
{
double x = xStart + gridSize2 * i + halfGridSize;
for (int j = 0; j < gridCountEachAxis; j++)
{
double y = yStart + gridSize2 * j + halfGridSize;
// Both z and w start as NaN; only points that the diff nodes fill keep both values and survive the
// filter below.
double d = Double.NaN;
pointArrayGrid[countGrid++] = new Point4d(x, y, d, d);
}
}
// 境界付近に対応できるように、リードファイルのノードの範囲を少し大きくする
double durange = 0.001 * gridSize2;
Rect2d rect2d = new Rect2d(xStart + halfGridSize - durange,
yStart + halfGridSize - durange,
xEnd - halfGridSize + durange,
yEnd - halfGridSize + durange);
// checkDiffを優先
if (checkDiff.processAltitudeDiff( rect2d, pointArrayGrid, true) == 0)
{
return 0;
}
if (checkQ.processAltitudeDiff( rect2d, pointArrayGrid, false) == 0)
{
return 0;
}
// 点のあるところだけを抜きだす
ArrayList al = new ArrayList(pointArrayGrid.length);
for (int i = 0; i < pointArrayGrid.length; i++)
{
if (!Double.isNaN(pointArrayGrid[i].z)
&& !Double.isNaN( pointArrayGrid[i].w))
{
al.add(pointArrayGrid[i]);
}
}
if( al.isEmpty())
{
return 0;
}
// 抜きだした点を保存
Object[] oba = al.toArray();
Point4d[] point3dArray = new Point4d[oba.length];
System.arraycopy(oba, 0, point3dArray, 0, oba.length);
Rect2d rect2d2 = new Rect2d(xStart, yStart, xEnd, yEnd);
String pathBin = FILE_NAME_DIFF_PT4;
boolean isWritten;
if (null != out)
{
// The entry path is relative to the archive root, for example "a/b/diff.pt4", or "diff.pt4" when
// folderZip is empty. The actual entry name adds the root directory.
pathBin = (parent.folderZip.length() > 0 ? parent.folderZip + "/" : "") + pathBin;
String pathWork = ZIP_ROOT_NAME + "/" + pathBin;
// The point file is serialized into memory first and becomes a ZIP entry only if that succeeds.
ByteArrayOutputStream baos = new ByteArrayOutputStream();
isWritten = Point4dStream.writeBinaryFile(point3dArray, rect2d2, baos, pathWork, landReport);
if (isWritten)
{
isWritten = out.writeEntry(pathWork, baos, landReport);
if (isWritten)
{
parent.pathDiffPt4 = pathBin;
landReport.report(Reportable.REPORT,
pathBin + " 標高差点数=" + point3dArray.length + " 最下層");
}
}
}
else
{
File fileBin = new File(folderCurrent, pathBin);
isWritten = Point4dStream.writeBinaryFile(point3dArray, rect2d2, fileBin, landReport);
if (isWritten)
{
parent.fileDiffPt4 = fileBin;
landReport.report(Reportable.REPORT,
fileBin.getAbsolutePath() + " 標高差点数=" + point3dArray.length + " 最下層");
}
}
// Only a written file counts. On success, the node records count, 3D extent and difference ranges,
// and progress advances by one leaf. On failure, 0 is returned and the parent prunes this node.
if (isWritten)
{
parent.countPoint = point3dArray.length;
parent.rect3dPoint.expand(point3dArray);
setDiffInfo(parent, point3dArray);
measureCountCurrent++;
appMediator.updateMemoryStatus();
return point3dArray.length;
}
else
{
return 0;
}
}
}
//========================================================================
private void processMiddle(DataSetNode parent, DataSetNode node, int levelMax,
ZIPMultiInput zipIn, ZIPMultiOutput zipOut2)
{
LandReport landReport = appMediator.getLandReport();
if (measureCanceled)
{
return;
}
// Walks down the tree and processes only nodes whose level is at least levelMax; null children are
// skipped.
if (parent.levelCurrent < levelMax)
{
// 対象レベルまで下りる
for (int i = 0; i < parent.child.length; i++)
{
if (null != parent.child[i])
{
processMiddle(parent.child[i], node, levelMax, zipIn, zipOut2);
}
}
}
else
{
// 対象レベル
double d = parent.gridSize * 0.01;
Rect2d rect2d2 = new Rect2d(parent.rect2dCurrent.minX + d,
parent.rect2dCurrent.minY + d,
parent.rect2dCurrent.maxX - d,
parent.rect2dCurrent.maxY - d);
// 生成するファイルの範囲より1つ下のファイルで、数を減らす
Point4d[] point4dArray = listupPoint4dInRectangle0(
node, parent.levelCurrent + 1, rect2d2, zipIn);
if (null == point4dArray)
{
Chk.wrt("LODSlopeDxfAction::processMiddle ERROR null point3d");
return;
}
double gridSize = parent.gridSize;
double minX = parent.rect2dCurrent.minX;
double minY = parent.rect2dCurrent.minY;
double maxX = parent.rect2dCurrent.maxX;
double maxY = parent.rect2dCurrent.maxY;
// Spatial index over the gathered points; each entry keeps its Point4d as source so it can be
// recovered after a rectangle query.
PointChecker pointChecker = new PointChecker( rect2d2, point4dArray.length, 10);
for( int i = 0; i < point4dArray.length; i++)
{
pointChecker.addPoint( point4dArray[i].x, point4dArray[i].y,
point4dArray[i].z, point4dArray[i], false);
}
// Cells per axis, computed from the X width and used for both axes. The 0.001 guards against
// truncation, as in processLowest.
int divisionXY = (int) ((maxX - minX + 0.001) / gridSize);
double halfGridSize = gridSize / 2;
ArrayList pointList = new ArrayList(point4dArray.length);
ArrayList list = new ArrayList(100);
for (int y = 0; y < divisionXY; y++)
{
double cy = parent.rect2dCurrent.minY + gridSize * y + halfGridSize;
for (int x = 0; x < divisionXY; x++)
{
double cx = parent.rect2dCurrent.minX + gridSize * x + halfGridSize;
int nx = pointChecker.listInRectangle( cx - halfGridSize, cy - halfGridSize,
cx + halfGridSize, cy + halfGridSize, list);
// 1つだけにする
if( nx != 0)
{
Object[] oba = list.toArray();
double maxW = Double.NEGATIVE_INFINITY;
Point4d point4dMaxW = null;
for( int i = 0; i < oba.length; i++)
{
Point3s p3s = (Point3s) oba[ i];
Point4d p4d = (Point4d) p3s.getSource();
// Each cell keeps the point with the largest absolute difference; on ties the first found wins.
// For example, among w = -3 and 2, the -3 point is kept.
if( Math.abs( p4d.w) > maxW)
{
point4dMaxW = p4d;
maxW = Math.abs( p4d.w);
}
}
pointList.add( point4dMaxW);
}
}
}
if (pointList.isEmpty())
{
Chk.wrt("LODSlopeDxfAction::processMiddle no grid point " + parent.folderCurrent.getAbsolutePath());
return;
}
// 抜きだした点を保存
Object[] oba = pointList.toArray();
point4dArray = new Point4d[oba.length];
System.arraycopy(oba, 0, point4dArray, 0, oba.length);
String pathBin;
boolean isWritten;
if (null != zipOut2)
{
ByteArrayOutputStream baos = new ByteArrayOutputStream();
pathBin = (parent.folderZip.length() > 0 ? parent.folderZip + "/" : "") + FILE_NAME_DIFF_PT4;
String pathWork = ZIP_ROOT_NAME + "/" + pathBin;
isWritten = Point4dStream.writeBinaryFile(point4dArray, parent.rect2dCurrent, baos, pathWork, landReport);
if (isWritten)
{
isWritten = zipOut2.writeEntry(pathWork, baos, landReport);
if (isWritten)
{
parent.pathDiffPt4 = pathBin;
landReport.report(Reportable.REPORT,
pathBin + " 標高差点数=" + point4dArray.length + (parent.levelCurrent == 0 ? " 最上層" : " 中間層"));
}
}
}
else
{
File snapFile = new File(parent.folderCurrent, FILE_NAME_DIFF_PT4);
isWritten = Point4dStream.writeBinaryFile(point4dArray, parent.rect2dCurrent, snapFile, landReport);
if (isWritten)
{
parent.fileDiffPt4 = snapFile;
landReport.report(Reportable.REPORT,
snapFile.getAbsolutePath() + " 標高差点数=" + point4dArray.length + (parent.levelCurrent == 0 ? " 最上層" : " 中間層"));
}
}
// Counts, extent and difference ranges are updated only when the file was written.
if (isWritten)
{
parent.countPoint = point4dArray.length;
parent.rect3dPoint.expand(point4dArray);
setDiffInfo(parent, point4dArray);
appMediator.updateMemoryStatus();
}
}
}
//========================================================================
private Point4d[] listupPoint4dInRectangle0(DataSetNode node, int level, Rect2d rect2d,
ZIPMultiInput zipIn)
{
appMediator.getLandReport();
ArrayList pointList = new ArrayList(10000);
listupPoint4dInRectangle1( node, level, rect2d, zipIn, pointList);
// Returns null rather than an empty array when no point lies inside the rectangle.
if( pointList.isEmpty())
{
return null;
}
// 抜きだした点を保存
Object[] oba = pointList.toArray();
Point4d[] outPoint4dArray = new Point4d[oba.length];
System.arraycopy(oba, 0, outPoint4dArray, 0, oba.length);
return outPoint4dArray;
}
//========================================================================
private void listupPoint4dInRectangle1(DataSetNode node, int level, Rect2d rect2d,
ZIPMultiInput zipIn, ArrayList pointList)
{
appMediator.getLandReport();
// Subtrees whose tile does not meet the rectangle are skipped before any file is read.
if( !node.rect2dCurrent.isIntersect( rect2d))
{
return;
}
// Points are read only from nodes at the requested level. A missing file adds nothing.
if( level == node.levelCurrent)
{
Point4d[] point3dArray = node.getPoint4d(zipIn);
if(null == point3dArray)
{
return;
}
for( int i = 0; i < point3dArray.length; i++)
{
// The inside test is strict, so points exactly on the rectangle's edges are excluded.
if( rect2d.minX < point3dArray[ i].x && point3dArray[ i].x < rect2d.maxX
&& rect2d.minY < point3dArray[ i].y && point3dArray[ i].y < rect2d.maxY)
{
pointList.add(point3dArray[ i]);
}
}
}
else
{
for( int i = 0; i < node.child.length; i++)
{
if( null != node.child[ i])
{
if( node.child[ i].rect2dCurrent.isIntersect( rect2d))
{
listupPoint4dInRectangle1( node.child[ i], level,
rect2d, zipIn, pointList);
}
}
}
}
}
//========================================================================
private void setDiffInfo( DataSetNode v, Point4d[] point4dArray)
{
// Ranges start at opposite infinities, so an empty array leaves min at +∞ and max at -∞.
double minW = Double.POSITIVE_INFINITY;
double maxW = Double.NEGATIVE_INFINITY;
double minZW = Double.POSITIVE_INFINITY;
double maxZW = Double.NEGATIVE_INFINITY;
for( int i = 0; i < point4dArray.length; i++)
{
double w = point4dArray[ i].w;
// Difference added to elevation. For example, z = 10 and w = -2 give 8.
double zw = point4dArray[ i].z + point4dArray[ i].w;
if( w < minW) minW = w;
if( w > maxW) maxW = w;
if( zw < minZW) minZW = zw;
if( zw > maxZW) maxZW = zw;
}
v.minWW = minW;
v.maxWW = maxW;
v.minZW = minZW;
v.maxZW = maxZW;
}
//========================================================================
//========================================================================
//========================================================================
//========================================================================
//========================================================================
///////////////////////////
//// 1つのノードに保持する情報
//// child[ 4]をとるツリー構造図になる
///////////////////////////
private class DataSetNode
{
int levelCurrent = 0; // 階層
File folderCurrent; // フォルダ
/**
 * Relative path of this node inside the ZIP; empty at the root, so no leading slash is added.
 */
String folderZip; // Zipカレントのフォルダ
Rect2d rect2dCurrent; // カレント範囲
double gridSize; // 点密度
/**
 * Four quadrant slots; a slot is null when that quadrant held no points.
 */
DataSetNode[] child = new DataSetNode[ 4]; // 子ノード
Rect3d rect3dPoint = new Rect3d(); // ポイント範囲
/**
 * File mode sets fileDiffPt4 and ZIP mode sets pathDiffPt4; getPoint4d prefers the ZIP path when
 * both are present.
 */
File fileDiffPt4; // 標高差
String pathDiffPt4; // 標高差
int countPoint; // 点数
double minWW, maxWW, minZW, maxZW;
/**
 * Counts all descendants, not only direct children, once setCountChild has run.
 */
int countChild; // 子の数;
DataSetNode( int levelCurrent, String folderZip, File folderCurrent, Rect2d rect2dCurrent, double gridSize)
{
this.levelCurrent = levelCurrent;
this.folderZip = folderZip;
this.folderCurrent = folderCurrent;
this.rect2dCurrent = rect2dCurrent;
this.gridSize = gridSize;
}
/**
 * Reads this node's points back from the ZIP entry or the file written earlier; returns null when
 * neither was set.
 */
Point4d[] getPoint4d( ZIPMultiInput zipIn)
{
if( null != pathDiffPt4)
{
return Point4dStream.readBinaryFile( zipIn.getInputStream( pathDiffPt4),
1, null, pathDiffPt4, appMediator.getLandReport());
}
else if( null != fileDiffPt4)
{
return Point4dStream.readBinaryFile( fileDiffPt4, 1, null,
appMediator.getLandReport());
}
return null;
}
/**
 * Recursive count. For example, a root with two children, each holding four leaves, gives leaves
 * 0, children 4 and root 2 + 4 + 4 = 10.
 */
void setCountChild()
{
countChild = 0;
if( null == child)
{
return;
}
for( int i = 0; i < child.length; i++)
{
if( null != child[ i])
{
countChild++;
child[ i].setCountChild();
countChild += child[ i].countChild;
}
}
}
/**
 * Logs the subtree, indenting each level by one more tab.
 */
void checkWrite( int n)
{
String s = "LODSlopeDxfAction.DataSetNode.checkWrite ";
for( int i = 0; i < n; i++)
{
s += "\t";
}
Chk.wrt( s + levelCurrent + " " + folderCurrent.getAbsolutePath() + " gridSize=" + gridSize
+ " countPoint=" + countPoint
);
for( int i = 0; i < child.length; i++)
{
if( null != child[ i])
{
child[ i].checkWrite(n + 1);
}
}
}
/**
 * Post-order: every child's lod.lod is written before its parent's.
 */
void saveLodFile0(int levelMax, LODSlopeDxfAction mediator, ZIPMultiOutput zipOut2)
{
// ボトムアップ
if (null != child)
{
for (int i = 0; i < child.length; i++)
{
if (null != child[i])
{
child[i].saveLodFile0(levelMax, mediator, zipOut2);
}
}
}
saveLodFile1(levelMax, mediator, zipOut2);
}
//========================================================================
void saveLodFile1(int levelMax, LODSlopeDxfAction mediator, ZIPMultiOutput zipOut2)
{
// In ZIP mode the header goes to a memory buffer and then becomes an entry under the root
// directory; otherwise it is written as lod.lod in the node's folder.
if( null != zipOut2)
{
// ZIP
String pathLod = (folderZip.length() > 0 ? folderZip + "/" : "") + "lod.lod";
String pathWork = ZIP_ROOT_NAME + "/" + pathLod;
ByteArrayOutputStream baos = new ByteArrayOutputStream();
saveLodFile2( levelMax, mediator, pathLod, baos);
zipOut2.writeEntry(pathWork, baos, appMediator.getLandReport());
}
else
{
File fileLod = new File( folderCurrent, "lod.lod");
try
{
// The stream is closed through the PrintStream.close call in saveLodFile2.
FileOutputStream fos = new FileOutputStream( fileLod);
saveLodFile2( levelMax, mediator, fileLod.getAbsolutePath(), fos);
}
catch( FileNotFoundException e)
{
Chk.wrt( "LODSlopeDxfAction::DataSetNode:: saveLodFile1 FileNotFoundException" + fileLod.getName());
}
}
}
//========================================================================
void saveLodFile2(int levelMax, LODSlopeDxfAction mediator, String path, OutputStream os)
{
LandReport landReport = appMediator.getLandReport();
BufferedOutputStream bos = new BufferedOutputStream(os);
PrintStream ps = new PrintStream(bos);
String versionNumber = "0";
// Header lines are comma-separated, with a label first followed by values.
ps.println("WelraTro3D,LOD," + versionNumber);
ps.println("データ,DIFF");
ps.println("レベル," + levelCurrent + "," + levelMax);
ps.println("グリッドサイズ," + gridSize);
ps.println("グリッド数," + GRID_COUNT);
ps.println("範囲X," + rect2dCurrent.minX + ","
+ rect2dCurrent.maxX + ",(数学座標)");
ps.println("範囲Y," + rect2dCurrent.minY + ","
+ rect2dCurrent.maxY + ",(数学座標)");
ps.println("範囲幅," + (rect2dCurrent.maxX - rect2dCurrent.minX) + ",(数学座標)");
ps.println("範囲高さ," + (rect2dCurrent.maxY - rect2dCurrent.minY) + ",(数学座標)");
ps.println("ポイント数," + countPoint);
ps.println("ポイントX," + rect3dPoint.minX + ","
+ rect3dPoint.maxX + ",(数学座標)");
ps.println("ポイントY," + rect3dPoint.minY + ","
+ rect3dPoint.maxY + ",(数学座標)");
ps.println("ポイントZ," + rect3dPoint.minZ + ","
+ rect3dPoint.maxZ + ",(数学座標)");
ps.println("標高差," + minWW + "," + maxWW);
ps.println("ポイントZ+標高差," + minZW + "," + maxZW);
ps.println("ポイント幅," + (rect3dPoint.maxX - rect3dPoint.minX) + ",(数学座標)");
ps.println("ポイント高さ," + (rect3dPoint.maxY - rect3dPoint.minY) + ",(数学座標)");
ps.println("子ノード総数," + countChild);
// Lists only the last path component of each non-null child, comma-separated on one line.
ps.print("子ノード名");
if (null != child)
{
for (int i = 0; i < child.length; i++)
{
if (null != child[i])
{
// ファイル名は1階層だけ
ps.print("," + child[i].folderCurrent.getName());
}
}
}
ps.println();
ps.close();
landReport.report(Reportable.REPORT, path);
// Progress advances by one per lod.lod written and is shown as current/total.
mediator.measureCountCurrent++;
mediator.measureString0 = mediator.measureCountCurrent + "/" + mediator.measureCountAll;
}
//========================================================================
}
//========================================================================
//========================================================================
//========================================================================
}
