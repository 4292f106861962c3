/*
 * Turns one shapefile record and its matching dBase row into a SAX featureMember/Feature element.
 * The constructor picks a shape parser once, based on the shape type. Each parse call then writes
 * the wrapper elements and one child element per non-blank field. It then hands the stream to that
 * shape parser for the geometry before closing the wrapper. The attribute buffer is shared across
 * calls and must be empty when a call starts.
 */
package org.torlavan.parsers.gml3;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;
import java.util.Vector;

import org.torlavan.parsers.InvalidShapefileException;
import org.torlavan.parsers.ShapeParser;
import org.torlavan.parsers.ShapeTypeNotSupportedException;
import org.geotools.dbffile.DbfFile;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FeatureParser {

  private ShapeParser shapeParser;
  private int shapeType;


  /**
   * Reused for every element; it holds the gml:id only between the two startElement calls and is
   * cleared before any field is written.
   */
  private AttributesImpl atts;


  /**
   * Types 1, 3, 5 and 8 use the default constructors, which fix the 2D type. The Z and M variants
   * pass the type on, so the shape parser compares it with each record's own type.
   */
  public FeatureParser(int type) 
    throws Exception {
    this.shapeType = type;
    atts = new AttributesImpl();

    //Construct the shapeparser
    try {
      switch (type) {
      case 1: shapeParser = new PointParser(); break;
      case 3: shapeParser = new MultiLineParser(); break;
      case 5: shapeParser = new PolygonParser(); break;
      case 8: shapeParser = new MultiPointParser(); break;
        
      case 11: shapeParser = new PointParser(11); break;
      case 13: shapeParser = new MultiLineParser(13); break;
      case 15: shapeParser = new PolygonParser(15); break;                   
      case 18: shapeParser = new MultiPointParser(18); break;          
        
      case 21: shapeParser = new PointParser(21); break;
      case 23: shapeParser = new MultiLineParser(23); break;
      case 25: shapeParser = new PolygonParser(25); break;
      case 28: shapeParser = new MultiPointParser(28); break;

      default:
        throw new ShapeTypeNotSupportedException("Shape type " + type + " is not supported");
      }
    } 
    catch(InvalidShapefileException e) {
      // Wraps the rejection as a plain Exception whose message carries the original one.
      throw new Exception("Error constructing new ShapeParser " + e.toString());
    }
  }


  public void parse(EndianDataInputStream file, 
		    GeometryFactory factory, DbfFile dbf, ContentHandler ch, 
		    int contentLength, int recNum) 
    throws IOException, SAXException {

    int numFields = dbf.getNumFields();


    try {
      ch.startElement("http://www.torlavan.org/spatial-functions", "featureMember", 
		      "featureMember", atts);
      // Added after featureMember has started, so only Feature carries the id; record 7 gives
      // gml:id "_7".
      atts.addAttribute("http://www.opengis.net/gml", "id", "gml:id", "string", "_" + recNum);
      
      ch.startElement("http://www.torlavan.org/spatial-functions", "Feature", "Feature", atts);
      atts.clear();

      Vector recVector = dbf.ParseDbfRecord(recNum);
	
      //add all other attributes from the Dbf file
      String s;
      for(int col = 0; col < numFields; col++) {
	// Values are trimmed and blank ones emit nothing, so an empty dBase field leaves no element.
	s = recVector.elementAt(col).toString().trim();
	if(s.length() > 0) {
	  // A field named NAME becomes element name.
	  String elementName = dbf.getFieldName(col).toLowerCase();
	  ch.startElement("http://www.torlavan.org/spatial-functions", elementName, elementName, atts);
	  ch.characters(s.toCharArray(), 0, s.length());
	  ch.endElement("http://www.torlavan.org/spatial-functions", elementName, elementName);
	}
      }

      // The geometry is written inside Feature after the fields, and contentLength lets the shape
      // parser skip the record's unread words.
      shapeParser.parse(file, factory, ch, contentLength);
      ch.endElement("http://www.torlavan.org/spatial-functions", "Feature", "Feature");
      ch.endElement("http://www.torlavan.org/spatial-functions", "featureMember", "featureMember");
    }
    catch(SAXException se) {
      // Logs the record number and rethrows.
      System.err.println("Error parsing feature " + recNum);
      throw se;
    }
    catch(IOException ioe) {
      System.err.println("Error parsing feature " + recNum);
      throw ioe;
    }
    catch(InvalidShapefileException isfe) {
      System.err.println("Error parsing shape " + recNum);
      // A shape that cannot be read, such as a null shape, is left out: the feature keeps its
      // fields and is closed, and the next record is read.
      ch.endElement("http://www.torlavan.org/spatial-functions", "Feature", "Feature");
      ch.endElement("http://www.torlavan.org/spatial-functions", "featureMember", "featureMember");
    }
  }
}
