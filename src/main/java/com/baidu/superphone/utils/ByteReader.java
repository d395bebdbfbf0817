/*
 * Abstract reader that holds a byte buffer and a current offset into it.
 */
package com.baidu.superphone.utils;

abstract class ByteReader {
  public byte[] buffer;

  public int offset;

  abstract public boolean readFully(byte[] buf, int bufOffs, int length, boolean review);

  abstract public int readInt(int data);
}
