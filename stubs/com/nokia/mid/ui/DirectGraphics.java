/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
 * Only what the game calls: drawImage with a manipulation (rotation in degrees,
 * counter-clockwise, after FLIP_HORIZONTAL), drawn through MIDP 2 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * In the Nokia UI API DirectGraphics is an interface. Here it is a class built on one MIDP
 * Graphics.
 */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
        int angle = ((manipulation & ~FLIP_HORIZONTAL) % 360 + 360) % 360;
        int transform;
        // the flip is applied first, then the counter-clockwise rotation
        switch (angle) {
            case 90:
                transform = flip ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = flip ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                break;
            default:
                transform = flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                break;
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
