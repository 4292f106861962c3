package org.torlavan.parsers.gml2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;

import org.torlavan.parsers.InvalidShapefileException;
import org.torlavan.parsers.ShapeParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Parser for Arc and PolyLine shapefiles
 * 
 */
public class MultiLineParser implements ShapeParser{
  
  /**
   * Attributes are reused across calls, so one instance must not parse from two threads at once.
   */
  private AttributesImpl atts = new AttributesImpl();
  
  //one of the polyline shape types: 3, 13 or 23
  int myShapeType=-1;
  
  /**
   * default constructor
   */
  public MultiLineParser(){
    //assume 2d for time being...!
    myShapeType=3;
  }
  
  /**
   * Rejects any type except 3, 13 or 23.
   */
  public MultiLineParser(int type) throws InvalidShapefileException{
    if((type!=3) &&
      (type!=13) &&
      (type!=23)){
      throw new InvalidShapefileException("MultiLineHandler constructor - expected type to be 3,13 or 23");
    }
    myShapeType=type;
  }
  
  public int getShapeType(){
    return myShapeType;
  }
  
  /**
   * Reads one polyline record and writes it as GML2 line string elements.
   */
  public void parse(EndianDataInputStream file, GeometryFactory factory, ContentHandler ch, int contentLength) throws IOException,InvalidShapefileException,SAXException{
    int actualReadWords;
    actualReadWords=0;
    
    int shapeType;
    shapeType=file.readIntLE();
    // Counts are in 16-bit words, so each int adds 2 and each double adds 4.
    actualReadWords+=2;
    
    if(shapeType!=myShapeType){
      throw new InvalidShapefileException("MultilineHandler - file says its type "+shapeType+" but i'm expecting type "+myShapeType);
    }
    
    double junk; // for ignored header values
    
    // The record's bounding box is read and discarded.
    junk=file.readDoubleLE();
    junk=file.readDoubleLE();
    junk=file.readDoubleLE();
    junk=file.readDoubleLE();
    actualReadWords+=16;//4 doubles = 16 words
    
    int numParts=file.readIntLE();
    int numPoints=file.readIntLE();
    actualReadWords+=4;
    
    //the part offsets and x,y coords must fit within the record's content length
    if(numParts<0 || numPoints<0 ||
       22L+2L*numParts+8L*numPoints>contentLength){
      throw new InvalidShapefileException("MultilineHandler - record has "+numParts+" parts and "+numPoints+" points, which does not fit its content length "+contentLength);
    }
    
    int[] partOffsets=new int[numParts];
    for(int i=0;i<numParts;i++){
      partOffsets[i]=file.readIntLE();
      //leave partOffsets as an offset in POINTS not bytes
      actualReadWords+=2;
      // Offsets must lie within 0..numPoints and never decrease, so each part's length below is
      // never negative.
      if(partOffsets[i]<0 || partOffsets[i]>numPoints ||
         (i>0 && partOffsets[i]<partOffsets[i-1])){
        throw new InvalidShapefileException("MultilineHandler - invalid part offset "+partOffsets[i]+" for part "+i);
      }
    }
    
    StringBuffer[] lines = new StringBuffer[numParts];
    Coordinate[] coords=new Coordinate[numPoints];
    for(int t=0;t<numPoints;t++){
      // Java evaluates arguments left to right, so x is read before y.
      coords[t]=new Coordinate(file.readDoubleLE(),file.readDoubleLE());
      actualReadWords+=8;
    }
    
    // Only type 13 has the Z block: a two-double range followed by one double per point.
    if(myShapeType==13){
      junk=file.readDoubleLE();
      junk=file.readDoubleLE();
      actualReadWords+=8;
      
      for(int t=0;t<numPoints;t++){
        coords[t].z=file.readDoubleLE();//Z values
        actualReadWords+=4;
      }
    }
    
    if(myShapeType>=13){
      //if the record's content length is the old (pre-MRange) length,
      //it isn't safe to try to read the M-Range attributes..
      int fullLength;
      // Example for 1 part and 3 points: type 13 needs 88 words with M, and type 23 needs 68.
      if(myShapeType==13){
        fullLength=22+2*numParts+8*numPoints//old records (plus x,y,z coords)
        +4+4+4*numPoints//M-Range
        +4+4+4*numPoints;//Measure Array
      }else{
        fullLength=22+2*numParts+8*numPoints//old records (plus x,y coords)
        +4+4+4*numPoints;//M-Range
      }
      // The M block is optional, so it is read only when contentLength covers it.
      if(contentLength>=fullLength){//do they contain the m-range data?
        junk=file.readDoubleLE();
        junk=file.readDoubleLE();
        actualReadWords+=8;
        for(int t=0;t<numPoints;t++){
          junk=file.readDoubleLE();
          actualReadWords+=4;
        }
      }
    }
    
    //skip to the next record using contentLength - to avoid out of synch problems
    while(actualReadWords<contentLength){
      // Each readShortBE consumes one word. When actualReadWords already exceeds contentLength,
      // nothing is skipped.
      file.readShortBE();
      actualReadWords++;
    }
    
    
    //partOffsets[i] is the index of the first point of part i;
    //partOffsets[i+1] (or numPoints for the last part) is the end of that part
    int offset=0;
    for(int part=0;part<numParts;part++){
      int start=partOffsets[part];
      int finish;
      if(part==numParts-1){
        finish=numPoints;
      }else{
        finish=partOffsets[part+1];
      }
      // offset carries over between parts, so parts take consecutive runs of coords. Example:
      // offsets {0,2} with 5 points give lengths 2 and 3.
      int length=finish-start;
      Coordinate[] points=new Coordinate[length];
      for(int i=0;i<length;i++){
        points[i]=coords[offset];
        offset++;
      } 
      
      
      lines[part] = new StringBuffer();
      
      for(int i=0;i<length;i++){
          // Only x and y are written, so Z is dropped. Example: (1.0,2.0),(3.0,4.0) gives "1.0,2.0
          // 3.0,4.0" after the trim.
          lines[part].append(Double.toString(points[i].x)+","+
                             Double.toString(points[i].y)+" ");
      }
    } //end for(int part<numParts)
      
    atts.clear();
    // Exactly one part gives a LineString. Any other count, including zero, gives a
    // MultiLineString, which is empty for zero parts.
    if(numParts==1){
      try{
        ch.startElement("http://www.opengis.net/gml","lineStringProperty","gml:lineStringProperty",atts);        
        atts.addAttribute("http://www.opengis.net/gml","srsName","srsName","string","");
        ch.startElement("http://www.opengis.net/gml","LineString","gml:LineString",atts);
        atts.clear();
        
        // These declare the separators used in the text built above.
        atts.addAttribute("http://www.opengis.net/gml","decimal","decimal","string",".");
        atts.addAttribute("http://www.opengis.net/gml","cs","cs","string",",");
        atts.addAttribute("http://www.opengis.net/gml","ts","ts","string"," ");

        ch.startElement("http://www.opengis.net/gml","coordinates","gml:coordinates",atts);
        char[] coord=lines[0].toString().trim().toCharArray();
        ch.characters(coord,0,coord.length);
        ch.endElement("http://www.opengis.net/gml","coordinates","gml:coordinates");
        
        atts.clear();
        
        ch.endElement("http://www.opengis.net/gml","LineString","gml:LineString");
        ch.endElement("http://www.opengis.net/gml","lineStringProperty","gml:lineStringProperty");
      }catch(SAXException se){
        // The record is already fully read, so the stream is at the next record.
        System.err.println("Error parsing geometry");
        throw se;
      }
    }else{//if numParts==1
      try{
        ch.startElement("http://www.opengis.net/gml","multiLineStringProperty","gml:multiLineStringProperty",atts);
        ch.startElement("http://www.opengis.net/gml","MultiLineString","gml:MultiLineString",atts);
          
        for(int partNum=0;partNum<numParts;partNum++){
          ch.startElement("http://www.opengis.net/gml","lineStringMember","gml:lineStringMember",atts);
          ch.startElement("http://www.opengis.net/gml","LineString","gml:LineString",atts);
          
          // The separators are added after LineString starts, so only coordinates gets them. They
          // are cleared every pass so they never accumulate.
          atts.addAttribute("http://www.opengis.net/gml","decimal","decimal","string",".");
          atts.addAttribute("http://www.opengis.net/gml","cs","cs","string",",");
          atts.addAttribute("http://www.opengis.net/gml","ts","ts","string"," ");
          ch.startElement("http://www.opengis.net/gml","coordinates","gml:coordinates",atts);
          
          char[] coord=lines[partNum].toString().trim().toCharArray();
          ch.characters(coord,0,coord.length);
          
          ch.endElement("http://www.opengis.net/gml","coordinates","gml:coordinates");
          atts.clear();
          
          ch.endElement("http://www.opengis.net/gml","LineString","gml:LineString");         
          ch.endElement("http://www.opengis.net/gml","lineStringMember","gml:lineStringMember");
        }
        ch.endElement("http://www.opengis.net/gml","MultiLineString","gml:MultiLineString");
        ch.endElement("http://www.opengis.net/gml","multiLineStringProperty","gml:multiLineStringProperty");
      }catch(SAXException se){
        System.err.println("Error parsing geometry");
        throw se;
      }
    }// end if (numParts==1) ... else...
  }//end parse method
}//end MultiLineParser class
