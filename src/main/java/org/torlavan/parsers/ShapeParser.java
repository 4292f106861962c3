package org.torlavan.parsers;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Parses one record's geometry into SAX events.
 */
public interface ShapeParser{
  public int getShapeType();
  /**
   * contentLength is in 16-bit words, and the stream must end at the next record. An error of the
   * content handler is passed on.
   */
  public void parse(EndianDataInputStream file, GeometryFactory factory, ContentHandler ch, int contentLength) throws IOException,InvalidShapefileException,SAXException;
}
