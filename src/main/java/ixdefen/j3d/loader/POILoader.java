/*
 * Turns POI point data into a POIScene. load(POIData, Vector3d) takes the data's point array and,
 * when there is one, hands it with the offset to the scene; a null array gives an empty scene. The
 * stream-based load creates a fresh POIData, keeps it for getSlmData and builds its scene with no
 * offset. getSlmData logs and returns null until that stream load has run.
 */
package ixdefen.j3d.loader;

import java.io.FileNotFoundException;
import java.io.LineNumberReader;

import ixdefen.file.poi.POIData;
import ixdefen.file.poi.POIPoint;
import ixdefen.file.poi.POIReader;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;
import org.jogamp.vecmath.Vector3d;

/**
 * POILoader
 */
public class POILoader extends BasicLoader {
    private POIData keptSlmData;
    
    public POIData getSlmData() {
        if (keptSlmData == null) {
	    ErrorLog.println("POILoader::getSlmData null keptSlmData");
            return null;
        }
        return keptSlmData;
    }
    
    //------------------------------------------------------------
    /**
     * 読み込み
     */
    @Override
    protected Scene load(LineNumberReader lnr)
	throws FileNotFoundException,
	    IncorrectFormatException,
	    ParsingErrorException
    {
        keptSlmData = new POIData(null);
        new POIReader();
	return load(keptSlmData, null);
    }
    
    //------------------------------------------------------------
    /**
     * 読み込み
     */
    public POIScene load(POIData slmData, Vector3d offsetVector) {

	if(offsetVector==null)
	{
		ErrorLog.println("POILoader::load not yet offsetVector");
	}
        POIScene slmScene = new POIScene();
        
        POIPoint[] points = slmData.getPointArray();
        if (points != null) {
            slmScene.addPoints(points, offsetVector);
        }
        return slmScene;
    }
}
