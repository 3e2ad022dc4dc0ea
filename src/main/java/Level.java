/*
 * Runs one stage of a scrolling shooter: the constructor loads shared sprite sheets and the
 * stage's spawn table, update advances one tick, and render paints it. Each update scrolls the
 * map, turns the weapon slots into a base weapon and a combo, and fires the player's shots. It
 * then spawns mobs whose column has come on screen, lets mobs fire, and resolves hits among shots,
 * mobs, pickups and the player. Images, weapon slots and wave counters are static, so every Level
 * instance shares them. render needs an update first, since the player it draws is set there, and
 * releaseResources nulls the lists that both read.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {

    Random random = new Random();
    /**
     * Shifts every map column's screen position: an entry's x is screenOffset + screenWidth −
     * first column × 20 + its column × 20. It starts at 0 in the constructor, and update only
     * lowers it, by 1 or 2 px per tick while spawning is set.
     */
    int screenOffset;
    int heroX;
    int heroY;
    int levelTimer;
    byte prevStage;
    byte lastBaseWeapon;
    byte planeType;
    byte frameIndex;
    byte combo;
    byte baseWeapon;
    byte spriteNum;
    byte pose;
    /**
     * Cycles 0, 1, 2 while the player can fire. Shots and combos are launched only on phase 0, so
     * at most one volley every third tick.
     */
    byte shotPhase;
    /**
     * Combo whose sheet was last loaded into comboSheet; update reloads the sheet only when a
     * firing combo differs from it. It starts at 0 and changes only when a combo fires.
     */
    byte prevCombo;
    /**
     * spawnIndex counts map entries spawned, killCount counts mobs removed at action 3, and
     * waveIndex is the current wave in waveEnds. They are static, so every Level shares them; the
     * constructor resets all three but not comboTimer.
     */
    static int spawnIndex = 0;
    static int killCount = 0;
    static int waveIndex = 0;
    static int comboTimer = 0;
    /**
     * While set, update adds one to GameCanvas.chargeTimer each tick and holds back base-weapon
     * shots. In this class it is only ever cleared, by any combo outside 31..33.
     */
    static boolean charging = false;
    Graphics g_fb = null;
    /**
     * The sheets are static and shared between Level instances. The constructor loads a shared
     * sheet only when its field is null, so a sheet loaded for an earlier stage is reused until
     * releaseResources clears it.
     */
    static Image heroSheet;
    static Image comboSheet;
    static Image jetSheet;
    static Image keySprite;
    static Image flashSprite;
    static Image hitSprite;
    static Image dustSheet;
    static Image smokeSprite;
    static Image shockwaveSheet;
    static Image pickupSheet;
    static Image mobBodySheet;
    static Image sparkSheet;
    static Image flameSheet;
    static Image enemyShotSheet;
    static Image mobSheet;
    static Image mob16Sheet;
    static Image mob15Sheet;
    static Image mob17Sheet;
    static Image mob18Sheet;
    static Image spareSprite;
    static Image extraSprite;
    static Image reserveSprite;
    static Image magicSprite;
    static Image overlaySprites;
    /**
     * Taken from update's last argument on each tick. render draws through it, so it is null until
     * the first update.
     */
    CharacterSprite player = null;
    /**
     * While set, the map scrolls. It is cleared when spawnIndex reaches the current wave's end
     * count, and set again once killCount reaches that same count.
     */
    boolean spawning = true;
    /**
     * Projectiles: the player's shots and combos of types 0..33 other than 29 and 30, mob shots
     * (mob type + 30 or + 60), and the letters 98..101 dropped by mob types 8..11.
     */
    private Vector sprites;
    /**
     * Holds combos 29 and 30 and the dropped pickups of types 102 and 103. The second collision
     * loop of update tests these against the projectiles in sprites, then the mobs, then the
     * player.
     */
    private Vector shots;
    /**
     * Live mobs built from mapData rows. A mob leaves the list when it scrolls 10 px past the left
     * edge or when its action reaches 3.
     */
    private Vector mobs;
    /**
     * One row per spawn, 10 ints each: [0] column (20 px per unit), [1] row (15 px per unit), [2]
     * mob type, [4] health base (multiplied by GameCanvas.chapter). [3] and [5]..[9] are passed
     * through to AnimatedSprite as they stand.
     */
    int[][] mapData = null;
    /**
     * One row per stage, indexed by GameCanvas.stageIndex in update and by levelIndex in loadMap.
     * Each value is a cumulative entry count that ends a wave, and the last value is the stage's
     * total number of map rows: stage 0 has 14 waves and 53 rows. Spawning and kills are matched
     * to these counts by equality, not by ≥.
     */
    int[][] waveEnds = new int[][]{{6, 9, 14, 19, 23, 26, 33, 36, 39, 41, 44, 47, 52, 53},
         {6, 10, 18, 23, 27, 33, 38, 45, 47, 48},
         {4, 7, 12, 19, 24, 28, 34, 40, 43, 47, 53, 54}, 
         {3, 9, 15, 19, 24, 29, 32, 35, 39, 42, 45, 51, 52},
         {4, 8, 14, 21, 25, 30, 33, 35, 43, 50, 54, 59, 60},
         {8, 13, 16, 22, 28, 32, 36, 40, 45, 48, 49}, 
         {10, 11, 14, 18, 22, 25, 29, 35, 38, 41, 42},
         {6, 9, 13, 18, 20, 28, 30, 33, 38, 43, 44},
         {4, 7, 12, 20, 36, 41, 44, 47, 51, 53, 59, 60}};
    /**
     * coinOffsets[n − 1] holds n (x, y) offsets from the mob's position, one for each coin when n
     * coins drop. The eight tables cover 1 to 8 coins, which matches the cap of 8 in update.
     */
    int[][] coinOffsets0 = new int[][]{{0, 0}};
    int[][] coinOffsets1 = new int[][]{{-9, -9}, {0, 0}};
    int[][] coinOffsets2 = new int[][]{{-9, -17}, {0, -2}, {-17, -2}};
    int[][] coinOffsets3 = new int[][]{{-9, -17}, {0, -2}, {-17, -2}, {-9, 0}};
    int[][] coinOffsets4 = new int[][]{{-20, -19}, {3, -19}, {-9, -8}, {-18, 2}, {1, 2}};
    int[][] coinOffsets5 = new int[][]{{-20, -19}, {3, -19}, {-9, -8}, {-18, 2}, {1, 2}, {2, 10}};
    int[][] coinOffsets6 = new int[][]{{-16, -23}, {-25, -2}, {3, -19}, {-9, -8}, {-18, 2}, {1, 2}, {2, 10}};
    int[][] coinOffsets7 = new int[][]{{-16, -23}, {-25, -2}, {3, -19}, {-9, 
      -8}, {-18, 2}, {1, 2}, {2, 10}, {10, -10}};
    int[][][] coinOffsets = new int[][][]{coinOffsets0, coinOffsets1, coinOffsets2, 
                                               coinOffsets3, coinOffsets4, coinOffsets5, 
                                               coinOffsets6, coinOffsets7};
    /**
     * Four weapon digits read by findWeapon. Pickups write slots 1..3; slot 0 is not written in this
     * class.
     */
    static int[] weapons = new int[]{0, 0, 0, 0};
    static int[] comboWeapons = new int[]{0, 0, 0, 0};
    /**
     * Set from the last map entry's health base when the final wave begins. Once bossArrived is
     * set, every hit on any mob copies that mob's remaining health here, and every kill sets it to
     * 0.
     */
    int bossHealth = 0;
    boolean bossArrived = false;
    /**
     * Set when the second-last wave ends, and cleared again when the last map entry spawns.
     */
    boolean finalWave = false;
    /**
     * Static. update launches the player's shots only while it is true, and this class never
     * changes it.
     */
    static boolean firing = true;
    /**
     * Indices into mobs and sprites of the last hit. Piercing shot types 4..7 skip a mob while the
     * same pair repeats, so a shot that overlaps one mob for several ticks damages it once. A
     * kill, or a sprite leaving the screen, resets them to −1.
     */
    int lastHitMob = -1;
    int lastHitSprite = -1;
    int flashesDisplayed = 0;
    int flashDisplayTimer = 0;

    /**
     * Loads each shared sheet that is still null, then the stage's map and mob sheets through
     * loadLevelSheets, and resets the scroll and the static wave counters. state is passed on as
     * the stage index; only 0..8 name a row of waveEnds.
     */
    public Level(byte state) {
        this.bossArrived = false;
        if (dustSheet == null) {
            dustSheet = this.loadImage(24);
        }
        if (hitSprite == null) {
            hitSprite = this.loadImage(25);
        }
        if (flashSprite == null) {
            flashSprite = this.loadImage(26);
        }
        if (smokeSprite == null) {
            smokeSprite = this.loadImage(27);
        }
        if (flameSheet == null) {
            flameSheet = this.loadImage(14);
        }
        if (mobBodySheet == null) {
            mobBodySheet = this.loadImage(28);
        }
        if (mobSheet == null) {
            mobSheet = this.loadImage(29);
        }
        if (enemyShotSheet == null) {
            enemyShotSheet = this.loadImage(11);
        }
        if (pickupSheet == null) {
            pickupSheet = this.loadImage(15);
        }
        if (sparkSheet == null) {
            sparkSheet = this.loadImage(16);
        }
        if (jetSheet == null) {
            jetSheet = this.loadImage(17);
        }
        if (magicSprite == null) {
            magicSprite = this.loadImage(36);
        }
        // The shockwave sheet: the charge sparks and combos 31..33 draw it, fire on or off.
        if (shockwaveSheet == null) {
            shockwaveSheet = this.loadImage(13);
        }
        // The map must be loaded before the first update, which reads mapData[0] and
        // mapData[spawnIndex].
        this.loadLevelSheets(state);
        // These counters are static, so without this reset a new stage would carry on from the
        // previous stage's wave and spawn counts.
        killCount = 0;
        waveIndex = 0;
        spawnIndex = 0;
        this.screenOffset = 0;
        this.spawning = true;
        if (this.sprites == null) {
            this.sprites = new Vector();
        }
        if (this.shots == null) {
            this.shots = new Vector();
        }
        if (this.mobs == null) {
            this.mobs = new Vector();
        }
    }

    /**
     * Advances the stage by one tick in this order: scroll, weapon decoding, the player's shots,
     * spawning, mob contact and fire, then collisions for shots and for sprites. p_x and p_y are
     * the player's top-left corner for this tick, and gp is kept as player. Weapon slots filled by
     * the collision loops are decoded only on the next call.
     */
    void update(int p_x, int p_y, byte planeType, byte pose, CharacterSprite gp) {
        this.player = gp;
        if (charging) {
            ++GameCanvas.chargeTimer;
        }
        if (this.mobs.size() != 0) {
            // Scroll speed depends on the type of the next entry to spawn: types below 7 and type
            // 13 scroll 2 px per tick, others 1 px. With no mobs alive the screen scrolls 2 px,
            // and with spawning cleared it stops.
            if (this.spawning && (this.mapData[spawnIndex][2] < 7 || this.mapData[spawnIndex][2] == 13)) {
                this.screenOffset -= 2;
            } else if (this.spawning) {
                --this.screenOffset;
            }
        } else if (this.spawning) {
            this.screenOffset -= 2;
        }
        this.heroX = p_x;
        this.heroY = p_y;
        this.planeType = planeType;
        this.pose = pose;
        // Builds the repeat chain of the first weapon: slot 0 is copied, and then once more for every
        // later slot equal to it, packed to the left. For example {3, 3, 1, 3} becomes {3, 3, 3,
        // 0}, which is 3330 and gives base weapon 10. The other weapons never change the base weapon.
        int[] baseSlots = new int[]{weapons[0], 0, 0, 0};
        int count = 1;
        for (int i = 1; i < weapons.length; ++i) {
            if (weapons[0] != weapons[i]) continue;
            baseSlots[count] = weapons[0];
            ++count;
        }
        // With slot 0 empty the packed code is 0. findWeapon does not list it, so the base weapon
        // is 0, the same as a single 1 in slot 0.
        this.baseWeapon = this.findWeapon(baseSlots);
        GameCanvas.addArmory(this.baseWeapon);
        this.combo = 0;
        // An exact match on all four slots is taken whatever its value, so {1, 1, 1, 0} gives
        // combo 2, equal to its base weapon. Otherwise windows of three and then two adjacent
        // slots, padded with zeros, are tried in turn, and the first result above 15 wins. For {1,
        // 1, 2, 0}, 1120 misses, then 1200 from slots 1..3 gives combo 16. comboWeapons then keeps
        // a copy of the slots.
        byte comboFound = this.findWeapon(weapons);
        if (comboFound > 0) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        } else if ((comboFound = this.findWeapon(new int[]{weapons[0], weapons[1], weapons[2], weapons[3]})) > 15) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        } else if ((comboFound = this.findWeapon(new int[]{weapons[0], weapons[1], weapons[2], 0})) > 15) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        } else if ((comboFound = this.findWeapon(new int[]{weapons[1], weapons[2], weapons[3], 0})) > 15) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        } else if ((comboFound = this.findWeapon(new int[]{weapons[0], weapons[1], 0, 0})) > 15) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        } else if ((comboFound = this.findWeapon(new int[]{weapons[1], weapons[2], 0, 0})) > 15) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        } else if ((comboFound = this.findWeapon(new int[]{weapons[2], weapons[3], 0, 0})) > 15) {
            this.combo = comboFound;
            for (int i = 0; i < weapons.length; ++i) {
                comboWeapons[i] = weapons[i];
            }
        }
        // A combo replaces the base weapon only when it is 1 to 3 above it, or when it is one of 23
        // and 26..28. For example, base weapon 13 accepts combos 14..16.
        if (this.combo > this.baseWeapon && this.combo < this.baseWeapon + 4 || this.combo == 23 || this.combo == 26 || this.combo == 27 || this.combo == 28) {
            this.baseWeapon = this.combo;
        }
        // Charging continues only through combos 31..33. While charging, GameCanvas.chargeTimer
        // advances every tick.
        if (!(this.combo == 31 || this.combo == 32 || this.combo == 33)) {
            charging = false;
            gp.fireShockwave = false;
        }
        Actor sprite = null;
        // No shots start while gp.state is 7 or more or while firing is false. In that case
        // shotPhase and comboTimer stay frozen too.
        if (gp.state < 7 && firing) {
            if (this.combo != 21 && this.combo != 22) {
                gp.effectMode = 0;
            }
            // Phase 0 launches the volley and sets gp.state to 1 and countdown to 0. The other
            // phases only advance shotPhase and comboTimer.
            if (this.shotPhase == 0) {
                gp.state = 1;
                gp.countdown = 0;
                // While charging, the base weapon's shots are held back; combos can still fire
                // below.
                if (!charging) {
                    // When a combo has replaced it, baseWeapon is 16 or more. No case matches such
                    // a value, so only the combo fires.
                    switch (this.baseWeapon) {
                        case 0: 
                        case 1: 
                        case 2: 
                        case 3: {
                            // Base weapons 0..3 spawn baseWeapon + 1 actors, indexed 0..baseWeapon.
                            for (byte i = 0; i < this.baseWeapon + 1; i = (byte)(i + 1)) {
                                sprite = new Actor(this.baseWeapon, i, 1, heroSheet, hitSprite);
                                sprite.setPosition(p_x, p_y);
                                this.sprites.addElement(sprite);
                            }
                            break;
                        }
                        case 4: 
                        case 5: 
                        case 6: 
                        case 7: 
                        case 8: 
                        case 9: 
                        case 10: 
                        case 11: {
                            sprite = new Actor(this.baseWeapon, (byte)0, 1, heroSheet, hitSprite);
                            sprite.setPosition(p_x, p_y);
                            this.sprites.addElement(sprite);
                            break;
                        }
                        case 12: 
                        case 13: 
                        case 14: 
                        case 15: {
                            // Base weapon 12 spawns one stream; 13..15 spawn baseWeapon − 10 streams,
                            // that is 3, 4 and 5.
                            int streamNum = 1;
                            if (this.baseWeapon > 12) {
                                streamNum = this.baseWeapon - 10;
                            }
                            for (byte i = 0; i < streamNum; i = (byte)(i + 1)) {
                                sprite = new Actor(this.baseWeapon, i, 1, heroSheet, smokeSprite);
                                sprite.setPosition(p_x, p_y);
                                this.sprites.addElement(sprite);
                            }
                            break;
                        }
                    }
                    this.lastBaseWeapon = this.baseWeapon;
                }
                // Only combos above 15 fire, and only while comboTimer is 0. A combo equal to the
                // base weapon (15 or less) fires nothing extra.
                if (this.combo > 15 && comboTimer == 0) {
                    // Never true, so 23 and 31..33 load their combo sheet below like the other
                    // combos; the shockwave sheet itself is loaded with the shared sheets.
                    if (this.combo == 23 && this.combo == 31 && this.combo == 32 && this.combo == 33) {
                        if (this.combo != 23 && shockwaveSheet == null) {
                            shockwaveSheet = this.loadImage(13);
                        }
                    } else if (this.combo == 26 || this.combo == 27 || this.combo == 28) {
                        if (this.prevCombo < 26 || this.prevCombo > 28) {
                            // The old sheet is dropped and collected before the new one is
                            // decoded, so both need not be held at the same time.
                            comboSheet = null;
                            System.gc();
                            comboSheet = this.loadImage(this.sheetIndexOf(this.combo));
                        }
                    } else if (this.prevCombo != this.combo) {
                        comboSheet = null;
                        System.gc();
                        comboSheet = this.loadImage(this.sheetIndexOf(this.combo));
                    }
                    GameCanvas.addArmory(this.combo);
                    if (this.combo != 21 && this.combo != 22) {
                        gp.effectMode = 0;
                    }
                    if (!(this.combo != 26 && this.combo != 27 && this.combo != 28)) {
                        // Combos 26, 27 and 28 spawn 2, 4 and 6 actors.
                        for (byte addCount = 0; addCount < (this.combo - 25) * 2; addCount = (byte)(addCount + 1)) {
                            sprite = new Actor(this.combo, addCount, 1, comboSheet, dustSheet);
                            sprite.setPosition(p_x, p_y);
                            this.sprites.addElement(sprite);
                        }
                    } else if (this.combo != 21 && this.combo != 22) {
                        if (!(this.combo != 31 && this.combo != 32 && this.combo != 33)) {
                            // Combos 31..33 fire only while gp.fireShockwave is set. It is cleared
                            // after firing and by any other combo.
                            if (gp.fireShockwave) {
                                sprite = new Actor(this.combo, (byte)0, 1, comboSheet, flashSprite);
                                sprite.setPosition(p_x, p_y);
                                this.sprites.addElement(sprite);
                                gp.fireShockwave = false;
                            }
                        } else if (this.combo == 29 || this.combo == 30) {
                            sprite = new Actor(this.combo, (byte)0, 1, comboSheet, hitSprite);
                            sprite.setPosition(p_x, p_y);
                            this.shots.addElement(sprite);
                        } else {
                            sprite = new Actor(this.combo, (byte)0, 1, comboSheet, flashSprite);
                            sprite.setPosition(p_x, p_y);
                            this.sprites.addElement(sprite);
                        }
                    } else {
                        // Combos 21 and 22 set effectMode 1 and 2, the shield zones checked against
                        // enemy shots.
                        gp.effectMode = this.combo - 20;
                    }
                    this.prevCombo = this.combo;
                }
                // 23 is not in the counted list. comboTimer stays at 1 until a counted combo
                // advances it to 10.
                if (this.combo == 23) {
                    comboTimer = 1;
                }
                // comboTimer counts 1..10 after a counted combo and then wraps to 0. Combos fire
                // only at 0, so each counted combo locks out firing them for about ten ticks.
                if (comboTimer == 10) {
                    comboTimer = 0;
                } else if (this.combo >= 16 && this.combo <= 20 || this.combo == 24 || this.combo == 25 || this.combo == 29 || this.combo == 30) {
                    ++comboTimer;
                }
                ++this.shotPhase;
            } else {
                this.shotPhase = (byte)(this.shotPhase == 2 ? 0 : this.shotPhase + 1);
                if (comboTimer == 10) {
                    comboTimer = 0;
                } else if (this.combo >= 16 && this.combo <= 20 || this.combo == 24 || this.combo == 25 || this.combo == 29 || this.combo == 30) {
                    ++comboTimer;
                }
                // Combo 25 wraps at 4 instead of 10, but only on non-firing ticks.
                if (this.combo == 25 && comboTimer == 4) {
                    comboTimer = 0;
                }
            }
        }
        // This loop runs every tick whether or not spawning is set, because that flag only gates
        // the scroll. An entry spawns once its x is at most screenWidth. With first column 2 and
        // entry column 7, x is screenOffset + screenWidth + 100, so the entry needs screenOffset ≤
        // −100, which takes 50 ticks at 2 px.
        for (int i = spawnIndex; i < this.mapData.length; ++i) {
            if (this.screenOffset + (GameCanvas.screenWidth - this.mapData[0][0] * 20 + this.mapData[i][0] * 20) > GameCanvas.screenWidth) continue;
            // Spawning the final map entry clears GameCanvas.musicStarted, sets musicTrack to 6,
            // sets bossArrived and clears finalWave.
            if (i == this.mapData.length - 1) {
                GameCanvas.musicStarted = false;
                GameCanvas.musicTrack = 6;
                this.bossArrived = true;
                this.finalWave = false;
            }
            // Type 6 entries get field [6] overwritten with 50 before the mob is built, and the
            // change stays in mapData.
            if (this.mapData[i][2] == 6) {
                this.mapData[i][6] = 50;
            }
            AnimatedSprite newMob = new AnimatedSprite(this.mapData[i][2], (byte)0, mobSheet, this.mapData[i][5], this.mapData[i][6], this.mapData[i][7], this.mapData[i][8], this.mapData[i][9]);
            // Types 20 and 21 are given action −2 right after they are built.
            if (this.mapData[i][2] == 20 || this.mapData[i][2] == 21) {
                newMob.setAction((byte)-2);
            }
            // The entry's y is row × 15, and its health is base × GameCanvas.chapter.
            newMob.setPosition(this.screenOffset + (GameCanvas.screenWidth - this.mapData[0][0] * 20 + this.mapData[i][0] * 20), this.mapData[i][1] * 15, this.mapData[i][3], (byte)0, this.mapData[i][4] * GameCanvas.chapter);
            // Types 17..19 get half the scaled health unless they are the last entry. Base 40 in
            // chapter 3 gives 120, then 60.
            if (this.mapData[i][2] >= 17 && this.mapData[i][2] <= 19 && i < this.mapData.length - 1) {
                newMob.setHealth(this.mapData[i][4] * GameCanvas.chapter / 2);
            }
            this.mobs.addElement(newMob);
            ++spawnIndex;
            // waveEnds values are cumulative entry counts. Spawning pauses once spawnIndex reaches
            // the current wave's end, provided that entry is no more than 4 px past the right
            // edge. It resumes when killCount reaches the same count (see the kill branch below).
            if (spawnIndex != this.waveEnds[GameCanvas.stageIndex][waveIndex] || this.screenOffset + (GameCanvas.screenWidth - this.mapData[0][0] * 20 + this.mapData[i][0] * 20) > GameCanvas.screenWidth + 4) continue;
            this.spawning = false;
        }
        AnimatedSprite enemy = null;
        // Removal steps i back so the mob that slides into slot i is still visited this tick.
        for (int i = 0; i < this.mobs.size(); ++i) {
            enemy = (AnimatedSprite)this.mobs.elementAt(i);
            // A mob whose right edge is more than 10 px past the left edge is dropped without
            // counting as a kill.
            if (enemy.getX() + enemy.getWidth() < -10) {
                this.mobs.removeElementAt(i--);
            } else if (enemy.getAction() == 3) {
                this.mobs.removeElementAt(i--);
                ++killCount;
                // For stage 1, {6, 10, …}: the sixth kill moves waveIndex to 1 and restarts
                // spawning, which pauses again when spawnIndex reaches 10. A kill that reaches the
                // last wave's count sets GameCanvas.fadeOut instead.
                if (killCount != this.waveEnds[GameCanvas.stageIndex][waveIndex]) continue;
                if (waveIndex < this.waveEnds[GameCanvas.stageIndex].length - 1) {
                    if (waveIndex == this.waveEnds[GameCanvas.stageIndex].length - 2) {
                        // The last map entry's health base seeds bossHealth when the final wave
                        // starts.
                        this.bossHealth = this.mapData[this.mapData.length - 1][4];
                        this.finalWave = true;
                    }
                    this.spawning = true;
                    ++waveIndex;
                    continue;
                }
                GameCanvas.fadeOut = true;
                continue;
            }
            // Mobs in action 2 neither touch the player nor fire, and they are not updated here.
            if (enemy.getAction() == 2) continue;
            // Contact damage applies on any overlap of the two boxes while gp.state is below 7 and
            // effectMode is 0. Combos 21 and 22 set effectMode and so block it.
            if (gp.state < 7 && p_x <= enemy.getX() + enemy.getWidth() && p_x + gp.getWidth() >= enemy.getX() && p_y <= enemy.getY() + enemy.getHeight() && p_y + gp.getHeight() >= enemy.getY() && gp.effectMode == 0) {
                gp.state = 4;
                this.player.takeDamage(enemy.getContactDamage());
            }
            // A mob within 5 px of the left edge is still updated but fires no more.
            if (enemy.getX() <= 5) {
                enemy.update();
                continue;
            }
            enemy.update();
            // nextInt() % 100 lies in −99..99, so its absolute value is 0..99. The test therefore
            // passes on 10 × fire chance percent of ticks: a fire chance of 3 passes 30% of the
            // time, and 10 or more passes every tick.
            if (!(Math.abs(this.random.nextInt() % 100) >= 10 * enemy.getFireChance())) {
                Actor enemyShot = null;
                // Shot types are the mob type + 30 for plain shots and + 60 for pattern shots, and
                // the second constructor argument tells the shots of one volley apart. Type 7
                // fires three type-37 shots indexed 0, 1 and 2, and type 12's pattern shot is type
                // 72.
                switch (enemy.getType()) {
                    case 5: 
                    case 6: {
                        // The counter advances only on ticks that pass the chance test above, so
                        // the fire period counts those ticks, not all ticks.
                        if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            enemyShot = new Actor(enemy.getType() + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                            // Aimed shots take the player's position on the firing tick.
                            // steerTowardTarget is called after the target is set.
                            enemyShot.setTargetX(p_x);
                            enemyShot.setTargetY(p_y);
                            enemyShot.steerTowardTarget();
                        }
                        enemy.advanceCounter();
                        break;
                    }
                    case 7: {
                        if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            for (byte shotNum = 0; shotNum < 3; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                        }
                        enemy.advanceCounter();
                        break;
                    }
                    case 8: 
                    case 9: 
                    case 10: 
                    case 11: {
                        // The pattern test comes first, so on a tick where both the step and the
                        // counter match, only the single pattern shot fires.
                        if (Math.abs(enemy.getStep() % enemy.getPatternPeriod()) == 0) {
                            enemyShot = new Actor(enemy.getType() + 60, (byte)0, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                        } else if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            for (byte shotNum = 0; shotNum < 3; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                        }
                        enemy.advanceCounter();
                        enemy.advanceStep();
                        break;
                    }
                    case 12: {
                        if (Math.abs(enemy.getStep() % enemy.getPatternPeriod()) == 0) {
                            enemyShot = new Actor(enemy.getType() + 30 + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                        } else if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            for (byte shotNum = 0; shotNum < 2; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                            enemy.setAction((byte)1);
                        }
                        enemy.advanceCounter();
                        enemy.advanceStep();
                        break;
                    }
                    case 13: {
                        if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            enemyShot = new Actor(enemy.getType() + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                            enemyShot.setTargetX(p_x);
                            enemyShot.setTargetY(p_y);
                            enemyShot.steerTowardTarget();
                        }
                        enemy.advanceCounter();
                        break;
                    }
                    case 14: {
                        // Type 14 cycles: a counter match fires one shot, shows the mob and sets
                        // action 4. Once the mob is visible with action 0, it fires shot index 1,
                        // takes action 5 and hides. Step matches in between fire three pattern
                        // shots.
                        if (enemy.isVisible() && enemy.getAction() == 0) {
                            enemyShot = new Actor(enemy.getType() + 30, (byte)1, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                            enemy.setAction((byte)5);
                            enemy.setVisible(false);
                        } else if (Math.abs(enemy.getStep() % enemy.getPatternPeriod()) == 0) {
                            for (byte shotNum = 0; shotNum < 3; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30 + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                        } else if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            enemyShot = new Actor(enemy.getType() + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                            enemy.setVisible(true);
                            enemy.setAction((byte)4);
                        }
                        enemy.advanceCounter();
                        enemy.advanceStep();
                        break;
                    }
                    case 15: 
                    case 16: {
                        // Types 15 and 16: a step match shows the mob with action 4, and a visible
                        // mob back at action 0 fires one pattern shot and hides. Counter matches
                        // fire three plain shots, and type 16 also takes action 1.
                        if (enemy.isVisible() && enemy.getAction() == 0) {
                            enemyShot = new Actor(enemy.getType() + 30 + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                            enemyShot.setPosition(enemy.getX(), enemy.getY());
                            this.sprites.addElement(enemyShot);
                            enemy.setVisible(false);
                        } else if (Math.abs(enemy.getStep() % enemy.getPatternPeriod()) == 0) {
                            enemy.setVisible(true);
                            enemy.setAction((byte)4);
                        } else if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            for (byte shotNum = 0; shotNum < 3; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                            if (enemy.getType() == 16) {
                                enemy.setAction((byte)1);
                            }
                        }
                        enemy.advanceCounter();
                        enemy.advanceStep();
                        break;
                    }
                    case 17: {
                        // Type 17 works like 15 and 16 but with four shots per volley, and every
                        // counter volley sets action 1.
                        if (enemy.isVisible() && enemy.getAction() == 0) {
                            for (byte shotNum = 0; shotNum < 4; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30 + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                            enemy.setVisible(false);
                        } else if (Math.abs(enemy.getStep() % enemy.getPatternPeriod()) == 0) {
                            enemy.setVisible(true);
                            enemy.setAction((byte)4);
                        } else if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0) {
                            for (byte shotNum = 0; shotNum < 4; shotNum = (byte)(shotNum + 1)) {
                                enemyShot = new Actor(enemy.getType() + 30, shotNum, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                            }
                            enemy.setAction((byte)1);
                        }
                        enemy.advanceCounter();
                        enemy.advanceStep();
                        break;
                    }
                    case 18: {
                        // Type 18 fires through toggle: 1 fires shot index 0 and moves to 2, 2
                        // fires index 1 and moves to 0, and 0 fires nothing. A visible mob fires
                        // pattern shots and hides after the second one. A hidden mob in action 1
                        // fires plain shots on every tick that passes the chance test.
                        if (enemy.isVisible()) {
                            if (enemy.toggle == 1) {
                                enemyShot = new Actor(enemy.getType() + 30 + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                                enemyShot.setTargetX(p_x);
                                enemyShot.setTargetY(p_y);
                                enemyShot.steerTowardTarget();
                                enemy.toggle = 2;
                            } else if (enemy.toggle == 2) {
                                enemyShot = new Actor(enemy.getType() + 30 + 30, (byte)1, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                                enemyShot.setTargetX(p_x);
                                enemyShot.setTargetY(p_y);
                                enemyShot.steerTowardTarget();
                                enemy.toggle = 0;
                                enemy.setVisible(false);
                            }
                        } else if (Math.abs(enemy.getStep() % enemy.getPatternPeriod()) == 0 && enemy.getAction() != 1) {
                            enemy.setVisible(true);
                            enemy.setAction((byte)4);
                        } else if (Math.abs(enemy.getCounter() % enemy.getFirePeriod()) == 0 || enemy.getAction() == 1) {
                            if (enemy.toggle == 1) {
                                enemyShot = new Actor(enemy.getType() + 30, (byte)0, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                                enemyShot.setTargetX(p_x);
                                enemyShot.setTargetY(p_y);
                                enemyShot.steerTowardTarget();
                                enemy.toggle = 2;
                            } else if (enemy.toggle == 2) {
                                enemyShot = new Actor(enemy.getType() + 30, (byte)1, 1, enemyShotSheet, dustSheet);
                                enemyShot.setPosition(enemy.getX(), enemy.getY());
                                this.sprites.addElement(enemyShot);
                                enemyShot.setTargetX(p_x);
                                enemyShot.setTargetY(p_y);
                                enemyShot.steerTowardTarget();
                                enemy.toggle = 0;
                            }
                            enemy.setAction((byte)1);
                        }
                        enemy.advanceCounter();
                        enemy.advanceStep();
                    }
                }
            }
        }
        // Resolves every entry in shots. Entries off screen or in state 1 are removed, and
        // collected pickups in state −2 are skipped until they leave the screen. The rest are
        // tested against the projectiles in sprites, then the mobs, then the player.
        sprite = null;
        boolean testsMobs = true;
        for (int i = 0; i < this.shots.size(); ++i) {
            sprite = (Actor)this.shots.elementAt(i);
            if (sprite.getDrawX() > GameCanvas.screenWidth || sprite.getDrawX() + sprite.getWidth() < -4 || sprite.getDrawY() > GameCanvas.screenHeight || sprite.getDrawY() < -20) {
                this.shots.removeElementAt(i);
                continue;
            }
            if (sprite.getState() == 1) {
                this.shots.removeElementAt(i);
                continue;
            }
            if (sprite.getState() == -2) continue;
            testsMobs = true;
            for (int j = 0; j < this.sprites.size(); ++j) {
                Actor attack = (Actor)this.sprites.elementAt(j);
                // A shot below type 102, other than 79, cancels overlapping mob shots of types
                // 35..97 or negative types. The shot takes state 1, and the mob shot is removed
                // unless it is type 81.
                if (sprite.getType() != 79 && sprite.getType() < 102) {
                    if (attack.getType() < 98 && attack.getType() > 34 || attack.getType() < 0) {
                        if (attack.getDrawX() <= sprite.getDrawX() + sprite.getWidth() && attack.getDrawX() + attack.getWidth() >= sprite.getDrawX() && attack.getDrawY() <= sprite.getDrawY() + sprite.getHeight() && attack.getDrawY() + attack.getHeight() >= sprite.getDrawY()) {
                            testsMobs = false;
                            sprite.setState((byte)1);
                            if (attack.getType() <= 34 && attack.getType() >= 0) {
                                attack.setState((byte)1);
                            } else if (attack.getType() != 81) {
                                this.sprites.removeElementAt(j);
                            }
                        } else {
                            testsMobs = true;
                        }
                    }
                } else if (sprite.getType() == 79) {
                    // Type 79 instead hits the player's projectiles of types 0..33, putting both
                    // in state 1 and anchoring the player's projectile at this shot. After that it
                    // is tested against the player.
                    if (attack.getType() < 34 && attack.getType() >= 0) {
                        if (attack.getDrawX() <= sprite.getDrawX() + sprite.getWidth() && attack.getDrawX() + attack.getWidth() >= sprite.getDrawX() && attack.getDrawY() <= sprite.getDrawY() + sprite.getHeight() && attack.getDrawY() + attack.getHeight() >= sprite.getDrawY()) {
                            testsMobs = false;
                            sprite.setState((byte)1);
                            attack.setState((byte)1);
                            attack.setTargetX(sprite.getDrawX());
                            attack.setTargetY(sprite.getDrawY());
                        } else {
                            testsMobs = true;
                        }
                    }
                    if (!testsMobs || sprite.getDrawX() > p_x + gp.getWidth() || sprite.getDrawX() + sprite.getWidth() < p_x || sprite.getDrawY() > p_y + gp.getHeight() || sprite.getDrawY() + sprite.getHeight() < p_y) continue;
                    sprite.setState((byte)1);
                    gp.state = 6;
                    this.player.takeDamage(sprite.getPower());
                }
            }
            // The mobs are tested once per shot, after all the enemy projectiles.
            if (testsMobs && sprite.getType() != 79 && sprite.getType() < 102) {
                for (int k = 0; k < this.mobs.size(); ++k) {
                    AnimatedSprite mob = (AnimatedSprite)this.mobs.elementAt(k);
                    // Only the shot's left x must fall inside the mob's horizontal span, while the
                    // vertical test is a full box overlap. The shot takes state 1 and is removed
                    // on the next tick.
                    if (sprite.getDrawX() <= mob.getX() + mob.getWidth() && sprite.getDrawX() >= mob.getX() && sprite.getDrawY() <= mob.getY() + mob.getHeight() && sprite.getDrawY() + sprite.getHeight() >= mob.getY()) {
                        sprite.setState((byte)1);
                        int damage = mob.getHealth() - sprite.getPower();
                        if (damage <= 0) {
                            if (this.bossArrived) {
                                this.bossHealth = 0;
                            }
                            // Only a mob still in action 0 gives score and a letter, so a mob
                            // already in action 2 gives nothing more.
                            if (mob.getAction() == 0) {
                                GameCanvas.score += mob.getScore();
                                if (mob.getType() >= 8 && mob.getType() <= 11 && mob.getAction() == 0) {
                                    Actor letter = new Actor(mob.getType() + 90, (byte)0, 1, enemyShotSheet, dustSheet);
                                    letter.setPosition(mob.getX(), mob.getY());
                                    this.sprites.addElement(letter);
                                }
                                mob.setAction((byte)2);
                            }
                        } else {
                            mob.setHealth(damage);
                            if (this.bossArrived) {
                                this.bossHealth = mob.getHealth();
                            }
                        }
                    }
                }
            }
            // Pickups dropped by defeated mobs: 103 restores the player, the rest add score.
            if (sprite.getType() > 101 && sprite.getDrawX() <= p_x + gp.getWidth() && sprite.getDrawX() + sprite.getWidth() >= p_x && sprite.getDrawY() <= p_y + gp.getHeight() && sprite.getDrawY() + sprite.getHeight() >= p_y) {
                if (sprite.getType() == 103) {
                    // takeDamage with a negated power restores the player by that amount.
                    this.player.takeDamage(-sprite.getPower());
                    ++GameCanvas.healsCollected;
                } else {
                    GameCanvas.score += sprite.getPower();
                    ++GameCanvas.coinsCollected;
                }
                sprite.setState((byte)-2);
            }
        }
        sprite = null;
        boolean new_collision = true;
        // Resolves every entry in sprites. Entries outside a 20 px margin around the screen, or in
        // state 3, are removed at the end of the loop. On-screen entries of types 0..34 belong to
        // the player and are tested against mobs; all others are mob shots or letters, tested
        // against the shield zone and the player.
        for (int i = 0; i < this.sprites.size(); ++i) {
            new_collision = true;
            sprite = (Actor)this.sprites.elementAt(i);
            // Type 23 is pinned to the player's position each tick.
            if (sprite.getType() == 23) {
                sprite.setPosition(p_x, p_y);
            }
            if (sprite.getDrawX() <= GameCanvas.screenWidth + 20 && sprite.getDrawX() + sprite.getWidth() >= -20 && sprite.getDrawY() <= GameCanvas.screenHeight + 20 && sprite.getDrawY() >= -20 && sprite.getState() != 3) {
                if (sprite.getType() < 35 && sprite.getType() >= 0) {
                    // State 1 means a hit. Types 4..7 and 31..33 go back to 0 and keep flying.
                    // Types 8..11 and 18..20 are removed after phase 1. Types 0..3, 24 and 25 are
                    // removed after phase 2. Type 23 is kept. Any other type is removed at once.
                    if (sprite.getState() == 1 && sprite.getType() != 16 && sprite.getType() != 17) {
                        if (sprite.getType() > 3 && sprite.getType() < 8 || sprite.getType() == 31 || sprite.getType() == 32 || sprite.getType() == 33) {
                            sprite.setState((byte)0);
                        } else if (sprite.getType() >= 8 && sprite.getType() <= 11) {
                            if (sprite.getPhase() > 1) {
                                this.sprites.removeElementAt(i);
                            }
                        } else if (sprite.getType() != 24 && sprite.getType() != 25 && (sprite.getType() < 0 || sprite.getType() >= 4)) {
                            if (sprite.getType() >= 18 && sprite.getType() <= 20) {
                                if (sprite.getPhase() > 1) {
                                    this.sprites.removeElementAt(i);
                                }
                            } else if (sprite.getType() != 23 && sprite.getType() != 31 && sprite.getType() != 32 && sprite.getType() != 33) {
                                this.sprites.removeElementAt(i);
                            }
                        } else if (sprite.getPhase() > 2) {
                            this.sprites.removeElementAt(i);
                        }
                    } else if (sprite.getType() == 23 && gp.state >= 7) {
                        this.sprites.removeElementAt(i);
                    } else if (sprite.getPhase() > 1 && (sprite.getType() == 16 || sprite.getType() == 17)) {
                        this.sprites.removeElementAt(i);
                    } else {
                        // Only type 23 uses its width in the horizontal test. For other shots only
                        // the left x must fall within the mob's span, so a shot at x 50 hits a mob
                        // spanning 40..60.
                        int width;
                        if (sprite.getType() == 23) {
                            width = sprite.getWidth();
                        } else {
                            width = 0;
                        }
                        // With no mobs left, types 18..20 get target (0, 0).
                        if (this.mobs.size() == 0 && sprite.getType() >= 18 && sprite.getType() <= 20) {
                            sprite.setTargetX(0);
                            sprite.setTargetY(0);
                        }
                        for (int j = 0; j < this.mobs.size(); ++j) {
                            AnimatedSprite mob = (AnimatedSprite)this.mobs.elementAt(j);
                            if (sprite.getDrawX() <= mob.getX() + mob.getWidth() && sprite.getDrawX() + width >= mob.getX() && sprite.getDrawY() <= mob.getY() + mob.getHeight() && sprite.getDrawY() + sprite.getHeight() >= mob.getY()) {
                                if (mob.getAction() == 2) continue;
                                // A type 5 shot crossing mob 2 over three ticks deals damage once,
                                // as long as no other pair hits in between.
                                if ((sprite.getType() >= 4 && sprite.getType() <= 7) && this.lastHitMob == j && this.lastHitSprite == i) continue;
                                this.lastHitMob = j;
                                this.lastHitSprite = i;
                                // Mobs not yet scrolled on screen cannot be hit, but the pair is
                                // still recorded.
                                if (mob.getX() >= GameCanvas.screenWidth) continue;
                                sprite.setState((byte)1);
                                // The hit anchor depends on the mob: type 20 anchors at the shot
                                // itself, types 21 and 22 at the mob's x and the shot's y, and
                                // others at the mob's corner.
                                if (mob.getType() == 20) {
                                    sprite.setTargetX(sprite.getDrawX());
                                    sprite.setTargetY(sprite.getDrawY());
                                } else if (mob.getType() == 21 || mob.getType() == 22) {
                                    sprite.setTargetX(mob.getX());
                                    sprite.setTargetY(sprite.getDrawY());
                                } else {
                                    sprite.setTargetX(mob.getX());
                                    sprite.setTargetY(mob.getY());
                                }
                                // getHealth is the mob's remaining health and getPower the
                                // hit's power. Health 30 hit for 12 leaves 18; any result of 0 or
                                // less kills.
                                int damage = mob.getHealth() - sprite.getPower();
                                if (damage <= 0) {
                                    this.lastHitMob = -1;
                                    this.lastHitSprite = -1;
                                    // Once the final entry has spawned, bossHealth follows the
                                    // remaining health of whatever mob was hit last.
                                    if (this.bossArrived) {
                                        this.bossHealth = 0;
                                    }
                                    if (mob.getAction() == 2) continue;
                                    GameCanvas.score += mob.getScore();
                                    if (mob.getType() >= 8 && mob.getType() <= 11) {
                                        if (mob.getAction() == 0) {
                                            // Mob types 8..11 drop type 98..101 instead of coins.
                                            // When touched, these become weapon digits 1..4 (type −
                                            // 97).
                                            Actor letter = new Actor(mob.getType() + 90, (byte)0, 1, enemyShotSheet, dustSheet);
                                            letter.setPosition(mob.getX(), mob.getY());
                                            this.sprites.addElement(letter);
                                        }
                                    } else {
                                        // One coin per 100 points of score, capped at 8. A
                                        // mob score of 350 drops 3 coins placed by
                                        // coinOffsets[2]. Below 100 nothing drops, and the
                                        // offsets are not read.
                                        int coinCount = mob.getScore() / 100;
                                        if (coinCount > 8) {
                                            coinCount = 8;
                                        }
                                        for (int k = 0; k < coinCount; ++k) {
                                            byte coinType = 0;
                                            // Each coin is type 103 with a 20% chance, otherwise
                                            // 102. In the shots loop, 103 restores the player and
                                            // 102 adds score.
                                            if (Math.abs(this.random.nextInt() % 100) < 20) {
                                                coinType = 1;
                                            }
                                            Actor coin = new Actor(coinType + 102, (byte)0, 1, enemyShotSheet, dustSheet);
                                            coin.setPosition(mob.getX() + this.coinOffsets[coinCount - 1][k][0], mob.getY() + this.coinOffsets[coinCount - 1][k][1]);
                                            this.shots.addElement(coin);
                                        }
                                    }
                                    mob.setAction((byte)2);
                                    continue;
                                }
                                mob.setHealth(damage);
                                if (!this.bossArrived) continue;
                                this.bossHealth = mob.getHealth();
                                continue;
                            }
                            if (sprite.getType() >= 8 && sprite.getType() <= 11) {
                                // Homing shots bend toward the mob ahead of them.
                                if (mob.getX() - sprite.getDrawX() > 0 && mob.getY() + mob.getHeight() - sprite.getDrawY() > -40 && mob.getY() - sprite.getDrawY() < 40) {
                                    // A mob 60 px ahead and 20 px lower gives 20 / (60 / 6 + 1) =
                                    // 1, which is raised to 2. The magnitude is held to 2..6, and
                                    // a level path (0) is sent down at 2.
                                    int ySpeed = (mob.getY() - sprite.getDrawY()) / ((mob.getX() - sprite.getDrawX()) / 6 + 1);
                                    if (ySpeed > 6) {
                                        ySpeed = 6;
                                    } else if (ySpeed < -6) {
                                        ySpeed = -6;
                                    }
                                    if (ySpeed < 2 && ySpeed >= 0) {
                                        ySpeed = 2;
                                    } else if (ySpeed > -2 && ySpeed <= 0) {
                                        ySpeed = -2;
                                    }
                                    sprite.setVelocityX(6);
                                    sprite.setVelocityY(ySpeed);
                                    continue;
                                }
                                // Out of this mob's homing window, the shot flies straight at
                                // speed 8.
                                sprite.setVelocityX(8);
                                sprite.setVelocityY(0);
                                continue;
                            }
                            // Types 18..20 steer only toward the first mob in the list.
                            if (sprite.getType() >= 18 && sprite.getType() <= 20) {
                                if (j != 0) continue;
                                sprite.setTargetX(mob.getX());
                                sprite.setTargetY(mob.getY());
                                continue;
                            }
                            if (sprite.getType() != 79) continue;
                            sprite.setTargetX(p_x);
                            sprite.setTargetY(p_y);
                        }
                    }
                } else if (gp.state < 7) {
                    int zoneWidth = 0;
                    int zoneHeight = 0;
                    boolean hitsBody = true;
                    // effectMode 1 and 2 open a zone 14 px wide in front of the player; the mode 2
                    // zone is 28 px taller than the player.
                    if (gp.effectMode == 1) {
                        zoneWidth = 14;
                        zoneHeight = 14;
                    }
                    if (gp.effectMode == 2) {
                        zoneWidth = 14;
                        zoneHeight = 28 + gp.getHeight();
                    }
                    if (zoneWidth > 0 && sprite.getType() != 75 && sprite.getType() != 76 && sprite.getType() != 81) {
                        // The zone starts at the hero's right edge and reaches zoneWidth px
                        // further. It is vertically centred on the hero. Mode 2 with height 20
                        // gives 48 px, extending 14 px above and below. Mode 1 gives (14 − 20)/2 =
                        // −3, so the zone is 3 px shorter at top and bottom.
                        if (sprite.getDrawX() <= p_x + gp.getWidth() + zoneWidth && sprite.getDrawX() + sprite.getWidth() >= p_x + gp.getWidth() && sprite.getDrawY() <= p_y + gp.getHeight() + (zoneHeight - gp.getHeight()) / 2 && sprite.getDrawY() + sprite.getHeight() >= p_y - (zoneHeight - gp.getHeight()) / 2) {
                            // In mode 2, a shot whose top lies strictly between the player's top
                            // and bottom is not absorbed. It falls through to the body test
                            // instead.
                            if (gp.effectMode == 2 && sprite.getDrawY() > p_y && sprite.getDrawY() < p_y + gp.getHeight()) {
                                hitsBody = true;
                            } else {
                                // An absorbed projectile still sets the hit state and anchor. It
                                // is removed without any takeDamage call.
                                if (sprite.getType() < 98) {
                                    // gp.state is picked by shot type: below 68 gives 4, type 75
                                    // gives 6, and other types give 5.
                                    if (sprite.getType() < 68) {
                                        gp.state = 4;
                                    } else if (sprite.getType() == 75) {
                                        gp.state = 6;
                                    } else {
                                        gp.state = 5;
                                    }
                                    // The anchor is set 8 px left of the absorbed shot.
                                    this.player.setAnchorX(sprite.getDrawX() - 8);
                                    this.player.setAnchorY(sprite.getDrawY());
                                } else if (weapons[1] == 0) {
                                    // Same weapon fill as a body pickup, but a shield catch removes
                                    // the sprite at once.
                                    weapons[1] = sprite.getType() - 97;
                                } else if (weapons[2] == 0) {
                                    weapons[2] = sprite.getType() - 97;
                                } else if (weapons[3] == 0) {
                                    weapons[3] = sprite.getType() - 97;
                                }
                                this.sprites.removeElementAt(i);
                                hitsBody = false;
                            }
                        } else {
                            hitsBody = true;
                        }
                    }
                    // Pickups already collected (state −2) skip the body test.
                    if (hitsBody && sprite.getState() != -2) {
                        if (sprite.getDrawX() <= p_x + gp.getWidth() && sprite.getDrawX() + sprite.getWidth() >= p_x && sprite.getDrawY() <= p_y + gp.getHeight() && sprite.getDrawY() + sprite.getHeight() >= p_y) {
                            // The state is chosen as for an absorbed shot, but here the player
                            // takes the shot's power as damage, and the shot is removed unless it
                            // is type 81.
                            if (sprite.getType() < 98) {
                                if (sprite.getType() < 68) {
                                    gp.state = 4;
                                } else if (sprite.getType() == 75) {
                                    gp.state = 6;
                                } else {
                                    gp.state = 5;
                                }
                                this.player.takeDamage(sprite.getPower());
                                new_collision = false;
                                if (sprite.getType() != 81) {
                                    this.sprites.removeElementAt(i);
                                }
                            } else {
                                // Picked-up weapons fill the first empty slot from 1 to 3; slot 0 is
                                // never written here. Once all three are full, further pickups are
                                // dropped. The pickup is marked −2 so it is skipped from then on.
                                if (weapons[1] == 0) {
                                    weapons[1] = sprite.getType() - 97;
                                } else if (weapons[2] == 0) {
                                    weapons[2] = sprite.getType() - 97;
                                } else if (weapons[3] == 0) {
                                    weapons[3] = sprite.getType() - 97;
                                }
                                sprite.setState((byte)-2);
                            }
                        } else {
                            new_collision = true;
                        }
                    }
                }
                // In-bounds entries skip the removal below.
                continue;
            }
            // Leaving the screen clears lastHitSprite, so a later shot at the same index is not
            // treated as a repeat.
            this.lastHitSprite = -1;
            this.sprites.removeElementAt(i);
        }
    }

    /**
     * Paints shots, then mobs, then sprites, and the player last on top, using the pose, plane
     * type and combo recorded by the last update.
     */
    void render(Graphics g) {
        int i;
        for (i = 0; i < this.shots.size(); ++i) {
            ((Actor)this.shots.elementAt(i)).paint(g);
        }
        for (i = 0; i < this.mobs.size(); ++i) {
            ((AnimatedSprite)this.mobs.elementAt(i)).paint(g);
        }
        for (i = 0; i < this.sprites.size(); ++i) {
            ((Actor)this.sprites.elementAt(i)).paint(g);
        }
        this.player.draw(g, this.planeType, this.pose, this.combo, this.heroX, this.heroY);
    }

    byte findWeapon(int[] args) {
        // Same-digit codes give the base weapons 0..15: digit d repeated n times gives 4 × (d − 1)
        // + n − 1, so 2200 gives 5 and 4444 gives 15. Codes that mix digits give combos 16..33.
        // Some codes share a result: 3410 and 3120 both give 30, 3400 and 3100 both give 29, 4100
        // and 2400 both give 24, and 4120 and 2430 both give 25.
        byte value = 0;
        // The four weapon slots are packed as decimal digits, so each slot must hold 0..9 for the
        // code to be unique. For example {3, 2, 1, 4} gives 3214 and maps to 28. Any code not
        // listed returns 0, the same value as 1000, so callers cannot tell "no weapon" from weapon 0.
        switch (args[0] * 1000 + args[1] * 100 + args[2] * 10 + args[3]) {
            case 2340: {
                value = 22;
                break;
            }
            case 2300: {
                value = 21;
                break;
            }
            case 3214: {
                value = 28;
                break;
            }
            case 3210: {
                value = 27;
                break;
            }
            case 3200: {
                value = 26;
                break;
            }
            case 3410: 
            case 3120: {
                value = 30;
                break;
            }
            case 3400: 
            case 3100: {
                value = 29;
                break;
            }
            case 3333: {
                value = 11;
                break;
            }
            case 3330: {
                value = 10;
                break;
            }
            case 3300: {
                value = 9;
                break;
            }
            case 3000: {
                value = 8;
                break;
            }
            case 4444: {
                value = 15;
                break;
            }
            case 4440: {
                value = 14;
                break;
            }
            case 4400: {
                value = 13;
                break;
            }
            case 4230: {
                value = 32;
                break;
            }
            case 4200: {
                value = 31;
                break;
            }
            case 4100: 
            case 2400: {
                value = 24;
                break;
            }
            case 4231: {
                value = 33;
                break;
            }
            case 4120: 
            case 2430: {
                value = 25;
                break;
            }
            case 4000: {
                value = 12;
                break;
            }
            case 2222: {
                value = 7;
                break;
            }
            case 2220: {
                value = 6;
                break;
            }
            case 2134: {
                value = 23;
                break;
            }
            case 2200: {
                value = 5;
                break;
            }
            case 2000: {
                value = 4;
                break;
            }
            case 1230: {
                value = 17;
                break;
            }
            case 1200: {
                value = 16;
                break;
            }
            case 1111: {
                value = 3;
                break;
            }
            case 1110: {
                value = 2;
                break;
            }
            case 1100: {
                value = 1;
                break;
            }
            case 1000: {
                value = 0;
            }
        }
        return value;
    }

    /**
     * Maps a combo to the image number of its sheet. Combos not listed map to image 0.
     */
    int sheetIndexOf(byte combo) {
        int value = 0;
        // Combos 18..20 are not listed, so they load image 0. Combos that share an image still
        // reload it in update when the combo changes, except within 26..28, which update treats as
        // one group.
        switch (combo) {
            case 16: 
            case 17: {
                value = 2;
                break;
            }
            case 21: 
            case 22: {
                value = 9;
                break;
            }
            case 24: 
            case 25: {
                value = 8;
                break;
            }
            case 26: 
            case 27: 
            case 28: {
                value = 3;
                break;
            }
            case 29: 
            case 30: {
                value = 7;
                break;
            }
            case 31: 
            case 32: 
            case 33: {
                value = 13;
                break;
            }
            case 23: {
                value = 12;
            }
        }
        return value;
    }

    /**
     * Reads one stage's rows from a resource that holds every stage's rows back to back, as 10
     * big-endian ints (40 bytes) per row. Each stage's row count is the last value of its waveEnds
     * row.
     */
    void loadMap(byte levelIndex) {
        // Any exception, including a missing resource, is swallowed. mapData then keeps its
        // earlier value, or is left partly filled if reading stops midway.
        try {
            DataInputStream leveldata = new DataInputStream(this.getClass().getResourceAsStream("/images/map.txt"));
            int numToRead = 0;
            // Stage 2 skips (53 + 48) × 40 = 4040 bytes. The skipped bytes are read into a buffer
            // and dropped.
            for (int i = 0; i < levelIndex; ++i) {
                numToRead += this.waveEnds[i][this.waveEnds[i].length - 1] * 10 * 4;
            }
            byte[] fill = new byte[numToRead];
            leveldata.readFully(fill);
            fill = null;
            System.gc();
            // Rows are sized by the stage's last wave end, so mapData.length equals the total
            // spawn count the waves expect.
            this.mapData = new int[this.waveEnds[levelIndex][this.waveEnds[levelIndex].length - 1]][10];
            for (int i = 0; i < this.mapData.length; ++i) {
                for (int j = 0; j < 10; ++j) {
                    this.mapData[i][j] = leveldata.readInt();
                }
            }
            leveldata.close();
            leveldata = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the map first, then the mob sheets the stage uses; stage 0 loads none. Sheets are
     * assigned even if already loaded, and a sheet that a stage does not load keeps whatever an
     * earlier stage left in it.
     */
    void loadLevelSheets(byte levelIndex) {
        this.loadMap(levelIndex);
        switch (levelIndex) {
            case 1: {
                mob16Sheet = this.loadImage(31);
                break;
            }
            case 2: {
                mob17Sheet = this.loadImage(32);
                break;
            }
            case 3: {
                mob15Sheet = this.loadImage(30);
                mob16Sheet = this.loadImage(31);
                mob17Sheet = this.loadImage(32);
                break;
            }
            case 4: {
                mob16Sheet = this.loadImage(31);
                mob17Sheet = this.loadImage(32);
                mob18Sheet = this.loadImage(33);
                break;
            }
            case 5: {
                mob15Sheet = this.loadImage(30);
                mob18Sheet = this.loadImage(33);
                break;
            }
            case 6: {
                mob15Sheet = this.loadImage(30);
                mob16Sheet = this.loadImage(31);
                mob18Sheet = this.loadImage(33);
                break;
            }
            case 7: {
                mob15Sheet = this.loadImage(30);
                mob17Sheet = this.loadImage(32);
                mob18Sheet = this.loadImage(33);
                break;
            }
            case 8: {
                mob15Sheet = this.loadImage(30);
                mob16Sheet = this.loadImage(31);
                mob17Sheet = this.loadImage(32);
                mob18Sheet = this.loadImage(33);
            }
        }
    }

    /**
     * Drops the map, the shared sheets and the three lists, then asks for a collection. update and
     * render must not be called on this instance afterwards, since both read the lists. A new
     * Level reloads any shared sheet left null.
     */
    void releaseResources() {
        this.mapData = null;
        dustSheet = null;
        hitSprite = null;
        flashSprite = null;
        smokeSprite = null;
        heroSheet = null;
        shockwaveSheet = null;
        flameSheet = null;
        reserveSprite = null;
        mobBodySheet = null;
        mobSheet = null;
        mob16Sheet = null;
        mob17Sheet = null;
        mob18Sheet = null;
        spareSprite = null;
        keySprite = null;
        extraSprite = null;
        enemyShotSheet = null;
        pickupSheet = null;
        sparkSheet = null;
        jetSheet = null;
        magicSprite = null;
        overlaySprites = null;
        this.sprites.removeAllElements();
        this.sprites = null;
        this.shots.removeAllElements();
        this.shots = null;
        this.mobs.removeAllElements();
        this.mobs = null;
        System.gc();
    }

    /**
     * The index resource holds two ints per image, an offset and a length, and the data resource
     * holds all images back to back. Image 24 skips 24 × 8 = 192 index bytes, reads its offset and
     * length, skips that many data bytes and decodes length bytes with Image.createImage.
     */
    public Image loadImage(int imageNumber) {
        DataInputStream is = null;
        try {
            is = new DataInputStream(this.getClass().getResourceAsStream("/images/image-Hard.txt"));
            for (int i = 0; i < imageNumber; ++i) {
                is.readInt();
                is.readInt();
            }
            int imageOffset = is.readInt();
            int imageLength = is.readInt();
            is.close();
            is = new DataInputStream(this.getClass().getResourceAsStream("/images/image.txt"));
            // The skipped prefix is read into a throwaway buffer and released before the image
            // bytes are decoded.
            byte[] d1 = new byte[imageOffset];
            is.readFully(d1);
            byte[] imageData = new byte[imageLength];
            is.readFully(imageData);
            is.close();
            d1 = null;
            System.gc();
            return Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            // On any exception the image number is printed and null is returned, so the
            // constructor's null checks try that sheet again when the next Level is built.
            System.out.println("loadimg=" + imageNumber);
            return null;
        }
    }
}
