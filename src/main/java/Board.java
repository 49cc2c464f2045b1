public final class Board {
   // Cell positions are packed as (row << 4) | column.
   private static byte[] initialLayout = new byte[]{4, 7, 5, 4, 6, 1, 3, 7, 8, 5, 3, 8, 1, 4, 6, 7, 7, 5, 1, 7, 3, 1, 7, 3, 4, 6, 6, 4, 6, 8, 6, 8, 1, 3, 8, 4, 8, 4, 5, 8, 4, 8, 5, 1, 5, 6, 8, 3, 5, 6, 3, 4, 3, 4, 6, 7, 4, 1, 6, 3, 6, 7, 3, 4};
   public static int[] pieceKinds;
   public static Sprite[] sprites;
   public static FrameAnimator[] animations;
   public static byte[][] grid;
   public static int columns = 8;
   public static int rows = 8;
   public static byte selectionPos;
   public static byte cursorPos;
   private static int[] candidateBuf = new int[9];
   private static int[] tmpBuf = new int[9];
   private static int candidateCount;
   public static byte[] matchCells = new byte[10];
   public static byte matchCount;
   public static byte[] droppedCells;
   public static byte dropCount;
   public static boolean[][] marked;
   private static short[][] fallStart;
   public static short[][] targetY;
   public static short[][] currentY;
   public static short dragOffset;
   private static boolean needsBonus;
   private static int[] usedCount;
   private static int[] indexMap;
   private static int[] colorCounts = new int[8];
   private static int[] availableKinds = new int[8];
   private static int availableCount;

   /**
    * Mode 0 marks one cell, 1 a whole row, 2 a whole column, 3 every cell of kind var1, and 4 the
    * whole board.
    */
   public static void markLine(int var0, int var1, int var2) {
      switch(var0) {
      case 0:
         marked[var1][var2] = true;
         return;
      case 1:
         for(int var7 = 0; var7 < columns; ++var7) {
            marked[var1][var7] = true;
         }
         break;
      case 2:
         for(int var6 = 0; var6 < rows; ++var6) {
            marked[var6][var1] = true;
         }
         break;
      case 3:
         for(int var5 = 0; var5 < grid.length; ++var5) {
            for(int var8 = 0; var8 < grid[var5].length; ++var8) {
               if(grid[var5][var8] == var1) {
                  marked[var5][var8] = true;
               }
            }
         }
         break;
      case 4:
         for(int var4 = 0; var4 < grid.length; ++var4) {
            for(int var3 = 0; var3 < grid[var4].length; ++var3) {
               marked[var4][var3] = true;
            }
         }
      }

   }

   /**
    * Positions fit in a byte only while the row is at most 7. Row 8 shifted gives 128, which turns
    * negative and breaks the >>> 4 decoding.
    */
   public static void setCursor(int var0, int var1) {
      cursorPos = (byte)(var0 << 4 | var1);
   }

   public static byte packCursor(int var0, int var1) {
      return (byte)(var0 << 4 | var1);
   }

   public static final int cursorRow() {
      // The byte is widened to int before the shift, so a negative cursorPos would not give a
      // valid row.
      return cursorPos >>> 4;
   }

   public static final int cursorCol() {
      return cursorPos & 15;
   }

   /**
    * Directions 0 to 3 are up, down, left and right from selectionPos. This returns 2 and sets up
    * the GameController swap animation when the target is on the board. Otherwise it returns 0 and
    * clears the selection to -1.
    */
   public static int moveCursor(int var0) {
      int var2 = 0;
      int var3 = selectionPos & 15;
      int var4 = selectionPos >>> 4;
      switch(var0) {
      case 0:
         if(var4 - 1 < 0) {
            selectionPos = -1;
            return 0;
         }

         var0 = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         GameController.toCell = (byte)(var4 - 1 << 4 | var3);
         GameController.moveTick = 0;
         break;
      case 1:
         var0 = var2;
         if(var4 + 1 > rows - 1) {
            selectionPos = -1;
            return 0;
         }

         var0 = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         GameController.toCell = (byte)(var4 + 1 << 4 | var3);
         GameController.moveTick = 0;
         break;
      case 2:
         var0 = var2;
         if(var3 - 1 < 0) {
            selectionPos = -1;
            return 0;
         }

         var0 = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         --var3;
         GameController.toCell = (byte)(var4 << 4 | var3);
         GameController.moveTick = 0;
         break;
      case 3:
         var0 = var2;
         if(var3 + 1 > columns - 1) {
            selectionPos = -1;
            return 0;
         }

         var0 = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         ++var3;
         GameController.toCell = (byte)(var4 << 4 | var3);
         GameController.moveTick = 0;
         break;
      default:
         var0 = var2;
         selectionPos = -1;
         return 0;
      }

      return var0;
   }

   /**
    * Moves the cursor with wraparound. This returns -1 normally, or 2, 3, 0 or 1 when it wraps off
    * the top, bottom, left or right edge.
    */
   public static int moveCursorWrap(int var0) {
      int var2 = -1;
      int var3;
      switch(var0) {
      case 0:
         var3 = (cursorPos >>> 4) - 1;
         var0 = var2;
         if(var3 < 0) {
            var0 = 2;
         }

         // Adding rows before the modulo keeps the result non-negative. For example, row -1
         // becomes (-1 + 8) % 8 = 7.
         cursorPos = (byte)((var3 + rows) % rows << 4 | cursorPos & 15);
         return var0;
      case 1:
         var3 = (cursorPos >>> 4) + 1;
         var0 = var2;
         if(var3 >= rows) {
            var0 = 3;
         }

         cursorPos = (byte)(var3 % rows << 4 | cursorPos & 15);
         return var0;
      case 2:
         var3 = (cursorPos & 15) - 1;
         if(var3 < 0) {
            var2 = 0;
         }

         var0 = (var3 + columns) % columns;
         cursorPos = (byte)(cursorPos >>> 4 << 4 | var0);
         return var2;
      case 3:
         var3 = (cursorPos & 15) + 1;
         if(var3 >= columns) {
            var2 = 1;
         }

         var0 = var3 % columns;
         cursorPos = (byte)(cursorPos >>> 4 << 4 | var0);
         return var2;
      default:
         return var2;
      }
   }

   /**
    * Removes marked cells column by column: it shifts survivors down, adds new pieces at the top,
    * and sets the start, target and current Y used by the fall animation.
    */
   public static void refillBoard() {
      availableCount = 0;

      int var1;
      int var2;
      // colorCounts is counted from the cells that stay, so kinds being cleared do not count
      // toward the cap of 12.
      for(var1 = 0; var1 < colorCounts.length; ++var1) {
         colorCounts[var1] = 0;
      }

      for(var1 = 0; var1 < grid.length; ++var1) {
         for(var2 = 0; var2 < grid[var1].length; ++var2) {
            if(!marked[var1][var2]) {
               ++colorCounts[grid[var1][var2] - 1];
            }
         }
      }

      for(var1 = 0; var1 < 8; ++var1) {
         // Kind 2 is the bonus piece and is never drawn at random; it only enters through
         // needsBonus.
         if(colorCounts[var1] < 12 && var1 + 1 != 2) {
            availableKinds[availableCount++] = var1 + 1;
         }
      }

      dropCount = (byte)0;

      for(var1 = 0; var1 < columns; ++var1) {
         // var3 counts the marked cells seen so far while scanning up from the bottom. Every
         // unmarked cell drops by that many rows.
         int var3 = 0;

         for(var2 = rows - 1; var2 >= 0; --var2) {
            if(marked[var2][var1]) {
               ++var3;
            } else {
               grid[var2 + var3][var1] = grid[var2][var1];
            }

            targetY[var2][var1] = (short)(Layout.boardOriginY + (var2 << 4));
            if(var3 > 0) {
               // Only cells whose contents moved are recorded. Cells below the lowest marked cell
               // stay put.
               droppedCells[dropCount++] = (byte)((var2 << 4) + var1);
            }

            int var4 = 0;

            int var5;
            int var6;
            // Searches upward for the source row of the piece that now lands in row var2. This is
            // the unmarked cell whose count from the bottom equals rows - var2. Its Y becomes the
            // fall start.
            for(var5 = var6 = rows - 1; var5 >= 0; --var5) {
               if(!marked[var5][var1]) {
                  var6 = var4 + 1;
               } else {
                  var6 = var4;
               }

               var4 = var6;
               if(var6 == rows - 1 - var2 + 1) {
                  break;
               }
            }

            fallStart[var2][var1] = (short)(Layout.boardOriginY + (var5 << 4));
            currentY[var2][var1] = fallStart[var2][var1];
         }

         // New pieces enter from above the board.
         for(var2 = 0; var2 < var3; ++var2) {
            if(needsBonus) {
               // A queued bonus goes into the first new cell filled, then the flag is cleared, so
               // only one bonus is added per refill.
               grid[var3 - var2 - 1][var1] = (byte)2;
               needsBonus = false;
            } else {
               // The available kinds are rebuilt on every draw because colorCounts grows as new
               // pieces are added.
               availableCount = 0;

               for(int var7 = 0; var7 < 8; ++var7) {
                  if(colorCounts[var7] < 12 && var7 + 1 != 2) {
                     availableKinds[availableCount++] = var7 + 1;
                  }
               }

               int var4 = RandomUtil.nextInt(0, availableCount);
               grid[var3 - var2 - 1][var1] = (byte)availableKinds[var4];
               ++colorCounts[availableKinds[var4] - 1];
            }

            // New pieces are stacked above the board top, 16 pixels per row. For example, the
            // third new piece (var2 = 2) starts at boardTop - 48.
            fallStart[var3 - var2 - 1][var1] = (short)(Layout.boardOriginY - (var2 + 1 << 4));
            currentY[var3 - var2 - 1][var1] = fallStart[var3 - var2 - 1][var1];
         }
      }

   }

   /**
    * Kinds 3 to 6 inclusive count as animated.
    */
   public static boolean isAnimatedKind(byte var0) {
      return var0 >= 3 && var0 <= 6;
   }

   // Kind 2 is a bonus cell whose effective kind comes from CellFinder.
   public static boolean checkMatch(int var0, int var1, boolean var2, boolean var3) {
      // Clears the match list before any scan; XOR of a value with itself is always 0.
      matchCount = (byte)(matchCount ^ matchCount);
      // 100 means no attack kind chosen yet; the vertical pass below lowers it only when the
      // centre kind compares below it.
      Enemies.slotIndex = 100;
      int var4 = var0;
      int var5 = var0;
      int var6 = 0;
      // The centre kind; a bonus cell (kind 2) takes its kind from CellFinder so it can join a run
      // of any kind.
      int var7 = grid[var1][var0] == 2 ? CellFinder.wildcardKind(var1, var0) : grid[var1][var0];
      // Horizontal pass: var4 and var5 track the run's left and right ends, reaching at most three
      // cells each way from the centre.
      if(var0 >= 1) {
         var6 = grid[var1][var0 - 1] == 2 ? CellFinder.wildcardKind(var1, var0 - 1) : grid[var1][var0 - 1];
      }

      if(var0 >= 1 && var6 == var7) {
         matchCells[matchCount++] = (byte)((var1 << 4) + (var0 - 1));
         if(var0 >= 2) {
            var6 = grid[var1][var0 - 2] == 2 ? CellFinder.wildcardKind(var1, var0 - 2) : grid[var1][var0 - 2];
         }

         if(var0 >= 2 && var6 == var7) {
            int var12 = 0;
            if(var0 >= 3) {
               var12 = grid[var1][var0 - 3] == 2 ? CellFinder.wildcardKind(var1, var0 - 3) : grid[var1][var0 - 3];
            }

            if(var0 >= 3 && var12 == var7) {
               var4 -= 3;
               matchCells[matchCount++] = (byte)((var1 << 4) + (var0 - 2));
               matchCells[matchCount++] = (byte)((var1 << 4) + (var0 - 3));
            } else {
               var4 -= 2;
               matchCells[matchCount++] = (byte)((var1 << 4) + (var0 - 2));
            }
         } else {
            --var4;
         }
      }

      if(var0 < columns - 1) {
         var6 = grid[var1][var0 + 1] == 2 ? CellFinder.wildcardKind(var1, var0 + 1) : grid[var1][var0 + 1];
      }

      if(var0 < columns - 1 && var6 == var7) {
         matchCells[matchCount++] = (byte)((var1 << 4) + var0 + 1);
         if(var0 < columns - 2) {
            var6 = grid[var1][var0 + 2] == 2 ? CellFinder.wildcardKind(var1, var0 + 2) : grid[var1][var0 + 2];
         }

         if(var0 < columns - 2 && var6 == var7) {
            int var12 = 0;
            if(var0 < columns - 3) {
               var12 = grid[var1][var0 + 3] == 2 ? CellFinder.wildcardKind(var1, var0 + 3) : grid[var1][var0 + 3];
            }

            if(var0 < columns - 3 && var12 == var7) {
               var5 += 3;
               matchCells[matchCount++] = (byte)((var1 << 4) + var0 + 2);
               matchCells[matchCount++] = (byte)((var1 << 4) + (var0 + 3));
            } else {
               var5 += 2;
               matchCells[matchCount++] = (byte)((var1 << 4) + var0 + 2);
            }
         } else {
            ++var5;
         }
      }

      // A horizontal run of one or two cells is not a match, so its neighbour entries are
      // discarded. For example, var4 = 2 and var5 = 3 gives 3 - 2 + 1 = 2 cells.
      if(var5 - var4 + 1 <= 2) {
         matchCount = (byte)(matchCount ^ matchCount);
      } else {
         // Probe mode returns true at the first valid run without checking the other direction.
         // matchCells may still hold entries afterwards.
         if(var2) {
            return true;
         }

         // Only a run of five or more cells, and only when bonuses are enabled, queues a bonus
         // piece for the next refill.
         if(var3 && var5 - var4 + 1 > 4) {
            needsBonus = true;
         }
      }

      if(matchCount != 0) {
         // Three or more horizontal neighbours means a run of at least four, which sets attack
         // kind 0 instead of the centre's own kind.
         if(matchCount >= 3) {
            Enemies.slotIndex = 0;
         } else {
            Enemies.slotIndex = (byte)Enemies.attackKindOf(grid[var1][var0]);
         }
      }

      int var8 = var1;
      int var9 = var1;
      // var10 counts only the vertical entries, so they can be rolled back without losing a
      // horizontal match.
      int var10 = 0;
      if(var1 >= 1) {
         var6 = grid[var1 - 1][var0] == 2 ? CellFinder.wildcardKind(var1 - 1, var0) : grid[var1 - 1][var0];
      }

      if(var1 >= 1 && var6 == var7) {
         matchCells[matchCount++] = (byte)((var1 - 1 << 4) + var0);
         ++var10;
         if(var1 >= 2) {
            var6 = grid[var1 - 2][var0] == 2 ? CellFinder.wildcardKind(var1 - 2, var0) : grid[var1 - 2][var0];
         }

         if(var1 >= 2 && var6 == var7) {
            int var11 = 0;
            if(var1 >= 3) {
               var11 = grid[var1 - 3][var0] == 2 ? CellFinder.wildcardKind(var1 - 3, var0) : grid[var1 - 3][var0];
            }

            // At this point var6 already equals var7, so this compares against the centre kind.
            if(var1 >= 3 && var11 == var6) {
               var9 -= 3;
               matchCells[matchCount++] = (byte)((var1 - 2 << 4) + var0);
               matchCells[matchCount++] = (byte)((var1 - 3 << 4) + var0);
               var10 += 2;
            } else {
               var9 -= 2;
               matchCells[matchCount++] = (byte)((var1 - 2 << 4) + var0);
               ++var10;
            }
         } else {
            --var9;
         }
      }

      if(var1 < rows - 1) {
         var6 = grid[var1 + 1][var0] == 2 ? CellFinder.wildcardKind(var1 + 1, var0) : grid[var1 + 1][var0];
      }

      if(var1 < rows - 1 && var6 == var7) {
         matchCells[matchCount++] = (byte)((var1 + 1 << 4) + var0);
         ++var10;
         if(var1 < rows - 2) {
            var6 = grid[var1 + 2][var0] == 2 ? CellFinder.wildcardKind(var1 + 2, var0) : grid[var1 + 2][var0];
         }

         if(var1 < rows - 2 && var6 == var7) {
            int var11 = 0;
            if(var1 < rows - 3) {
               var11 = grid[var1 + 3][var0] == 2 ? CellFinder.wildcardKind(var1 + 3, var0) : grid[var1 + 3][var0];
            }

            if(var1 < rows - 3 && var11 == var6) {
               var8 += 3;
               matchCells[matchCount++] = (byte)((var1 + 2 << 4) + var0);
               matchCells[matchCount++] = (byte)((var1 + 3 << 4) + var0);
               var10 += 2;
            } else {
               var8 += 2;
               matchCells[matchCount++] = (byte)((var1 + 2 << 4) + var0);
               ++var10;
            }
         } else {
            ++var8;
         }
      }

      // A short vertical run removes just the entries this pass added, and a horizontal match
      // stays intact.
      if(var8 - var9 + 1 <= 2) {
         matchCount -= var10;
      } else {
         if(var2) {
            return true;
         }

         // The player's item in equipment slot 15 can also queue a bonus. Its stat in column 1 is
         // the chance in percent, compared with RandomUtil.nextInt(0, 100).
         if(var3 && var10 >= 4) {
            needsBonus = true;
         } else {
            if(GameController.playerTurn) {
               short var13 = PlayerState.stats[15];
               if(PlayerState.bucketLevel(var13) == 10 && PlayerState.skillTable[var13][1] >= RandomUtil.nextInt(0, 100)) {
                  needsBonus = true;
               }
            }
         }

         if(var10 >= 3) {
            Enemies.slotIndex = 0;
         } else if(grid[var1][var0] < Enemies.slotIndex) {
            Enemies.slotIndex = (byte)Enemies.attackKindOf(grid[var1][var0]);
         }
      }

      // The centre cell is appended last, and only when some run survived.
      if(matchCount != 0) {
         matchCells[matchCount++] = (byte)((var1 << 4) + var0);
         return true;
      }

      return false;
   }

   public static void swapCells(int var0, int var1, int var2, int var3) {
      byte var4 = grid[var1][var0];
      grid[var1][var0] = (byte)grid[var3][var2];
      grid[var3][var2] = (byte)var4;
   }

   /**
    * Tries every swap to the right and downward, probes both cells involved, then swaps back. The
    * grid always ends unchanged, but matchCells, matchCount and Enemies.slotIndex are left with
    * probe results.
    */
   public static boolean hasPossibleMove() {
      for(int var0 = 0; var0 < rows; ++var0) {
         for(int var1 = 0; var1 < columns; ++var1) {
            if(var1 < columns - 1) {
               swapCells(var1, var0, var1 + 1, var0);
               if(checkMatch(var1, var0, true, false) || checkMatch(var1 + 1, var0, true, false)) {
                  swapCells(var1, var0, var1 + 1, var0);
                  return true;
               }

               swapCells(var1, var0, var1 + 1, var0);
            }

            if(var0 < rows - 1) {
               swapCells(var1, var0, var1, var0 + 1);
               if(checkMatch(var1, var0, true, false) || checkMatch(var1, var0 + 1, true, false)) {
                  swapCells(var1, var0, var1, var0 + 1);
                  return true;
               }

               swapCells(var1, var0, var1, var0 + 1);
            }
         }
      }

      return false;
   }

   public static void resetPositions() {
      for(int var0 = 0; var0 < rows; ++var0) {
         for(int var1 = 0; var1 < columns; ++var1) {
            fallStart[var0][var1] = (short)(Layout.boardOriginY - (rows - var0 + 1 << 4));
            targetY[var0][var1] = (short)(Layout.boardOriginY + (var0 << 4));
            currentY[var0][var1] = fallStart[var0][var1];
         }
      }

   }

   // Fills the grid randomly without creating any initial three-in-a-row.
   public static void fillBoard(int[] var0) {
      // Every kind in var0 may be used at most 12 times. usedCount is indexed by the position in
      // var0, and indexMap maps candidate slots back to those positions.
      usedCount = new int[var0.length];
      indexMap = new int[var0.length];

      for(int var1 = 0; var1 < var0.length; ++var1) {
         usedCount[var1] = 0;
      }

      for(int var2 = 0; var2 < rows; ++var2) {
         for(int var3 = 0; var3 < columns; ++var3) {
            int var6 = 0;

            for(int var4 = 0; var4 < var0.length; ++var4) {
               if(usedCount[var4] < 12) {
                  candidateBuf[var6] = var0[var4];
                  indexMap[var6++] = var4;
               }
            }

            candidateCount = var6;
            boolean var8 = true;
            int var7;
            int var5;

            do {
               if(candidateCount > 0) {
                  var7 = RandomUtil.nextInt(0, candidateCount);
                  var5 = candidateBuf[var7];
               } else {
                  // If every capped candidate is rejected or used up, the draw falls back to the
                  // full kind list.
                  var7 = RandomUtil.nextInt(0, var0.length);
                  var5 = var0[var7];
               }

               // Only runs to the left and above need checking, because cells to the right and
               // below are not filled yet.
               if(var2 >= 2 || var3 >= 2) {
                  boolean var9;
                  if(var2 >= 2) {
                     var9 = grid[var2 - 1][var3] != var5 || grid[var2 - 2][var3] != var5;
                  } else {
                     var9 = true;
                  }

                  boolean var10 = false;
                  if(var9) {
                     if(var3 >= 2) {
                        var10 = grid[var2][var3 - 1] != var5 || grid[var2][var3 - 2] != var5;
                     } else {
                        var10 = true;
                     }
                  }

                  // A kind that would complete three in a row is removed from the candidate list,
                  // so each retry draws from fewer kinds.
                  if(!var9 || !var10) {
                     var6 = 0;

                     for(int var4 = 0; var4 < candidateCount; ++var4) {
                        if(var4 != var7) {
                           indexMap[var6] = indexMap[var4];
                           tmpBuf[var6++] = candidateBuf[var4];
                        }
                     }

                     --candidateCount;

                     for(int var4 = 0; var4 < candidateCount; ++var4) {
                        candidateBuf[var4] = tmpBuf[var4];
                     }
                     continue;
                  }
               }

               var8 = false;
            } while(var8);

            grid[var2][var3] = (byte)var5;
            ++usedCount[indexMap[var7]];
         }
      }

   }

   /**
    * The layout is read row by row. Its 64 entries exactly fill the 8 x 8 grid.
    */
   public static void clear() {
      for(int var0 = 0; var0 < initialLayout.length; ++var0) {
         grid[var0 / columns][var0 % columns] = initialLayout[var0];
      }

   }

   public static void init() {
      // Sprites are indexed by piece kind. Slots 0 and 2 are never assigned here.
      sprites = new Sprite[9];
      sprites[3] = new Sprite(StringTable.get(33555396), 1);
      sprites[5] = new Sprite(StringTable.get(33555560), 1);
      sprites[6] = new Sprite(StringTable.get(33555317), 1);
      sprites[4] = new Sprite(StringTable.get(33555130), 1);
      sprites[7] = new Sprite(StringTable.get(33555344), 1);
      sprites[1] = new Sprite(StringTable.get(33554886), 1);
      int[] var0 = new int[]{33555210, 33555037, 33555466, 33554870};
      sprites[8] = new Sprite(StringTable.get(var0[BattleScreen.currentStage()]), 1);
      pieceKinds = new int[]{1, 3, 5, 6, 4, 7, 8};
      grid = new byte[rows][columns];
      droppedCells = new byte[rows * columns];
      marked = new boolean[rows][columns];
      fallStart = new short[rows][columns];
      targetY = new short[rows][columns];
      currentY = new short[rows][columns];
      int[] var1 = new int[]{1, 3, 5, 6, 4, 7, 8};
      animations = new FrameAnimator[1];
      TileData.activateRegion(5, 0);
      animations[0] = new FrameAnimator(5, 0);
      animations[0].setPoseLooping(0, true);
   }

   public static void reset() {
      // Sets selectionPos to 255, which as a byte is -1, meaning nothing is selected.
      selectionPos = (byte)(selectionPos ^ selectionPos | 255);
      cursorPos = (byte)(cursorPos ^ cursorPos);
      columns = 8;
      rows = 8;

      for(int var0 = 0; var0 < marked.length; ++var0) {
         for(int var1 = 0; var1 < marked[var0].length; ++var1) {
            marked[var0][var1] = false;
         }
      }

      fillBoard(pieceKinds);
   }

   public static void release() {
      grid = (byte[][])null;
      droppedCells = null;
      fallStart = (short[][])null;
      targetY = (short[][])null;
      currentY = (short[][])null;
      marked = (boolean[][])null;
      pieceKinds = null;
      sprites = null;
      // The tile region is deactivated here, matching the activateRegion(5, 0) call in init.
      TileData.deactivateRegion(5, 0);
      animations = null;
   }
}
