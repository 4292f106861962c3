/*
 * Checked base exception that the shapefile error types extend, with optional message.
 */
package org.torlavan.parsers;

public class ShapefileException extends Exception{
  public ShapefileException(){
    super();
  }
  public ShapefileException(String errMsg){
    super(errMsg);
  }
}
