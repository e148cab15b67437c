/*
 * Drives one projectile owned by a PlayScene. setOrigin and setAim set its start and velocity,
 * update launches it, moves it and tests it against a target, and render draws it by state. Each
 * slot's state is -1 idle, 0 flying, 1 hit or 2 miss. Mode 0 is a small flickering tracer with a
 * short white streak after a miss. Mode 1 is a 4 by 2 shell that speeds up downward, plays one of
 * two effect sprites and, on a hit, damages the target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ShotTrail {
    /**
     * The number of slots; the constructor always sets it to 1.
     */
    private int count = 0;
    private int mode = 0;
    /**
     * Per-slot x and y position in pixels.
     */
    private int[][] points;
    /**
     * Per-tick x and y step in tenths of a pixel.
     */
    private int[] offsets = new int[2];
    /**
     * True while a slot is still moving and can be hit-tested.
     */
    private boolean[] active;
    private int width;
    private int height;
    /**
     * Ticks left before the next launch; timerReset is what it reloads to.
     */
    private int timer = 10;
    private int timerReset;
    /**
     * The next slot to launch; once it reaches count, nothing launches until setAim resets it.
     */
    private int index = 0;
    private int[] states;
    /**
     * [0] is the hit effect and [1] the miss effect; they exist only in mode 1.
     */
    private Sprite[] sprites = new Sprite[2];
    /**
     * Target type: 0 tests a random track, 1 tests the runner.
     */
    private int kind = 0;
    private boolean running = false;
    private int startX;
    private int startY;
    /**
     * Countdown shared by mode 0's hit and miss states before the slot returns to idle.
     */
    private int fallCounter = 3;
    private int[] colors;
    private final PlayScene owner;

    /**
     * Mode 1 creates two hidden sprites from the owner's effect sets 3 and 5; in other modes
     * sprites stays empty, and every sprite branch below runs only for mode 1. Colours and shot
     * size are set only for modes 0 and 1.
     */
    public ShotTrail(PlayScene owner, int mode, int count, int kind) {
        this.owner = owner;
        this.mode = mode;
        this.kind = kind;
        if (this.mode == 1) {
            this.sprites[0] = new Sprite(owner.effectSprites[3]);
            this.sprites[1] = new Sprite(owner.effectSprites[5]);
            this.sprites[0].setVisible(false);
            this.sprites[1].setVisible(false);
        }
        this.count = 1;
        this.points = new int[this.count][2];
        this.active = new boolean[this.count];
        this.states = new int[this.count];
        for (int i = 0; i < this.count; i++) {
            this.states[i] = -1;
        }
        this.colors = null;
        switch (this.mode) {
            case 0:
                this.colors = new int[]{0xFFFF00, 0xFFFF20, 0xFFEE20};
                break;
            case 1:
                this.colors = new int[]{0x444444, 0x262626, 0};
                break;
            default:
                break;
        }

        switch (this.mode) {
            case 0:
                this.width = 1;
                this.height = 1;
                break;
            case 1:
                this.width = 4;
                this.height = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Direction 0 moves right and 1 moves left; any other value keeps the previous x step. Mode 0
     * moves 8 pixels per tick on each axis, while mode 1 starts at 2 pixels per tick. It also arms
     * the shot for the next update.
     */
    public final void setAim(int direction) {
        if (this.mode == 0) {
            this.offsets[1] = 80;
            switch (direction) {
                case 0:
                    this.offsets[0] = 80;
                    break;
                case 1:
                    this.offsets[0] = -80;
                    break;
                default:
                    break;
            }
        } else {
            this.offsets[1] = 20;
            switch (direction) {
                case 0:
                    this.offsets[0] = 20;
                    break;
                case 1:
                    this.offsets[0] = -20;
                    break;
                default:
                    break;
            }
        }

        this.running = true;
        this.index = 0;
    }

    public final void resetTimer(int value) {
        // Sets both the launch delay and its reload value to 2 ticks.
        this.timer = 2;
        this.timerReset = this.timer;
    }

    /**
     * A launch copies this point, so later calls don't move a shot already in flight.
     */
    public final void setOrigin(int x, int y) {
        this.startX = x;
        this.startY = y;
    }

    public final void update() {
        // timer counts down only while running. A launch needs it to have reached 0, the index
        // slot to be in range and that slot to be idle.
        if (this.running && this.timer-- <= 0
                && this.index < this.count && this.states[this.index] == -1) {
            this.points[this.index][0] = this.startX;
            this.points[this.index][1] = this.startY;
            this.active[this.index] = true;
            this.states[this.index] = 0;
            this.index++;
            this.timer = this.timerReset;
        }
        for (int i = 0; i < this.count; i++) {
            int track;

            switch (this.states[i]) {
                case 0:
                    if (this.active[i]) {
                        // (x*10 + 80) / 10 is x + 8 exactly. In mode 1 the y step grows by 4
                        // tenths each tick: 24 gives y + 2, and three ticks later 36 gives y + 3.
                        // The growing y step persists across shots until setAim resets it.
                        this.points[i][0] = (this.points[i][0] * 10 + this.offsets[0]) / 10;

                        if (this.mode == 0) {
                            this.points[i][1] = (this.points[i][1] * 10 + this.offsets[1]) / 10;
                        } else {
                            this.offsets[1] += 4;
                            this.points[i][1] = (this.points[i][1] * 10 + this.offsets[1]) / 10;
                        }
                        switch (this.kind) {
                            case 0:
                                // A new track is picked at random every tick, so the track the
                                // shot is tested against can change during its flight.
                                track = GfxUtil.randomInt(0, GameState.trackIds.length - 1);
                                if (this.points[i][1] >= owner.tracks[track].y && !owner.tracks[track].dead) {
                                    // Hit when the track spans the shot's x. In mode 1 a hit costs
                                    // maxHp / 15, so a maxHp of 300 loses 20 per hit, and hp at 0
                                    // or below puts the track in state 3.
                                    if (owner.tracks[track].containsX(this.points[i][0])) {
                                        this.states[i] = 1;

                                        if (this.mode == 1) {
                                            if (this.sprites[0].isVisible()) {
                                                this.sprites[0].setVisible(false);
                                            }
                                            this.sprites[0].setAnimation(0);
                                            this.sprites[0].setVisible(true);
                                            this.sprites[0].setPosition(this.points[i][0], this.points[i][1]);
                                            this.sprites[0].setFrame(0);
                                            this.sprites[0].setRepeat(1);

                                            if (!GameConfig.invulnerable) {
                                                owner.tracks[track].hp -= owner.tracks[track].maxHp / 15;
                                            }

                                            if (owner.tracks[track].hp <= 0) {
                                                owner.tracks[track].setState(3);
                                            }
                                        }
                                    } else {
                                        this.states[i] = 2;

                                        if (this.mode == 1) {
                                            if (this.sprites[1].isVisible()) {
                                                this.sprites[1].setVisible(false);
                                            }
                                            this.sprites[1].setAnimation(0);
                                            this.sprites[1].setVisible(true);
                                            this.sprites[1].setPosition(this.points[i][0], this.points[i][1]);
                                            this.sprites[1].setFrame(0);
                                            this.sprites[1].setRepeat(1);
                                        }
                                    }
                                    // Stops further movement and testing for this slot.
                                    this.active[i] = false;
                                } else if (this.points[i][1] >= owner.tracks[track].y && owner.tracks[track].dead) {
                                    this.states[i] = 2;

                                    if (this.mode == 1) {
                                        if (this.sprites[1].isVisible()) {
                                            this.sprites[1].setVisible(false);
                                        }
                                        this.sprites[1].setAnimation(0);
                                        this.sprites[1].setVisible(true);
                                        this.sprites[1].setPosition(this.points[i][0], this.points[i][1]);
                                        this.sprites[1].setFrame(0);
                                        this.sprites[1].setRepeat(1);
                                    }
                                }
                                break;
                            case 1:
                                // The runner is reached once the shot's y is at or below the
                                // runner's middle y.
                                if (this.points[i][1] >= owner.runner.getMiddleY()) {
                                    if (owner.runner.containsX(this.points[i][0])) {
                                        this.states[i] = 1;
                                        if (this.mode == 1) {
                                            if (this.sprites[0].isVisible()) {
                                                this.sprites[0].setVisible(false);
                                            }

                                            this.sprites[0].setAnimation(0);
                                            this.sprites[0].setVisible(true);
                                            this.sprites[0].setPosition(this.points[i][0], this.points[i][1]);
                                            this.sprites[0].setFrame(0);
                                            this.sprites[0].setRepeat(1);
                                            if (!GameConfig.godMode) {
                                                // The player loses a fifteenth of maxHull per
                                                // hit, and the score mode is reset with it.
                                                owner.runner.hull -= owner.runner.maxHull / 15;
                                                owner.scoreMode = 0;
                                            }
                                        }
                                    } else {
                                        this.states[i] = 2;

                                        if (this.mode == 1) {
                                            if (this.sprites[1].isVisible()) {
                                                this.sprites[1].setVisible(false);
                                            }
                                            this.sprites[1].setAnimation(0);
                                            this.sprites[1].setVisible(true);
                                            this.sprites[1].setPosition(this.points[i][0], this.points[i][1]);
                                            this.sprites[1].setFrame(0);
                                            this.sprites[1].setRepeat(1);
                                        }
                                    }
                                    this.active[i] = false;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    // From 3, fallCounter reads 3, 2, 1 and 0, so the slot goes idle on the fourth
                    // tick. In mode 1, the hit sprite finishing ends the shot and clears running,
                    // so there is no relaunch before the next setAim.
                    if (this.mode == 0) {
                        if (this.fallCounter-- <= 0) {
                            this.states[i] = -1;
                            this.fallCounter = 3;
                        }
                    } else if (this.sprites[0].isFinished()) {
                        this.sprites[0].setVisible(false);
                        this.states[i] = -1;
                        this.running = false;
                    }
                    // Shakes on every tick spent in the hit state, in both modes.
                    this.owner.shakeShort();
                    break;
                case 2:
                    if (this.mode == 0) {
                        if (this.fallCounter-- <= 0) {
                            this.states[i] = -1;
                            this.fallCounter = 3;
                        }
                    } else if (this.sprites[1].isFinished()) {
                        this.sprites[1].setVisible(false);
                        this.states[i] = -1;
                        this.running = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < this.count; i++) {
            switch (this.states[i]) {
                case 0:
                    // frameCounter modulo 3 picks one of the three mode colours, which makes the
                    // tracer flicker.
                    g.setColor(this.colors[GfxUtil.frameCounter % 3]);
                    // Drawn only while moving; after impact, state 1 or 2 takes over.
                    if (this.active[i]) {
                        g.fillRect(this.points[i][0], this.points[i][1], this.width, this.height);
                    }
                    break;
                case 1:
                    // Mode 0 draws nothing for a hit.
                    if (this.mode != 0) {
                        this.sprites[0].draw(g);
                    }
                    break;
                case 2:
                    if (this.mode == 0) {
                        g.setColor(0xFFFFFF);
                        // Draws from (x, y) to (x - 1, y - fallCounter); the two post-decrements
                        // move the point 2 pixels left per frame, and the streak shortens as
                        // fallCounter falls.
                        g.drawLine(this.points[i][0]--, this.points[i][1], this.points[i][0]--, this.points[i][1] - this.fallCounter);
                    } else {
                        this.sprites[1].draw(g);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
