/*
 * Writes one polygon record as SAX events for GML 3. RecordReader.readPolygons reads the record
 * and splits its rings into polygons, one per outer ring. parse puts a single polygon in a
 * surfaceProperty and any other count in a multiSurfaceProperty with one surfaceMember each, and
 * writePolygon and writeRing emit the exterior ring, the interior rings and a posList for each.
 * The one AttributesImpl is never filled, so every element is written with no attributes.
 */
package org.torlavan.parsers.gml3;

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
 * Reads one Polygon record (types 5, 15, 25) and writes it as a GML surface: a Polygon, or a
 * MultiSurface where the record has several outer rings.
 */
public class PolygonParser implements ShapeParser {

    /**
     * Passed to every start tag; nothing adds to it, so it stays empty.
     */
    private AttributesImpl atts;

    int myShapeType = -1;

    public PolygonParser() {
        atts = new AttributesImpl();

        //default is 2D polygon
        myShapeType = 5;
    }

    public PolygonParser(int type)
        throws InvalidShapefileException {
        atts = new AttributesImpl();

        // Any other type throws here, so a parser never holds a non-polygon type.
        if (type == 5 || type == 15 || type == 25)
            myShapeType = type;
        else
            throw new InvalidShapefileException("PolygonHandler constructor - " +
                "expected type to be 5,15 or 25");
    }

    public int getShapeType() {
        return myShapeType;
    }

    public void parse(EndianDataInputStream file, GeometryFactory factory,
        ContentHandler ch, int contentLength)
        throws IOException, InvalidShapefileException, SAXException {
        // Throws InvalidShapefileException before any output when the type word, counts or part
        // offsets do not fit contentLength. A counter-clockwise ring that no outer ring contains
        // comes back as a polygon of its own.
        Polygon[] polygons = RecordReader.readPolygons(file, factory, contentLength,
                myShapeType);

        try {
            // Zero polygons, from a record with no parts, take the else branch and give an empty
            // MultiSurface.
            if (polygons.length == 1) {
                ch.startElement("http://www.opengis.net/gml", "surfaceProperty",
                    "gml:surfaceProperty", atts);
                writePolygon(ch, polygons[0]);
                ch.endElement("http://www.opengis.net/gml", "surfaceProperty",
                    "gml:surfaceProperty");
            }
            else {
                ch.startElement("http://www.opengis.net/gml", "multiSurfaceProperty",
                    "gml:multiSurfaceProperty", atts);
                ch.startElement("http://www.opengis.net/gml", "MultiSurface",
                    "gml:MultiSurface", atts);

                for (int i = 0; i < polygons.length; i++) {
                    ch.startElement("http://www.opengis.net/gml", "surfaceMember",
                        "gml:surfaceMember", atts);
                    writePolygon(ch, polygons[i]);
                    ch.endElement("http://www.opengis.net/gml", "surfaceMember",
                        "gml:surfaceMember");
                }

                ch.endElement("http://www.opengis.net/gml", "MultiSurface",
                    "gml:MultiSurface");
                ch.endElement("http://www.opengis.net/gml", "multiSurfaceProperty",
                    "gml:multiSurfaceProperty");
            }
        }
        catch(SAXException se) {
            // The record was read whole before the try, so after rethrowing the stream is already
            // at the record's end.
            System.err.println("Error parsing geometry");
            throw se;
        }
    }

    private void writePolygon(ContentHandler ch, Polygon polygon)
        throws SAXException {
        ch.startElement("http://www.opengis.net/gml", "Polygon", "gml:Polygon", atts);
        // exterior and interior are the GML 3 names for the outer and inner boundaries.
        writeRing(ch, "exterior", polygon.getExteriorRing());
        for (int i = 0; i < polygon.getNumInteriorRing(); i++)
            writeRing(ch, "interior", polygon.getInteriorRingN(i));
        ch.endElement("http://www.opengis.net/gml", "Polygon", "gml:Polygon");
    }

    private void writeRing(ContentHandler ch, String boundary, LineString ring)
        throws SAXException {
        ch.startElement("http://www.opengis.net/gml", boundary, "gml:" + boundary, atts);
        ch.startElement("http://www.opengis.net/gml", "LinearRing", "gml:LinearRing",
            atts);
        ch.startElement("http://www.opengis.net/gml", "posList", "gml:posList", atts);

        // Builds a space-separated "x y x y ..." posList. The trailing space is trimmed.
        StringBuffer line = new StringBuffer();
        // Only x and y are written, so Z values read for type 15 are dropped. Example: the ring
        // (0,0),(0,1),(1,1),(0,0) gives "0.0 0.0 0.0 1.0 1.0 1.0 0.0 0.0".
        Coordinate[] points = ring.getCoordinates();
        for (int i = 0; i < points.length; i++) {
            line.append(Double.toString(points[i].x) + " " +
                Double.toString(points[i].y) + " ");
        }
        char[] coord = line.toString().trim().toCharArray();
        ch.characters(coord, 0, coord.length);

        ch.endElement("http://www.opengis.net/gml", "posList", "gml:posList");
        ch.endElement("http://www.opengis.net/gml", "LinearRing", "gml:LinearRing");
        ch.endElement("http://www.opengis.net/gml", boundary, "gml:" + boundary);
    }
}
