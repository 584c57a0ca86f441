package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.util.SortString;

public class DMAnnotationUtil {

  /*
   * Convert the given ArrayList object to an array of DMAnnotation objects
   * @param list the ArrayList object that contains DMAnnotation objects
   * @return the array of DMAnnotation that is converted from the given array
   * list. Returns null if the given object is null or empty
   */
  public static DMAnnotation[] toAnnotationArray(ArrayList list) {
    if (list == null)
      return null;
    if (list.isEmpty())
      return null;
    Object[] objects = list.toArray();
    DMAnnotation[] annotations = new DMAnnotation[objects.length];
    System.arraycopy(objects, 0, annotations, 0, objects.length);
    return (annotations);
  }

  /*
   * Sorts the given array of DMAnnotation using the ascending order of
   * annotationstring
   * @param annotations the array of DMAnnotation object to be sorted
   * @return a sorted array of DMAnnotation, or null if the given object is null
   */
  public static DMAnnotation[] sort(DMAnnotation[] annotations) {
    if (annotations == null)
      return null;
    if (annotations.length <= 1)
      return annotations;
    SortString[] sortStrings = new SortString[annotations.length];
    for (int ii = 0; ii < annotations.length; ii++)
      sortStrings[ii] = new SortString(annotations[ii].getAnnotation(), annotations[ii]);
    // Arrays.sort on objects is stable, so annotations whose keys compare equal keep their input
    // order.
    Arrays.sort(sortStrings);
    DMAnnotation[] newAnnotations = new DMAnnotation[sortStrings.length];
    for (int ii = 0; ii < sortStrings.length; ii++)
      newAnnotations[ii] = (DMAnnotation) sortStrings[ii].getObject();
    return (newAnnotations);
  }

  /*
   * Convert the given ArrayList object to an array of DMAnnotation objects
   * @param list the ArrayList object that contains DMAnnotation objects, must
   * not be null
   * @return the array of DMAnnotation that is converted from the given array
   * list. Returns null if the given list is empty
   */
  public static DMAnnotation[] systemArraycopy(ArrayList list) {
    if (list.isEmpty())
      return null;
    Object[] objects = list.toArray();
    DMAnnotation[] annotations = new DMAnnotation[objects.length];
    System.arraycopy(objects, 0, annotations, 0, objects.length);
    return (annotations);
  }

} // DMAnnotationUtil
