/*
 * Writes one multipoint record as SAX events for GML 3: a multiPointProperty around a MultiPoint,
 * with a pointMember, a Point and a pos for each point. RecordReader.readMultiPoint reads the
 * record whole before any element starts. Every element gets the same AttributesImpl, which
 * nothing here ever fills.
 */
package org.torlavan.parsers.gml3;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;

import org.torlavan.parsers.InvalidShapefileException;
import org.torlavan.parsers.RecordReader;
import org.torlavan.parsers.ShapeParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads one multipoint record (types 8, 18, 28) and writes it as a gml:MultiPoint of gml:Point
 * members.
 */
public class MultiPointParser implements ShapeParser {

  /**
   * Cleared at the start of each parse and never added to, so each element is written with no
   * attributes.
   */
  private AttributesImpl atts;

  int myShapeType = -1;

  //for those that already know the type
  public MultiPointParser(int type) 
    throws InvalidShapefileException {
    atts = new AttributesImpl();

    // Any other type throws here, at construction.
    if (type == 8 || type == 18 || type == 28 )
	myShapeType = type;
    else 
	throw new InvalidShapefileException("MultiPointParser constructor: expected a type of 8, 18 or 28");
  }


  public MultiPointParser() {
    atts = new AttributesImpl();
    //default is simple multipoint type
    myShapeType = 8;
  }



  public void parse(EndianDataInputStream file, 
		    GeometryFactory factory, 
		    ContentHandler ch, int contentLength) 
    throws IOException, InvalidShapefileException, SAXException {

    // Throws before any output when the type word differs or the point count does not fit
    // contentLength; Z values are read but not written below.
    Coordinate[] points = RecordReader.readMultiPoint(file, contentLength, myShapeType);

    try {
      atts.clear();
      ch.startElement("http://www.opengis.net/gml", "multiPointProperty", "gml:multiPointProperty", atts);
      ch.startElement("http://www.opengis.net/gml", "MultiPoint", "gml:MultiPoint", atts);

      for (int i = 0; i < points.length; i++) {
	ch.startElement("http://www.opengis.net/gml", "pointMember", "gml:pointMember", atts);
	ch.startElement("http://www.opengis.net/gml", "Point", "gml:Point", atts);
	ch.startElement("http://www.opengis.net/gml", "pos", "gml:pos", atts);

	// Only x and y are written, so the output is always 2D.
	char[] coord = (Double.toString(points[i].x) + " " + Double.toString(points[i].y)).toCharArray();
	// Example: x=1.5, y=2.0 gives "1.5 2.0", space-separated as pos expects.
	ch.characters(coord, 0, coord.length);

	ch.endElement("http://www.opengis.net/gml", "pos", "gml:pos");
	ch.endElement("http://www.opengis.net/gml", "Point", "gml:Point");
	ch.endElement("http://www.opengis.net/gml", "pointMember", "gml:pointMember");
      }

      ch.endElement("http://www.opengis.net/gml", "MultiPoint", "gml:MultiPoint");
      ch.endElement("http://www.opengis.net/gml", "multiPointProperty", "gml:multiPointProperty");
    }
    catch(SAXException e) {
      // The record was fully read before the try, so after rethrowing the stream is at the
      // record's end. A type or count error from readMultiPoint is thrown outside this block and
      // is not logged.
      System.err.println("Error parsing multiPointProperty");
      throw e;
    }
  }


  public int getShapeType() {
    return myShapeType;
  }
}
