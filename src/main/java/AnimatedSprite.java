/*
 * Moves and draws one typed level object through two per-tick calls: update() steps it along a
 * looping path chosen by type and flipped vertically by direction, and paint() draws the art for
 * the current type, action and pose while advancing the frame, subFrame or burstStep counter of
 * the branch it takes. The action field links the two sides: 0 is the normal look; 1, 4 and 5 play
 * short overlays that set it back to 0 in the types that handle them; 2 runs a dust burst in
 * paintAnimation() that ends by setting it to 3; and type 21 with action 6 holds still.
 * setPosition() must run before update(), since direction starts at 0 and multiplies every
 * vertical step. Width, height and pad are recomputed at the end of each update(), so paint() and
 * callers read a size that matches the pose the path just chose.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A moving level object. update() steps a looping path chosen by type, and paint() draws it and
 * advances its animation. Width, height and pad come from applySize() and follow type and pose.
 */
public class AnimatedSprite
{
	/**
	 * Top-left corner that every draw call is offset from; update() adds dx and dy to it once per
	 * tick.
	 */
	int posX, posY;
	/**
	 * Per-tick step picked by update()'s path. Each path branch assigns both values fresh before
	 * dy is multiplied by direction, so the sign flip never builds up across ticks. Nothing in
	 * this class sets them for types without a path, so those keep the constructor's zero.
	 */
	int dx, dy;
	/**
	 * Box size written by applySize(); a type it does not list keeps the previous values, which
	 * are zero after construction.
	 */
	int width, height;
	/**
	 * Set only through setPosition() and setHealth(); nothing in this class lowers it.
	 */
	int health;
	boolean visible;
	
	/**
	 * One value selects the path in update(), the size in applySize() and the drawing branch in
	 * paint(); a type missing from one of those switches simply gets no movement, size or art from
	 * it.
	 */
	int type;

	/**
	 * fireChance comes from the constructor and is only read back through its getter; counter
	 * starts at 0 and only grows, one per advanceCounter() call.
	 */
	int fireChance, counter;
	/**
	 * firePeriod comes from the constructor and is only read back through getFirePeriod().
	 */
	int firePeriod, delay;
	/**
	 * Below 2 selects the horizontal art, and for type 6, pose 1 is drawn mirrored. The paths set
	 * 2 when they turn to a positive dy and 3 when dy goes negative, both before direction is
	 * applied. Types 5 and 6 also change size with it.
	 */
	int pose;

	/**
	 * Written by setAction(), by setPosition(), by paint() when an overlay ends (back to 0) and by
	 * paintAnimation() when a burst ends (3), so its value can change during drawing.
	 */
	int action;
	/**
	 * Step of the current one-shot overlay. Each overlay puts it back to 0 in the same call that
	 * sets action to 0, which is what lets the next overlay start from its first step.
	 */
	byte subFrame;
	/**
	 * Idle animation step, cycling 0 to 1 or 0 to 2 depending on type. paint() advances it on each
	 * draw, so the animation speed follows how often paint() is called, not update().
	 */
	byte frame;
	/**
	 * Starts at 0; the two type 18 overlays set it to 1, and nothing in this class sets it back.
	 */
	byte toggle;

	/**
	 * patternPeriod, score and contactDamage come from the constructor and are only read back
	 * through getters; step starts at 0 and only grows through advanceStep().
	 */
	int patternPeriod, step, score, contactDamage;

	// +1 or -1, flips vertical movement
	int direction;
	/**
	 * Types 8 to 11, 15, 16 and 17 draw only from the shared Level and GameCanvas sheets; every
	 * other drawn type takes at least part of its art from this image.
	 */
	Image image;

	/**
	 * Set per type by applySize() and only read back through getPad(): 10 for type 5, 8 for type
	 * 6, 15 or 20 for most larger types.
	 */
	int pad;

	/**
	 * Path clock. update() reads it to pick the step and then increments it, and each path's last
	 * branch rewinds it. It therefore stays within 0 to 85 for types 5 and 6, 0 to 70 for types 7
	 * and 13, and 0 to 110 for the other path types.
	 */
	int timer;

	/**
	 * Step of the dust burst in paintAnimation(). All burst styles share it, and it returns to 0
	 * only when a burst finishes.
	 */
	int burstStep;

	/**
	 * pose, action and direction all start at 0 here, so update() gives no vertical movement until
	 * setPosition() sets direction to 1 or -1. visible starts false.
	 */
	public AnimatedSprite(int type, byte frameCount, 
				Image img, int fireChance, int firePeriod, int patternPeriod, int contactDamage, int score)
	{
		visible = false;
		counter = 0;
		frame = 0;
		subFrame = 0;
		toggle = 0;
		timer = 0;

		burstStep = 0;		

		this.dx = this.dy = 0;				
		this.image = null;

		this.type = type;		
		this.fireChance = fireChance;
		this.firePeriod = firePeriod;
		this.patternPeriod = patternPeriod;
		this.contactDamage = contactDamage;
		this.score = score;

		image = img;

		// This must follow the type assignment, since applySize() switches on type and pose
		// (still 0 here).
		applySize();

	}

	/**
	 * visible is only stored and returned here; neither update() nor paint() checks it.
	 */
	public boolean isVisible(){	return visible;	}
	public void setVisible(boolean flag){	visible = flag;	}

	public int getFireChance(){		return fireChance;	}
	public int getContactDamage(){ return contactDamage; 	}
	public int getScore(){		return score;	}
	public int getFirePeriod(){		return firePeriod;	}
	public int getCounter(){	return counter;		}
	public void advanceCounter(){	counter ++;		}
	public int getPatternPeriod(){	return patternPeriod;	}
	public int getStep(){ return step;}	
 	public void advanceStep(){ step ++;}	
 	public int getPad(){ return pad;}
	public int getType(){ return type;}	
	public int getAction(){ return action;}	
	public int getY(){ return posY;}	
	public int getX(){ return posX;}	

	public int getSubFrame(){ return subFrame;}	
	
	public int getWidth(){		return width;	}
	public int getHeight(){		return height;	}	
	

	public int getHealth(){	return health;	}
	public void setHealth(int health){ this.health = health;	}
	public void setDelay(int delay){	this.delay = delay;	}	
		
	/**
	 * Size is recomputed at once because types 5 and 6 change size with pose.
	 */
	public void setPose(byte val){ pose = val; applySize(); }	
	/**
	 * subFrame and burstStep are left as they are. A new overlay starts at step 0 only because
	 * every overlay resets subFrame when it finishes, so changing action partway through an
	 * overlay starts the new one at the old step.
	 */
	public void setAction(byte val){ action = val; }	

	/**
	 * Timer, frame, subFrame and burstStep keep their values, so a reused sprite resumes its path
	 * and animations mid-cycle. The size fields are only recomputed on the next update() or
	 * setPose().
	 */
	public void setPosition(int x, int y, int pose, byte action, int val)
	{	
		posX = x;
		posY = y;

		this.action = action;

		this.pose = pose;

		// health is simply overwritten with val, so repositioning a sprite also restores its
		// health.
		health = val;
		// The midpoint test uses integer division. With a screenHeight of 160 it compares against
		// 80: y 80 gets direction 1 and y 81 gets -1. This flips the path's vertical moves for
		// sprites placed in the lower half.
		if(y > (GameCanvas.screenHeight / 2))
			direction = -1;
		else
			direction = 1;
	}

	/**
	 * Each call is one tick: pick dx, dy and pose from timer, apply direction, move, then resize.
	 */
	public void update()
	{
		// Every case reads timer before the increment further down, so a branch such as "timer <=
		// 14" covers the ticks on which timer is 0 to 14 at entry.
		switch(this.type)
		{
			case 5:
			case 6:
		// Types 5 and 6 start with 15 ticks at dx -3, which moves them 45 pixels left. They then
		// descend, drift right, and climb for 27 ticks at dy -2. The branches cover every timer
		// value from 0 to 85, so each tick sets dx and dy.
		if(timer <= 14)
		{
			dx = -3;
			dy = 0;			
		}
		else if(timer <= 22)
		{
			dx = -1;
			dy = 1;	
			// Pose 2 stays in effect through the next two phases because neither of them sets
			// pose.
			pose = 2;

		}
		else if(timer <= 42)
		{
			dx = 0;
			dy = 2;			
		}
		else if(timer <= 50)
		{
			dx = 1;
			dy = 1;			
		}
		else if(timer <= 57)
		{
			pose = 1;
			dx = 3;
			dy = 0;			
		}
		else if(timer < 85)
		{
			pose = 3;
			dx = 0; 
			dy = -2;			
		}
		else if(timer == 85)
		{
			pose = 0;
			dx = 0; 
			dy = 0;			
			// The increment after the switch turns this 7 into 8, back inside the leftward phase.
			// Later loops therefore run 78 ticks with only 7 leftward ticks. Over one loop, x sums
			// to 0 (-21 - 8 + 8 + 21) and y to +2 (8 + 40 + 8 - 54), so each loop ends 2 pixels
			// lower, or higher when direction is -1.
			timer = 7;
		}
				
			break;

			case 7:
			case 13:
		// Types 7 and 13 start with 30 ticks at dx -2. After that come four 10-tick legs of (-2,
		// 1), (2, 1), (2, -1) and (-2, -1), which sum to (0, 0), so the path traces a closed
		// diamond.
		if(timer < 30)
		{
			pose = 0;
			dx = -2; dy = 0; 
		}
		else if(timer < 40)
		{
			pose = 2;
			dx = -2; dy = 1; 
		}
		else if(timer < 50)
		{
			dx = 2; dy = 1; 
		}
		else if(timer < 60)
		{
			pose = 3;
			dx = 2; dy = -1; 
		}
		else if(timer < 70)
		{
			dx = -2; dy = -1; 
		}
		else if(timer == 70)
		{
			dx = 0;	dy = 0; 
			// The increment makes this 30, which enters the pose 2 leg directly, so pose 0 appears
			// only on the first pass.
			timer = 29;
		}

			break;

			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:

		
		// The remaining path types start with 40 ticks at dx -2. Then come seven 10-tick legs
		// around a loop and one still tick at 110. From timer 30, x sums to -20 - 20 + 0 + 20 + 20
		// + 20 + 0 - 20 = 0 and y to 0 + 20 + 20 + 20 + 0 - 20 - 20 - 20 = 0, so each loop closes
		// on its start.
		if(timer < 40)
		{
			pose = 0;
			dx = -2; dy = 0; 
		}
		else if(timer < 50)
		{
			pose = 2;
			dx = -2; dy = 2; 
		}
		else if(timer < 60)
		{
			dx = 0; dy = 2; 
		}
		else if(timer < 70)
		{
			dx = 2; dy = 2; 
		}
		else if(timer < 80)
		{
			pose = 1;
			dx = 2; dy = 0; 
		}
		else if(timer < 90)
		{
			pose = 3;
			dx = 2; dy = -2; 
		}
		else if(timer < 100)
		{
			dx = 0; dy = -2; 
		}
		else if(timer < 110)
		{
			dx = -2;dy = -2; 
		}
		else if(timer == 110)
		{
			dx = 0;
			dy = 0; 
			// The increment makes this 30, so every later loop begins with 10 leftward ticks at
			// pose 0 before the descent.
			timer = 29;
		}

			break;
		}

		// Applied after the switch so every path branch is mirrored the same way. When direction
		// is 0 this zeroes the vertical step.
		dy *= direction;

		// Freezing skips the timer increment as well as the move, so the path resumes on the same
		// tick once action changes.
		if(type == 21 && action == 6)
		{
			// no move;
		}
		else
		{
			timer ++;

			posX += dx;
			posY += dy;		
		}

		// This re-runs because the path may have changed pose, which sets the size of types 5 and
		// 6.
		applySize();
	}

/**
 * Types without a case here keep the width, height and pad they already had. Only types 5 and 6
 * read pose, which is why setPose() and update() both call this method again.
 */
void applySize()
{
	switch(this.type)
	{
		case 5:

			// These sizes match the body region that paint() picks with the same pose < 2 test.
			if(pose < 2)
			{
				width = 16;
				height = 6;
			}
			else
			{
				width = 16;
				height = 9;	
			}
			pad = 10;

			break;

		case 6:

			// These sizes equal the 13x7 horizontal region and the 12x17 upright region that
			// paint() draws for type 6.
			if(pose < 2)
			{
				width = 13;
				height = 7;
			}
			else
			{
				width = 12;
				height = 17;	
			}
			pad = 8;

			break;

		case 7:
			width = 27;
			height = 9;
			pad = 15;
			break;

		case 8:
		case 9:
		case 10:
		case 11:
			// Types 8 to 11 share one body and size; paint() only changes the icon drawn on top.
			width = 23;
			height = 16;
			pad = 10;
			break;

		case 12:
			width = 31;
			height = 12;
			pad = 20;
			break;

		case 13:
			width = 21;
			height = 9;	
			pad = 15;
			break;

		case 14:
			width = 43;
			height = 16;
			pad = 15;
			break;

		case 15:
			width = 32;
			height = 19;
			pad = 20;
			break;

		case 16:
			width = 33;
			height = 20;
			pad = 20;
			break;

		case 17:
			width = 59;
			height = 18;
			pad = 20;
			break;			

		case 18:
			width = 44;
			height = 18;	
			pad = 20;			
			break;			
	}
}

/**
 * Types without a case draw nothing. In most types, an action that is not handled draws nothing as
 * well, but types 12 and 18 draw the body for any action except 2. Action 2 passes a burst style
 * to paintAnimation(): 2 for types 5, 6, 7, 12 and 13; 0 for 8 to 11; 1 for 14, 17 and 18; and 4
 * for 15 and 16.
 */
public void paint(Graphics g)
{
		switch(this.type)
		{
			case 5:

		// Type 5 action 0 runs a three-call cycle: frame 0 draws the upper strip, frame 1 draws
		// both strips, and frame 2 draws the lower one.
		if(action == 0)
		{
			// draw flame body
			if(pose < 2)
			{
				GameCanvas.drawImageRegion(g, posX, posY, image, 56, 17, 16, 6);
			}
			else
			{
				GameCanvas.drawImageRegion(g, posX, posY, image, 56, 8, 16, 9);	
			}

			if(frame == 0)
			{
				GameCanvas.drawImageRegion(g, posX+15, posY - 3, image, 37, 0, 1, 5);
				frame ++;
			}
			else if(frame == 1)
			{
				GameCanvas.drawImageRegion(g, posX+15, posY - 3, image, 37, 0, 1, 5);				
				GameCanvas.drawImageRegion(g, posX+15, posY + 4, image, 37, 7, 1, 4);
				frame ++;
			}
			else if(frame == 2)
			{	
				GameCanvas.drawImageRegion(g, posX+15, posY + 4, image, 37, 7, 1, 4);
				frame = 0;
			}
		}
		else if(action == 2)
		{
			paintAnimation(g, 2);
		}
				break;

			case 6:

		if(action == 0)
		{
			// draw flame body

			if(pose < 2)
			{
				// The path sets pose 1 while moving right at dx 3, and that pose is the one drawn
				// mirrored.
				if(pose == 1)
					GameCanvas.drawMirroredH(g, posX, posY, image, 56, 0, 13, 7);
				else
					GameCanvas.drawImageRegion(g, posX, posY, image, 56, 0, 13, 7);
			}
			else
			{
				GameCanvas.drawImageRegion(g, posX, posY, image, 44, 0, 12, 17);	
			}

		}
		else if(action == 2)
		{
			paintAnimation(g, 2);
		}
				break;

			case 7:
		if(action == 0)
		{
			// draw flame body
			GameCanvas.drawImageRegion(g, posX, posY, Level.mobBodySheet, 21, 0, 27, 9);			

			if(pose < 2)
			{
				if(frame == 0)
				{
					GameCanvas.drawImageRegion(g, posX+21, posY + 5, image, 43, 17, 5, 6);
					frame ++;
				}
				else
				{
					GameCanvas.drawImageRegion(g, posX+21, posY + 5, image, 48, 17, 5, 6);
					frame = 0;
				}
			}
			else
			{			
				if(frame == 0)
				{
					GameCanvas.drawImageRegion(g, posX+14, posY + 7, image, 43, 23, 6, 5);
					frame ++;
				}
				else
				{
					GameCanvas.drawImageRegion(g, posX+14, posY + 7, image, 48, 23, 4, 4);
					frame = 0;
				}

			}
		}
		else if(action == 2)
		{
			paintAnimation(g, 2);
		}

				break;

			case 8:
			case 9:
			case 10:
			case 11:

		if(action == 0)
		{		
			// For pose 2 and above the jet flame sits 4 pixels lower (3 to 7, 5 to 9).
			if(pose < 2)
			{
				if(frame == 0)
				{
					GameCanvas.drawImageRegion(g, posX + 22, posY + 3, Level.jetSheet, 0, 20, 11, 10);
					frame ++;
				}
				else
				{
					GameCanvas.drawImageRegion(g, posX + 22, posY + 5, Level.jetSheet, 0, 14, 11, 6);
					frame = 0;
				}

			}
			else
			{			
				if(frame == 0)
				{
					GameCanvas.drawImageRegion(g, posX + 22, posY + 7, Level.jetSheet, 0, 20, 11, 10);
					frame ++;
				}
				else
				{
					GameCanvas.drawImageRegion(g, posX + 22, posY + 9, Level.jetSheet, 0, 14, 11, 6);
					frame = 0;
				}

			}
			
			// The body is drawn after the jet flame and before the icon. It covers the flame's first
			// column, and the icon stays on top.
			GameCanvas.drawImageRegion(g, posX, posY, Level.mobBodySheet, 48, 0, 23, 16);	
			// icon column is chosen by type, 15 pixels per icon
			GameCanvas.drawImageRegion(g, posX+10, posY + 2, GameCanvas.iconSheet, 0 + (type - 8) * 15, 0, 15, 12);					
		}
		else if(action == 2)
		{
			paintAnimation(g, 0);
		}

				break;

			case 12:

		// Type 12 draws its body for every action except 2. Its two flame strips alternate between
		// full 7-pixel height and a 3-pixel flicker, each shifted down to stay centred.
		if(action != 2)
		{
			GameCanvas.drawImageRegion(g, posX, posY, image, 0, 0, 31, 12);	
			if(frame == 0)
			{
				GameCanvas.drawImageRegion(g, posX + 30, posY+2, Level.flameSheet, 0, 0, 16, 7);					
				GameCanvas.drawImageRegion(g, posX + 30, posY+5, Level.flameSheet, 0, 0, 16, 7);	
				frame ++;				
			}
			else
			{
				GameCanvas.drawImageRegion(g, posX + 30, posY+4, Level.flameSheet, 0, 7, 16, 3);	
				GameCanvas.drawImageRegion(g, posX + 30, posY+6, Level.flameSheet, 0, 7, 16, 3);	
				frame = 0;				
			}
		}
		else
		{
			paintAnimation(g, 2);
		}

				break;			

			case 13:
		if(action == 0)
		{
			// Type 13 uses the same three-call cycle as type 5, but with two 1-pixel-high strips
			// placed side by side at x - 4 and x + 11.
			GameCanvas.drawImageRegion(g, posX, posY, Level.mobBodySheet, 0, 0, 21, 9);
			if(frame == 0)
			{
			GameCanvas.drawImageRegion(g, posX -4 , posY-2, image, 57, 24, 15, 1);
				frame ++;
			}
			else if(frame == 1)
			{
				GameCanvas.drawImageRegion(g, posX -4 , posY-2, image, 57, 24, 15, 1);
				GameCanvas.drawImageRegion(g, posX + 11 , posY-2, image, 57, 24, 15, 1);
				frame ++;
			}
			else if(frame == 2)
			{		
				GameCanvas.drawImageRegion(g, posX + 11 , posY-2, image, 57, 24, 15, 1);
				frame = 0;				
			}
		}
		else if(action == 2)
		{
			paintAnimation(g, 2);
		}

				break;

			case 14:

		// Actions 4 and 5 draw the body here and then add their overlay below, so the overlay
		// always lies on top of the body.
		if(action == 0 || action == 4 || action == 5)
		{
			GameCanvas.drawImageRegion(g, posX, posY, image, 0, 12, 43, 16);	

			if(frame == 0)
			{
				if(pose < 2)
				{
				}
		
				frame ++;
			}
			else
			{
				frame = 0;
			}
		}
		else if(action == 2)
		{
			paintAnimation(g, 1);
		}

		if(action == 4)
		{
			// Action 4 lasts two calls. The shot sits at posY + height - 7, which is posY + 9 for
			// the 16-high type 14. The first call uses the region at row 9, the second uses row 0
			// and then returns to action 0.
			GameCanvas.drawImageRegion(g, posX -1 , posY + 12, image, 31, 4, 4, 1);
			if(subFrame == 0)
			{
		        GameCanvas.drawImageRegion(g, posX - 4, posY + height - 8 + 1, Level.enemyShotSheet, 41, 0+9, 8, 8);
	         	subFrame ++;
			}
			else
			{
	         	GameCanvas.drawImageRegion(g, posX - 4, posY + height - 8 + 1, Level.enemyShotSheet, 41, 0, 8, 8);
				action = 0;
				subFrame = 0;
			}
		}		
		else if(action == 5)
		{
			// Action 5 repeats the action 4 pattern one pixel right and one lower, at posY + 10.
			GameCanvas.drawImageRegion(g, posX + 1 , posY + 14, image, 31, 2, 4, 2);
			if(subFrame == 0)
			{
		        GameCanvas.drawImageRegion(g, posX - 3, posY + height - 8 + 2, Level.enemyShotSheet, 41, 0+9, 8, 8);
	         	subFrame ++;
			}
			else
			{
	         	GameCanvas.drawImageRegion(g, posX - 3, posY + height - 8 + 2, Level.enemyShotSheet, 41, 0, 8, 8);
				action = 0;
				subFrame = 0;
			}
		}

				break;

			case 15:

		// The body region depends on pose. The flame alternates between y + 3 and y + 10 on each
		// call, including during action 4.
		if(action == 0 || action == 4)
		{
			if(pose < 2)
			{
				GameCanvas.drawImageRegion(g, posX, posY, Level.mob15Sheet, 31, 0, 32, 19);									
			}
			else
			{
				GameCanvas.drawImageRegion(g, posX, posY, Level.mob15Sheet, 0, 0, 31, 19);					
			}
		
			if(frame == 0)
			{	
				// 33,10,11,5
				GameCanvas.drawImageRegion(g, posX + 32, posY + 3, Level.mobBodySheet, 33, 10, 11, 5);					

				frame ++;
			}
			else
			{
				GameCanvas.drawImageRegion(g, posX + 32, posY + 10, Level.mobBodySheet, 33, 10, 11, 5);					
				frame = 0;
			}
		}
		else if(action == 2)
		{
			paintAnimation(g, 4);
		}

// 21,2- 3,3 spark sheet
// 5,5 - 1, 1 spark sheet

		if(action == 4)
		{
			// Action 4 lasts four calls of scattered sparks left of the body and then returns to
			// action 0; the body and flame keep drawing underneath it.
			if(subFrame == 0)
			{
				GameCanvas.drawImageRegion(g, posX - 13, posY - 7, Level.sparkSheet, 21, 2, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 25, posY + 7, Level.sparkSheet, 21, 2, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 17, posY + 17, Level.sparkSheet, 21, 2, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 5, posY + 19, Level.sparkSheet, 21, 2, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 12, posY + 6, Level.sparkSheet, 4, 5, 3, 3);										
				subFrame ++;
			}
			else if(subFrame == 1)
			{
				GameCanvas.drawImageRegion(g, posX - 15, posY - 7, Level.sparkSheet, 21, 2, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 9, posY + 2, Level.sparkSheet, 4, 5, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 17, posY + 8, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 12, posY + 15, Level.sparkSheet, 4, 5, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 2, posY + 19, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 19, posY + 20, Level.sparkSheet, 21, 2, 3, 3);										
				subFrame ++;
			}
			else if(subFrame == 2)
			{
				GameCanvas.drawImageRegion(g, posX - 7, posY - 1, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 13, posY + 2, Level.sparkSheet, 4, 5, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 6, posY + 4, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 10, posY + 13, Level.sparkSheet, 4, 5, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 2, posY + 14, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 11, posY + 22, Level.sparkSheet, 5, 5, 1, 1);										
				subFrame ++;
			}
			else if(subFrame == 3)
			{
				GameCanvas.drawImageRegion(g, posX - 9, posY + 6, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 6, posY + 8, Level.sparkSheet, 4, 5, 3, 3);										
				GameCanvas.drawImageRegion(g, posX - 10, posY + 12, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 2, posY +12, Level.sparkSheet, 5, 5, 1, 1);										
				GameCanvas.drawImageRegion(g, posX - 6, posY + 16, Level.sparkSheet, 5, 5, 1, 1);										
				subFrame = 0;
				action = 0;					
			}							
		}
				break;


			case 16:

		if(action != 2)
		{

			// Frame only advances in action 0, so the flame cycle pauses during actions 1 and 4.
			if(action == 0)
			{
				GameCanvas.drawImageRegion(g, posX, posY, Level.mob16Sheet, 0, 0, 33, 29);
				GameCanvas.drawImageRegion(g, posX+16, posY+6, Level.mob16Sheet, 33, 25, 22, 4);				

				GameCanvas.drawImageRegion(g, posX+3, posY+10, Level.mob16Sheet, 33, 22, 13, 3);				
			
			if(frame == 0)
			{
				GameCanvas.drawImageRegion(g, posX + 31, posY - 1, Level.flameSheet, 0, 0, 16, 7);					
				GameCanvas.drawImageRegion(g, posX + 31, posY+8, Level.flameSheet, 0, 0, 16, 7);	
				frame ++;
				
			}
			else
			{
				GameCanvas.drawImageRegion(g, posX + 31, posY+1, Level.flameSheet, 0, 7, 16, 3);	
				GameCanvas.drawImageRegion(g, posX + 31, posY+10, Level.flameSheet, 0, 7, 16, 3);	
				frame = 0;
			}

			}
			else if(action == 1 || action == 4)
			{
			// Actions 1 and 4 draw the body with a tall part raised to y - 13 in place of the
			// flame. Any other action except 2, including the 3 that a finished burst leaves,
			// draws nothing for type 16.
			GameCanvas.drawImageRegion(g, posX, posY, Level.mob16Sheet, 0, 0, 33, 29);
			GameCanvas.drawImageRegion(g, posX+18, posY-13, Level.mob16Sheet, 33, 0, 16, 22);
				if(action == 1)
				{
			GameCanvas.drawImageRegion(g, posX+3, posY+10, Level.mob16Sheet, 33, 22, 13, 3);									
					// Action 1 lasts two calls: subFrame goes 0 to 1, then 1 to 2, which resets it
					// and returns to action 0.
					subFrame ++;
					if(subFrame == 2)
					{
						subFrame = 0;
	         			action = 0;
	         		}
    
				}
	
				else
				{	
					// Action 4 lasts ten calls. Steps 0 to 3 draw a spark pattern that steps 4 to
					// 7 repeat. Steps 8 and 9 draw only the lower strip, two pixels lower (y + 12
					// instead of y + 10), and the last one returns to action 0.
					if(subFrame == 0 || subFrame == 4)
					{
			GameCanvas.drawImageRegion(g, posX+3, posY+10, Level.mob16Sheet, 33, 22, 13, 3);									
						GameCanvas.drawImageRegion(g, posX+4, posY - 6, Level.sparkSheet, 4, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX - 4, posY + 7, Level.sparkSheet, 4, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 5, posY + 6, Level.sparkSheet, 12, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 0, posY + 18, Level.sparkSheet, 4, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 12, posY + 20, Level.sparkSheet, 4, 5, 3, 3);										
						subFrame ++;
					}
					else if(subFrame == 1 || subFrame == 5)
					{
			GameCanvas.drawImageRegion(g, posX+3, posY+10, Level.mob16Sheet, 33, 22, 13, 3);									
						GameCanvas.drawImageRegion(g, posX + 3, posY - 7, Level.sparkSheet, 4, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX +1, posY + 7, Level.sparkSheet, 4, 6, 1, 1);										
						GameCanvas.drawImageRegion(g, posX + 9 , posY + 1, Level.sparkSheet, 12, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 6, posY + 14, Level.sparkSheet, 12, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX - 1, posY + 19, Level.sparkSheet, 4, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 15, posY+ 18, Level.sparkSheet, 4, 6, 1, 1);										
						subFrame ++;
					}
					else if(subFrame == 2 || subFrame == 6)
					{
			GameCanvas.drawImageRegion(g, posX+3, posY+10, Level.mob16Sheet, 33, 22, 13, 3);									
						GameCanvas.drawImageRegion(g, posX + 8, posY, Level.sparkSheet, 4, 6, 1, 1);										
						GameCanvas.drawImageRegion(g, posX + 10 , posY + 5, Level.sparkSheet, 4, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 1, posY + 3, Level.sparkSheet, 12, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 6, posY + 14, Level.sparkSheet, 12, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX + 14, posY+15, Level.sparkSheet, 4, 6, 1, 1);										
						GameCanvas.drawImageRegion(g, posX + 5, posY+23, Level.sparkSheet, 4, 6, 1, 1);										
						subFrame ++;
					}	
					else if(subFrame == 3 || subFrame ==7)
					{
			GameCanvas.drawImageRegion(g, posX+3, posY+10, Level.mob16Sheet, 33, 22, 13, 3);									
						GameCanvas.drawImageRegion(g, posX + 7, posY + 6, Level.sparkSheet, 4, 6, 1, 1);										
						GameCanvas.drawImageRegion(g, posX + 10 , posY + 8, Level.sparkSheet, 12, 5, 3, 3);										
						GameCanvas.drawImageRegion(g, posX +6, posY + 12, Level.sparkSheet, 4, 6, 1, 1);										
						GameCanvas.drawImageRegion(g, posX + 14, posY + 12, Level.sparkSheet, 4, 6, 1, 1);										
						GameCanvas.drawImageRegion(g, posX + 10, posY + 17, Level.sparkSheet, 4, 6, 1, 1);										
						subFrame ++;
					}	
					else if(subFrame == 8)
					{
			GameCanvas.drawImageRegion(g, posX+3, posY+12, Level.mob16Sheet, 33, 22, 13, 3);									
						subFrame ++;
					}	
					else if(subFrame == 9)
					{
			GameCanvas.drawImageRegion(g, posX+3, posY+12, Level.mob16Sheet, 33, 22, 13, 3);									
						subFrame = 0;						
	         			action = 0;
					}								
				}

			}

		}
		else
		{
			paintAnimation(g, 4);
		}

				break;

			case 18:

			if(action != 2)
			{
				// Type 18 draws its body for every action except 2. Action 0 moves two 2x9 strips
				// right by 3 pixels per call, and a lower part jumps between x + 19, x + 12 and x
				// + 25.
				GameCanvas.drawImageRegion(g, posX, posY, Level.mob18Sheet, 0, 0, 44, 19);					
			

				if(action == 0)
				{			
					if(frame == 0)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY + 2, Level.mob18Sheet, 67, 0, 2, 9);
						GameCanvas.drawImageRegion(g, posX + 30, posY + 2, Level.mob18Sheet, 67, 0, 2, 9);
						GameCanvas.drawImageRegion(g, posX + 19, posY + 18, image, 94, 49, 7, 9);					
						frame ++;
					}
					else if(frame == 1)
					{
						
						GameCanvas.drawImageRegion(g, posX + 6, posY + 3, Level.mob18Sheet, 67, 0, 2, 9);
						GameCanvas.drawImageRegion(g, posX + 33, posY + 3, Level.mob18Sheet, 67, 0, 2, 9);
						
				
						GameCanvas.drawImageRegion(g, posX + 12, posY + 18, image, 94, 49, 7, 9);					
						frame ++;
					}
					else if(frame == 2)
					{
						
						GameCanvas.drawImageRegion(g, posX + 9, posY + 2, Level.mob18Sheet, 67, 0, 2, 9);
						GameCanvas.drawImageRegion(g, posX + 36, posY + 2, Level.mob18Sheet, 67, 0, 2, 9);
					
				
						GameCanvas.drawImageRegion(g, posX + 25, posY + 18, image, 94, 49, 7, 9);					
						frame = 0;
					}				
				}
				else if(action == 1)
				{
					// Action 1 lasts seven calls (subFrame 0 to 6). Paired strips grow over the
					// first three steps, toggle is set at step 3, and dust puffs appear over the
					// last three.
					if(subFrame == 0)
					{
						GameCanvas.drawImageRegion(g, posX + 5, posY - 2, Level.mob18Sheet, 47, 12, 7, 2);										
						GameCanvas.drawImageRegion(g, posX + 32, posY - 2, Level.mob18Sheet, 47, 12, 7, 2);										
						subFrame ++;
					}
					else if(subFrame == 1)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 4, Level.mob18Sheet, 45, 12, 11, 4);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 4, Level.mob18Sheet, 45, 12, 11, 4);										
						subFrame ++;
					}
					else if(subFrame == 2)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						
						GameCanvas.drawImageRegion(g, posX -2, posY - 4, Level.mob18Sheet, 58, 0, 8, 2);										
						GameCanvas.drawImageRegion(g, posX + 25, posY - 4, Level.mob18Sheet, 58, 0, 8, 2);										
						subFrame ++;
					}						
					else if(subFrame == 3)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 1, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						// From this step on toggle reads 1.
						toggle = 1;
						subFrame ++;						
					}
					else if(subFrame == 4)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 1, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						
						GameCanvas.drawImageRegion(g, posX - 7, posY - 14, Level.dustSheet, 57, 45, 14, 14);										
						subFrame ++;						
					}
					else if(subFrame == 5)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 1, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						
						GameCanvas.drawImageRegion(g, posX - 7, posY - 14, Level.dustSheet, 57, 59, 14, 14);										
						GameCanvas.drawImageRegion(g, posX + 20, posY -14, Level.dustSheet, 57, 45, 14, 14);										
						subFrame ++;						
					}
					else if(subFrame == 6)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 6, Level.mob18Sheet, 45, 12, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 1, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 8, Level.mob18Sheet, 59, 3, 5, 5);										
						GameCanvas.drawImageRegion(g, posX + 20, posY - 14, Level.dustSheet, 57, 59, 14, 14);										
						subFrame = 0;
						action = 0;
					}
				}
				else if(action == 4)
				{
					// Action 4 lasts eight calls (subFrame 0 to 7). Paired strips grow to heights
					// 2, 4, 6 and 7, toggle is set at step 4, and puffs appear over the last three
					// steps.
					if(subFrame == 0)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 2, Level.mob18Sheet, 58, 11, 11, 2);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 2, Level.mob18Sheet, 58, 11, 11, 2);										
						subFrame ++;
					}
					else if(subFrame == 1)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 4, Level.mob18Sheet, 58, 11, 11, 4);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 4, Level.mob18Sheet, 58, 11, 11, 4);										
						subFrame ++;
					}
					else if(subFrame == 2)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 6, Level.mob18Sheet, 58, 11, 11, 6);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 6, Level.mob18Sheet, 58, 11, 11, 6);										
						subFrame ++;
					}
					else if(subFrame == 3)
					{
						GameCanvas.drawImageRegion(g, posX + 3, posY - 7, Level.mob18Sheet, 58, 11, 11, 7);										
						GameCanvas.drawImageRegion(g, posX + 30, posY - 7, Level.mob18Sheet, 58, 11, 11, 7);										
						subFrame ++;
					}
					else if(subFrame == 4)
					{
						GameCanvas.drawImageRegion(g, posX + 1, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						toggle = 1;
						subFrame ++;
					}
					else if(subFrame == 5)
					{
						GameCanvas.drawImageRegion(g, posX + 1, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						GameCanvas.drawImageRegion(g, posX -3, posY -13, Level.dustSheet, 14, 28, 13, 13);										
						subFrame ++;
					}
					else if(subFrame == 6)
					{
						GameCanvas.drawImageRegion(g, posX + 1, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						GameCanvas.drawImageRegion(g, posX + 24, posY -13, Level.dustSheet, 14, 28, 13, 13);										

						// posY + 17 - 34 is posY - 17, so the bottom of this 17-high puff lines up
						// with the body's top edge.
						GameCanvas.drawImageRegion(g, posX - 5, posY + 17 - 34, Level.dustSheet, 56, 28, 17, 17);										
						subFrame ++;
					}
					else if(subFrame == 7)
					{
						GameCanvas.drawImageRegion(g, posX + 1, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);										
						GameCanvas.drawImageRegion(g, posX + 28, posY - 9, Level.mob18Sheet, 45, 0, 13, 9);
						GameCanvas.drawImageRegion(g, posX + 22, posY + 17 - 34, Level.dustSheet, 56, 28, 17, 17);										
						subFrame = 0;						
						action = 0;
					}
				}
			}
			else
			{
				paintAnimation(g, 1);								
			}			

				break;			

			case 17:
		if(action != 2)
		{
			// Type 17 runs a three-call cycle in which the jet is drawn before the whole body
			// image, so the body covers where they overlap. The spark cluster moves from x + 28
			// toward x + 38 across the cycle.
			if(frame == 0)
			{
			GameCanvas.drawImageRegion(g, posX+54, posY + 2, Level.jetSheet, 0, 0, 11, 14);
			GameCanvas.drawImageAt(g, Level.mob17Sheet, posX, posY);
			GameCanvas.drawImageRegion(g, posX + 29, posY + 7, Level.sparkSheet, 12, 5, 3, 3);									

			GameCanvas.drawImageRegion(g, posX + 28, posY + 6, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 30, posY + 6, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 31, posY + 8, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 30, posY + 10, Level.sparkSheet, 4, 6, 1, 1);									

			frame ++;

			}
			else if(frame == 1)
			{
			GameCanvas.drawImageRegion(g, posX+54, posY + 4, Level.jetSheet, 0, 20, 11, 10);
			GameCanvas.drawImageAt(g, Level.mob17Sheet, posX, posY);
			GameCanvas.drawImageRegion(g, posX + 34, posY + 6, Level.sparkSheet, 12, 5, 3, 3);									
			GameCanvas.drawImageRegion(g, posX + 33, posY + 5, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 35, posY + 5, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 36, posY + 7, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 35, posY + 9, Level.sparkSheet, 4, 6, 1, 1);									

			frame ++;
			}
			else if(frame == 2)
			{
			GameCanvas.drawImageRegion(g, posX+54, posY + 6, Level.jetSheet, 0, 14, 11, 6);
			GameCanvas.drawImageAt(g, Level.mob17Sheet, posX, posY);
			GameCanvas.drawImageRegion(g, posX + 36, posY + 7, Level.sparkSheet, 12, 5, 3, 3);									
			GameCanvas.drawImageRegion(g, posX + 35, posY + 6, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 37, posY + 6, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 38, posY + 8, Level.sparkSheet, 4, 6, 1, 1);									
			GameCanvas.drawImageRegion(g, posX + 37, posY + 10, Level.sparkSheet, 4, 6, 1, 1);
			frame = 0;
			}

			// The overlays are drawn after the frame step, so they lie over the body. Action 1
			// lasts three calls.
			if(action == 1)
			{	
				if(subFrame == 0)
				{
					GameCanvas.drawImageRegion(g, posX + 15, posY - 7, Level.dustSheet, 27, 28, 14, 16);
					subFrame ++;
				}
				else if(subFrame == 1)
				{
					GameCanvas.drawImageRegion(g, posX + 15, posY - 7, Level.dustSheet, 27, 28, 14, 16);
					GameCanvas.drawImageRegion(g, posX + 15, posY - 7, Level.dustSheet, 41, 28, 14, 16);
					subFrame ++;
				}
				else
				{
					GameCanvas.drawImageRegion(g, posX + 15, posY - 7, Level.dustSheet, 41, 28, 14, 16);
					// end
					subFrame = 0;
					action= 0;
				}				
			}
			
			// Action 4 lasts four calls, drawing 1, 2, 4 and then 4 shots. Flames are added beside
			// the shots only on the last call, which returns to action 0.
			if(action == 4)
			{
				if(subFrame == 0)
				{
					GameCanvas.drawImageRegion(g, posX + 20, posY + 4, Level.enemyShotSheet, 73, 0, 17, 5);
					subFrame++;
				}
				else if(subFrame == 1)
				{
					GameCanvas.drawImageRegion(g, posX + 20, posY, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 20, posY + 7, Level.enemyShotSheet, 73, 0, 17, 5);
					subFrame++;
				}
				else if(subFrame == 2)
				{
					GameCanvas.drawImageRegion(g, posX + 20, posY, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 20, posY + 6, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 20, posY - 5, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 20, posY + 12, Level.enemyShotSheet, 73, 0, 17, 5);
					subFrame++;
				}
				else if(subFrame == 3)
				{
					GameCanvas.drawImageRegion(g, posX + 20, posY, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 37, posY - 1, Level.flameSheet, 0, 0, 16, 7);					
					GameCanvas.drawImageRegion(g, posX + 20, posY + 6, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 37, posY + 5, Level.flameSheet, 0, 0, 16, 7);					
					GameCanvas.drawImageRegion(g, posX + 20, posY - 5, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 37, posY - 4, Level.flameSheet, 0, 0, 16, 7);					
					GameCanvas.drawImageRegion(g, posX + 20, posY + 12, Level.enemyShotSheet, 73, 0, 17, 5);
					GameCanvas.drawImageRegion(g, posX + 37, posY + 11, Level.flameSheet, 0, 0, 16, 7);					
					subFrame=0;
					action=0;
				}
			}						
		}
		else
		{
			paintAnimation(g, 1);
		}
				break;

		}
}

// plays a dust burst; sets action to 3 when finished
private void paintAnimation(Graphics g, int type)
{
	// The parameter type shadows the field type, so this switch picks a burst style, not a sprite
	// type. Every style ends with one call that draws nothing, resets burstStep and sets action to
	// 3.
	switch(type)
	{
		case 3:
		case 4:
		case 5:
		// Styles 3 to 5 take eight calls: seven drawing steps that scatter puffs outward to posX +
		// 93 and a final call that ends the burst.
		if(burstStep == 0)
		{
			// The vertical offset centres a 16-high puff on the body, using integer division.
			// Height 16 gives 0, height 9 gives -7 / 2 = -3, and height 19 gives 1.
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 0, 0, 18, 16);
			GameCanvas.drawImageRegion(g, posX - 14, posY + (height - 16)/2 + 10, Level.dustSheet, 0, 0, 18, 16);
			GameCanvas.drawImageRegion(g, posX - 8, posY + (height - 16)/2 - 15, Level.dustSheet, 0, 0, 18, 16);
			GameCanvas.drawImageRegion(g, posX + 13, posY + (height - 16)/2 + 9, Level.dustSheet, 0, 0, 18, 16);
			burstStep ++;
		}

		else if(burstStep == 1)
		{
			GameCanvas.drawImageRegion(g, posX - 2, posY + (height - 16)/2 - 3, Level.dustSheet, 0, 0, 18, 16);
			GameCanvas.drawImageRegion(g, posX + 22, posY + (height - 16)/2 - 12, Level.dustSheet, 18, 0, 19, 16);

			GameCanvas.drawImageRegion(g, posX + 11, posY + (height - 16)/2 + 12, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 30, posY + (height - 16)/2 - 20, Level.dustSheet, 18, 0, 19, 16);
			burstStep ++;
		}
		
		else if(burstStep == 2)
		{
			GameCanvas.drawImageRegion(g, posX + 4, posY + (height - 16)/2 + 4, Level.dustSheet, 0, 0, 18, 16);
			GameCanvas.drawImageRegion(g, posX - 7, posY + (height - 16)/2 + 18, Level.dustSheet, 18, 0, 19, 16);

			GameCanvas.drawImageRegion(g, posX - 4, posY + (height - 16)/2 - 17, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 21, posY + (height - 16)/2 - 2, Level.dustSheet, 18, 0, 19, 16);

			burstStep ++;			
		}

		else if(burstStep == 3)
		{
			GameCanvas.drawImageRegion(g, posX + 7, posY + (height - 16)/2 + 6, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 25, posY + (height - 16)/2 - 4, Level.dustSheet, 18, 0, 19, 16);

			GameCanvas.drawImageRegion(g, posX + 41, posY + (height - 16)/2 - 20, Level.dustSheet, 56, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 42, posY + (height - 16)/2 + 4, Level.dustSheet, 37, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 65, posY + (height - 16)/2 + 19, Level.dustSheet, 37, 0, 19, 16);
			burstStep ++;			
		}

		else if(burstStep == 4)
		{
			GameCanvas.drawImageRegion(g, posX + 18, posY + (height - 16)/2 + 2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 40, posY + (height - 16)/2 - 12, Level.dustSheet, 37, 0, 19, 16);

			GameCanvas.drawImageRegion(g, posX + 49, posY + (height - 16)/2 + 8, Level.dustSheet, 56, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 75, posY + (height - 16)/2 + 1, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;
		}


		else if(burstStep == 5)
		{
			GameCanvas.drawImageRegion(g, posX + 29, posY + (height - 16)/2 + 2, Level.dustSheet, 37, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 49, posY + (height - 16)/2 - 8, Level.dustSheet, 56, 0, 19, 16);

			GameCanvas.drawImageRegion(g, posX + 67, posY + (height - 16)/2 + 12, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;
		}

		else if(burstStep == 6)
		{
			GameCanvas.drawImageRegion(g, posX + 63, posY + (height - 16)/2 - 4, Level.dustSheet, 56, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 93, posY + (height - 16)/2 + 14, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;
		}
		
		else if(burstStep == 7)
		{
				burstStep = 0;
action = 3;
		}

		break;

		// Style 2 takes five calls. One puff stays in place while its region steps through x 0,
		// 18, 37 and 56, and the fifth call ends the burst.
		case 2:

		if(burstStep == 0)
		{
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 0, 0, 18, 16);
			burstStep ++;
		}
	
		else if(burstStep == 1)
		{
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			burstStep ++;
		}

		else if(burstStep == 2)
		{
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 37, 0, 19, 16);
			burstStep ++;
		}

		else if(burstStep == 3)
		{
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;
		}
		
		else if(burstStep == 4)
		{
				burstStep = 0;
         		action = 3;
		}

		break;

		case 0:
		case 1:

		// Styles 0 and 1 take eight calls. The puffs stay on one row and spread right, as far as
		// posX + 82 on the fourth step.
		if(burstStep == 0)
		{
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 0, 0, 18, 16);
			burstStep ++;
		}
	
		else if(burstStep == 1)
		{
			GameCanvas.drawImageRegion(g, posX, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 23, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			burstStep ++;
		}

		else if(burstStep == 2)
		{
			GameCanvas.drawImageRegion(g, posX + 1, posY + (height - 16)/2, Level.dustSheet, 0, 0, 18, 16);
			GameCanvas.drawImageRegion(g, posX + 22, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 44, posY + (height - 16)/2, Level.dustSheet, 37, 0, 19, 16);
			burstStep ++;
		}

		else if(burstStep == 3)
		{
			GameCanvas.drawImageRegion(g, posX + 1, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 25, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 69, posY + (height - 16)/2, Level.dustSheet, 37, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 82, posY + (height - 16)/2, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;
		}
		
		else if(burstStep == 4)
		{
			GameCanvas.drawImageRegion(g, posX + 4, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 32, posY + (height - 16)/2, Level.dustSheet, 37, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX + 62, posY + (height - 16)/2, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;


		}

		else if(burstStep == 5)
		{
			
			GameCanvas.drawImageRegion(g, posX +7, posY + (height - 16)/2, Level.dustSheet, 18, 0, 19, 16);
			GameCanvas.drawImageRegion(g, posX +37, posY + (height - 16)/2, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;

		}

		else if(burstStep == 6)
		{
			GameCanvas.drawImageRegion(g, posX + 24, posY + (height - 16)/2, Level.dustSheet, 56, 0, 19, 16);
			burstStep ++;
		}
		
		else if(burstStep == 7)
		{
				// No puff is drawn on this call; it only finishes the burst.
				burstStep = 0;
         		action = 3;
		}

		break;
	}
}
}
