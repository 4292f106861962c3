/*
 * Replacement for the old GeoTools org.geotools.dbffile.DbfFile, which no package registry serves.
 * It holds only the members that the feature parsers call, and hands the reading of the dBase
 * file to javadbf.
 */
package org.geotools.dbffile;

import com.linuxense.javadbf.DBFReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A .dbf file read whole when it is opened; records are numbered from 0 in file order, deleted
 * ones included, so that record n stands beside shape n.
 */
public class DbfFile{
  private String[] fieldNames;
  private List<Object[]> records=new ArrayList<Object[]>();

  public DbfFile(String path) throws IOException{
    // Asked to keep deleted records, javadbf puts a "deleted" flag first in every record.
    DBFReader reader=new DBFReader(new FileInputStream(path),null,true);
    try{
      fieldNames=new String[reader.getFieldCount()-1];
      for(int i=0;i<fieldNames.length;i++){
        fieldNames[i]=reader.getField(i+1).getName();
      }
      Object[] record;
      while((record=reader.nextRecord())!=null){
        records.add(record);
      }
    }finally{
      reader.close();
    }
  }
  public int getNumFields(){
    return fieldNames.length;
  }
  public String getFieldName(int col){
    return fieldNames[col];
  }
  /**
   * A value that javadbf gives as null (an empty number or date) is an empty string.
   */
  public Vector<Object> ParseDbfRecord(int recNum){
    Vector<Object> values=new Vector<Object>();
    Object[] record=records.get(recNum);
    for(int i=1;i<record.length;i++){
      values.add(record[i]==null?"":record[i]);
    }
    return values;
  }
}
