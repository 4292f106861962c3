/*
 * Checks the GML that Gml.gml2 and Gml.gml3 produce from multipoint shapefiles, building the
 * expected MultiPoint markup for each GML version with one helper each. The Z and M files must
 * give the same x,y output as the plain file, so only the first two ordinates of each point reach
 * the GML.
 */
package org.torlavan;

import org.junit.Test;

public class MultiPointParserTest {
    /**
     * GML2 member: one tuple in gml:coordinates with a comma between x and y, as the cs and ts
     * attributes declare; here each member Point keeps an empty srsName.
     */
    private static String gml2Point(String xy) {
        return "<gml:pointMember><gml:Point srsName=\"\"><gml:coordinates decimal=\".\" cs=\",\" ts=\" \">"
                + xy + "</gml:coordinates></gml:Point></gml:pointMember>";
    }

    /**
     * GML3 member: x and y separated by a space in gml:pos, with no srsName attribute.
     */
    private static String gml3Point(String xy) {
        return "<gml:pointMember><gml:Point><gml:pos>" + xy + "</gml:pos></gml:Point></gml:pointMember>";
    }

    @Test
    public void oneAndSeveralPoints() throws Exception {
        // Record 1 holds a single point and is still written as a MultiPoint with one member
        // rather than as a Point; record 2 lists its three points in file order.
        Gml.assertContains(Gml.gml2("multipoints.shp"),
                "<id>1</id><gml:multiPointProperty><gml:MultiPoint>" + gml2Point("1.0,2.0")
                + "</gml:MultiPoint></gml:multiPointProperty>",
                "<id>2</id><gml:multiPointProperty><gml:MultiPoint>" + gml2Point("1.0,2.0")
                + gml2Point("3.0,4.0") + gml2Point("5.0,6.0") + "</gml:MultiPoint>");
        Gml.assertContains(Gml.gml3("multipoints.shp"),
                "<id>1</id><gml:multiPointProperty><gml:MultiPoint>" + gml3Point("1.0 2.0")
                + "</gml:MultiPoint></gml:multiPointProperty>",
                "<id>2</id><gml:multiPointProperty><gml:MultiPoint>" + gml3Point("1.0 2.0")
                + gml3Point("3.0 4.0") + gml3Point("5.0 6.0") + "</gml:MultiPoint>");
    }

    @Test
    public void zAndMRecords() throws Exception {
        // multipointz has Z and no M, multipointm only M.
        for (String multipoint : new String[] {"multipointz.shp", "multipointm.shp"}) {
            Gml.assertContains(Gml.gml2(multipoint),
                    "<gml:MultiPoint>" + gml2Point("1.0,2.0") + gml2Point("4.0,5.0") + "</gml:MultiPoint>");
            Gml.assertContains(Gml.gml3(multipoint),
                    "<gml:MultiPoint>" + gml3Point("1.0 2.0") + gml3Point("4.0 5.0") + "</gml:MultiPoint>");
        }
    }
}
