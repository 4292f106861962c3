package org.torlavan.parsers.gml3;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;

import org.geotools.dbffile.DbfFile;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An XMLReader that reads a .shp and the .dbf beside it and reports them as a GML 3
 * FeatureCollection, one feature per record.
 */
public class ShapefileParser implements XMLReader {

  private static final String NAMESPACE = "http://www.torlavan.org/spatial-functions";
  private static final String GML = "http://www.opengis.net/gml";
  private static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";
  private static final String PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes";

  private ContentHandler contentHandler;
  private ErrorHandler errorHandler;
  private DTDHandler dtdHandler;
  private EntityResolver entityResolver;


  /**
   * The system id is the file: URI of the .shp; the .dbf has the same name with "dbf" in place of
   * its last three letters.
   */
  public void parse(InputSource input) 
    throws IOException, SAXException {

    String shpPath = new File(URI.create(input.getSystemId())).getPath();
    DbfFile dbf = new DbfFile(shpPath.substring(0, shpPath.length() - 3) + "dbf");
    EndianDataInputStream file =
      new EndianDataInputStream(new BufferedInputStream(new FileInputStream(shpPath)));

    try {
      // The 100-byte header: file code and five unused ints, then the file length in 16-bit
      // words (all big-endian), version and shape type (little-endian) and the bounding box.
      for (int i = 0; i < 6; i++)
	file.readIntBE();
      int fileLength = file.readIntBE();
      file.readIntLE();
      int shapeType = file.readIntLE();
      for (int i = 0; i < 8; i++)
	file.readDoubleLE();

      FeatureParser featureParser;
      try {
	featureParser = new FeatureParser(shapeType);
      }
      catch(Exception e) {
	throw new SAXException(e);
      }
      GeometryFactory factory = new GeometryFactory();

      contentHandler.startDocument();
      contentHandler.startPrefixMapping("gml", GML);
      contentHandler.startPrefixMapping("", NAMESPACE);
      contentHandler.startElement(NAMESPACE, "FeatureCollection", "FeatureCollection", 
				  new AttributesImpl());

      // Each record is its number and content length (big-endian, in words), then the shape, which
      // is read whole so that a shape that fails partway leaves the next record in step.
      int readWords = 50;
      for (int index = 0; readWords < fileLength; index++) {
	file.readIntBE();
	int contentLength = file.readIntBE();
	byte[] record = new byte[2 * contentLength];
	file.readFully(record);
	featureParser.parse(new EndianDataInputStream(new ByteArrayInputStream(record)), factory, 
			    dbf, contentHandler, contentLength, index);
	readWords += 4 + contentLength;
      }

      contentHandler.endElement(NAMESPACE, "FeatureCollection", "FeatureCollection");
      contentHandler.endPrefixMapping("");
      contentHandler.endPrefixMapping("gml");
      contentHandler.endDocument();
    }
    finally {
      file.close();
    }
  }


  public void parse(String systemId) 
    throws IOException, SAXException {
    parse(new InputSource(systemId));
  }


  /**
   * Only namespaces (true) and namespace-prefixes (false) are known, and neither can change.
   */
  public boolean getFeature(String name) 
    throws SAXNotRecognizedException {
    if (name.equals(NAMESPACES_FEATURE))
      return true;
    if (name.equals(PREFIXES_FEATURE))
      return false;
    throw new SAXNotRecognizedException(name);
  }

  public void setFeature(String name, boolean value) 
    throws SAXNotRecognizedException, SAXNotSupportedException {
    if (getFeature(name) != value)
      throw new SAXNotSupportedException(name + " cannot be " + value);
  }

  public Object getProperty(String name) 
    throws SAXNotRecognizedException {
    throw new SAXNotRecognizedException(name);
  }

  public void setProperty(String name, Object value) 
    throws SAXNotRecognizedException {
    throw new SAXNotRecognizedException(name);
  }


  public void setContentHandler(ContentHandler handler) {
    contentHandler = handler;
  }

  public ContentHandler getContentHandler() {
    return contentHandler;
  }

  public void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  public void setDTDHandler(DTDHandler handler) {
    dtdHandler = handler;
  }

  public DTDHandler getDTDHandler() {
    return dtdHandler;
  }

  public void setEntityResolver(EntityResolver resolver) {
    entityResolver = resolver;
  }

  public EntityResolver getEntityResolver() {
    return entityResolver;
  }
}
