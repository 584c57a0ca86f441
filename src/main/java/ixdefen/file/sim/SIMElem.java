/*
 * Base for SIM elements, holding the owning SIMData, the source line number and an optional
 * SIMScene set after construction.
 */
package ixdefen.file.sim;

import ixdefen.j3d.loader.SIMScene;

//******************************************************************
//; SIMElemクラス								   *
//******************************************************************
public class SIMElem 
{
	protected SIMData	simData;
	protected int lineNumber;	//行番号
	protected SIMScene simScene;
	
//constructor
SIMElem(SIMData data,int lineNo)
{
	lineNumber = lineNo;
	simData = data;
}
// get SIMData name
public String getFileName()
{
	// Without an owning SIMData the file name is null.
	if(simData == null){
		return(null);
	}
	return(simData.getFileName());
}
//３D Sceneを設定する
public void setSimScene(SIMScene scene)
{
	simScene = scene;
}
public final int getLineNumber()
{
	return(lineNumber);
}

}
