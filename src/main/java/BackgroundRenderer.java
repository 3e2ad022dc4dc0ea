/*
 * Paints a scrolling backdrop chosen by a type code. The constructor decodes the images for that
 * type into static fields, so every instance draws from whatever the newest construction loaded.
 * Each render call runs one animation step. It fills background colour bands, moves
 * scrollOffsets[1] by one of the scrollSpeeds, and draws each tile twice: once at the offset and
 * once a period further right, so the second copy fills the first one's place when the offset
 * snaps back to 0. loadImage looks up an (offset, length) pair in an index resource and decodes
 * those bytes from a packed image resource.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundRenderer
{
    /**
     * Shared by all instances and replaced by each constructor call, so an older renderer of
     * another type would draw the newer type's image.
     */
    static Image mainImage;
    /**
     * Loaded only for type 1, where render draws it as a row of 32 copies.
     */
    static Image stripeImage;
    byte type;
    int spareX;
    int spareY;
    int spareZ;
    int spareW;
    /**
     * Negative per-step deltas in pixels. render reads index 1 (-2) for most types and index 0
     * (-1) for types 2 and 5.
     */
    int[] scrollSpeeds;
    /**
     * Each render branch steps element 1, and the value carries over between calls, so the scroll
     * continues from frame to frame.
     */
    int[] scrollOffsets;
    
    static {
        BackgroundRenderer.mainImage = null;
        BackgroundRenderer.stripeImage = null;
    }
    
    public BackgroundRenderer(final byte type) {
        this.type = 0;
        this.spareX = 0;
        this.spareY = 0;
        this.spareZ = 0;
        this.spareW = 0;
        this.scrollSpeeds = new int[] { -1, -2, -3, -4 };
        this.scrollOffsets = new int[] { 0, 0, 0, 0 };
        this.type = type;
        // Both references are dropped before decoding, so the System.gc call inside loadImage can
        // reclaim the old images before the new ones are built.
        if (BackgroundRenderer.mainImage != null) {
            BackgroundRenderer.mainImage = null;
            BackgroundRenderer.stripeImage = null;
        }
        // Types share images in groups: 0 and 4, 2 and 5, 6 to 8. A type outside 0 to 8 loads
        // nothing and leaves mainImage null, and loadImage itself returns null if it fails.
        switch (type) {
            case 0:
            case 4: {
                BackgroundRenderer.mainImage = this.loadImage(18);
                break;
            }
            case 1: {
                BackgroundRenderer.mainImage = this.loadImage(19);
                BackgroundRenderer.stripeImage = this.loadImage(20);
                break;
            }
            case 2:
            case 5: {
                BackgroundRenderer.mainImage = this.loadImage(21);
                break;
            }
            case 3: {
                BackgroundRenderer.mainImage = this.loadImage(23);
                break;
            }
            case 6:
            case 7:
            case 8: {
                BackgroundRenderer.mainImage = this.loadImage(22);
                break;
            }
        }
    }
    
    public void render(final Graphics graphics) {
        switch (this.type) {
            case 0:
            case 4: {
                graphics.setColor(0x219aff);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // The offset moves only while it is at or below 0, and it snaps back to 0 once it
                // has reached -150. With a step of -2 the drawn offset runs 0, -2, ..., -150, a
                // cycle of 76 calls.
                if (this.scrollOffsets[1] <= 0) {
                    if (this.scrollOffsets[1] <= -150) {
                        this.scrollOffsets[1] = 0;
                    }
                    else {
                        this.scrollOffsets[1] += this.scrollSpeeds[1];
                    }
                }
                // Six pieces come from two source regions of mainImage (60x9 at x 0 and 37x9 at x
                // 60) and sit at fixed heights.
                GameCanvas.drawImageRegion(graphics, 0 + 10 + this.scrollOffsets[1], 20, BackgroundRenderer.mainImage, 0, 0, 60, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 80 + this.scrollOffsets[1], 40, BackgroundRenderer.mainImage, 60, 0, 37, 9);
                GameCanvas.drawImageRegion(graphics, 0 + this.scrollOffsets[1], 60, BackgroundRenderer.mainImage, 0, 0, 60, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 40 + this.scrollOffsets[1], 80, BackgroundRenderer.mainImage, 60, 0, 37, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 90 + this.scrollOffsets[1], 90, BackgroundRenderer.mainImage, 0, 0, 60, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 30 + this.scrollOffsets[1], 100, BackgroundRenderer.mainImage, 60, 0, 37, 9);
                // The same six pieces are repeated 150 px to the right, the same distance as the
                // reset point above, so when the offset jumps from -150 to 0 this copy's position
                // is taken over by the first set.
                GameCanvas.drawImageRegion(graphics, 0 + 10 + 150 + this.scrollOffsets[1], 20, BackgroundRenderer.mainImage, 0, 0, 60, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 80 + 150 + this.scrollOffsets[1], 40, BackgroundRenderer.mainImage, 60, 0, 37, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 150 + this.scrollOffsets[1], 60, BackgroundRenderer.mainImage, 0, 0, 60, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 40 + 150 + this.scrollOffsets[1], 80, BackgroundRenderer.mainImage, 60, 0, 37, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 90 + 150 + this.scrollOffsets[1], 90, BackgroundRenderer.mainImage, 0, 0, 60, 9);
                GameCanvas.drawImageRegion(graphics, 0 + 30 + 150 + this.scrollOffsets[1], 100, BackgroundRenderer.mainImage, 60, 0, 37, 9);
                break;
            }
            case 1: {
                graphics.setColor(0x0688ff);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Draws copies at x = 0, 4, ..., 124 on row 36.
                for (int i = 0; i < 32; ++i) {
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.stripeImage, i * 4, 36);
                }
                // The offset is advanced inside the loop, so it moves five steps (-10 px) per
                // call, and each tile pair in one call uses a different offset. Tile i sits at
                // offset + 33*i after i+1 steps. The offset resets once it has reached -128, and
                // the second copy of each tile is placed 126 px further right.
                for (int i = 0; i < 5; ++i) {
                    if (this.scrollOffsets[1] <= 0) {
                        if (this.scrollOffsets[1] <= -128) {
                            this.scrollOffsets[1] = 0;
                        }
                        else {
                            this.scrollOffsets[1] += this.scrollSpeeds[1];
                        }
                    }
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, 0 + this.scrollOffsets[1] + i * 33, 95);
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, 0 + this.scrollOffsets[1] + 126 + i * 33, 95);
                }
                break;
            }
            case 2:
            case 5: {
                // The bands are painted in order. The band starting at y 40 with height 70 is
                // painted over below y 70 by the next fill, so the order of these calls decides
                // which bands show.
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0x010118);
                graphics.fillRect(0, 20, GameCanvas.screenWidth, 20);
                graphics.setColor(40);
                graphics.fillRect(0, 40, GameCanvas.screenWidth, 70);
                graphics.setColor(0x0d1544);
                graphics.fillRect(0, 70, GameCanvas.screenWidth, 58);
                // Uses the same in-loop stepping as type 1 but with scrollSpeeds[0] (-1), so the
                // offset moves 5 px per call. Two rows of tiles at y 60 and y 84 are spaced 32
                // apart. The lower row is shifted 16 px left, so its tiles fall between those of
                // the upper row.
                for (int i = 0; i < 5; ++i) {
                    if (this.scrollOffsets[1] <= 0) {
                        if (this.scrollOffsets[1] <= -128) {
                            this.scrollOffsets[1] = 0;
                        }
                        else {
                            this.scrollOffsets[1] += this.scrollSpeeds[0];
                        }
                    }
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, this.scrollOffsets[1] + i * 32, 60);
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, this.scrollOffsets[1] + 126 + i * 32, 60);
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, this.scrollOffsets[1] - 16 + i * 32, 84);
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, this.scrollOffsets[1] - 16 + 126 + i * 32, 84);
                }
                break;
            }
            case 3: {
                // Five bands cover y 0 to 128 with a stepped colour change. The tiles are then
                // drawn over them at y 104.
                graphics.setColor(0x8dc5df);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, 40);
                graphics.setColor(0x99cee5);
                graphics.fillRect(0, 40, GameCanvas.screenWidth, 20);
                graphics.setColor(0xa5d5e5);
                graphics.fillRect(0, 60, GameCanvas.screenWidth, 20);
                graphics.setColor(0xabd0dc);
                graphics.fillRect(0, 80, GameCanvas.screenWidth, 20);
                graphics.setColor(0xb0c7c8);
                graphics.fillRect(0, 100, GameCanvas.screenWidth, 28);
                // Two steps of -2 per call (-4 px) with a reset at -126. Tiles are 64 apart, each
                // with a copy 126 px further right.
                for (int i = 0; i < 2; ++i) {
                    if (this.scrollOffsets[1] <= 0) {
                        if (this.scrollOffsets[1] <= -126) {
                            this.scrollOffsets[1] = 0;
                        }
                        else {
                            this.scrollOffsets[1] += this.scrollSpeeds[1];
                        }
                    }
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, 0 + this.scrollOffsets[1] + i * 64, 104);
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, 0 + this.scrollOffsets[1] + 126 + i * 64, 104);
                }
                break;
            }
            case 6:
            case 7:
            case 8: {
                // Black fill, then the same two-tile scroll as type 3.
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                for (int i = 0; i < 2; ++i) {
                    if (this.scrollOffsets[1] <= 0) {
                        if (this.scrollOffsets[1] <= -126) {
                            this.scrollOffsets[1] = 0;
                        }
                        else {
                            this.scrollOffsets[1] += this.scrollSpeeds[1];
                        }
                    }
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, 0 + this.scrollOffsets[1] + i * 64, 104);
                    GameCanvas.drawImageAt(graphics, BackgroundRenderer.mainImage, 0 + this.scrollOffsets[1] + 126 + i * 64, 104);
                }
                break;
            }
        }
    }
    
    /**
     * The index entry for image n comes after n pairs of ints, that is 8*n bytes. Any exception,
     * such as a missing resource or a stream that ends early, is caught; the index is printed and
     * null is returned.
     */
    public Image loadImage(final int index) {
        try {
            final DataInputStream indexStream = new DataInputStream(this.getClass().getResourceAsStream("/images/image-Hard.txt"));
            // the index file holds an (offset, length) pair per image
            for (int i = 0; i < index; ++i) {
                indexStream.readInt();
                indexStream.readInt();
            }
            final int offset = indexStream.readInt();
            final int length = indexStream.readInt();
            indexStream.close();
            final DataInputStream imageStream = new DataInputStream(this.getClass().getResourceAsStream("/images/image.txt"));
            // Reading offset bytes into a discarded buffer moves the stream to the image's first
            // byte. readFully throws rather than stopping short if the resource is shorter, which
            // ends in the catch.
            imageStream.readFully(new byte[offset]);
            final byte[] imageData = new byte[length];
            imageStream.readFully(imageData);
            imageStream.close();
            // Requests a collection before Image.createImage decodes the bytes.
            System.gc();
            return Image.createImage(imageData, 0, imageData.length);
        }
        catch (Exception ex) {
            System.out.println("loadimg=" + index);
            return null;
        }
    }
}
