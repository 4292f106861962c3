/*
 * Exercises the whole path from shapefile and dBase records to GML. Gml.gml2 and Gml.gml3 cover
 * point, line and broken-record cases, and the two ShapefileParser XMLReaders are then driven
 * directly with a ContentHandler of the test's own. Each record becomes a Feature whose fields
 * come before its geometry, and a shape that cannot be decoded is dropped while the record's
 * fields stay. Truncated input, an unsupported shape type or a handler's SAXException must end the
 * parse with an error. The last test checks that end events carry the same qualified names as
 * their start events.
 */
package org.torlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ShapefileParserTest {
    /**
     * Start of the document expected before the first feature: the gml prefix is bound, the
     * feature namespace is the default, and the first featureMember opens at once.
     */
    private static final String COLLECTION = "<FeatureCollection xmlns:gml=\"http://www.opengis.net/gml\""
            + " xmlns=\"http://www.torlavan.org/spatial-functions\"><featureMember>";

    @Test
    public void gml2PointsWithTheirFields() throws Exception {
        String gml = Gml.gml2("points.shp");
        // Fields come as elements named after the dBase columns, here name then num, before the
        // geometry. Feature ids are the record index with an underscore prefix, so record 0 is _0;
        // GML2 puts the id in fid.
        Gml.assertContains(gml, COLLECTION
                + "<Feature fid=\"_0\"><name>Alpha</name><num>7</num><gml:pointProperty>"
                + "<gml:Point srsName=\"\"><gml:coordinates decimal=\".\" cs=\",\" ts=\" \">1.5,2.0"
                + "</gml:coordinates></gml:Point></gml:pointProperty></Feature></featureMember>",
                // An empty field gives no element.
                "<Feature fid=\"_1\"><name>Beta</name><gml:pointProperty>", ">-3.0,4.25<");
    }

    @Test
    public void gml3PointsWithTheirFields() throws Exception {
        String gml = Gml.gml3("points.shp");
        // GML3 puts the same id in gml:id and writes the point as x space y in gml:pos.
        Gml.assertContains(gml, COLLECTION
                + "<Feature gml:id=\"_0\"><name>Alpha</name><num>7</num><gml:pointProperty>"
                + "<gml:Point><gml:pos>1.5 2.0</gml:pos></gml:Point></gml:pointProperty></Feature>",
                "<Feature gml:id=\"_1\"><name>Beta</name><gml:pointProperty>",
                "<gml:pos>-3.0 4.25</gml:pos>");
    }

    @Test
    public void pointAndLineRecordsOfEveryType() throws Exception {
        // pointz has no M (as ogr2ogr writes it), linez has Z and M.
        Gml.assertContains(Gml.gml2("pointz.shp"), ">1.0,2.0</gml:coordinates>");
        Gml.assertContains(Gml.gml3("pointz.shp"), "<gml:pos>1.0 2.0</gml:pos>");
        // A point M record loses its M just as a Z record loses its Z, leaving 4.0,5.0.
        Gml.assertContains(Gml.gml2("pointm.shp"), ">4.0,5.0</gml:coordinates>");
        Gml.assertContains(Gml.gml3("pointm.shp"), "<gml:pos>4.0 5.0</gml:pos>");

        // Record 1 of lines.shp is written as a plain LineString. Record 2 becomes a
        // MultiLineString with a lineStringMember per part, the first one here starting at 0.0,0.0
        // 1.0,0.0.
        Gml.assertContains(Gml.gml2("lines.shp"),
                "<gml:lineStringProperty><gml:LineString srsName=\"\"><gml:coordinates decimal=\".\""
                + " cs=\",\" ts=\" \">0.0,0.0 1.0,1.0 2.0,0.0</gml:coordinates>",
                "<id>2</id><gml:multiLineStringProperty><gml:MultiLineString><gml:lineStringMember>"
                + "<gml:LineString><gml:coordinates decimal=\".\" cs=\",\" ts=\" \">0.0,0.0 1.0,0.0<");
        // GML3 names the same two cases curveProperty and multiCurveProperty, with LineString
        // members inside a MultiCurve.
        Gml.assertContains(Gml.gml3("lines.shp"),
                "<gml:curveProperty><gml:LineString><gml:posList>0.0 0.0 1.0 1.0 2.0 0.0</gml:posList>",
                "<id>2</id><gml:multiCurveProperty><gml:MultiCurve><gml:curveMember><gml:LineString>"
                + "<gml:posList>0.0 0.0 1.0 0.0</gml:posList>");
        // The 5,5 6,6 7,5 line has the same x,y in both files, so the Z and M carried by linez
        // must leave its coordinates unchanged.
        for (String lines : new String[] {"lines.shp", "linez.shp"}) {
            Gml.assertContains(Gml.gml2(lines), ">5.0,5.0 6.0,6.0 7.0,5.0</gml:coordinates>");
            Gml.assertContains(Gml.gml3(lines), "<gml:posList>5.0 5.0 6.0 6.0 7.0 5.0</gml:posList>");
        }
        Gml.assertContains(Gml.gml2("linem.shp"), ">1.0,1.0 2.0,3.0</gml:coordinates>");
        Gml.assertContains(Gml.gml3("linem.shp"), "<gml:posList>1.0 1.0 2.0 3.0</gml:posList>");
    }

    @Test
    public void anUnsupportedShapeTypeFailsTheDocumentCall() {
        // The unsupported type surfaces as a TransformerException from the whole call, not as
        // output missing a geometry, and its message names the numeric type code.
        try {
            Gml.gml2("multipatch.shp");
            fail("no error for a MultiPatch shapefile");
        } catch (TransformerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Shape type 31 is not supported"));
        }
    }

    /**
     * A shape that cannot be decoded still yields its Feature with the dBase fields and no
     * geometry, just like the null shape after it. Record 3 coming out whole shows that reading
     * resumed at the next record rather than where decoding stopped.
     */
    @Test
    public void aShapeThatCannotBeReadIsLeftOutAndTheNextRecordIsReadInStep() throws Exception {
        // badrecords.shp: a line whose part offset lies past its points, a null shape, then a line.
        Gml.assertContains(Gml.gml2("badrecords.shp"),
                "<Feature fid=\"_0\"><id>1</id></Feature></featureMember><featureMember>"
                + "<Feature fid=\"_1\"><id>2</id></Feature></featureMember>",
                "<id>3</id><gml:lineStringProperty>", ">5.0,5.0 6.0,6.0</gml:coordinates>");
        // GML3 gives the same result: features _0 and _1 close with only their id field.
        Gml.assertContains(Gml.gml3("badrecords.shp"),
                "<Feature gml:id=\"_0\"><id>1</id></Feature></featureMember><featureMember>"
                + "<Feature gml:id=\"_1\"><id>2</id></Feature></featureMember>",
                "<id>3</id><gml:curveProperty><gml:LineString><gml:posList>5.0 5.0 6.0 6.0<");
    }

    /**
     * Unlike a bad shape, a record that ends early is not skipped: the missing bytes raise an
     * EOFException, whose name shows up in the TransformerException message.
     */
    @Test
    public void aRecordCutShortOrAFailingContentHandlerFailsTheParse() throws Exception {
        // truncated.shp: a point record that ends after its x.
        try {
            Gml.gml3("truncated.shp");
            fail("no error for a truncated record");
        } catch (TransformerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("EOFException"));
        }
        // The parsers are then driven directly. A SAXException thrown by the content handler at
        // the first LineString start must come out of parse itself with its own message, so the
        // parsers neither swallow nor rewrap it.
        for (XMLReader parser : parsers()) {
            parser.setContentHandler(new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes atts) throws SAXException {
                    if (localName.equals("LineString")) {
                        throw new SAXException("handler failed");
                    }
                }
            });
            try {
                // parse takes a system id, so the resource path is turned into a file URI.
                parser.parse(new File("src/test/resources/lines.shp").toURI().toString());
                fail("no error from the content handler");
            } catch (SAXException e) {
                assertEquals("handler failed", e.getMessage());
            }
        }
    }

    @Test
    public void endTagsCarryTheQualifiedNamesOfTheirStartTags() throws Exception {
        for (XMLReader parser : parsers()) {
            // The JDK's own serializer writes end tags from their qualified names.
            TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance(
                    "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null))
                    .newTransformerHandler();
            StringWriter out = new StringWriter();
            handler.setResult(new StreamResult(out));
            parser.setContentHandler(handler);
            parser.parse(new File("src/test/resources/points.shp").toURI().toString());
            // The closing sequence must come out prefixed exactly as it was opened:
            // gml:pointProperty, then Feature and featureMember in the default namespace.
            Gml.assertContains(out.toString(), "</gml:pointProperty></Feature></featureMember>");
        }
    }

    /**
     * Builds new instances of both GML versions on each call, so a handler set on one parser in
     * one test never stays on a parser used by another test.
     */
    private static XMLReader[] parsers() {
        return new XMLReader[] {new org.torlavan.parsers.gml2.ShapefileParser(),
                new org.torlavan.parsers.gml3.ShapefileParser()};
    }
}
