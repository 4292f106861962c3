/*
 * Writes one shapefile record as a GML2 feature. The constructor picks a shape parser for the
 * file's shape type code, and each parse call emits a featureMember holding a Feature with an fid
 * from the record number, one child element per non-empty DBF field, then the geometry the shape
 * parser reads from the stream. One AttributesImpl is reused across calls and cleared after each
 * use.
 */
package org.torlavan.parsers.gml2;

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

public class FeatureParser{
  
  private ShapeParser shapeParser;
  private int shapeType;
  private AttributesImpl atts;
  
  /**
   * Codes 1, 11 and 21 map to points, 3, 13 and 23 to polylines, 5, 15 and 25 to polygons and 8,
   * 18 and 28 to multipoints; the base codes use default constructors, the others pass the code on
   * for the parser to check.
   */
  public FeatureParser(int type) throws Exception{
    shapeType=type;
    atts=new AttributesImpl();
    try{
      switch(type){
        case 1:
          shapeParser=new PointParser();
          break;
        
        case 3:
          shapeParser=new MultiLineParser();
          break;
        
        case 5:
          shapeParser=new PolygonParser();
          break;
        
        case 8:
          shapeParser=new MultiPointParser();
          break;
        
        case 11:
          shapeParser=new PointParser(11);
          break;
        
        case 13:
          shapeParser=new MultiLineParser(13);
          break;
        
        case 15:
          shapeParser=new PolygonParser(15);
          break;
        
        case 18:
          shapeParser=new MultiPointParser(18);
          break;
        
        case 21:
          shapeParser=new PointParser(21);
          break;
        
        case 23:
          shapeParser=new MultiLineParser(23);
          break;
        
        case 25:
          shapeParser=new PolygonParser(25);
          break;
        
        case 28:
          shapeParser=new MultiPointParser(28);
          break;
        
        default:
          // This is not an InvalidShapefileException, so it leaves the constructor as is rather
          // than being wrapped below.
          throw new ShapeTypeNotSupportedException("Shape type "+type+" is not supported");
      }
    }catch(InvalidShapefileException e){
      throw new Exception("Error constructing new ShapeParser "+e.toString());
    }
  }
  /**
   * The stream must be at the start of record recNum's shape content, and the shape parser
   * consumes contentLength words of it; the same recNum selects the DBF row, and recNum 7 gives
   * fid "_7".
   */
  public void parse(EndianDataInputStream file, GeometryFactory factory, DbfFile dbf, ContentHandler ch, int contentLength, int recNum) throws IOException,SAXException{
    int numFields=dbf.getNumFields();
    try{
      ch.startElement("http://www.torlavan.org/spatial-functions","featureMember","featureMember",atts);
        
      //I'm not sure if the line below is right. It creates a FID attribute
      //using my recNum variable. Maybe it should be the record identifier in
      //the DBF file?
      atts.addAttribute("http://www.opengis.net/gml","fid","fid","string","_"+recNum);
      ch.startElement("http://www.torlavan.org/spatial-functions","Feature","Feature",atts);
      // Cleared here so field elements carry no attributes and the next call starts with an empty
      // set.
      atts.clear();
      Vector recVector=dbf.ParseDbfRecord(recNum);
      for(int col=0; col<numFields; col++){
        String val=recVector.elementAt(col).toString().trim();
        // Values that are blank after trimming produce no element.
        if(val.length()>0){
          // A DBF field NAME becomes element name.
          String elementName=dbf.getFieldName(col).toLowerCase();
          ch.startElement("http://www.torlavan.org/spatial-functions",elementName,elementName,atts);
          ch.characters(val.toCharArray(),0,val.length());
          ch.endElement("http://www.torlavan.org/spatial-functions",elementName,elementName);
        }
      }
      // Geometry follows the field elements inside the same Feature.
      shapeParser.parse(file,factory,ch,contentLength);
      ch.endElement("http://www.torlavan.org/spatial-functions","Feature","Feature");
      ch.endElement("http://www.torlavan.org/spatial-functions","featureMember","featureMember");
    }catch(SAXException se){
      // SAX and I/O errors are printed and passed on.
      System.err.println("Error parsing feature "+recNum);
      throw se;
    }catch(IOException ioe){
      System.err.println("Error parsing feature "+recNum);
      throw ioe;
    }catch(InvalidShapefileException isfe){
      // A shape that cannot be read, such as a null shape, is printed and left out: the feature
      // keeps its fields and is closed, and the caller carries on with the next record.
      System.err.println("Error parsing shape "+recNum);
      ch.endElement("http://www.torlavan.org/spatial-functions","Feature","Feature");
      ch.endElement("http://www.torlavan.org/spatial-functions","featureMember","featureMember");
    }
  } 
}
