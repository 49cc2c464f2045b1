/*
 * Wraps an MIDP Image with its size and up to eight variant flags packed in one int, and draws it
 * plainly or through the Nokia DirectGraphics API for flips and rotations. The constructors decode
 * the image once and set one flag per requested variant, and clearFlag drops the image when the
 * last flag goes. A whole image with no transform goes straight to Graphics.drawImage; anything
 * else passes through drawRotated, which mirrors the source rectangle for the transform, applies
 * the anchor itself and clips to show only that rectangle. The DirectGraphics wrapper is cached
 * statically and refetched when a different Graphics arrives.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Image image;
    // Low 24 bits hold width and height, the high bits mark loaded variants
    private int flags;
    // Packed source offset; bit 30 marks a sub-region of a shared image
    private int sourceOffset;
    /**
     * The Graphics the cached DirectGraphics was made from, compared by identity in drawRotated.
     */
    private static Graphics lastGraphics = null;
    private static DirectGraphics directGraphics = null;

    /**
     * Width has 12 bits, so it ranges from 0 to 4095.
     */
    public final int getWidth() {
        return flags & 0xFFF;
    }

    public final int getHeight() {
        return (flags & 0xFFF000) >>> 12;
    }

    /**
     * Overwrites all of flags, variant bits included, so the size must be set before any flag.
     */
    private void setSize(int width, int height) {
        flags = width | height << 12;
    }

    /**
     * Variant n sets bit n+24, so n must be 0 to 7.
     */
    private void setFlag(int flagBit) {
        flags |= 1 << flagBit + 24;
    }

    public final boolean hasFlag(int flagBit) {
        if ((flags & 1 << flagBit + 24) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True while any bit above the 24 size bits is set.
     */
    public final boolean hasFlags() {
        if ((flags & ~0xFFFFFF) != 0) {
            return true;
        }
        return false;
    }

    protected Sprite() {
    }

    protected Sprite(byte[] data) {
        loadImage(data, 0);
    }

    /**
     * varCount is a bit mask: 5 sets bits 0 and 2, decoding the image once and setting flag bits
     * 24 and 26; 0 loads nothing.
     */
    protected Sprite(byte[] data, int varCount) {
        for (int i = 7; i >= 0; i--) {
            if ((varCount & 1 << i) != 0) {
                loadImage(data, i);
            }
        }
    }

    /**
     * Shares the source image without decoding again; with only bit 30 set, the offset selects a
     * width by height region at the image's top-left, drawn through drawRotated.
     */
    protected Sprite(Sprite source, int width, int height) {
        setSize(width, height);
        setFlag(0);
        image = source.image;
        sourceOffset = 1073741824;
    }

    public final void loadImage(byte[] data, int varCount) {
        // Decodes only on the first call; later calls just add a flag, and the size stays that of
        // the first image.
        if (image == null) {
            image = Image.createImage(data, 0, data.length);
            setSize(image.getWidth(), image.getHeight());
        }
        setFlag(varCount);
    }

    /**
     * Once no variant remains, the image reference is released.
     */
    public final void clearFlag(int varCount) {
        flags &= ~(1 << varCount + 24);
        if (!hasFlags()) {
            image = null;
        }
    }

    public final boolean isEmpty() {
        if (image == null) {
            return true;
        }
        return false;
    }

    public final void drawAt(Graphics graphics, int x, int y) {
        drawTransformed(graphics, x, y, 20, 0);
    }

    public final void drawAnchored(Graphics graphics, int x, int y, int offset) {
        drawTransformed(graphics, x, y, 20, offset);
    }

    public final void drawWithAnchor(Graphics graphics, int x, int y, int align) {
        drawTransformed(graphics, x, y, align, 0);
    }

    public final void drawTransformed(Graphics graphics, int x, int y, int align, int transform) {
        // Whole image and no transform: Graphics applies the anchor itself.
        if (((sourceOffset & 1 << 30) != 0 ? 1 : 0) == 0 && transform == 0) {
            graphics.drawImage(image, x, y, align);
            return;
        }
        // The low 15 bits of sourceOffset are the source x, and the bits above up to bit 30 are
        // the source y.
        drawRotated(graphics, image, sourceOffset & (1 << 15) - 1, (sourceOffset & ~(1 << 30)) >>> 15, getWidth(), getHeight(), transform, x, y, align);
    }

    /**
     * Draws any source rectangle untransformed, with the anchor applied in drawRotated.
     */
    public final void drawRegion(Graphics graphics, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int align) {
        drawRotated(graphics, image, srcX, srcY, srcW, srcH, 0, dstX, dstY, align);
    }

    private void drawRotated(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int align) {
        try {
            // A DirectGraphics comes from one Graphics, so a new one is fetched whenever the
            // Graphics changes.
            if (directGraphics == null || graphics != Sprite.lastGraphics) {
                Sprite.lastGraphics = graphics;
                if (directGraphics != null) {
                    directGraphics = null;
                }
                directGraphics = DirectUtils.getDirectGraphics(graphics);
            }
            int requested = transform;
            int saved;
            // Map the transform code to a DirectGraphics manipulation and mirror the source region
            switch (transform) {
                case 1:
                    transform = 16384;
                    srcY = getHeight() - srcH - srcY;
                    break;
                // Example: image width 100, region x 10 and width 20 mirror to x 70, where columns
                // 10 to 29 land once the whole image is flipped.
                case 2:
                    transform = 8192;
                    srcX = getWidth() - srcW - srcX;
                    break;
                case 3:
                    transform = 180;
                    srcX = getWidth() - srcW - srcX;
                    srcY = getHeight() - srcH - srcY;
                    break;
                case 4:
                    transform = 8462;
                    saved = srcY;
                    srcY = srcX;
                    srcX = saved;
                    break;
                case 5:
                    transform = 270;
                    saved = srcY;
                    srcY = srcX;
                    srcX = getHeight() - srcH - saved;
                    break;
                case 6:
                    transform = 90;
                    saved = srcX;
                    srcX = srcY;
                    srcY = getWidth() - saved - srcW;
                    break;
                case 7:
                    transform = 8282;
                    saved = srcX;
                    srcX = getHeight() - srcY - srcH;
                    srcY = getWidth() - srcW - saved;
                    break;
                default:
                    break;
            }
            // Codes 4 to 7 swap the axes, so the drawn box takes height as width and width as
            // height.
            if (requested > 3) {
                saved = srcW;
                srcW = srcH;
                srcH = saved;
            }
            // The image is later drawn top-left (20), so the anchor is applied here; 17, 6, 10, 3,
            // 24, 33, 36 and 40 shift by the drawn size, and any other code counts as top-left.
            switch (align) {
                case 17:
                    dstX -= srcW >> 1;
                    break;
                case 6:
                    dstY -= srcH >> 1;
                    break;
                case 10:
                    dstX -= srcW;
                    dstY -= srcH >> 1;
                    break;
                case 3:
                    dstX -= srcW >> 1;
                    dstY -= srcH >> 1;
                    break;
                case 24:
                    dstX -= srcW;
                    break;
                case 33:
                    dstX -= srcW >> 1;
                    dstY -= srcH;
                    break;
                case 36:
                    dstY -= srcH;
                    break;
                case 40:
                    dstX -= srcW;
                    dstY -= srcH;
                    break;
                default:
                    break;
            }
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int drawX = dstX;
            int drawY = dstY;
            int drawW = srcW;
            int drawH = srcH;
            // Nothing is drawn when the box lies wholly outside the current clip.
            if (drawX >= clipX + clipWidth || drawY >= clipY + clipHeight || drawX + drawW <= clipX || drawY + drawH <= clipY) {
                return;
            }
            // For a strict sub-region the clip narrows to the box within the old clip, and the
            // whole image is drawn offset by the region origin: region x 10 at x 50 puts the image
            // at x 40 and shows columns 50 to 69 for width 20.
            boolean partial = !(srcX == 0 && srcY == 0 && srcW >= image.getWidth() && srcH >= image.getHeight());
            if (partial) {
                if (drawX < clipX) {
                    drawX = clipX;
                    drawW = srcW - (clipX - dstX);
                }
                if (drawY < clipY) {
                    drawY = clipY;
                    drawH = srcH - (clipY - dstY);
                }
                if (drawX + drawW > clipX + clipWidth) {
                    drawW = clipX + clipWidth - drawX;
                }
                if (drawY + drawH > clipY + clipHeight) {
                    drawH = clipY + clipHeight - drawY;
                }
                graphics.setClip(drawX, drawY, drawW, drawH);
                graphics.clipRect(drawX, drawY, drawW, drawH);
            }
            if (transform == 0) {
                graphics.drawImage(image, dstX - srcX, dstY - srcY, 20);
            } else {
                if (!partial) {
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
                }
                directGraphics.drawImage(image, dstX - srcX, dstY - srcY, 20, transform);
            }
            // Restores the caller's clip so later drawing is not cut.
            if (partial) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
