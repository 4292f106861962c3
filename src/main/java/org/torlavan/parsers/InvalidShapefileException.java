/*
 * Signals a shapefile record whose content a parser rejects as invalid.
 */
package org.torlavan.parsers;

public class InvalidShapefileException extends ShapefileException{
  public InvalidShapefileException(String errMsg){
    super(errMsg);
  }
}
