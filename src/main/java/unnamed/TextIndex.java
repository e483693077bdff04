/*
 * Builds one frame numbering across several record stores named from AppUtil.sizeX and a track id,
 * and maps frame numbers back to spans of title text. The constructor reads line ids from the
 * "Updated_" store, opens an index store and a title store per line, and gives each line a
 * starting frame based on its index size at 7 bytes per entry. getLine answers frame 0 with a
 * fixed header span and frames 1..lineCount with each line's own range. Later frames up to
 * endFrame come from entries in the owning line's index.
 */
package unnamed;

public final class TextIndex {
    public int trackId;
    public PagedRecordStore[] titleTexts;
    public PagedRecordStore[] indexTexts;
    public int[] startFrames;
    /**
     * Room for 200 line ids.
     */
    public int[] lineOffsets = new int[0xC8];
    public int lineCount = 0;
    public int endFrame = 0;

    public TextIndex(int trackId) {
        this.trackId = trackId;
        PagedRecordStore idStore;
        int id = (idStore = new PagedRecordStore("Updated_" + AppUtil.sizeX + "_" + trackId)).readShort();
        this.lineCount = 0;
        int line;
        // The id list ends at the first negative short, which is not stored; e.g. ids 3, 7, -1
        // give lineCount 2 with lineOffsets {3, 7}.
        for(line = 0; id >= 0; ++line) {
            this.lineOffsets[line] = id;
            id = idStore.readShort();
        }
        idStore.close();

        this.lineCount = line;
        this.titleTexts = new PagedRecordStore[line];
        this.indexTexts = new PagedRecordStore[this.lineCount];
        this.startFrames = new int[this.lineCount];
        // Frames 0..lineCount belong to the header and the per-line spans, so entry frames begin
        // after them.
        int frame = this.lineCount + 1;

        for(line = 0; line < this.lineCount; ++line) {
            this.indexTexts[line] = new PagedRecordStore("Update_" + AppUtil.sizeX + "_" + trackId + "_" + this.lineOffsets[line] + "_Index");
            this.titleTexts[line] = new PagedRecordStore("Update_" + AppUtil.sizeX + "_" + trackId + "_" + this.lineOffsets[line] + "_Title");
            this.startFrames[line] = frame;
            // Each 7-byte index entry after the first adds one frame; e.g. 2 lines with index
            // sizes 70 and 35 start at frames 3 and 12, and endFrame is 16.
            frame += this.indexTexts[line].getLength() / 7 - 1;
        }

        this.endFrame = frame;
    }

    public final void seekFrame(int frame) {
        int line = 0;
        int localFrame = frame;

        for(int next = 1; next <= this.lineCount; ++next) {
            if (next == this.lineCount || frame < this.startFrames[next]) {
                line = next - 1;
                localFrame = frame - this.startFrames[line] + 1;
                break;
            }
        }
        
        // the line's index store
        PagedRecordStore indexStore;
        (indexStore = new PagedRecordStore("Update_" + AppUtil.sizeX + "_" + this.trackId + "_" + this.lineOffsets[line] + "_indexTexts")).seek((localFrame - 1) * 3);
        // Entries in this store are 3 bytes wide; the first value of the entry is skipped and the
        // second is read.
        indexStore.readInt24();
        int value = indexStore.readInt24();
        PagedRecordStore textStore = new PagedRecordStore(true, "Update_" + AppUtil.sizeX + "_" + this.trackId + "_" + this.lineOffsets[line] + "_Texts");

        while(value == 16777215) {
            value = indexStore.readInt24();
            if (value < 0) {
                textStore.getLength();
                break;
            }
        }

        // Both stores are opened on each call and closed before returning.
        indexStore.close();
        textStore.close();
    }

    public final boolean hasLines() {
        return this.lineCount > 0;
    }

    public final Span getLine(int index) {
        Span span;
        PagedRecordStore store;
        // Frame 0 is a span over fixed header bytes that covers frames 1..lineCount.
        if (index == 0) {
            byte[] header = new byte[]{9, 2, 12, 30, 13, 12, 15, 1, 29, 32};
            span = new Span();
            span.source = new ByteArrayData(header);
            span.offset = 0;
            span.start = 1;
            span.end = this.lineCount;
            return span;
        } else if (index <= this.lineCount) {
            span = new Span();
            span.source = this.titleTexts[index - 1];
            span.offset = 0;
            // A line's own range comes from its first index entry: the 3-byte value is skipped,
            // then two shorts are shifted by the line's start frame minus 2; e.g. start 3 with
            // shorts 2 and 5 gives 3..6.
            this.indexTexts[index - 1].seek(0);
            this.indexTexts[index - 1].readInt24();
            span.start = this.startFrames[index - 1] + this.indexTexts[index - 1].readShort() - 2;
            span.end = this.startFrames[index - 1] + this.indexTexts[index - 1].readShort() - 2;
            return span;
        } else if (index < this.endFrame) {
            for(int next = 1; next < this.lineCount; ++next) {
                if (index < this.startFrames[next]) {
                    int line = next - 1;
                    int localFrame = index - this.startFrames[line] + 1;
                    this.indexTexts[line].seek(localFrame * 7);
                    span = new Span();
                    span.source = this.titleTexts[line];
                    span.offset = this.indexTexts[line].readInt24();
                    int startValue = this.indexTexts[line].readShort();
                    int endValue = this.indexTexts[line].readShort();
                    // A 0,0 pair means the entry has no range, so the span's start and end stay 0
                    // instead of being shifted.
                    if (startValue == 0 && endValue == 0) {
                        span.start = 0;
                        span.end = 0;
                    } else {
                        span.start = this.startFrames[line] + startValue - 2;
                        span.end = this.startFrames[line] + endValue - 2;
                    }

                    return span;
                }
            }

            // Frames after the last line's start fall through to the last line and are read the
            // same way.
            int lastLine = this.lineCount - 1;
            store = this.indexTexts[this.lineCount - 1];
            int lastFrame = index - this.startFrames[this.lineCount - 1] + 1;
            store.seek(lastFrame * 7);
            span = new Span();
            span.source = this.titleTexts[lastLine];
            span.offset = this.indexTexts[lastLine].readInt24();
            int startValue = this.indexTexts[lastLine].readShort();
            int endValue = this.indexTexts[lastLine].readShort();
            if (startValue == 0 && endValue == 0) {
                span.start = 0;
                span.end = 0;
            } else {
                span.start = this.startFrames[lastLine] + startValue - 2;
                span.end = this.startFrames[lastLine] + endValue - 2;
            }

            return span;
        } else {
            // Frames at or beyond endFrame have no span.
            return null;
        }
    }
}
