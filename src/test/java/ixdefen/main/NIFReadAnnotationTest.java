/*
 * Checks that NIFReadAction.process04 puts a read NIF's annotations into the annotation list. A
 * mediator without a frame gets a DataManager with a tree model and an AnnotationList before the
 * call. The NIF holds one polyline and one annotation, "試験町". The list must then hold exactly one
 * entry whose text is that annotation.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import javax.swing.ListModel;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import ixdefen.file.nif.NIFData;
import ixdefen.main.nif.NIFReadAction;

/**
 * 開く NIF2: 読み込んだNIFの注記が注記タブの一覧に入る。
 */
public class NIFReadAnnotationTest {

	@Test
	public void annotationsOfTheNifAreListed() {
		AppMediator appMediator = new AppMediator(null);
		DataManager dataManager = new DataManager(false, appMediator);
		dataManager.setDefaultTreeModel(new DefaultTreeModel(dataManager.getTopRoot()));
		appMediator.setDataManager(dataManager);
		AnnotationList annotationList = new AnnotationList(appMediator);
		appMediator.setAnnotationList(annotationList);
		NIFData nifData = new NIFData("/tmp/n.dat", "n.dat");
		// The polyline has two points with -999 heights and shares layer 1101 with the annotation.
		nifData.addPolyline(1101, 1, 1, 2, new double[] {0, 100}, new double[] {0, 0}, new double[] {-999, -999}, false);
		nifData.addAnnotation(1101, 2, 1, 40, 60, "試験町", false, 0.0);

		NIFReadAction.process04(nifData, "n.dat", true, true, appMediator);

		ListModel<?> model = annotationList.getModel();
		assertEquals(1, model.getSize());
		// The list element's toString must give back the annotation text unchanged.
		assertEquals("試験町", model.getElementAt(0).toString());
	}
}
