package org.torlavan;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.StandardURIResolver;
import net.sf.saxon.trans.XPathException;

import org.torlavan.parsers.gml2.ShapefileParser;
import org.xml.sax.InputSource;

/**
 * Saxon URI resolver that turns any href ending in "shp" into a SAX source read by the GML2
 * ShapefileParser. Every other href is rebuilt against its base and passed to the standard
 * resolver.
 */
public class ShpURIResolverGML2 extends StandardURIResolver {	
    /**
     * Creates a new instance of ShpURIResolverGML2
     */
    public ShpURIResolverGML2() {
    }
    
    /** Creates a new instance of ShpURIResolverGML2
     *
     */
    public ShpURIResolverGML2(Configuration config) {
        super(config);
    }
    /**
     * Resolves shapefiles to XML sources; other URIs go to the standard resolver
     *
     */
    public Source resolve(String href, String base) throws XPathException {
        Source source=null;
        // Only the suffix is tested and case matters, so "roads.SHP" goes to the standard resolver
        // instead.
        if(href.endsWith("shp")){
            // Shapefile...
            try{
                source=getShpSource(href);
            }catch(Exception e) {
                // Any failure, including a missing file, surfaces as an XPathException naming the
                // href.
                throw new XPathException("Error resolving shapefile source: "+href+" "+e.toString());
            }
        }else{
            // maybe its a stylesheet or xml file, just let this handler pass it on
            // so that the normal resolver can deal with it
            try{
                if(base!=null){
                    File testBase;
                    if(base.startsWith("file:") || base.startsWith("http:")){
                        // convert to a URI object then to a File object
                        String basePath=URI.create(base).getPath();
                        testBase=new File(basePath);
                    }else{
                        testBase=new File(base);
                    }
                    
                    URI baseURI;
                    // A file base such as a stylesheet resolves against its parent directory.
                    // Example: base file:/data/style.xsl with href roads.xml gives
                    // file:/data/roads.xml.
                    if(base.startsWith("http:")){
                        // A remote base, such as a stylesheet loaded over http, is kept as a URI.
                        baseURI=URI.create(base);
                    }else if(testBase.isDirectory()){
                        baseURI=testBase.getCanonicalFile().toURI();
                    }else{
                        baseURI=testBase.getParentFile().toURI();
                    }
                    
                    URI test=baseURI.resolve(href);
                    source=super.resolve(test.toString(),baseURI.toString());
                }else{
                    // With no base, the href is taken as a path relative to the working directory.
                    URI test=new File(href).getCanonicalFile().toURI();
                    source=super.resolve(test.toString(),base);
                }
            }catch(java.io.IOException ioe){
                // IO errors are only printed, so resolve returns null in that case.
                System.err.println(ioe.toString());
            }
        }
        return source;
    }
    
    /**
     * The href is treated as a file path, not a URI, and must name an existing regular file.
     */
    protected Source getShpSource(String href) throws IOException,URISyntaxException{
        File shpFilename=new File(href).getCanonicalFile();
        if(!shpFilename.isFile()){
            throw new IOException("Shapefile not found: "+shpFilename.toString());
        }
        URI shapefileURI=shpFilename.toURI();
        InputSource shpSource=new InputSource(shapefileURI.toString());
        shpSource.setEncoding("ISO-8859-1");
        SAXSource source=new SAXSource(shpSource);
        source.setXMLReader(new ShapefileParser());
        return source;
    }    
}
