package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextViewer extends PageView {
   /**
    * Row capacity of the three parallel per-row arrays. layoutLine writes lineStarts two rows
    * ahead, so the last usable row is capacity-3.
    */
   public int capacity = 800 * 2;
   /**
    * Primary text position of each row relative to baseOffset. -1 means not computed, -500 an
    * empty row after the end, -5000 the end of the rows, and -10 a row past the last page.
    */
   public int[] offsets;
   /**
    * Secondary text position of each row relative to secondaryBase; -1 means not computed.
    */
   public int[] positions;
   /**
    * 1-based page number of each row; 0 means not computed.
    */
   public int[] lineStarts;
   public int currentPage = 1;
   public int mode;
   public int pageCount;
   public ChunkedReader textPrimary;
   public ChunkedReader textSecondary;
   public ChunkedReader indexPrimary;
   public ChunkedReader indexSecondary;
   public int baseOffset;
   public int textEnd;
   public int secondaryBase;
   public int textLimit;
   public Image pageImage;
   public String primaryDir;
   public String secondaryDir;
   public int infoOffset;
   public int infoBase;
   public boolean showSecondary;
   public Image pageLogo;
   public int lineGap;
   public boolean slideIn;
   public int slideOffset;
   public boolean dirty;
   public boolean finished;
   public int lastPage;

   public TextViewer(int x, int y, int viewWidth, int viewHeight, String primaryDir, String secondaryDir, BaseScreen parent) {
      super(x, y, viewWidth, viewHeight, parent);
      this.offsets = new int[this.capacity];
      this.positions = new int[this.capacity];
      this.lineStarts = new int[this.capacity];
      this.mode = 0;
      this.pageCount = 0;
      this.textPrimary = null;
      this.textSecondary = null;
      this.indexPrimary = null;
      this.indexSecondary = null;
      this.textEnd = 0;
      this.textLimit = 0;
      this.primaryDir = "";
      this.secondaryDir = "";
      this.infoOffset = 0;
      this.infoBase = 0;
      this.showSecondary = true;
      this.pageLogo = null;
      this.lineGap = 2;
      this.slideIn = false;
      this.slideOffset = 0;
      this.dirty = false;
      this.finished = false;
      this.lastPage = -1;
      this.primaryDir = primaryDir;
      this.secondaryDir = secondaryDir;
      // Text readers use 51200-byte segments and index readers use 5120, so the data files must be
      // split at those sizes.
      this.textPrimary = new ChunkedReader(true, primaryDir + "/Text.DAT", true);
      this.textSecondary = new ChunkedReader(true, secondaryDir + "/Text.DAT", true);
      this.indexPrimary = new ChunkedReader(primaryDir + "/Index.DAT");
      this.indexSecondary = new ChunkedReader(secondaryDir + "/Index.DAT");
      AppUtil.getTahoma85Font();
      AppUtil.getDefaultFont();
      this.itemHeight = 55;
      this.rebuild();
      this.firstIndex = 0;
      this.minIndex = 0;
      this.clearOffsets();
   }

   public final void setMode(int newMode, int page) {
      // This reads the previous mode before it is replaced below, so the order matters. Page 0
      // becomes 1 when entering mode 1 or when leaving mode 9.
      if ((newMode == 1 || this.mode == 9) && page == 0) {
         page = 1;
      }

      this.mode = newMode;
      ChunkedReader primaryInfo;
      (primaryInfo = new ChunkedReader(this.primaryDir + "/Inf.DAT")).seek(0);
      ChunkedReader secondaryInfo;
      (secondaryInfo = new ChunkedReader(this.secondaryDir + "/Inf.DAT")).seek(0);
      // Inf.DAT starts with a 16-bit page count and the 24-bit offset of the page table in
      // Index.DAT; each table entry is 3 bytes.
      this.pageCount = primaryInfo.readShort();
      int offset = primaryInfo.readInt24();
      primaryInfo.close();
      this.infoBase = offset;
      this.indexPrimary.seek(offset);
      this.baseOffset = this.indexPrimary.readInt24();
      // Entry pageCount marks the end of the text. With pageCount 10 and the table at offset 6, it
      // is read at 6+30 = 36.
      offset += this.pageCount * 3;
      this.indexPrimary.seek(offset);
      this.textEnd = this.indexPrimary.readInt24();
      // A failed read gives -1, so the full file length is used instead.
      if (this.textEnd < 0) {
         this.textEnd = this.textPrimary.getLength();
      }

      // The secondary page count is skipped; both tables are indexed with the primary pageCount.
      secondaryInfo.readShort();
      offset = secondaryInfo.readInt24();
      secondaryInfo.close();
      this.infoOffset = offset;
      this.indexSecondary.seek(offset);
      this.secondaryBase = this.indexSecondary.readInt24();
      offset += this.pageCount * 3;
      this.indexSecondary.seek(offset);
      // Secondary entries are used as one less than stored, as in getSecondaryOffset, while
      // primary entries are used as stored.
      this.textLimit = this.indexSecondary.readInt24() - 1;
      if (this.textLimit < 0) {
         this.textLimit = this.textSecondary.getLength();
      }

      try {
         // Rows cached for the previous mode must be dropped before seekPage fills them again.
         this.clearOffsets();
      } catch (Exception ignored) {
      }

      this.currentPage = page;
      this.seekPage(this.currentPage);
      if (this.currentPage == 1) {
         this.firstIndex = 0;
      }

      try {
         this.onScroll();
      } catch (Exception ignored) {
      }
   }

   public final void drawBackground(Graphics graphics) {
      ScreenPainter.setHighlightColor(graphics);
      graphics.fillRect(0, 0, this.width, this.itemHeight);
   }

   /**
    * -500 draws an empty row, and -5000 sets edgeReached to end the list.
    */
   public final void drawItem(int index, Graphics graphics) {
      try {
         this.edgeReached = false;
         if (index < 0) {
            this.edgeReached = true;
            return;
         }

         int offset;
         if ((offset = this.lineOffset(index)) == -500) {
            this.drawBackground(graphics);
            return;
         }

         if (offset == -5000) {
            this.edgeReached = true;
            this.drawBackground(graphics);
            return;
         }

         this.renderLine(graphics, index, offset, index, this.positions[index], false);
      } catch (Exception ex) {
      }
   }

   /**
    * Returns the secondary offset where the page ends (its table entry minus one), or the file
    * length when the read fails.
    */
   private int getSecondaryOffset(int page) {
      this.indexSecondary.seek(this.infoOffset + page * 3);
      int offset = this.indexSecondary.readInt24() - 1;
      if (offset < 0) {
         offset = this.textSecondary.getLength();
      }

      return offset;
   }

   /**
    * Returns the absolute primary offset where the page ends and page+1 starts; negative pages
    * give 0. currentPage-1 therefore yields the start of the current page.
    */
   private int getPrimaryOffset(int page) {
      try {
         if (page < 0) {
            return 0;
         } else {
            this.indexPrimary.seek(this.infoBase + page * 3);
            int offset;
            if ((offset = this.indexPrimary.readInt24()) < 0) {
               offset = this.textPrimary.getLength();
            }

            return offset;
         }
      } catch (Exception ex) {
         return 0;
      }
   }

   /**
    * Lays out the secondary text of a row; when measuring (graphics null), it also corrects
    * lineStarts.
    */
   private void layoutLine(int index, int[] markers, int secondaryPos, Graphics graphics, boolean noIndent) {
      int page;
      int nextPage;
      if (index > 0) {
         page = this.lineStarts[index];
         nextPage = this.lineStarts[index + 1];
      } else {
         page = this.lineStarts[0];
         nextPage = this.lineStarts[index + 1];
      }

      int secondaryEnd = this.getSecondaryOffset(page);
      // Once the primary text is used up, the rest of the secondary text is laid out to textLimit
      // and the next row is pinned at textEnd.
      if (index > 0 && this.baseOffset + this.offsets[index] >= this.textEnd) {
         AppUtil.getTahoma85Font().setGraphics(graphics);
         AppUtil.getTahoma85Font().setPosition(0, this.width, 0);
         AppUtil.getTahoma85Font().bottomLimit = 55;
         AppUtil.getTahoma85Font().layoutStreamRegion(this.textSecondary, graphics == null, 0, 0, secondaryPos + this.secondaryBase + 1, this.textLimit, 0, 0);
         this.positions[index + 1] = AppUtil.getTahoma85Font().consumedCount - this.secondaryBase;
         this.offsets[index + 1] = this.textEnd;
      } else {
         int primaryEnd = this.getPrimaryOffset(page);
         // Rows past the primary text of their page use the full width.
         if (index > 1 && this.baseOffset + this.offsets[index] >= primaryEnd) {
            noIndent = true;
         }

         this.positions[index + 1] = this.measureLine(graphics, this.secondaryBase + secondaryPos, secondaryEnd, noIndent) - this.secondaryBase;
         if (this.positions[index + 1] < this.getSecondaryOffset(page) || this.baseOffset + this.offsets[index] < primaryEnd) {
            // If this page's secondary text is unfinished but the next row was given the next
            // page, that row stays on this page and the page start moves one row down.
            if (graphics == null && this.positions[index + 1] + this.secondaryBase < secondaryEnd && nextPage != page) {
               this.lineStarts[index + 2] = this.lineStarts[index + 1];
               this.lineStarts[index + 1]--;
            }

         } else {
            this.lineStarts[index + 1] = this.lineStarts[index + 2];
         }
      }
   }

   /**
    * Lays out secondary text from start to end and returns the absolute offset where this row
    * stops. Rows that also carry primary text are indented by 40.
    */
   private int measureLine(Graphics graphics, int start, int end, boolean noIndent) {
      boolean measureOnly = graphics == null;
      int indent = 0;
      if (noIndent) {
         AppUtil.getTahoma85Font().setPosition(0, this.width, 0);
      } else {
         AppUtil.getTahoma85Font().setPosition(0, this.width, 40);
         indent = 40;
      }

      AppUtil.getTahoma85Font().bottomLimit = this.itemHeight + 1;
      if (graphics != null) {
         AppUtil.getTahoma85Font().setGraphics(graphics);
      }

      AppUtil.getTahoma85Font().layoutStreamRegion(this.textSecondary, measureOnly, this.width, indent, start, end, 0, 0);
      int bottom = AppUtil.getTahoma85Font().consumedCount;
      // A byte 60 right at the break is stepped over, so the next row starts after it.
      if (this.textSecondary.peekUnsignedByte() == 60) {
         ++bottom;
      }

      return bottom;
   }

   /**
    * Computes row index+1 from row index, first computing earlier unknown rows recursively; the
    * recursion depth can reach the row number.
    */
   private void fillOffsets(int index) {
      if (index == 0) {
         this.resetFirst();
      }

      if (this.offsets[index] == -1) {
         this.fillOffsets(index - 1);
      }

      int page;
      if ((page = this.lineStarts[index]) == 0) {
         this.fillOffsets(index - 1);
         page = this.lineStarts[index];
      }

      int primaryEnd = this.getPrimaryOffset(page);
      int secondaryEnd = this.getSecondaryOffset(page);
      int pageWidth = this.width;
      if (this.baseOffset + this.offsets[index] < primaryEnd) {
         boolean newPage = false;
         if (index == 0) {
            newPage = true;
         } else if (this.lineStarts[index - 1] != this.lineStarts[index]) {
            newPage = true;
         }

         if (newPage) {
            // The first row of a page is 30 pixels narrower, as in drawPage, which puts the page
            // number there; breaks measured here must match the drawn ones.
            AppUtil.getResourceLoader().setOrigin(0, pageWidth - 30, 0);
         } else {
            AppUtil.getResourceLoader().setOrigin(0, pageWidth, 0);
         }

         AppUtil.getResourceLoader().pageBottom = AppUtil.getResourceLoader().lineHeight + 1;
         AppUtil.getResourceLoader().layoutText(this.textPrimary, this.baseOffset + this.offsets[index], primaryEnd, 0, 0, true);
         this.offsets[index + 1] = AppUtil.getResourceLoader().resumeIndex - this.baseOffset;
      } else {
         // The primary text of this page is done, so the row keeps its offset and only the
         // secondary text advances.
         this.offsets[index + 1] = this.offsets[index];
      }

      if (this.secondaryBase + this.positions[index] < secondaryEnd) {
         this.positions[index + 1] = this.measureLine((Graphics)null, this.secondaryBase + this.positions[index], secondaryEnd, this.baseOffset + this.offsets[index] >= primaryEnd) - this.secondaryBase;
      } else {
         this.positions[index + 1] = this.positions[index];
      }

      // A row moves to the next page only when both texts have reached the page end.
      if (this.baseOffset + this.offsets[index + 1] >= primaryEnd && this.secondaryBase + this.positions[index + 1] >= secondaryEnd) {
         this.lineStarts[index + 1] = this.lineStarts[index] + 1;
      } else {
         this.lineStarts[index + 1] = this.lineStarts[index];
      }
   }

   /**
    * Returns a row's primary offset, computing it on demand. When both texts are used up, the row
    * becomes -500 and the next row -5000.
    */
   private int lineOffset(int index) {
      if (this.offsets[index] < -500) {
         this.edgeReached = true;
         return -5000;
      } else if (index == 0) {
         this.resetFirst();
         return this.offsets[0];
      } else {
         if (this.offsets[index] == -1) {
            this.fillOffsets(index - 1);
         }

         if (this.baseOffset + this.offsets[index] >= this.textEnd && this.secondaryBase + this.positions[index] >= this.textLimit) {
            this.offsets[index] = -500;
            this.offsets[index + 1] = -5000;
         }

         return this.offsets[index];
      }
   }

   /**
    * Row 0 always starts both texts at their base, on page 1.
    */
   private void resetFirst() {
      this.offsets[0] = 0;
      this.positions[0] = 0;
      this.lineStarts[0] = 1;
   }

   private void renderLine(Graphics graphics, int index, int primaryPos, int itemIndex, int secondaryPos, boolean force) {
      if (primaryPos < 0) {
         this.edgeReached = true;
      } else {
         // With the secondary text shown, drawing ends only when both texts reach the last page;
         // otherwise the primary text alone decides. A -10 in the next row makes lineOffset return
         // a negative offset, which sets edgeReached on the next draw.
         int primaryLast = this.getPrimaryOffset(this.pageCount);
         int secondaryLast = this.getSecondaryOffset(this.pageCount);
         if (this.showSecondary) {
            if (primaryPos + this.baseOffset >= primaryLast && secondaryPos + this.secondaryBase >= secondaryLast) {
               this.offsets[index + 1] = -10;
               return;
            }

            this.drawPage(graphics, index, primaryPos, secondaryPos, true);
         } else {
            if (primaryPos + this.baseOffset >= primaryLast) {
               this.offsets[index + 1] = -10;
               return;
            }

            this.drawPage(graphics, index, primaryPos, secondaryPos, false);
         }
      }
   }

   private void drawPage(Graphics graphics, int index, int primaryPos, int secondaryPos, boolean withSecondary) {
      int pageWidth = this.width;
      ScreenPainter.setHighlightColor(graphics);
      graphics.fillRect(0, 0, this.width, this.itemHeight);
      int page;
      if ((page = this.lineStarts[index]) == 0) {
         this.fillOffsets(index - 1);
         page = this.lineStarts[index];
      }

      int primaryEnd = this.getPrimaryOffset(page);
      if (this.baseOffset + primaryPos < primaryEnd) {
         AppUtil.getResourceLoader().graphics = graphics;
         boolean newPage = false;
         if (index == 0) {
            newPage = true;
         } else if (this.lineStarts[index - 1] != this.lineStarts[index]) {
            newPage = true;
         }

         if (newPage) {
            // The logo is loaded once and then kept.
            if (this.pageLogo == null) {
               this.pageLogo = ImageLoader.loadImage("/Log.SCI");
            }

            graphics.drawImage(this.pageLogo, pageWidth, AppUtil.getResourceLoader().lineHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            AppUtil.getResourceLoader().setOrigin(0, pageWidth - 30, 0);
            AppUtil.getDefaultFont().drawTextAligned(graphics, "" + this.lineStarts[index], pageWidth - 25, 10, 25);
         } else {
            AppUtil.getResourceLoader().setOrigin(0, pageWidth, 0);
         }

         AppUtil.getResourceLoader().pageBottom = 41;
         // The bounds of currentPage, not of the row's own page, are passed to layoutText.
         int pageStart = this.getPrimaryOffset(this.currentPage - 1);
         int pageEnd = this.getPrimaryOffset(this.currentPage);
         AppUtil.getResourceLoader().layoutText(this.textPrimary, this.baseOffset + primaryPos, primaryEnd, pageStart, pageEnd, false);
         graphics.setColor(138, 15, 0);
         graphics.setClip(0, 0, pageWidth, this.itemHeight);
         graphics.drawLine(0, AppUtil.getResourceLoader().lineHeight, pageWidth, AppUtil.getResourceLoader().lineHeight);
         graphics.drawLine(0, AppUtil.getResourceLoader().lineHeight + AppUtil.getTahoma85Font().lineHeight, pageWidth, AppUtil.getResourceLoader().lineHeight + AppUtil.getTahoma85Font().lineHeight);
         if (withSecondary) {
            this.layoutLine(index, AppUtil.getResourceLoader().highlightMarkers, secondaryPos, graphics, false);
         }
      } else if (withSecondary) {
         // The primary text is done, so four ruled lines and unindented secondary text fill the
         // row.
         int lineHeight = AppUtil.getTahoma85Font().lineHeight;
         graphics.setColor(138, 15, 0);
         graphics.setClip(0, 0, pageWidth, this.itemHeight);
         graphics.drawLine(0, lineHeight, pageWidth, lineHeight);
         graphics.drawLine(0, 2 * lineHeight, pageWidth, 2 * lineHeight);
         graphics.drawLine(0, 3 * lineHeight, pageWidth, 3 * lineHeight);
         graphics.drawLine(0, 4 * lineHeight, pageWidth, 4 * lineHeight);
         this.layoutLine(index, AppUtil.getResourceLoader().highlightMarkers, secondaryPos, graphics, true);
      }

   }

   /**
    * Computes rows from the top until one belongs to page or later, and makes the row before it
    * firstIndex. Cost grows with the page number. If no row qualifies, firstIndex is left
    * unchanged.
    */
   private void seekPage(int page) {
      for(int line = 0; line < this.capacity; ++line) {
         this.lineOffset(line);
         if (this.lineStarts[line] >= page) {
            this.firstIndex = line - 1;
            if (this.firstIndex == -1) {
               this.firstIndex = 0;
            }
            break;
         }
      }

   }

   /**
    * Despite the name, this moves to the previous page and returns whether it moved.
    */
   public final boolean canSelectPrevious() {
      if (this.currentPage == 1) {
         return false;
      } else {
         --this.currentPage;
         this.seekPage(this.currentPage);
         this.state = 0;
         return true;
      }
   }

   /**
    * Despite the name, this moves to the next page, stopping at pageCount, and returns whether it
    * moved.
    */
   public final boolean canSelectNext() {
      if (this.currentPage == this.pageCount) {
         return false;
      } else {
         this.state = 0;
         ++this.currentPage;
         this.seekPage(this.currentPage);
         return true;
      }
   }

   private void clearOffsets() {
      for(int i = 0; i < this.capacity; ++i) {
         this.offsets[i] = this.positions[i] = -1;
         this.lineStarts[i] = 0;
      }

   }

   public final boolean gotoPage(int page) {
      // Only pages above pageCount are rejected.
      if (page > this.pageCount) {
         return false;
      } else {
         this.currentPage = page;
         this.seekPage(page);
         this.onScroll();
         this.state = 0;
         this.audioPlayer.stopPlayback();
         return true;
      }
   }

   public final boolean drawExtras(Graphics graphics) {
      if (this.forward) {
         if (this.slideIn) {
            // Slides 5 pixels per call (0, 5, ..., 40, 45) and then stops; returns true while
            // still moving.
            if (this.slideOffset < 42) {
               this.slideOffset += 5;
               return true;
            }
         } else if (this.slideOffset > 0) {
            this.slideOffset -= 5;
            return true;
         }

         return false;
      } else {
         if (this.slideIn) {
            if (this.pageImage == null || this.dirty) {
               this.dirty = false;
            }

            // The image is turned by 90 degrees and placed slideOffset pixels in from the right
            // edge.
            graphics.drawRegion(this.pageImage, 0, 0, this.pageImage.getWidth(), this.pageImage.getHeight(), Sprite.TRANS_ROT90, AppUtil.screenWidth - this.slideOffset, AppUtil.screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            if (this.slideOffset < 42) {
               this.slideOffset += 5;
               return true;
            }
         } else if (this.slideOffset > 0) {
            this.slideOffset -= 5;
            return true;
         }

         return false;
      }
   }

   public final void onScroll() {
      this.audioPlayer.selectedIndex = this.currentPage;
      this.dirty = true;
   }

   private static boolean isReady() {
      return true;
   }

   /**
    * Returns false only when highlightCodes is null or copying it throws.
    */
   public final boolean checkData() {
      try {
         if (AppUtil.getResourceLoader().highlightCodes == null) {
            return false;
         }

         byte[] codes = new byte[AppUtil.getResourceLoader().highlightCodes.length];
         int i = 0;

         while(true) {
            if (i >= AppUtil.getResourceLoader().highlightCodes.length) {
               return isReady();
            }

            codes[i] = (byte)AppUtil.getResourceLoader().highlightCodes[i];
            ++i;
         }
      } catch (Exception ex) {
         return false;
      }
   }

   public final void update() {
      // Marks the view dirty once per page change.
      if (this.lastPage != this.currentPage) {
         this.dirty = true;
         this.lastPage = this.currentPage;
      }

   }

   public final void prepare() {
      this.pageImage = null;
   }

   public final void invalidate() {
      super.invalidate();
      AppUtil.getDefaultFont().clearGraphics();
      AppUtil.getTahoma85Font().clearGraphics();
      AppUtil.getResourceLoader().releaseGraphics();
      this.buffer = null;
   }

   public final boolean hasSeparator() {
      return this.showSecondary;
   }

   public final boolean paintContent(Graphics graphics) {
      boolean result = super.paintContent(graphics);
      graphics.setClip(0, 0, this.width, this.height);
      graphics.setColor(255, 255, 255);
      graphics.fillRoundRect(25, this.height - 15, this.width - 50, 20, 10, 10);
      graphics.setColor(0, 0, 0);
      graphics.drawRoundRect(25, this.height - 15, this.width - 50, 20, 10, 10);
      // The caption depends on mode: one text for mode 1 and another for every other mode.
      if (this.mode == 1) {
         AppUtil.getTahoma85Font().drawTextAligned(graphics, "\u0632\u06cc\u0627\u0631\u062a \u0639\u0627\u0634\u0648\u0631\u0627", 25, this.height - 15, this.width - 50);
      } else {
         AppUtil.getTahoma85Font().drawTextAligned(graphics, "\u0632\u06cc\u0627\u0631\u062a \u0648\u0627\u0631\u062b", 25, this.height - 15, this.width - 50);
      }

      return result;
   }
}
