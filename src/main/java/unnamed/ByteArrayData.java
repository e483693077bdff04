package unnamed;

/**
 * Treats an in-memory array as a single segment numbered 1; open always fails.
 */
public final class ByteArrayData extends ChunkedReader {

  public ByteArrayData(byte[] source) {
    buffer = source;
    segmentLength = source.length;
    segment = 1;
    bufferSize = segmentLength;
  }

  public final boolean open(String resource) {
    return false;
  }

  public final int getLength() {
    return buffer.length;
  }
}
