/*
 * Reads one point record from a little-endian shapefile stream, counting 16-bit words as it goes,
 * and skips whatever is left of the record. It then writes the point as
 * gml:pointProperty/Point/pos through a SAX handler. The expected type is fixed at construction
 * and checked against each record's own type field.
 */
package org.torlavan.parsers.gml3;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;

import org.torlavan.parsers.InvalidShapefileException;
import org.torlavan.parsers.ShapeParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PointParser implements ShapeParser {

  private AttributesImpl atts;

  int Ncoords  = 2;
  /**
   * Set by a constructor to 1, 11 or 21 and compared with every record's type.
   */
  int myShapeType = -1;

  //for those that already know the type
  public PointParser(int type) 
    throws InvalidShapefileException {
    atts = new AttributesImpl();

    if (type == 1 || type == 11 || type == 21 )
	myShapeType = type;
    else 
	throw new InvalidShapefileException("PointParser constructor: expected a type of 1, 11 or 21");
  }


  public PointParser() {
    atts = new AttributesImpl();
    //default is simple point type
    myShapeType = 1;
  }



  public void parse(EndianDataInputStream file, 
		    GeometryFactory factory, 
		    ContentHandler ch, int contentLength) 
    throws IOException, InvalidShapefileException, SAXException {

    int actualReadWords = 0;
  
    // An int counts as two 16-bit words and a double as four, which is how actualReadWords is
    // kept.
    int shapeType = file.readIntLE();
    actualReadWords += 2;

    if (shapeType != myShapeType)
      throw new InvalidShapefileException("pointparser.parse() - handler's shapetype doesnt match file's");

    double x = file.readDoubleLE();
    double y = file.readDoubleLE();
    double z = Double.NaN;
    actualReadWords+=8;

    // Only type 11 carries Z, so type 21 goes on to the M check after 10 words.
    if (shapeType == 11) {
      z = file.readDoubleLE();
      actualReadWords += 4;
    } 

    // Types 11 and 21 carry an M value, which is read and discarded when contentLength covers it.
    // Type 11 consumes 2 + 8 + 4 + 4 = 18 words with M, 14 without, and type 1 consumes 10.
    if (shapeType >= 11 && actualReadWords + 4 <= contentLength) {
      // Type 21 reads 14 words with M and 10 without.
      file.readDoubleLE();
      actualReadWords += 4;
    }
  
    //burn any remaining words from current record
    while (actualReadWords < contentLength) {
      // Reads one 16-bit word per step. A type 1 record with contentLength 12 burns 2, and nothing
      // is burned once actualReadWords reaches contentLength.
      file.readShortBE();
      actualReadWords++;
    }

    try {
      // Cleared so the GML elements carry no attributes.
      atts.clear();
      ch.startElement("http://www.opengis.net/gml", "pointProperty", "gml:pointProperty", atts);
      ch.startElement("http://www.opengis.net/gml", "Point", "gml:Point", atts);
      ch.startElement("http://www.opengis.net/gml", "pos", "gml:pos", atts);

      // With x 1.5 and y 2.0 this gives "1.5 2.0"; z is not written.
      char[] coord = (Double.toString(x) + " " + Double.toString(y)).trim().toCharArray();
      ch.characters(coord, 0, coord.length);

      ch.endElement("http://www.opengis.net/gml", "pos", "gml:pos");
      ch.endElement("http://www.opengis.net/gml", "Point", "gml:Point");
      ch.endElement("http://www.opengis.net/gml", "pointProperty", "gml:pointProperty");
    }
    catch(SAXException e) {
      System.err.println("Error parsing pointProperty");
      throw e;
    }
  }

  public int getShapeType() {
    return myShapeType;
  }


}
