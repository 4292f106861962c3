/*
 * Signals a shape type code for which no parser is available.
 */
package org.torlavan.parsers;

public class ShapeTypeNotSupportedException extends ShapefileException{
  public ShapeTypeNotSupportedException(String errMsg){
    super(errMsg);
  }
}
