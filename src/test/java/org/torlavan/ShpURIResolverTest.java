/*
 * Checks how both resolvers handle hrefs that are not shapefiles and a shapefile that does not
 * exist. Relative hrefs must resolve against the base URI they are given, and a failed shapefile
 * read must report the href it was asked for.
 */
package org.torlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.junit.Test;

public class ShpURIResolverTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets fresh resolvers of both
     * versions.
     */
    private final URIResolver[] resolvers = {new ShpURIResolverGML2(), new ShpURIResolverGML3()};

    @Test
    public void otherHrefsGoToTheStandardResolverAgainstTheStylesheet() throws Exception {
        for (URIResolver resolver : resolvers) {
            // The working directory holds no ../pom.xml; the stylesheet's directory does.
            Gml.assertContains(Gml.run(resolver, "../pom.xml"),
                    "<artifactId>shp-uri-resolver</artifactId>");
        }
    }

    @Test
    public void anHrefFromAStylesheetLoadedOverHttpStaysOnItsServer() throws Exception {
        for (URIResolver resolver : resolvers) {
            // Only the system id is compared: roads.xml, taken relative to a base on an http
            // server, resolves beside style.xsl on that same server.
            assertEquals("http://localhost/data/roads.xml",
                    resolver.resolve("roads.xml", "http://localhost/data/style.xsl").getSystemId());
        }
    }

    @Test
    public void aMissingShapefileFailsNamingTheHref() {
        for (URIResolver resolver : resolvers) {
            try {
                Gml.run(resolver, "src/test/resources/missing.shp");
                fail("no error for a missing shapefile");
            } catch (TransformerException e) {
                // Saxon wraps the XPathException that the resolver throws.
                String message = e.getCause().getMessage();
                // The message keeps the href as it was written, as a relative path, rather than
                // resolving it to an absolute location first.
                assertTrue(message, message.contains("Error resolving shapefile source: src/test/resources/missing.shp"));
            }
        }
    }
}
