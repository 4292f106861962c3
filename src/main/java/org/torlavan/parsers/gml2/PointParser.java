/*
 * Reads one point record of shape type 1, 11 or 21 from a shapefile stream and writes it as a GML2
 * pointProperty with x,y coordinates. parse counts what it reads in 16-bit words against
 * contentLength, then skips the rest so the stream ends at the next record. The AttributesImpl
 * field is reused and cleared before each element that needs a fresh set.
 */
package org.torlavan.parsers.gml2;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;

import org.torlavan.parsers.InvalidShapefileException;
import org.torlavan.parsers.ShapeParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PointParser implements ShapeParser{
  
  private AttributesImpl atts = new AttributesImpl();
  
  int Ncoords=2;//assume that it is 2-d for time being...!
  int myShapeType=-1;
  
  /**
   * Any code other than 1, 11 or 21 is rejected; the no-argument constructor assumes type 1.
   */
  public PointParser(int type) throws InvalidShapefileException{
    if((type!=1)&&
      (type!=11)&&
      (type!=21)){
      
      throw new InvalidShapefileException("PointParser constructor: expected a type of 1, 11 or 21");
    }
    myShapeType=type;
  }
  
  public PointParser(){
    myShapeType=1;
  }
    
  public void parse(EndianDataInputStream file, GeometryFactory factory,ContentHandler ch, int contentLength) throws IOException,InvalidShapefileException,SAXException{
    int actualReadWords=0;
    int shapeType=file.readIntLE();
    actualReadWords+=2;
    // A mismatch is thrown before any coordinate is read.
    if(shapeType!=myShapeType){
      throw new InvalidShapefileException("pointparser.parse() - handler's shapetype doesnt match file's");
    }
      
    double x=file.readDoubleLE();
    double y=file.readDoubleLE();
    double z=Double.NaN;
    // Each double is 4 words, so x and y add 8: a type 1 record with content length 10 needs no
    // skipping.
    actualReadWords+=8;
    
    if(shapeType==11){
      z=file.readDoubleLE();
      // z is read to keep the stream and word count in step but is not written out.
      actualReadWords+=4;
    }
    
    
    // Types 11 and 21 carry one measure double, which is read and discarded. It is optional, so it
    // is read only when contentLength covers it.
    if(shapeType>=11 && actualReadWords+4<=contentLength){
      // For type 21 with contentLength 14, 10+4 fits so the measure is read; with contentLength 10
      // it is not.
      file.readDoubleLE();
      actualReadWords+=4;	
    }
    
    //skip to the next record using contentLength - to avoid out of synch problems
    while(actualReadWords<contentLength){
      file.readShortBE();
      actualReadWords++;
    }
    
    try{
      atts.clear();
      ch.startElement("http://www.opengis.net/gml","pointProperty","gml:pointProperty",atts);        
      atts.addAttribute("http://www.opengis.net/gml","srsName","srsName","string","");
      ch.startElement("http://www.opengis.net/gml","Point","gml:Point",atts);
      atts.clear();
      
      atts.addAttribute("http://www.opengis.net/gml","decimal","decimal","string",".");
      atts.addAttribute("http://www.opengis.net/gml","cs","cs","string",",");
      atts.addAttribute("http://www.opengis.net/gml","ts","ts","string"," ");

      ch.startElement("http://www.opengis.net/gml","coordinates","gml:coordinates",atts);
      // Double.toString values joined by the cs separator, so x 1.5 and y 2 give 1.5,2.0.
      char[] coord=(Double.toString(x)+","+Double.toString(y)).trim().toCharArray();
      ch.characters(coord,0,coord.length);
      ch.endElement("http://www.opengis.net/gml","coordinates","gml:coordinates");        
      atts.clear();

      ch.endElement("http://www.opengis.net/gml","Point","gml:Point");
      ch.endElement("http://www.opengis.net/gml","pointProperty","gml:pointProperty");
    }catch(SAXException e){
      // The record is already fully read, so the stream is at the next record.
      System.err.println("Error parsing pointProperty");
      throw e;
    }        
  }
  public int getShapeType(){
    return myShapeType;
  }
}
