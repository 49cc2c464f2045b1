/*
 * Manages images for 637 cells that map onto 361 shared sprite slots, plus four plain rectangles.
 * init reads the global header once. activateRegion lazily reads a group's row, frame, alt and
 * region-mask tables, then loads the images of the cells in that region's mask. deactivateRegion
 * releases cells that no active region still uses, and drops a group's tables once none of its
 * regions is active. All state is static, so init must run before the other methods, which index
 * its arrays.
 */
import java.io.DataInputStream;

public final class TileData {
   /**
    * Sizes of the eight consecutive id blocks that encodeTile walks to pick a resource block.
    */
   private static short[] blockSizes;
   /**
    * One slot per image id; cells sharing a cellIds value share the same Sprite, each adding its
    * own flag to it.
    */
   private static Sprite[] cells;
   private static byte[] cellFlags;
   private static short[] cellIds;
   static int[] rectColors;
   private static short[] rectWidths;
   private static short[] rectHeights;
   /**
    * Per-group flag for tables held in memory; it stays null until init has read the header, so
    * init returns early only after that read.
    */
   private static boolean[] loaded;
   private static short[] groupCounts;
   static byte[][] groupRowCounts;
   static short[][][] cellIndexes;
   static int[][][] cellValues;
   private static short[] frameCounts;
   static byte[][] frameLengths;
   static short[][][] frameIndexes;
   static int[][][] frameValues;
   private static short[] altCounts;
   private static short[][] altKinds;
   static short[][][] altIndexes;
   static int[][][] altDelays;
   private static byte[] regionCounts;
   /**
    * Per group and region, whether the region is active; a region loads its images only when this
    * changes from false to true.
    */
   private static boolean[][] regionActive;
   private static byte[][][] regionMasks;

    /**
     * A failure before the arrays are allocated leaves loaded null, so a later call reads the
     * header again; the exception itself is discarded.
     */
    public static void init() {
        if (loaded != null) {
            return;
        }

        try {
            DataInputStream stream = StringTable.openStream(50332819);
            StringTable.markRead(50332819);
            blockSizes = new short[8];

            for (int i = 0; i < 8; i++) {
                blockSizes[i] = stream.readShort();
            }

            cells = new Sprite[361];
            cellIds = new short[637];
            cellFlags = new byte[637];

            for (int i = 0; i < 637; i++) {
                cellIds[i] = stream.readShort();
                cellFlags[i] = stream.readByte();
            }

            rectColors = new int[4];
            rectWidths = new short[4];
            rectHeights = new short[4];

            for (int i = 0; i < 4; i++) {
                rectColors[i] = stream.readInt();
                rectWidths[i] = stream.readShort();
                rectHeights[i] = stream.readShort();
            }

            loaded = new boolean[33];
            groupCounts = new short[33];
            groupRowCounts = new byte[33][];
            cellIndexes = new short[33][][];
            cellValues = new int[33][][];
            frameCounts = new short[33];
            frameLengths = new byte[33][];
            frameIndexes = new short[33][][];
            frameValues = new int[33][][];
            altCounts = new short[33];
            altKinds = new short[33][];
            altIndexes = new short[33][][];
            altDelays = new int[33][][];
            regionCounts = new byte[33];
            regionActive = new boolean[33][];
            regionMasks = new byte[33][][];
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Group tables load on the first call for a group, and images load only while the region is
     * not yet active, so repeated calls for an active region read nothing.
     */
    public static void activateRegion(int group, int region) {
        try {
            if (!loaded[group]) {
                loaded[group] = true;
                DataInputStream stream = StringTable.openStream(group + 50332820);
                StringTable.markRead(group + 50332820);

                short groupCount = stream.readShort();
                groupCounts[group] = groupCount;
                groupRowCounts[group] = new byte[groupCount];
                cellIndexes[group] = new short[groupCount][];
                cellValues[group] = new int[groupCount][];

                for (int row = 0; row < groupCount; row++) {
                    byte length = stream.readByte();
                    groupRowCounts[group][row] = length;
                    cellIndexes[group][row] = new short[length];
                    cellValues[group][row] = new int[length];

                    for (int j = 0; j < length; j++) {
                        cellIndexes[group][row][j] = stream.readShort();
                        // Two signed shorts pack into one int, the first in the high half and the
                        // second masked into the low half; for 3 then -1 this gives 196608 | 65535
                        // = 262143.
                        cellValues[group][row][j] = stream.readShort() << 16 | 65535 & stream.readShort();
                    }
                }

                short frameCount = stream.readShort();
                frameCounts[group] = frameCount;
                frameLengths[group] = new byte[frameCount];
                frameIndexes[group] = new short[frameCount][];
                frameValues[group] = new int[frameCount][];

                for (int frame = 0; frame < frameCount; frame++) {
                    byte length = stream.readByte();
                    frameLengths[group][frame] = length;
                    frameIndexes[group][frame] = new short[length];
                    frameValues[group][frame] = new int[length];

                    for (int j = 0; j < length; j++) {
                        frameIndexes[group][frame][j] = stream.readShort();
                        frameValues[group][frame][j] = stream.readShort() << 16 | 65535 & stream.readShort();
                    }
                }

                short altCount = stream.readShort();
                altCounts[group] = altCount;
                altKinds[group] = new short[altCount];
                altIndexes[group] = new short[altCount][];
                altDelays[group] = new int[altCount][];

                for (int alt = 0; alt < altCount; alt++) {
                    byte length = stream.readByte();
                    altKinds[group][alt] = length;
                    altIndexes[group][alt] = new short[length];
                    altDelays[group][alt] = new int[length];

                    for (int j = 0; j < length; j++) {
                        altIndexes[group][alt][j] = stream.readShort();
                        // Stored delays are scaled by ten, so a stored 5 becomes 50.
                        altDelays[group][alt][j] = 10 * stream.readShort();
                    }
                }

                byte regionCount = stream.readByte();
                regionCounts[group] = regionCount;
                regionActive[group] = new boolean[regionCount];
                regionMasks[group] = new byte[regionCount][];

                for (int j = 0; j < regionCount; j++) {
                    // Mask layout: bit count at 0, stored header at 2, bits from 4
                    int bitCount = stream.readUnsignedShort();
                    byte[] mask = new byte[bitCount + 4];
                    Bytes.writeShort(mask, 0, (short) bitCount);
                    // Reads the two header bytes plus one byte per eight bits, rounded down; for
                    // 637 bits that is 2 + 80 = 82 bytes, into offsets 2 to 83 of a 641-byte
                    // array.
                    stream.readFully(mask, 2, 2 + (bitCount + 7) / 8);
                    regionMasks[group][j] = mask;
                }

                stream.close();
            }
        } catch (Exception e) {
        }

        if (!regionActive[group][region]) {
            regionActive[group][region] = true;
            // Pending image bitset in the same layout: 361 as the bit count in bytes 0-1, a count
            // at 2, and 46 bit bytes from offset 4, room for 368 ids.
            byte[] pending = new byte[50];
            Bytes.writeShort(pending, 0, (short) 361);
            int[] ids = null;

            // Pass 0 collects the images still to load, pass 1 loads them
            for (int pass = 0; pass < 2; pass++) {
                for (int cell = 0; cell < 637; cell++) {
                    if (Bits.isSet(regionMasks[group][region], cell)) {
                        short cellId = cellIds[cell];
                        Sprite sprite = getCell(cell, true);
                        byte flag = cellFlags[cell];
                        // A sprite that already carries this cell's flag needs nothing; otherwise
                        // an empty sprite queues its image id, and a sprite that already holds an
                        // image gets the flag with no new bytes.
                        if (!sprite.hasFlag(flag)) {
                            if (pass == 0) {
                                if (sprite.isEmpty()) {
                                    int added = 0;
                                    // The byte and bit follow the 4-byte header; cellId 19 lands
                                    // in byte 4 + 2 = 6, bit 3.
                                    int index = 4 + cellId / 8;
                                    byte old = pending[index];
                                    if (!Bits.isSet(pending, cellId)) {
                                        pending[index] = (byte) (old | 1 << cellId % 8);
                                        added = 1;
                                    }

                                    Bytes.writeShort(pending, 2, (short) (Bits.countBits(pending) + added));
                                } else {
                                    sprite.loadImage(null, flag);
                                }
                            } else {
                                sprite.loadImage(StringTable.readBytes(encodeTile(cellId)), flag);
                            }
                        }
                    }
                }

                if (pass == 0) {
                    // Encoded ids are collected in ascending image id order before
                    // StringTable.sortIds receives them; pass 1 hands the same array to
                    // StringTable.restoreIds after loading.
                    ids = new int[Bits.countBits(pending)];
                    int count = 0;

                    for (int id = 0; id < 361; id++) {
                        if (Bits.isSet(pending, id)) {
                            ids[count++] = encodeTile(id);
                        }
                    }

                    StringTable.sortIds(ids);
                } else {
                    StringTable.restoreIds(ids);
                }
            }
        }
    }

    /**
     * Nothing happens for a group whose tables are not loaded or for a region already inactive;
     * otherwise shared sprites are released cell by cell.
     */
    public static void deactivateRegion(int group, int region) {
        if (!loaded[group]) {
            return;
        }

        boolean changed;
        if (regionActive[group][region]) {
            // Clearing this first stops the region from counting as a user of its own cells in the
            // scan below.
            regionActive[group][region] = false;

            for (int cell = 0; cell < 637; cell++) {
                Sprite sprite = getCell(cell, false);
                if (sprite != null) {
                    boolean stillUsed = false;

                    // The inner break leaves only the region loop; the !stillUsed test in this
                    // loop's condition ends the group scan.
                    for (int g = 0; g < 33 && !stillUsed; g++) {
                        if (loaded[g]) {
                            for (int r = 0; r < regionCounts[g]; r++) {
                                if (regionActive[g][r] && Bits.isSet(regionMasks[g][r], cell)) {
                                    stillUsed = true;
                                    break;
                                }
                            }
                        }
                    }

                    // A cell that no active region uses loses its flag, and the shared slot is
                    // emptied only once the sprite reports no flags left.
                    if (!stillUsed) {
                        sprite.clearFlag(cellFlags[cell]);
                        if (!sprite.hasFlags()) {
                            setCell(cell, null);
                        }
                    }
                }
            }

            changed = true;
        } else {
            changed = false;
        }

        if (changed) {
            boolean anyActive = false;

            for (int r = 0; r < regionCounts[group]; r++) {
                if (regionActive[group][r]) {
                    anyActive = true;
                    break;
                }
            }

            // With no active region left, the group's tables are dropped and loaded is reset, so
            // the next activateRegion rereads the group stream and overwrites the count arrays.
            if (!anyActive && loaded[group]) {
                loaded[group] = false;
                groupRowCounts[group] = null;
                cellIndexes[group] = null;
                cellValues[group] = null;
                frameLengths[group] = null;
                frameIndexes[group] = null;
                frameValues[group] = null;
                altKinds[group] = null;
                altIndexes[group] = null;
                altDelays[group] = null;
                regionActive[group] = null;
                regionMasks[group] = null;
            }
        }
    }

    /**
     * Returns width in the high 16 bits and height in the low 16, and a fixed tile's sprite must
     * already exist; flag bit value 4 swaps the two, so a 16 by 24 sprite gives 1048600, or
     * 1572880 with that bit set.
     */
    static int getTilePacked(int tile) {
        int first;
        int second;
        if (isFixedTile(tile)) {
            Sprite sprite = getCell(tile, false);
            if ((cellFlags[tile] & 4) == 0) {
                first = sprite.getWidth();
                second = sprite.getHeight();
            } else {
                first = sprite.getHeight();
                second = sprite.getWidth();
            }
        } else {
            // Ids from 637 up index the four rectangle entries, so only 637 to 640 are valid here.
            int index = tile - 637;
            first = rectWidths[index];
            second = rectHeights[index];
        }

        return first << 16 | second & 65535;
    }

    static boolean isFixedTile(int tile) {
        return tile < 637;
    }

    private static void setCell(int cell, Sprite sprite) {
        cells[cellIds[cell]] = sprite;
    }

    /**
     * The cell index goes through cellIds to the shared slot; with create set, an empty slot gets
     * a new Sprite that every cell with that image id then shares.
     */
    static Sprite getCell(int cell, boolean create) {
        Sprite sprite = cells[cellIds[cell]];
        if (create && sprite == null) {
            sprite = new Sprite();
            setCell(cell, sprite);
        }

        return sprite;
    }

    static byte getCellFlags(int cell) {
        return cellFlags[cell];
    }

    // Finds the block holding the id and builds the resource id from it
    private static int encodeTile(int id) {
        // The block comes from the id, but the full id, not the remainder, is added; with block
        // sizes 100 and 200, id 150 passes block 0 and gives 570950837 + 65536 + 150.
        int block = 0;

        for (int rest = id; rest >= blockSizes[block]; block++) {
            rest -= blockSizes[block];
        }

        return 570950837 + (block << 16) + id;
    }
}
