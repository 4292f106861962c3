/*
 * Produces GML text for a test shapefile by running a stylesheet with Saxon, using a URI resolver
 * that decides how the shapefile is read, and checks the output by substring. gml2 and gml3 differ
 * only in the resolver they pass. All paths are relative to the working directory.
 */
package org.torlavan;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.FeatureKeys;
import net.sf.saxon.TransformerFactoryImpl;

/**
 * Runs the README's example stylesheet through Saxon with a resolver set, as the library is used.
 */
class Gml {
    static String run(URIResolver resolver, String href) throws TransformerException {
        TransformerFactoryImpl factory = new TransformerFactoryImpl();
        factory.setURIResolver(resolver);
        // A failed document() call is an error here, not a warning and an empty result.
        factory.setAttribute(FeatureKeys.RECOVERY_POLICY, Configuration.DO_NOT_RECOVER);
        // Cast to Saxon's Controller so the run can start from a named template, since no source
        // document is given.
        Controller transformer = (Controller) factory.newTransformer(
                new StreamSource(new File("example/shp2gml.xsl")));
        transformer.setInitialTemplate("main");
        transformer.setParameter("shp", href);
        StringWriter out = new StringWriter();
        // The source is null; processing starts at the template main set above.
        transformer.transform(null, new StreamResult(out));
        return out.toString();
    }

    static String gml2(String shapefile) throws TransformerException {
        return run(new ShpURIResolverGML2(), "src/test/resources/" + shapefile);
    }

    static String gml3(String shapefile) throws TransformerException {
        return run(new ShpURIResolverGML3(), "src/test/resources/" + shapefile);
    }

    /**
     * Fails on the first part missing from gml; with no parts it passes.
     */
    static void assertContains(String gml, String... parts) {
        for (String part : parts) {
            assertTrue("expected " + part + " in " + gml, gml.contains(part));
        }
    }
}
