/*
 * Checks how polygon shapefile records become GML: each hole ring must land in the polygon whose
 * outer ring encloses it, and a record with several outer rings becomes a multi-polygon with one
 * member per outer ring. The same data is checked for GML2, with outerBoundaryIs/innerBoundaryIs
 * rings and comma tuples, and for GML3, with exterior/interior rings and a flat posList. The Z and
 * M files must reduce to x and y.
 */
package org.torlavan;

import org.junit.Test;

public class PolygonParserTest {
    /**
     * Opening tag shared by every GML2 ring: a dot for the decimal point, a comma between a
     * point's ordinates and a space between points.
     */
    private static final String COORDINATES = "<gml:coordinates decimal=\".\" cs=\",\" ts=\" \">";

    /**
     * boundary is the GML2 element name, outerBoundaryIs or innerBoundaryIs; coordinates is the
     * closed point list of the ring, with its first point repeated last.
     */
    private static String gml2Ring(String boundary, String coordinates) {
        return "<gml:" + boundary + "><gml:LinearRing>" + COORDINATES + coordinates
                + "</gml:coordinates></gml:LinearRing></gml:" + boundary + ">";
    }

    /**
     * GML3 form: boundary is exterior or interior, and all points go into one space-separated
     * posList with no separator between tuples.
     */
    private static String gml3Ring(String boundary, String coordinates) {
        return "<gml:" + boundary + "><gml:LinearRing><gml:posList>" + coordinates
                + "</gml:posList></gml:LinearRing></gml:" + boundary + ">";
    }

    @Test
    public void gml2HolesGoToTheOuterRingThatHoldsThem() throws Exception {
        // Outer rings run clockwise and holes counterclockwise, as shapefiles store them: 0,0 to
        // 0,10 to 10,10 turns right, while 2,2 to 4,2 to 4,4 turns left. The 2..4 square lies
        // inside the 0..10 square, so it is that polygon's hole. The 42..44 hole goes to the
        // 40..50 ring, not to the 20..30 ring listed before it. Only the top-level Polygon carries
        // srsName; the MultiPolygon members have none.
        Gml.assertContains(Gml.gml2("polygons.shp"),
                "<gml:polygonProperty><gml:Polygon srsName=\"\">"
                + gml2Ring("outerBoundaryIs", "0.0,0.0 0.0,10.0 10.0,10.0 10.0,0.0 0.0,0.0")
                + gml2Ring("innerBoundaryIs", "2.0,2.0 4.0,2.0 4.0,4.0 2.0,4.0 2.0,2.0")
                + "</gml:Polygon></gml:polygonProperty>",
                "<gml:multiPolygonProperty><gml:MultiPolygon><gml:polygonMember><gml:Polygon>"
                + gml2Ring("outerBoundaryIs", "20.0,0.0 20.0,10.0 30.0,10.0 30.0,0.0 20.0,0.0")
                + "</gml:Polygon></gml:polygonMember><gml:polygonMember><gml:Polygon>"
                + gml2Ring("outerBoundaryIs", "40.0,0.0 40.0,10.0 50.0,10.0 50.0,0.0 40.0,0.0")
                + gml2Ring("innerBoundaryIs", "42.0,2.0 44.0,2.0 44.0,4.0 42.0,4.0 42.0,2.0")
                + "</gml:Polygon></gml:polygonMember></gml:MultiPolygon>",
                // An island in a hole: its own hole lies in both outer rings and goes to the island.
                gml2Ring("innerBoundaryIs", "10.0,10.0 90.0,10.0 90.0,90.0 10.0,90.0 10.0,10.0")
                + "</gml:Polygon></gml:polygonMember><gml:polygonMember><gml:Polygon>"
                + gml2Ring("outerBoundaryIs", "20.0,20.0 20.0,80.0 80.0,80.0 80.0,20.0 20.0,20.0")
                + gml2Ring("innerBoundaryIs", "40.0,40.0 60.0,40.0 60.0,60.0 40.0,60.0 40.0,40.0")
                + "</gml:Polygon>");
    }

    @Test
    public void gml3HolesGoToTheOuterRingThatHoldsThem() throws Exception {
        // The same three cases in GML3: a lone polygon sits under surfaceProperty, several outer
        // rings form a MultiSurface of surfaceMember polygons, and ring points are written without
        // commas.
        Gml.assertContains(Gml.gml3("polygons.shp"),
                "<gml:surfaceProperty><gml:Polygon>"
                + gml3Ring("exterior", "0.0 0.0 0.0 10.0 10.0 10.0 10.0 0.0 0.0 0.0")
                + gml3Ring("interior", "2.0 2.0 4.0 2.0 4.0 4.0 2.0 4.0 2.0 2.0")
                + "</gml:Polygon></gml:surfaceProperty>",
                "<gml:multiSurfaceProperty><gml:MultiSurface><gml:surfaceMember><gml:Polygon>"
                + gml3Ring("exterior", "20.0 0.0 20.0 10.0 30.0 10.0 30.0 0.0 20.0 0.0")
                + "</gml:Polygon></gml:surfaceMember><gml:surfaceMember><gml:Polygon>"
                + gml3Ring("exterior", "40.0 0.0 40.0 10.0 50.0 10.0 50.0 0.0 40.0 0.0")
                + gml3Ring("interior", "42.0 2.0 44.0 2.0 44.0 4.0 42.0 4.0 42.0 2.0")
                + "</gml:Polygon></gml:surfaceMember></gml:MultiSurface>",
                gml3Ring("interior", "10.0 10.0 90.0 10.0 90.0 90.0 10.0 90.0 10.0 10.0")
                + "</gml:Polygon></gml:surfaceMember><gml:surfaceMember><gml:Polygon>"
                + gml3Ring("exterior", "20.0 20.0 20.0 80.0 80.0 80.0 80.0 20.0 20.0 20.0")
                + gml3Ring("interior", "40.0 40.0 60.0 40.0 60.0 60.0 40.0 60.0 40.0 40.0")
                + "</gml:Polygon>");
    }

    @Test
    public void zAndMRecords() throws Exception {
        // polygonz has Z and M, polygonm only M.
        for (String polygon : new String[] {"polygonz.shp", "polygonm.shp"}) {
            // The ring 0,0 0,1 1,1 0,0 has four points. Whatever Z or M values they carry, only x
            // and y are written, so both files match the same 2D markup.
            Gml.assertContains(Gml.gml2(polygon), "<gml:Polygon srsName=\"\">"
                    + gml2Ring("outerBoundaryIs", "0.0,0.0 0.0,1.0 1.0,1.0 0.0,0.0") + "</gml:Polygon>");
            Gml.assertContains(Gml.gml3(polygon), "<gml:Polygon>"
                    + gml3Ring("exterior", "0.0 0.0 0.0 1.0 1.0 1.0 0.0 0.0") + "</gml:Polygon>");
        }
    }
}
