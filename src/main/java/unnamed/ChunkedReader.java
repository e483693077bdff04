package unnamed;

import java.io.InputStream;

// Reads a resource that is split into numbered segment files: name.1, name.2, ...
public class ChunkedReader {
    /**
     * segment is the 1-based number of the segment held in buffer; 0 means none is loaded yet, so
     * the first seek always loads one.
     */
    public int segment;
    public int position;
    public int bytesRead;
    public int totalLength;
    public byte[] buffer;
    /**
     * bufferSize must equal the size of every segment file except the last, because seek and
     * getLength map a byte offset to a segment by dividing by it.
     */
    public int bufferSize;
    public String resourceName;
    public int segmentLength;
    public boolean dirty;
    private boolean ok;

    public ChunkedReader() {
        this.segment = 0;
        this.position = 0;
        this.bytesRead = 0;
        this.totalLength = 0;
        this.bufferSize = 5120;
        this.resourceName = "";
        this.dirty = false;
        this.ok = true;
        this.buffer = new byte[5120];
    }

    public ChunkedReader(final String name) {
        this.segment = 0;
        this.position = 0;
        this.bytesRead = 0;
        this.totalLength = 0;
        this.bufferSize = 5120;
        this.resourceName = "";
        this.dirty = false;
        this.ok = true;
        this.buffer = new byte[5120];
        this.open(name);
    }

    /**
     * Uses 51200-byte segments when largeBuffer is set and 5120 otherwise; confirmSize leaves the
     * result unchanged.
     */
    public ChunkedReader(final boolean largeBuffer, final String name, final boolean confirmSize) {
        this.segment = 0;
        this.position = 0;
        this.bytesRead = 0;
        this.totalLength = 0;
        this.bufferSize = 5120;
        this.resourceName = "";
        this.dirty = false;
        this.ok = true;
        if (largeBuffer) {
            this.bufferSize = 51200;
        }
        if (confirmSize) {
            this.bufferSize = 5120;
            if (largeBuffer) {
                this.bufferSize = 51200;
            }
        }
        this.buffer = new byte[this.bufferSize];
        this.open(name);
    }

    /**
     * A new name only resets the counters, and the first segment is loaded by the next seek. The
     * same name keeps the loaded segment, but the cached length is always cleared.
     */
    public boolean open(final String name) {
        this.totalLength = 0;
        if (this.resourceName.compareTo(name) == 0) {
            return true;
        }
        try {
            this.bytesRead = 0;
            this.segment = 0;
            this.resourceName = name;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * dirty forces a reload even of the current segment and is cleared by it. A missing resource
     * gives a null stream; the exception is caught and false is returned with position and segment
     * unchanged.
     */
    public boolean loadSegment(final int segment) {
        try {
            if (!this.dirty) {
                if (this.segment == segment) {
                    return true;
                }
            } else {
                this.dirty = false;
            }

            final InputStream resourceAsStream = this.getClass().getResourceAsStream(this.resourceName + "." + segment);
            // The whole segment is read in one call, so its size must not exceed the buffer.
            this.segmentLength = resourceAsStream.available();
            if (this.buffer == null) {
                this.buffer = new byte[this.bufferSize];
            }
            resourceAsStream.read(this.buffer, 0, this.segmentLength);
            this.position = 0;
            this.segment = segment;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Maps an absolute offset to a segment number and a position in it. With bufferSize 5120,
     * offset 12000 gives segment 12000/5120+1 = 3 and position 12000-2*5120 = 1760.
     */
    public final boolean seek(final int bytesRead) {
        try {
            if (bytesRead / this.bufferSize + 1 != this.segment) {
                if (!this.loadSegment(bytesRead / this.bufferSize + 1)) {
                    return false;
                }
                this.position = bytesRead - (bytesRead / this.bufferSize + 1 - 1) * this.bufferSize;
            } else {
                this.position = bytesRead - (bytesRead / this.bufferSize + 1 - 1) * this.bufferSize;
            }
            this.bytesRead = bytesRead;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A return of 0 is also a valid byte, so callers set ok first and check it afterwards, as
     * readBytes, readShort and readInt24 do.
     */
    public final byte readByte() {
        int unsignedByte = 0;
        try {
            this.ok = true;
            if ((unsignedByte = this.readUnsignedByte()) < 0) {
                this.ok = false;
                return 0;
            }
        } catch (Exception ex) {
            return 0;
        }
        return (byte) unsignedByte;
    }

    public final int readUnsignedByte() {
        try {
            // segmentLength stays 0 until a segment is loaded, so reading before the first seek
            // yields -1.
            if (this.segmentLength == 0) {
                return -1;
            }
            // Crossing the end of a segment loads the next one, and loadSegment resets position to
            // 0.
            if (this.position >= this.segmentLength && !this.loadSegment(this.segment + 1)) {
                return -1;
            }
            if (this.buffer == null) {
                this.loadSegment(this.segment);
            }
            int n;
            if ((n = this.buffer[this.position]) < 0) {
                n += 256;
            }
            ++this.position;
            ++this.bytesRead;
            return n;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same as readUnsignedByte without advancing, but it may still load the next segment when at
     * the end.
     */
    public final int peekUnsignedByte() {
        try {
            if (this.position >= this.segmentLength && !this.loadSegment(this.segment + 1)) {
                return -1;
            }
            if (this.buffer == null) {
                this.loadSegment(this.segment);
            }
            int n;
            if ((n = this.buffer[this.position]) < 0) {
                n += 256;
            }
            return n;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Returns how many bytes were stored before the first failed read, or array.length when all
     * succeed.
     */
    public final int readBytes(final byte[] array) {
        if (array == null) {
            return 0;
        }
        try {
            int i = 0;
            int n = 0;
            while (i < array.length) {
                this.ok = true;
                array[i] = this.readByte();
                if (!this.ok) {
                    return n;
                }
                ++n;
                ++i;
            }
            return array.length;
        } catch (Exception ex) {
            return 0;
        }
    }

    public final void close() {
        this.buffer = null;
        this.resourceName = null;
    }

    private int segmentSize(final int segmentNumber) {
        try {
            return this.getClass().getResourceAsStream(this.resourceName + "." + segmentNumber).available();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Probes name.1, name.2, ... and returns the last number found. Gives 0 if name.1 is missing,
     * and also if all 999 probes succeed.
     */
    private int countSegments() {
        try {
            int n = 1;
            while (n < 1000) {
                try {
                    if (this.getClass().getResourceAsStream(this.resourceName + "." + n) == null) {
                        return n - 1;
                    }
                } catch (Exception ex2) {
                    return n - 1;
                }
                ++n;
            }
        } catch (Exception ex) {
            return 0;
        }
        return 0;
    }

    /**
     * A length of 0 is not cached, so a zero result is recomputed on every call.
     */
    public int getLength() {
        if (this.totalLength > 0) {
            return this.totalLength;
        }
        // Prefer the stored length in name.LEN, else derive it from the segment files.
        try {
            final InputStream resourceAsStream;
            if ((resourceAsStream = this.getClass().getResourceAsStream(this.resourceName + ".LEN")) != null) {
                final byte[] buffer = new byte[4];
                resourceAsStream.read(buffer, 0, 4);
                // .LEN holds a 4-byte big-endian length: bytes 00 01 40 00 give 81920.
                return this.totalLength = (toUnsigned(buffer[0]) << 24 | toUnsigned(buffer[1]) << 16 | toUnsigned(buffer[2]) << 8 | (toUnsigned(buffer[3]) & 0xFF));
            }
        } catch (Exception ex) {
        }
        try {
            final int segments = this.countSegments();
            // Every segment but the last is taken as full: 3 segments of 51200 with a last one of
            // 1000 bytes give 2*51200+1000 = 103400.
            return this.totalLength = (segments - 1) * this.bufferSize + this.segmentSize(segments);
        } catch (Exception ex2) {
            return 0;
        }
    }

    private static int toUnsigned(byte b) {
        int n = b;
        if (b < 0) {
            n += 256;
        }
        return n;
    }

    /**
     * Big-endian 24-bit value from 0 to 16777215, or -1 if any byte was missing; bytes 01 02 03
     * give 66051.
     */
    public final int readInt24() {
        this.ok = true;
        final byte high = this.readByte();
        final byte middle = this.readByte();
        final byte low = this.readByte();
        if (!this.ok) {
            return -1;
        }
        return toUnsigned(high) << 16 | toUnsigned(middle) << 8 | toUnsigned(low);
    }

    /**
     * Big-endian unsigned 16-bit value, or -1 at the end of data.
     */
    public final int readShort() {
        this.ok = true;
        final byte high = this.readByte();
        final byte low = this.readByte();
        if (!this.ok) {
            return -1;
        }
        return toUnsigned(high) << 8 | toUnsigned(low);
    }

    /**
     * Treats a resource as present when its first segment name.1 can be opened.
     */
    public static boolean resourceExists(final String s) {
        try {
            if (AppUtil.midlet.getClass().getResourceAsStream(s + ".1") != null) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
}
