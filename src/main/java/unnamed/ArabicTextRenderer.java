package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArabicTextRenderer {
   public Image fontImage = null;
   public Image secondaryImage = null;
   public String fontPath;
   public int[][] glyphOffsets = new int[150][4];
   public int[][] glyphWidths = new int[150][4];
   public static int segmentCount;
   public int[] digitWidths = new int[10];
   public int[] digitOffsets = new int[10];
   public int[] highlightChars;
   public Graphics graphics;
   public int leftMargin;
   public int rightEdge;
   public int topY;
   public boolean overflowed = false;
   public int lineHeight = 18;
   public int spaceAdvance = 2;
   public int bottomLimit = 0;
   public int consumedCount = 0;
   public int lineGap = 0;
   public int clipLeft = 0;
   public int clipRight = 0;
   public int clipTop = 0;
   public int clipBottom = 0;
   public int[] lineBreaks = new int[100];
   public int[][] segmentStarts = new int[50][50];
   public int[][] segmentLengths = new int[50][50];
   public boolean[] lineEndsWithBreak = new boolean[50];
   public int[] lineWidths = new int[50];
   public int[] segmentCounts = new int[50];
   public byte[] scratchBytes = new byte[200];
   public int[] scratchCodes = new int[100];
   public boolean[] joinable = new boolean[150];
   public int[] wordBuffer = new int[100];
   public int[] markPositions = new int[100];
   public int finalX;
   public boolean drawBorder = false;
   public int glyphCount = 0;
   public int[] lineStarts = new int[100];
   public int lineCount = 0;
   public Font cachedFont = null;
   public String remainder = "";
   private String lineText = "";
   private String pendingWord = "";
   private boolean centerable = false;
   private int leadingBreaks = 0;
   public int totalWidth = 0;

   public static byte[] concatBytes(byte[] first, byte[] second) {
      if (first == null) {
         return second;
      } else if (second == null) {
         return first;
      } else {
         int firstLen = first.length;
         int secondLen = second.length;
         byte[] result = new byte[firstLen + secondLen];

         for (int i = 0; i < firstLen + secondLen; i++) {
            if (i < firstLen) {
               result[i] = first[i];
            } else {
               result[i] = second[i - firstLen];
            }
         }

         return result;
      }
   }

   public final void setPosition(int leftMargin, int rightEdge, int topY) {
      this.leftMargin = leftMargin;
      this.rightEdge = rightEdge;
      this.topY = topY;
   }

   public final byte[] encodeText(String text) {
      int len = text.length();
      byte[] result = new byte[len];
      int srcIdx = 0;
      int i = 0;

      for (; srcIdx < len; i++) {
         if (srcIdx != len - 1 && text.charAt(srcIdx) == 1604 && text.charAt(srcIdx + 1) == 1575) {
            result[i] = 40;
            srcIdx += 2;
         } else {
            result[i] = charToCode(text.charAt(srcIdx));
            srcIdx++;
         }
      }

      byte[] encoded = new byte[i];
      System.arraycopy(result, 0, encoded, 0, i);
      return encoded;
   }

   public final void setGraphics(Graphics g) {
      this.cachedFont = null;
      if (g != null) {
         g.setFont(this.getFont());
      }

      this.graphics = g;
   }

   public ArabicTextRenderer() {
      this.joinable[1] = false;
      this.joinable[2] = true;
      this.joinable[3] = true;
      this.joinable[4] = true;
      this.joinable[5] = true;
      this.joinable[6] = true;
      this.joinable[7] = true;
      this.joinable[8] = true;
      this.joinable[9] = true;
      this.joinable[10] = false;
      this.joinable[11] = false;
      this.joinable[12] = false;
      this.joinable[13] = false;
      this.joinable[14] = false;
      this.joinable[15] = true;
      this.joinable[16] = true;
      this.joinable[17] = true;
      this.joinable[18] = true;
      this.joinable[19] = true;
      this.joinable[20] = true;
      this.joinable[21] = true;
      this.joinable[22] = true;
      this.joinable[23] = true;
      this.joinable[24] = true;
      this.joinable[25] = true;
      this.joinable[26] = true;
      this.joinable[27] = true;
      this.joinable[28] = true;
      this.joinable[29] = true;
      this.joinable[30] = false;
      this.joinable[31] = true;
      this.joinable[32] = true;
      this.joinable[33] = false;
      this.joinable[34] = false;
      this.joinable[35] = true;
      this.joinable[36] = false;
      this.joinable[37] = false;
      this.joinable[38] = false;
      this.joinable[39] = false;
      this.joinable[40] = false;
      this.joinable[41] = false;
      this.joinable[42] = false;
      this.joinable[43] = false;
      this.joinable[44] = false;
      this.joinable[45] = true;
      this.joinable[46] = false;
      this.joinable[47] = false;
      this.joinable[48] = false;
      this.joinable[49] = false;
      this.joinable[51] = false;
      this.joinable[52] = false;
      this.joinable[53] = false;
      this.joinable[54] = false;

      InputStream is = null;

      try {
         is = this.getClass().getResourceAsStream("/tahoma120.FNT");
         this.fontImage = ImageLoader.loadImage("/tahoma120.SCI");
         this.fontPath = "/tahoma120.SCI";
         this.lineHeight = this.fontImage.getHeight();
         this.fontImage = null;
         int available;
         if ((available = is.available()) == 0) {
            return;
         }

         // each record: glyph code, form mask, glyph width
         byte[] record = new byte[3];
         int glyphX = 0;

         for (int pos = 0; pos < available; pos += 3) {
            is.read(record, 0, 3);
            if (record[0] + 256 != 255) {
               if (record[0] + 256 == 200) {
                  return;
               }

               byte form = record[1];
               byte code = record[0];
               byte width = record[2];
               if (code > 73 && code < 84) {
                  this.digitWidths[code - 74] = width;
                  this.digitOffsets[code - 74] = glyphX;
               } else {
                  if (form == 0) {
                     this.glyphOffsets[code][0] = glyphX;
                     this.glyphOffsets[code][1] = glyphX;
                     this.glyphOffsets[code][2] = glyphX;
                     this.glyphOffsets[code][3] = glyphX;
                     this.glyphWidths[code][0] = width;
                     this.glyphWidths[code][1] = width;
                     this.glyphWidths[code][2] = width;
                     this.glyphWidths[code][3] = width;
                  }

                  if (form == 1) {
                     this.glyphWidths[code][0] = width;
                     this.glyphOffsets[code][0] = glyphX;
                  }

                  if (form == 2) {
                     this.glyphWidths[code][1] = width;
                     this.glyphOffsets[code][1] = glyphX;
                  }

                  if (form == 4) {
                     this.glyphWidths[code][2] = width;
                     this.glyphOffsets[code][2] = glyphX;
                  }

                  if (form == 5) {
                     this.glyphOffsets[code][0] = glyphX;
                     this.glyphOffsets[code][2] = glyphX;
                     this.glyphWidths[code][0] = width;
                     this.glyphWidths[code][2] = width;
                  }

                  if (form == 8) {
                     this.glyphWidths[code][3] = width;
                     this.glyphOffsets[code][3] = glyphX;
                  }

                  if (form == 9) {
                     this.glyphWidths[code][1] = width;
                     this.glyphWidths[code][3] = width;
                     this.glyphOffsets[code][1] = glyphX;
                     this.glyphOffsets[code][3] = glyphX;
                  }
               }

               glyphX += record[2];
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            is.close();
         } catch (Exception e) {
         }
      }
   }

   public ArabicTextRenderer(String filename, String fontFile) {
      this.joinable[1] = false;
      this.joinable[2] = true;
      this.joinable[3] = true;
      this.joinable[4] = true;
      this.joinable[5] = true;
      this.joinable[6] = true;
      this.joinable[7] = true;
      this.joinable[8] = true;
      this.joinable[9] = true;
      this.joinable[10] = false;
      this.joinable[11] = false;
      this.joinable[12] = false;
      this.joinable[13] = false;
      this.joinable[14] = false;
      this.joinable[15] = true;
      this.joinable[16] = true;
      this.joinable[17] = true;
      this.joinable[18] = true;
      this.joinable[19] = true;
      this.joinable[20] = true;
      this.joinable[21] = true;
      this.joinable[22] = true;
      this.joinable[23] = true;
      this.joinable[24] = true;
      this.joinable[25] = true;
      this.joinable[26] = true;
      this.joinable[27] = true;
      this.joinable[28] = true;
      this.joinable[29] = true;
      this.joinable[30] = false;
      this.joinable[31] = true;
      this.joinable[32] = true;
      this.joinable[33] = false;
      this.joinable[34] = false;
      this.joinable[35] = true;
      this.joinable[36] = false;
      this.joinable[37] = false;
      this.joinable[38] = false;
      this.joinable[39] = false;
      this.joinable[40] = false;
      this.joinable[41] = false;
      this.joinable[42] = false;
      this.joinable[43] = false;
      this.joinable[44] = false;
      this.joinable[45] = true;
      this.joinable[46] = false;
      this.joinable[47] = false;
      this.joinable[48] = false;
      this.joinable[49] = false;
      this.joinable[51] = false;
      this.joinable[52] = false;
      this.joinable[53] = false;
      this.joinable[54] = false;

      InputStream is = null;

      try {
         is = this.getClass().getResourceAsStream(fontFile);
         this.fontImage = ImageLoader.loadImage(filename);
         this.fontPath = filename;
         this.lineHeight = this.fontImage.getHeight();
         this.fontImage = null;
         int available;
         if ((available = is.available()) == 0) {
            return;
         }

         byte[] record = new byte[3];
         int glyphX = 0;

         for (int pos = 0; pos < available; pos += 3) {
            is.read(record, 0, 3);
            if (record[0] + 256 != 255) {
               if (record[0] + 256 == 200) {
                  return;
               }

               byte form = record[1];
               byte code = record[0];
               byte width = record[2];
               if (code > 73 && code < 84) {
                  this.digitWidths[code - 74] = width;
                  this.digitOffsets[code - 74] = glyphX;
               } else {
                  if (form == 0) {
                     this.glyphOffsets[code][0] = glyphX;
                     this.glyphOffsets[code][1] = glyphX;
                     this.glyphOffsets[code][2] = glyphX;
                     this.glyphOffsets[code][3] = glyphX;
                     this.glyphWidths[code][0] = width;
                     this.glyphWidths[code][1] = width;
                     this.glyphWidths[code][2] = width;
                     this.glyphWidths[code][3] = width;
                  }

                  if (form == 1) {
                     this.glyphWidths[code][0] = width;
                     this.glyphOffsets[code][0] = glyphX;
                  }

                  if (form == 2) {
                     this.glyphWidths[code][1] = width;
                     this.glyphOffsets[code][1] = glyphX;
                  }

                  if (form == 4) {
                     this.glyphWidths[code][2] = width;
                     this.glyphOffsets[code][2] = glyphX;
                  }

                  if (form == 5) {
                     this.glyphOffsets[code][0] = glyphX;
                     this.glyphOffsets[code][2] = glyphX;
                     this.glyphWidths[code][0] = width;
                     this.glyphWidths[code][2] = width;
                  }

                  if (form == 8) {
                     this.glyphWidths[code][3] = width;
                     this.glyphOffsets[code][3] = glyphX;
                  }

                  if (form == 9) {
                     this.glyphWidths[code][1] = width;
                     this.glyphWidths[code][3] = width;
                     this.glyphOffsets[code][1] = glyphX;
                     this.glyphOffsets[code][3] = glyphX;
                  }
               }

               glyphX += record[2];
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            is.close();
         } catch (Exception e) {
         }
      }
   }

   public final int measureIntArray(int[] codes, boolean isArabic) {
      return this.measureIntRange(codes, isArabic, 0, codes.length);
   }

   public final int measureIntRange(int[] codes, boolean isArabic, int rangeStart, int rangeEnd) {
      int len = codes.length;
      byte[] bytes = new byte[len];

      for (int i = 0; i < len; i++) {
         bytes[i] = (byte) codes[i];
      }

      return this.layoutBytes(bytes, isArabic, rangeStart, rangeEnd);
   }

   public final int measureByteRange(byte[] codes, int rangeStart, int rangeEnd) {
      return this.layoutBytes(codes, false, rangeStart, rangeEnd);
   }

   public final int layoutBytes(byte[] codes, boolean isArabic, int rangeStart, int rangeEnd) {
      return this.layoutBytesRegion(codes, isArabic, this.rightEdge, this.topY, rangeStart, rangeEnd, 0, 0);
   }

   public final int layoutBytesRegion(byte[] codes, boolean preMeasure, int startX, int startY, int rangeStart, int rangeEnd, int highlightStart, int highlightEnd) {
      int savedClipWidth = 0;
      int savedClipHeight = 0;
      int savedClipX = 0;
      int savedClipY = 0;
      if (!preMeasure && this.graphics != null) {
         savedClipWidth = this.graphics.getClipWidth();
         savedClipHeight = this.graphics.getClipHeight();
         savedClipX = this.graphics.getClipX();
         savedClipY = this.graphics.getClipY();
      }

      int result = this.layoutText(codes, preMeasure, startX, startY, rangeStart, rangeEnd, highlightStart, highlightEnd, -1);
      if (!preMeasure && this.graphics != null) {
         this.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      }

      return result;
   }

   private void drawHighlight(int[] codes, int codeCount, int xStart, int xEnd, int yStart) {
      if (this.graphics == null) {
         return;
      }

      if (this.highlightChars != null) {
         if (xStart < 0) {
            xStart = this.measureIntCodes(codes, codeCount);
         }

         if (matchPatternSkip(codes, codeCount, this.highlightChars) >= 0) {
            this.graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(xEnd - xStart - 1, yStart, xStart + 2, 20);
            if (this.drawBorder) {
               this.graphics.setColor(128, 128, 128);
               this.graphics.drawRect(xEnd - xStart - 1, yStart, xStart + 2, 20);
            }

            return;
         }

         int found;
         if ((found = matchPattern(codes, codeCount, this.highlightChars)) == 1) {
            this.graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
            this.graphics.setColor(251, 239, 91);
            this.graphics.fillRect(xEnd - xStart - 1, yStart, xStart + 2, 20);
            if (this.drawBorder) {
               this.graphics.setColor(128, 128, 128);
               this.graphics.drawRect(xEnd - xStart - 1, yStart, xStart + 2, 20);
            }
         }
      }
   }

   private int widthToColumn(int stopColumn, int pos, int remX, int[] workBuf, int workBufLen, byte codeAtBreak) {
      if (stopColumn >= 0 && stopColumn <= pos) {
         if (stopColumn == 0) {
            return 0;
         } else if (pos - stopColumn == 0) {
            return codeAtBreak == 50 ? -200 : -100;
         } else {
            return 1000 - remX + (1000 - this.measureCodes(workBuf, workBufLen, stopColumn - (pos - workBufLen)));
         }
      } else {
         return -1;
      }
   }

   public final int layoutText(byte[] codes, boolean preMeasure, int startX, int startY, int rangeStart, int rangeEnd, int highlightStart, int highlightEnd, int stopColumn) {
      if (stopColumn == 0) {
         return 0;
      }

      this.overflowed = false;
      segmentCount = 0;
      int remainingWidth = startX;
      int yPos = startY;
      if (remainingWidth == -1) {
         remainingWidth = this.rightEdge;
      }

      if (yPos == -1) {
         yPos = this.topY;
      }

      int wordBufLen = 0;
      int totalHeight = this.lineHeight;
      int lastCategory = 0;
      int from = rangeStart;
      int to = rangeEnd;
      if (rangeStart == rangeEnd) {
         from = 0;
         to = codes.length;
      }

      if (to > codes.length) {
         to = codes.length;
      }

      this.consumedCount = to;
      boolean isRange = false;
      if (highlightStart == 1 && codes.length == 1 & highlightEnd == 1) {
         isRange = true;
      }

      for (int i = from; i < to; i++) {
         int prevCat = lastCategory;
         lastCategory = this.codeCategory(codes[i]);
         if (isBreakableGlyph(codes[i])) {
            if (prevCat == 2 && hasNegativeCode(this.wordBuffer, wordBufLen)) {
               int nextCode;
               if (isBreakCode(nextCode = this.nextCodeInRange(codes, i + 1, rangeEnd))) {
                  codes[i] = (byte) swapGlyphForm(codes[i]);
                  lastCategory = 2;
               }
            } else if (prevCat == 2) {
               lastCategory = 2;
            }
         }

         if (codes[i] != 50 && codes[i] != 0 && codes[i] != 60 || lastCategory == 5) {
            if (lastCategory != prevCat && prevCat != 0) {
               int bp;
               if ((bp = this.widthToColumn(stopColumn, i - from, remainingWidth, this.wordBuffer, wordBufLen, codes[i])) > 0) {
                  return bp;
               }

               segmentCount++;
               int segWidth = this.measureIntCodes(this.wordBuffer, wordBufLen);
               if (bp == -100) {
                  return 1000 - (remainingWidth - segWidth);
               }

               if (bp == -200) {
                  return 1000 - (remainingWidth - segWidth) + this.spaceAdvance;
               }

               int flushedLen = wordBufLen;
               if (remainingWidth - segWidth < this.leftMargin) {
                  remainingWidth = this.rightEdge;
                  yPos += this.lineHeight + this.lineGap;
                  totalHeight += this.lineHeight + this.lineGap;
                  this.consumedCount = i - flushedLen;
                  if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                     this.overflowed = true;
                     totalHeight -= this.lineHeight + this.lineGap;
                     wordBufLen = 0;
                     break;
                  }
               }

               if (wordBufLen != 0) {
                  if (!preMeasure) {
                     this.drawHighlight(this.wordBuffer, wordBufLen, segWidth, remainingWidth, yPos);
                  }

                  remainingWidth = this.renderRun(remainingWidth, yPos, this.wordBuffer, wordBufLen, !preMeasure, isRange);
                  if (codes[i] == 50) {
                     remainingWidth -= this.spaceAdvance;
                  }
               } else if (codes[i] == 50) {
                  remainingWidth -= this.spaceAdvance;
               }

               wordBufLen = 0;
               if (codes[i] == 60) {
                  remainingWidth = this.rightEdge;
                  yPos += this.lineHeight + this.lineGap;
                  totalHeight += this.lineHeight + this.lineGap;
                  if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                     this.consumedCount = i;
                     totalHeight -= this.lineHeight + this.lineGap;
                     this.overflowed = true;
                     break;
                  }
               }

               if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                  this.consumedCount = i - flushedLen;
                  totalHeight -= this.lineHeight + this.lineGap;
                  this.overflowed = true;
                  break;
               }
            }

            this.wordBuffer[wordBufLen] = codes[i];
            this.wordBuffer[wordBufLen] = keepCode(this.wordBuffer[wordBufLen]);
            if (highlightStart <= i && i <= highlightEnd) {
               isRange = true;
            } else {
               isRange = false;
            }

            if (i == 0 && highlightStart == 0 && highlightEnd == 0) {
               isRange = false;
            }

            if (this.wordBuffer[wordBufLen] == 66) {
               this.wordBuffer[wordBufLen] = 67;
            } else if (this.wordBuffer[wordBufLen] == 67) {
               this.wordBuffer[wordBufLen] = 66;
            }

            if (this.wordBuffer[wordBufLen] == 97) {
               this.wordBuffer[wordBufLen] = 98;
            } else if (this.wordBuffer[wordBufLen] == 98) {
               this.wordBuffer[wordBufLen] = 97;
            }

            if (wordBufLen >= 99) {
               wordBufLen = 99;
            }

            wordBufLen++;
         } else {
            int bp;
            if ((bp = this.widthToColumn(stopColumn, i - from, remainingWidth, this.wordBuffer, wordBufLen, codes[i])) > 0) {
               return bp;
            }

            segmentCount++;
            int segWidth = this.measureIntCodes(this.wordBuffer, wordBufLen);
            if (bp == -100) {
               return 1000 - (remainingWidth - segWidth);
            }

            if (bp == -200) {
               return 1000 - (remainingWidth - segWidth) + this.spaceAdvance;
            }

            int flushedLen = wordBufLen;
            if (remainingWidth - segWidth < this.leftMargin) {
               remainingWidth = this.rightEdge;
               yPos += this.lineHeight + this.lineGap;
               totalHeight += this.lineHeight + this.lineGap;
               this.consumedCount = i - flushedLen;
               if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                  this.overflowed = true;
                  totalHeight -= this.lineHeight + this.lineGap;
                  wordBufLen = 0;
                  break;
               }
            }

            if (wordBufLen != 0) {
               if (!preMeasure) {
                  this.drawHighlight(this.wordBuffer, wordBufLen, segWidth, remainingWidth, yPos);
               }

               remainingWidth = this.renderRun(remainingWidth, yPos, this.wordBuffer, wordBufLen, !preMeasure, isRange) - this.spaceAdvance;
            } else if (codes[i] == 50) {
               remainingWidth -= this.spaceAdvance;
            }

            wordBufLen = 0;
            if (codes[i] == 60) {
               remainingWidth = this.rightEdge;
               yPos += this.lineHeight + this.lineGap;
               totalHeight += this.lineHeight + this.lineGap;
               if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                  this.consumedCount = i;
                  totalHeight -= this.lineHeight + this.lineGap;
                  this.overflowed = true;
                  break;
               }
            }

            if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
               this.consumedCount = i - flushedLen;
               totalHeight -= this.lineHeight + this.lineGap;
               this.overflowed = true;
               break;
            }

            if (codes[i] == 0) {
               break;
            }

            if (codes[i] == 50) {
               lastCategory = 0;
            }
         }
      }

      if (wordBufLen != 0) {
         int bp;
         if ((bp = this.widthToColumn(stopColumn, to - from, remainingWidth, this.wordBuffer, wordBufLen, (byte) 0)) > 0) {
            return bp;
         }

         segmentCount++;
         int segWidth = this.measureIntCodes(this.wordBuffer, wordBufLen);
         if (bp == -100) {
            return 1000 - (remainingWidth - segWidth);
         }

         if (bp == -200) {
            return 1000 - (remainingWidth - segWidth) + this.spaceAdvance;
         }

         if (remainingWidth - segWidth < this.leftMargin) {
            remainingWidth = this.rightEdge;
            yPos += this.lineHeight + this.lineGap;
            totalHeight += this.lineHeight + this.lineGap;
         }

         if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
            this.consumedCount = to - wordBufLen;
            totalHeight -= this.lineHeight + this.lineGap;
            this.overflowed = true;
         } else if (wordBufLen != 0) {
            if (!preMeasure) {
               this.drawHighlight(this.wordBuffer, wordBufLen, segWidth, remainingWidth, yPos);
            }

            remainingWidth = this.renderRun(remainingWidth, yPos, this.wordBuffer, wordBufLen, !preMeasure, isRange) - this.spaceAdvance;
         }
      }

      this.finalX = remainingWidth;
      return stopColumn > 0 ? 1000 - remainingWidth : totalHeight;
   }

   public final int renderRun(int cursorX, int yPos, int[] codes, int count, boolean stable, boolean useSecondary) {
      if (count == 0) {
         return cursorX;
      } else {
         int result;
         if (useSecondary) {
            if (this.secondaryImage == null) {
               try {
                  this.secondaryImage = ImageLoader.loadImage("/R" + this.fontPath.substring(1));
               } catch (Exception e) {
               }
            }

            result = this.renderGlyphs(cursorX, yPos, codes, count, stable, this.secondaryImage);
         } else {
            if (this.fontImage == null) {
               try {
                  this.fontImage = ImageLoader.loadImage(this.fontPath);
               } catch (Exception e) {
               }
            }

            result = this.renderGlyphs(cursorX, yPos, codes, count, stable, this.fontImage);
         }

         return result;
      }
   }

   public final int renderRunSimple(int cursorX, int yPos, int[] codes, int count, boolean stable) {
      if (count == 0) {
         return cursorX;
      } else {
         if (this.fontImage == null) {
            try {
               this.fontImage = ImageLoader.loadImage(this.fontPath);
            } catch (Exception e) {
            }
         }

         return this.renderGlyphs(cursorX, yPos, codes, count, stable, this.fontImage);
      }
   }

   private static int matchPattern(int[] codes, int codeCount, int[] pattern) {
      if (codes == null) {
         return -1;
      } else if (pattern == null) {
         return -1;
      } else if (codeCount < pattern.length) {
         return -1;
      } else {
         int result = 0;
         int patternPos = 0;

         for (int i = 0; i < codeCount; i++) {
            if (i >= codes.length) {
               return result;
            }

            if (patternPos >= pattern.length) {
               return result;
            }

            if ((codes[i] <= 45 || codes[i] >= 60) && codes[i] != 35) {
               if (codes[i] != pattern[patternPos]) {
                  result = -1;
                  patternPos = 0;
               } else {
                  result = 1;
                  patternPos++;
               }
            }
         }

         if (patternPos < pattern.length) {
            return -1;
         } else {
            return result;
         }
      }
   }

   private static int matchPatternSkip(int[] codes, int codeCount, int[] pattern) {
      int[] filtered = new int[codes.length];
      int filteredLen = 0;

      for (int i = 0; i < codeCount; i++) {
         if (codes[i] != 35) {
            filtered[filteredLen] = codes[i];
            filteredLen++;
         }
      }

      if (filteredLen < codeCount) {
         codeCount = filteredLen;
      }

      if (pattern == null) {
         return -1;
      } else if (codeCount < pattern.length) {
         return -1;
      } else {
         for (int i = 0; i < codeCount; i++) {
            if (i >= filtered.length) {
               return -1;
            }

            if (i >= pattern.length) {
               return -1;
            }

            if (filtered[i] != pattern[i]) {
               return -1;
            }
         }

         return 1;
      }
   }

   private void drawGlyph(Image img, int srcX, int glyphW, int cursorX, int yPos) {
      this.drawGlyphAligned(img, srcX, glyphW, cursorX, yPos, false);
   }

   private void drawGlyphAligned(Image img, int srcX, int glyphW, int cursorX, int yPos, boolean isRightAligned) {
      if (this.graphics == null) {
         return;
      }

      if (!isRightAligned) {
         this.graphics.setClip(cursorX, yPos, glyphW, this.lineHeight);
         if (this.clipLeft != this.clipRight) {
            this.graphics.clipRect(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
         }

         this.graphics.drawImage(img, cursorX - srcX, yPos, Graphics.LEFT | Graphics.TOP);
      } else {
         this.graphics.setClip(cursorX - glyphW, yPos, glyphW, this.lineHeight);
         if (this.clipLeft != this.clipRight) {
            this.graphics.clipRect(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
         }

         this.graphics.drawImage(img, cursorX - glyphW - srcX, yPos, Graphics.LEFT | Graphics.TOP);
      }
   }

   public int drawWrappedText(int cursorX, int yPos, int[] codes, int codeCount, boolean stable) {
      if (this.graphics != null) {
         this.graphics.setFont(this.getFont());
      }

      byte[] bytes = new byte[codeCount];

      for (int i = 0; i < codeCount; i++) {
         bytes[i] = (byte) codes[i];
      }

      String text = this.decodeBytes(bytes);
      char[] chars = text.toCharArray();
      int measuredWidth = this.getFont().charsWidth(chars, 0, codeCount);
      if (!stable) {
         return cursorX - measuredWidth;
      } else {
         int maxWidth = cursorX - this.leftMargin;
         if (stable) {
            int fontHeight = this.getFont().getHeight();
            // centre the system font vertically inside the bitmap line height
            int labelTopOffset = (this.lineHeight - fontHeight) / 2;
            if (measuredWidth > maxWidth) {
               String currentLine = "";
               String previousLine = "";

               for (int i = 0; i < text.length(); i++) {
                  previousLine = currentLine;
                  currentLine = currentLine + text.charAt(i);
                  char[] arr = currentLine.toCharArray();
                  if (this.getFont().charsWidth(arr, 0, currentLine.length()) >= maxWidth) {
                     currentLine = "" + text.charAt(i);
                     if (this.graphics != null) {
                        this.graphics.drawString(previousLine, this.leftMargin, yPos + labelTopOffset, Graphics.LEFT | Graphics.TOP);
                     }

                     yPos += this.lineHeight;
                     maxWidth = this.rightEdge - this.leftMargin;
                  }
               }

               if (!currentLine.equals("") && this.graphics != null) {
                  this.graphics.drawString(currentLine, this.leftMargin, yPos + labelTopOffset, Graphics.LEFT | Graphics.TOP);
               }
            } else if (this.graphics != null) {
               this.graphics.setColor(0, 0, 0);
               this.graphics.drawString(text, cursorX - measuredWidth + 1, yPos + labelTopOffset, Graphics.LEFT | Graphics.TOP);
            }
         }

         return cursorX - measuredWidth;
      }
   }

   private static boolean isDigitCode(int code) {
      return code > 73 && code < 84;
   }

   private static boolean containsDigitCode(int[] codes, int codeCount) {
      for (int i = 0; i < codeCount; i++) {
         if (codes[i] > 73 && codes[i] < 84) {
            return true;
         }
      }

      return false;
   }

   public final int renderGlyphs(int cursorX, int yPos, int[] codes, int count, boolean stable, Image img) {
      if (count == 0) {
         return cursorX;
      }

      int[] codeCopy = new int[count];

      for (int i = 0; i < count; i++) {
         codeCopy[i] = codes[i];
      }

      if (count == 1 && codeCopy[0] == 50) {
         return cursorX - (this.spaceAdvance + 2);
      }

      if (yPos + this.lineHeight < this.clipTop && stable) {
         stable = false;
      }

      int x = cursorX;
      int digitW;

      try {
         boolean hasNegative = false;
         boolean hasNormal = false;

         for (int j = 0; j < count; j++) {
            if (codeCopy[j] < 0) {
               hasNegative = true;
            } else if (codeCopy[j] > 60 && codeCopy[j] < 100) {
               hasNormal = true;
            }
         }

         if (hasNegative) {
            if (hasNormal) {
               for (int j = 0; j < count; j++) {
                  if (codeCopy[j] > 0) {
                     codeCopy[j] = swapGlyphForm(codeCopy[j]);
                  }
               }
            }

            if (stable && this.graphics != null) {
               this.graphics.setColor(0, 0, 0);
               if (this.clipLeft + this.clipRight + this.clipTop + this.clipBottom != 0) {
                  this.graphics.setClip(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
               } else {
                  this.graphics.setClip(this.leftMargin, this.topY, this.rightEdge - this.leftMargin, this.bottomLimit - this.topY);
               }
            }

            int result = this.drawWrappedText(cursorX, yPos, codeCopy, count, stable);
            if (this.graphics != null && stable) {
               this.graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
            }

            return result;
         }

         if (codeCopy[0] >= 150) {
            return 0;
         }

         if (stable && this.graphics != null) {
            this.graphics.setGrayScale(0);
         }

         if (count != 1 || codeCopy[0] >= 84 || codeCopy[0] <= 73) {
            int w = this.glyphWidths[codeCopy[0]][0];
            if (count != 1) {
               int prevJoiner = 0;
               int markerPos = count;
               int markerCount = 0;

               for (int i = 0; i < count; i++) {
                  if ((codeCopy[i] <= 45 || codeCopy[i] >= 60) && codeCopy[i] != 38) {
                     if (codeCopy[i] == 100) {
                        this.markPositions[markerCount] = markerPos;
                        if (this.markPositions[markerCount] >= 0) {
                           markerCount++;
                        }
                     } else {
                        markerPos = i;
                     }
                  }
               }

               if (!containsDigitCode(codeCopy, count)) {
                  for (int i = 0; i < count; i++) {
                     if (codeCopy[i] < 0) {
                        codeCopy[i] = 50;
                     }

                     int joinClass;
                     if (i == 0) {
                        joinClass = 2;
                     } else if (i == count - 1) {
                        joinClass = 1;
                     } else {
                        joinClass = 3;
                     }

                     if (i > 0 && !this.joinable[codeCopy[prevJoiner]]) {
                        joinClass = 2;
                     }

                     if (markerPos != 0) {
                        if (i == markerPos && i > 0 && !this.joinable[codeCopy[prevJoiner]]) {
                           joinClass = 0;
                        }

                        if (i == markerPos && i > 0 && this.joinable[codeCopy[prevJoiner]]) {
                           joinClass = 1;
                        }
                     } else {
                        joinClass = 0;
                     }

                     for (int k = 0; k < markerCount; k++) {
                        if (this.markPositions[k] == i) {
                           if (joinClass == 3) {
                              joinClass = 1;
                           } else if (joinClass == 2) {
                              joinClass = 0;
                           }
                        }
                     }

                     if (codeCopy[i] >= 46 && codeCopy[i] <= 59) {
                        if (stable) {
                           this.drawGlyphAligned(img, this.glyphOffsets[codeCopy[i]][1], this.glyphWidths[codeCopy[i]][1], x + this.glyphWidths[codeCopy[i]][1], yPos, true);
                        }
                     } else {
                        prevJoiner = i;
                        int glyphW = this.glyphWidths[codeCopy[i]][joinClass];
                        if (stable) {
                           this.drawGlyphAligned(img, this.glyphOffsets[codeCopy[i]][joinClass], this.glyphWidths[codeCopy[i]][joinClass], x, yPos, true);
                        }

                        x -= glyphW;
                     }
                  }

                  return x;
               }

               for (int i = 0; i < count; i++) {
                  if (codeCopy[i] == 92) {
                     codeCopy[i] = 91;
                  } else if (codeCopy[i] == 91) {
                     codeCopy[i] = 92;
                  }
               }

               int[] processedCodes = this.stripSpaces(codeCopy, count);
               int visible = this.glyphCount;
               if (!isDigitCode(processedCodes[visible - 1]) && isDigitCode(processedCodes[0])) {
                  int tmp = processedCodes[visible - 1];

                  for (int i = visible - 1; i > 0; i--) {
                     processedCodes[i] = processedCodes[i - 1];
                  }

                  processedCodes[0] = tmp;
               }

               int runWidth = 0;

               for (int i = 0; i < visible; i++) {
                  if (processedCodes[i] >= 74 && processedCodes[i] <= 83) {
                     runWidth += this.digitWidths[processedCodes[i] - 74];
                  } else {
                     runWidth += this.glyphWidths[processedCodes[i]][0];
                  }
               }

               int counter = x - runWidth;

               for (int i = 0; i < visible; i++) {
                  if (processedCodes[i] >= 74 && processedCodes[i] <= 83) {
                     if (stable) {
                        this.drawGlyph(img, this.digitOffsets[processedCodes[i] - 74], this.digitWidths[processedCodes[i] - 74], counter, yPos);
                     }

                     counter += this.digitWidths[processedCodes[i] - 74];
                  } else {
                     if (stable) {
                        this.drawGlyphAligned(img, this.glyphOffsets[processedCodes[i]][0], this.glyphWidths[processedCodes[i]][0], counter + this.glyphWidths[processedCodes[i]][0], yPos, true);
                     }

                     counter += this.glyphWidths[processedCodes[i]][0];
                  }
               }

               return counter - runWidth;
            }

            if (stable) {
               if (codeCopy[0] > 45 && codeCopy[0] < 60) {
               }

               this.drawGlyphAligned(img, this.glyphOffsets[codeCopy[0]][0], this.glyphWidths[codeCopy[0]][0], x, yPos, true);
            }

            return x - w;
         }

         digitW = this.digitWidths[codeCopy[0] - 74];
         if (stable) {
            this.drawGlyph(img, this.digitOffsets[codeCopy[0] - 74], this.digitWidths[codeCopy[0] - 74], x - digitW, yPos);
         }
      } catch (Throwable e) {
         throw e;
      }

      return x - digitW;
   }

   public final int measureString(String text) {
      byte[] buf = this.encodeText(text);
      return this.measureBytes(buf, buf.length);
   }

   public final int measureBytes(byte[] codes, int count) {
      if (count == 0) {
         return 0;
      } else {
         int[] intCodes = new int[count];

         for (int i = 0; i < count; i++) {
            intCodes[i] = codes[i];
         }

         return this.measureIntCodes(intCodes, count);
      }
   }

   public final int measureIntCodes(int[] codes, int count) {
      if (count == 0) {
         return 0;
      } else {
         return 2000 - this.renderRunSimple(2000, 0, codes, count, false);
      }
   }

   public final int measureWidth(byte[] codes, int count) {
      if (codes == null) {
         return 0;
      } else {
         this.bottomLimit = 1030;
         this.layoutBytesRegion(codes, true, 1000, 100, 0, count, 0, 0);
         return 1000 - this.finalX;
      }
   }

   public final void drawBytesAt(byte[] codes, int rightMargin, int endX, int yPos, Graphics g) {
      this.setGraphics(g);
      this.drawBytesAligned(g, codes, rightMargin, yPos, endX - rightMargin);
      this.clearGraphics();
   }

   public final int layoutBytesAt(byte[] codes, boolean preMeasure, int startX) {
      return this.layoutBytes(codes, preMeasure, startX, codes.length);
   }

   public final int measureBytesNoDraw(byte[] codes, int rangeStart, int rangeEnd) {
      return this.layoutBytes(codes, true, rangeStart, rangeEnd);
   }

   public final int measureBytesSimple(byte[] codes, int rangeStart, int rangeEnd) {
      return this.renderFromStream(codes, rangeStart, rangeEnd, 0, 0);
   }

   private static boolean isBreakableGlyph(byte code) {
      if (code == 66) {
         return false;
      } else if (code == 67) {
         return false;
      } else if (code == 50) {
         return true;
      } else if (code == 34) {
         return true;
      } else {
         return code > 60 && code < 128;
      }
   }

   public final int renderFromStream(byte[] data, int rangeStart, int rangeEnd, int highlightStart, int highlightEnd) {
      return this.layoutStreamSimple(new ByteArrayData(data), rangeStart, rangeEnd, highlightStart, highlightEnd);
   }

   private static int keepCode(int code) {
      return code;
   }

   private static int normalizeGlyph(int glyph) {
      if (glyph == 102) {
         return 105;
      } else if (glyph == 154) {
         return 60;
      } else if (glyph == 152) {
         return 60;
      } else {
         return glyph == 212 ? 85 : glyph;
      }
   }

   private static boolean isConnectingGlyph(byte code) {
      return code == 34 ? true : code > 60 && code < 74 || code > 83 && code < 120;
   }

   private static boolean isNonJoiningGlyph(byte code) {
      return code < 0 ? true : code == 69 || code == 91 || code == 92 || code == 71;
   }

   public final String decodeBytes(byte[] codes) {
      String text = "";

      for (int i = 0; i < codes.length; i++) {
         // 40 is the lam-alef ligature, which encodeText makes of the two letters.
         text = text + (codes[i] == 40 ? "\u0644\u0627" : String.valueOf(mapCodeToChar(codes[i])));
      }

      return text;
   }

   public final String decodeCodes(int[] codes, int count) {
      String text = "";

      for (int i = 0; i < count; i++) {
         int modCode = codes[i];
         text = text + mapCodeToChar(modCode);
      }

      return text;
   }

   private static char mapCodeToChar(int code) {
      int index = code;
      if (code < 0) {
         index += 256;
      }

      switch (index) {
         case 1:
            return 1575;
         case 2:
            return 1576;
         case 3:
            return 1662;
         case 4:
            return 1578;
         case 5:
            return 1579;
         case 6:
            return 1580;
         case 7:
            return 1670;
         case 8:
            return 1581;
         case 9:
            return 1582;
         case 10:
            return 1583;
         case 11:
            return 1584;
         case 12:
            return 1585;
         case 13:
            return 1586;
         case 14:
            return 1688;
         case 15:
            return 1587;
         case 16:
            return 1588;
         case 17:
            return 1589;
         case 18:
            return 1590;
         case 19:
            return 1591;
         case 20:
            return 1592;
         case 21:
            return 1593;
         case 22:
            return 1594;
         case 23:
            return 1601;
         case 24:
            return 1602;
         case 25:
            return 1705;
         case 26:
            return 1711;
         case 27:
            return 1604;
         case 28:
            return 1605;
         case 29:
            return 1606;
         case 30:
            return 1608;
         case 31:
            return 1607;
         case 32:
            return 1740;
         case 33:
            return 1570;
         case 34:
            return 1548;
         case 37:
            return 1573;
         case 38:
            return 1569;
         case 41:
            return 1577;
         case 42:
            return 1728;
         case 43:
            return 1571;
         case 44:
            return 1572;
         case 45:
            return 1574;
         case 50:
            return 32;
         case 60:
            return 10;
         case 61:
            return 35;
         case 62:
            return 36;
         case 63:
            return 37;
         case 64:
            return 38;
         case 65:
            return 44;
         case 66:
            return 40;
         case 67:
            return 41;
         case 68:
            return 42;
         case 69:
            return 43;
         case 71:
            return 45;
         case 72:
            return 46;
         case 73:
            return 47;
         case 74:
            return 48;
         case 75:
            return 49;
         case 76:
            return 50;
         case 77:
            return 51;
         case 78:
            return 52;
         case 79:
            return 53;
         case 80:
            return 54;
         case 81:
            return 55;
         case 82:
            return 56;
         case 83:
            return 57;
         case 84:
            return 58;
         case 85:
            return 59;
         case 86:
            return 60;
         case 87:
            return 61;
         case 88:
            return 62;
         case 89:
            return 191;
         case 90:
            return 64;
         case 91:
            return 91;
         case 92:
            return 93;
         case 93:
            return 92;
         case 94:
            return 94;
         case 95:
            return 95;
         case 96:
            return 39;
         case 97:
            return 123;
         case 98:
            return 125;
         case 99:
            return 124;
         case 101:
            return 126;
         case 103:
            return 187;
         case 104:
            return 171;
         case 105:
            return 34;
         case 106:
            return 247;
         case 109:
            return 215;
         case 110:
            return 33;
         case 111:
            return 186;
         case 112:
            return 63;
         case 128:
            return 97;
         case 129:
            return 98;
         case 130:
            return 99;
         case 131:
            return 100;
         case 132:
            return 101;
         case 133:
            return 102;
         case 134:
            return 103;
         case 135:
            return 104;
         case 136:
            return 105;
         case 137:
            return 106;
         case 138:
            return 107;
         case 139:
            return 108;
         case 140:
            return 109;
         case 141:
            return 110;
         case 142:
            return 111;
         case 143:
            return 112;
         case 144:
            return 113;
         case 145:
            return 114;
         case 146:
            return 115;
         case 147:
            return 116;
         case 148:
            return 117;
         case 149:
            return 118;
         case 150:
            return 119;
         case 151:
            return 120;
         case 152:
            return 121;
         case 153:
            return 122;
         case 154:
            return 65;
         case 155:
            return 66;
         case 156:
            return 67;
         case 157:
            return 68;
         case 158:
            return 69;
         case 159:
            return 70;
         case 160:
            return 71;
         case 161:
            return 72;
         case 162:
            return 73;
         case 163:
            return 74;
         case 164:
            return 75;
         case 165:
            return 76;
         case 166:
            return 77;
         case 167:
            return 78;
         case 168:
            return 79;
         case 169:
            return 80;
         case 170:
            return 81;
         case 171:
            return 82;
         case 172:
            return 83;
         case 173:
            return 84;
         case 174:
            return 85;
         case 175:
            return 86;
         case 176:
            return 87;
         case 177:
            return 88;
         case 178:
            return 89;
         case 179:
            return 90;
         case 180:
            return 48;
         case 181:
            return 49;
         case 182:
            return 50;
         case 183:
            return 51;
         case 184:
            return 52;
         case 185:
            return 53;
         case 186:
            return 54;
         case 187:
            return 55;
         case 188:
            return 56;
         case 189:
            return 57;
         case 190:
            return 46;
         case 191:
            return 45;
         case 192:
            return 95;
         case 193:
            return 47;
         case 194:
            return 92;
         case 195:
            return 64;
         case 196:
            return 40;
         case 197:
            return 41;
         case 198:
            return 62;
         case 199:
            return 60;
         case 200:
            return 43;
         case 201:
            return 39;
         case 202:
            return 58;
         case 203:
            return 36;
         case 204:
            return 59;
         case 205:
            return 38;
         case 206:
            return 37;
         case 207:
            return 35;
         case 208:
            return 33;
         case 209:
            return 63;
         case 210:
            return 61;
         case 211:
            return 126;
         case 212:
            return 95;
         case 213:
            return 42;
         case 214:
            return 59;
         case 215:
            return 91;
         case 216:
            return 93;
         case 217:
            return 94;
         case 218:
            return 123;
         case 219:
            return 125;
         case 220:
            return 124;
         case 225:
            return 32;
         case 226:
            return 44;
         default:
            return ' ';
      }
   }

   private static char mapCodeToCharFull(int code) {
      int index = code;
      if (code < 0) {
         index += 256;
      }

      switch (index) {
         case 1:
            return 1575;
         case 2:
            return 1576;
         case 3:
            return 1662;
         case 4:
            return 1578;
         case 5:
            return 1579;
         case 6:
            return 1580;
         case 7:
            return 1670;
         case 8:
            return 1581;
         case 9:
            return 1582;
         case 10:
            return 1583;
         case 11:
            return 1584;
         case 12:
            return 1585;
         case 13:
            return 1586;
         case 14:
            return 1688;
         case 15:
            return 1587;
         case 16:
            return 1588;
         case 17:
            return 1589;
         case 18:
            return 1590;
         case 19:
            return 1591;
         case 20:
            return 1592;
         case 21:
            return 1593;
         case 22:
            return 1594;
         case 23:
            return 1601;
         case 24:
            return 1602;
         case 25:
            return 1705;
         case 26:
            return 1711;
         case 27:
            return 1604;
         case 28:
            return 1605;
         case 29:
            return 1606;
         case 30:
            return 1608;
         case 31:
            return 1607;
         case 32:
            return 1740;
         case 33:
            return 1570;
         case 34:
            return 1548;
         case 35:
            return 1616;
         case 36:
            return 1614;
         case 37:
            return 1573;
         case 38:
            return 1569;
         case 41:
            return 1577;
         case 42:
            return 1728;
         case 43:
            return 1571;
         case 44:
            return 1572;
         case 45:
            return 1574;
         case 46:
            return 1611;
         case 47:
            return 1612;
         case 48:
            return 1613;
         case 50:
            return 32;
         case 52:
            return 1617;
         case 60:
            return 10;
         case 61:
            return 35;
         case 62:
            return 36;
         case 63:
            return 37;
         case 64:
            return 38;
         case 65:
            return 44;
         case 66:
            return 40;
         case 67:
            return 41;
         case 68:
            return 42;
         case 69:
            return 43;
         case 71:
            return 45;
         case 72:
            return 46;
         case 73:
            return 47;
         case 74:
            return 48;
         case 75:
            return 49;
         case 76:
            return 50;
         case 77:
            return 51;
         case 78:
            return 52;
         case 79:
            return 53;
         case 80:
            return 54;
         case 81:
            return 55;
         case 82:
            return 56;
         case 83:
            return 57;
         case 84:
            return 58;
         case 85:
            return 59;
         case 86:
            return 60;
         case 87:
            return 61;
         case 88:
            return 62;
         case 89:
            return 191;
         case 90:
            return 64;
         case 91:
            return 91;
         case 92:
            return 93;
         case 93:
            return 92;
         case 94:
            return 94;
         case 95:
            return 95;
         case 96:
            return 39;
         case 97:
            return 123;
         case 98:
            return 125;
         case 99:
            return 124;
         case 101:
            return 126;
         case 103:
            return 187;
         case 104:
            return 171;
         case 105:
            return 34;
         case 106:
            return 247;
         case 109:
            return 215;
         case 110:
            return 33;
         case 111:
            return 186;
         case 112:
            return 63;
         case 128:
            return 97;
         case 129:
            return 98;
         case 130:
            return 99;
         case 131:
            return 100;
         case 132:
            return 101;
         case 133:
            return 102;
         case 134:
            return 103;
         case 135:
            return 104;
         case 136:
            return 105;
         case 137:
            return 106;
         case 138:
            return 107;
         case 139:
            return 108;
         case 140:
            return 109;
         case 141:
            return 110;
         case 142:
            return 111;
         case 143:
            return 112;
         case 144:
            return 113;
         case 145:
            return 114;
         case 146:
            return 115;
         case 147:
            return 116;
         case 148:
            return 117;
         case 149:
            return 118;
         case 150:
            return 119;
         case 151:
            return 120;
         case 152:
            return 121;
         case 153:
            return 122;
         case 154:
            return 65;
         case 155:
            return 66;
         case 156:
            return 67;
         case 157:
            return 68;
         case 158:
            return 69;
         case 159:
            return 70;
         case 160:
            return 71;
         case 161:
            return 72;
         case 162:
            return 73;
         case 163:
            return 74;
         case 164:
            return 75;
         case 165:
            return 76;
         case 166:
            return 77;
         case 167:
            return 78;
         case 168:
            return 79;
         case 169:
            return 80;
         case 170:
            return 81;
         case 171:
            return 82;
         case 172:
            return 83;
         case 173:
            return 84;
         case 174:
            return 85;
         case 175:
            return 86;
         case 176:
            return 87;
         case 177:
            return 88;
         case 178:
            return 89;
         case 179:
            return 90;
         case 180:
            return 48;
         case 181:
            return 49;
         case 182:
            return 50;
         case 183:
            return 51;
         case 184:
            return 52;
         case 185:
            return 53;
         case 186:
            return 54;
         case 187:
            return 55;
         case 188:
            return 56;
         case 189:
            return 57;
         case 190:
            return 46;
         case 191:
            return 45;
         case 192:
            return 95;
         case 193:
            return 47;
         case 194:
            return 92;
         case 195:
            return 64;
         case 196:
            return 40;
         case 197:
            return 41;
         case 198:
            return 62;
         case 199:
            return 60;
         case 200:
            return 43;
         case 201:
            return 39;
         case 202:
            return 58;
         case 203:
            return 36;
         case 204:
            return 59;
         case 205:
            return 38;
         case 206:
            return 37;
         case 207:
            return 35;
         case 208:
            return 33;
         case 209:
            return 63;
         case 210:
            return 61;
         case 211:
            return 126;
         case 212:
            return 95;
         case 213:
            return 42;
         case 214:
            return 59;
         case 215:
            return 91;
         case 216:
            return 93;
         case 217:
            return 94;
         case 218:
            return 123;
         case 219:
            return 125;
         case 220:
            return 124;
         case 225:
            return 32;
         case 226:
            return 44;
         default:
            return '\u0000';
      }
   }

   private static byte charToCode(char c) {
      switch (c) {
         case '\n':
            return 60;
         case ' ':
            return 50;
         case '!':
            return 110;
         case '"':
            return 105;
         case '#':
            return 61;
         case '$':
            return 62;
         case '%':
            return 63;
         case '&':
            return 64;
         case '\'':
            return 96;
         case '(':
            return 66;
         case ')':
            return 67;
         case '*':
            return 68;
         case '+':
            return 69;
         case ',':
            return 65;
         case '-':
            return 71;
         case '.':
            return 72;
         case '/':
            return 73;
         case '0':
            return 74;
         case '1':
            return 75;
         case '2':
            return 76;
         case '3':
            return 77;
         case '4':
            return 78;
         case '5':
            return 79;
         case '6':
            return 80;
         case '7':
            return 81;
         case '8':
            return 82;
         case '9':
            return 83;
         case ':':
            return 84;
         case ';':
            return 85;
         case '<':
            return 86;
         case '=':
            return 87;
         case '>':
            return 88;
         case '?':
            return 112;
         case '@':
            return 90;
         case 'A':
            return -102;
         case 'B':
            return -101;
         case 'C':
            return -100;
         case 'D':
            return -99;
         case 'E':
            return -98;
         case 'F':
            return -97;
         case 'G':
            return -96;
         case 'H':
            return -95;
         case 'I':
            return -94;
         case 'J':
            return -93;
         case 'K':
            return -92;
         case 'L':
            return -91;
         case 'M':
            return -90;
         case 'N':
            return -89;
         case 'O':
            return -88;
         case 'P':
            return -87;
         case 'Q':
            return -86;
         case 'R':
            return -85;
         case 'S':
            return -84;
         case 'T':
            return -83;
         case 'U':
            return -82;
         case 'V':
            return -81;
         case 'W':
            return -80;
         case 'X':
            return -79;
         case 'Y':
            return -78;
         case 'Z':
            return -77;
         case '[':
            return 91;
         case '\\':
            return 93;
         case ']':
            return 92;
         case '^':
            return 94;
         case '_':
            return 95;
         case 'a':
            return -128;
         case 'b':
            return -127;
         case 'c':
            return -126;
         case 'd':
            return -125;
         case 'e':
            return -124;
         case 'f':
            return -123;
         case 'g':
            return -122;
         case 'h':
            return -121;
         case 'i':
            return -120;
         case 'j':
            return -119;
         case 'k':
            return -118;
         case 'l':
            return -117;
         case 'm':
            return -116;
         case 'n':
            return -115;
         case 'o':
            return -114;
         case 'p':
            return -113;
         case 'q':
            return -112;
         case 'r':
            return -111;
         case 's':
            return -110;
         case 't':
            return -109;
         case 'u':
            return -108;
         case 'v':
            return -107;
         case 'w':
            return -106;
         case 'x':
            return -105;
         case 'y':
            return -104;
         case 'z':
            return -103;
         case '{':
            return 97;
         case '|':
            return 99;
         case '}':
            return 98;
         case '~':
            return 101;
         case '\u00ab':
            return 104;
         case '\u00ba':
            return 111;
         case '\u00bb':
            return 103;
         case '\u00d7':
            return 109;
         case '\u00f7':
            return 106;
         case '\u060c':
            return 34;
         case '\u061f':
            return 89;
         case '\u0621':
            return 38;
         case '\u0622':
            return 33;
         case '\u0623':
            return 43;
         case '\u0624':
            return 44;
         case '\u0625':
            return 37;
         case '\u0626':
            return 45;
         case '\u0627':
            return 1;
         case '\u0628':
            return 2;
         case '\u0629':
            return 41;
         case '\u062a':
            return 4;
         case '\u062b':
            return 5;
         case '\u062c':
            return 6;
         case '\u062d':
            return 8;
         case '\u062e':
            return 9;
         case '\u062f':
            return 10;
         case '\u0630':
            return 11;
         case '\u0631':
            return 12;
         case '\u0632':
            return 13;
         case '\u0633':
            return 15;
         case '\u0634':
            return 16;
         case '\u0635':
            return 17;
         case '\u0636':
            return 18;
         case '\u0637':
            return 19;
         case '\u0638':
            return 20;
         case '\u0639':
            return 21;
         case '\u063a':
            return 22;
         case '\u0641':
            return 23;
         case '\u0642':
            return 24;
         case '\u0643':
            return 25;
         case '\u0644':
            return 27;
         case '\u0645':
            return 28;
         case '\u0646':
            return 29;
         case '\u0647':
            return 31;
         case '\u0648':
            return 30;
         case '\u064a':
            return 32;
         case '\u064b':
            return 46;
         case '\u064c':
            return 47;
         case '\u064d':
            return 48;
         case '\u064e':
            return 49;
         case '\u064f':
            return 54;
         case '\u0650':
            return 51;
         case '\u0651':
            return 52;
         case '\u0652':
            return 53;
         case '\u067e':
            return 3;
         case '\u0686':
            return 7;
         case '\u0698':
            return 14;
         case '\u06a9':
            return 25;
         case '\u06af':
            return 26;
         case '\u06c0':
            return 42;
         case '\u06cc':
            return 32;
         default:
            byte code = (byte) c;
            return (byte) (code + 26);
      }
   }

   private static int swapGlyphForm(int glyph) {
      switch (glyph) {
         case 34:
            return 226;
         case 50:
            return -31;
         case 61:
            return 207;
         case 62:
            return 203;
         case 63:
            return 206;
         case 64:
            return 205;
         case 65:
            return 50;
         case 66:
            return 196;
         case 67:
            return 197;
         case 68:
            return 213;
         case 69:
            return 200;
         case 70:
            return 50;
         case 71:
            return 191;
         case 72:
            return 190;
         case 73:
            return 193;
         case 74:
            return 180;
         case 75:
            return 181;
         case 76:
            return 182;
         case 77:
            return 183;
         case 78:
            return 184;
         case 79:
            return 185;
         case 80:
            return 186;
         case 81:
            return 187;
         case 82:
            return 188;
         case 83:
            return 189;
         case 84:
            return 202;
         case 85:
            return 214;
         case 86:
            return 199;
         case 87:
            return 210;
         case 88:
            return 198;
         case 89:
            return 209;
         case 90:
            return 195;
         case 91:
            return 215;
         case 92:
            return 216;
         case 93:
            return 201;
         case 94:
            return 217;
         case 95:
            return 192;
         case 96:
            return 194;
         case 97:
            return 218;
         case 98:
            return 219;
         case 99:
            return 220;
         default:
            return glyph;
      }
   }

   public final int measureTextWidth(String text) {
      byte[] buf = this.encodeText(text);
      int w = this.measureBytesSimple(buf, 0, buf.length);
      this.graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
      return w;
   }

   public final int drawTextAligned(Graphics g, String text, int x, int y, int maxWidth) {
      try {
         this.resetClip();
         this.setGraphics(g);
         byte[] buf = this.encodeText(text);
         int textW = this.measureWidth(buf, buf.length);
         int rightBound = x + (maxWidth - textW) / 2 + textW;
         if (textW > maxWidth) {
            rightBound = x + maxWidth;
         }

         this.setPosition(x, rightBound, y);
         this.bottomLimit = y + this.lineHeight + 1;
         this.measureByteRange(buf, 0, buf.length);
         return rightBound;
      } catch (Exception e) {
         return 0;
      }
   }

   public final int drawBytesAligned(Graphics g, byte[] codes, int x, int y, int maxWidth) {
      this.setGraphics(g);
      int textW = this.measureWidth(codes, codes.length);
      int rightBound = x + (maxWidth - textW) / 2 + textW;
      if (textW > maxWidth) {
         rightBound = x + maxWidth;
      }

      this.setPosition(x, rightBound, y);
      this.bottomLimit = y + this.lineHeight + 1;
      this.measureByteRange(codes, 0, codes.length);
      return rightBound;
   }

   public final int measureCodes(int[] codes, int start, int count) {
      int advZero = 1000;
      if (codes[0] < 0) {
         if (this.graphics != null) {
            this.graphics.setFont(this.getFont());
         }

         byte[] reordered = new byte[start];
         byte[] prefix = new byte[count];

         for (int i = 0; i < start; i++) {
            reordered[i] = (byte) codes[i];
            if (i < count) {
               prefix[i] = (byte) codes[i];
            }
         }

         String prefixText = this.decodeBytes(prefix);
         String fullText = this.decodeBytes(reordered);
         char[] charArr = fullText.toCharArray();
         char[] prefixArr = prefixText.toCharArray();
         return 1000 - this.getFont().charsWidth(charArr, 0, start) + this.getFont().charsWidth(prefixArr, 0, count);
      } else if (codes[0] < 128) {
         if (start == 1 && codes[0] < 84 && codes[0] > 73) {
            return 1000 - this.digitWidths[codes[0] - 74];
         }

         int firstWidth = this.glyphWidths[codes[0]][0];
         if (start == 1) {
            return 1000 - firstWidth;
         }

         int prevJoiner = 0;
         int markerPos = start;
         int markerCount = 0;

         for (int i = 0; i < start; i++) {
            if ((codes[i] <= 45 || codes[i] >= 60) && codes[i] != 38) {
               if (codes[i] == 100) {
                  this.markPositions[markerCount] = markerPos;
                  if (this.markPositions[markerCount] >= 0) {
                     markerCount++;
                  }
               } else {
                  markerPos = i;
               }
            }
         }

         if (codes[0] > 73 && codes[0] < 84) {
            int digitWidth = 0;

            for (int i = 0; i < start; i++) {
               if (codes[i] >= 74 && codes[i] <= 83) {
                  digitWidth += this.digitWidths[codes[i] - 74];
               } else if (codes[i] < 74) {
                  digitWidth += this.glyphWidths[codes[i]][0];
               } else if (this.graphics != null) {
                  digitWidth += this.getFont().charWidth((char) (normalizeGlyph(codes[i]) - 26));
               }
            }

            int counter = 1000 - digitWidth;
            int digitCounter = 0;

            for (int i = 0; i < start; i++) {
               if (count <= i) {
                  return counter - digitWidth + digitCounter;
               }

               if (codes[i] >= 74 && codes[i] <= 83) {
                  digitCounter += this.digitWidths[codes[i] - 74];
               }
            }

            return counter - digitWidth;
         }

         for (int i = 0; i < start; i++) {
            if (count <= i) {
               return advZero;
            }

            if (codes[i] < 0) {
               codes[i] = 50;
            }

            int joinClass;
            if (i == 0) {
               joinClass = 2;
            } else if (i == start - 1) {
               joinClass = 1;
            } else {
               joinClass = 3;
            }

            if (i > 0 && !this.joinable[codes[prevJoiner]]) {
               joinClass = 2;
            }

            if (markerPos != 0) {
               if (i == markerPos && i > 0 && !this.joinable[codes[prevJoiner]]) {
                  joinClass = 0;
               }

               if (i == markerPos && i > 0 && this.joinable[codes[prevJoiner]]) {
                  joinClass = 1;
               }
            } else {
               joinClass = 0;
            }

            for (int k = 0; k < markerCount; k++) {
               if (this.markPositions[k] == i) {
                  if (joinClass == 3) {
                     joinClass = 1;
                  } else if (joinClass == 2) {
                     joinClass = 0;
                  }
               }
            }

            if (codes[i] < 46 || codes[i] > 59) {
               prevJoiner = i;
               advZero -= this.glyphWidths[codes[i]][joinClass];
            }
         }

         return advZero;
      } else {
         return 0;
      }
   }

   public final int[] stripSpaces(int[] codes, int count) {
      this.glyphCount = count;

      while (codes[0] == 50) {
         for (int i = 0; i < codes.length - 1; i++) {
            codes[i] = codes[i + 1];
         }

         this.glyphCount--;
      }

      while (codes[this.glyphCount - 1] == 50) {
         this.glyphCount--;
      }

      return codes;
   }

   private static boolean hasNegativeCode(int[] codes, int count) {
      for (int i = 0; i < count; i++) {
         if (codes[i] < 0) {
            return true;
         }
      }

      return false;
   }

   private Font getFont() {
      if (this.cachedFont == null) {
         Font f = Font.getFont(0, 0, 16);

         try {
            if (f.getHeight() > this.lineHeight) {
               f = Font.getFont(0, 0, 0);
            }

            if (f.getHeight() > this.lineHeight) {
               f = Font.getFont(0, 0, 8);
            }
         } catch (Exception e) {
         }

         this.cachedFont = f;
      }

      return this.cachedFont;
   }

   public final int layoutStreamRegion(ChunkedReader data, boolean preMeasure, int startX, int startY, int rangeStart, int rangeEnd, int highlightStart, int highlightEnd) {
      return this.layoutStreamFull(data, preMeasure, startX, startY, rangeStart, rangeEnd, highlightStart, highlightEnd, false);
   }

   public final int layoutStreamFull(ChunkedReader data, boolean preMeasure, int startX, int startY, int rangeStart, int rangeEnd, int highlightStart, int highlightEnd, boolean isIncCount) {
      for (int i = 0; i < 100; i++) {
         this.lineStarts[i] = -100;
      }

      int savedClipWidth = 0;
      int savedClipHeight = 0;
      int savedClipX = 0;
      int savedClipY = 0;
      if (!preMeasure && this.graphics != null) {
         savedClipWidth = this.graphics.getClipWidth();
         savedClipHeight = this.graphics.getClipHeight();
         savedClipX = this.graphics.getClipX();
         savedClipY = this.graphics.getClipY();
      }

      try {
         this.overflowed = false;
         segmentCount = 0;
         int x = startX;
         if (startX < 0) {
            x = this.rightEdge;
            startX = this.rightEdge;
         }

         int yPos = startY;
         if (startY < 0) {
            yPos = this.topY;
         }

         int workBufLen = 0;
         int totalHeight = this.lineHeight;
         int lastCategory = 0;
         boolean isRange = false;
         if (highlightStart == 1 && data.getLength() == 1 & highlightEnd == 1) {
            isRange = true;
         }

         if (rangeEnd == 0) {
            rangeEnd = data.getLength();
         }

         this.consumedCount = rangeStart;
         data.seek(rangeStart);
         int lastSpacePos = -1;
         String lastChar = "";
         String lastWord = "";
         boolean atLineStart = true;
         this.lineCount = 0;
         int lineRight = startX;
         boolean hasPendingWord = false;

         for (int i = 0; i < 10; i++) {
            this.lineStarts[i] = rangeEnd;
         }

         for (int i = rangeStart; i <= rangeEnd; i++) {
            byte code;
            if ((code = data.readByte()) == 0) {
               this.consumedCount = rangeEnd;
               this.lineStarts[this.lineCount] = rangeEnd;
               return totalHeight;
            }

            if (!isIncCount) {
               // a line that starts with Latin text is measured with the system font
               if (atLineStart && code != 60) {
                  if (!isTextCode(code)) {
                     atLineStart = false;
                     lastChar = "";
                  } else {
                     hasPendingWord = true;
                     lastCategory = 2;
                     if (code == 50) {
                        lastSpacePos = data.bytesRead;
                     }

                     lastWord = lastChar = lastChar + mapCodeToCharFull(swapGlyphForm(AppUtil.toUnsigned(code)));
                     if (this.getFont().stringWidth(lastChar) <= lineRight - this.leftMargin || lastSpacePos == -1) {
                        this.consumedCount = i;
                        continue;
                     }

                     if (lastSpacePos != -1) {
                        i = lastSpacePos - 1;
                        data.seek(lastSpacePos);
                     }

                     code = 60;
                     lastCategory = 0;
                     hasPendingWord = false;
                  }
               }

               lastSpacePos = -1;
               if (hasPendingWord) {
                  hasPendingWord = false;
                  if (!lastWord.trim().equals("")) {
                     x = lineRight - this.getFont().stringWidth(lastWord.trim()) - this.spaceAdvance;
                  }
               }
            }

            lineRight = this.rightEdge;
            int prevCat = lastCategory;
            lastCategory = this.codeCategory(code);
            if (isBreakableGlyph(code)) {
               if (prevCat == 2 && hasNegativeCode(this.wordBuffer, workBufLen)) {
                  int nextCode;
                  if (isBreakCode(nextCode = this.peekCodeAfter(data, rangeEnd))) {
                     code = (byte) swapGlyphForm(code);
                     lastCategory = 2;
                  }
               } else {
                  lastCategory = 2;
               }
            }

            if (code != 50 && code != 0 && code != 60) {
               if (lastCategory != prevCat && prevCat != 0) {
                  segmentCount++;
                  int w = this.measureIntCodes(this.wordBuffer, workBufLen);
                  if (x - w < this.leftMargin) {
                     x = this.rightEdge;
                     yPos += this.lineHeight + this.lineGap;
                     totalHeight += this.lineHeight + this.lineGap;
                     this.lineStarts[this.lineCount] = i - workBufLen;
                     this.lineCount++;
                     atLineStart = true;
                     lastChar = "";
                  }

                  if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                     this.overflowed = true;
                     totalHeight -= this.lineHeight + this.lineGap;
                     workBufLen = 0;
                     break;
                  }

                  if (workBufLen != 0) {
                     if (preMeasure) {
                        x -= w;
                     } else {
                        x = this.renderRun(x, yPos, this.wordBuffer, workBufLen, !preMeasure, isRange);
                     }

                     this.consumedCount = i;
                     if (code == 50) {
                        x -= this.spaceAdvance;
                     }
                  } else if (code == 50) {
                     x -= this.spaceAdvance;
                  }

                  workBufLen = 0;
                  if (code == 60) {
                     x = this.rightEdge;
                     yPos += this.lineHeight + this.lineGap;
                     totalHeight += this.lineHeight + this.lineGap;
                     this.lineStarts[this.lineCount] = i + 1;
                     this.lineCount++;
                     atLineStart = true;
                     lastChar = "";
                     if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                        this.consumedCount++;
                        totalHeight -= this.lineHeight + this.lineGap;
                        this.overflowed = true;
                        break;
                     }
                  }

                  if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                     totalHeight -= this.lineHeight + this.lineGap;
                     this.overflowed = true;
                     break;
                  }
               }

               this.wordBuffer[workBufLen] = code;
               this.wordBuffer[workBufLen] = keepCode(this.wordBuffer[workBufLen]);
               if (highlightStart <= i && i <= highlightEnd) {
                  isRange = true;
               } else {
                  isRange = false;
               }

               if (i == 0 && highlightStart == 0 && highlightEnd == 0) {
                  isRange = false;
               }

               if (this.wordBuffer[workBufLen] == 66) {
                  this.wordBuffer[workBufLen] = 67;
               } else if (this.wordBuffer[workBufLen] == 67) {
                  this.wordBuffer[workBufLen] = 66;
               }

               if (this.wordBuffer[workBufLen] == 97) {
                  this.wordBuffer[workBufLen] = 98;
               } else if (this.wordBuffer[workBufLen] == 98) {
                  this.wordBuffer[workBufLen] = 97;
               }

               if (workBufLen >= 23) {
                  workBufLen = 23;
               }

               workBufLen++;
            } else {
               segmentCount++;
               int w = this.measureIntCodes(this.wordBuffer, workBufLen);
               if (x - w < this.leftMargin) {
                  x = this.rightEdge;
                  yPos += this.lineHeight + this.lineGap;
                  totalHeight += this.lineHeight + this.lineGap;
                  this.lineStarts[this.lineCount] = i - workBufLen;
                  this.lineCount++;
                  atLineStart = true;
                  lastChar = "";
               }

               if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                  this.overflowed = true;
                  totalHeight -= this.lineHeight + this.lineGap;
                  workBufLen = 0;
                  break;
               }

               if (workBufLen != 0) {
                  if (preMeasure) {
                     x = x - w - this.spaceAdvance;
                  } else {
                     x = this.renderRun(x, yPos, this.wordBuffer, workBufLen, !preMeasure, isRange) - this.spaceAdvance;
                  }

                  this.consumedCount = i;
               } else if (code == 50) {
                  x -= this.spaceAdvance;
               }

               workBufLen = 0;
               if (code == 60) {
                  x = this.rightEdge;
                  yPos += this.lineHeight + this.lineGap;
                  totalHeight += this.lineHeight + this.lineGap;
                  this.lineStarts[this.lineCount] = i + 1;
                  this.lineCount++;
                  atLineStart = true;
                  lastChar = "";
                  this.consumedCount = i;
                  if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                     this.consumedCount++;
                     totalHeight -= this.lineHeight + this.lineGap;
                     this.overflowed = true;
                     break;
                  }
               }

               if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
                  totalHeight -= this.lineHeight + this.lineGap;
                  this.overflowed = true;
                  break;
               }

               if (code == 0) {
                  break;
               }

               if (code == 50) {
                  lastCategory = 0;
               }
            }
         }

         if (workBufLen != 0) {
            segmentCount++;
            if (x - this.measureIntCodes(this.wordBuffer, workBufLen) < this.leftMargin) {
               x = this.rightEdge;
               yPos += this.lineHeight + this.lineGap;
               totalHeight += this.lineHeight + this.lineGap;
            }

            if (this.bottomLimit != 0 && yPos + this.lineHeight >= this.bottomLimit) {
               totalHeight -= this.lineHeight + this.lineGap;
               this.overflowed = true;
               return totalHeight;
            }

            if (workBufLen != 0) {
               if (!preMeasure) {
                  this.renderRun(x, yPos, this.wordBuffer, workBufLen, !preMeasure, isRange);
               }

               this.consumedCount = this.consumedCount + workBufLen + 1;
               this.lineStarts[this.lineCount] = this.consumedCount + workBufLen;
               this.lineCount++;
            }
         }

         return totalHeight;
      } finally {
         if (!preMeasure && this.graphics != null) {
            this.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
         }
      }
   }

   private int peekCodeAfter(ChunkedReader data, int limit) {
      int savedPos = data.bytesRead;

      while (data.bytesRead <= limit) {
         int code;
         if (!isBreakableGlyph((byte) (code = data.readUnsignedByte())) || code >= 74 && code <= 83) {
            data.seek(savedPos);
            return code;
         }
      }

      data.seek(savedPos);
      return 0;
   }

   private int nextCodeInRange(byte[] codes, int from, int to) {
      while (from <= to) {
         if (from >= codes.length) {
            return 0;
         }

         int unsigned = codes[from];
         from++;
         if (isBreakableGlyph((byte) unsigned) && (unsigned < 74 || unsigned > 83)) {
            continue;
         }

         if (unsigned < 0) {
            unsigned += 256;
         }

         return unsigned;
      }

      return 0;
   }

   private static boolean isBreakCode(int unsigned) {
      return unsigned >= 74 && unsigned <= 83 ? true : (unsigned <= 128 ? (unsigned == 60 ? true : unsigned == 0) : true);
   }

   private static boolean isTextCode(byte code) {
      return code < 0 ? true : code >= 50 || code == 34;
   }

   private int codeCategory(int unsigned) {
      int category;
      if (unsigned < 0) {
         category = 2;
      } else if (unsigned > 73 && unsigned < 84 || isNonJoiningGlyph((byte) unsigned)) {
         category = 2;
      } else if (isConnectingGlyph((byte) unsigned)) {
         category = 8;
      } else if (unsigned < 150 && unsigned > 0) {
         category = 1;
      } else {
         category = 3;
      }

      return category;
   }

   public final int layoutStreamSimple(ChunkedReader data, int rangeStart, int rangeEnd, int startX, int yPos) {
      return this.layoutStreamWithLines(data, rangeStart, rangeEnd, startX, yPos, false);
   }

   private static void clampSignedCodes(int[] codes, int count) {
      boolean needsCorrection = false;

      for (int i = 0; i < count; i++) {
         if ((codes[i] < 0 || codes[i] > 128) && codes[i] < 0) {
            needsCorrection = true;
         }
      }

      if (!needsCorrection) {
         return;
      }

      if (needsCorrection) {
         for (int i = 0; i < count; i++) {
            if (codes[i] > 128) {
               codes[i] -= 256;
            }
         }
      }
   }

   public final int layoutStreamWithLines(ChunkedReader data, int rangeStart, int rangeEnd, int startX, int yPos, boolean isIncCount) {
      try {
         for (int i = 0; i < 50; i++) {
            this.segmentCounts[i] = 0;
            this.lineWidths[i] = 0;
            this.lineBreaks[i] = 0;
            this.lineEndsWithBreak[i] = false;

            for (int k = 0; k < 50; k++) {
               this.segmentLengths[i][k] = 0;
               this.segmentStarts[i][k] = 0;
            }
         }

         for (int i = 0; i < 100; i++) {
            this.lineStarts[i] = rangeEnd;
         }

         segmentCount = 0;
         int segmentIndex = 0;
         int x = this.rightEdge;
         int y = this.topY;
         int workBufLen = 0;
         int wordWidth = 0;
         int from = rangeStart;
         int to = rangeEnd;
         if (from == to) {
            from = 0;
            to = data.getLength();
         }

         int lineIndex = 1;
         this.lineBreaks[1] = from;
         int textHeight = 0;
         int lastCategory = 0;
         int prevCategory = 0;
         int lastSpacePos = -1;
         data.seek(from);
         String lastChar = "";
         String lastWord = "";
         this.lineCount = 0;
         boolean atLineStart = true;
         boolean hasPendingWord = false;
         int pos = from;

         while (pos < to) {
            byte code;
            if ((code = data.readByte()) != 0) {
               scan: {
                  // a line that starts with Latin text is measured with the system font
                  if (atLineStart && code != 60) {
                     if (!isTextCode(code)) {
                        lastChar = "";
                     } else {
                        hasPendingWord = true;
                        lastCategory = 2;
                        if (code == 50) {
                           lastSpacePos = data.bytesRead;
                        }

                        lastWord = lastChar = lastChar + mapCodeToCharFull(swapGlyphForm(AppUtil.toUnsigned(code)));
                        if (this.getFont().stringWidth(lastChar) <= this.rightEdge - this.leftMargin || lastSpacePos == -1) {
                           break scan;
                        }

                        if (lastSpacePos != -1) {
                           pos = lastSpacePos - 1;
                           data.seek(lastSpacePos);
                        }

                        code = 60;
                        prevCategory = 2;
                        lastCategory = 0;
                        hasPendingWord = false;
                     }
                  }

                  lastSpacePos = -1;
                  if (hasPendingWord) {
                     hasPendingWord = false;
                     if (!lastWord.trim().equals("")) {
                        byte[] encoded;
                        if ((workBufLen = (encoded = this.encodeText(lastWord)).length) > 50) {
                           workBufLen = 50;
                        }

                        for (int k = 0; k < workBufLen; k++) {
                           this.wordBuffer[k] = encoded[k];
                        }

                        prevCategory = 2;
                        lastCategory = 2;
                     }
                  }

                  atLineStart = false;
                  if (lastCategory != 5 || code != 50) {
                     prevCategory = lastCategory;
                  }

                  lastCategory = this.codeCategory(code);
                  if (isBreakableGlyph(code)) {
                     if (prevCategory == 2 && hasNegativeCode(this.wordBuffer, workBufLen) || prevCategory == 0) {
                        int nextCode;
                        if (isBreakCode(nextCode = this.peekCodeAfter(data, rangeEnd))) {
                           code = (byte) swapGlyphForm(code);
                           lastCategory = 2;
                        }
                     } else if (prevCategory == 2 || prevCategory == 0) {
                        lastCategory = 2;
                     }
                  }

                  if (code != 50 && code != 0 && code != 60 || lastCategory == 5) {
                     if (lastCategory != prevCategory && prevCategory != 0) {
                        segmentCount++;
                        clampSignedCodes(this.wordBuffer, workBufLen);
                        wordWidth = this.measureIntCodes(this.wordBuffer, workBufLen);
                        int flushedLen = workBufLen;
                        prevCategory = 0;
                        if (x - wordWidth < this.leftMargin) {
                           x = this.rightEdge;
                           y += this.lineHeight + this.lineGap;
                           textHeight += this.lineHeight;
                           lineIndex++;
                           this.lineBreaks[lineIndex] = pos - workBufLen;
                           this.lineStarts[this.lineCount] = pos - workBufLen;
                           this.consumedCount = pos - workBufLen;
                           this.lineCount++;
                           segmentIndex = 0;
                        }

                        if (this.bottomLimit != 0 && y + this.lineHeight >= this.bottomLimit) {
                           this.consumedCount = pos - flushedLen;
                           workBufLen = 0;
                           break;
                        }

                        if (workBufLen != 0) {
                           x -= wordWidth;
                           if (code == 50) {
                              x -= this.spaceAdvance;
                           }
                        } else if (code == 50) {
                           x -= this.spaceAdvance;
                        }

                        if (workBufLen != 0) {
                           if (++segmentIndex == 50) {
                              x = this.rightEdge;
                              y += this.lineHeight + this.lineGap;
                              textHeight += this.lineHeight;
                              this.lineBreaks[lineIndex] = pos;
                              this.lineStarts[this.lineCount] = pos;
                              this.consumedCount = pos;
                              this.lineCount++;
                              segmentIndex = 0;
                           }

                           this.segmentStarts[lineIndex][segmentIndex] = pos - workBufLen;
                           this.segmentLengths[lineIndex][segmentIndex] = workBufLen;
                           this.lineWidths[lineIndex] += wordWidth;
                           this.segmentCounts[lineIndex]++;
                           workBufLen = 0;
                        }

                        if (code == 60) {
                           x = this.rightEdge;
                           y += this.lineHeight + this.lineGap;
                           textHeight += this.lineHeight;
                           this.lineEndsWithBreak[lineIndex] = true;
                           lineIndex++;
                           atLineStart = true;
                           lastChar = "";
                           this.lineBreaks[lineIndex] = pos + 1;
                           this.lineStarts[this.lineCount] = pos + 1;
                           this.consumedCount = pos + 1;
                           this.lineCount++;
                           segmentIndex = 0;
                        }

                        if (this.bottomLimit != 0 && y + this.lineHeight >= this.bottomLimit) {
                           this.consumedCount = pos - flushedLen;
                           break;
                        }
                     }

                     this.wordBuffer[workBufLen] = code;
                     this.wordBuffer[workBufLen] = keepCode(this.wordBuffer[workBufLen]);
                     if (workBufLen >= 99) {
                        workBufLen = 99;
                     }

                     workBufLen++;
                  } else {
                     segmentCount++;
                     clampSignedCodes(this.wordBuffer, workBufLen);
                     wordWidth = this.measureIntCodes(this.wordBuffer, workBufLen);
                     prevCategory = 0;
                     int flushedLen = workBufLen;
                     if (x - wordWidth < this.leftMargin) {
                        x = this.rightEdge;
                        y += this.lineHeight + this.lineGap;
                        textHeight += this.lineHeight;
                        lineIndex++;
                        this.lineBreaks[lineIndex] = pos - workBufLen;
                        this.lineStarts[this.lineCount] = pos - workBufLen;
                        this.consumedCount = pos - workBufLen;
                        this.lineCount++;
                        segmentIndex = 0;
                     }

                     if (this.bottomLimit != 0 && y + this.lineHeight >= this.bottomLimit) {
                        this.consumedCount = pos - flushedLen;
                        workBufLen = 0;
                        break;
                     }

                     if (workBufLen != 0) {
                        x = x - wordWidth - this.spaceAdvance;
                     } else if (code == 50) {
                        x -= this.spaceAdvance;
                     }

                     if (workBufLen != 0) {
                        segmentIndex++;
                        this.segmentStarts[lineIndex][segmentIndex] = pos - workBufLen;
                        this.segmentLengths[lineIndex][segmentIndex] = workBufLen;
                        this.segmentCounts[lineIndex]++;
                        this.lineWidths[lineIndex] += wordWidth;
                        workBufLen = 0;
                     }

                     if (code == 60) {
                        x = this.rightEdge;
                        y += this.lineHeight + this.lineGap;
                        textHeight += this.lineHeight;
                        this.lineEndsWithBreak[lineIndex] = true;
                        lineIndex++;
                        atLineStart = true;
                        lastChar = "";
                        this.lineBreaks[lineIndex] = pos + 1;
                        this.lineStarts[this.lineCount] = pos + 1;
                        this.consumedCount = pos + 1;
                        this.lineCount++;
                        segmentIndex = 0;
                     }

                     if (this.bottomLimit != 0 && y + this.lineHeight >= this.bottomLimit) {
                        this.consumedCount = pos - flushedLen;
                        break;
                     }

                     if (code == 0) {
                        break;
                     }

                     if (code == 50) {
                        lastCategory = 0;
                     }
                  }
               }

               pos++;
               continue;
            }

            this.consumedCount = to;
            this.lineStarts[this.lineCount] = to;
            this.consumedCount = to;
            this.lineCount++;
            break;
         }

         if (atLineStart) {
            this.consumedCount = pos;
         }

         if (workBufLen != 0) {
            segmentCount++;
            clampSignedCodes(this.wordBuffer, workBufLen);
            if (x - wordWidth < this.leftMargin) {
               y += this.lineHeight + this.lineGap;
               textHeight += this.lineHeight;
               lineIndex++;
               this.lineBreaks[lineIndex] = pos - workBufLen;
               this.lineStarts[this.lineCount] = this.consumedCount + workBufLen;
               this.consumedCount += workBufLen;
               this.lineCount++;
               segmentIndex = 0;
            }

            this.consumedCount = to;
            if (this.bottomLimit != 0 && y + this.lineHeight >= this.bottomLimit) {
               workBufLen = 0;
            }

            segmentIndex++;
            this.segmentStarts[lineIndex][segmentIndex] = pos - workBufLen;
            this.segmentLengths[lineIndex][segmentIndex] = workBufLen;
            int lastWidth = this.measureIntCodes(this.wordBuffer, workBufLen);
            this.lineWidths[lineIndex] += lastWidth;
            this.segmentCounts[lineIndex]++;
         }

         if (pos == to && isIncCount) {
            this.lineStarts[this.lineCount] = to;
            this.lineCount++;
         }

         this.lineEndsWithBreak[lineIndex] = true;
         this.lineBreaks[lineIndex + 1] = pos;
         if (isIncCount) {
            return textHeight;
         }

         int availableWidth = this.rightEdge - this.leftMargin;

         for (int row = 1; row <= lineIndex; row++) {
            int rowStart = this.lineBreaks[row];
            int rowEnd = this.lineBreaks[row + 1];
            int rowY = this.topY + (this.lineHeight + this.lineGap) * (row - 1);
            this.lineText = "";
            if (this.bottomLimit != 0 && rowY + this.lineHeight >= this.bottomLimit) {
               break;
            }

            int kind;
            boolean latinLine = (kind = this.checkLineKind(data, rowStart, rowEnd)) == 2;
            if (kind == 1) {
               try {
                  int prevPos = rowStart - 1;
                  data.seek(prevPos);
                  byte prev;
                  if (isDigitCode(prev = data.readByte())) {
                     prevPos--;
                     data.seek(prevPos);
                     prev = data.readByte();
                  }

                  if (isBreakableGlyph(prev)) {
                     latinLine = true;
                  } else {
                     latinLine = false;
                  }
               } catch (Exception e) {
                  latinLine = false;
               }
            }

            if (latinLine) {
               this.lineText = this.lineText.trim();
               if (!this.lineText.equals("") && !this.lineText.equals("\n")) {
                  this.graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
                  if (this.clipLeft + this.clipRight + this.clipTop + this.clipBottom != 0) {
                     this.graphics.clipRect(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
                  } else {
                     this.graphics.clipRect(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
                  }

                  this.graphics.setColor(0, 0, 0);
                  int textWidth = this.getFont().stringWidth(this.lineText);
                  this.graphics.setFont(this.getFont());
                  if (isRepeatedChar(this.lineText) && this.centerable) {
                     int indent = (this.rightEdge - this.leftMargin - textWidth) / 2;
                     int fontHeight = this.getFont().getHeight();
                     this.graphics.drawString(this.lineText, this.leftMargin + indent, rowY + (this.lineHeight - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
                  } else {
                     while (textWidth > this.rightEdge - this.leftMargin - 2) {
                        int previousWidth = textWidth;
                        this.lineText = this.splitLastWord(this.lineText);
                        this.remainder = this.pendingWord + this.remainder;
                        if ((textWidth = this.getFont().stringWidth(this.lineText)) == previousWidth) {
                           this.pendingWord = this.lineText.substring(this.lineText.length() - 1, this.lineText.length());
                           this.lineText = this.lineText.substring(0, this.lineText.length() - 1);
                           this.remainder = this.pendingWord + this.remainder;
                           textWidth = this.getFont().stringWidth(this.lineText);
                        }
                     }

                     if (this.graphics != null) {
                        this.graphics.setFont(this.getFont());
                     }

                     this.graphics.drawString(this.lineText, this.leftMargin + 2, rowY, Graphics.LEFT | Graphics.TOP);
                  }

                  if (!this.remainder.equals("") && row == lineIndex) {
                     lineIndex++;
                     this.lineBreaks[lineIndex] = this.leadingBreaks + this.lineBreaks[row] + this.lineText.length();
                     this.lineBreaks[lineIndex + 1] = to;
                  } else if (!this.remainder.equals("")) {
                     this.lineBreaks[row + 1] = this.lineBreaks[row + 1] - this.remainder.length();
                  }

                  this.graphics.clipRect(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
               }
            } else if (this.lineEndsWithBreak[row]) {
               int byteCount = 0;
               data.seek(rowStart);

               for (int p = rowStart; p < rowEnd; p++) {
                  byte b;
                  if ((b = data.readByte()) != 60) {
                     this.scratchBytes[byteCount] = b;
                     byteCount++;
                  }
               }

               this.scratchBytes[byteCount] = 0;
               int savedConsumed = this.consumedCount;
               int rowLength = rowEnd - rowStart;
               int savedBottom = this.bottomLimit;
               this.layoutBytesRegion(this.scratchBytes, false, this.rightEdge, rowY, 0, rowLength, startX - rowStart, yPos - rowStart);
               this.bottomLimit = savedBottom;
               this.consumedCount = savedConsumed;
            } else {
               // justified line: spread the free width over the gaps between segments
               int slack = availableWidth - this.lineWidths[row];
               int gapWidth;
               if (this.segmentCounts[row] > 1) {
                  gapWidth = slack / (this.segmentCounts[row] - 1);
               } else {
                  gapWidth = 3;
               }

               int extra = slack - gapWidth * (this.segmentCounts[row] - 1);
               int drawX = this.rightEdge;

               for (int k = 0; k < 100; k++) {
                  this.scratchCodes[k] = 0;
               }

               for (int seg = 1; seg <= this.segmentCounts[row]; seg++) {
                  int segStart = this.segmentStarts[row][seg];
                  data.seek(segStart);

                  for (int p = segStart; p < this.segmentStarts[row][seg] + this.segmentLengths[row][seg]; p++) {
                     this.scratchCodes[p - segStart] = keepCode(data.readByte());
                     if (this.scratchCodes[p - segStart] == 66) {
                        this.scratchCodes[p - segStart] = 67;
                     } else if (this.scratchCodes[p - segStart] == 67) {
                        this.scratchCodes[p - segStart] = 66;
                     }

                     if (this.scratchCodes[p - segStart] == 97) {
                        this.scratchCodes[p - segStart] = 98;
                     } else if (this.scratchCodes[p - segStart] == 98) {
                        this.scratchCodes[p - segStart] = 97;
                     }
                  }

                  this.drawHighlight(this.scratchCodes, this.segmentLengths[row][seg], -1, drawX, rowY);
                  int nextX;
                  if (segStart >= startX && segStart < yPos) {
                     if (this.secondaryImage == null) {
                        try {
                           this.secondaryImage = ImageLoader.loadImage("/R" + this.fontPath.substring(1));
                        } catch (Exception e) {
                        }
                     }

                     nextX = this.renderGlyphs(drawX, rowY, this.scratchCodes, this.segmentLengths[row][seg], true, this.secondaryImage);
                  } else {
                     nextX = this.renderRunSimple(drawX, rowY, this.scratchCodes, this.segmentLengths[row][seg], true);
                  }

                  drawX = nextX - gapWidth;
                  if (extra != 0) {
                     extra--;
                     drawX--;
                  }
               }
            }
         }

         if (this.consumedCount == 0) {
            this.consumedCount = pos;
         }

         return y - this.topY + this.lineHeight;
      } finally {
         if (this.lineCount - 1 > 0) {
            this.consumedCount = this.lineStarts[this.lineCount - 1];
         }
      }
   }

   private static boolean isRepeatedChar(String s) {
      try {
         String trimmed = s.trim();
         char first = trimmed.charAt(0);

         for (int i = 1; i < trimmed.length(); i++) {
            if (first != trimmed.charAt(i)) {
               return false;
            }
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private String splitLastWord(String s) {
      this.pendingWord = "";
      int len = s.length();

      for (int i = len - 1; i >= 0; i--) {
         if (s.charAt(i) == ' ') {
            this.pendingWord = this.pendingWord + " ";
            return s.substring(0, i);
         }

         this.pendingWord = s.charAt(i) + this.pendingWord;
      }

      this.pendingWord = "";
      return s;
   }

   private int checkLineKind(ChunkedReader data, int startPos, int endPos) {
      this.leadingBreaks = 0;
      this.remainder = "";
      this.centerable = true;
      data.seek(startPos);
      boolean single = false;
      if (endPos - startPos == 1) {
         single = true;
      }

      if (endPos - startPos == 2) {
         data.readUnsignedByte();
         if (data.readUnsignedByte() == 60) {
            single = true;
         }

         data.seek(startPos);
      }

      if (single) {
         int code;
         if (isDigitCode(code = data.readUnsignedByte())) {
            return 1;
         }

         if (code > 83 && code < 128) {
            return 1;
         }

         if (code < 74 && code > 60) {
            return 1;
         }

         data.seek(startPos);
      }

      boolean noLatinLetters = true;

      while (data.bytesRead < endPos) {
         int code;
         if ((code = data.readUnsignedByte()) > 128 || code > 73 && code < 84 || code == 72 || code == 84 || code == 105 || code == 66
                 || code == 85 || code == 110 || code == 103 || code == 104) {
            this.centerable = false;
         }

         if (code == 34) {
            code = 226;
         }

         if (code < 50) {
            return 0;
         }

         if (code > 128) {
            noLatinLetters = false;
         }

         this.lineText = this.lineText + mapCodeToCharFull(swapGlyphForm(code));
      }

      int length = this.lineText.length();
      String word = "";

      for (int i = 0; i < length; i++) {
         if (this.lineText.charAt(i) == '\n') {
            if (!word.equals("")) {
               this.remainder = this.lineText.substring(i, this.lineText.length());
               this.lineText = word;
               break;
            }

            this.leadingBreaks++;
         } else {
            word = word + this.lineText.charAt(i);
         }
      }

      if (noLatinLetters && !this.centerable) {
         return 0;
      } else {
         return 2;
      }
   }

   public static byte[] filterGlyphCodes(byte[] codes) {
      byte[] temp = new byte[codes.length];
      int counter = 0;

      for (int i = 0; i < codes.length; i++) {
         if (codes[i] == 36) {
            codes[i] = 1;
         }

         if (codes[i] == 105
                 || codes[i] == 95
                 || codes[i] == 71
                 || codes[i] == 68
                 || codes[i] <= 45
                 || codes[i] == 50
                 || codes[i] == 60
                 || codes[i] == 100
                 || codes[i] >= 74 && codes[i] <= 83
                 || codes[i] == 66
                 || codes[i] == 67
                 || codes[i] == 91
                 || codes[i] == 92
                 || codes[i] == 122
                 || codes[i] == 123
                 || codes[i] == 103
                 || codes[i] == 104
                 || codes[i] == 110
                 || codes[i] == 84) {
            if (codes[i] == 122) {
               temp[counter] = 66;
            } else if (codes[i] == 123) {
               temp[counter] = 67;
            } else if (codes[i] == 100) {
               temp[counter] = 50;
            } else {
               temp[counter] = codes[i];
            }

            counter++;
         }
      }

      byte[] result = new byte[counter];

      for (int i = 0; i < counter; i++) {
         result[i] = temp[i];
      }

      return result;
   }

   public final void resetClip() {
      this.clipLeft = 0;
      this.clipRight = 0;
      this.clipTop = 0;
      this.clipBottom = 0;
   }

   public final void clearGraphics() {
      this.graphics = null;
   }

   public void releaseImages() {
      this.fontImage = null;
      this.secondaryImage = null;
   }

   public final byte[] reorderDigits(byte[] codes) {
      String str = "";
      String text = this.decodeBytes(codes);
      String digitRun = "";

      for (int i = 0; i < text.length(); i++) {
         char c;
         if ((c = text.charAt(i)) >= '0' && c <= '9') {
            digitRun = c + digitRun;
         } else if (digitRun.equals("")) {
            str = str + c;
         } else {
            str = str + digitRun + c;
            digitRun = "";
         }
      }

      if (!digitRun.equals("")) {
         str = str + digitRun;
      }

      return this.encodeText(str);
   }

   public final int drawRunAligned(int cursorX, int yPos, int[] codes, int count, boolean stable, int gap) {
      if (count != 0 && codes[count - 1] == 50) {
         count--;
      }

      int runType;
      if (((runType = classifyCodes(codes, count)) & 4) != 0 && (runType & 1) == 0) {
         String text = this.decodeCodes(codes, count);
         char[] charArr = text.toCharArray();
         int w = this.getFont().charsWidth(charArr, 0, charArr.length);
         if (stable) {
            this.graphics.setClip(cursorX - w, yPos, w, this.getFont().getHeight());
            this.graphics.setColor(0, 0, 0);
            this.graphics.setFont(this.getFont());
            this.graphics.drawString(text, cursorX - w, yPos, Graphics.LEFT | Graphics.TOP);
         }

         return cursorX - w - gap;
      } else if (count == 0) {
         return cursorX;
      } else {
         if (this.fontImage == null) {
            try {
               this.fontImage = ImageLoader.loadImage(this.fontPath);
            } catch (Exception e) {
            }
         }

         return this.drawRunReversed(cursorX, yPos, codes, count, stable, this.fontImage) - gap;
      }
   }

   public final int drawRunReversed(int cursorX, int yPos, int[] codes, int count, boolean stable, Image img) {
      if (count == 0) {
         return cursorX;
      }

      if (codes[0] == 92 && codes[count - 1] == 91) {
         int tmp = codes[0];
         codes[0] = codes[count - 1];
         codes[count - 1] = tmp;
      }

      if (codes[0] == 91 && codes[count - 1] == 92) {
         int tmp = codes[0];
         codes[0] = codes[count - 1];
         codes[count - 1] = tmp;
      }

      int[] codeCopy = new int[count];

      for (int i = 0; i < count; i++) {
         codeCopy[i] = codes[i];
      }

      if (count == 1 && codeCopy[0] == 50) {
         return cursorX - (this.spaceAdvance + 2);
      }

      if (yPos + this.lineHeight < this.clipTop && stable) {
         stable = false;
      }

      int x = cursorX;
      int digitW;

      try {
         if (codeCopy[0] >= 150) {
            return 0;
         }

         if (stable && this.graphics != null) {
            this.graphics.setGrayScale(0);
         }

         if (count != 1 || codeCopy[0] >= 84 || codeCopy[0] <= 73) {
            int w = this.glyphWidths[codeCopy[0]][0];
            if (count != 1) {
               int prevJoiner = 0;
               int markerPos = count;
               int markerCount = 0;

               for (int i = 0; i < count; i++) {
                  if ((codeCopy[i] <= 45 || codeCopy[i] >= 60) && codeCopy[i] != 38) {
                     if (codeCopy[i] == 100) {
                        this.markPositions[markerCount] = markerPos;
                        if (this.markPositions[markerCount] >= 0) {
                           markerCount++;
                        }
                     } else {
                        markerPos = i;
                     }
                  }
               }

               if (!containsDigitCode(codeCopy, count)) {
                  for (int i = 0; i < count; i++) {
                     if (codeCopy[i] < 0) {
                        codeCopy[i] = 50;
                     }

                     int joinClass;
                     if (i == 0) {
                        joinClass = 2;
                     } else if (i == count - 1) {
                        joinClass = 1;
                     } else {
                        joinClass = 3;
                     }

                     if (i > 0 && !this.joinable[codeCopy[prevJoiner]]) {
                        joinClass = 2;
                     }

                     if (markerPos != 0) {
                        if (i == markerPos && i > 0 && !this.joinable[codeCopy[prevJoiner]]) {
                           joinClass = 0;
                        }

                        if (i == markerPos && i > 0 && this.joinable[codeCopy[prevJoiner]]) {
                           joinClass = 1;
                        }
                     } else {
                        joinClass = 0;
                     }

                     for (int k = 0; k < markerCount; k++) {
                        if (this.markPositions[k] == i) {
                           if (joinClass == 3) {
                              joinClass = 1;
                           } else if (joinClass == 2) {
                              joinClass = 0;
                           }
                        }
                     }

                     if (codeCopy[i] >= 46 && codeCopy[i] <= 59) {
                        if (stable) {
                           this.drawGlyphAligned(img, this.glyphOffsets[codeCopy[i]][1], this.glyphWidths[codeCopy[i]][1], x + this.glyphWidths[codeCopy[i]][1], yPos, true);
                        }
                     } else {
                        prevJoiner = i;
                        int glyphW = this.glyphWidths[codeCopy[i]][joinClass];
                        if (stable) {
                           this.drawGlyphAligned(img, this.glyphOffsets[codeCopy[i]][joinClass], this.glyphWidths[codeCopy[i]][joinClass], x, yPos, true);
                        }

                        x -= glyphW;
                     }
                  }

                  return x;
               }

               int[] processedCodes = this.stripSpaces(codeCopy, count);
               int visible = this.glyphCount;
               if (!isDigitCode(processedCodes[visible - 1]) && isDigitCode(processedCodes[0])) {
                  int tmp = processedCodes[visible - 1];

                  for (int i = visible - 1; i > 0; i--) {
                     processedCodes[i] = processedCodes[i - 1];
                  }

                  processedCodes[0] = tmp;
               }

               int runWidth = 0;

               for (int i = 0; i < visible; i++) {
                  if (processedCodes[i] >= 74 && processedCodes[i] <= 83) {
                     runWidth += this.digitWidths[processedCodes[i] - 74];
                  } else {
                     runWidth += this.glyphWidths[processedCodes[i]][0];
                  }
               }

               int counter = x - runWidth;

               for (int i = 0; i < visible; i++) {
                  if (processedCodes[i] >= 74 && processedCodes[i] <= 83) {
                     if (stable) {
                        this.drawGlyph(img, this.digitOffsets[processedCodes[i] - 74], this.digitWidths[processedCodes[i] - 74], counter, yPos);
                     }

                     counter += this.digitWidths[processedCodes[i] - 74];
                  } else {
                     if (stable) {
                        this.drawGlyphAligned(img, this.glyphOffsets[processedCodes[i]][0], this.glyphWidths[processedCodes[i]][0], counter + this.glyphWidths[processedCodes[i]][0], yPos, true);
                     }

                     counter += this.glyphWidths[processedCodes[i]][0];
                  }
               }

               return counter - runWidth;
            }

            if (stable) {
               if (codeCopy[0] > 45 && codeCopy[0] < 60) {
               }

               this.drawGlyphAligned(img, this.glyphOffsets[codeCopy[0]][0], this.glyphWidths[codeCopy[0]][0], x, yPos, true);
            }

            return x - w;
         }

         digitW = this.digitWidths[codeCopy[0] - 74];
         if (stable) {
            this.drawGlyph(img, this.digitOffsets[codeCopy[0] - 74], this.digitWidths[codeCopy[0] - 74], x - digitW, yPos);
         }
      } catch (Throwable e) {
         throw e;
      }

      return x - digitW;
   }

   public final int measureFitCount(ChunkedReader data, int rangeStart, int rangeEnd, int maxWidth) {
      this.totalWidth = 0;
      data.seek(rangeStart);
      int[] wordBuffer = new int[100];
      int usedWidth = 0;
      int workLen = 0;
      int lastBreakPos = 0;
      int lastCategory = 0;
      int prevCategory = 0;
      int bkLeftEdge = 0;
      int i = rangeStart;

      while (i < rangeEnd) {
         int code;
         int category;
         if ((category = classifyCode(code = data.readUnsignedByte())) != 8 && category != 0) {
            if (lastCategory == 4 && category != 1) {
               category = 4;
            }

            lastCategory = category;
         }

         if (prevCategory == 4 && lastCategory == 1) {
            char[] arr = this.decodeCodes(wordBuffer, workLen).toCharArray();
            int w = this.getFont().charsWidth(arr, 0, arr.length);
            usedWidth += w;
            this.totalWidth += w;
            workLen = 0;
         }

         if (prevCategory == 1 && category == 0 || lastCategory != prevCategory && workLen != 0) {
            int w = this.measureSegmentWidth(wordBuffer, workLen);
            if (workLen != 0) {
               usedWidth = usedWidth + w + this.spaceAdvance;
            }

            workLen = 0;
            if (usedWidth > maxWidth) {
               if (lastCategory == 4) {
                  return bkLeftEdge - rangeStart;
               }

               if (lastBreakPos - rangeStart > 0) {
                  return lastBreakPos - rangeStart;
               }

               return i - rangeStart;
            }

            if (usedWidth == maxWidth) {
               return i - rangeStart;
            }

            lastBreakPos = i;
            bkLeftEdge = i;
            this.totalWidth += w;
         }

         if (lastCategory == 4) {
            char[] arr = this.decodeCodes(wordBuffer, workLen).toCharArray();
            int w = this.getFont().charsWidth(arr, 0, arr.length);
            if (usedWidth + w > maxWidth) {
               return bkLeftEdge - rangeStart;
            }

            if (usedWidth + w == maxWidth) {
               return bkLeftEdge - rangeStart;
            }
         }

         if ((category == 8 || category == 0) && lastCategory == 4) {
            bkLeftEdge = i;
         }

         prevCategory = lastCategory;
         if (code != 60 && i != rangeEnd) {
            if (lastCategory != 0 && (code != 50 || lastCategory == 4) || i == rangeStart || 0 == workLen) {
               wordBuffer[workLen] = code;
               workLen++;
            } else {
               int w = this.measureSegmentWidth(wordBuffer, workLen);
               usedWidth += w;
               if (workLen != 0) {
                  usedWidth += this.spaceAdvance;
               }

               workLen = 0;
               if (usedWidth > maxWidth) {
                  return lastBreakPos - rangeStart;
               }

               if (usedWidth == maxWidth) {
                  return i - rangeStart;
               }

               lastBreakPos = i;
               this.totalWidth += w;
            }

            i++;
            continue;
         }

         if (lastCategory != 4) {
            int w = this.measureSegmentWidth(wordBuffer, workLen);
            int newWidth = usedWidth + w;
            if (workLen != 0) {
               newWidth += this.spaceAdvance;
            }

            if (newWidth > maxWidth) {
               return lastBreakPos - rangeStart;
            }

            if (newWidth == maxWidth) {
               return i - rangeStart + 1;
            }

            this.totalWidth += w;
         } else {
            char[] arr = this.decodeCodes(wordBuffer, workLen).toCharArray();
            int w = this.getFont().charsWidth(arr, 0, arr.length);
            int newWidth = usedWidth + w;
            if (workLen != 0) {
               newWidth += this.spaceAdvance;
            }

            if (newWidth > maxWidth) {
               return bkLeftEdge - rangeStart;
            }

            if (newWidth == maxWidth) {
               return i - rangeStart + 1;
            }

            this.totalWidth += w;
         }

         return i - rangeStart + 1;
      }

      if (workLen != 0) {
         int w = this.measureSegmentWidth(wordBuffer, workLen);
         int newWidth = usedWidth + w;
         if (workLen != 0) {
            newWidth += this.spaceAdvance;
         }

         if (newWidth > maxWidth) {
            return lastBreakPos - rangeStart;
         }

         this.totalWidth += w;
      }

      return rangeEnd - rangeStart;
   }

   private int measureSegmentWidth(int[] segCodes, int segLen) {
      while (segLen != 0 && segCodes[segLen - 1] == 50) {
         segLen--;
      }

      int runType;
      if ((runType = classifyCodes(segCodes, segLen)) != 0 && runType != 1 && runType != 2) {
         if (runType != 4 && runType != 12) {
            return 0;
         }

         String str = this.decodeCodes(segCodes, segLen);
         return this.getFont().stringWidth(str);
      }

      return this.measureIntCodes(segCodes, segLen);
   }

   private static int classifyCodes(int[] segCodes, int segLen) {
      boolean hasLatin = false;
      boolean hasArabic = false;
      boolean hasDigit = false;
      boolean hasSpace = false;

      for (int i = 0; i < segLen; i++) {
         if (segCodes[i] >= 128) {
            hasLatin = true;
         } else if (segCodes[i] >= 74 && segCodes[i] <= 83) {
            hasDigit = true;
         } else if (segCodes[i] == 50) {
            hasSpace = true;
         } else if (segCodes[i] <= 45 && segCodes[i] != 34) {
            hasArabic = true;
         }
      }

      int result = 0;
      if (hasArabic) {
         result = 1;
      }

      if (hasDigit) {
         result |= 2;
      }

      if (hasLatin) {
         result |= 4;
      }

      if (hasSpace) {
         result |= 8;
      }

      return result;
   }

   private static int classifyCode(int code) {
      boolean hasLatin = false;
      boolean hasArabic = false;
      boolean hasDigit = false;
      boolean hasSpace = false;
      if (code >= 128) {
         hasLatin = true;
      } else if (code >= 74 && code <= 83) {
         hasDigit = true;
      } else if (code == 50) {
         hasSpace = true;
      } else if (code <= 45 && code != 34) {
         hasArabic = true;
      }

      int result = 0;
      if (hasArabic) {
         result = 1;
      }

      if (hasDigit) {
         result |= 2;
      }

      if (hasLatin) {
         result |= 4;
      }

      if (hasSpace) {
         result |= 8;
      }

      return result;
   }

   public final int drawStreamLines(ChunkedReader data, int rangeStart, int length, Graphics g, int startX, int yPos) {
      boolean stable = g != null;
      data.seek(rangeStart);
      int x = startX;
      int[] codes = new int[100];
      int codeCount = 0;
      this.graphics = g;
      int prevCategory = 8;
      int lastCategory = 0;

      for (int i = rangeStart; i <= rangeStart + length; i++) {
         int code;
         if ((code = data.readUnsignedByte()) == 66) {
            code = 67;
         } else if (code == 67) {
            code = 66;
         }

         int category;
         if ((category = classifyCode(code)) != 8 && category != 0) {
            if (prevCategory == 4 && category != 1) {
               category = 4;
            }

            lastCategory = category;
         } else if (prevCategory == 2 && category == 0) {
            category = 2;
         }

         if (lastCategory == 1 && category == 0 || lastCategory != prevCategory) {
            x = this.drawRunAligned(x, yPos, codes, codeCount, stable, this.spaceAdvance);
            codeCount = 0;
         }

         prevCategory = lastCategory;
         if (codeCount != 0 && codeCount != 1 && ((code == 50 || category == 0) && lastCategory != 4 || code == 60)) {
            x = this.drawRunAligned(x, yPos, codes, codeCount, stable, this.spaceAdvance);
            codeCount = 0;
            if (code == 50) {
               continue;
            }
         }

         codes[codeCount] = code;
         codeCount++;
      }

      if (codeCount != 0) {
         this.drawRunAligned(x, yPos, codes, codeCount - 1, stable, this.spaceAdvance);
      }

      return 0;
   }

   public final int drawStreamJustified(ChunkedReader data, int rangeStart, int length, Graphics g, int startX, int yPos, int maxWidth) {
      boolean stable = g != null;
      int x = startX;
      int[] codes = new int[100];
      int codeCount = 0;
      this.graphics = g;
      int prevCategory = 8;
      int lastCategory = 0;
      int wordCount = 0;
      data.seek(rangeStart);

      for (int i = rangeStart; i <= rangeStart + length; i++) {
         if (data.readUnsignedByte() == 60) {
            return this.drawStreamLines(data, rangeStart, length, g, startX, yPos);
         }
      }

      this.measureFitCount(data, rangeStart, rangeStart + length, maxWidth);
      int textWidth = this.totalWidth;
      data.seek(rangeStart);

      // first pass counts the gaps between words
      for (int i = rangeStart; i <= rangeStart + length; i++) {
         int code;
         if ((code = data.readUnsignedByte()) == 66) {
            code = 67;
         } else if (code == 67) {
            code = 66;
         }

         int category;
         if ((category = classifyCode(code)) != 8 && category != 0) {
            if (prevCategory == 4 && category != 1) {
               category = 4;
            }

            lastCategory = category;
         } else if (prevCategory == 2 && category == 0) {
            category = 2;
         }

         if (lastCategory != 0 && (lastCategory == 1 && category == 0 || lastCategory != prevCategory)) {
            if (i != rangeStart) {
               wordCount++;
            }

            codeCount = 0;
         }

         prevCategory = lastCategory;
         if (codeCount != 0 && codeCount != 1 && ((code == 50 || category == 0) && lastCategory != 4 || code == 60)) {
            if (i != rangeStart) {
               wordCount++;
            }

            codeCount = 0;
            if (code == 50) {
               continue;
            }
         }

         codes[codeCount] = code;
         codeCount++;
      }

      int extraSpaces = (maxWidth - textWidth) / (wordCount + 1);
      int runLen = 0;
      int leftSpace;
      if ((leftSpace = maxWidth - textWidth - extraSpaces * wordCount) < 0) {
         leftSpace = 0;
      }

      data.seek(rangeStart);

      for (int i = rangeStart; i <= rangeStart + length; i++) {
         int code;
         if ((code = data.readUnsignedByte()) == 66) {
            code = 67;
         } else if (code == 67) {
            code = 66;
         }

         int category;
         if ((category = classifyCode(code)) != 8 && category != 0) {
            if (prevCategory == 4 && category != 1) {
               category = 4;
            }

            lastCategory = category;
         } else if (prevCategory == 2 && category == 0) {
            category = 2;
         }

         if (lastCategory == 1 && category == 0 || lastCategory != prevCategory) {
            x = this.drawRunAligned(x, yPos, codes, runLen, stable, extraSpaces);
            if (runLen != 0 && leftSpace > 0) {
               leftSpace--;
               x--;
            }

            runLen = 0;
         }

         prevCategory = lastCategory;
         if (runLen != 0 && ((code == 50 || category == 0) && lastCategory != 4 || code == 60)) {
            if (i == rangeStart + length) {
               x = this.drawRunAligned(startX - maxWidth + this.measureSegmentWidth(codes, runLen) + 1, yPos, codes, runLen, stable, extraSpaces);
            } else {
               x = this.drawRunAligned(x, yPos, codes, runLen, stable, extraSpaces);
            }

            if (runLen != 0 && leftSpace > 0) {
               leftSpace--;
               x--;
            }

            runLen = 0;
            if (code == 50) {
               continue;
            }
         }

         codes[runLen] = code;
         runLen++;
      }

      if (runLen != 0) {
         this.drawRunAligned(startX - maxWidth + this.measureSegmentWidth(codes, runLen) + 1, yPos, codes, runLen - 1, stable, extraSpaces);
      }

      return 0;
   }
}
