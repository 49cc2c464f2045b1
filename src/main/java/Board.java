/**
 * Board keeps a match-three grid and its animation state as static fields shared with
 * GameController, Enemies and the draw code. init must run first because it allocates the grid,
 * marks and Y arrays; reset then clears marks and fills the board. During play, checkMatch scans
 * around one cell and collects matching cells into matchCells; markLine flags cells in marked;
 * refillBoard collapses each column over marked cells, adds new pieces and sets each cell's fall
 * start and target Y. hasPossibleMove probes trial swaps through checkMatch. release nulls the
 * arrays, so init must run again before further use.
 */
public final class Board {
   // Cell positions are packed as (row << 4) | column.
   private static byte[] initialLayout = new byte[]{4, 7, 5, 4, 6, 1, 3, 7, 8, 5, 3, 8, 1, 4, 6, 7, 7, 5, 1, 7, 3, 1, 7, 3, 4, 6, 6, 4, 6, 8, 6, 8, 1, 3, 8, 4, 8, 4, 5, 8, 4, 8, 5, 1, 5, 6, 8, 3, 5, 6, 3, 4, 3, 4, 6, 7, 4, 1, 6, 3, 6, 7, 3, 4};
   /**
    * Set by init to every kind except 2, the bonus kind, and passed by reset to fillBoard.
    */
   public static int[] pieceKinds;
   /**
    * Indexed by piece kind; init leaves slots 0 and 2 null.
    */
   public static Sprite[] sprites;
   public static FrameAnimator[] animations;
   /**
    * Indexed [row][column] and holds kinds 1 to 8, where 2 is the bonus cell.
    */
   public static byte[][] grid;
   public static int columns = 8;
   public static int rows = 8;
   /**
    * Packed like cursorPos and set to -1 for no selection; moveCursor reads it as the swap origin.
    */
   public static byte selectionPos;
   /**
    * Rows 0 to 7 with columns up to 15 keep the packed value between 0 and 127, so it stays
    * non-negative as a byte.
    */
   public static byte cursorPos;
   /**
    * candidateBuf and tmpBuf hold up to nine candidate kinds per cell while fillBoard picks a
    * kind.
    */
   private static int[] candidateBuf = new int[9];
   private static int[] tmpBuf = new int[9];
   private static int candidateCount;
   /**
    * checkMatch writes packed neighbour cells here, and on a match the centre cell last.
    */
   public static byte[] matchCells = new byte[10];
   public static byte matchCount;
   /**
    * refillBoard writes the packed positions of moved cells here, counted by dropCount.
    */
   public static byte[] droppedCells;
   public static byte dropCount;
   /**
    * Set by markLine and read by refillBoard, which never clears it; reset does.
    */
   public static boolean[][] marked;
   /**
    * Pixel Y values with 16 pixels per row from Layout.boardOriginY; currentY starts at fallStart
    * and targetY is the rest row.
    */
   private static short[][] fallStart;
   public static short[][] targetY;
   public static short[][] currentY;
   public static short dragOffset;
   /**
    * Set by checkMatch and consumed by refillBoard, which turns the next new piece into kind 2.
    */
   private static boolean needsBonus;
   private static int[] usedCount;
   private static int[] indexMap;
   /**
    * Counts per kind, indexed by kind - 1, that refillBoard uses for the cap of 12 per kind.
    */
   private static int[] colorCounts = new int[8];
   private static int[] availableKinds = new int[8];
   private static int availableCount;

   /**
    * Mode 0 marks one cell, 1 a whole row, 2 a whole column, 3 every cell of kind target, and 4 the
    * whole board.
    */
   public static void markLine(int mode, int target, int column) {
      // target is the row for modes 0 and 1 and the column for mode 2; column is read only by mode
      // 0. Marks add to existing ones, and an unknown mode marks nothing. Mode 3 compares raw grid
      // values, so a bonus cell is marked only when target is 2.
      switch(mode) {
      case 0:
         marked[target][column] = true;
         return;
      case 1:
         for(int col = 0; col < columns; ++col) {
            marked[target][col] = true;
         }
         break;
      case 2:
         for(int row = 0; row < rows; ++row) {
            marked[row][target] = true;
         }
         break;
      case 3:
         for(int row = 0; row < grid.length; ++row) {
            for(int col = 0; col < grid[row].length; ++col) {
               if(grid[row][col] == target) {
                  marked[row][col] = true;
               }
            }
         }
         break;
      case 4:
         for(int row = 0; row < grid.length; ++row) {
            for(int col = 0; col < grid[row].length; ++col) {
               marked[row][col] = true;
            }
         }
      }

   }

   public static void setCursor(int row, int col) {
      // No range check is made; col above 15 would spill into the row bits.
      cursorPos = (byte)(row << 4 | col);
   }

   public static byte packCursor(int row, int col) {
      return (byte)(row << 4 | col);
   }

   public static final int cursorRow() {
      // The byte is widened to int before the unsigned shift, which gives the row for packed
      // values 0 to 127.
      return cursorPos >>> 4;
   }

   public static final int cursorCol() {
      return cursorPos & 15;
   }

   /**
    * Starts a swap from selectionPos toward direction 0 up, 1 down, 2 left or 3 right. On success
    * it sets GameController's from and to cells, resets its progress counters and returns phase 2.
    * Off the board or for an unknown direction it clears the selection and returns 0. Example: row
    * 2, column 3 moving up gives toCell (1 << 4) | 3 = 19.
    */
   public static int moveCursor(int direction) {
      int nextPhase = 0;
      int col = selectionPos & 15;
      int row = selectionPos >>> 4;
      switch(direction) {
      case 0:
         if(row - 1 < 0) {
            selectionPos = -1;
            return 0;
         }

         nextPhase = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         GameController.toCell = (byte)(row - 1 << 4 | col);
         GameController.moveTick = 0;
         break;
      case 1:
         if(row + 1 > rows - 1) {
            selectionPos = -1;
            return 0;
         }

         nextPhase = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         GameController.toCell = (byte)(row + 1 << 4 | col);
         GameController.moveTick = 0;
         break;
      case 2:
         if(col - 1 < 0) {
            selectionPos = -1;
            return 0;
         }

         nextPhase = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         --col;
         GameController.toCell = (byte)(row << 4 | col);
         GameController.moveTick = 0;
         break;
      case 3:
         if(col + 1 > columns - 1) {
            selectionPos = -1;
            return 0;
         }

         nextPhase = 2;
         GameController.animProgress = 0;
         GameController.fromCell = selectionPos;
         ++col;
         GameController.toCell = (byte)(row << 4 | col);
         GameController.moveTick = 0;
         break;
      default:
         selectionPos = -1;
         return 0;
      }

      return nextPhase;
   }

   public static int moveCursorWrap(int direction) {
      // Returns the edge crossed while wrapping: 2 for the top, 3 for the bottom, 0 for the left,
      // 1 for the right, and -1 when no wrap happened.
      int edge = -1;
      int target;
      switch(direction) {
      case 0:
         target = (cursorPos >>> 4) - 1;
         if(target < 0) {
            edge = 2;
         }

         // Java's % keeps the sign, so rows is added first. Example: target -1 gives (-1 + 8) % 8
         // = 7.
         cursorPos = (byte)((target + rows) % rows << 4 | cursorPos & 15);
         return edge;
      case 1:
         target = (cursorPos >>> 4) + 1;
         if(target >= rows) {
            edge = 3;
         }

         cursorPos = (byte)(target % rows << 4 | cursorPos & 15);
         return edge;
      case 2:
         target = (cursorPos & 15) - 1;
         if(target < 0) {
            edge = 0;
         }

         target = (target + columns) % columns;
         // Shifting right then left keeps the row bits and clears the old column.
         cursorPos = (byte)(cursorPos >>> 4 << 4 | target);
         return edge;
      case 3:
         target = (cursorPos & 15) + 1;
         if(target >= columns) {
            edge = 1;
         }

         target = target % columns;
         cursorPos = (byte)(cursorPos >>> 4 << 4 | target);
         return edge;
      default:
         return edge;
      }
   }

   /**
    * Every unmarked cell must hold a kind from 1 to 8, because colorCounts is indexed by kind - 1.
    * The method reads marked but does not clear it.
    */
   public static void refillBoard() {
      availableCount = 0;

      // colorCounts is counted from the cells that stay, so kinds being cleared do not count
      // toward the cap of 12.
      for(int i = 0; i < colorCounts.length; ++i) {
         colorCounts[i] = 0;
      }

      for(int row = 0; row < grid.length; ++row) {
         for(int column = 0; column < grid[row].length; ++column) {
            if(!marked[row][column]) {
               ++colorCounts[grid[row][column] - 1];
            }
         }
      }

      for(int i = 0; i < 8; ++i) {
         // Kind 2 is never offered, and neither is any kind that already has 12 remaining cells.
         if(colorCounts[i] < 12 && i + 1 != 2) {
            availableKinds[availableCount++] = i + 1;
         }
      }

      dropCount = 0;

      for(int column = 0; column < columns; ++column) {
         // dropped counts the marked cells seen so far while scanning up from the bottom. Every
         // unmarked cell drops by that many rows.
         int dropped = 0;

         for(int row = rows - 1; row >= 0; --row) {
            if(marked[row][column]) {
               ++dropped;
            } else {
               // Scanning runs from the bottom up, so row + dropped is a row already processed and
               // writing into it in place loses no piece still to be moved.
               grid[row + dropped][column] = grid[row][column];
            }

            targetY[row][column] = (short)(Layout.boardOriginY + (row << 4));
            if(dropped > 0) {
               // Every row from the lowest marked cell upward is recorded, including the marked
               // rows themselves.
               droppedCells[dropCount++] = (byte)((row << 4) + column);
            }

            int kept = 0;

            int source;
            int newKept;
            // Searches upward for the source row of the piece that now lands in this row. This is
            // the unmarked cell whose count from the bottom equals rows - row. Its Y becomes the
            // fall start.
            for(source = newKept = rows - 1; source >= 0; --source) {
               if(!marked[source][column]) {
                  newKept = kept + 1;
               } else {
                  newKept = kept;
               }

               kept = newKept;
               // rows - 1 - row + 1 equals rows - row. Example: for the bottom row (row 7 of 8)
               // the first unmarked cell from the bottom is its source. When too few unmarked
               // cells exist, source ends at -1, and the new-piece loop below overwrites those
               // rows' fall start.
               if(newKept == rows - 1 - row + 1) {
                  break;
               }
            }

            fallStart[row][column] = (short)(Layout.boardOriginY + (source << 4));
            currentY[row][column] = fallStart[row][column];
         }

         // New pieces enter from above the board.
         for(int i = 0; i < dropped; ++i) {
            // At most one bonus piece is placed per call. It goes in the lowest new slot, row
            // dropped - 1, of the first column that receives new pieces.
            if(needsBonus) {
               grid[dropped - i - 1][column] = 2;
               needsBonus = false;
            } else {
               // The list is rebuilt for each new piece, so the increment below can push a kind to
               // the cap and drop it from the next pick.
               availableCount = 0;

               for(int k = 0; k < 8; ++k) {
                  if(colorCounts[k] < 12 && k + 1 != 2) {
                     availableKinds[availableCount++] = k + 1;
                  }
               }

               int pick = RandomUtil.nextInt(0, availableCount);
               grid[dropped - i - 1][column] = (byte)availableKinds[pick];
               ++colorCounts[availableKinds[pick] - 1];
            }

            // New pieces are stacked above the board top, 16 pixels per row. For example, the
            // third new piece (i = 2) starts at boardOriginY - 48.
            fallStart[dropped - i - 1][column] = (short)(Layout.boardOriginY - (i + 1 << 4));
            currentY[dropped - i - 1][column] = fallStart[dropped - i - 1][column];
         }
      }

   }

   public static boolean isAnimatedKind(byte kind) {
      // Kinds 3 to 6 inclusive.
      return kind >= 3 && kind <= 6;
   }

   // Kind 2 is a bonus cell whose effective kind comes from CellFinder.
   public static boolean checkMatch(int column, int row, boolean probe, boolean allowBonus) {
      // Clears the match list before any scan.
      matchCount = 0;
      // slotIndex stays 100 when nothing matches. The pass looks at up to three neighbours each
      // way, first horizontally and then vertically, and stops at the first cell whose effective
      // kind differs. A run shorter than three is discarded. With probe set, the method returns
      // true at the first qualifying run, before the centre is appended or needsBonus is touched.
      // allowBonus lets a long run set needsBonus.
      Enemies.slotIndex = 100;
      int left = column;
      int right = column;
      int kind = 0;
      int centreKind = grid[row][column] == 2 ? CellFinder.wildcardKind(row, column) : grid[row][column];
      // Horizontal pass: left and right track the run's left and right ends, reaching at most three
      // cells each way from the centre.
      if(column >= 1) {
         // kind keeps its old value at column 0, so the column check is repeated in the next
         // condition.
         kind = grid[row][column - 1] == 2 ? CellFinder.wildcardKind(row, column - 1) : grid[row][column - 1];
      }

      if(column >= 1 && kind == centreKind) {
         matchCells[matchCount++] = (byte)((row << 4) + (column - 1));
         if(column >= 2) {
            kind = grid[row][column - 2] == 2 ? CellFinder.wildcardKind(row, column - 2) : grid[row][column - 2];
         }

         if(column >= 2 && kind == centreKind) {
            int farKind = 0;
            if(column >= 3) {
               farKind = grid[row][column - 3] == 2 ? CellFinder.wildcardKind(row, column - 3) : grid[row][column - 3];
            }

            if(column >= 3 && farKind == centreKind) {
               left -= 3;
               matchCells[matchCount++] = (byte)((row << 4) + (column - 2));
               matchCells[matchCount++] = (byte)((row << 4) + (column - 3));
            } else {
               left -= 2;
               matchCells[matchCount++] = (byte)((row << 4) + (column - 2));
            }
         } else {
            --left;
         }
      }

      if(column < columns - 1) {
         kind = grid[row][column + 1] == 2 ? CellFinder.wildcardKind(row, column + 1) : grid[row][column + 1];
      }

      if(column < columns - 1 && kind == centreKind) {
         matchCells[matchCount++] = (byte)((row << 4) + column + 1);
         if(column < columns - 2) {
            kind = grid[row][column + 2] == 2 ? CellFinder.wildcardKind(row, column + 2) : grid[row][column + 2];
         }

         if(column < columns - 2 && kind == centreKind) {
            int farKind = 0;
            if(column < columns - 3) {
               farKind = grid[row][column + 3] == 2 ? CellFinder.wildcardKind(row, column + 3) : grid[row][column + 3];
            }

            if(column < columns - 3 && farKind == centreKind) {
               right += 3;
               matchCells[matchCount++] = (byte)((row << 4) + column + 2);
               matchCells[matchCount++] = (byte)((row << 4) + (column + 3));
            } else {
               right += 2;
               matchCells[matchCount++] = (byte)((row << 4) + column + 2);
            }
         } else {
            ++right;
         }
      }

      // A horizontal run of one or two cells is not a match, so its neighbour entries are
      // discarded. For example, left = 2 and right = 3 gives 3 - 2 + 1 = 2 cells.
      if(right - left + 1 <= 2) {
         matchCount = 0;
      } else {
         if(probe) {
            return true;
         }

         // More than 4 means five or more cells. Example: left = 1 and right = 5 gives 5.
         if(allowBonus && right - left + 1 > 4) {
            needsBonus = true;
         }
      }

      // At this point matchCount holds only horizontal neighbours. Three or more means a run of at
      // least four with the centre, which sets slotIndex to 0. A run of three maps the raw centre
      // value through attackKindOf.
      if(matchCount != 0) {
         if(matchCount >= 3) {
            Enemies.slotIndex = 0;
         } else {
            Enemies.slotIndex = (byte)Enemies.attackKindOf(grid[row][column]);
         }
      }

      // top moves toward smaller row numbers and bottom toward larger ones.
      int bottom = row;
      int top = row;
      // verticalCount counts only the vertical entries, so they can be rolled back without losing a
      // horizontal match.
      int verticalCount = 0;
      if(row >= 1) {
         kind = grid[row - 1][column] == 2 ? CellFinder.wildcardKind(row - 1, column) : grid[row - 1][column];
      }

      if(row >= 1 && kind == centreKind) {
         matchCells[matchCount++] = (byte)((row - 1 << 4) + column);
         ++verticalCount;
         if(row >= 2) {
            kind = grid[row - 2][column] == 2 ? CellFinder.wildcardKind(row - 2, column) : grid[row - 2][column];
         }

         if(row >= 2 && kind == centreKind) {
            int farKind = 0;
            if(row >= 3) {
               farKind = grid[row - 3][column] == 2 ? CellFinder.wildcardKind(row - 3, column) : grid[row - 3][column];
            }

            // Here kind already equals centreKind, so this compares against the centre kind.
            if(row >= 3 && farKind == kind) {
               top -= 3;
               matchCells[matchCount++] = (byte)((row - 2 << 4) + column);
               matchCells[matchCount++] = (byte)((row - 3 << 4) + column);
               verticalCount += 2;
            } else {
               top -= 2;
               matchCells[matchCount++] = (byte)((row - 2 << 4) + column);
               ++verticalCount;
            }
         } else {
            --top;
         }
      }

      if(row < rows - 1) {
         kind = grid[row + 1][column] == 2 ? CellFinder.wildcardKind(row + 1, column) : grid[row + 1][column];
      }

      if(row < rows - 1 && kind == centreKind) {
         matchCells[matchCount++] = (byte)((row + 1 << 4) + column);
         ++verticalCount;
         if(row < rows - 2) {
            kind = grid[row + 2][column] == 2 ? CellFinder.wildcardKind(row + 2, column) : grid[row + 2][column];
         }

         if(row < rows - 2 && kind == centreKind) {
            int farKind = 0;
            if(row < rows - 3) {
               farKind = grid[row + 3][column] == 2 ? CellFinder.wildcardKind(row + 3, column) : grid[row + 3][column];
            }

            if(row < rows - 3 && farKind == kind) {
               bottom += 3;
               matchCells[matchCount++] = (byte)((row + 2 << 4) + column);
               matchCells[matchCount++] = (byte)((row + 3 << 4) + column);
               verticalCount += 2;
            } else {
               bottom += 2;
               matchCells[matchCount++] = (byte)((row + 2 << 4) + column);
               ++verticalCount;
            }
         } else {
            ++bottom;
         }
      }

      // Only the vertical entries are removed, so any horizontal match collected above survives.
      if(bottom - top + 1 <= 2) {
         matchCount -= verticalCount;
      } else {
         if(probe) {
            return true;
         }

         // verticalCount of 4 or more means a vertical run of five or more. Example: top = 1 and
         // bottom = 5.
         if(allowBonus && verticalCount >= 4) {
            needsBonus = true;
         } else {
            // Without a long vertical run, on the player's turn the equipped skill in stats[15]
            // can still set the bonus when its bucket level is 10 and its table value beats a
            // random roll.
            if(GameController.playerTurn) {
               short equipped = PlayerState.stats[15];
               if(PlayerState.bucketLevel(equipped) == 10 && PlayerState.skillTable[equipped][1] >= RandomUtil.nextInt(0, 100)) {
                  needsBonus = true;
               }
            }
         }

         // Three vertical neighbours mean a run of four or more. Otherwise slotIndex is lowered
         // only when the raw centre value is below its current value, which is still 100 when
         // there was no horizontal match.
         if(verticalCount >= 3) {
            Enemies.slotIndex = 0;
         } else if(grid[row][column] < Enemies.slotIndex) {
            Enemies.slotIndex = (byte)Enemies.attackKindOf(grid[row][column]);
         }
      }

      if(matchCount != 0) {
         // The centre is appended only once, after both passes.
         matchCells[matchCount++] = (byte)((row << 4) + column);
         return true;
      }

      return false;
   }

   public static void swapCells(int col1, int row1, int col2, int row2) {
      // Coordinates are given column first and then row, the reverse of grid's indexing.
      byte first = grid[row1][col1];
      grid[row1][col1] = grid[row2][col2];
      grid[row2][col2] = first;
   }

   /**
    * Tries every swap to the right and downward, probes both cells involved, then swaps back. The
    * grid always ends unchanged, but matchCells, matchCount and Enemies.slotIndex are left with
    * probe results.
    */
   public static boolean hasPossibleMove() {
      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < columns; ++col) {
            if(col < columns - 1) {
               swapCells(col, row, col + 1, row);
               // The second cell is probed only if the first gives no match. Each probe resets
               // matchCount.
               if(checkMatch(col, row, true, false) || checkMatch(col + 1, row, true, false)) {
                  swapCells(col, row, col + 1, row);
                  return true;
               }

               // Swapping again restores the pair before the next trial.
               swapCells(col, row, col + 1, row);
            }

            if(row < rows - 1) {
               swapCells(col, row, col, row + 1);
               if(checkMatch(col, row, true, false) || checkMatch(col, row + 1, true, false)) {
                  swapCells(col, row, col, row + 1);
                  return true;
               }

               swapCells(col, row, col, row + 1);
            }
         }
      }

      return false;
   }

   public static void resetPositions() {
      // Example with 8 rows: row 7 starts at boardOriginY - 32 and row 0 at boardOriginY - 144, so
      // the whole board falls in from above.
      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < columns; ++col) {
            fallStart[row][col] = (short)(Layout.boardOriginY - (rows - row + 1 << 4));
            targetY[row][col] = (short)(Layout.boardOriginY + (row << 4));
            currentY[row][col] = fallStart[row][col];
         }
      }

   }

   // Fills the grid randomly without creating any initial three-in-a-row.
   public static void fillBoard(int[] kinds) {
      // Every kind listed may be used at most 12 times. usedCount is indexed by the position in
      // kinds, and indexMap maps candidate slots back to those positions.
      usedCount = new int[kinds.length];
      // Allocated per call at the length of kinds.
      indexMap = new int[kinds.length];

      for(int i = 0; i < kinds.length; ++i) {
         usedCount[i] = 0;
      }

      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < columns; ++col) {
            int count = 0;

            // Candidates are rebuilt for each cell from the kinds still under 12 uses.
            for(int k = 0; k < kinds.length; ++k) {
               if(usedCount[k] < 12) {
                  candidateBuf[count] = kinds[k];
                  indexMap[count++] = k;
               }
            }

            candidateCount = count;
            boolean retry = true;
            int pick;
            int kind;

            do {
               // When every candidate is used up, picks fall back to the full kinds list.
               if(candidateCount > 0) {
                  pick = RandomUtil.nextInt(0, candidateCount);
                  kind = candidateBuf[pick];
               } else {
                  pick = RandomUtil.nextInt(0, kinds.length);
                  kind = kinds[pick];
               }

               // Only a cell with two earlier cells in its column or row can complete a run of
               // three.
               if(row >= 2 || col >= 2) {
                  boolean columnOk;
                  if(row >= 2) {
                     // The column is rejected only when both cells above equal kind.
                     columnOk = grid[row - 1][col] != kind || grid[row - 2][col] != kind;
                  } else {
                     columnOk = true;
                  }

                  boolean rowOk = false;
                  if(columnOk) {
                     if(col >= 2) {
                        rowOk = grid[row][col - 1] != kind || grid[row][col - 2] != kind;
                     } else {
                        rowOk = true;
                     }
                  }

                  // The rejected kind is removed by compacting candidateBuf through tmpBuf, with
                  // indexMap shifted the same way, and the pick is retried. Example: candidates
                  // [1, 3, 5] with pick 1 rejected become [1, 5].
                  if(!columnOk || !rowOk) {
                     count = 0;

                     for(int k = 0; k < candidateCount; ++k) {
                        if(k != pick) {
                           indexMap[count] = indexMap[k];
                           tmpBuf[count++] = candidateBuf[k];
                        }
                     }

                     --candidateCount;

                     for(int k = 0; k < candidateCount; ++k) {
                        candidateBuf[k] = tmpBuf[k];
                     }
                     continue;
                  }
               }

               retry = false;
            } while(retry);

            grid[row][col] = (byte)kind;
            // indexMap turns the candidate slot back into the kind's position in kinds.
            ++usedCount[indexMap[pick]];
         }
      }

   }

   public static void loadLayout() {
      // Copies row-major, so i = 9 goes to row 1, column 1. It needs the grid from init and 64
      // cells to fill.
      for(int i = 0; i < initialLayout.length; ++i) {
         grid[i / columns][i % columns] = initialLayout[i];
      }

   }

   /**
    * Sprite slots are indexed by kind. Slot 8 is chosen by BattleScreen.currentStage(), which must
    * be 0 to 3 for the four-entry id array. The arrays are sized from rows and columns at call
    * time.
    */
   public static void init() {
      sprites = new Sprite[9];
      sprites[3] = new Sprite(StringTable.get(33555396), 1);
      sprites[5] = new Sprite(StringTable.get(33555560), 1);
      sprites[6] = new Sprite(StringTable.get(33555317), 1);
      sprites[4] = new Sprite(StringTable.get(33555130), 1);
      sprites[7] = new Sprite(StringTable.get(33555344), 1);
      sprites[1] = new Sprite(StringTable.get(33554886), 1);
      int[] stageSpriteIds = new int[]{33555210, 33555037, 33555466, 33554870};
      sprites[8] = new Sprite(StringTable.get(stageSpriteIds[BattleScreen.currentStage()]), 1);
      pieceKinds = new int[]{1, 3, 5, 6, 4, 7, 8};
      grid = new byte[rows][columns];
      droppedCells = new byte[rows * columns];
      marked = new boolean[rows][columns];
      fallStart = new short[rows][columns];
      targetY = new short[rows][columns];
      currentY = new short[rows][columns];
      animations = new FrameAnimator[1];
      // The tile region is activated before the FrameAnimator for it is built; release deactivates
      // it.
      TileData.activateRegion(5, 0);
      animations[0] = new FrameAnimator(5, 0);
      animations[0].setPoseLooping(0, true);
   }

   /**
    * init must run first, because marked and pieceKinds are used here.
    */
   public static void reset() {
      // A selectionPos of -1 means nothing is selected.
      selectionPos = -1;
      cursorPos = 0;
      // Restores the 8-by-8 size, which matches the arrays init allocates.
      columns = 8;
      rows = 8;

      for(int row = 0; row < marked.length; ++row) {
         for(int col = 0; col < marked[row].length; ++col) {
            marked[row][col] = false;
         }
      }

      fillBoard(pieceKinds);
   }

   /**
    * matchCells, colorCounts and the other fixed buffers are kept; only the arrays allocated by
    * init are dropped.
    */
   public static void release() {
      grid = null;
      droppedCells = null;
      fallStart = null;
      targetY = null;
      currentY = null;
      marked = null;
      pieceKinds = null;
      sprites = null;
      TileData.deactivateRegion(5, 0);
      animations = null;
   }
}
