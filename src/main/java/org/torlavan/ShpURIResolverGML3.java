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

import org.torlavan.parsers.gml3.ShapefileParser;
import org.xml.sax.InputSource;

/**
 * a URIResolver that can handle shapefiles. When it encounters a 'shp' file,
 * an XML Reader (parser) is used to load (and parse) the shapefile and convert
 * it to XML on the fly.
 *
 */
public class ShpURIResolverGML3 extends StandardURIResolver {
    
    /**
     * Creates a new instance of ShpURIResolverGML3
     */
    public ShpURIResolverGML3() {
    }
    
    /** Creates a new instance of ShpURIResolverGML3
     *
     */
    public ShpURIResolverGML3(Configuration config) {
        super(config);
    }
    /**
     * Resolves shapefiles to XML sources; other URIs go to the standard resolver
     *
     */
    public Source resolve(String href, String base) throws XPathException {
        Source source=null;
        // Only the suffix is tested, case-sensitively: "a.shp" is read as a shapefile, while
        // "a.SHP" goes to the standard resolver.
        if(href.endsWith("shp")){
            // Shapefile...
            try{
                source=getShpSource(href);
            }catch(Exception e) {
                // Every failure, including "Shapefile not found", is rethrown as an XPathException
                // carrying the href.
                throw new XPathException("Error resolving shapefile source: "+href+" "+e.toString());
            }
        }else{
            // maybe its a stylesheet or xml file, just let this handler pass it on
            // so that the normal resolver can deal with it
            try{
                if(base!=null){
                    File testBase;
                    // URI bases are reduced to their path part so they can be tested as local
                    // files.
                    if(base.startsWith("file:") || base.startsWith("http:")){
                        // convert to a URI object then to a File object
                        String basePath=URI.create(base).getPath();
                        testBase=new File(basePath);
                    }else{
                        testBase=new File(base);
                    }
                    
                    URI baseURI;
                    // A directory base is used as is, while a file base is replaced by its parent.
                    // Example: file:/data/style.xsl and roads.xml give file:/data/roads.xml.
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
                    // Without a base, the href is canonicalised against the working directory.
                    URI test=new File(href).getCanonicalFile().toURI();
                    source=super.resolve(test.toString(),base);
                }
            }catch(java.io.IOException ioe){
                // IO errors are printed and not rethrown, so the method then returns null.
                System.err.println(ioe.toString());
            }
        }
        return source;
    }
    
    /**
     * The href is read as a local path and canonicalised, and it must be an existing regular file.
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
