package org.torlavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.transform.TransformerException;

import org.junit.Test;

public class ShapefileParserTest {
    private static final String COLLECTION = "<FeatureCollection xmlns:gml=\"http://www.opengis.net/gml\""
            + " xmlns=\"http://www.torlavan.org/spatial-functions\"><featureMember>";

    @Test
    public void gml2PointsWithTheirFields() throws Exception {
        String gml = Gml.gml2("points.shp");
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
        Gml.assertContains(Gml.gml2("pointm.shp"), ">4.0,5.0</gml:coordinates>");
        Gml.assertContains(Gml.gml3("pointm.shp"), "<gml:pos>4.0 5.0</gml:pos>");

        Gml.assertContains(Gml.gml2("lines.shp"),
                "<gml:lineStringProperty><gml:LineString srsName=\"\"><gml:coordinates decimal=\".\""
                + " cs=\",\" ts=\" \">0.0,0.0 1.0,1.0 2.0,0.0</gml:coordinates>",
                "<id>2</id><gml:multiLineStringProperty><gml:MultiLineString><gml:lineStringMember>"
                + "<gml:LineString><gml:coordinates decimal=\".\" cs=\",\" ts=\" \">0.0,0.0 1.0,0.0<");
        Gml.assertContains(Gml.gml3("lines.shp"),
                "<gml:curveProperty><gml:LineString><gml:posList>0.0 0.0 1.0 1.0 2.0 0.0</gml:posList>",
                "<id>2</id><gml:multiCurveProperty><gml:MultiCurve><gml:curveMember><gml:LineString>"
                + "<gml:posList>0.0 0.0 1.0 0.0</gml:posList>");
        for (String lines : new String[] {"lines.shp", "linez.shp"}) {
            Gml.assertContains(Gml.gml2(lines), ">5.0,5.0 6.0,6.0 7.0,5.0</gml:coordinates>");
            Gml.assertContains(Gml.gml3(lines), "<gml:posList>5.0 5.0 6.0 6.0 7.0 5.0</gml:posList>");
        }
        Gml.assertContains(Gml.gml2("linem.shp"), ">1.0,1.0 2.0,3.0</gml:coordinates>");
        Gml.assertContains(Gml.gml3("linem.shp"), "<gml:posList>1.0 1.0 2.0 3.0</gml:posList>");
    }

    @Test
    public void anUnsupportedShapeTypeFailsTheDocumentCall() {
        try {
            Gml.gml2("multipatch.shp");
            fail("no error for a MultiPatch shapefile");
        } catch (TransformerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Shape type 31 is not supported"));
        }
    }
}
