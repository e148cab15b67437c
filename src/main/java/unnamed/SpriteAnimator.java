package unnamed;

public final class SpriteAnimator extends Entity {
    private Sprite animation;

    public SpriteAnimator(SpriteData data, Sprite anim) {
        super(data);
        animation = anim;
    }

    /**
     * Sets the shared animation's flag; every holder of this Sprite sees it.
     */
    public final void finish() {
        animation.finished = true;
    }

    public final byte getType() {
        return 0;
    }

    public final int getX() {
        return animation.x;
    }

    public final int getY() {
        return animation.y;
    }
}
