/*
 * Turns one multipoint record into SAX events for a GML2 multiPointProperty, which holds a
 * MultiPoint with one pointMember per point. parse first lets RecordReader.readMultiPoint consume
 * the whole record, including any Z, M and padding words, and only then writes elements. Every
 * start tag uses the same AttributesImpl, so the order of its add and clear calls decides which
 * element carries which attributes.
 */
package org.torlavan.parsers.gml2;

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
 * Parses one multipoint record of type 8, 18 or 28 into a GML2 multiPointProperty.
 */
public class MultiPointParser implements ShapeParser{
  
  /**
   * Shared by every start tag of every call, so one instance must not parse on two threads at
   * once.
   */
  private AttributesImpl atts = new AttributesImpl();
  
  /**
   * Set by each constructor; readMultiPoint rejects a record whose own type word differs from it.
   */
  int myShapeType=-1;
  
  /**
   * Rejects every type except 8, 18 and 28.
   */
  public MultiPointParser(int type) throws InvalidShapefileException{
    if((type!=8)&&
      (type!=18)&&
      (type!=28)){
      
      throw new InvalidShapefileException("MultiPointParser constructor: expected a type of 8, 18 or 28");
    }
    myShapeType=type;
  }
  
  public MultiPointParser(){
    myShapeType=8;
  }
    
  public void parse(EndianDataInputStream file, GeometryFactory factory,ContentHandler ch, int contentLength) throws IOException,InvalidShapefileException,SAXException{
    // Throws InvalidShapefileException before any element is written when the type differs or the
    // point count does not fit contentLength; zero points gives an empty MultiPoint.
    Coordinate[] points=RecordReader.readMultiPoint(file,contentLength,myShapeType);
    
    try{
      atts.clear();
      ch.startElement("http://www.opengis.net/gml","multiPointProperty","gml:multiPointProperty",atts);
      ch.startElement("http://www.opengis.net/gml","MultiPoint","gml:MultiPoint",atts);
      for(int i=0;i<points.length;i++){
        ch.startElement("http://www.opengis.net/gml","pointMember","gml:pointMember",atts);
        // Added after pointMember starts, so only the Point gets srsName; the clear below removes
        // it again.
        atts.addAttribute("http://www.opengis.net/gml","srsName","srsName","string","");
        ch.startElement("http://www.opengis.net/gml","Point","gml:Point",atts);
        atts.clear();
        
        // These declare the separators of the text written below: "." for decimals, "," between x
        // and y, and a space between tuples.
        atts.addAttribute("http://www.opengis.net/gml","decimal","decimal","string",".");
        atts.addAttribute("http://www.opengis.net/gml","cs","cs","string",",");
        atts.addAttribute("http://www.opengis.net/gml","ts","ts","string"," ");
        ch.startElement("http://www.opengis.net/gml","coordinates","gml:coordinates",atts);
        // Cleared so the next pointMember starts with no attributes.
        atts.clear();
        // Only x and y are written. Example: x=1.5, y=2.0 gives "1.5,2.0".
        char[] coord=(Double.toString(points[i].x)+","+Double.toString(points[i].y)).toCharArray();
        ch.characters(coord,0,coord.length);
        ch.endElement("http://www.opengis.net/gml","coordinates","gml:coordinates");
        
        ch.endElement("http://www.opengis.net/gml","Point","gml:Point");
        ch.endElement("http://www.opengis.net/gml","pointMember","gml:pointMember");
      }
      ch.endElement("http://www.opengis.net/gml","MultiPoint","gml:MultiPoint");
      ch.endElement("http://www.opengis.net/gml","multiPointProperty","gml:multiPointProperty");
    }catch(SAXException e){
      // The record is already fully read, so the stream is at the next record.
      System.err.println("Error parsing multiPointProperty");
      throw e;
    }        
  }
  public int getShapeType(){
    return myShapeType;
  }
}
