/*
 * Writes one polygon record as SAX events for GML2. RecordReader.readPolygons reads the whole
 * record and groups its rings into polygons. parse then wraps a single polygon in a
 * polygonProperty and any other count in a multiPolygonProperty, and writePolygon and writeRing
 * emit each Polygon with its outer and inner boundaries. All start tags share one AttributesImpl,
 * and its add and clear calls must stay in this order so that srsName lands only on a lone Polygon
 * and the separator attributes only on each coordinates element.
 */
package org.torlavan.parsers.gml2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;

import org.torlavan.parsers.InvalidShapefileException;
import org.torlavan.parsers.RecordReader;
import org.torlavan.parsers.ShapeParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Parser for Polygon shapefiles
 * 
 */
public class PolygonParser implements ShapeParser{
  
  /**
   * Attributes are reused across calls, so one instance must not parse from two threads at once.
   */
  private AttributesImpl atts = new AttributesImpl();
  
  //one of the polygon shape types: 5, 15 or 25
  int myShapeType=-1;
  
  /**
   * default constructor
   */
  public PolygonParser(){
    // Plain 2D polygon type, used when no type is given.
    myShapeType=5;
  }
  
  /**
   * Rejects any type except 5, 15 or 25.
   */
  public PolygonParser(int type) throws InvalidShapefileException{
    if((type!=5) &&
      (type!=15) &&
      (type!=25)){
      throw new InvalidShapefileException("PolygonHandler constructor - expected type to be 5,15 or 25");
    }
    myShapeType=type;
  }
  
  public int getShapeType(){
    return myShapeType;
  }
  
  /**
   * Reads one polygon record and writes it as a GML2 Polygon, or a MultiPolygon where it has
   * several outer rings.
   */
  public void parse(EndianDataInputStream file, GeometryFactory factory, ContentHandler ch, int contentLength) throws IOException,InvalidShapefileException,SAXException{
    // Throws InvalidShapefileException before any output when the type word, counts or part
    // offsets do not fit. Otherwise it returns one polygon per outer ring, plus one for each
    // counter-clockwise ring that no outer ring contains.
    Polygon[] polygons=RecordReader.readPolygons(file,factory,contentLength,myShapeType);
    
    // Starts each call with no attributes, even if an earlier call stopped midway with some still
    // set.
    atts.clear();
    try{
      if(polygons.length==1){
        ch.startElement("http://www.opengis.net/gml","polygonProperty","gml:polygonProperty",atts);
        // Added after polygonProperty starts, so only the Polygon start tag in writePolygon
        // carries it; members of a MultiPolygon get none.
        atts.addAttribute("http://www.opengis.net/gml","srsName","srsName","string","");
        writePolygon(ch,polygons[0]);
        ch.endElement("http://www.opengis.net/gml","polygonProperty","gml:polygonProperty");
      }else{
        // A record with no parts also takes this branch: the empty array gives a MultiPolygon with
        // no members.
        ch.startElement("http://www.opengis.net/gml","multiPolygonProperty","gml:multiPolygonProperty",atts);
        ch.startElement("http://www.opengis.net/gml","MultiPolygon","gml:MultiPolygon",atts);
        for(int i=0;i<polygons.length;i++){
          ch.startElement("http://www.opengis.net/gml","polygonMember","gml:polygonMember",atts);
          writePolygon(ch,polygons[i]);
          ch.endElement("http://www.opengis.net/gml","polygonMember","gml:polygonMember");
        }
        ch.endElement("http://www.opengis.net/gml","MultiPolygon","gml:MultiPolygon");
        ch.endElement("http://www.opengis.net/gml","multiPolygonProperty","gml:multiPolygonProperty");
      }
    }catch(SAXException se){
      // The record is already fully read, so the stream is at the next record.
      System.err.println("Error parsing geometry");
      throw se;
    }
  }
  
  /**
   * Writes the Polygon with the attributes that atts holds, and clears them.
   */
  private void writePolygon(ContentHandler ch, Polygon polygon) throws SAXException{
    ch.startElement("http://www.opengis.net/gml","Polygon","gml:Polygon",atts);
    atts.clear();
    writeRing(ch,"outerBoundaryIs",polygon.getExteriorRing());
    for(int i=0;i<polygon.getNumInteriorRing();i++){
      writeRing(ch,"innerBoundaryIs",polygon.getInteriorRingN(i));
    }
    ch.endElement("http://www.opengis.net/gml","Polygon","gml:Polygon");
  }
  
  private void writeRing(ContentHandler ch, String boundary, LineString ring) throws SAXException{
    // The boundary and LinearRing tags take no attributes, because writePolygon or the previous
    // ring cleared them.
    ch.startElement("http://www.opengis.net/gml",boundary,"gml:"+boundary,atts);
    ch.startElement("http://www.opengis.net/gml","LinearRing","gml:LinearRing",atts);
    atts.addAttribute("http://www.opengis.net/gml","decimal","decimal","string",".");
    atts.addAttribute("http://www.opengis.net/gml","cs","cs","string",",");
    atts.addAttribute("http://www.opengis.net/gml","ts","ts","string"," ");
    ch.startElement("http://www.opengis.net/gml","coordinates","gml:coordinates",atts);
    // Cleared so the next boundary element of this ring or a later one starts bare.
    atts.clear();
    
    // Only x and y are written. Example: "0.0,0.0 0.0,1.0 1.0,1.0 0.0,0.0".
    StringBuffer line=new StringBuffer();
    Coordinate[] points=ring.getCoordinates();
    for(int i=0;i<points.length;i++){
      line.append(Double.toString(points[i].x)+","+
                  Double.toString(points[i].y)+" ");
    }
    // trim drops the space left after the last pair.
    char[] coord=line.toString().trim().toCharArray();
    ch.characters(coord,0,coord.length);
    
    ch.endElement("http://www.opengis.net/gml","coordinates","gml:coordinates");
    ch.endElement("http://www.opengis.net/gml","LinearRing","gml:LinearRing");
    ch.endElement("http://www.opengis.net/gml",boundary,"gml:"+boundary);
  }
}
