/*
 * Replacement for JUMP's com.vividsolutions.jump.io.EndianDataInputStream, which no package
 * registry serves. It holds only the members that the shapefile parsers call.
 */
package com.vividsolutions.jump.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads big-endian (BE) and little-endian (LE) values from a stream.
 */
public class EndianDataInputStream{
  private DataInputStream in;

  public EndianDataInputStream(InputStream in){
    this.in=new DataInputStream(in);
  }
  public int readIntBE() throws IOException{
    return in.readInt();
  }
  public int readIntLE() throws IOException{
    return Integer.reverseBytes(in.readInt());
  }
  public double readDoubleLE() throws IOException{
    return Double.longBitsToDouble(Long.reverseBytes(in.readLong()));
  }
  public short readShortBE() throws IOException{
    return in.readShort();
  }
  public void readFully(byte[] b) throws IOException{
    in.readFully(b);
  }
  public void close() throws IOException{
    in.close();
  }
}
