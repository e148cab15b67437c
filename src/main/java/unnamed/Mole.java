/*
 * Runs one flying enemy. spawn places it past a screen edge and sets it flying, update moves a
 * per-frame state machine, tap checks a player's tap against it, and draw renders whatever the
 * current state shows. The state goes from 1 (flying) to 4 (falling) after a tap that shoots it
 * down, then to 3 if it lands on the runner or 2 if it misses, and to 0 once the landing effect
 * finishes; a later update with state 0 clears active. A shoot-down also starts an escape sequence
 * (escaping, phase) and a flashing reward label at the tap point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Mole {

    /**
     * Builds everything reusable up front, so spawn only has to reposition and re-arm the enemy;
     * type picks the dialog sprite and the shot-trail setup.
     */
    public Mole(final PlayScene playScene, final int type) {
        scene = playScene;
        score = 3000;
        velocityY = 0;
        sprite = null;
        state = 0;
        active = false;
        effects = new Sprite[2];
        dust = null;
        particles = null;
        hit = false;
        variant = 0;
        delay = 0;
        timer = 0;
        facing = 0;
        speech = null;
        emitted = 0;
        escaping = false;
        phase = -1;
        homeX = 240;
        escapeX = homeX + playScene.panelImage.getWidth();
        escapeStep = 15;
        this.type = type;
        // effects[0] is the impact shown when the enemy lands on the runner, and effects[1] is the
        // one shown when it lands elsewhere.
        effects[0] = new Sprite(playScene.effectSprites[3]);
        effects[1] = new Sprite(playScene.effectSprites[5]);
        dust = new Effect(playScene, 14, playScene.effectSprites[9], 0);
        effects[0].setVisible(false);
        effects[1].setVisible(false);
        sprite = playScene.dialogSprites[type];
        // A single line of speech text, scrolled by the escape sequence in update.
        final String text[] = {"\u771F\u5012\u9709\uFF0C\u4F60\u7B49\u7740\uFF0C\u6211\u4F1A\u56DE\u6765\u7684"};
        speech = new ScrollText(110, playScene.panelImage.getHeight(), GameConfig.font);
        speech.setText(text);
        switch(type) {
        case 0:
            // variant is still 0 here, so type 0 always gets five trails built with variant 0, and
            // re-rolling variant in spawn never resizes this array.
            particles = new ShotTrail[variant == 0 ? 5 : 1];
            for(int i = 0; i < particles.length; i++)
                particles[i] = new ShotTrail(playScene, variant, 1, 1);

            break;

        case 1:
            // Type 1 keeps variant 1 for good, because spawn re-rolls variant only for type 0.
            variant = 1;
            particles = new ShotTrail[6];
            for(int i = 0; i < particles.length; i++)
                particles[i] = new ShotTrail(playScene, variant, 1, 0);

            break;
        }
    }

    /**
     * Frees the two effect sprites, the enemy sprite and the smoke effect.
     */
    public final void release() {
        effects[0].release();
        effects[1].release();
        sprite.release();
        sprite = null;
        dust.release();
    }

    private void setPosition(final int x, final int y) {
        posX = x;
        posY = y;
    }

    public final void spawn() {
        switch(type) {
        case 1:
            velocityX = 5;
            // Type 1 always starts left of the screen, so the facing check below leaves it moving
            // right with facing 0.
            setPosition(GfxUtil.randomInt(-100, -10), GfxUtil.randomInt(90, 100));
            break;

        case 0:
            variant = GfxUtil.randomInt(0, 1);
            velocityX = variant != 1 ? 6 : 4;
            velocityY = 1;
            // Type 0 enters either just past the right edge (250) or just before the left edge
            // (-10), 50 pixels above the runner's middle.
            setPosition(GfxUtil.randomInt(0, 1) != 0 ? 250 : -10, scene.runner.getMiddleY() - 50);
            break;
        }
        if(hit)
            hit = false;
        // emitted counts trails fired this pass, so clearing it lets a fresh volley fire.
        emitted = 0;
        active = false;
        // active was just cleared, so this block runs on every spawn.
        if(!active) {
            // baseY anchors the variant 0 descent in update.
            baseY = posY;
            facing = 0;
            // starting on the right side means moving left
            if(posX >= 240) {
                if(velocityX > 0)
                    velocityX = -velocityX;
                facing = 1;
            } else
            if(velocityX < 0)
                velocityX = -velocityX;
            active = true;
        }
        // A delay of N means variant 0 fires during descent frames N to N+4, and variant 1 fires
        // every N+1 frames.
        state = 1;
        switch(type) {
        case 1:
            delay = GfxUtil.randomInt(5, 10);
            break;

        case 0:
            delay = GfxUtil.randomInt(5, 25);
            break;
        }
        timer = 0;
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * The escape sequence runs alongside the state machine and does not depend on state.
     */
    public final void update() {
        if(escaping)
            switch(phase) {
            case 0:
                // escapeX starts at 240 plus the panel width and moves 15 per frame until one more
                // step would pass 120 minus the panel width.
                if(escapeX - escapeStep > 120 - scene.panelImage.getWidth())
                    escapeX -= escapeStep;
                else
                    phase = 1;
                break;

            case 1:
                // The text advances only on even frameCounter ticks, which halves the scroll speed.
                if(GfxUtil.frameCounter % 2 == 0)
                    speech.step();
                if(speech.isDone()) {
                    phase = 2;
                    speech.reset();
                }
                break;

            case 2:
                // Slides back right, and once the next step would reach 240 it snaps to homeX and
                // the sequence ends with phase -1.
                if(escapeX + escapeStep < 240)
                    escapeX += escapeStep;
                else {
                    phase = -1;
                    escapeX = homeX;
                    escaping = false;
                }
                break;
            }
        // Any state set to 0 here clears active on the following call, which tells the scene the
        // enemy is free to respawn.
        switch(state) {
        case 0:
            active = false;
            break;

        case 1:
            posX += velocityX;
            switch(variant) {
            case 0:
                // With baseY 100 and velocityY 1, posY goes down to 120 over 20 frames and then
                // swings between 119 and 120, so timer only counts the frames where it moves down.
                if(posY < baseY + 20) {
                    posY += velocityY;
                    timer++;
                    if(emitted < particles.length && timer >= delay && timer < delay + 5) {
                        particles[emitted].resetTimer(2);
                        particles[emitted].setOrigin(posX, posY);
                        particles[emitted].setAim(facing);
                        emitted++;
                    }
                } else
                    posY -= velocityY;
                break;

            case 1:
                // Variant 1 flies level, and timer restarts at 0 after each shot; with delay 7 a
                // shot fires on every eighth frame.
                if(emitted < particles.length && timer++ == delay) {
                    particles[emitted].resetTimer(2);
                    particles[emitted].setOrigin(posX, posY);
                    particles[emitted].setAim(facing);
                    emitted++;
                    timer = 0;
                }
                break;
            }
            switch(facing) {
            case 1:
                // Moving left it leaves once fully past the left edge with a 100 pixel margin, and
                // moving right once past x 540.
                if(posX < -sprite.width / 2 - 100)
                    state = 0;
                break;

            case 0:
                if(posX > 540)
                    state = 0;
                break;
            }
            if(hit) {
                dust.setSpawnPosition(posX + sprite.width / 4 + GfxUtil.randomInt(-1, 1), posY + sprite.width / 4);
                // The smoke moves 2 pixels per frame slower than the enemy in its own direction,
                // for example 4 when velocityX is 6 and -4 when it is -6, so it trails behind.
                dust.setVelocity(velocityX + (facing != 0 ? 2 : -2), 0);
                dust.update();
            }
            break;

        case 4:
            // shot down: drift sideways while falling
            switch(facing) {
            case 0:
                posX += 2;
                break;

            case 1:
                posX -= 2;
                break;
            }
            posY += 3;
            if(hit) {
                dust.setSpawnPosition(posX + sprite.width / 4 + GfxUtil.randomInt(-1, 1), posY + sprite.width / 4);
                dust.setVelocity(-3, 0);
                dust.update();
            }
            // The fall ends when the enemy drops below the runner's middle, and the runner's
            // horizontal extent decides whether it counts as a hit on the runner.
            if(posY > scene.runner.getMiddleY()) {
                dust.stop();
                if(scene.runner.containsX(posX)) {
                    effects[0].setAnimation(0);
                    effects[0].setFrame(0);
                    effects[0].setRepeat(1);
                    effects[0].setPosition(posX, posY);
                    effects[0].setVisible(true);
                    state = 3;
                    if(!GameConfig.godMode) {
                        // A landing on the runner costs a tenth of maxHull, e.g. 10 when
                        // maxHull is 100.
                        scene.runner.hull -= scene.runner.maxHull / 10;
                        scene.scoreMode = 0;
                    }
                } else {
                    effects[1].setAnimation(0);
                    effects[1].setFrame(0);
                    effects[1].setRepeat(1);
                    effects[1].setPosition(posX, posY);
                    effects[1].setVisible(true);
                    state = 2;
                }
            }
            break;

        case 2:
            // Post-decrement places the effect at the current posX and then moves it 1 pixel left
            // each frame.
            effects[1].setX(posX--);
            if(effects[1].isFinished()) {
                effects[1].setVisible(false);
                effects[1].setFrame(0);
                active = false;
                state = 0;
            }
            break;

        case 3:
            effects[0].setX(scene.runner.originX + (posX - scene.runner.originX));
            if(effects[0].isFinished()) {
                effects[0].setVisible(false);
                effects[0].setFrame(0);
                active = false;
                state = 0;
            }
            break;
        }
        // Trails keep updating in every state, so shots already fired play out after the enemy is
        // gone.
        if(particles != null)
            for(int i = 0; i < particles.length; i++)
                particles[i].update();

    }

    /**
     * Hides both landing effects and idles the enemy; escaping, hit and the trails are not
     * touched.
     */
    public final void reset() {
        effects[0].setVisible(false);
        effects[0].setFrame(0);
        effects[1].setVisible(false);
        effects[1].setFrame(0);
        active = false;
        state = 0;
    }

    public final void tap(final int tx, final int smokeChance) {
        final int roll = GfxUtil.randomInt(1, 100);
        // Only the horizontal distance from posX counts; the tap's y is never checked.
        if(tx > posX - sprite.width / 2 && tx < posX + sprite.width / 2) {
            // With a roll of 1..100, a larger smokeChance makes it more likely the tap only sets the
            // enemy smoking. With smokeChance of 1 or less, a tap on a flying enemy always shoots
            // it down.
            if(roll < smokeChance) {
                // Smoking is applied once; after that hit stays true, so a later tap on the same
                // pass cannot shoot the enemy down.
                if(!hit) {
                    dust.start();
                    hit = true;
                }
            } else
            if(state == 1 && !hit) {
                state = 4;
                // With score 3000 a shoot-down adds 1500 money, the same amount the label shows.
                GameState.money += score / 2;
                escaping = true;
                phase = 0;
                dust.start();
                hit = true;
                // The tap point is stored so the reward label stays where the enemy was hit while
                // it falls.
                hitX = posX;
                hitY = posY;
            }
        }
    }

    public final void draw(final Graphics gfx) {
        switch(state) {
        case 2:
            effects[1].draw(gfx);
            break;

        case 3:
            effects[0].draw(gfx);
            break;

        default:
            // Frame 1 is the falling pose in state 4 and frame 0 is the flying pose; facing 1
            // mirrors the sprite.
            sprite.draw(state != 4 ? 0 : 1, gfx, posX, posY, facing != 0);
            for(int i = 0; i < particles.length; i++)
                particles[i].render(gfx);

            dust.render(gfx);
            break;

        case 0:
            break;
        }
        if(escaping) {
            // The label flashes between red and green, switching every two frameCounter ticks.
            if(GfxUtil.frameCounter % 4 <= 1)
                gfx.setColor(0xff0000);
            else
                gfx.setColor(65280);
            gfx.drawString("+" + score / 2, hitX, hitY, Graphics.HCENTER | Graphics.BASELINE);
        }
        // Resets the clip to the full 240 by 320 area for whatever is drawn next.
        gfx.setClip(0, 0, 240, 320);
    }


    /**
     * Reward base; both the money awarded and the label use half of it.
     */
    private int score;
    int posX;
    private int posY;
    private int velocityX;
    private int velocityY;
    private AnimSprite sprite;
    /**
     * 0 idle, 1 flying, 4 falling, 2 landed away from the runner, 3 landed on the runner.
     */
    private int state;
    private boolean active;
    private Sprite effects[];
    private Effect dust;
    private ShotTrail particles[];
    /**
     * True once a tap has set the enemy smoking or shot it down, and it turns on the smoke trail
     * in update.
     */
    private boolean hit;
    private int variant;
    private int delay;
    private int timer;
    private int type;
    private int facing;
    private ScrollText speech;
    private int hitX;
    private int hitY;
    private int baseY;
    private int emitted;
    private boolean escaping;
    /**
     * -1 when no escape is running, otherwise 0 sliding out, 1 scrolling speech, 2 sliding back.
     */
    private int phase;
    private int homeX;
    private int escapeX;
    private int escapeStep;
    private final PlayScene scene;
}
