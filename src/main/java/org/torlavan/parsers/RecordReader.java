package org.torlavan.parsers;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jump.io.EndianDataInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the polygon and multipoint records that the gml2 and gml3 parsers write. Counts are in
 * 16-bit words: an int is 2 and a double 4.
 */
public class RecordReader{
  
  /**
   * Reads one polygon record (type 5, 15 or 25), which has the polyline layout, and gives its
   * rings as polygons: each clockwise ring is an outer ring, and each counter-clockwise ring a
   * hole of the smallest outer ring that contains it, or an outer ring of its own where none does.
   */
  public static Polygon[] readPolygons(EndianDataInputStream file, GeometryFactory factory, int contentLength, int myShapeType) throws IOException,InvalidShapefileException{
    readType(file,myShapeType,"PolygonParser");
    readBox(file);
    int numParts=file.readIntLE();
    int numPoints=file.readIntLE();
    //the part offsets and x,y coords must fit within the record's content length
    if(numParts<0 || numPoints<0 ||
       22L+2L*numParts+8L*numPoints>contentLength){
      throw new InvalidShapefileException("PolygonParser - record has "+numParts+" parts and "+numPoints+" points, which does not fit its content length "+contentLength);
    }
    int[] partOffsets=new int[numParts+1];
    for(int i=0;i<numParts;i++){
      partOffsets[i]=file.readIntLE();
      if(partOffsets[i]<0 || partOffsets[i]>numPoints ||
         (i>0 && partOffsets[i]<partOffsets[i-1])){
        throw new InvalidShapefileException("PolygonParser - invalid part offset "+partOffsets[i]+" for part "+i);
      }
    }
    partOffsets[numParts]=numPoints;
    Coordinate[] coords=readPoints(file,numPoints,myShapeType,22+2*numParts,contentLength);
    
    List<LinearRing> shells=new ArrayList<LinearRing>();
    List<LinearRing> holes=new ArrayList<LinearRing>();
    for(int part=0;part<numParts;part++){
      Coordinate[] ring=Arrays.copyOfRange(coords,partOffsets[part],partOffsets[part+1]);
      // Outer rings are clockwise and holes counter-clockwise.
      if(CGAlgorithms.isCCW(ring)){
        holes.add(factory.createLinearRing(ring));
      }else{
        shells.add(factory.createLinearRing(ring));
      }
    }
    int numShells=shells.size();
    List<List<LinearRing>> holesOf=new ArrayList<List<LinearRing>>();
    for(int i=0;i<numShells;i++){
      holesOf.add(new ArrayList<LinearRing>());
    }
    for(LinearRing hole:holes){
      int best=-1;
      for(int i=0;i<numShells;i++){
        if(factory.createPolygon(shells.get(i),null).contains(hole) &&
           (best<0 || shells.get(i).getEnvelopeInternal().getArea()<shells.get(best).getEnvelopeInternal().getArea())){
          best=i;
        }
      }
      if(best<0){
        shells.add(hole);
        holesOf.add(new ArrayList<LinearRing>());
      }else{
        holesOf.get(best).add(hole);
      }
    }
    Polygon[] polygons=new Polygon[shells.size()];
    for(int i=0;i<polygons.length;i++){
      polygons[i]=factory.createPolygon(shells.get(i),holesOf.get(i).toArray(new LinearRing[0]));
    }
    return polygons;
  }
  
  /**
   * Reads one multipoint record (type 8, 18 or 28) and gives its points.
   */
  public static Coordinate[] readMultiPoint(EndianDataInputStream file, int contentLength, int myShapeType) throws IOException,InvalidShapefileException{
    readType(file,myShapeType,"MultiPointParser");
    readBox(file);
    int numPoints=file.readIntLE();
    //the x,y coords must fit within the record's content length
    if(numPoints<0 || 20L+8L*numPoints>contentLength){
      throw new InvalidShapefileException("MultiPointParser - record has "+numPoints+" points, which does not fit its content length "+contentLength);
    }
    return readPoints(file,numPoints,myShapeType,20,contentLength);
  }
  
  private static void readType(EndianDataInputStream file, int myShapeType, String parser) throws IOException,InvalidShapefileException{
    int shapeType=file.readIntLE();
    if(shapeType!=myShapeType){
      throw new InvalidShapefileException(parser+" - file says its type "+shapeType+" but i'm expecting type "+myShapeType);
    }
  }
  
  private static void readBox(EndianDataInputStream file) throws IOException{
    for(int i=0;i<4;i++){
      file.readDoubleLE();
    }
  }
  
  /**
   * Reads the x,y of each point, the Z block of the types 1x, then for the types 1x and 2x the M
   * block where contentLength covers it, and skips the rest of the record. readWords is what the
   * record's header took.
   */
  private static Coordinate[] readPoints(EndianDataInputStream file, int numPoints, int shapeType, int readWords, int contentLength) throws IOException{
    Coordinate[] coords=new Coordinate[numPoints];
    for(int t=0;t<numPoints;t++){
      coords[t]=new Coordinate(file.readDoubleLE(),file.readDoubleLE());
    }
    readWords+=8*numPoints;
    if(shapeType/10==1){
      file.readDoubleLE();
      file.readDoubleLE();
      for(int t=0;t<numPoints;t++){
        coords[t].z=file.readDoubleLE();
      }
      readWords+=8+4*numPoints;
    }
    // The M block is optional, so it is read only when contentLength covers it.
    if(shapeType>10 && contentLength>=readWords+8+4*numPoints){
      for(int t=0;t<numPoints+2;t++){
        file.readDoubleLE();
      }
      readWords+=8+4*numPoints;
    }
    //skip to the next record using contentLength - to avoid out of synch problems
    while(readWords<contentLength){
      file.readShortBE();
      readWords++;
    }
    return coords;
  }
}
