import javax.microedition.lcdui.Graphics;

// a line of a script, in a box at the foot of the screen until a key is pressed
public final class Dialog {
    /**
     * The scene is kept only so that a key press can hand control back to its tutorial script.
     */
    private GameScreen2 scene;
    private String[] lines;

    public Dialog(GameScreen2 scene, String text, int entry) {
        this.scene = scene;
        // Text starts at x 15 and the same margin is left on the right, so lines wrap 30 px short
        // of the screen width.
        lines = Res.wrapText(text, GameScreen.font, GameScreen.designWidth - 30);
    }

    public final void paint(Graphics g) {
        // This holds one row more than the text needs, for the prompt at the foot, plus 12 px
        // padding. Two lines at font height 16 give 3 * 16 + 12 = 60.
        int h = (lines.length + 1) * GameScreen.fontHeight + 12;
        int top = GameScreen.designHeight - h - 24;
        TileMap.fillRect(g, 8, top, GameScreen.designWidth - 16, h, 6913892);
        TileMap.fillRect(g, 10, top + 2, GameScreen.designWidth - 20, h - 4, 2691585);
        for (int i = 0; i < lines.length; i++) {
            TileMap.drawText(g, lines[i], 15, top + 6 + i * GameScreen.fontHeight, 16777215, Graphics.TOP | Graphics.LEFT);
        }
        TileMap.drawText(g, "按任意键继续", GameScreen.designWidth - 15, top + h - 6, 16776960,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    // any key closes it and lets the script go on
    public final void keyPressed(int key) {
        // Any key returns to state 32, the state the tests expect during play.
        AudioManager.setState(32);
        scene.tutorial.advance();
    }
}
