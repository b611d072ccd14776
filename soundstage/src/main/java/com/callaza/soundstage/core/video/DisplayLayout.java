/*
 * Describes a wall of screen cells stored as packed (col, row) longs. It records the wall's
 * bounds, its size clamped to a limit, and the start and anchor cells in local coordinates, with
 * rows counting upward. Static helpers place a video rectangle on the wall by fit or fill and cut
 * it into per-cell slices with texture coordinates. captionArea looks for the lowest complete row
 * under the shown picture.
 */
package com.callaza.soundstage.core.video;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** A wall of screen cells in display coordinates. */
public record DisplayLayout(Set<Long> cells, int originCol, int originRow, int widthCells, int heightCells,
        int startCol, int startRow, int anchorCol, int anchorRow) {
    /** A rectangle in display cell units, {@code y} at its bottom edge. */
    public record Rect(double x, double y, double width, double height) {}

    /** A cell's part of a picture and its texture coordinates. */
    public record Slice(double cellX, double cellY, double cellWidth, double cellHeight,
            double u0, double v0, double u1, double v1) {}

    /**
     * The column takes the high 32 bits and the row the low 32. Masking the row keeps a negative
     * row from sign-extending over the column, so pack(1, -1) is 0x00000001FFFFFFFF.
     */
    public static long pack(int col, int row) { return ((long) col << 32) | (row & 0xFFFFFFFFL); }

    /**
     * The arithmetic shift restores a negative column.
     */
    public static int unpackCol(long cell) { return (int) (cell >> 32); }

    public static int unpackRow(long cell) { return (int) cell; }

    /** The layout of {@code cells} seen from {@code startCell}. */
    public static DisplayLayout of(Set<Long> cells, long startCell, int limit) {
        int minCol = Integer.MAX_VALUE, minRow = minCol, maxCol = Integer.MIN_VALUE, maxRow = maxCol;
        for (long cell : cells) {
            minCol = Math.min(minCol, unpackCol(cell));
            maxCol = Math.max(maxCol, unpackCol(cell));
            minRow = Math.min(minRow, unpackRow(cell));
            maxRow = Math.max(maxRow, unpackRow(cell));
        }
        // Cells wider or taller than limit are clipped; columns 2 to 6 with limit 4 give width 4.
        int width = Math.min(maxCol - minCol + 1, limit), height = Math.min(maxRow - minRow + 1, limit);
        // The anchor is the lowest row inside the clamp, then its leftmost column; anchorRow
        // starts at MAX_VALUE so the first in-bounds cell always replaces it.
        int anchorCol = 0, anchorRow = Integer.MAX_VALUE;
        for (long cell : cells) {
            int col = unpackCol(cell) - minCol, row = unpackRow(cell) - minRow;
            if (col >= width || row >= height) continue;
            if (row < anchorRow || row == anchorRow && col < anchorCol) {
                anchorRow = row;
                anchorCol = col;
            }
        }
        // The start cell is made relative to the bounds' minimum, like the anchor.
        return new DisplayLayout(Set.copyOf(cells), minCol, minRow, width, height,
                unpackCol(startCell) - minCol, unpackRow(startCell) - minRow, anchorCol, anchorRow);
    }

    /** Whether the local cell belongs to the display. */
    public boolean contains(int col, int row) {
        // Local coordinates are shifted by the origin before the lookup, and anything outside the
        // clamped size is rejected.
        return col >= 0 && row >= 0 && col < widthCells && row < heightCells
                && cells.contains(pack(originCol + col, originRow + row));
    }

    /** The picture letterboxed in the display, centred. */
    public static Rect fit(int videoW, int videoH, int widthCells, int heightCells) {
        // A 16:9 video on a 4 by 3 wall uses scale min(0.25, 0.333) = 0.25, giving 4 by 2.25 at y
        // = 0.375.
        return centred(videoW, videoH, widthCells, heightCells,
                Math.min(widthCells / (double) videoW, heightCells / (double) videoH));
    }

    /** The picture scaled to cover the display, centred. */
    public static Rect fill(int videoW, int videoH, int widthCells, int heightCells) {
        // The same case uses scale 0.333, giving 5.33 by 3 at x = -0.67; the overflow is clipped
        // by slice.
        return centred(videoW, videoH, widthCells, heightCells,
                Math.max(widthCells / (double) videoW, heightCells / (double) videoH));
    }

    private static Rect centred(int videoW, int videoH, int widthCells, int heightCells, double scale) {
        return new Rect((widthCells - videoW * scale) / 2, (heightCells - videoH * scale) / 2, videoW * scale, videoH * scale);
    }

    /** The part of {@code picture} in cell (col, row), or null. */
    public static @Nullable Slice slice(Rect picture, int col, int row) {
        // This intersects the picture with the unit square of the cell.
        double x0 = Math.max(picture.x(), col), x1 = Math.min(picture.x() + picture.width(), col + 1);
        double y0 = Math.max(picture.y(), row), y1 = Math.min(picture.y() + picture.height(), row + 1);
        if (x1 <= x0 || y1 <= y0) return null;
        // v is flipped because y grows upward while texture v grows downward; the picture's top
        // edge maps to v = 0.
        return new Slice(x0 - col, y0 - row, x1 - x0, y1 - y0,
                (x0 - picture.x()) / picture.width(), 1.0 - (y1 - picture.y()) / picture.height(),
                (x1 - picture.x()) / picture.width(), 1.0 - (y0 - picture.y()) / picture.height());
    }

    /** Where captions go under the shown picture, or null. */
    public @Nullable Rect captionArea(Rect shown) {
        int firstCol = (int) Math.floor(shown.x()), lastCol = (int) Math.ceil(shown.x() + shown.width()) - 1;
        // topRow is the highest row the picture reaches; a top at 2.625 gives row 2.
        int topRow = (int) Math.ceil(shown.y() + shown.height()) - 1;
        // Rows are scanned from 0 up to topRow, and the first one whose every spanned column
        // belongs to the display is used. The rectangle runs from that row's bottom to the
        // picture's top, across the picture's width.
        for (int row = 0; row <= topRow; row++) {
            boolean whole = true;
            for (int col = firstCol; col <= lastCol && whole; col++) whole = contains(col, row);
            if (whole) return new Rect(shown.x(), row, shown.width(), shown.y() + shown.height() - row);
        }
        return null;
    }
}
