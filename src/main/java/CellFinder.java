/**
 * Finds empty board cells (value 2) that sit inside straight runs of same-kind cells, and records
 * each one with a match type in a fixed static list. buildRoutes scans Board.grid row by row,
 * measures the horizontal and vertical run through each unlisted empty cell, and stores the chosen
 * cells through addPair. wildcardKind and indexOf answer lookups by position, so lookups reflect
 * the grid as it was at the last buildRoutes call. All state is static and shared, and clearPairs
 * or resetPairs empty the list by zeroing pairCount. Cells listed earlier change how later runs
 * are scanned, so the top-left-first scan order affects the result.
 */
public final class CellFinder {

    /**
     * Entry i holds the row in [0] and the column in [1], and is paired with pairTypes[i]; only
     * the first pairCount entries are valid.
     */
    private static byte[][] pairs;
    private static byte[] pairTypes;
    private static byte pairCount;
    /**
     * find_units collects the empty-cell indices of the run being measured; save_units keeps the
     * horizontal result while find_units is reused for the vertical one.
     */
    private static int[] find_units;
    private static int[] save_units;
    private static int find_units_num;
    private static int save_units_num;

    static {
        // Every list holds 30 entries and addPair writes with no bound check, so one buildRoutes
        // pass can list at most 30 cells.
        CellFinder.pairs = new byte[30][2];
        CellFinder.pairTypes = new byte[30];
        CellFinder.find_units = new int[30];
        CellFinder.save_units = new int[30];
    }

    // Adds a position and its match type to the list.
    private static void addPair(final int row, final int column, final int match) {
        // Positions are stored as bytes, so rows and columns must fit in -128..127 for indexOf to
        // find them again.
        CellFinder.pairs[CellFinder.pairCount][0] = (byte) row;
        CellFinder.pairs[CellFinder.pairCount][1] = (byte) column;
        // The post-increment puts the type in the same slot as the position before advancing the
        // count.
        CellFinder.pairTypes[CellFinder.pairCount++] = (byte) match;
    }

    // Returns the match type listed for the given position (-1 if not listed).
    public static int wildcardKind(final int row, final int column) {
        // The -1 from indexOf is passed straight through as the not-listed result.
        final int index;
        if ((index = indexOf(row, column)) == -1) {
            return -1;
        }
        return (int) CellFinder.pairTypes[index];
    }

    // Find the given block position on pair list array.
    private static int indexOf(final int row, final int column) {
        // Linear search over the listed entries that returns the first match, so a position listed
        // twice reports its first type.
        for (int i = 0; i < CellFinder.pairCount; ++i) {
            if (CellFinder.pairs[i][0] == row && CellFinder.pairs[i][1] == column) {
                return i;
            }
        }
        return -1;
    }

    // Lists the empty cells that lie inside runs of matching cells, with the run's type.
    public static void buildRoutes() {
        // Starts a fresh list; the scans below treat cells already listed in this pass differently
        // from unlisted ones.
        CellFinder.pairCount = 0;
        for (int row = 0; row < Board.rows; ++row) {
            // Only unlisted empty cells start a search, so an empty cell already listed by an
            // earlier run is not measured again.
            for (int column = 0; column < Board.columns; ++column) {
                // Search empty cell and if grid position was already found.
                if (Board.grid[row][column] == 2 && -1 == indexOf(row, column)) {
                    // Horizontal run.
                    CellFinder.find_units_num = 0;
                    int start = column;
                    int end = column;
                    // Loop to check objects behind the one being checked.
                    byte leftType = -1;
                    // Walks left while cells pass Board.isAnimatedKind and all share the first
                    // kind met; leftType stays -1 if the neighbour is empty, rejected or the edge.
                    while (true) {
                        // Checks if is on the edge, and if something is behind
                        if (--start < 0 || Board.grid[row][start] == 2 || !Board.isAnimatedKind(Board.grid[row][start])
                                || (leftType != -1 && Board.grid[row][start] != leftType)) {
                            break;
                        }
                        leftType = Board.grid[row][start];
                    }
                    // start overshot by one, so this moves it back to the leftmost run cell, or to
                    // column itself when there is no run.
                    ++start;

                    // Loop to check objects after the one being checked.
                    int rightType = -1;
                    // Walks right, stepping over empty cells not yet listed so that a gap of
                    // several empties can still join a run; a listed empty, a rejected cell or a
                    // kind change stops it.
                    while (true) {
                        ++end;

                        // Checks if is on the edge
                        if (end > Board.columns - 1) {
                            break;
                        }
                        // Empty cells not yet listed are skipped over.
                        if (Board.grid[row][end] == 2 && -1 == indexOf(row, end)) {
                            continue;
                        }
                        if (Board.grid[row][end] == 2 || !Board.isAnimatedKind(Board.grid[row][end])
                                || (rightType != -1 && Board.grid[row][end] != rightType)) {
                            break;
                        }
                        rightType = Board.grid[row][end];
                    }
                    // end is now the last cell before the stop, and that cell may be one of the
                    // skipped empties.
                    --end;
                    int rowMatch;
                    rowSearch: {
                        int type;
                        if (leftType == -1) {
                            // end - start < 2 means the span covers fewer than three cells, which
                            // is too short to match.
                            if (end - start < 2) {
                                rowMatch = -1;
                                break rowSearch;
                            }
                            // A span made only of empty cells, with no kind on either side, gets
                            // type 3.
                            type = (rightType == -1) ? 3 : rightType;
                        }
                        else if (rightType == -1) {
                            if (end - start < 2) {
                                rowMatch = -1;
                                break rowSearch;
                            }
                            type = leftType;
                        }
                        else if (leftType == rightType) {
                            if (end - start < 2) {
                                rowMatch = -1;
                                break rowSearch;
                            }
                            type = leftType;
                        }
                        else if (column - start >= 2 && end - column >= 2) {
                            type = ((leftType < rightType) ? leftType : rightType);
                            start = ((leftType < rightType) ? start : column);
                            end = ((leftType < rightType) ? column : end);
                        }
                        else if (column - start >= 2) {
                            type = leftType;
                            end = column;
                        }
                        else {
                            // Only the right side is left to check; if it also has fewer than two
                            // cells, the row gives no match.
                            if (end - column < 2) {
                                rowMatch = -1;
                                break rowSearch;
                            }
                            type = rightType;
                            start = column;
                        }
                        // Collects each empty cell in the final span as a column index, including
                        // the current cell.
                        int index = start;
                        while ((end - start >= 2) && (index <= end)) {
                            if (Board.grid[row][index] == 2) {
                                CellFinder.find_units[CellFinder.find_units_num++] = index;
                            }
                            ++index;
                        }
                        rowMatch = type;
                    }

                    // Copies the row result out before the vertical scan reuses find_units; when
                    // the row fails, save_units keeps its old contents, but those are read only
                    // when rowMatch != -1.
                    if (rowMatch != -1) {
                        CellFinder.save_units_num = CellFinder.find_units_num;
                        for (int i = 0; i < CellFinder.save_units_num; ++i) {
                            CellFinder.save_units[i] = CellFinder.find_units[i];
                        }
                    }
                    CellFinder.find_units_num = 0;
                    // vertical
                    start = row;
                    end = row;
                    byte upType = -1;
                    while (true) {
                        if (--start < 0 || (Board.grid[start][column] == 2) || !Board.isAnimatedKind(Board.grid[start][column])
                                || (upType != -1 && Board.grid[start][column] != upType)) {
                            break;
                        }
                        upType = Board.grid[start][column];
                    }
                    ++start;

                    // Loop to check objects after the one being checked.
                    int downType = -1;

                    while (true) {
                        ++end;
                        // The bottom edge stops the scan, and unlisted empties below are skipped
                        // just as they are along the row.
                        if (end > Board.rows - 1) {
                            break;
                        }
                        if (Board.grid[end][column] == 2 && -1 == indexOf(end, column)) {
                            continue;
                        }
                        if (Board.grid[end][column] == 2 || !Board.isAnimatedKind(Board.grid[end][column])
                                || (downType != -1 && Board.grid[end][column] != downType)) {
                            break;
                        }
                        downType = Board.grid[end][column];
                    }
                    --end;
                    int columnMatch;
                    columnSearch: {
                        int type;
                        if (upType == -1) {
                            if (end - start < 2) {
                                columnMatch = -1;
                                break columnSearch;
                            }
                            type = (downType == -1) ? 3 : downType;
                        }
                        else if (downType == -1) {
                            if (end - start < 2) {
                                columnMatch = -1;
                                break columnSearch;
                            }
                            type = upType;
                        }
                        else if (upType == downType) {
                            if (end - start < 2) {
                                columnMatch = -1;
                                break columnSearch;
                            }
                            type = upType;
                        }
                        else if ((row - start >= 2) && (end - row >= 2)) {
                            type = ((upType < downType) ? upType : downType);
                            start = ((upType < downType) ? start : row);
                            end = ((upType < downType) ? row : end);
                        }
                        else if (row - start >= 2) {
                            type = upType;
                            end = row;
                        }
                        else {
                            if (end - row < 2) {
                                columnMatch = -1;
                                break columnSearch;
                            }
                            type = downType;
                            start = row;
                        }
                        int index = start;
                        // The index > end check ends the walk, just as the row loop's condition
                        // does.
                        while (end - start >= 2) {
                            if (index > end) {
                                break;
                            }
                            if (Board.grid[index][column] == 2) {
                                CellFinder.find_units[CellFinder.find_units_num++] = index;
                            }
                            ++index;
                        }
                        columnMatch = type;
                    }
                    // When both directions match, the smaller type wins. For example, rowMatch 2
                    // and columnMatch 1 list only the vertical cells, with type 1. On a tie both
                    // runs are listed, so the current cell is added once per direction.
                    if (rowMatch == -1) {
                        if (columnMatch != -1) {
                            for (int i = 0; i < CellFinder.find_units_num; ++i) {
                                addPair(CellFinder.find_units[i], column, columnMatch);
                            }
                        }
                    }
                    else if (columnMatch == -1) {
                        for (int i = 0; i < CellFinder.save_units_num; ++i) {
                            addPair(row, CellFinder.save_units[i], rowMatch);
                        }
                    }
                    else if ((rowMatch < columnMatch)) {
                        for (int i = 0; i < CellFinder.save_units_num; ++i) {
                            addPair(row, CellFinder.save_units[i], rowMatch);
                        }
                    }
                    else if ((rowMatch > columnMatch)) {
                        for (int i = 0; i < CellFinder.find_units_num; ++i) {
                            addPair(CellFinder.find_units[i], column, columnMatch);
                        }
                    }
                    else {
                        for (int i = 0; i < CellFinder.save_units_num; ++i) {
                            addPair(row, CellFinder.save_units[i], rowMatch);
                        }
                        for (int i = 0; i < CellFinder.find_units_num; ++i) {
                            addPair(CellFinder.find_units[i], column, columnMatch);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the count only. Old array contents are ignored because every lookup stops at
     * pairCount.
     */
    public static void clearPairs() {
        CellFinder.pairCount = 0;
    }

    /**
     * Has the same effect as clearPairs, since both only zero the count.
     */
    public static void resetPairs() {
        CellFinder.pairCount = 0;
    }
}
