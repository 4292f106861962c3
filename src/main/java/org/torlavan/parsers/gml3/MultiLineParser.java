package org.torlavan.parsers.gml3;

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
 * Reads one PolyLine record (types 3, 13, 23) and writes it as a GML curve. All word counts are
 * 16-bit words, the unit of contentLength: an int is 2 words and a double is 4.
 */
public class MultiLineParser implements ShapeParser {

    private AttributesImpl atts;

    int myShapeType = -1;

    public MultiLineParser() {
        atts = new AttributesImpl();

        //default is 2D multiline
        myShapeType = 3;
    }

    public MultiLineParser(int type)
        throws InvalidShapefileException {
        atts = new AttributesImpl();

        if (type == 3 || type == 13 || type == 23)
            myShapeType = type;
        else
            throw new InvalidShapefileException("MultiLineHandler constructor - " +
                "expected type to be 3,13 or 23");
    }

    public int getShapeType() {
        return myShapeType;
    }

    public void parse(EndianDataInputStream file, GeometryFactory factory,
        ContentHandler ch, int contentLength)
        throws IOException, InvalidShapefileException, SAXException {
        int actualReadWords = 0;

        int shapeType = file.readIntLE();
        // The shape type tag is read first and must match the type this parser was built for.
        actualReadWords += 2;

        if (shapeType != myShapeType)
            throw new InvalidShapefileException("MultilineHandler - file says its type " +
                    shapeType + " but i'm expecting type " + myShapeType);

        double junk;
        junk = file.readDoubleLE(); //xmin,ymin,xmax,ymax
        junk = file.readDoubleLE();
        junk = file.readDoubleLE();
        junk = file.readDoubleLE();
        // The four bounding box doubles are discarded.
        actualReadWords += 16;

        int numParts = file.readIntLE();
        int numPoints = file.readIntLE();
        actualReadWords += 4;

        //the parts and points have to fit inside the record
        if (numParts < 0 || numPoints < 0 ||
                22L + (2L * numParts) + (8L * numPoints) > contentLength)
            throw new InvalidShapefileException("MultilineHandler - record holds " +
                    numParts + " parts and " + numPoints +
                    " points, which do not fit its content length " + contentLength);

        //get Parts array
        int[] partOffsets = new int[numParts];
        for (int i = 0; i < numParts; i++) {
            partOffsets[i] = file.readIntLE();
            actualReadWords += 2;
        }

        // Offsets must not decrease and must not pass numPoints. Then every part length below is
        // non-negative and together they take at most numPoints coordinates.
        for (int i = 0; i < numParts; i++) {
            int previous = (i == 0) ? 0 : partOffsets[i - 1];
            if (partOffsets[i] < previous || partOffsets[i] > numPoints)
                throw new InvalidShapefileException("MultilineHandler - part offset " +
                        partOffsets[i] + " is out of range");
        }

        //create a string buffer for each part of the line (a multiline
        //has many lines)
        StringBuffer[] lines = new StringBuffer[numParts];

        //read in each coord of the multiline lines
        Coordinate[] coords = new Coordinate[numPoints];
        for (int t = 0; t < numPoints; t++) {
            coords[t] = new Coordinate(file.readDoubleLE(),
                    file.readDoubleLE());
            // An x,y pair is two doubles, so 8 words.
            actualReadWords += 8;
        }

        // Only type 13 carries Z. Type 23 goes straight from the points to the optional M block.
        if (myShapeType == 13) {
            // read the Z ranges
            junk = file.readDoubleLE();
            junk = file.readDoubleLE();
            actualReadWords += 8;

            //read in the Z coords
            for (int t = 0; t < numPoints; t++) {
                coords[t].z = file.readDoubleLE();
                // Z values are stored on the coordinates, but only x and y are written to the
                // output.
                actualReadWords += 4;
            }
        }

        //read in the M array, if it is there
        if (myShapeType >= 13) {
            //measure the full length of the expected record length
            int fullLength;

            // Full length includes the M block. For type 23 with 1 part and 3 points: 22 + 2 + 24
            // + 4 + 4 + 12 = 68 words.
            if (myShapeType == 13)
                //ParLength+BoundBox+numParts+numPoints+prts+pts+zrng+zpts+mrng+mpts
                fullLength = (22 + (2 * numParts) + (numPoints * 8) + 4 + 4 + (4 *
                                numPoints) + 4 + 4 + (4 * numPoints));
            else
                //ParLength+BoundBox+numParts+numPoints+prts+pts+mrng+mpts
                fullLength = (22 + (2 * numParts) + (numPoints * 8) + 4 + 4 + (4 *
                                numPoints));

            //if the actual contentlength is at least the
            //fullLength of a M record, then we assume there is an
            //M record
            if (contentLength >= fullLength) {
                junk = file.readDoubleLE(); // M Min. and Max
                junk = file.readDoubleLE();
                actualReadWords += 8;

                //read in M values
                for (int t = 0; t < numPoints; t++) {
                    junk = file.readDoubleLE();
                    actualReadWords += 4;
                }
            }
        }

        //burn any remaining words from current record
        for (; actualReadWords < contentLength; actualReadWords++) {
            // Skips any padding one word at a time, so the stream ends at the start of the next
            // record. The value is discarded, so byte order does not matter.
            file.readShortBE();
        }

        //now construct all the different lines for this multiline
        int offset = 0;

        //for each part (line)
        for (int part = 0; part < numParts; part++) {
            //get start and finish indexes into the coords array
            int start = partOffsets[part];
            int finish;

            if (part == (numParts - 1))
                //last part - so finish is just the end of par array
                finish = numPoints;
            else
                //the end index is the first index of the NEXT linestring
                finish = partOffsets[part + 1];

            //the length of this part of the multi line
            int length = finish - start;

            //now fill out the next line with coords
            Coordinate[] points = new Coordinate[length];

            for (int i = 0; i < length; i++) {
                // Coordinates are taken in order with a running index, not by indexing with
                // partOffsets.
                points[i] = coords[offset];
                offset++;
            }

            lines[part] = new StringBuffer();

            for (int i = 0; i < length; i++) {
                // Builds a space-separated "x y x y ..." posList. The trailing space is trimmed
                // when written.
                lines[part].append(Double.toString(points[i].x) + " " +
                    Double.toString(points[i].y) + " ");
            }
        }

        atts.clear();

        // A single part becomes a LineString. Zero or several parts go to the MultiCurve branch,
        // so a record with no parts yields an empty MultiCurve.
        if (numParts == 1) {
            try {
                ch.startElement("http://www.opengis.net/gml", "curveProperty",
                    "gml:curveProperty", atts);
                ch.startElement("http://www.opengis.net/gml", "LineString",
                    "gml:LineString", atts);
                ch.startElement("http://www.opengis.net/gml", "posList", "gml:posList",
                    atts);

                char[] coord = lines[0].toString().trim().toCharArray();
                ch.characters(coord, 0, coord.length);

                ch.endElement("http://www.opengis.net/gml", "posList", "gml:posList");
                ch.endElement("http://www.opengis.net/gml", "LineString",
                    "gml:LineString");
                ch.endElement("http://www.opengis.net/gml", "curveProperty",
                    "gml:curveProperty");
            }
            catch(SAXException se) {
                System.err.println("Error parsing geometry");
                throw se;
            }
        }
        else {
            try {
                ch.startElement("http://www.opengis.net/gml", "multiCurveProperty",
                    "gml:multiCurveProperty", atts);
                ch.startElement("http://www.opengis.net/gml", "MultiCurve",
                    "gml:MultiCurve", atts);

                //for each line of the multi
                for (int partNum = 0; partNum < numParts; partNum++) {
                    ch.startElement("http://www.opengis.net/gml", "curveMember",
                        "gml:curveMember", atts);
                    ch.startElement("http://www.opengis.net/gml", "LineString",
                        "gml:LineString", atts);
                    ch.startElement("http://www.opengis.net/gml", "posList",
                        "gml:posList", atts);

                    char[] coord = lines[partNum].toString().trim().toCharArray();
                    ch.characters(coord, 0, coord.length);

                    ch.endElement("http://www.opengis.net/gml", "posList", "gml:posList");
                    ch.endElement("http://www.opengis.net/gml", "LineString",
                        "gml:LineString");
                    ch.endElement("http://www.opengis.net/gml", "curveMember",
                        "gml:curveMember");
                }

                ch.endElement("http://www.opengis.net/gml", "MultiCurve", "gml:MultiCurve");
                ch.endElement("http://www.opengis.net/gml", "multiCurveProperty",
                    "gml:multiCurveProperty");
            }
            catch(SAXException se) {
                System.err.println("Error parsing geometry");
                throw se;
            }
        }
    }
}
