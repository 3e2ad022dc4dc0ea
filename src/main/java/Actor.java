/*
 * Models a moving game object whose size, speed, hit power and look are chosen by an integer type
 * and a byte variant. The constructor stores the sprite sheets and calls configure, which sets the
 * hitbox, the draw offset from the position, the starting velocity and the power. Each tick,
 * update moves the object by its velocity, but only while state is 0 or -2; for some types it
 * first turns the velocity back inside the middle half of the screen. paint draws the current
 * frame and advances the shared animFrame and phase counters. For types 16, 17 and 98 to 103,
 * paint also changes state, and in scene 103 it calls update itself.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * configure, update and paint each switch on type, and they must be kept in step. A type that
 * configure knows but paint lacks is never drawn. A type that configure lacks keeps offsets of 100
 * and zero size, speed and power.
 */
public class Actor{
	/**
	 * spriteSheet and effectSheet come from the constructor. effectSheet is drawn once state
	 * leaves 0, as the hit or explosion frames.
	 */
	Image spriteSheet = null;
	Image effectSheet = null;
	/**
	 * Only configure for type 23 fills this, through loadImage(12); it stays null for every other
	 * type.
	 */
	Image itemSheet = null;
	/**
	 * Anchor position. The drawn sprite and the box from getDrawX/getDrawY sit at posX+offsetX,
	 * posY+offsetY.
	 */
	int posX;
	int posY;
	/**
	 * Only paint for type 79 reads these, drawing up to three trail sprites at each point plus the
	 * same offset.
	 */
	int trailX1, trailY1, trailX2, trailY2, trailX3, trailY3;
	int type = 0;
	byte variant = 0;
	byte state = 0;
//-1消失 0攻擊(移動中) 1碰撞 2爆炸 3結束
	int power = 0;
	/**
	 * Hitbox size. update changes it for types 8 to 11, 16 and 17 so that it matches the frame
	 * being drawn.
	 */
	int width;
	int height;
	int velocityX;
	int velocityY;
	/**
	 * Copies of the configured velocity taken at the end of configure. update, paint,
	 * steerTowardTarget and the setters change only velocityX/Y.
	 */
	int baseVelocityX;
	int baseVelocityY;
	/**
	 * These defaults of 100 survive only for types that configure does not handle.
	 */
	int offsetX = 100;
	int offsetY = 100;
	/**
	 * Read by paint as the draw point of the impact frames for types 0 to 3 and 31 to 33, and by
	 * steerTowardTarget as the point to head for.
	 */
	int targetX;
	int targetY;
	int spareCount = 0;
	int spareTimer = 0;
	int spareValue = 0;
	/**
	 * Frame counter advanced by paint. update reads it for types 8 to 11 and 16 to 17 to size the
	 * hitbox, so the box follows the frame value left by the last paint.
	 */
	int animFrame = 0;
	/**
	 * Counts paint calls for types 16 and 17 only; at 30 paint forces state 1.
	 */
	int spawnTimer = 0;
	/**
	 * Counter for the hit, explosion or label frames once state leaves 0. paint increments it on
	 * each draw in those states.
	 */
	int phase = 0;
	
	/**
	 * configure runs before any setPosition, so it sees posX and posY as 0. This matters for types
	 * 16 and 17, whose vertical direction is read from posY. spawnDelay is taken but not stored.
	 */
	public Actor(int type, byte variant, int spawnDelay,Image spriteSheet,Image effectSheet){
		this.spriteSheet = spriteSheet;
		this.effectSheet = effectSheet;
		this.type = type;
		this.variant = variant;
		configure();
	}
	
	/**
	 * Sets size, spawn offset, starting velocity and power from type, and for some types from
	 * variant. Unknown types or variants leave the earlier field values in place, which means the
	 * field defaults: 100 for the offsets and 0 for everything else.
	 */
	public void configure(){
		switch (type) {
			// The only negative type, with leftward velocity. Variant 0 climbs by 2 per tick and
			// variant 1 sinks by 2.
			case -19:
				width = 15;
				height = 5;
				offsetX = 14;
				offsetY = 15;
				switch (variant) {
					case 0:
						velocityX = -10;
						velocityY = -2;
						break;
					case 1:
						velocityX = -10;
						velocityY = 2;
						break;
					default:
						break;
				}				
				power = 40;
				break;
			// Types 0 to 3 share one 24x5 bolt moving right at 10. The variant picks a muzzle
			// point relative to the current CharacterSprite size. With a sprite height of 30, type
			// 0 variant 0 gets offsetY (30-5)/2 = 12, which centres the 5-pixel bolt; type 1
			// variant 1 gets (30-11)/2+6 = 15.
			case 0:
			case 1:
			case 2:
			case 3:
				width = 24;
				height = 5;
				velocityX = 10;
				velocityY = 0;
				power = 10;
				switch (variant) {
					case 0:
						if (type == 0 || type == 2) {
							offsetX = CharacterSprite.getWidth() - 4;
							offsetY = (CharacterSprite.getHeight() - 5) / 2;
						} else {
							offsetX = CharacterSprite.getWidth() - 4;
							offsetY = (CharacterSprite.getHeight() - 11) / 2;
						}
						break;
					case 1:
						if (type == 2) {
							offsetX = CharacterSprite.getWidth() - 8;
							offsetY = (CharacterSprite.getHeight() - 17) / 2;
						} else {
							offsetX = CharacterSprite.getWidth() - 4;
							offsetY = (CharacterSprite.getHeight() - 11) / 2 + 6;
						}
						break;
					case 2:
						if (type == 2) {
							offsetX = CharacterSprite.getWidth() - 8;
							offsetY = (CharacterSprite.getHeight() - 18) / 2 + 12;
						} else {
							offsetX = CharacterSprite.getWidth() - 8;
							offsetY = (CharacterSprite.getHeight() - 23) / 2;
						}
						break;
					case 3:
						offsetX = CharacterSprite.getWidth() - 8;
						offsetY = (CharacterSprite.getHeight() - 24) / 2 + 18;
						break;
					default:
						break;
				}
				break;				
			// Types 4 to 7 are 50-pixel beams at speed 10. Their power rises with height: 3 gives
			// 10, 4 gives 20, 5 gives 30 and 7 gives 40. Each offsetY is (sprite height - beam
			// height)/2, so the beam is centred.
			case 4:
				width = 50;
				height = 3;
				velocityX = 10;
				velocityY = 0;
				power = 10;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 3) / 2;
				break;
			case 5:
				width = 50;
				height = 4;
				velocityX = 10;
				velocityY = 0;
				power = 20;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 4) / 2;
				break;
			case 6:
				width = 50;
				height = 5;
				velocityX = 10;
				velocityY = 0;
				power = 30;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 5) / 2;
				break;
			case 7:
				width = 50;
				height = 7;
				velocityX = 10;
				velocityY = 0;
				power = 40;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 7) / 2;
				break;
			case 8:
				width = 12;
				height = 9;
				velocityX = 8;
				velocityY = 0;
				power = 8;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 9) / 2;
				break;
			case 9:
				width = 16;
				height = 12;
				velocityX = 8;
				velocityY = 0;
				power = 12;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 12) / 2;
				break;
			case 10:
				width = 18;
				height = 15;
				velocityX = 8;
				velocityY = 0;
				power = 16;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 15) / 2;
				break;
			case 11:
				width = 23;
				height = 16;
				velocityX = 8;
				velocityY = 0;
				power = 20;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 16) / 2;
				break;
			// Types 12 to 15 share one 13x9 shape and power 5; the variant picks the angle. A
			// variant outside 0 to 4 keeps velocity 0, and so do base velocities.
			case 12:
			case 13:
			case 14:
			case 15:
				width = 13;
				height = 9;
				switch (variant) {
					case 0:
						if (type == 14) {
							velocityX = 7;
							velocityY = -1;
						} else {
							velocityX = 8;
							velocityY = 0;
						}
						break;
					case 1:
						if (type == 15) {
							velocityX = 6;
							velocityY = -3;
						} else {
							velocityX = 6;
							velocityY = -2;
						}
						break;
					case 2:
						if (type == 15) {
							velocityX = 6;
							velocityY = 3;
						} else {
							velocityX = 6;
							velocityY = 2;
						}
						break;
					case 3:
						if (type == 14) {
							velocityX = 7;
							velocityY = 1;
						} else {
							velocityX = 7;
							velocityY = -2;
						}
						break;
					case 4:
						velocityX = 7;
						velocityY = 2;
						break;
					default:
						break;
				}
				power = 5;
				offsetX = 15;
				offsetY = 0;
				break;
			// The horizontal speed grows with type: 3 for 16 and 6 for 17. The vertical speed is 2
			// or 4, pointing away from the screen half that posY is in. From the constructor posY
			// is 0, so it moves downward unless screenHeight/2 is 0.
			case 16:
			case 17:
				width = 10;
				height = 7;
				velocityX = 3 * (type - 15);
				if (posY >= GameCanvas.screenHeight / 2) {
					velocityY = -2 * (type - 15);
				} else {
					velocityY = 2 * (type - 15);
				}
				power = 30;
				offsetX = 4;
				offsetY = CharacterSprite.getHeight() - 4;
				break;
			case 18:
			case 19:
			case 20:
				width = 9;
				height = 6;
				velocityX = 0;
				velocityY = 0;
				power = 8;
				offsetX = 4;
				offsetY = CharacterSprite.getHeight() + 2;
				break;
			case 23:
				width = 65;
				height = 13;
				velocityX = 0;
				velocityY = 0;
				power = 50;
				offsetX = CharacterSprite.getWidth() + 4;
				offsetY = (CharacterSprite.getHeight() - 16) / 2;
				// Only this type loads its own image, and it does so synchronously while being
				// configured. If loading fails, itemSheet stays null.
				itemSheet = loadImage(12);
				break;
			// These start with velocity (0,1), a slow fall. paint later replaces it with a
			// horizontal speed once the launch frames are over.
			case 24:
			case 25:
				width = 16;
				height = 5;
				velocityX = 0;
				velocityY = 1;
				power = 20;
				offsetX = 4;
				offsetY = CharacterSprite.getHeight();
				break;
			case 26:
			case 27:
			case 28:
				width = 17;
				height = 3;
				velocityX = 8;
				velocityY = 0;
				power = 4;
				switch (variant) {
					case 0:
						offsetX = CharacterSprite.getWidth() - 4;
						offsetY = (CharacterSprite.getHeight() - 3) / 2 - 2;
						break;
					case 1:
						offsetX = CharacterSprite.getWidth() - 4;
						offsetY = (CharacterSprite.getHeight() - 3) / 2 + 2;
						break;
					case 2:
						offsetX = CharacterSprite.getWidth() - 4;
						offsetY = (CharacterSprite.getHeight() - 3) / 2 - 7;
						break;
					case 3:
						offsetX = CharacterSprite.getWidth() - 4;
						offsetY = (CharacterSprite.getHeight() - 3) / 2 + 7;
						break;
					case 4:
						offsetX = CharacterSprite.getWidth() - 4;
						offsetY = (CharacterSprite.getHeight() - 3) / 2 - 11;
						break;
					case 5:
						offsetX = CharacterSprite.getWidth() - 4;
						offsetY = (CharacterSprite.getHeight() - 3) / 2 + 11;
						break;
					default:
						break;
				}
				break;
			// The speeds double from 29 to 30: (2,3) for 29 and (4,6) for 30. update later flips
			// their signs at the screen quarter lines.
			case 29:
			case 30:
				width = 9;
				height = 9;
				velocityX = 2 * (type - 28);
				velocityY = 3 * (type - 28);
				power = 10;
				offsetX = 4;
				offsetY = CharacterSprite.getHeight();
				break;
			case 31:
				width = 19;
				height = 12;
				velocityX = 10;
				velocityY = 0;
				power = 40;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 12) / 2;
				break;
			case 32:
				width = 32;
				height = 19;
				velocityX = 20;
				velocityY = 0;
				power = 80;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 19) / 2;
				break;
			case 33:
				width = 32;
				height = 19;
				velocityX = 30;
				velocityY = 0;
				power = 120;
				offsetX = CharacterSprite.getWidth() - 4;
				offsetY = (CharacterSprite.getHeight() - 19) / 2;
				break;
			// From here the types with velocityX below 0 move leftward. Several pick the angle by
			// variant, and a few also pick the spawn offset.
			case 35:
				width = 5;
				height = 5;
				velocityX = -12;
				velocityY = 0;
				power = 10;
				offsetX = 5;
				offsetY = 7;
				break;
			case 36:
				width = 5;
				height = 5;
				velocityX = -12;
				velocityY = 0;
				power = 8;
				offsetX = 0;
				offsetY = 3;
				break;
			case 37:
				width = 5;
				height = 5;
				switch (variant) {
					case 0:
						velocityX = -8;
						velocityY = 0;
						break;
					case 1:
						velocityX = -6;
						velocityY = -3;
						break;
					case 2:
						velocityX = -6;
						velocityY = 3;
						break;
					default:
						break;
				}
				power = 20;
				offsetX = 10;
				offsetY = 1;
				break;
			case 38:
			case 39:
			case 40:
			case 41:
				width = 5;
				height = 5;
				switch (variant) {
					case 0:
						velocityX = -8;
						velocityY = 0;
						break;
					case 1:
						velocityX = -6;
						velocityY = -3;
						break;
					case 2:
						velocityX = -6;
						velocityY = 3;
						break;
					default:
						break;
				}
				power = 10;
				offsetX = 11;
				offsetY = 8;
				break;
			case 42:
				width = 9;
				height = 9;
				switch (variant) {
					case 0:
						velocityX = -5;
						velocityY = -2;
						break;
					case 1:
						velocityX = -5;
						velocityY = 2;
						break;
					default:
						break;
				}
				power = 20;
				offsetX = 13;
				offsetY = 1;
				break;
			case 43:
				width = 5;
				height = 5;
				velocityX = -12;
				velocityY = 0;
				power = 15;
				offsetX = 7;
				offsetY = CharacterSprite.getHeight() - 5;
				break;
			case 44:
				width = 5;
				height = 5;
				switch (variant) {
					case 0:
						velocityX = -12;
						velocityY = 0;
						offsetX = -6;
						offsetY = 18;
						break;
					case 1:
						velocityX = -10;
						velocityY = 2;
						offsetX = -5;
						offsetY = 21;
						break;
					default:
						break;
				}
				power = 15;
				break;
			case 45:
				width = 10;
				height = 10;
				switch (variant) {
					case 0:
						velocityX = -5;
						velocityY = -3;
						break;
					case 1:
						velocityX = -8;
						velocityY = 0;
						break;
					case 2:
						velocityX = -5;
						velocityY = 3;
						break;
					default:
						break;
				}
				power = 20;
				offsetX = 18;
				offsetY = 3;
				break;		
			case 46:
				width = 7;
				height = 7;
				switch (variant) {
					case 0:
						velocityX = -5;
						velocityY = -3;
						break;
					case 1:
						velocityX = -8;
						velocityY = 0;
						break;
					case 2:
						velocityX = -5;
						velocityY = 3;
						break;
					default:
						break;
				}
				power = 20;
				offsetX = 18;
				offsetY = 4;
				break;
			case 47:
				width = 7;
				height = 7;
				switch (variant) {
					case 0:
						velocityX = -5;
						velocityY = -3;
						offsetX = 12;
						offsetY = -7;
						break;
					case 1:
						velocityX = -7;
						velocityY = -1;
						offsetX = 13;
						offsetY = -5;
						break;
					case 2:
						velocityX = -6;
						velocityY = 2;
						offsetX = 14;
						offsetY = -3;
						break;
					case 3:
						velocityX = -5;
						velocityY = 3;
						offsetX = 15;
						offsetY = -1;
						break;
					default:
						break;
				}
				power = 20;
				break;	
			case 48:
				width = 7;
				height = 7;
				velocityX = -5;
				velocityY = -3;
				switch (variant) {
					case 0:
						offsetX = -5;
						offsetY = -14;
						break;
					case 1:
						offsetX = 22;
						offsetY = -14;
						break;
					default:
						break;
				}
				power = 20;
				break;
			case 49:
				width = 10;
				height = 10;
				switch (variant) {
					case 0:
						velocityX = -5;
						velocityY = -3;
						offsetX = 6;
						offsetY = 10;
						break;
					case 1:
						velocityX = -7;
						velocityY = -1;
						offsetX = 12;
						offsetY = 10;
						break;
					case 2:
						velocityX = -7;
						velocityY = 1;
						offsetX = 6;
						offsetY = 16;
						break;
					case 3:
						velocityX = -5;
						velocityY = 3;
						offsetX = 12;
						offsetY = 16;
						break;
					default:
						break;
				}
				power = 30;
				break;	
			case 68:
			case 69:
			case 70:
			case 71:
				width = 16;
				height = 8;
				velocityX = -8;
				velocityY = 0;
				power = 30;
				offsetX = 13;
				offsetY = 14;
				break;
			case 72:
				width = 12;
				height = 5;
				velocityX = 0;
				velocityY = 1;
				power = 30;
				offsetX = 21;
				offsetY = 15;
				break;
			// No velocity is set here, so on a fresh Actor the configured and base velocity are
			// (0,0). paint sets the real velocity frame by frame.
			case 74:
				width = 12;
				height = 5;
				power = 20;
				offsetX = 27;
				offsetY = 10;
				break;
			case 75:
				width = 24;
				height = 5;
				velocityX = -18;
				velocityY = 0;
				power = 40;
				offsetX = -7;
				offsetY = 9;
				break;
			case 76:
				width = 24;
				height = 5;
				velocityX = -18;
				velocityY = 0;
				power = 50;
				offsetX = -8;
				offsetY = 9;
				break;
			case 77:
				width = 17;
				height = 5;
				switch (variant) {
					case 0:
						velocityX = -10;
						velocityY = -2;
						offsetX = 20;
						offsetY = 0;
						break;
					case 1:
						velocityX = -12;
						velocityY = -1;
						offsetX = 20;
						offsetY = 6;
						break;
					case 2:
						velocityX = -12;
						velocityY = 1;
						offsetX = 20;
						offsetY = -5;
						break;
					case 3:
						velocityX = -10;
						velocityY = 2;
						offsetX = 20;
						offsetY = 12;
						break;
					default:
						break;
				}
				power = 30;
				break;	
			case 78:
				width = 12;
				height = 5;
				velocityX = -5;
				velocityY = -3;
				switch (variant) {
					case 0:
						offsetX = -6;
						offsetY = -9;
						break;
					case 1:
						offsetX = 21;
						offsetY = -9;
						break;
					default:
						break;
				}
				power = 20;
				break;
			case 79:
				width = 8;
				height = 8;
				velocityX = 0;
				velocityY = 0;
				offsetX = 18;
				offsetY = -9;
				power = 20;
				break;	
			// Types 98 to 101 have power 0 and drift diagonally at 2. update keeps them bouncing
			// inside the middle half of the screen.
			case 98:
			case 99:
			case 100:
				case 101:
				width = 15;
				height = 12;
				velocityX = 2;
				velocityY = 2;
				power = 0;
				offsetX = 12;
				offsetY = 5;
				break;		
			case 102:
				width = 17;
				height = 17;
				velocityX = -1;
				velocityY = 0;
				power = 100;
				offsetX = 0;
				offsetY = 0;
				break;	
			case 103:
				width = 11;
				height = 11;
				velocityX = -1;
				velocityY = 0;
				power = 10;
				offsetX = 0;
				offsetY = 0;
				break;		
			default:
				break;
		}
		// Runs after every case, so the base velocity always equals whatever configure left in
		// velocityX/Y, including untouched defaults.
		baseVelocityX = velocityX;
		baseVelocityY = velocityY;
	}
	
	public int getBaseVelocityY() {
		return baseVelocityY;
	}
	
	public int getBaseVelocityX() {
		return baseVelocityX;
	}
	
	public void setVelocityX(int velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(int velocityY) {
		this.velocityY = velocityY;
	}

	public void setTargetX(int targetX) {
		this.targetX = targetX;
	}

	public void setTargetY(int targetY) {
		this.targetY = targetY;
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	public int getType() {
		return type;
	}
	
	public int getDrawY(){
		return posY + offsetY;
	}
	
	public int getDrawX(){
		return posX + offsetX;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
	
	public int getPower(){
		return power;
	}
	
	public int getPhase(){
		return phase;
	}
	
	public int getVariant(){
		return variant;
	}
	
	public int getState(){
		return state;
	}
	
	public void setState(byte state){
		this.state = state;
	}
	
	public void setPosition(int x, int y){
		posX = x;
		posY = y;
	}
	
	/**
	 * Moves the object by one velocity step. For bouncing types it first rewrites the velocity
	 * sign from the current position, so the new direction applies on this same step.
	 */
	public void update(){
		// State 0 is normal flight and -2 is the rising-label state of the pickups. Any other
		// state freezes the position.
		if (state != 0 && state != -2) {
			return;
		}
		switch (type) {
			case 8:
			case 9:
				// These sizes are the same as the sprite regions paint draws for each animFrame
				// value: 11x8, 10x10, 8x12 and 10x10 for the mirrored frame.
				if (animFrame == 0){
					width = 11;
					height = 8;
				}else if (animFrame == 1){
					width = 10;
					height = 10;
				}else if (animFrame == 2){
					width = 8;
					height = 12;
				}else if (animFrame == 3){
					width = 10;
					height = 10;
				}
				break;
			case 10:
			case 11:
				if (animFrame == 0){
					width = 15;
					height = 12;
				}else if (animFrame == 1){
					width = 14;
					height = 13;
				}else if (animFrame == 2){
					width = 12;
					height = 15;
				}else if (animFrame == 3){
					width = 14;
					height = 13;
				}				
				break;
			case 16:
			case 17:
				// The bounds divide before multiplying, so they are rounded down. With
				// screenHeight 210 the lower bound is 210/4*3 = 156, not 157, and the upper one is
				// 52. Between the bounds the velocity keeps its last sign.
				if (posY >= GameCanvas.screenHeight / 4 * 3){
					velocityY = -2 * (type - 15);
				} 
				else if (posY <= GameCanvas.screenHeight / 4){
					velocityY = 2 * (type - 15);
				}
				if (posX >= GameCanvas.screenWidth / 4 * 3){
					velocityX = -3 * (type - 15);
				}
				else if (posX <= GameCanvas.screenWidth / 4){
					velocityX = 3 * (type - 15);
				}
				// In state -2 the box takes the size of the 26-pixel explosion frame, and grows to
				// 30 once phase has moved past 0.
				if (state == 0){
					if (animFrame == 0){
						width = 10;
						height = 7;
					}else{
						width = 7;
						height = 10;
					}
				}else{
					if (phase == 0){
						width = 26;
						height = 26;
					}else{
						width = 30;
						height = 30;	
					}
				}
				break;
			case 29:
			case 30:
				if (posY >= GameCanvas.screenHeight / 4 * 3){
					velocityY = -3 * (type - 28);
				}
				else if (posY <= GameCanvas.screenHeight / 4){
					velocityY = 3 * (type - 28);
				}
				if (posX >= GameCanvas.screenWidth / 4 * 3){
					velocityX = -2 * (type - 28);
				}
				else if (posX <= GameCanvas.screenWidth / 4){
					velocityX = 2 * (type - 28);
				}
				break;
			case 98:	
			case 99:
			case 100:
			case 101:
				// In state -2 the pickup stops bouncing and rises by 2 per tick while paint shows
				// its label.
				if (state == -2){
					velocityX = 0;
					velocityY = -2;
				}else{
					if (posY >= GameCanvas.screenHeight / 4 * 3){
						velocityY = -2;
					}
					else if (posY <= GameCanvas.screenHeight / 4){
						velocityY = 2;
					}
					if (posX >= GameCanvas.screenWidth / 4 * 3){
						velocityX = -2;
					}
					else if (posX <= GameCanvas.screenWidth / 4){
						velocityX = 2;
					}
				}
				break;
			case 102:
			case 103:
				// Outside state -2 these types keep the configured drift of (-1,0).
				if (state == -2){
					velocityX = 0;
					velocityY = -2;
				}
				break;
			default:
				break;
		}
		// Moving after the velocity changes means a bounce takes effect on this tick.
		setPosition(posX + velocityX, posY + velocityY);
	}

	/**
	 * Draws one frame per call and steps the animation and phase counters. For some types it also
	 * changes velocity or state, so callers see those changes on the next update. Types missing
	 * from the switch draw nothing.
	 */
	public void paint(Graphics g){
		switch (type) {
			case -19:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 73, 21, 15, 5);
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX + 15, posY + offsetY + 1, Level.flameSheet, 0, 7, 16, 3);
					animFrame++;
				}else{
					GameCanvas.drawImageRegion(g, posX + offsetX + 15, posY + offsetY - 1, Level.flameSheet, 0, 0, 16, 7);
					animFrame = 0;
				}
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				// In any state other than 0, three impact frames are drawn at the target point.
				// Once phase reaches 3 nothing more is drawn, and phase stays at 3.
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 0, 24, 5);
				} else {
					if (phase == 0){
						GameCanvas.drawMirroredH(g, targetX, targetY, effectSheet, 1, 1, 15, 15);
						phase++;
					} else if (phase == 1){
						GameCanvas.drawMirroredH(g, targetX + 6, targetY + 1, effectSheet, 1, 1, 15, 15);
						phase++;
					} else if (phase == 2){
						GameCanvas.drawMirroredH(g, targetX + 9, targetY - 1, effectSheet, 17, 0, 17, 17);
						phase++;
					}					
				}
				break;
			case 4:
				if (state == 0) {
					// The 50-pixel beam is drawn as a 32-pixel piece and an 18-pixel piece from
					// the same row, which together fill width.
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 0, 32, 3);
					GameCanvas.drawImageRegion(g, posX + offsetX + 32, posY + offsetY, spriteSheet, 0, 0, 18, 3);
				} else {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY - 8, effectSheet, 17, 0, 17, 17);
				}
				break;
			case 5:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 2, 32, 4);
					GameCanvas.drawImageRegion(g, posX + offsetX + 32, posY + offsetY, spriteSheet, 0, 2, 18, 4);
				} else {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY - 8, effectSheet, 17, 0, 17, 17);
				}
				break;
			case 6:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 5, 32, 5);
					GameCanvas.drawImageRegion(g, posX + offsetX + 32, posY + offsetY, spriteSheet, 0, 5, 18, 5);
				} else {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY - 7, effectSheet, 17, 0, 17, 17);
				}
				break;
			case 7:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 9, 32, 7);
					GameCanvas.drawImageRegion(g, posX + offsetX + 32, posY + offsetY, spriteSheet, 0, 9, 18, 7);
				} else {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY - 6, effectSheet, 17, 0, 17, 17);
				}
				break;
			case 8:
			case 9:
				if (state == 0) {
					if (animFrame == 0){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 23, 18, 11, 8);
						animFrame++;
					}else if (animFrame == 1){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 18, 10, 10);
						animFrame++;
					}else if (animFrame == 2){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 12, 16, 8, 12);
						animFrame++;
					}else if (animFrame == 3){
						// Frame 3 reuses the region of frame 1, drawn through drawMirroredH
						// instead of drawImageRegion.
						GameCanvas.drawMirroredH(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 18, 10, 10);
						animFrame = 0;
					}
				} else {
					if (phase == 0){
						// Shifting by (height-13)/2 lines the impact up with the hitbox size that
						// update left. phase keeps counting after 1, and the same second frame is
						// drawn each time.
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY + (height - 13) / 2, effectSheet, 1, 1, 15, 15);
						phase = 1;
					}else{
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY + (height - 13) / 2, effectSheet, 17, 0, 17, 17);
						phase++;
					}			
				}
				break;
			case 10:
			case 11:
				if (state == 0) {
					if (animFrame == 0){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 30, 1, 15, 12);
						animFrame++;
					}else if (animFrame == 1){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 1, 14, 13);
						animFrame++;
					}else if (animFrame == 2){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 16, 0, 12, 15);
						animFrame++;
					}else if (animFrame == 3){
						GameCanvas.drawMirroredH(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 1, 14, 13);
						animFrame = 0;
					}	
				} else {
					if (phase == 0){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY + (height - 13) / 2, effectSheet, 1, 1, 15, 15);	
						phase++;
					}else{
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY + (height - 13) / 2, effectSheet, 17, 0, 17, 17);
						phase++;
					}	
				}
				break;
			case 12:
			case 13:
			case 14:
			case 15:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 18, 13, 9);
				} else {
					// Unlike the other hit frames, the whole effectSheet is drawn at the object's
					// offset position instead of a region.
					GameCanvas.drawImageAt(g, effectSheet, posX + offsetX, posY + offsetY);
				}
				break;
			case 16:
			case 17:
				if (state == 0) {
					if (animFrame == 0){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 0, 10, 7);
						animFrame++;
					}else{
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 11, 0, 7, 10);				
						animFrame = 0;
					}
				} else {
					if (phase == 0){
						// With width 26 the shift (width-26)/2 is 0; with 30 it is 2, which keeps
						// the 26-pixel frame centred in the larger box.
						GameCanvas.drawImageRegion(g, posX + offsetX + (width - 26) / 2, posY + offsetY + (height - 26) / 2, effectSheet, 0, 0, 26, 26);
						phase++;
					}else{
						GameCanvas.drawImageRegion(g, posX + offsetX + (width - 26) / 2, posY + offsetY + (height - 26) / 2, effectSheet, 26, 0, 26, 26);
						phase++;
					}	
				}
				// The check comes before the increment, so the 31st paint call (spawnTimer 30)
				// sets state 1. The timer goes on counting in every state.
				if (spawnTimer == 30){
					state = 1;
				}
				spawnTimer++;
				break;			
			case 23:
				// Recomputed on every paint, so offsetY here uses 17 rather than the 16 set in
				// configure. The image also follows changes to the CharacterSprite size.
				offsetX = CharacterSprite.getWidth() + 4;
				offsetY = (CharacterSprite.getHeight() - 17) / 2;
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX - 7, posY + offsetY, itemSheet, 0, 0, 71, 16);
					animFrame++;
				}else if (animFrame == 1){
					GameCanvas.drawImageRegion(g, posX + offsetX - 6, posY + offsetY + 1, itemSheet, 0, 16, 65, 13);
					animFrame = 0;
				} 
				if (state == 1){
				
				}
				break;
			case 24:
			case 25:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 31, 1, 16, 5);
					// For the first four paints only the body is drawn, and the break skips the
					// velocity change, so the configured slow fall of (0,1) continues.
					if (animFrame < 4){
						animFrame++;
						break;
					}else if(animFrame == 4){
						GameCanvas.drawImageRegion(g, posX + offsetX - 18, posY + offsetY, spriteSheet, 0, 1, 18, 4);
						animFrame++;
					}else{
						GameCanvas.drawImageRegion(g, posX + offsetX - 35, posY + offsetY, spriteSheet, 0, 1, 31, 4);				
						animFrame = 4;
					}
					// Type 24 gets (12-0)*1 = 12 and type 25 gets (12-4)*2 = 16. From animFrame 4
					// on, the counter alternates between 4 and 5, and the flame is drawn at two
					// lengths.
					velocityX = (12 - (type - 24) * 4) * (type - 23);
					velocityY = 0;
				} else {
					if (phase == 0){
						GameCanvas.drawImageRegion(g, posX + offsetX + (width - 26) / 2, posY + offsetY + (height - 26) / 2, effectSheet, 0, 0, 26, 26);
						phase++;
					}else{
						GameCanvas.drawImageRegion(g, posX + offsetX + (width - 26) / 2, posY + offsetY + (height - 26) / 2, effectSheet, 26, 0, 26, 26);
						phase++;
					}	
				}
				break;
			case 26:
			case 27:
			case 28:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 5, 17, 3);
				} else {
					// Only the second explosion frame is drawn, and phase is not touched.
					GameCanvas.drawImageRegion(g, posX + offsetX + (width - 26) / 2, posY + offsetY + (height - 26) / 2, effectSheet, 26, 0, 26, 26);
				}
				break;
			case 29:
			case 30:
				if (state == 0) {
					if (animFrame == 0){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 0, 10, 9);
						animFrame++;
					}else if (animFrame == 1){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 11, 0, 9, 10);
						animFrame++;
					}else if (animFrame == 2){
						GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 21, 0, 9, 9);
						animFrame = 0;
					}
				} else {
					// The explosion frame is placed 8 pixels above the draw point, and no phase is
					// counted.
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY - 8, effectSheet, 73, 28, 19, 19);
				}
				break;
			case 31:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, Level.shockwaveSheet, 2, 19, 19, 12);
				} else {
					if (phase == 0){
						// The impact is drawn at targetX/targetY rather than at the object itself.
						// phase counts on, and the second frame is repeated.
						GameCanvas.drawImageRegion(g, targetX, targetY, effectSheet, 0, 0, 26, 26);
						phase++;
					}else{
						GameCanvas.drawImageRegion(g, targetX, targetY, effectSheet, 26, 0, 26, 26);
						phase++;
					}	
				}
				break;
			case 32:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, Level.shockwaveSheet, 0, 0, 32, 19);
				} else {
					if (phase == 0){
						GameCanvas.drawImageRegion(g, targetX, targetY, effectSheet, 0, 0, 26, 26);
						phase++;
					}else{
						GameCanvas.drawImageRegion(g, targetX, targetY, effectSheet, 26, 0, 26, 26);
						phase++;
					}	
				}
				break;
			case 33:
				if (state == 0) {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, Level.shockwaveSheet, 0, 0, 32, 19);
				} else {
					if (phase == 0){
						GameCanvas.drawImageRegion(g, targetX, targetY, effectSheet, 0, 0, 26, 26);
						phase++;
					}else{
						GameCanvas.drawImageRegion(g, targetX, targetY, effectSheet, 26, 0, 26, 26);
						phase++;
					}	
				}
				break;
			case 35:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 36, 15, 5, 5);
				break;
			case 36:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 31, 20, 5, 5);
				break;
			case 37:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 36, 20, 5, 5);
				break;
			case 38:
			case 39:
			case 40:
			case 41:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 36, 15, 5, 5);
				break;
			case 42:
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 10, 9, 9);
				    animFrame++;
				}else{
					// The second frame is shifted 1 pixel down and right, which gives a small
					// wobble as the two frames alternate.
					GameCanvas.drawImageRegion(g, posX + offsetX + 1, posY + offsetY + 1, spriteSheet, 9, 10, 9, 9);
				    animFrame = 0;		
				}
				break;
			case 43:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 36, 10, 5, 5);
				break;		
			case 44:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 31, 20, 5, 5);
				break;
			case 45:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 20, 0, 10, 10);
				break;
			case 46:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 14, 19, 7, 7);
				break;
			case 47:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 14, 19, 7, 7);
				break;
			case 48:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 19, 7, 7);
				break;
			case 49:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 0, 0, 10, 10);
				break;
			case 68:
			case 69:
			case 70:
			case 71:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 57, 0, 16, 8);
				// A three-step cycle of 1, 2 and then 4 exhaust pieces, each reaching further
				// behind the body.
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX + 14, posY + offsetY - 1, Level.jetSheet, 0, 20, 11, 10);
					animFrame++;
				}else if (animFrame == 1){
					GameCanvas.drawImageRegion(g, posX + offsetX + 14, posY + offsetY - 4, Level.jetSheet, 0, 0, 11, 14);
					GameCanvas.drawImageRegion(g, posX + offsetX + 27, posY + offsetY - 1, Level.jetSheet, 0, 20, 11, 10);
					animFrame++;
				}else if (animFrame == 2){
					GameCanvas.drawImageRegion(g, posX + offsetX + 14, posY + offsetY - 1, Level.jetSheet, 0, 20, 9, 10);
					GameCanvas.drawImageRegion(g, posX + offsetX + 24, posY + offsetY + 1, Level.jetSheet, 0, 14, 9, 6);
					GameCanvas.drawImageRegion(g, posX + offsetX + 35, posY + offsetY - 1, Level.jetSheet, 0, 20, 9, 10);
					GameCanvas.drawImageRegion(g, posX + offsetX + 37, posY + offsetY + 1, Level.jetSheet, 0, 14, 9, 6);
					animFrame = 0;
				}
				break;
			case 72:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 61, 21, 12, 5);
				// Like types 24 and 25, the first four paints keep the configured (0,1) drift.
				// After that the flame alternates between frames 4 and 5, and the object flies
				// left at 16.
				if (animFrame < 4){
					animFrame++;
					break;
				}else if (animFrame == 4){
					GameCanvas.drawImageRegion(g, posX + offsetX + 12, posY + offsetY + 1, Level.flameSheet, 0, 7, 16, 3);
					animFrame = 5;
				}else {
					GameCanvas.drawImageRegion(g, posX + offsetX + 12, posY + offsetY - 1, Level.flameSheet, 0, 0, 16, 7);
					animFrame = 4;
				}
				velocityX = -16;
				velocityY = 0;
				break;
			case 74:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 61, 21, 12, 5);
				// The first three paints shape the launch. Variant 1 drops 7 on the first step and
				// variant 2 drops 14 on the second; every other step stays still. Each branch
				// breaks before the flame and flight speed. Because update runs after paint, each
				// velocity set here moves the object on the following step.
				if (animFrame == 0){
					switch (variant) {
						case 0:
							velocityX = 0;
							velocityY = 0;
							break;
						case 1:
							velocityX = 0;
							velocityY = 7;
							break;
						case 2:
							velocityX = 0;
							velocityY = 0;
							break;
						default:
							break;
					}
					animFrame++;
					break;
				}else if (animFrame == 1){
					switch (variant) {
						case 0:
							velocityX = 0;
							velocityY = 0;
							break;
						case 1:
							velocityX = 0;
							velocityY = 0;
							break;
						case 2:
							velocityX = 0;
							velocityY = 14;
							break;
						default:
							break;
					}
					animFrame++;
					break;
				}else if (animFrame == 2){
					switch (variant) {
						case 0:
							velocityX = 0;
							velocityY = 0;
							break;
						case 1:
							velocityX = 0;
							velocityY = 0;
							break;
						case 2:
							velocityX = 0;
							velocityY = 0;
							break;
						default:
							break;
					}
					animFrame++;
					break;
				}else if (animFrame == 3){
					GameCanvas.drawImageRegion(g, posX + offsetX + 12, posY + offsetY - 1, Level.flameSheet, 0, 0, 16, 7);
					animFrame++;
				}else {
					GameCanvas.drawImageRegion(g, posX + offsetX + 10, posY + offsetY + 1, Level.flameSheet, 0, 7, 16, 3);
					animFrame = 3;
				}
				// From animFrame 3 on, the flame alternates between frames 3 and 4. The variant
				// sets the flight angle: up 2, level, or down 2, at a speed of 14 to 16 to the
				// left.
				switch (variant) {
					case 0:
						velocityX = -14;
						velocityY = -2;
						break;
					case 1:
						velocityX = -16;
						velocityY = 0;
						break;
					case 2:
						velocityX = -14;
						velocityY = 2;
						break;
					default:
						break;
				}
				break;
			case 75:
				// The first paint draws an 8-pixel stub. After that animFrame stays 1 and the full
				// 24-pixel shape is drawn.
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 49, 8, 8, 5);
					animFrame++;
				}else{
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 49, 8, 24, 5);
				}
				break;				
			case 76:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 49, 13, 24, 5);
				break;		
			case 77:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 73, 0, 17, 5);
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX + 17, posY + offsetY + 1, Level.flameSheet, 0, 7, 16, 3);
					animFrame++;
				}else{
					GameCanvas.drawImageRegion(g, posX + offsetX + 17, posY + offsetY - 1, Level.flameSheet, 0, 0, 16, 7);
					animFrame = 0;
				}	
				break;	
			case 78:
				GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 61, 21, 12, 5);
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX + 12, posY + offsetY + 1, Level.flameSheet, 0, 7, 16, 3);
					animFrame++;
				}else{
					GameCanvas.drawImageRegion(g, posX + offsetX + 12, posY + offsetY - 1, Level.flameSheet, 0, 0, 16, 7);
					animFrame = 0;
				}	
				break;	
			case 79:
				// Each frame draws the head plus a trail that grows: one point on frame 0, two on
				// frames 1 and 2, and three on frame 3. Then the cycle restarts.
				if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 49, 0, 8, 8);
					GameCanvas.drawImageRegion(g, trailX1 + offsetX, trailY1 + offsetY, spriteSheet, 41, 18, 8, 8);
					animFrame = 1;
				}else if (animFrame == 1){
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 73, 13, 8, 8);
					GameCanvas.drawImageRegion(g, trailX1 + offsetX, trailY1 + offsetY, spriteSheet, 41, 18, 8, 8);
					GameCanvas.drawImageRegion(g, trailX2 + offsetX, trailY2 + offsetY, spriteSheet, 41, 9, 8, 8);
					animFrame = 2;
				}else if (animFrame == 2){
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 73, 5, 8, 8);
					GameCanvas.drawImageRegion(g, trailX1 + offsetX, trailY1 + offsetY, spriteSheet, 41, 18, 8, 8);
					GameCanvas.drawImageRegion(g, trailX2 + offsetX, trailY2 + offsetY, spriteSheet, 41, 0, 8, 8);
					animFrame = 3;
				}else if (animFrame == 3){
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, spriteSheet, 82, 5, 8, 8);
					GameCanvas.drawImageRegion(g, trailX1 + offsetX, trailY1 + offsetY, spriteSheet, 41, 18, 8, 8);
					GameCanvas.drawImageRegion(g, trailX2 + offsetX, trailY2 + offsetY, spriteSheet, 41, 9, 8, 8);
					GameCanvas.drawImageRegion(g, trailX3 + offsetX, trailY3 + offsetY, spriteSheet, 41, 0, 8, 8);
					animFrame = 0;
				}
				break;
			case 98:
			case 99:
			case 100:
			case 101:
				if (state != -2) {
					// Each type picks its own 15-pixel column of the icon sheet: 98 is at 0 and
					// 101 is at 45.
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, GameCanvas.iconSheet, (type - 98) * 15, 0, 15, 12);
				} else {
					GameCanvas.drawImageRegion(g, posX + offsetX - 6, posY + offsetY, GameCanvas.hudIcons, 0, 0, 37, 7);
					// phase goes from 0 to 4 over four paints, and the fifth paint in state -2
					// sets state 3. After that update no longer moves the object.
					if (phase < 4){
						phase++;
					}else{
						state = 3;
					}
				}
				break;
			case 102:
				if (state != -2) {
					// Drawn at posX/posY with no offset added; offsets are 0 for this type. The
					// sparkle overlay skips animFrame 0, then steps through three positions.
					GameCanvas.drawImageRegion(g, posX, posY, Level.pickupSheet, 0, 0, 17, 17);
					if (animFrame == 0){
						animFrame++;
					}else if (animFrame == 1){
						GameCanvas.drawImageRegion(g, posX + 2, posY + 9, Level.pickupSheet, 17, 0, 7, 8);
						animFrame++;
					}else if (animFrame == 2){
						GameCanvas.drawImageRegion(g, posX + 1, posY + 5, Level.pickupSheet, 24, 0, 5, 8);
						animFrame++;
					}else if (animFrame == 3){
						GameCanvas.drawImageRegion(g, posX + 1, posY + 1, Level.pickupSheet, 17, 8, 7, 8);
						animFrame = 0;
					}	
				}else {
					GameCanvas.drawImageRegion(g, posX + offsetX, posY + offsetY, GameCanvas.statusSheet, 0, 0, 5, 7);
					GameCanvas.drawImageRegion(g, posX + offsetX + 5, posY + offsetY, GameCanvas.statusSheet, 10, 0, 5, 7);
					GameCanvas.drawImageRegion(g, posX + offsetX + 10, posY + offsetY, GameCanvas.statusSheet, 5, 0, 5, 7);
					GameCanvas.drawImageRegion(g, posX + offsetX + 15, posY + offsetY, GameCanvas.statusSheet, 5, 0, 5, 7);
					
					// Counts the same five paints as types 98 to 101, but ends in state 1 instead
					// of 3.
					if (phase < 4){
						phase++;
					}else{
						state = 1;
					}
				}
				break;
			case 103:
				if (state != -2) {
					if (animFrame == 0){
					GameCanvas.drawImageRegion(g, posX, posY, Level.pickupSheet, 0, 17, 11, 11);
					animFrame++;
					}else if (animFrame == 1){
						GameCanvas.drawImageRegion(g, posX, posY, Level.pickupSheet, 11, 17, 11, 11);
						animFrame++;
					}else if (animFrame == 2){
						GameCanvas.drawImageRegion(g, posX, posY, Level.pickupSheet, 22, 17, 11, 11);
						animFrame = 0;
					}
				}else {
					GameCanvas.drawImageRegion(g, posX + offsetX - 5, posY + offsetY, GameCanvas.hudIcons, 38, 0, 28, 7);
					
					if (phase < 4){
						phase++;
					}else{
						state = 1;
					}
				}
				break;
			default:
				break;
		}
		// In this scene each paint also moves the object once. Because this comes after the draw,
		// the move uses any velocity or state that paint has just changed.
		if (GameCanvas.scene == 103){
			update();
		}
	}
		
	/**
	 * Sets velocityX/Y to head for targetX/targetY at a fixed speed of 6, or 10 for type 78.
	 * Nothing moves until update runs.
	 */
	void steerTowardTarget() {
		int speed = 6;
		if (type == 78) {
			speed = 10;
		}
		// Example with speed 6, position (100,50) and target (40,80). The divisor is 60/6+1 = 11,
		// (30-60)/11 truncates to -2, and vX = 5-2 = 3. So velocityX is -6 and velocityY is 3.
		int vX = speed - 1 + (Math.abs(targetY - posY) - Math.abs(posX - targetX)) / (Math.abs(posX - targetX) / speed + 1);
		// When the vertical gap is much larger, vX is capped at speed and speed drops to 0. For
		// example, dx 6 and dy 40 give vX = 5+34/2 = 22, which is capped to 6, and velocityX then
		// becomes 0.
		if (vX > speed) {
			vX = speed;
			speed = vX - speed;
		}
		if (posX > targetX) {
			velocityX = -speed;
		} else if (posX < targetX) {
			velocityX = speed;
		} else {
			velocityX = 0;
		}
		// A position level with the target takes the else branch, so velocityY becomes +vX.
		if (posY > targetY) {
			velocityY = -vX;
		} else {
			velocityY = vX;
		}
	}
	
	/**
	 * Returns the image at index imgNum in the packed resource. On any failure it returns null
	 * after printing the index, for example a missing resource or an index file that ends early.
	 */
	public Image loadImage(int imgNum){
		Image img = null;
		try {
			// the index file holds (skip, length) int pairs for each image in the packed data file
			DataInputStream fmImg = new DataInputStream(getClass().getResourceAsStream("/images/image-Hard.txt"));
			// Skips imgNum pairs of 8 bytes each. For imgNum 12 that is 24 ints, and the 13th pair
			// is then read.
			for (int i = 0; i < imgNum; i++) {
				fmImg.readInt();
				fmImg.readInt();
			}
			int skip = fmImg.readInt();
			int read = fmImg.readInt();
			fmImg.close();
			fmImg = new DataInputStream(getClass().getResourceAsStream("/images/image.txt"));
			// readFully on a throwaway array of skip bytes moves past all earlier images before
			// the image's own bytes are read.
			fmImg.readFully(new byte[skip]);
			byte[] dat = new byte[read];
			fmImg.readFully(dat);
			fmImg.close();
			fmImg = null;
			System.gc();
			img = Image.createImage(dat, 0, dat.length); 
		} catch (Exception e) {
			System.out.println("loadimg=" + imgNum);
		}
		return img;
	}
}
