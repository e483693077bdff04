package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * A resource is split over record stores named resource.1, resource.2, and so on, with a header in
 * resource_HEADER.
 */
public final class PagedRecordStore extends ChunkedReader {

  public int lastRecord = 0;
  public byte[] header;

  /**
   * Returns the record with the highest ID, or null on any failure, including a missing store.
   */
  private static byte[] readLastRecord(String store) {
    byte[] bytes = null;
    try {
      RecordStore rs = RecordStore.openRecordStore(store, false);
      bytes = rs.getRecord(rs.getNextRecordID() - 1);
      rs.closeRecordStore();

    }
    catch (Exception ex) {
      bytes = null;
    }
    return bytes;
  }

  /**
   * Big-endian unsigned. 0x01, 0x2C gives 300.
   */
  private static int toUint16(byte hi, byte lo) {
    int h = hi;
    int l = lo;
    if (h < 0) {
      h += 256;
    }
    if (l < 0) {
      l += 256;
    }
    return h << 8 | l;
  }

  /**
   * Big-endian unsigned 24-bit, at most 16,777,215.
   */
  private static int toUint24(byte b1, byte b2, byte b3) {
    int bi1 = b1;
    int bi2 = b2;
    int bi3 = b3;
    if (bi1 < 0) {
      bi1 += 256;
    }
    if (bi2 < 0) {
      bi2 += 256;
    }
    if (bi3 < 0) {
      bi3 += 256;
    }
    return bi1 << 16 | bi2 << 8 | bi3;
  }

  public PagedRecordStore(boolean inverse, String resource) {
    bytesRead = 0;
    bufferSize = 5 * 1024;
    // inverse selects a 50 KB buffer instead of 5 KB.
    if (inverse) {
      bufferSize = 50 * 1024;
    }
    header = readLastRecord(resource + "_HEADER");
    resourceName = resource;
    // With no header the store counts as empty. A zeroed header makes getLength return 0.
    if (header == null) {
      lastRecord = 0;
      header = new byte[25];
      return;
    }
    // Header bytes 0-1 hold the segment count and bytes 2-4 the total length.
    lastRecord = toUint16(header[0], header[1]);
    // segment is reset to 0 so that loadSegment(1) actually reads.
    segment = 0;
    loadSegment(1);
    open(resource);
  }

  public PagedRecordStore(String resource) {
    bytesRead = 0;
    bufferSize = 5 * 1024;
    header = readLastRecord(resource + "_HEADER");
    resourceName = resource;
    if (header == null) {
      lastRecord = 0;
      header = new byte[25];
      return;
    }
    lastRecord = toUint16(header[0], header[1]);

    segment = 0;
    loadSegment(1);
    segmentLength = recordSize(segment);

    open(resource);
  }

  /**
   * index must not exceed lastRecord. Asking for the current segment returns without reading. A
   * missing record returns false.
   */
  public final boolean loadSegment(int index) {

    if (index > lastRecord) {
      return false;
    }

    try {
      if (segment == index) {
        return true;
      }
      buffer = readLastRecord(resourceName + "." + index);

      segmentLength = buffer.length;
      position = 0;
      segment = index;
    }
    catch (Exception ex) {
      return false;
    }
    return true;
  }

  public final int getLength() {
    return toUint24(header[2], header[3], header[4]);
  }

  private int recordSize(int i) {
    byte[] bytes = readLastRecord(resourceName + "." + i);
    if (bytes != null) {
      return bytes.length;
    }
    return 0;
  }

}
