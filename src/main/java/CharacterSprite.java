/*
 * Draws a plane sprite and the overlays around it, and keeps the plane's status in static fields.
 * Every instance therefore shares one state, durability, size and set of animation counters; only
 * the flash anchor and blinkPhase belong to an instance. The constructor loads the sprite sheet
 * once, fills Level.heroSheet if it is empty, resets state to 0 and sizes the plane from
 * GameCanvas.planeIndex. Each draw call advances one animation frame: below state 7 it paints the
 * body for planeType and pose, then the spark, effect-icon and hit-flash overlays. takeDamage can
 * set state 7, after which draw plays a seven-frame crash and then stays in state 8.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterSprite
{
    /**
     * Loaded by the first successful constructor call only; later instances reuse it whatever
     * imageSet they pass.
     */
    static Image spriteSheet;
    /**
     * Values read by draw: 0, 2 and 3 draw no extra overlay, 1 adds sparks, 4 to 6 add a two-frame
     * hit flash, 7 plays the crash and 8 draws nothing. Within this class, only the constructor
     * moves state out of 8.
     */
    static int state;
    /**
     * Lowered by one at the end of each crash sequence and never below 0.
     */
    static int countdown;
    /**
     * Where the hit flash is drawn instead of the current position. A 0 in either coordinate
     * counts as unset, and draw clears both when the flash ends.
     */
    int anchorX;
    int anchorY;
    /**
     * Minimum durability for planeIndex 0 to 3, applied by the constructor.
     */
    static int[] baseDurability;
    /**
     * Static, so it survives new instances. takeDamage keeps it within 0 to 900.
     */
    static int durability;
    /**
     * 1 draws one icon to the right of the plane and 2 draws two, one above and one below; any
     * other value draws none.
     */
    static int effectMode;
    static boolean fireShockwave;
    /**
     * Set by the constructor from planeIndex and rewritten by draw for planeType 1 and 3 depending
     * on pose. All overlays are placed from these values, so they follow the last body frame
     * drawn.
     */
    static int width;
    static int height;
    /**
     * Per-instance two-frame toggle used only by planeType 3; the other plane types share the
     * static bobPhase.
     */
    byte blinkPhase;
    /**
     * Toggles between 0 and 1 on each body draw. Because it is static, two instances drawn in the
     * same frame advance the same toggle.
     */
    static byte bobPhase;
    /**
     * Runs 0, 1, 2, 3 in the charging spark cycle. Outside charging it also times the single
     * planeType 1 flash in state 1.
     */
    static byte sparkStep;
    /**
     * 0 or 1: which of the two hit-flash frames comes next.
     */
    static byte flashStep;
    /**
     * 0 to 6, one crash frame per draw call.
     */
    static byte deathStep;
    /**
     * 0 to 3: which extra layer is drawn over the effect icons.
     */
    static byte effectStep;
    static byte spareStep;
    
    static {
        CharacterSprite.spriteSheet = null;
        CharacterSprite.state = 0;
        CharacterSprite.countdown = 0;
        CharacterSprite.baseDurability = new int[] { 120, 160, 200, 80 };
        CharacterSprite.durability = 0;
        CharacterSprite.effectMode = 0;
        CharacterSprite.fireShockwave = false;
        CharacterSprite.bobPhase = 0;
        CharacterSprite.sparkStep = 0;
        CharacterSprite.flashStep = 0;
        CharacterSprite.deathStep = 0;
        CharacterSprite.effectStep = 0;
        CharacterSprite.spareStep = 0;
    }
    
    public CharacterSprite(final byte imageSet) {
        this.anchorX = 0;
        this.anchorY = 0;
        this.blinkPhase = 0;
        // loadImage returns null on failure, which leaves this null, so the next constructor call
        // tries the load again.
        if (CharacterSprite.spriteSheet == null) {
            CharacterSprite.spriteSheet = this.loadImage(37 + imageSet);
        }
        // Level.heroSheet gets the same one-time load; the state 1 branch of draw uses it for
        // planeType 1.
        if (Level.heroSheet == null) {
            Level.heroSheet = this.loadImage(3 + imageSet);
        }
        // Every construction resets state, including from 7 or 8, which cuts short a crash or ends
        // the blank state 8. deathStep is not reset here.
        CharacterSprite.state = 0;
        // This sets the size for the plane and raises durability to a per-plane floor, but never
        // lowers it. A planeIndex outside 0 to 3 leaves width, height and durability unchanged.
        switch (GameCanvas.planeIndex) {
            case 0: {
                CharacterSprite.width = 23;
                CharacterSprite.height = 12;
                // Example: durability 50 with planeIndex 0 becomes 120, while durability 300 stays
                // 300.
                if (CharacterSprite.durability < CharacterSprite.baseDurability[0]) {
                    CharacterSprite.durability = CharacterSprite.baseDurability[0];
                    break;
                }
                break;
            }
            case 1: {
                CharacterSprite.width = 27;
                CharacterSprite.height = 9;
                if (CharacterSprite.durability < CharacterSprite.baseDurability[1]) {
                    CharacterSprite.durability = CharacterSprite.baseDurability[1];
                    break;
                }
                break;
            }
            case 2: {
                CharacterSprite.width = 22;
                CharacterSprite.height = 10;
                if (CharacterSprite.durability < CharacterSprite.baseDurability[2]) {
                    CharacterSprite.durability = CharacterSprite.baseDurability[2];
                    break;
                }
                break;
            }
            case 3: {
                CharacterSprite.width = 22;
                CharacterSprite.height = 10;
                if (CharacterSprite.durability < CharacterSprite.baseDurability[3]) {
                    CharacterSprite.durability = CharacterSprite.baseDurability[3];
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Returns the current value, which draw can change between frames: planeType 1 switches height
     * between 9 and 13 and planeType 3 between 10 and 15, by pose.
     */
    public static int getWidth() {
        return CharacterSprite.width;
    }
    
    public static int getHeight() {
        return CharacterSprite.height;
    }
    
    /**
     * Read only by the hit flash; it needs both coordinates nonzero to take effect.
     */
    public void setAnchorX(final int anchorX) {
        this.anchorX = anchorX;
    }
    
    public void setAnchorY(final int anchorY) {
        this.anchorY = anchorY;
    }
    
    /**
     * Takes amount off durability (a negative amount heals). At zero or below,
     * durability is pinned at 0 and the crash sequence starts (state 7). Values above 900 are capped
     * without changing state.
     */
    public void takeDamage(final int amount) {
        // Example: durability 30 with amount 50 gives -20, which is pinned to 0 and sets state 7.
        // Amount -1000 on durability 100 gives 1100, which is capped to 900. An amount of 0 at
        // durability 0 sets state 7 again.
        CharacterSprite.durability -= amount;
        if (CharacterSprite.durability <= 0) {
            CharacterSprite.durability = 0;
            CharacterSprite.state = 7;
        }
        else if (CharacterSprite.durability > 900) {
            CharacterSprite.durability = 900;
        }
    }
    
    void draw(final Graphics graphics, final byte planeType, final byte pose, final byte variant, final int x, final int y) {
        // States 0 to 6 draw the body. planeType values outside 0 to 3 skip the body but still
        // reach the overlays below.
        if (CharacterSprite.state < 7) {
            switch (planeType) {
                case 0: {
                    GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 0, 0, 23, 12);
                    // For planeType 0 the body is one 23x12 frame. Poses 0 to 3 choose where a
                    // small two-frame part goes: at the left edge, at x+10, below at y+8, or above
                    // at y-3. Any other pose adds nothing and leaves bobPhase unchanged.
                    if (pose == 0) {
                        if (CharacterSprite.bobPhase == 0) {
                            GameCanvas.drawImageRegion(graphics, x, y + 2, CharacterSprite.spriteSheet, 51, 0, 7, 8);
                            ++CharacterSprite.bobPhase;
                            break;
                        }
                        GameCanvas.drawImageRegion(graphics, x + 1, y + 3, CharacterSprite.spriteSheet, 51, 9, 6, 6);
                        CharacterSprite.bobPhase = 0;
                        break;
                    }
                    else if (pose == 1) {
                        if (CharacterSprite.bobPhase == 0) {
                            GameCanvas.drawImageRegion(graphics, x + 10, y + 2, CharacterSprite.spriteSheet, 45, 8, 7, 8);
                            ++CharacterSprite.bobPhase;
                            break;
                        }
                        GameCanvas.drawImageRegion(graphics, x + 10, y + 3, CharacterSprite.spriteSheet, 45, 1, 6, 6);
                        CharacterSprite.bobPhase = 0;
                        break;
                    }
                    else if (pose == 2) {
                        if (CharacterSprite.bobPhase == 0) {
                            GameCanvas.drawImageRegion(graphics, x + 4, y + 8, CharacterSprite.spriteSheet, 29, 0, 8, 7);
                            ++CharacterSprite.bobPhase;
                            break;
                        }
                        GameCanvas.drawImageRegion(graphics, x + 5, y + 8, CharacterSprite.spriteSheet, 30, 7, 6, 6);
                        CharacterSprite.bobPhase = 0;
                        break;
                    }
                    else if (pose == 3) {
                        if (CharacterSprite.bobPhase == 0) {
                            GameCanvas.drawImageRegion(graphics, x + 4, y - 3, CharacterSprite.spriteSheet, 37, 6, 8, 7);
                            ++CharacterSprite.bobPhase;
                            break;
                        }
                        GameCanvas.drawImageRegion(graphics, x + 5, y - 2, CharacterSprite.spriteSheet, 38, 0, 6, 6);
                        CharacterSprite.bobPhase = 0;
                    }
                    break;
                }
                case 1: {
                    // Poses 0 and 1 use the 27x9 frame. Width and height are updated before
                    // drawing, so the overlays below are placed against the frame actually shown.
                    if (pose < 2) {
                        CharacterSprite.width = 27;
                        CharacterSprite.height = 9;
                        GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 12, 0, 27, 9);
                        if (CharacterSprite.bobPhase == 0) {
                            GameCanvas.drawImageRegion(graphics, x - 9, y + 1, CharacterSprite.spriteSheet, 1, 13, 10, 6);
                            ++CharacterSprite.bobPhase;
                            break;
                        }
                        GameCanvas.drawImageRegion(graphics, x - 7, y - 1, CharacterSprite.spriteSheet, 0, 1, 12, 11);
                        CharacterSprite.bobPhase = 0;
                        break;
                    }
                    // Pose 2 and above use the 27x13 frame from source row 13. The spark centring
                    // then gives (13-15)/2 = -1 instead of (9-15)/2 = -3 for the short frame.
                    CharacterSprite.width = 27;
                    CharacterSprite.height = 13;
                    GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 12, 13, 27, 13);
                    if (CharacterSprite.bobPhase == 0) {
                        GameCanvas.drawImageRegion(graphics, x - 9, y + 3, CharacterSprite.spriteSheet, 1, 13, 10, 6);
                        ++CharacterSprite.bobPhase;
                        break;
                    }
                    GameCanvas.drawImageRegion(graphics, x - 7, y + 1, CharacterSprite.spriteSheet, 0, 1, 12, 11);
                    CharacterSprite.bobPhase = 0;
                    break;
                }
                case 2: {
                    // The planeType 2 body is split into a fixed 15x10 right part at x+7 and a
                    // left part that alternates between two source frames. The second of those
                    // frames also adds two small pieces above and below.
                    GameCanvas.drawImageRegion(graphics, x + 7, y, CharacterSprite.spriteSheet, 23, 0, 15, 10);
                    if (CharacterSprite.bobPhase == 0) {
                        GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 15, 0, 7, 10);
                        GameCanvas.drawImageRegion(graphics, x - 6, y + 2, CharacterSprite.spriteSheet, 0, 0, 7, 6);
                        ++CharacterSprite.bobPhase;
                        break;
                    }
                    GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 5, 0, 7, 10);
                    GameCanvas.drawImageRegion(graphics, x - 5, y - 1, CharacterSprite.spriteSheet, 0, 0, 6, 6);
                    GameCanvas.drawImageRegion(graphics, x - 5, y + 5, CharacterSprite.spriteSheet, 0, 0, 6, 6);
                    CharacterSprite.bobPhase = 0;
                    break;
                }
                case 3: {
                    if (pose < 2) {
                        CharacterSprite.width = 22;
                        CharacterSprite.height = 10;
                        GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 16, 15, 22, 10);
                        // blinkPhase is below 1 only when it is 0, so the two branches alternate
                        // one frame each.
                        if (this.blinkPhase < 1) {
                            GameCanvas.drawImageRegion(graphics, x - 11, y + 3, CharacterSprite.spriteSheet, 0, 7, 15, 6);
                            ++this.blinkPhase;
                            break;
                        }
                        GameCanvas.drawImageRegion(graphics, x - 11, y + 3, CharacterSprite.spriteSheet, 0, 0, 15, 6);
                        this.blinkPhase = 0;
                        break;
                    }
                    // Pose 2 and above use the taller 22x15 frame and draw the side piece twice,
                    // near the top and at y+8.
                    CharacterSprite.width = 22;
                    CharacterSprite.height = 15;
                    GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 16, 0, 22, 15);
                    if (this.blinkPhase < 1) {
                        GameCanvas.drawImageRegion(graphics, x - 10, y + 2, CharacterSprite.spriteSheet, 0, 7, 15, 6);
                        GameCanvas.drawImageRegion(graphics, x - 10, y + 8, CharacterSprite.spriteSheet, 0, 7, 15, 6);
                        ++this.blinkPhase;
                        break;
                    }
                    GameCanvas.drawImageRegion(graphics, x - 10, y + 1, CharacterSprite.spriteSheet, 0, 0, 15, 6);
                    GameCanvas.drawImageRegion(graphics, x - 10, y + 8, CharacterSprite.spriteSheet, 0, 0, 15, 6);
                    this.blinkPhase = 0;
                    break;
                }
            }
            // When not charging, only planeType 1 draws here. At sparkStep 0 it draws a 16x15
            // piece of Level.heroSheet at x+width-8, centred vertically, and returns state to 0.
            // At step 2 the step wraps to 0, and otherwise it counts up, so a step left at 1 by
            // the charging cycle delays the draw by two calls. Other plane types keep state 1 and
            // draw nothing here.
            if (CharacterSprite.state == 1) {
                if (!Level.charging) {
                    if (planeType == 1) {
                        if (CharacterSprite.sparkStep == 0) {
                            GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width - 8, y + (CharacterSprite.height - 15) / 2, Level.heroSheet, 32, 1, 16, 15);
                            CharacterSprite.state = 0;
                        }
                        else if (CharacterSprite.sparkStep == 2) {
                            CharacterSprite.sparkStep = 0;
                        }
                        else {
                            ++CharacterSprite.sparkStep;
                        }
                    }
                }
                else if (CharacterSprite.sparkStep == 0) {
                    // While charging, a four-frame cycle (sparkStep 0, 1, 2, 3, back to 0)
                    // scatters small pieces of Level.shockwaveSheet beyond the plane's right edge.
                    // state stays 1, so the cycle repeats every four draws for as long as charging
                    // holds.
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width, y + CharacterSprite.height - 1, Level.shockwaveSheet, 27, 19, 5, 5);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 2, y - 2, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 6, y + 3, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 6, y - 8, Level.shockwaveSheet, 21, 20, 1, 1);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 12, y - 1, Level.shockwaveSheet, 21, 20, 1, 1);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 11, y + CharacterSprite.height, Level.shockwaveSheet, 21, 20, 1, 1);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 7, y + CharacterSprite.height + 5, Level.shockwaveSheet, 21, 20, 1, 1);
                    ++CharacterSprite.sparkStep;
                }
                else if (CharacterSprite.sparkStep == 1) {
                    // (height-8)/2 centres the 7x7 piece on the plane; for example, height 12
                    // gives 2.
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width - 7, y + (CharacterSprite.height - 8) / 2, Level.shockwaveSheet, 21, 24, 7, 7);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width - 3, y - 10, Level.shockwaveSheet, 27, 19, 5, 5);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 1, y + 4, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 10, y + CharacterSprite.height - 1, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 11, y - 4, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 3, y + CharacterSprite.height + 6, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 1, y + 1, Level.shockwaveSheet, 21, 20, 1, 1);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 1, y + CharacterSprite.height - 1, Level.shockwaveSheet, 21, 20, 1, 1);
                    ++CharacterSprite.sparkStep;
                }
                else if (CharacterSprite.sparkStep == 2) {
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 5, y + CharacterSprite.height + 4, Level.shockwaveSheet, 27, 19, 5, 5);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 6, y - 9, Level.shockwaveSheet, 27, 19, 5, 5);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width, y - 2, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width - 1, y + CharacterSprite.height, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 13, y + 1, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 5, y + CharacterSprite.height - 3, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 1, y + CharacterSprite.height - 5, Level.shockwaveSheet, 21, 20, 1, 1);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 7, y + 2, Level.shockwaveSheet, 21, 20, 1, 1);
                    ++CharacterSprite.sparkStep;
                }
                else if (CharacterSprite.sparkStep == 3) {
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width - 7, y + (CharacterSprite.height - 8) / 2, Level.shockwaveSheet, 21, 24, 7, 7);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width - 3, y - 10, Level.shockwaveSheet, 27, 19, 5, 5);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 2, y - 2, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 10, y + CharacterSprite.height - 1, Level.shockwaveSheet, 24, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 6, y + 3, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 11, y - 4, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 3, y + CharacterSprite.height + 6, Level.shockwaveSheet, 21, 20, 3, 3);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width, y + 3, Level.shockwaveSheet, 21, 20, 1, 1);
                    GameCanvas.drawImageRegion(graphics, x + CharacterSprite.width + 2, y + CharacterSprite.height + 1, Level.shockwaveSheet, 21, 20, 1, 1);
                    CharacterSprite.sparkStep = 0;
                }
            }
            // The 14x14 icon sits 4 px right of the plane, centred vertically ((12-14)/2 = -1 for
            // height 12). Steps 1 to 3 add a 2x2, 6x6 and 12x12 piece at offsets 6, 4 and 1, each
            // centred in the icon (6+2+6, 4+6+4, 1+12+1 = 14). Step 0 adds nothing.
            if (CharacterSprite.effectMode == 1) {
                GameCanvas.drawImageRegion(graphics, x + getWidth() + 4, y + (getHeight() - 14) / 2, Level.comboSheet, 0, 0, 14, 14);
                if (CharacterSprite.effectStep == 0) {
                    ++CharacterSprite.effectStep;
                }
                else if (CharacterSprite.effectStep == 1) {
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 6, y + (getHeight() - 14) / 2 + 6, Level.comboSheet, 1, 26, 2, 2);
                    ++CharacterSprite.effectStep;
                }
                else if (CharacterSprite.effectStep == 2) {
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 4, y + (getHeight() - 14) / 2 + 4, Level.comboSheet, 7, 26, 6, 6);
                    ++CharacterSprite.effectStep;
                }
                else if (CharacterSprite.effectStep == 3) {
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 1, y + (getHeight() - 14) / 2 + 1, Level.comboSheet, 1, 14, 12, 12);
                    CharacterSprite.effectStep = 0;
                }
            }
            else if (CharacterSprite.effectMode == 2) {
                // Mode 2 runs the same cycle on two icons: one ending at the plane's top edge
                // (y-14) and one starting at its bottom edge (y+height).
                GameCanvas.drawImageRegion(graphics, x + getWidth() + 4, y - 14, Level.comboSheet, 0, 0, 14, 14);
                GameCanvas.drawImageRegion(graphics, x + getWidth() + 4, y + getHeight(), Level.comboSheet, 0, 0, 14, 14);
                if (CharacterSprite.effectStep == 0) {
                    ++CharacterSprite.effectStep;
                }
                else if (CharacterSprite.effectStep == 1) {
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 6, y - 14 + 6, Level.comboSheet, 1, 26, 2, 2);
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 6, y + getHeight() + 6, Level.comboSheet, 1, 26, 2, 2);
                    ++CharacterSprite.effectStep;
                }
                else if (CharacterSprite.effectStep == 2) {
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 4, y - 14 + 4, Level.comboSheet, 7, 26, 6, 6);
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 4, y + getHeight() + 4, Level.comboSheet, 7, 26, 6, 6);
                    ++CharacterSprite.effectStep;
                }
                else if (CharacterSprite.effectStep == 3) {
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 1, y - 14 + 1, Level.comboSheet, 1, 14, 12, 12);
                    GameCanvas.drawImageRegion(graphics, x + getWidth() + 4 + 1, y + getHeight() + 1, Level.comboSheet, 1, 14, 12, 12);
                    CharacterSprite.effectStep = 0;
                }
            }
            // the hit flash is drawn at the stored anchor while an effect is active
            int flashX;
            int flashY;
            // Both anchor coordinates must be nonzero, so an anchor set at x 0 or y 0 is ignored
            // and the flash follows the plane instead.
            if (CharacterSprite.effectMode > 0 && this.anchorX != 0 && this.anchorY != 0) {
                flashX = this.anchorX;
                flashY = this.anchorY;
            }
            else {
                flashX = x;
                flashY = y;
            }
            // States 4, 5 and 6 share one two-frame flash: a 15x15 piece and then a 17x17 piece,
            // each centred on the plane ((23-15)/2 = 4 and (23-17)/2 = 3 for width 23). The second
            // frame ends the flash by returning state to 0 and clearing the anchor, so the flash
            // lasts two draw calls.
            if (CharacterSprite.state == 4 || CharacterSprite.state == 5 || CharacterSprite.state == 6) {
                if (CharacterSprite.flashStep == 0) {
                    GameCanvas.drawImageRegion(graphics, flashX + (CharacterSprite.width - 15) / 2, flashY + (CharacterSprite.height - 15) / 2, Level.hitSprite, 1, 1, 15, 15);
                    ++CharacterSprite.flashStep;
                }
                else {
                    GameCanvas.drawImageRegion(graphics, flashX + (CharacterSprite.width - 17) / 2, flashY + (CharacterSprite.height - 17) / 2, Level.hitSprite, 17, 0, 17, 17);
                    this.anchorX = 0;
                    this.anchorY = 0;
                    CharacterSprite.state = 0;
                    CharacterSprite.flashStep = 0;
                }
            }
        }
        else if (CharacterSprite.state == 7) {
            // These run on every crash frame, so charging and fireShockwave stay off for the whole
            // sequence.
            CharacterSprite.fireShockwave = false;
            Level.charging = false;
            // One crash frame per call, drawn at the x and y passed in. Only step 0 redraws the
            // body, using a fixed frame per planeType whatever the pose. Steps 1 to 6 draw only
            // Level.dustSheet pieces that spread further left and up or down each step. The dust
            // base offset width-18-4 is 1 for width 23.
            switch (CharacterSprite.deathStep) {
                case 0: {
                    switch (planeType) {
                        case 0: {
                            GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 0, 0, 23, 12);
                            break;
                        }
                        case 1: {
                            GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 12, 0, 27, 9);
                            break;
                        }
                        case 2: {
                            GameCanvas.drawImageRegion(graphics, x + 7, y, CharacterSprite.spriteSheet, 23, 0, 15, 10);
                            GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 15, 0, 7, 10);
                            GameCanvas.drawImageRegion(graphics, x - 6, y + 1, CharacterSprite.spriteSheet, 0, 0, 7, 6);
                            break;
                        }
                        case 3: {
                            GameCanvas.drawImageRegion(graphics, x, y, CharacterSprite.spriteSheet, 16, 15, 22, 10);
                            break;
                        }
                    }
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 18 - 4), y + (CharacterSprite.height - 16) / 2, Level.dustSheet, 0, 0, 18, 16);
                    ++CharacterSprite.deathStep;
                    break;
                }
                case 1: {
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 18 - 4) - 4, y + (CharacterSprite.height - 16) / 2 + 2, Level.dustSheet, 0, 0, 18, 16);
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 22, y + (CharacterSprite.height - 16) / 2 - 6, Level.dustSheet, 18, 0, 19, 16);
                    ++CharacterSprite.deathStep;
                    break;
                }
                case 2: {
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 8, y + (CharacterSprite.height - 16) / 2 + 4, Level.dustSheet, 18, 0, 19, 16);
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 28, y + (CharacterSprite.height - 16) / 2 - 2, Level.dustSheet, 37, 0, 19, 16);
                    ++CharacterSprite.deathStep;
                    break;
                }
                case 3: {
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 10, y + (CharacterSprite.height - 16) / 2 + 8, Level.dustSheet, 18, 0, 19, 16);
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 31 - 4) - 25, y + (CharacterSprite.height - 16) / 2 - 3, Level.dustSheet, 37, 0, 19, 16);
                    ++CharacterSprite.deathStep;
                    break;
                }
                case 4: {
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 23, y + (CharacterSprite.height - 16) / 2 + 19, Level.dustSheet, 37, 0, 19, 16);
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 39, y + (CharacterSprite.height - 16) / 2 + 10, Level.dustSheet, 56, 0, 19, 16);
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 54, y + (CharacterSprite.height - 16) / 2 - 7, Level.dustSheet, 56, 0, 19, 16);
                    ++CharacterSprite.deathStep;
                    break;
                }
                case 5: {
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 37, y + (CharacterSprite.height - 16) / 2 + 14, Level.dustSheet, 56, 0, 19, 16);
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 19 - 4) - 68, y + (CharacterSprite.height - 16) / 2 - 17, Level.dustSheet, 56, 0, 19, 16);
                    ++CharacterSprite.deathStep;
                    break;
                }
                case 6: {
                    GameCanvas.drawImageRegion(graphics, x + (CharacterSprite.width - 29 - 4) - 53, y + (CharacterSprite.height - 26) / 2 + 2, Level.dustSheet, 56, 0, 19, 26);
                    // deathStep goes back to 0, so a later crash starts again from frame 0.
                    CharacterSprite.deathStep = 0;
                    if (CharacterSprite.countdown > 0) {
                        --CharacterSprite.countdown;
                    }
                    // From state 8 draw paints nothing. The ship position in GameCanvas is reset
                    // to (10, 100) in the same step.
                    CharacterSprite.state = 8;
                    GameCanvas.shipX = 10;
                    GameCanvas.shipY = 100;
                    break;
                }
            }
        }
        else if (CharacterSprite.state == 8) {}
    }
    
    /**
     * Uses the same index and data resources and the same steps as BackgroundRenderer.loadImage:
     * skip index pairs, read (offset, length), skip offset data bytes and decode length bytes. Any
     * exception returns null.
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
            // readFully into a scratch array skips the first offset bytes. It throws if the
            // resource is shorter, which ends in the catch.
            imageStream.readFully(new byte[offset]);
            final byte[] imageData = new byte[length];
            imageStream.readFully(imageData);
            imageStream.close();
            System.gc();
            return Image.createImage(imageData, 0, imageData.length);
        }
        catch (Exception ex) {
            System.out.println("loadimg=" + index);
            return null;
        }
    }
}
