/*
 * Drives one projectile through five states: a countdown, a wait for an outside trigger, a climb
 * and fall, a hit and a miss. The owning scene calls update each tick, and update moves on through
 * setState, which places and shows the sprites for the state being entered. A shot starts near the
 * top of a track, climbs 20 pixels, then drops to a random height above the runner's base line.
 * Where it stops decides whether the partner, the runner or nobody is damaged. Hull, score bars
 * and the partner flag live on the shared PlayScene.
 */
package unnamed;

final class ActorController {
    private int spriteX;
    private int spriteY;
    private int offsetX;
    private int speed;
    private int damage;
    private int timer;
    private int initialTimer;
    /**
     * Launch countdown for state 1. It is decremented only while moving is set, and this class
     * never assigns it.
     */
    int delay;
    /**
     * Trigger that state 1 waits for; state 2 clears it on every update.
     */
    boolean moving;
    /**
     * Index 0 is the moving shot, 1 is shown on entering state 3, 2 on entering state 4, and 3 on
     * entering state 2.
     */
    Sprite[] sprites;
    private int targetIndex;
    int state;
    /**
     * Set just before setState(3) to tell it which target was reached.
     */
    private boolean hitRunner;
    /**
     * 0 while the shot climbs, 1 once it has reached limitY and falls.
     */
    private int phase;
    /**
     * Turning point of the climb, 20 pixels above the start.
     */
    private int limitY;
    /**
     * Height where the fall stops and the single hit test runs.
     */
    private int targetY;
    private final PlayScene owner;

    /**
     * targetIndex picks the track the shot starts from and offsetX shifts it sideways. All sprites
     * start hidden, and the countdown starts from initialTimer.
     */
    public ActorController(PlayScene owner, int variant, int damage, int initialTimer, int offsetX, int targetIndex) {
        this.owner = owner;
        this.sprites = new Sprite[4];
        this.phase = 0;
        this.limitY = 0;
        this.targetY = 0;
        this.targetIndex = targetIndex;
        this.sprites[0] = new Sprite(owner.effectSprites[1]);
        this.sprites[1] = new Sprite(owner.effectSprites[3]);
        this.sprites[2] = new Sprite(owner.effectSprites[5]);
        this.sprites[3] = new Sprite(owner.effectSprites[8]);
        this.sprites[0].setVisible(false);
        this.sprites[1].setVisible(false);
        this.sprites[2].setVisible(false);
        this.sprites[3].setVisible(false);
        this.damage = damage;
        this.speed = 2;
        this.initialTimer = initialTimer;
        this.timer = initialTimer;
        this.offsetX = offsetX;
        this.setState(0);
    }

    /**
     * Does the entry work for newState and only then records it. Values other than 0-4 are stored
     * with no entry work.
     */
    public final void setState(int newState) {
        switch(newState) {
            case 0:
                this.phase = 0;
                this.limitY = 0;
                this.targetY = 0;
                break;
            case 1:
                // Reset here rather than in state 0. With initialTimer 3, state 0 lasts four
                // updates because the test uses the value before the decrement.
                this.timer = this.initialTimer;
                break;
            case 2:
                int dropOffset;
                // The start point is 15 pixels below the top of the chosen track, shifted by
                // offsetX.
                this.spriteX = this.owner.tracks[this.targetIndex].x + this.offsetX;
                this.spriteY = this.owner.tracks[this.targetIndex].getTop() + 15;
                this.phase = 0;
                this.limitY = this.spriteY - 20;
                // Two-step draw: a first value above 5 picks a small offset from 0-15; otherwise a
                // large one is taken from 20-45.
                if ((dropOffset = GfxUtil.randomInt(0, 20)) > 5) {
                    dropOffset = GfxUtil.randomInt(0, 15);
                } else {
                    dropOffset = GfxUtil.randomInt(20, 45);
                }

                // Example: runner baseY 200 and offset 10 give targetY 190, and the fall stops
                // between 190 and 193, inside the runner's band of 186-194. An offset of 30 stops
                // at 170-173, which can only hit the partner or miss.
                this.targetY = this.owner.runner.baseY - dropOffset;
                this.sprites[0].setAnimation(0);
                this.sprites[0].setVisible(true);
                this.sprites[0].setPosition(this.spriteX, this.spriteY);
                this.sprites[0].setFrame(0);
                this.sprites[3].setAnimation(0);
                this.sprites[3].setFrame(0);
                this.sprites[3].setPosition(this.spriteX, this.spriteY);
                this.sprites[3].setVisible(true);
                break;
            case 3:
                // hit: damage either the runner or the partner
                if (this.sprites[0].isVisible()) {
                    this.sprites[0].setVisible(false);
                }

                this.sprites[1].setAnimation(0);
                this.sprites[1].setVisible(true);
                this.sprites[1].setPosition(this.spriteX, this.spriteY);
                this.sprites[1].setFrame(0);
                if (!GameConfig.godMode) {
                    // hitRunner is true only when the runner's band was reached, so the runner
                    // takes precedence over the partner here.
                    if (this.hitRunner) {
                        // While the runner flashes no hull is lost, but the screen still
                        // shakes.
                        if (!this.owner.runner.flashing) {
                            this.owner.runner.hull = this.owner.runner.hull - this.damage;
                            this.owner.scoreMode = 0;
                            if (this.owner.runner.hull <= 0) {
                                this.owner.runner.setState(3);
                            } else {
                                // Example: damage 9 adds 3 to score bar 1; damage below 3 adds
                                // nothing.
                                this.owner.barValues[1] += this.damage / 3;
                            }
                        }

                        this.owner.shakeShort();
                    } else {
                        if (this.owner.partnerActive && !this.hitRunner) {
                            this.owner.partner.hull = this.owner.partner.hull - this.damage;
                        }

                        // At zero hull or below, the partner drops out and resetPosition moves it
                        // back.
                        if (this.owner.partner.hull <= 0) {
                            this.owner.partnerActive = false;
                            this.owner.partner.resetPosition();
                        }
                    }
                }
                break;
            case 4:
                // miss
                if (this.sprites[0].isVisible()) {
                    this.sprites[0].setVisible(false);
                }

                this.sprites[2].setAnimation(0);
                this.sprites[2].setVisible(true);
                this.sprites[2].setPosition(this.spriteX, this.spriteY);
                this.sprites[2].setFrame(0);
                this.sprites[2].setRepeat(1);
        }

        this.state = newState;
    }

    /**
     * Called once per tick. Each branch waits on a counter, a position or a finished animation,
     * then moves on through setState.
     */
    public final void update() {
        switch(this.state) {
            case 0:
                // The check sees the value before subtracting, so a timer of zero still triggers.
                if (this.timer-- <= 0) {
                    this.setState(1);
                    return;
                }
                break;
            case 1:
                // The delay counts down only while moving is set; with delay 2, the third
                // triggered update launches the shot.
                if (this.moving && this.delay-- <= 0) {
                    this.setState(2);
                }

                // Runs on every state-1 update, including the one that has just entered state 2.
                this.sprites[1].setVisible(false);
                this.sprites[2].setVisible(false);
                this.sprites[3].setVisible(false);
                return;
            case 2:
                int frame;
                if (this.moving) {
                    this.moving = false;
                }

                // In phase 0 the shot climbs speed pixels per update up to limitY. In phase 1 it
                // falls at twice that speed until targetY, then tests for a hit once.
                if (this.phase == 1) {
                    if (this.spriteY < this.targetY) {
                        // Frame grows with depth and is capped at 3; for example spriteY 155 gives
                        // 2 + 2 = 4, clamped to 3.
                        if ((frame = 2 + (this.spriteY - 115) / 20) > 3) {
                            frame = 3;
                        }

                        this.sprites[0].setFrame(frame);
                        // The shot falls 4 pixels per update at speed 2, so it can pass targetY by
                        // up to 3 pixels.
                        this.sprites[0].setY(this.spriteY += this.speed << 1);
                    } else if (this.spriteY > this.owner.partner.baseY - 25 && this.spriteY < this.owner.partner.baseY - 5 && this.owner.partner.containsX(this.spriteX) && !this.owner.partner.finished) {
                        if (this.owner.partnerActive) {
                            this.hitRunner = false;
                            this.setState(3);
                        } else {
                            this.setState(4);
                        }
                    } else if (this.spriteY > this.owner.runner.baseY - 15 && this.spriteY < this.owner.runner.baseY - 5 && this.owner.runner.containsX(this.spriteX) && !this.owner.runner.finished) {
                        this.hitRunner = true;
                        this.setState(3);
                    } else {
                        this.setState(4);
                    }
                } else if (this.spriteY > this.limitY) {
                    this.sprites[0].setFrame(1);
                    this.sprites[0].setY(this.spriteY -= this.speed);
                } else {
                    this.sprites[0].setFrame(2);
                    this.phase = 1;
                }

                // The launch effect is hidden once its animation ends, whatever the shot is doing.
                if (this.sprites[3].isFinished()) {
                    this.sprites[3].setVisible(false);
                    return;
                }
                break;
            case 3:
                if (this.sprites[1].isFinished()) {
                    this.sprites[1].setVisible(false);
                    // Back to the countdown; the timer was reset when state 1 was last entered.
                    this.setState(0);
                    return;
                }
                break;
            case 4:
                // Drifts one pixel left per update. The old value is passed, so the first frame is
                // drawn at the impact point.
                this.sprites[2].setX(this.spriteX--);
                if (this.sprites[2].isFinished()) {
                    this.sprites[2].setVisible(false);
                    this.setState(0);
                }
        }

    }
}
