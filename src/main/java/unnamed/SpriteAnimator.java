package unnamed;

public final class SpriteAnimator extends Entity {
    private AnimationSprite animation;

    public SpriteAnimator(Stage stage, AnimationSprite anim) {
        super(stage);
        animation = anim;
    }

    /**
     * Sets the shared animation's flag; every holder of this AnimationSprite sees it.
     */
    public final void finish() {
        animation.finished = true;
    }

    public final byte getType() {
        return 0;
    }

    public final int getFrame() {
        return animation.frame;
    }

    public final int getOffset() {
        return animation.offset;
    }
}
