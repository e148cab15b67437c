package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One battle unit driven by `state`: 0 idle, 1 player-controlled, 2 drifting right until hit, 3
 * sinking. Horizontal position is kept in hundredths of a pixel in `scaledX`; `originX` is derived
 * from it.
 */
final class BattleScene {

	boolean finished;
	private Sprite[] sprites;
	private Sprite[] particles;
	Image frame;
	private Image frameAlt;
	Slot[] guns;
	private ScrollText[] textPanels;
	private Effect smoke;
	private final PlayScene scene;
	private Slot[] drops;
	private Mole[] planes;
	private int[] colors;
	private int shotCooldown;
	int baseY;
	private int halfHeight;
	int originX;
	private int state;
	int mode;
	int visibleHeight;
	int hull;
	int maxHull;
	private int shotIndex;
	private int smokeChance;
	private int menuPhase;
	private int menuX;
	private int menuY;
	private int menuSpeed;
	boolean dropsActive;
	boolean menuActive;
	private int scrollStep;
	private boolean smokeStarted;
	private boolean isPartner;
	boolean flashing;
	int halfWidth;
	private int initialHull;
	private int[][] shotPosition;
	private boolean[] shotActive;
	private int[][] shotVelocity;
	private int menuOffset;
	private int scaledX;
	private boolean shooting;
	int flashTimer;
	

	public BattleScene(PlayScene scene, int[] sceneConfig, int shipIndex, boolean isPartner) {
		this.scene = scene;
		smokeChance=0;
		finished = false;
		state = 0;
		sprites = new Sprite[1];
		particles = new Sprite[5];
		smoke = null;
		frame = null;
		frameAlt = null;
		smokeStarted = false;
		mode = 0;
		visibleHeight=0;
		textPanels = new ScrollText[2];
		menuActive = false;
		dropsActive = false;
		planes = new Mole[10];
		menuPhase = -1;
		drops = new Slot[20];
		shooting = false;
		shotVelocity = new int[10][2];
		shotPosition = new int[10][2];
		shotActive = new boolean[10];
		colors = new int[] { 0xffff00, 0xffff20, 0xffee20 };
		shotCooldown = 1;
		shotIndex = 0;
		menuOffset = 0;
		menuSpeed = 15;
		// The panel starts fully off the left edge. The slide-in in `update` stops once
		// `menuOffset` reaches the panel width plus 120, so the panel ends near x = 0.
		menuX = -(scene.panelImage.getWidth() + 120);
		menuY = scene.backdrops[0].getHeight();

		
		this.isPartner = isPartner;
			// frame numbers above 2 are shifted down by one; 2 shares the image of 1
			if(shipIndex==2)
				shipIndex = 1;
			else if(shipIndex > 2)
				shipIndex--;
			frame = GfxUtil.loadImage("/d/50" + shipIndex + ".png");
			frameAlt = GfxUtil.loadImage("/new/50" + shipIndex + ".png");
			
			sprites[0] = new Sprite(scene.effectSprites[6]);
			smoke = new Effect(scene, 12, scene.effectSprites[7], 0);

			for(int i = 0; i < particles.length; i++)
			{
				particles[i] = new Sprite(scene.effectSprites[4]);
				particles[i].setVisible(false);
			}
			
			final String[] lines = { "战斗模式准备完成，轰炸" };
			(this.textPanels[0] = new ScrollText(110, scene.panelImage.getHeight(), GameConfig.font))
			.setText(lines);

			this.halfWidth = this.frame.getWidth() / 2;
			this.halfHeight = this.frame.getHeight() / 2;
			this.originX = 120 - this.halfWidth;
			// Fixed point, 100 units per pixel. With `halfWidth` 30, `originX` is 90 and `scaledX`
			// is 9000.
			this.scaledX = (120 - this.halfWidth) * 100;
			// The partner's frame sits 10 px higher, leaving room for the hull bar drawn above
			// it in `paint`.
			if (!isPartner) {
				this.baseY = 250;
			} else {
				this.baseY = 240;
			}

			// `initialHull` keeps the starting value so `resetPosition` can restore both
			// counters after a revive.
			this.hull = sceneConfig[2];
			this.maxHull = this.hull;
			this.initialHull = this.maxHull;

			this.scrollStep = sceneConfig[1];
			visibleHeight = frame.getHeight();
			smokeStarted = false;
			mode = sceneConfig[0];
			guns = new Slot[sceneConfig[4]];

			for(int i = 0; i < guns.length; i++)
			{
				// Gun i is centred in its slice of the frame width, using integer division. For
				// width 120 and 3 guns the centres are 20, 60 and 100.
				guns[i] = new Slot(scene, sceneConfig[0], sceneConfig[3], sceneConfig[8], i * frame.getWidth() / guns.length + frame.getWidth() / guns.length / 2, sceneConfig[6], isPartner);
			}

			sprites[0].setAnimation(0);
			sprites[0].setVisible(true);
			sprites[0].setPosition(originX, baseY - 5);

			finished = false;

			for(int i = 0; i < planes.length; i++)
			{
				planes[i] = new Mole(scene, 1);
			}

			for(int i = 0; i < drops.length; i++)
			{
				drops[i] = new Slot(scene, 0, 3000, 0, i * frame.getWidth() / drops.length + frame.getWidth() / drops.length / 2, 100, isPartner);
			}
			
			smokeChance=sceneConfig[8];
	}

	/**
	 * After this the `guns` entries are null, so the scene must not be updated or painted again.
	 */
	public final void release() {

		for (int i = 0; i < particles.length; i++) {
			particles[i].release();
			particles[i] = null;
		}

		for (int i = 0; i < guns.length; i++) {
			Slot gun = guns[i];
			for (int j = 0; j < gun.sprites.length; j++) {
				gun.sprites[j].release();
			}
			guns[i] = null;
		}
		smoke.release();
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].release();
				sprites[i] = null;
			}
		}

		frame = null;
	}

	/**
	 * Requires every gun to hold at least four sprites.
	 */
	public final void resetGuns() {
		for (int i = 0; i < guns.length; i++) {
			guns[i].setState(1);
			guns[i].sprites[0].setVisible(false);
			guns[i].sprites[1].setVisible(false);
			guns[i].sprites[2].setVisible(false);
			guns[i].sprites[3].setVisible(false);
		}
	}

	/**
	 * Guns are only fired in states 0 and 1. In mode 1 only the first gun in state 1 is
	 * fired per call.
	 */
	public final void fireGuns() {
		if (state == 1 || state == 0) {
			for (int i = 0; i < guns.length; i++) {
				if (guns[i].state != 1) {
					continue;
				}
				guns[i].trigger(0);
				if (mode == 1) {
					break;
				}
			}
		}
	}

	public final void beginMenu() {
		for (int i = 0; i < planes.length; i++) {
			planes[i].spawn();
		}
		menuActive = true;
		menuPhase = 0;
	}

	public final void beginDrops() {
		for (int i = 0; i < drops.length; i++) {
			drops[i].setState(2);
			drops[i].trigger(0);
		}
		dropsActive = true;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getState() {
		return state;
	}

	/**
	 * Both bounds are exclusive, so the frame's edge pixels count as outside.
	 */
	public final boolean containsX(int x) {
		if (x > originX && x < originX + frame.getWidth()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only in state 1, and only while the frame centre is right of x = 0. `scrollStep` is in
	 * hundredths, so 150 moves 1.5 px.
	 */
	public final void moveLeft() {
		
		if (state == 1 && scaledX + halfWidth * 100 > 0) {
			scaledX -= scrollStep;
			originX = scaledX / 100;
		}
	}

	/**
	 * Stops once the frame centre reaches x = 240, since 24000 / 100 = 240.
	 */
	public final void moveRight() {
		
		if (state == 1 && scaledX + halfWidth * 100 < 24000) {
			scaledX += scrollStep;
			originX = scaledX / 100;
		}
	}

	/**
	 * The frame is drawn from `baseY` minus its full height, so this value is its vertical middle.
	 */
	public final int getMiddleY() {
		return baseY - frame.getHeight() / 2;
	}

	public final int getRight() {
		return originX + frame.getWidth();
	}

	public final void resetPosition() {
		hull = initialHull;
		maxHull = initialHull;
	}

	public final void update() {
		
		// `originX` is refreshed before the state logic, so `scaledX` changes made in states 2 and
		// 3 show up on the next frame.
		this.originX = this.scaledX / 100;
		
		switch(state)
		{
			case 0:
			{
				sprites[0].setX(originX);
				sprites[0].update();
				break;
			}

			case 1:
			{
				// Fires once, when hull drops below a third (below 30 of 90). `smokeStarted`
				// is never cleared afterwards.
				if(hull < maxHull / 3 && !smokeStarted)
				{
					smoke.start();
					smokeStarted = true;
				}

				if(shooting)
				{
					// The wrap check runs before the launch, so `shotIndex` stays within the 10
					// shot slots.
					if(shotIndex > 9)
					{
						shooting = false;
						shotIndex = 0;
					}

					// Post-decrement with a reset to 1 launches one shot every second frame.
					if(shotCooldown-- <= 0)
					{
						shotPosition[shotIndex][0] = originX + halfWidth + GfxUtil.randomInt(-5, 5);
						shotPosition[shotIndex][1] = baseY - halfHeight;
						shotVelocity[shotIndex][0] = GfxUtil.randomInt(-5, 5);
						shotVelocity[shotIndex][1] = GfxUtil.randomInt(-10, -12);
						shotActive[shotIndex] = true;
						shotCooldown = 1;
						shotIndex++;
					}
				}

				for(int i = 0; i < shotActive.length; i++)
				{
					// A shot fires its tap only after rising above `baseY` minus the frame width
					// minus 20. The tap passes `smokeChance` from `sceneConfig[8]`.
					if(!shotActive[i] || shotPosition[i][1] > baseY - frame.getWidth() - 20)
					{
						continue;
					}

					scene.spawner.tap(shotPosition[i][0], smokeChance);
					shotActive[i] = false;
				}

				// Shooting starts while the spawner is active and within 20 px of either side of
				// the frame.
				if(scene.spawner.posX < originX + frame.getWidth() + 20 && scene.spawner.posX > originX - 20 && scene.spawner.isActive())
				{
					if(!shooting)
					{
						shooting = true;
					}
				}

				sprites[0].setX(originX);
				sprites[0].update();
				break;
			}

			case 2:
			{
				if(!finished)
				{
					// Any loss of visible height switches to sinking on the next frame.
					if(visibleHeight != frame.getHeight())
					{
						state = 3;
					}

					scaledX += scrollStep;
					sprites[0].setX(originX);
					sprites[0].update();
				}

				break;
			}

			case 3:
			{
				if(!finished)
				{
					// Shakes only while exactly 2 px have sunk.
					if(visibleHeight == frame.getHeight() - 2)
					{
						scene.shakeLong(15);
					}

					// sinking: the visible part shrinks while debris particles are spawned
					if(visibleHeight > 0)
					{
						for(int i = 0; i < particles.length; i++)
						{
							// Debris is spawned only while more than half of the frame is still
							// visible.
							if(!particles[i].isVisible() && visibleHeight > frame.getHeight() / 2)
							{
								particles[i].setAnimation(0);
								particles[i].setFrame(GfxUtil.randomInt(0, 3));
								particles[i].setPosition(GfxUtil.randomInt(originX, originX + frame.getWidth()), GfxUtil.randomInt(baseY - 5, baseY + 5));
								particles[i].setVisible(true);
							}
							else if(particles[i].isFinished())
							{
								particles[i].setVisible(false);
							}
						}

						// The unit drifts 1 px left per frame while sinking.
						scaledX -= 100;

						// Sinks 1 px every fourth `frameCounter` tick. `baseY` moves down as the
						// clip in `paint` shrinks.
						if(GfxUtil.frameCounter % 4 == 0)
						{
							baseY++;
							visibleHeight--;
						}
					}
					else if(visibleHeight <= 0)
					{
						// The pending flag is set only for the duration of the payment call and is
						// cleared on both outcomes.
						PlayScene.setPendingFlag(scene, true);

						// A successful payment revives the unit at its starting position and
						// hull. A failed one hides it and ends the scene.
						if(PayStore.runPayment((byte) 4))
						{
							PlayScene.setPendingFlag(scene, false);
							resetPosition();

							halfWidth = frame.getWidth() / 2;
							halfHeight = frame.getHeight() / 2;
							originX = 120 - halfWidth;
							scaledX = (120 - halfWidth) * 100;
							
							if (!isPartner) {
								baseY = 250;
							} else {
								baseY = 240;
							}
							
							visibleHeight = frame.getHeight();
							state = 1;
						}
						else
						{
							PlayScene.setPendingFlag(scene, false);
							sprites[0].setVisible(false);
							finished = true;
						}

						smoke.stop();
						scene.shakeOnce();
					}
				}

				break;
			}
		}

		for(int i = 0; i < guns.length; i++)
		{
			guns[i].update();
		}

		boolean dropsFinished = false;

		if(dropsActive)
		{
			for(int i = 0; i < drops.length; i++)
			{
				drops[i].update();
			}

			int armedCount = 0;

			for(int i = 0; i < drops.length; i++)
			{
				if(drops[i].state == 1)
				{
					armedCount++;
				}
			}

			// Drops end only when all 20 are back in state 1.
			if(armedCount >= drops.length)
			{
				dropsActive = false;
				dropsFinished = true;
			}
		}

		// the menu is not advanced on the frame in which the drops finish
		if(menuActive && !dropsFinished)
		{
			switch(menuPhase)
			{
				case 0:
				{
					if(menuOffset < scene.panelImage.getWidth() + 120)
					{
						menuOffset += menuSpeed;
					}
					else
					{
						menuPhase = 1;
					}

					break;
				}

				case 1:
				{
					// The text advances every second tick.
					if(GfxUtil.frameCounter % 2 == 0)
					{
						textPanels[0].step();
					}

					if(textPanels[0].isDone())
					{
						menuPhase = 2;
						textPanels[0].reset();
					}

					break;
				}

				case 2:
				{
					if(menuOffset > 0)
					{
						menuOffset -= menuSpeed;
					}
					else
					{
						menuPhase = 3;
						menuOffset = 0;
					}

					break;
				}

				case 3:
				{
					for(int i = 0; i < planes.length; i++)
					{
						if(planes[i].isActive())
						{
							planes[i].update();
						}
					}

					break;
				}
			}

			boolean allStopped = true;
			int planeIndex = 0;

			while(true)
			{
				if(planeIndex >= planes.length)
				{
					break;
				}

				// The menu ends only when every plane has reached x ≥ 240, the right screen edge.
				if(planes[planeIndex].posX >= 240)
				{
					planeIndex++;
					continue;
				}

				allStopped = false;
				break;
			}

			if(allStopped)
			{
				for(int i = 0; i < planes.length; i++)
				{
					planes[i].reset();
				}

				menuActive = false;
			}
		}

		if(smokeStarted)
		{
			smoke.setSpawnPosition(originX + halfWidth + GfxUtil.randomInt(-5, 5), baseY - halfHeight);
			smoke.setVelocity(-2, -2);
			smoke.update();
		}
	}

	public final void paint(final Graphics g) {
		// Full 240×320 screen clip. State 3 narrows it and then restores it.
		g.setClip(0, 0, 240, 320);
		switch (state) {
		case 1:
		case 0:
		case 2:
			if (isPartner)
			{

				g.setColor(0xff00);
				g.drawRect(originX, baseY - this.frame.getHeight() + 3, 31, 3 );
				g.setColor(0xff0000);
				// The fill is at most 30 px inside the 31 px outline. At 45 of 90 it is 15 px.
				// `maxHull` must be nonzero here.
				g.fillRect(originX + 1, baseY - this.frame.getHeight() + 3 + 1, hull * 30 / maxHull, 2);
				
			}
			sprites[0].draw(g);
			if( flashing )
			{
				// For the first 140 of the 200 timer ticks the alternate image shows 3 ticks in 4.
				// For the last 60 it swaps every tick.
				if( flashTimer > 60 )
				{
					if( GfxUtil.frameCounter % 4 < 3 )
					{
						g.drawImage(frameAlt, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(frame, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{	
					if( GfxUtil.frameCounter % 2 < 1)
					{
						g.drawImage(frameAlt, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						g.drawImage(frame, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);
					}
				}
				flashTimer--;
				if( flashTimer==0 )
					flashing = false;
			}
			else
			{
				// Anchor 20 is `TOP | LEFT`.
				g.drawImage(frame, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);	
			}

			for(int i = 0; i < shotActive.length; i++)
			{
				if(shotActive[i])
				{
					g.setColor(colors[GfxUtil.frameCounter % 3]);
					g.fillRect(shotPosition[i][0], shotPosition[i][1], 1, 1);
					// Shot positions advance in `paint`, so their speed follows the paint rate.
					shotPosition[i][0] += shotVelocity[i][0];
					shotPosition[i][1] += shotVelocity[i][1];
				}
			}

			smoke.render(g);
			
			break;
		case 3:
			// Only the top `visibleHeight` rows are drawn, so the frame appears to sink.
			g.setClip(originX, baseY - this.frame.getHeight(), this.frame.getWidth(), visibleHeight);
			if( flashing )
			{
				g.drawImage(frameAlt, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(frame, originX, baseY - this.frame.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, 240, 320);

			for (int i = 0; i < particles.length; i++) {
				if (particles[i].isVisible()) {
					particles[i].draw(g);
				}
			}
			break;
		}
	}

	public final void paintGuns(final Graphics g) {
		for (int i = 0; i < guns.length; i++) {
			guns[i].render(g);
		}
	}

	public final void paintDrops(final Graphics g) {
		if (dropsActive) {
			for (int i = 0; i < drops.length; i++) {
				drops[i].render(g);
			}
		}
	}

	/**
	 * The panel image is followed by a 125 px box. Phase 1 draws the text at the box's left edge.
	 */
	public final void paintMenu(final Graphics g) {
		if (menuActive) {
			switch (menuPhase) {
			case 0:

				g.drawImage(scene.panelImage,
						menuOffset + menuX, menuY, Graphics.TOP | Graphics.LEFT);

				g.setColor(13355979);
				g.fillRect(menuOffset + scene.panelImage
						.getWidth()
						+ menuX, menuY, 125, scene.panelImage.getHeight());

				g.setColor(0);

				g.drawRect(menuOffset + scene.panelImage.getWidth() + menuX,
						menuY, 125, scene.panelImage.getHeight());
				break;
			case 1:
				g.drawImage(scene.panelImage,
						menuOffset + menuX, menuY, Graphics.TOP | Graphics.LEFT);

				g.setColor(13355979);
				g.fillRect(menuOffset + scene.panelImage
						.getWidth()
						+ menuX, menuY, 125, scene.panelImage.getHeight());

				g.setColor(0);

				g.drawRect(menuOffset + scene.panelImage.getWidth() + menuX,
						menuY, 125, scene.panelImage.getHeight());

				textPanels[0].draw(g, menuOffset
						+ scene.panelImage.getWidth()
						+ menuX, menuY);
				break;
			case 2:

				g.drawImage(scene.panelImage,
						menuOffset + menuX, menuY, Graphics.TOP | Graphics.LEFT);

				g.setColor(13355979);
				g.fillRect(menuOffset + scene.panelImage
						.getWidth()
						+ menuX, menuY, 125, scene.panelImage.getHeight());

				g.setColor(0);

				g.drawRect(menuOffset + scene.panelImage.getWidth() + menuX,
						menuY, 125, scene.panelImage.getHeight());
				break;
			case 3:
				for (int i = 0; i < planes.length; i++) {
					planes[i].draw(g);
				}
			}
		}
	}
}
