/*
 * Runs one enemy runner on one of three lanes: it holds an image, a health bar, a sinking
 * animation with five debris sprites, a trailing Effect and a group of ActorController units. The
 * constructor places it in its lane's third of the 240 px screen and takes its speed, hp, rewards
 * and unit count from a stats array. Each update, updateState advances a state machine (0 idle, 1
 * wandering and launching units, 2 drifting right, 3 sinking, -1 finished) and then updates every
 * unit and the effect, and render draws the matching picture. Sinking to zero rows adds money and
 * rank to GameState and sets dead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LaneRunner {

    /**
     * 1 moves left and 2 moves right by speed; any other value holds position until timer runs
     * out.
     */
    private int direction;

    /**
     * Updates left before a new direction is picked; refilled with randomInt(10, 50).
     */
    private int timer;

    /**
     * Number of units in state 1 needed to launch them. It starts at 0, so the first wandering
     * update launches every unit already in state 1.
     */
    private int threshold;

    ActorController[] units;

    Sprite[]          sprites;

    Sprite[]          debris;

    Effect            effect;

    private int       speed;

    /**
     * Left edge of the image.
     */
    int               x;

    /**
     * Bottom edge: the image is drawn from y minus its height, which getTop returns.
     */
    int               y;

    int               hp;

    int               maxHp;

    private int       rankGain;

    private int       scoreGain;

    /**
     * 0 idle, 1 wandering, 2 drifting right, 3 sinking, -1 after the payout; any other value only
     * updates the units and effect.
     */
    int       state;

    Image             image;

    /**
     * Set once, when hp first falls below a third of maxHp; from then on the effect follows the
     * runner every update.
     */
    private boolean   effectStarted;

    boolean           dead;

    private int activeCount;

    private int halfHeight;

    /**
     * Image rows still shown while sinking; starts at full height and is the clip height in
     * render.
     */
    private int remaining;

    public LaneRunner(PlayScene scene, int[] stats, int imageIndex, int lane) {
        dead           = false;
        sprites        = new Sprite[1];
        debris        = new Sprite[5];
        effect         = null;
        image          = null;
        effectStarted  = false;
        remaining      = 0;
        state          = 0;
        // The image index wraps modulo 8, so an index of 10 loads "/m/502.png".
        image          = GfxUtil.loadImage("/m/50" + imageIndex % 8 + ".png");
        sprites[0]     = new Sprite(scene.effectSprites[6]);
        effect         = new Effect(scene, 12, scene.effectSprites[7], 0);
        for (int i = 0; i < debris.length; i++) {
            debris[i] = new Sprite(scene.effectSprites[4]);
            debris[i].setVisible(false);
        }
        // span is the range of left edges that keep the image on screen, cut into thirds per lane.
        // With a 60 px image span is 180, so lane 0 picks x in 0..60, lane 1 in 60..120 and lane 2
        // in 120..180, each lane a little lower. Any other lane leaves x and y at 0.
        int span = 240 - image.getWidth();
        switch (lane) {
            case 0:
                x = GfxUtil.randomInt(0, span / 3);
                y = 140;
                break;
            case 1:
                x = GfxUtil.randomInt(span / 3, (span / 3) * 2);
                y = 145;
                break;
            case 2:
                x = GfxUtil.randomInt((span / 3) * 2, span);
                y = 150;
        }
        // Centering overrides the lane's x: a 60 px image gets x = 90.
        if (GameConfig.centerLanes) {
            x = 120 - image.getWidth() / 2;
        }
        // Stat slots used: 1 speed, 2 hp, 5–6 unit count range, 7 rank, 8 score. Slots 0, 3 and 4
        // go to each unit.
        halfHeight = image.getHeight() / 2;
        hp = stats[2];
        speed = stats[1];
        maxHp = hp;
        scoreGain = stats[8];
        rankGain = stats[7];
        // The unit count is drawn from stats[5]..stats[6]; unit i is offset i * width / count, so
        // a 60 px image with 3 units gives offsets 0, 20 and 40.
        units = new ActorController[GfxUtil.randomInt(stats[5], stats[6])];
        for (int i = 0; i < this.units.length; i++) {
            units[i] = new ActorController(scene, stats[0], stats[4], stats[3], i * image.getWidth() / units.length, lane);
        }
        effectStarted  = false;
        // State 2 compares remaining against the full height, so it must start there.
        remaining      = image.getHeight();
        sprites[0].setAnimation(0);
        sprites[0].setPosition(x, y - 5);
        sprites[0].setVisible(true);
        dead = false;
    }

    /**
     * Puts every unit back into state 1 and hides its first sprite, so they count toward the
     * launch threshold again.
     */
    public final void resetUnits() {
        for (int i = 0; i < this.units.length; i++) {
            units[i].setState(1);
            units[i].sprites[0].setVisible(false);
        }
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }

    /**
     * Both bounds are exclusive, so px equal to x or x + width is outside.
     */
    public final boolean containsX(int px) {
        return px > x && px < x + image.getWidth();
    }

    public final int getTop() {
        return y - image.getHeight();
    }

    public final void updateState() {
        switch (this.state) {
            case 0:
                sprites[0].setX(x);
                sprites[0].update();
                break;
            case 1:
                // On the update that picks a new duration and direction the runner does not move.
                if (timer <= 0) {
                    timer     = GfxUtil.randomInt(10, 50);
                    direction = GfxUtil.randomInt(0, 2);
                } else {
                    //noinspection SwitchStatementWithoutDefaultBranch
                    switch (direction) {
                        case 1:
                            // Movement stops once x is 0 or less, so a step larger than the gap
                            // can take x slightly negative: x = 2 with speed 3 gives -1. The right
                            // bound limits the right edge against 240 the same way.
                            if (state == 1 && x > 0) {
                                x -= speed;
                            }
                            break;
                        case 2:
                            if (state == 1 && x + image.getWidth() < 240) {
                                x += speed;
                            }
                            break;
                    }
                    timer--;
                }
                activeCount = 0;
                for (int i = 0; i < units.length; i++) {
                    if (units[i].state == 1) {
                        activeCount++;
                    }
                }
                // When enough units wait in state 1, each is launched with a random delay of 0 to
                // 10 unless the runner is dead; the threshold is rerolled to 1..unit count either
                // way.
                if (activeCount >= threshold) {
                    if (state == 1 && !dead) {
                        for (int i = 0; i < units.length; i++) {
                            if (units[i].state == 1) {
                                units[i].moving = true;
                                units[i].delay = GfxUtil.randomInt(0, 10);
                            }
                        }
                    }
                    threshold = GfxUtil.randomInt(1, units.length);
                }
                sprites[0].setX(x);
                sprites[0].update();
                // Integer division: maxHp 90 starts the effect at hp 29, maxHp 10 at hp 2.
                if (hp < maxHp / 3 && !effectStarted) {
                    effect.start();
                    effectStarted = true;
                }
                break;
            case 2:
                if (!dead) {
                    // remaining changes only in state 3, so here it normally equals the full
                    // height and the runner keeps moving right by speed with no screen bound.
                    if (remaining != image.getHeight()) {
                        state = 3;
                    }
                    x += speed;
                    sprites[0].setX(x);
                    sprites[0].update();
                }
                break;
            case 3:
                if (!dead) {
                    if (remaining > 0) {
                        // Hidden debris are relaunched at a random point along the bottom edge
                        // only while more than half the image still shows; otherwise a debris
                        // sprite whose animation has finished is hidden.
                        for (int i = 0; i < debris.length; i++) {
                            if (!debris[i].isVisible() && remaining > image.getHeight() / 2) {
                                debris[i].setAnimation(0);
                                debris[i].setFrame(GfxUtil.randomInt(0, 3));
                                debris[i].setPosition(GfxUtil.randomInt(x, x + image.getWidth()), GfxUtil.randomInt(y - 5, y + 5));
                                GfxUtil.logMessage(debris[i].getId() + "   " + debris[i].getFrame());
                                debris[i].setVisible(true);
                            } else if (debris[i].isFinished()) {
                                debris[i].setVisible(false);
                            }
                        }
                        x--;
                        // The runner sinks 1 px every fourth frameCounter value while drifting 1 px
                        // left each update.
                        if (GfxUtil.frameCounter % 4 == 0) {
                            y++;
                            remaining--;
                        }
                        sprites[0].setX(x);
                        sprites[0].update();
                    } else {
                        if (remaining <= 0) {
                            // Runs once: the payout is made and state becomes -1, so case 3 is not
                            // entered again.
                            sprites[0].setVisible(false);
                            effect.stop();
                            dead  = true;
                            // Score gets half of scoreGain, so 250 adds 125 and 1 adds 0. Score is
                            // capped at 99999999 and rank at 60.
                            GameState.money += scoreGain / 2;
                            if (GameState.money > 99999999) {
                                GameState.money = 99999999;
                            }
                            GameState.captainLevel += rankGain;
                            if (GameState.captainLevel > 60) {
                                GameState.captainLevel = 60;
                            }
                            state = -1;
                        }
                    }
                }
                break;
            default:
        }
        // Units and the effect are updated in every state, including after death.
        for (int i = 0; i < units.length; i++) {
            units[i].update();
        }
        if (effectStarted) {
            // The effect spawns at the horizontal center ±5 px and halfHeight above the bottom,
            // i.e. mid-image, and moves up and left.
            effect.setSpawnPosition(x + image.getWidth() / 2 + GfxUtil.randomInt(-5, 5), y - halfHeight);
            effect.setVelocity(-2, -2);
            effect.update();
        }
    }

    public final void render(Graphics g) {
        // States 0 to 2 draw the health bar 3 px below the image top: a 31×3 outline and a fill of
        // hp * 30 / maxHp px, so 45 of 90 hp fills 15 px. State -1 draws nothing.
        g.setClip(0, 0, 240, 320);
        switch (state) {
            case 0:
            case 1:
            case 2:
                g.setColor(65280);
                g.drawRect(x, y - image.getHeight() + 3, 31, 3);
                g.setColor(0xFF0000);
                g.fillRect(x + 1, (y - image.getHeight() + 3) + 1, hp * 30 / maxHp, 2);
                sprites[0].draw(g);
                g.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                effect.render(g);
                return;
            case 3:
                // The clip keeps only the top remaining rows. Since y grows by 1 whenever
                // remaining shrinks by 1, the clip's bottom edge stays fixed and the image seems
                // to sink below it.
                g.setClip(x, y - image.getHeight(), image.getWidth(), remaining);
                g.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                // The full clip is restored so debris below the cut line still show.
                g.setClip(0, 0, 240, 320);
                for (int i = 0; i < debris.length; i++) {
                    if (debris[i].isVisible()) {
                        debris[i].draw(g);
                    }
                }
        }
    }
}
