/*
 * Lets the user pick a directory and loads the map files found under it into the 3D scene on a
 * background thread. actionPerformed stores the chosen directory in a field and starts a worker
 * thread that runs readProcess. readProcess wraps the load with a wait cursor, status messages and
 * memory reports. loadFile walks the directory tree, collecting arc and atr file contents into one
 * GsiData. It then adds that data's rectangle and a DMScene built from its elevation points and
 * polylines to the TrunkScene, registers a GsiMediator and updates the reference coordinate.
 */
package ixdefen.main;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import ixdefen.file.dm.DMColorTable;
import ixdefen.file.gsi.ArcReader;
import ixdefen.file.gsi.AtrReader;
import ixdefen.file.gsi.GsiData;
import ixdefen.geometry.Polyline2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class GsiReadAction extends AbstractAction
{
    private static final String MENU_NAME = "参照：国土地理院数値地図2500...";
    /**
     * Drawing code passed with every point and polyline added from this data, so all of them share
     * one code in the DMScene.
     */
    private static final int GSI_DM_CODE = 9999;

    private AppMediator appMediator;
    /**
     * Set on the event thread before spawn is called, then read by the worker thread in
     * readProcess and the methods it calls.
     */
    private File selectedDirectory;
    private JFileChooser fileChooser;

    public GsiReadAction(AppMediator appMediator)
    {
        super(MENU_NAME,new ImageIcon(GsiReadAction.class.getResource("open.gif")));
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The chooser is built once and reused, so later opens keep its state; directory-only mode
        // matches readDirectory, which lists the chosen folder's contents.
        if(fileChooser == null){
            fileChooser = new JFileChooser();
            SwingUtil.increaseFileChooserHeight(fileChooser);
            appMediator.updateCurrentDirectory(fileChooser,0);
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        LandFrame landFrame = appMediator.getLandFrame();
        int result = fileChooser.showOpenDialog(landFrame);
        if(result == JFileChooser.APPROVE_OPTION){
            selectedDirectory = fileChooser.getSelectedFile();
            if(selectedDirectory != null){
                // Only reached with a non-null directory, which readProcess needs when it builds
                // its status messages from the directory name.
                spawn();
            }
        } else {
            Chk.wrt("GsiReadAction::actionPerformed cancelled by user.");
        }
    }

    // Reads the selected directory on a background thread
    private void spawn()
    {
        Runnable readTask = new Runnable(){
            public void run()
            {
                readProcess();
            }
        };
        new Thread(readTask).start();
    }

    /**
     * Runs on the worker thread; the finally block restores the cursor and posts the closing
     * status and memory report whether reading succeeds, fails or runs out of memory.
     */
    public void readProcess()
    {
        Performance pf = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR,pf.getMemoryInformation(false));
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message("参照 " + selectedDirectory.getName() + "...");
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            readAndReport();
        } catch(OutOfMemoryError me){
            // A collection is requested after running out of memory, before the warning report
            // rows and dialog are created.
            System.gc();
            landReport.report(Reportable.WARNING,"メモリ不足でファイル読み込み処理を中断しました");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch(Exception e){
            e.printStackTrace();
            return;
        } finally {
            landFrame.setCursor(oldCursor);
            landStatusBar.message("参照 " + selectedDirectory.getName() + " 終了" + " (" + pf.getMemoryInformation(true) + ")");
            landReport.report(Reportable.SEPARATOR,null);
            pf.report(landReport);
            landReport.report(Reportable.SEPARATOR,pf.getMemoryInformation(true));
            appMediator.showReportLastRow();
        }
    }

    private void readAndReport()
    {
        appMediator.popReportPanel();
        appMediator.getLandReport();
        LandFrame landFrame = appMediator.getLandFrame();

        loadFile(selectedDirectory,landFrame);
    }

    private void loadFile(File file,Component component)
    {
        LandReport landReport = appMediator.getLandReport();
        // A single GsiData accumulates the contents of every arc and atr file found anywhere under
        // the directory.
        GsiData gsiData = new GsiData();
        try {
            // A format or parsing error prints its trace and abandons the load before anything is
            // added to the scene.
            readDirectory(file,gsiData);
        } catch(IncorrectFormatException e){
            e.printStackTrace();
            return;
        } catch(ParsingErrorException e){
            e.printStackTrace();
            return;
        } catch(OutOfMemoryError e){
            System.gc();
            landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            if(gsiData == null){
                return;
            }
        }

        TrunkScene trunkScene = appMediator.getTrunkScene();
        // The data's rectangle is added to the trunk scene before the geometry group is built.
        trunkScene.addMapRectangle(gsiData.getRect3d(),false);
        Vector3d offsetVector = trunkScene.getOffsetVector();
        double elevation02d = appMediator.getElevation2D();
        // The scene is built with 2500 and the 2D elevation currently held by the mediator.
        DMScene dmScene = new DMScene(2500,elevation02d);
        try {
            setDataToScene(gsiData,dmScene,offsetVector);
            trunkScene.addMapGroup(dmScene.getSceneGroup());
        } catch(OutOfMemoryError me){
            System.gc();
            landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } 
        
        // Only reached when the scene group was added; an out-of-memory error while building it
        // returns before the mediator is registered.
        GsiMediator gsiMediator = new GsiMediator(gsiData,dmScene);
        appMediator.addGsiMediator(gsiMediator);

        // The reference coordinate is recomputed from the trunk scene center after the new
        // rectangle and group were added.
        Point3d refPoint = trunkScene.getCenter();
        appMediator.updateRefCoord(refPoint,0,0);
    }

    /**
     * Recursive depth-first walk: subdirectories are descended into, files ending in arc go to
     * ArcReader, files ending in atr go to AtrReader, and all others are skipped. An unreadable or
     * empty directory returns without adding anything.
     */
    private void readDirectory(File file,GsiData data)
    {
        File[] files = file.listFiles();
        if(files == null){
            return;
        }
        int length = files.length;
        if(length == 0){
            return;
        }
        for(int i = 0; i < length; i++){
            if(files[i].isDirectory()){
                readDirectory(files[i],data);
            } else if(files[i].isFile()){
                if(Util.isSameExtension(files[i],"arc")){
                    ArcReader arcReader = new ArcReader();
                    arcReader.readArcFile(files[i].getAbsolutePath(),data);
                } else if(Util.isSameExtension(files[i],"atr")){
                    AtrReader attrReader = new AtrReader();
                    attrReader.readAtrFile(files[i].getAbsolutePath(),data);
                }
            }
        }
    }

    /**
     * Elevation points are added first and arcs second, each with a null colour table; updateDraw
     * runs once after both loops.
     */
    private void setDataToScene(GsiData data,DMScene dmScene,Vector3d offsetVector)
    {
        DMColorTable cmap = null;
        ArrayList elevationList = data.getElevationList();
        int elevationSize = elevationList.size();
        Chk.wrt("GsiReadAction::setDataToScene total elevation elevationSize=" + elevationSize);
        Point3d point;
        for(int i = 0; i < elevationSize; i++){
            point = (Point3d)elevationList.get(i);
            // Each elevation point keeps its own x, y and z; the offset vector is passed so the
            // scene can place it relative to the trunk scene.
            dmScene.addPoint(point.x,point.y,point.z,0.0,GSI_DM_CODE,2,cmap,offsetVector);
        }

        ArrayList arcList = data.getArcList();
        int arcSize = arcList.size();
        Chk.wrt("GsiReadAction::setDataToScene total arc arcSize=" + arcSize);
        Polyline2d arc;
        for(int i = 0; i < arcSize; i++){
            arc = (Polyline2d)arcList.get(i);
            dmScene.addPolyline(arc.npoints,arc.xpoints,arc.ypoints,null,0.0,GSI_DM_CODE,2,false,cmap,offsetVector);
        }
        
        dmScene.updateDraw(offsetVector);
    }
}
