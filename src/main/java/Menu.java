import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a sprite: Jack, a board, a trap, a mark, or any other picture that animates in the world or on the screen
public final class Menu {
    private static final int SPEED = 8;

    public int x;
    public int y;
    public byte kind;
    public byte direction;
    public byte action;
    public boolean moving;
    public int tileState;
    public int startCol;
    public int startRow;
    public Menu[] parts;
    public Item item;
    // 0: a place in the world, seen through the camera; 1: a place on the screen
    public byte space;
    public boolean flipped;
    public int targetX;
    public int targetY;
    // set when a step has ended, until the world has seen it
    public boolean arrived;
    private boolean enabled;
    private boolean finished;
    private int animation;
    private int frame;

    // the action picks the animation: one a direction for each action
    public final void setAction(byte action) {
        this.action = action;
        if (item != null && item.animations != null) {
            int index = action * item.directions + direction % item.directions;
            if (index < item.animations.length) {
                setAnimation(index);
            }
        }
    }

    public final void setDirection(byte direction) {
        this.direction = direction;
        setAction(action);
    }

    public final void setAnimation(int animation) {
        this.animation = animation;
        frame = 0;
        finished = false;
    }

    // one cell on in the direction faced, when the world lets him in
    public final void step() {
        int col = x / 32 + AudioManager.DX[direction];
        int row = y / 32 + AudioManager.DY[direction];
        if (!moving && AudioManager.canEnter(col, row)) {
            moveTo(col * 32, row * 32);
        }
    }

    public final void moveTo(int x, int y) {
        // a dying sprite starts no step until it is brought back
        if (action == 31) {
            return;
        }
        targetX = x;
        targetY = y;
        moving = true;
        setAction((byte) 1);
    }

    public final void activate(byte animation) {
        enabled = true;
        setAnimation(animation);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // a non-looping animation that has played to its end leaves the sprite inactive
    public final boolean isActive() {
        return enabled && !finished;
    }

    public final void update() {
        if (moving) {
            x += Math.max(-SPEED, Math.min(SPEED, targetX - x));
            y += Math.max(-SPEED, Math.min(SPEED, targetY - y));
            if (x == targetX && y == targetY) {
                moving = false;
                arrived = true;
                setAction((byte) 0);
            }
        }
        // a board shows whether it is open
        if (kind == 16 && animation != tileState) {
            setAnimation(tileState);
        }
        for (int i = 0; parts != null && i < parts.length; i++) {
            parts[i].update();
        }
    }

    public final void animate() {
        if (item != null && item.animations != null) {
            if (frame < getFrameCount() - 1) {
                frame++;
            } else if (item.loops[animation]) {
                frame = 0;
            } else {
                finished = true;
            }
        }
        for (int i = 0; parts != null && i < parts.length; i++) {
            parts[i].animate();
        }
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return item.animations[animation].length;
    }

    public final void nextFrame() {
        if (frame < getFrameCount() - 1) {
            frame++;
        }
    }

    public final void paint(Graphics g) {
        if (isActive() && item != null && item.frames != null) {
            Image image = item.frames[item.animations[animation][frame]];
            int drawX = x + item.offsetX;
            int drawY = y + item.offsetY;
            if (space == 0) {
                drawX = AudioManager.toScreenX(drawX);
                drawY = AudioManager.toScreenY(drawY);
            }
            TileMap.drawTransformedImage(g, image, drawX, drawY, (byte) (flipped ? 4 : 0));
        }
        for (int i = 0; parts != null && i < parts.length; i++) {
            parts[i].paint(g);
        }
    }

    public final void release() {
        item = null;
        for (int i = 0; parts != null && i < parts.length; i++) {
            parts[i].release();
        }
        parts = null;
    }
}
