/*
 * Runs one enemy attack as a five-state cycle driven by update: wait a fixed number of updates
 * (state 0), wait for a trigger plus a short random delay (1), fly a projectile from the runner or
 * partner toward a track (2), then show a hit (3) or a miss (4) and return to 0. setState does the
 * entry work of each state, update moves the projectile and chooses the next state, and render
 * draws the sprites. A hit lowers the target track's hp through the shared PlayScene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Slot {
	private int baseX;
	private int baseY;
	private int offsetX;
	private int speed;
	private int damage;
	private int waitTimer;
	private int waitTime;
	private int delay;
    private boolean triggered;
    private int kind;
	private int targetIndex;
	private int attackChance;
	/**
	 * Index 0 is the projectile, 1 the hit animation, 2 the miss animation, and 3 a launch effect
	 * that only kind 0 shows; all four start hidden.
	 */
	Sprite[] sprites;
	int state;
    private boolean useAltSource = false;
	/**
	 * Used by kind 0 only: 0 while the projectile rises toward minPos, 1 while it falls toward
	 * maxPos.
	 */
	private int phase;
	private int minPos;
	private int maxPos;
	private final PlayScene scene;
	
	/**
	 * Creates an attack slot.
	 * @param scene Battle context.
	 * @param type AI mode.
	 * @param dmg Damage dealt to the target track.
	 * @param waitTicks Initial cooldown before action.
	 * @param offsetX Horizontal local offset.
	 * @param attackChance Hit chance in percent.
	 * @param fromPartner Whether the start position is taken from the partner instead of the runner.
	 */
	public Slot(final PlayScene scene, final int type, final int dmg, 
		final int waitTicks, int offsetX, int attackChance, boolean fromPartner) {
            this.scene = scene;
            this.targetIndex = 0;
            this.sprites = new Sprite[4];
            this.useAltSource = false;
            this.phase = 0;
            this.minPos = 0;
            this.maxPos = 0;
            this.useAltSource = fromPartner;
            this.damage = dmg;
            this.kind = type;
            // The type picks the projectile and hit sprites; slots 2 and 3 use the same templates
            // for both kinds.
            switch (type) {
                case 0: {
                    this.sprites[0] = new Sprite(scene.effectSprites[0]);
                    this.sprites[1] = new Sprite(scene.effectSprites[3]);
                    break;
                }
                case 1: {
                    this.sprites[0] = new Sprite(scene.effectSprites[2]);
                    this.sprites[1] = new Sprite(scene.effectSprites[4]);
                    break;
                }
            }
            this.sprites[2] = new Sprite(scene.effectSprites[5]);
            this.sprites[3] = new Sprite(scene.effectSprites[8]);
            this.sprites[0].setVisible(false);
            this.sprites[1].setVisible(false);
            this.sprites[2].setVisible(false);
            this.sprites[3].setVisible(false);
            this.speed = 2;
            this.waitTime = waitTicks;
            this.waitTimer = waitTicks;
            this.offsetX = offsetX;
            this.attackChance = attackChance;
            this.setState(0);
    }
	/**
	 * Does the entry work of each state and then stores it; both kinds of state 2 store the state
	 * and return early.
	 */
	public final void setState(final int newState) {
		switch(newState) {
			case 0: {
                this.phase = 0;
                this.minPos = 0;
                this.maxPos = 0;
				break;
            }
            case 1: {
                // The timer is reloaded here and not on entry to state 0, and update tests it
                // before decrementing, so each cycle spends waitTime + 1 updates in state 0.
                this.waitTimer = this.waitTime;
                break;
            }
            case 2: {
				// The start point is fixed at launch; moving the runner or partner afterwards does
				// not move a projectile already in flight.
				if (this.useAltSource) {
                    this.baseX = scene.partner.originX;
                    this.baseY = scene.partner.getMiddleY();
				} else {
                    this.baseX = scene.runner.originX;
                    this.baseY = scene.runner.getMiddleY();
				}
                switch (this.kind) {
					case 0: {
                        this.phase = 0;
                        // Kind 0 picks its lane at launch: it rises to that track's top and lands
                        // 5 pixels above the track's y.
                        final int randomLane = GfxUtil.randomInt(0, GameState.trackIds.length - 1);
                        this.targetIndex = randomLane;
                        this.minPos = scene.tracks[randomLane].getTop();
                        this.maxPos = scene.tracks[randomLane].y - 5;
                        this.sprites[0].setAnimation(0);
                        this.sprites[0].setVisible(true);
                        this.sprites[0].setPosition(this.baseX + this.offsetX, this.baseY);
                        this.sprites[3].setAnimation(0);
                        this.sprites[3].setFrame(0);
                        this.sprites[3].setVisible(true);
                        this.sprites[3].setPosition(this.baseX + this.offsetX, this.baseY);
                        this.state = newState;
                        return;
                    }
                    case 1: {
                        this.sprites[0].setAnimation(0);
                        this.sprites[0].setVisible(true);
                        this.sprites[0].setPosition(this.baseX + this.offsetX, this.baseY);
                        this.state = newState;
                        return;
                    }
                }
                this.state = newState;
                return;
            }
                case 3: {
                    if (this.sprites[0].isVisible()) {
                        this.sprites[0].setVisible(false);
                    }
                    this.sprites[1].setAnimation(0);
                    this.sprites[1].setVisible(true);
                    this.sprites[1].setPosition(this.baseX + this.offsetX, this.baseY);
                    this.sprites[1].setFrame(0);
                    // Damage is skipped while invulnerable, but shakeShort still runs. A track at hp 0
                    // or below goes to its state 3.
                    if (!GameConfig.invulnerable) {
                        scene.tracks[this.targetIndex].hp -= this.damage;
                        if (scene.tracks[this.targetIndex].hp <= 0) {
                            scene.tracks[this.targetIndex].setState(3);
                        }
                    }
                    this.scene.shakeShort();
                    break;
                }
                case 4: {
                    if (this.sprites[0].isVisible()) {
                        this.sprites[0].setVisible(false);
                    }
                    this.sprites[2].setAnimation(0);
                    this.sprites[2].setVisible(true);
                    this.sprites[2].setPosition(this.baseX + this.offsetX, this.baseY);
                    this.sprites[2].setFrame(0);
                    this.sprites[2].setRepeat(1);
                    break;
                }
            }
		this.state = newState;
	}
	/**
	 * Arms the slot; state 1 then counts down a delay of randomInt(0, 5) before launching, so a
	 * delay of 2 launches on the third update after triggering.
	 */
	public final void trigger(final int delay) {
        this.triggered = true;
        this.delay = GfxUtil.randomInt(0, 5);
    }
	public final void update() {
        switch (this.state) {
			case 0: {
                // Post-decrement: with waitTime 3 the test sees 3, 2, 1, 0 and moves to state 1 on
                // the fourth update.
                if (this.waitTimer-- <= 0) {
					this.setState(1);
					return;
				}
				break;
            }
			case 1: {
                // The flag stays set until the first update in state 2 clears it, so a second
                // trigger before launch has no extra effect.
                if (!this.triggered || this.delay-- > 0) {
					return;
				}
				this.setState(2);
				return;
            }
			case 2: {
                if (this.triggered) {
					this.triggered = false;
				}
                switch (this.kind) {
					case 0: {
                        // Falling phase: 2 pixels per update until baseY reaches maxPos, then a
                        // single hit test at the landing point.
                        if (this.phase == 1) {
							if (this.baseY < this.maxPos) {
                                this.baseY += this.speed;
								this.sprites[0].setY(this.baseY);
							} else if (scene.tracks[this.targetIndex].containsX(this.baseX + this.offsetX) && !scene.tracks[this.targetIndex].dead) {
								// A hit needs a roll of at most attackChance and a live track under
								// the projectile's x; anything else is a miss.
								final int rollDice = GfxUtil.randomInt(1, 100);
                                if (rollDice <= this.attackChance) {
									this.setState(3);
								}
								else {
									this.setState(4);
								}
							}
							else {
								this.setState(4);
							}
						}
						else if (this.baseY > this.minPos) {
							int frame;
							if ((frame = (250 - this.baseY) / 35) > 3) {
								frame = 3;
							}
							this.sprites[0].setFrame(frame);
                            this.baseY -= this.speed << 1;
							this.sprites[0].setY(this.baseY);
						}
						else {
							this.sprites[0].setFrame(3);
							this.phase = 1;
						}
						// The launch effect is hidden once its animation ends, independent of the
						// projectile's phase.
						if (this.sprites[3].isFinished()) {
                            this.sprites[3].setVisible(false);
							return;
						}
						return;
                    }
                    case 1: {
                        // Kind 1 only rises; once baseY is at or above row 140 it scans lanes from
                        // last to first and hits the first live track under its x, with no chance
                        // roll.
                        if (this.baseY <= 140) {
                            int lane = GameState.trackIds.length - 1;
							int found = -1;
							while (lane > -1) {
                                if (scene.tracks[lane].containsX(this.baseX + this.offsetX) && !scene.tracks[lane].dead) {
                                    this.targetIndex = lane;
									found = 1;
									break;
								}
								found = 0;
								--lane;
							}
							if (found == 1) {
								this.setState(3);
								return;
							}
							this.setState(4);
							return;
                        } else {
                            // The frame also sets the climb speed: 2 pixels while below frame 2
                            // (baseY above 220), then the scaled step, then speed / 2 = 1 pixel
                            // from frame 3 on.
                            int frame = (250 - this.baseY) / 15;
							this.sprites[0].setFrame(frame);
                            if (frame < 2) {
								this.baseY -= this.speed;
								this.sprites[0].setY(this.baseY);
							} else if (frame >= 2 && frame < 3) {
								// With speed 2 this is (baseY * 10 - 12) / 10, so 210 gives 2088 /
								// 10 = 208, a 2 pixel step.
								this.baseY = (this.baseY * 10 - (this.speed * 10 / 3 << 1)) / 10;
								this.sprites[0].setY(this.baseY);
							} else if (frame >= 3) {
								this.baseY -= this.speed / 2;
								this.sprites[0].setY(this.baseY);
							}
							return;
						}
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
			case 3: {
                // Both result states return to state 0 only once their animation finishes, which
                // starts a new wait.
                if (this.sprites[1].isFinished()) {
                    this.sprites[1].setVisible(false);
					this.setState(0);
				}
				break;
            }
            case 4: {
                // The miss sprite shifts sideways by layerSpeeds[2] / parallaxDivisor each update,
                // using integer division, so a speed smaller than the divisor gives no movement.
                this.baseX += this.scene.layerSpeeds[2] / this.scene.parallaxDivisor;
                this.sprites[2].setX(this.baseX + this.offsetX);
                if (this.sprites[2].isFinished()) {
                    this.sprites[2].setVisible(false);
                    this.setState(0);
                    return;
                }
                break;
            }
        }
    }
	public final void render(final Graphics g) {
		this.sprites[0].draw(g);
		this.sprites[1].draw(g);
		this.sprites[2].draw(g);
		this.sprites[3].draw(g);
	}
}
