package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pool of sprites that spawn one at a time at a shared point and then move by their own velocity
 * until their animation ends.
 */
final class Effect {
	private int count;
	private int spawnX;
	private int spawnY;
	private int velX;
	private int velY;
	private int[] xs;
	private int[] ys;
	private int spawnInterval;
	// Initialised before the constructor sets spawnInterval, so the first spawn is immediate.
	private int cooldown = spawnInterval;
	private int spawnFrame;
	private int[][] velocities;

	/**
	 * Creates a pool of sprites that are spawned one after another.
	 * @param scene owning scene.
	 * @param count number of pooled sprites.
	 * @param template sprite copied for each pool entry.
	 * @param value not used.
	 */
	public Effect(PlayScene scene, int count, Sprite template, int value)
	{	
		this.active = false;
		this.count = count;

		this.spawnInterval = 10;
		this.sprites = new Sprite[this.count];
		this.spawnFrame = 0;
		this.xs = new int[this.count];
		this.ys = new int[this.count];
		this.velocities = new int[this.count][2];
		
		for (int i = 0; i < count; i++)
		{
			this.sprites[i] = new Sprite(template);
			this.sprites[i].setVisible(false);
		}
	}

	/**
	 * Advances animations even while inactive.
	 */
	public final void updateSprites() {
		for (int i = 0; i < this.sprites.length; i++)
		{
			this.sprites[i].update();
		}
	}

	public final void setSpawnPosition(int x, int y) {
		this.spawnX = x;
		this.spawnY = y;
	}

	public final void setVelocity(int x, int y) {
		this.velX = x;
		this.velY = y;
	}
	public final void start()
	{	
		this.active = true;
	}


	public final void stop() {
		
		// Hides the whole pool; cooldown and stored positions stay as they are.
		this.active = false;
		for (int i = 0; i < count; i++)
		{
			this.sprites[i].setVisible(false);
		}
	}

	private Sprite[] sprites;
	private boolean active = false;

	public final void update()
	{	
		if (active == false) return;
		this.cooldown--;
		for (int i = 0; i < this.count; i++)
		{
			if (this.sprites[i].isVisible())
			{
				// The position is set before it advances, so the sprite is drawn one step behind
				// xs and ys and starts at the spawn point.
				this.sprites[i].setPosition(this.xs[i], this.ys[i]);
				this.xs[i] = this.xs[i] + this.velocities[i][0];
				this.ys[i] = this.ys[i] + this.velocities[i][1];
				if (this.sprites[i].isFinished())
				{
					this.sprites[i].setVisible(false);
					// Restarted so that a reused sprite plays from its first frame.
					this.sprites[i].restart();
				}
				continue;
			}
			// Will wait for cooldown, then spawn another sprite.
			if (this.cooldown <= 0) {
                this.xs[i] = this.spawnX;
                this.ys[i] = this.spawnY;
                // Position and velocity are copied at spawn, so setSpawnPosition and setVelocity
                // affect only later spawns.
                this.velocities[i][0] = this.velX;
                this.velocities[i][1] = this.velY;
				this.sprites[i].setFrame(this.spawnFrame);
				sprites[i].setPosition(xs[i], ys[i]);
				this.sprites[i].setVisible(true);
				this.cooldown = this.spawnInterval;
			}
		}
	}

	/**
	 * Draws every visible sprite of the pool.
	 * @param g graphics context.
	 */
	public final void render(final Graphics g)
	{
		for (int i = 0; i < this.count; i++)
		{
			if (this.sprites[i].isVisible())
			{
				this.sprites[i].draw(g);
			}
		}
	}

	public final void release()
	{
		for (int i = 0; i < this.count; i++)
		{
			this.sprites[i].release();
		}
	}
}
