/*
 * Checks that a NIF with no annotations, here one 3D contour of class 7101 at height 5, is still
 * added by process04 with both flags false. The call must return non-null, add one child under the
 * tree's top root and leave the annotation list empty.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import ixdefen.file.nif.NIFData;
import ixdefen.main.nif.NIFReadAction;

/**
 * 等高線発生・開く NIF2: 注記のないNIF（TINから発生した等高線など）も表示に加わり、注記の一覧は空のまま。
 */
public class NIFReadNoAnnotationTest {

	@Test
	public void nifWithoutAnnotationsIsAdded() {
		AppMediator appMediator = new AppMediator(null);
		DataManager dataManager = new DataManager(false, appMediator);
		// The tree model must be set before process04 so the new node has a model to join.
		dataManager.setDefaultTreeModel(new DefaultTreeModel(dataManager.getTopRoot()));
		appMediator.setDataManager(dataManager);
		AnnotationList annotationList = new AnnotationList(appMediator);
		appMediator.setAnnotationList(annotationList);
		NIFData nifData = new NIFData("/tmp/c.dat", "等高線");
		nifData.addPolyline(7101, 1, 1, 2, new double[] {0, 10}, new double[] {0, 5}, new double[] {5, 5}, true);

		assertNotNull(NIFReadAction.process04(nifData, "等高線", false, false, appMediator));

		assertEquals(1, dataManager.getTopRoot().getChildCount());
		// An empty list shows that nothing is added when the NIF holds no annotations.
		assertEquals(0, annotationList.getModel().getSize());
	}
}
