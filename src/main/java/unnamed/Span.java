package unnamed;

/**
 * Holds a range within source and has no behaviour of its own.
 */
public final class Span {

  public ChunkedReader source;

  public int offset;
  public int start;
  public int end;
}
