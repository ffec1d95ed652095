/*
 * Drives every screen of the game as one numbered state machine. The current number lives in
 * AudioManager.state. changeState loads what a screen needs and then sets that number, while
 * leaveState frees those resources without changing it, so callers pair leaveState(old) with
 * changeState(new) or with a bare AudioManager.setState. paint runs every frame: it draws the
 * current screen, advances its timers, typewriter text, animations and world update, and performs
 * most transitions once their condition is met. handleKey mostly records a choice such as
 * confirmed, skipTutorial or backPending and asks the SoftKey frame to close with phase 3, and the
 * next paint that sees phase 2 acts on that choice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * The constructor builds the AudioManager and Sound objects and enters state 0. Toast data, items,
 * the game mode and the camera flags are static, so they are shared by every instance and read by
 * other classes.
 */
public final class GameScreen2 {
    /**
     * The text drawToast shows. showToast replaces it for every kind. Kinds 11, 13 and 16 ignore
     * the message and get a fixed prompt to press the right soft key.
     */
    private static String toastText;
    /**
     * Counts the frames a toast has been visible. drawToast acts once this passes 10, and it never
     * counts for the kinds that wait for a key.
     */
    private static int toastTicks;
    /**
     * The state drawn under the toast and, for kind 0, the state returned to. It is only taken
     * when the game is not already in state 34, so a toast raised while another is showing still
     * returns to the first screen.
     */
    private static int toastReturnState;
    /**
     * Picks what drawToast does when the toast expires. The tutorial also reads it to decide which
     * item and direction it expects in handleKey and which slot drawItemRules flashes, so it keeps
     * its value after the toast has closed.
     */
    private static int toastKind;
    /**
     * Holds the loaded level (player, floor, traps, props, objects, layers), the save record and
     * the level-loading code that the screens below draw and update.
     */
    public AudioManager state;
    public static Sound sound;
    /**
     * Tutorial script. It is rebuilt inactive at load step 2 of every level. While it is active,
     * movement and HUD soft keys are ignored and item choices are checked against toastKind.
     */
    public ScriptPlayer tutorial;
    /**
     * One hundred Item slots. initItems fills them on entering the title screen and on load step
     * 1, and releaseItems nulls them when leaving the title or a level, so the array is null in
     * between.
     */
    public static Item[] items;
    /**
     * Index 0..5 into itemDescriptions and the save's itemCounts. It wraps at both ends in the
     * item menu and starts at 5 each time state 40 is entered.
     */
    public int selectedItem;
    /**
     * Frames of play left. Load step 3 sets it to 2400, and drawHud takes one per frame while the
     * player is active in state 32.
     */
    public int timeLeft;
    /**
     * Candle count kept aside when the first challenge level (21) or the first brave level (24)
     * replaces it with a fixed starting amount.
     */
    public int savedHealth;
    /**
     * Mode 0, 1 or 2, copied from the mode row picked on the menu. Mode 1 uses levels from 21 and
     * mode 2 levels from 24. Only mode 0 has the timer, items and the results screen.
     */
    public static byte gameMode;
    /**
     * While true, paint shows only a "press any key" line and the next key press resumes sound and
     * clears the flag without acting on that key.
     */
    public boolean paused;
    public Menu pickMenu;
    public static byte dialogType;
    private Dialog dialog;
    /**
     * Counts frames after the death animation ends. After 20 frames the player either respawns or,
     * with no candles left, the game enters the losing state 37. drawHud also clears it when time
     * runs out.
     */
    private int frameTimer;

    /**
     * 0 while the splash waits for the sound choice, 1 while the splash animation plays.
     */
    private int introPhase;
    /**
     * Frames of splash animation shown. Past 50 the title screen opens.
     */
    private int introTicks;

    private Image titleBackground;
    private Image titleLogo;
    private Image titleText;
    /**
     * Title menu entry 0..7, wrapping. Entries other than 1 and 2 open state 12, which uses this
     * value to choose the sub-screen, its frame size and its keys.
     */
    private int menuIndex;
    private Menu menu;

    /**
     * Mode row 0..2 on the mode selection screen. It is also copied into gameMode when a mode is
     * confirmed.
     */
    private byte difficulty;
    private Pager helpPager, aboutPager;
    private Image roomNumbers, numberDigits, optionText, selectedOptionText, lockIcon, smileIcon;
    /**
     * Set when a sub-screen is closed with the right soft key. drawMainMenu then returns to the
     * title instead of starting the chosen mode.
     */
    private boolean backPending;
    /**
     * While true, the title draws the network confirmation instead of the menu, and the soft keys
     * either open webUrl and exit or dismiss the prompt.
     */
    private boolean webPrompt;
    private String webUrl = "http://portal.example/gamecms/go/game";

    private Image introImage1;
    private Image introImage2;
    /**
     * 0 shows introImage1 with introParagraphs, 1 shows introImage2 with gateParagraphs.
     */
    private int introStage;
    /**
     * Next character of the current paragraph to type. charCount is that paragraph's length.
     */
    private int charIndex;
    private int charCount;
    /**
     * Frames waited after a paragraph is fully typed. At 10 the next paragraph starts.
     */
    private int pauseTicks;
    private int paragraphIndex;
    /**
     * Characters typed so far. It is rewrapped into wrappedLines after each new character.
     */
    private StringBuffer typedText;
    private String[] introParagraphs = {
            "一个秋日的黄昏，迷雾森林中...", "一条小道出现在了杰克脚下。",
            "周围的一切是那么的安静，仿佛此地与世界隔绝一般... ",
            "水壶里已经倒不出一滴水了。看着快要燃尽的火把，杰克紧紧地握了一下。他知道目标已经不远了... ",};
    private String[] gateParagraphs = {
            "当全身的汗都干透，丝丝冰凉抚摸着杰克疲累的躯体时，杰克看到了一扇巨大的门。",
            "冷冷的月光透着叶间的缝隙照亮着周围的一切。",
            "破败的景象映入眼帘，而正前方那半开着的门隐隐透着一股阴气...似要吞掉他。",
            "杰克的浑浊的双眼闪了下光芒，他握了握拳头，抖了抖身上的灰，走进入大门。",};
    /**
     * Lines of typedText wrapped to 220 pixels, drawn from y 190 at 30-pixel spacing. Null between
     * paragraphs.
     */
    private String[] wrappedLines;

    /**
     * Loading step counter for state 21. It rises by one per frame, drives the progress bar, and
     * the level starts when it reaches 10.
     */
    private int loadProgress;
    private Image progressBar;
    /**
     * Frame counter for the blinking "press any key" line on the level banner.
     */
    private int blinkTick;

    /**
     * World position and number that drawWorld prints above that spot. The values are set outside
     * this class.
     */
    public static int displayX;
    public static int displayY;
    public static int displayValue;
    /**
     * When true, drawWorld skips the light overlay. The death sequence clears it before
     * respawning.
     */
    public static boolean cameraLocked;
    /**
     * Frames spent looking at the goal during the opening camera pan of state 51. The pan back
     * starts after 20.
     */
    private int fadeOut;
    /**
     * True until the camera has been sent back from the goal to the player in state 51.
     */
    private boolean pendingSwitch;
    /**
     * Selected entry 0..3 in the in-game options screen, wrapping.
     */
    private int settingsIndex;
    private Image optionOffIcon;
    private Image optionOnIcon;
    private Image epilogueBackground;
    /**
     * Typewriter state for the epilogue. It mirrors the intro fields: character position,
     * paragraph length, pause frames, paragraph index and typed text.
     */
    private int epilogueCharPos;
    private int epilogueLength;
    private int epiloguePauseTicks;
    private int epilogueParagraph;
    private StringBuffer epilogueTypedText;
    private String[] epilogueParagraphs = {"温暖的阳光抚摸着通往出口的通道", "让一切疲惫与寒意烟消云散。", "天...亮了。"};
    private String[] epilogueWrapped;
    private String[] itemDescriptions = {"时间粉：恢复时间", "现形沙：显示出周边八个格子的陷阱", "光芒粉：当前场景迷雾消失/只可以维持一个蜡烛"
            , "具象粉：填满陷阱", "空间粉：穿越一个格子", "标记旗：提示作用"};
    /**
     * Frame counter that makes the tutorial highlight in the item menu visible on 2 of every 4
     * frames.
     */
    private int animationFrame;
    private Image resultLabels;
    private Image resultDigits;
    private Menu resultMenu;
    /**
     * Raw counters while playing. timeScore gains one per frame of play. Entering state 41 turns
     * each of the three into a rating from 0 to 5 after copying the raw value into resultTexts.
     */
    public int timeScore;
    public int moveScore;
    public int hitScore;
    /**
     * The three raw results as text, shown next to their labels on the results screen.
     */
    private String[] resultTexts;
    /**
     * Answer to the skip-tutorial question in state 42, read by paint once the frame closes.
     */
    private boolean skipTutorial;
    /**
     * Answer to the yes/no frames of states 13 and 43 to 46. The left soft key sets true and the
     * right sets false, and paint acts on it once the frame reaches phase 2.
     */
    private boolean confirmed;
    /**
     * Wrapped to 200 pixels when the object is built, so GameScreen.font must already exist before
     * the constructor runs. Its line count sizes the state 47 frame.
     */
    private String[] challengeRules = Res.wrapText(
            "在挑战模式中没有您将无法使用道具，也不会有时间限制，但是会提供陷阱数量提示。同时绝对会有一条到达出口的活路。挑战模式总共有三关，如果全部通过可以在重新剧情模式时初始生命蜡烛增加10个。",
            GameScreen.font, 200);
    private Image challengeTitle;
    /**
     * Wrapped the same way as challengeRules, but shown over two pages of half the lines each.
     */
    private String[] braveRules = Res.wrapText(
            "在勇敢者模式中每个面对你的相邻的一排棕色板中都会有一个陷阱。勇敢者模式将不提供陷阱数量提示，道具等功能。是的，您需要通过运气才可能到达彼岸。在总共有6关的勇敢者模式中如果通过第三关，则可以在进行剧情模式时所有道具的初始数量为3个。如果通过第六关，则可以在进行剧情模式时所有道具的初始数量为10个。",
            GameScreen.font, 200);
    private Image braveTitle;
    /**
     * Page 0 or 1 of the rules text. handleRulesKey clamps it and resets it to 0 when the frame is
     * closed.
     */
    private byte ruleScrollPage;
    private Image exitBackground;

    /**
     * Shows a centred message box by switching to state 34. The current screen keeps being drawn
     * underneath, and drawToast decides by kind where to go once the box expires or the right soft
     * key is pressed.
     */
    public static void showToast(int kind, String message) {
        toastText = null;
        switch (kind) {
            case 11:
            case 13:
            case 16:
                toastText = "点击右软键";
                break;
            default:
                toastText = message;
                break;
        }

        // Restarting the tick count means a new toast always gets its full display time even if
        // another was showing.
        toastTicks = 0;
        toastKind = kind;
        if (AudioManager.state != 34) {
            toastReturnState = AudioManager.state;
        }
        AudioManager.setState(34);
    }

    /**
     * Creating the AudioManager first matters, because changeState(0) immediately asks it to load
     * the splash resources.
     */
    public GameScreen2() {
        state = new AudioManager(this);
        sound = new Sound();
        changeState(0);
    }

    /**
     * Loads and resets whatever the new screen needs, then always sets the new state number, even
     * for states such as 32 or 34 that have no case here. It does not release the previous screen;
     * that is leaveState's job.
     */
    public final void changeState(int newState) {
        switch (newState) {
            case 0:
                state.loadSplash();
                this.introTicks = 0;
                this.introPhase = 0;
                break;
            case 1:
                // Centred frame 160 by 50 for the sound question. Phase 1 starts the frame
                // opening, and paint shows the question text only once the phase reads 0.
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 50);
                SoftKey.setPhase((byte) 1);
                SoftKey.loadPanel();
                break;
            case 2:
                this.introStage = 0;
                this.charIndex = 0;
                this.paragraphIndex = 0;
                this.pauseTicks = 0;
                // Both story images load up front because the intro switches from the first to the
                // second without another state change.
                this.introImage1 = Res.loadImage("CG1");
                this.introImage2 = Res.loadImage("CG2");
                this.charCount = this.introParagraphs[0].length();
                this.typedText = new StringBuffer();
                sound.play((byte) 2);
                break;
            // Title screen. It recreates the item slots, builds the animated menu sprite near the
            // bottom, switches music from track 3 to track 1, and reloads the save so menu locks
            // and ratings reflect stored progress.
            case 11:
                menuIndex = 0;

                titleBackground = Res.loadImage("fengmian");
                titleLogo = Res.loadImage("pingshenban");
                titleText = Res.loadImage("wenzi03");
                initItems();
                menu = new Menu();
                AudioManager.initSprite(menu, (byte) 2, (byte) 0, GameScreen.designWidth / 2, 297, (byte) 1, false,
                        true);
                if (Sound.activePlayer != null) {
                    sound.stop((byte) 3);
                }
                sound.play((byte) 1);
                state.save.load();

                break;
            // Builds the resources of every menu sub-screen at once, then sizes the frame for the
            // entry chosen on the title. Entries 3, 5 and 6 (ratings, help, about) get the tall
            // 185-pixel frame, and entries 4 and 7 get a 50-pixel frame.
            case 12:
                difficulty = 0;
                helpPager = new Pager((byte) 11, "/info_help.ugt", 50, 50, 140, 150, true);
                aboutPager = new Pager((byte) 11, "/info_about.ugt", 50, 50, 140, 150, true);

                roomNumbers = Res.loadImage("fangjianshuzi");
                numberDigits = Res.loadImage("shuzi01");
                optionText = Res.loadImage("wenzi01");
                selectedOptionText = Res.loadImage("wenzi02");
                lockIcon = Res.loadImage("suo");
                smileIcon = Res.loadImage("xiaolian");
                // Entries 1 and 2 have no case because the title never opens state 12 for them: 1
                // starts the story and 2 shows the network prompt.
                switch (this.menuIndex) {
                    case 0:
                        SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 100);
                        SoftKey.setPhase((byte) 1);
                        break;
                    case 3:
                    case 5:
                    case 6:
                        SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 185);
                        SoftKey.setPhase((byte) 1);
                        break;
                    case 4:
                        SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 50);
                        SoftKey.setPhase((byte) 1);
                        break;
                    case 7:
                        SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 50);
                        SoftKey.setPhase((byte) 1);
                        break;
                }
                SoftKey.loadPanel();

                break;
            case 13:
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 200, 50);
                SoftKey.setPhase((byte) 1);
                SoftKey.loadPanel();
                break;
            // Loading starts from zero. paint advances loadProgress by one each frame and does the
            // real work in steps 1 to 4.
            case 21:
                this.loadProgress = 0;
                progressBar = Res.loadImage("jindutiao");
                break;
            case 31:
                SoftKey.setBannerPosition(GameScreen.designWidth / 2, 80);
                SoftKey.setBannerPhase((byte) 1);
                SoftKey.loadBanner();
                break;
            case 33:
                // The direction picker appears on the player and starts facing the same way as the
                // player, so confirming at once uses the current facing.
                this.pickMenu = new Menu();
                AudioManager.initSprite(this.pickMenu, (byte) 15, (byte) 0, state.player.x,
                        state.player.y, (byte) 0, false, true);

                this.pickMenu.direction = this.state.player.direction;
                this.pickMenu.setAction((byte) 0);
                break;
            case 35:
                settingsIndex = 0;
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 90);
                SoftKey.setPhase((byte) 1);
                optionOffIcon = Res.loadImage("wenzi06");
                optionOnIcon = Res.loadImage("wenzi07");
                break;
            // Plays animation 0 when a level is cleared. paint then moves on to the results or the
            // next level once the sprite stops being active.
            case 36:
                state.endingSprite = new Menu();
                AudioManager.initSprite(state.endingSprite, (byte) 21, (byte) 0, 0, 75, (byte) 1, false, true);
                state.endingSprite.setAnimation(0);
                sound.playSingle((byte) 13);
                break;
            // Plays animation 1 when no candles are left. Once it ends, story mode offers to load
            // the save and the other modes return to the title.
            case 37:
                state.endingSprite = new Menu();
                AudioManager.initSprite(state.endingSprite, (byte) 21, (byte) 0, 0, 75, (byte) 1, false, true);
                state.endingSprite.setAnimation(1);
                sound.playSingle((byte) 14);
                break;
            case 38:
                // Epilogue typewriter restarts at the first of its three paragraphs.
                this.epilogueBackground = Res.loadImage("jieweiCG");

                this.epilogueParagraph = 0;
                this.epilogueCharPos = 0;
                this.epiloguePauseTicks = 0;
                this.epilogueLength = this.epilogueParagraphs[0].length();
                this.epilogueTypedText = new StringBuffer();

                break;
            case 40:
                // The item menu always opens on the last slot, index 5.
                this.selectedItem = 5;

                break;
            // Results screen. Each raw score is shown as text and then converted to a 0..5 rating;
            // the rating sum picks the grade animation and is stored through recordRating.
            case 41:
                resultTexts = new String[3];
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 185);

                SoftKey.setPhase((byte) 1);
                resultLabels = Res.loadImage("wenzi05");
                resultDigits = Res.loadImage("fangjianshuzi");
                resultMenu = new Menu();
                AudioManager.initSprite(resultMenu, (byte) 24, (byte) 0, 155, 180, (byte) 1, false, true);
                // raw values are shown as text, then each is turned into a 0..5 rating
                timeScore /= 10;
                resultTexts[0] = String.valueOf(timeScore);
                // timeScore counted one per frame in drawHud and was divided by 10 above. For
                // example, 1530 frames give 153, shown as "153", and 153 falls in the 100..199
                // band, so the rating is 4. Below 100 rates 5 and 500 or more rates 0.
                if (timeScore < 100) {
                    timeScore = 5;
                } else {
                    if (timeScore < 200) {
                        timeScore = 4;
                    } else {
                        if (timeScore < 300) {
                            timeScore = 3;
                        } else {
                            if (timeScore < 400) {
                                timeScore = 2;
                            } else {
                                if (timeScore < 500) {
                                    timeScore = 1;
                                } else {
                                    timeScore = 0;
                                }
                            }
                        }
                    }
                }

                resultTexts[1] = String.valueOf(moveScore);
                // Fewer moves rate higher: 0 or 1 rates 5, 4 rates 3, 8 to 10 rate 1, and more
                // than 10 rate 0.
                if (moveScore <= 1) {
                    moveScore = 5;
                } else {
                    if (moveScore <= 3) {
                        moveScore = 4;
                    } else {
                        if (moveScore <= 5) {
                            moveScore = 3;
                        } else {
                            if (moveScore <= 7) {
                                moveScore = 2;
                            } else {
                                if (moveScore <= 10) {
                                    moveScore = 1;
                                } else {
                                    moveScore = 0;
                                }
                            }
                        }
                    }
                }

                resultTexts[2] = String.valueOf(hitScore);
                // Same idea with wider bands: up to 5 rates 5, 9 rates 3, and above 20 rates 0.
                if (hitScore <= 5) {
                    hitScore = 5;
                } else {
                    if (hitScore <= 8) {
                        hitScore = 4;
                    } else {
                        if (hitScore <= 12) {
                            hitScore = 3;
                        } else {
                            if (hitScore <= 15) {
                                hitScore = 2;
                            } else {
                                if (hitScore <= 20) {
                                    hitScore = 1;
                                } else {
                                    hitScore = 0;
                                }
                            }
                        }
                    }
                }

                // The sum runs 0..15 and picks one of six grade animations. For example, ratings
                // 4, 3 and 3 sum to 10, which is not 15, not above 12 and not above 10 but is
                // above 8, so animation 3 plays. Only a perfect 15 gets animation 0.
                int total = timeScore + moveScore + hitScore;
                if (total == 15) {
                    resultMenu.setAnimation(0);
                } else {
                    if (total > 12) {
                        resultMenu.setAnimation(1);
                    } else {
                        if (total > 10) {
                            resultMenu.setAnimation(2);
                        } else {
                            if (total > 8) {
                                resultMenu.setAnimation(3);
                            } else {
                                if (total > 6) {
                                    resultMenu.setAnimation(4);
                                } else {
                                    if (total <= 6) {
                                        resultMenu.setAnimation(5);
                                    }
                                }
                            }
                        }
                    }
                }

                // The stored value is the same 0..15 sum that is drawn on screen.
                state.save.recordRating(timeScore + moveScore + hitScore);
                break;
            case 42:
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 50);
                SoftKey.setPhase((byte) 1);
                break;
            case 43:
            case 44:
            case 45:
            case 46:
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 50);
                SoftKey.setPhase((byte) 1);
                break;
            case 47:
                // Frame height grows with the wrapped text: 28 pixels of margin and title plus one
                // font line per rules line.
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 220, 28 + (this.challengeRules.length) * GameScreen.fontHeight);
                SoftKey.setPhase((byte) 1);
                this.challengeTitle = Res.loadImage("youxiguize_01");
                break;
            case 48:
                // The multiplication happens before the halving, so 9 lines with a 16-pixel font
                // give 28 + 144 / 2 = 100 pixels, enough for the half page drawBraveRules shows.
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 220, 28 + (this.braveRules.length) * GameScreen.fontHeight / 2);
                SoftKey.setPhase((byte) 1);
                this.braveTitle = Res.loadImage("youxiguize_01");
                break;
            case 49:
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 50);
                SoftKey.setPhase((byte) 1);
                break;
            case 50:
                SoftKey.setFrame(GameScreen.designWidth / 2, 18, 160, 185);
                SoftKey.setPhase((byte) 1);
                helpPager = new Pager((byte) 11, "/info_help.ugt", 50, 50, 140, 150, true);
                break;
            // Opening pan: the camera heads to the goal and paint waits there before sending it
            // back to the player.
            case 51:
                AudioManager.focusCamera(state.goalSprite);
                fadeOut = 0;
                pendingSwitch = true;
                break;
            case 62:
                exitBackground = Res.loadImage("logo/exit_back");
                break;
        }
        // Setting the number last means the new screen's first paint sees the fields that were
        // just prepared.
        AudioManager.setState(newState);
    }

    /**
     * Frees what changeState built for a screen. It never changes AudioManager.state, so the
     * caller must still set the next state.
     */
    public final void leaveState(int oldState) {
        switch (oldState) {
            case 0:
                state.releaseSplash();
                break;
            case 1:
                SoftKey.resetFrame();
                SoftKey.releasePanel();
                break;
            case 2:
                // Leaving the intro by skipping or by finishing drops both images and stops its
                // music. changeState(2) resets the stage to 0 if the intro is shown again.
                introStage = 1;
                paragraphIndex = 0;
                wrappedLines = null;
                typedText = null;
                pauseTicks = 0;
                introImage1 = null;
                introImage2 = null;
                sound.stop((byte) 2);

                break;
            case 11:
                titleBackground = null;
                titleLogo = null;
                titleText = null;
                // Leaving the title releases the menu sprite and all item slots and stops the
                // title music. drawMainMenu and the restart confirmation still draw
                // titleBackground and titleLogo, so they must leave state 11 only as they exit.
                menu.release();
                releaseItems();
                sound.stop((byte) 1);

                break;
            case 12:
                helpPager.release();
                helpPager = null;
                aboutPager.release();
                aboutPager = null;
                roomNumbers = null;
                numberDigits = null;
                optionText = null;
                selectedOptionText = null;
                lockIcon = null;
                smileIcon = null;
                SoftKey.resetFrame();
                SoftKey.releasePanel();
                break;
            case 13:
                SoftKey.resetFrame();
                SoftKey.releasePanel();
                break;
            case 21:
                this.progressBar = null;
                break;
            case 31:
                SoftKey.resetBanner();
                SoftKey.releaseBanner();
                break;
            // Tears down the whole level. After this every level reference in state is null, so
            // drawWorld and drawHud must not run again until state 21 has loaded a level.
            case 32:
                SoftKey.releasePanel();
                SoftKey.releaseHud();
                SoftKey.releaseLight();
                SoftKey.releaseLightMask();
                SoftKey.releaseItemIcons();
                this.state.player.release();
                this.state.player = null;
                // Exactly eight neighbour markers are released, matching the eight that drawWorld
                // updates each frame.
                for (int i = 0; i < 8; i++) {
                    this.state.neighborMarks[i].release();
                    this.state.neighborMarks[i] = null;
                }
                this.state.neighborMarks = null;

                this.state.hintSprite.release();
                this.state.hintSprite = null;

                this.state.upperLayer.release();
                this.state.upperLayer = null;

                this.state.topLayer.release();
                this.state.topLayer = null;

                // The four grids are sparse, so empty cells are skipped before release and every
                // cell is nulled.
                for (int i = 0; i < this.state.objects.length; i++) {
                    for (int j = 0; j < this.state.objects[i].length; j++) {
                        if (this.state.objects[i][j] != null) {
                            this.state.objects[i][j].release();
                            this.state.objects[i][j] = null;
                        }
                    }
                }
                this.state.objects = null;

                for (int i = 0; i < this.state.floor.length; i++) {
                    for (int j = 0; j < this.state.floor[i].length; j++) {
                        if (this.state.floor[i][j] != null) {
                            this.state.floor[i][j].release();
                            this.state.floor[i][j] = null;
                        }
                    }
                }
                this.state.floor = null;

                for (int i = 0; i < this.state.props.length; i++) {
                    for (int j = 0; j < this.state.props[i].length; j++) {
                        if (this.state.props[i][j] != null) {
                            this.state.props[i][j].release();
                            this.state.props[i][j] = null;
                        }
                    }
                }
                this.state.props = null;

                for (int i = 0; i < this.state.traps.length; i++) {
                    for (int j = 0; j < this.state.traps[i].length; j++) {
                        if (this.state.traps[i][j] != null) {
                            this.state.traps[i][j].release();
                            this.state.traps[i][j] = null;
                        }
                    }
                }
                this.state.traps = null;

                // Level item slots were created at load step 1, so this assumes a level was fully
                // loaded before being left.
                releaseItems();

                AudioManager.map.release();
                break;
            case 33:
                pickMenu.release();
                pickMenu = null;
                break;
            case 35:

                optionOffIcon = null;
                optionOnIcon = null;
                SoftKey.resetFrame();
                break;
            case 36:
            case 37:
                state.endingSprite.release();
                state.endingSprite = null;
                break;
            case 38:
                epilogueBackground = null;
                break;
            case 40:
                break;
            case 41:
                SoftKey.resetFrame();

                resultLabels = null;
                resultDigits = null;
                // Clears the three result strings before dropping the array.
                for (int i = 0; i < 3; i++) {
                    resultTexts[i] = null;
                }
                resultTexts = null;
                resultMenu.release();
                resultMenu = null;
                break;
            case 42:
                SoftKey.resetFrame();
                break;
            case 43:
            case 44:
            case 45:
            case 46:
                SoftKey.resetFrame();
                break;
            // Both rule screens share this case, so leaving either one drops both title images.
            case 47:
            case 48:
                challengeTitle = null;
                braveTitle = null;

                SoftKey.resetFrame();
                break;
            case 49:
                SoftKey.resetFrame();
                break;
            case 50:
                SoftKey.resetFrame();
                helpPager.release();
                helpPager = null;
                break;
            case 62:
                exitBackground = null;

                break;
        }
    }

    /**
     * Replaces the array with 100 new slots each time. A previous array is not released here, so
     * leaveState must release the items before the title or a level creates them again.
     */
    private static void initItems() {
        items = new Item[100];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
        }
    }

    /**
     * Expects items to hold the slots made by initItems. It also drops Item.cache, which is shared
     * by every Item.
     */
    private static void releaseItems() {
        for (int i = 0; i < items.length; i++) {
            items[i].release();
            items[i] = null;
        }
        Item.cache = null;
        items = null;
    }

    /**
     * Called once per frame. Drawing and game progress are interleaved: timers, typewriters,
     * sprite updates and the world update all advance only here, and many states switch to the
     * next screen from inside this method.
     */
    public final void paint(Graphics g) {
        // Clears the whole design area to black, so every screen starts from an empty background.
        TileMap.fillRect(g, 0, 0, GameScreen.designWidth, GameScreen.designHeight, 0);
        // While paused nothing else is drawn, and because the world is not drawn, it is not
        // updated either.
        if (this.paused) {
            TileMap.drawText(g, "按任意键继续", GameScreen.designWidth >> 1, GameScreen.designHeight >> 1, 16776960, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }

        switch (AudioManager.state) {
            case 0:
                // Phase 0 shows the static splash while the sound question waits for a key. Phase
                // 1 plays the splash animation.
                switch (this.introPhase) {
                    case 0:
                        TileMap.drawImage(g, this.state.splashBackground, 0, 0);
                        TileMap.drawImage(g, this.state.splashLogo, GameScreen.designWidth - this.state.splashLogo.getWidth() >> 1,
                                GameScreen.designHeight >> 1);
                        TileMap.drawImage(g, this.state.splashBar, 0, GameScreen.designHeight - 61);
                        break;
                    case 1:
                        this.introTicks++;
                        this.state.splashAnim.paint(g);
                        // Steps the animation until its last frame and then holds that frame until
                        // the 50-tick timeout opens the title.
                        if (this.state.splashAnim.getFrame() < this.state.splashAnim.getFrameCount() - 1) {
                            this.state.splashAnim.nextFrame();
                        }
                        if (this.introTicks > 50) {
                            // The splash is not left here. drawTitle calls leaveState(0) on every
                            // frame it draws, and that releases the splash resources.
                            changeState(11);
                        }
                        break;
                }
                return;
            case 1:
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "是否开启声音", GameScreen.designWidth / 2,
                            65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 2);
                // Phase 2 means the frame has closed after a key set phase 3. The sound choice is
                // already stored, so the title opens.
                if (SoftKey.getPhase() == 2) {
                    leaveState(1);
                    changeState(11);
                }
                break;

            case 2:
                drawIntro(g);
                break;
            case 11:
                drawTitle(g);
                break;
            case 12:
                drawMainMenu(g);
                break;
            case 13:
                TileMap.drawImage(g, this.titleBackground, 0, 0);
                TileMap.drawImage(g, this.titleLogo, GameScreen.designWidth / 2 - 72, 45);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "重新开始会删除已有记录", GameScreen.designWidth / 2,
                            65 - GameScreen.fontHeight, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    TileMap.drawOutlinedText(g, "是否重新开始", GameScreen.designWidth / 2,
                            65, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                // Confirmed restart: the old save is reset, but rewards from brave mode are
                // written back as starting item counts. The 10-count check runs after the 3-count
                // one, so clearing the whole mode overrides the third-stage reward. The new save
                // is stored before the intro plays.
                if (SoftKey.getPhase() == 2) {
                    if (this.confirmed) {
                        leaveState(13);
                        leaveState(11);
                        this.state.save.reset();
                        System.out.println("33>>" + this.state.save.challengeCleared);
                        if (this.state.save.braveThirdCleared) {
                            for (int i = 0; i < 6; i++) {
                                this.state.save.itemCounts[i] = 3;
                            }
                        }
                        if (this.state.save.braveCleared) {
                            for (int i = 0; i < 6; i++) {
                                this.state.save.itemCounts[i] = 10;
                            }
                        }

                        this.state.save.save();
                        changeState(2);
                    } else {
                        // Declining returns straight to the title number. The title resources are
                        // still loaded because state 11 was never left.
                        leaveState(13);
                        AudioManager.setState(11);
                    }
                }

                break;
            case 21:
                // the level is loaded in steps across several frames
                this.loadProgress++;
                // Only steps 1 to 4 do work. Steps 5 to 9 just grow the bar, so the bar keeps
                // moving for a few frames after loading is done.
                switch (this.loadProgress) {
                    case 1:
                        initItems();

                        SoftKey.loadPanel();
                        SoftKey.loadHud();
                        SoftKey.loadItemIcons();
                        break;
                    case 2:
                        SoftKey.loadLight();
                        tutorial = new ScriptPlayer(state);
                        tutorial.setActive(false);

                        state.loadLevel();
                        // Starting the first challenge level sets the candles to 5, and starting
                        // the first brave level sets them to 3. The previous count goes into
                        // savedHealth.
                        switch (gameMode) {
                            case 0:
                                break;
                            case 1:
                                if (state.save.challengeLevel == 21) {
                                    savedHealth = state.save.candles;
                                    state.save.candles = 5;
                                }
                                break;
                            case 2:
                                if (state.save.braveLevel == 24) {
                                    savedHealth = state.save.candles;
                                    state.save.candles = 3;
                                }
                                break;

                        }
                        // Light style depends on the level: levels 8 to 12 use type 1, levels 13
                        // to 19 use type 2, and every other level uses type 0.
                        switch (AudioManager.level) {
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                SoftKey.setLightType((byte) 1);
                                break;
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                                SoftKey.setLightType((byte) 2);
                                break;
                            default:
                                SoftKey.setLightType((byte) 0);
                                break;
                        }
                        break;
                    case 3:
                        // 60 * 40 = 2400 frames of play time for the level.
                        timeLeft = 60 * 40;
                        Res.loadImage("shuzi01");
                        break;
                    case 4:
                        // Only slot 16 of the 100 item slots is loaded at this step.
                        items[16].load(16);
                        break;
                }

                TileMap.drawImageClip(g, this.progressBar, GameScreen.designWidth / 2 - 84, 15, 0, 0, 169, 125);
                TileMap.drawImageClip(g, this.progressBar, GameScreen.designWidth / 2 - 35, 180, 0, 125, 70, 13);
                TileMap.fillRect(g, 30, 240, 180, 18, 6913892);
                TileMap.fillRect(g, 29, 241, 182, 16, 6913892);
                TileMap.fillRect(g, 31, 241, 178, 16, 0);
                TileMap.fillRect(g, 30, 242, 180, 14, 0);
                // The bar fills 176 pixels over ten steps, so at step 5 it is 176 * 5 / 10 = 88
                // pixels wide.
                TileMap.fillRect(g, 32, 243, (176 * this.loadProgress) / 10, 12, 10123087);
                // Once step 10 is drawn, the loader leaves and routes by mode. The first challenge
                // level (21) and the first brave level (24) show their rules frame before the
                // level banner, and all other levels go straight to the banner. loadProgress is
                // left at 9 and is reset by the next changeState(21).
                if (loadProgress >= 10) {
                    leaveState(21);
                    switch (gameMode) {
                        case 0:
                            changeState(31);
                            break;
                        case 1:
                            if (AudioManager.level == 21) {
                                changeState(47);
                            } else {
                                changeState(31);
                            }
                            break;
                        case 2:
                            if (AudioManager.level == 24) {
                                changeState(48);
                            } else {
                                changeState(31);
                            }
                            break;
                    }
                    this.loadProgress = 9;
                }

                break;
            case 31:
                drawWorld(g);
                SoftKey.paintBanner(g);
                switch (gameMode) {
                    case 0:
                        // The banner numbers levels within each mode, so challenge level 21 and
                        // brave level 24 both show as 1.
                        SoftKey.paintLevelTitle(g, AudioManager.level);
                        break;
                    case 1:
                        SoftKey.paintLevelTitle(g, AudioManager.level - 20);
                        break;
                    case 2:
                        SoftKey.paintLevelTitle(g, AudioManager.level - 23);
                        break;
                }

                if (SoftKey.getBannerPhase() == 0) {
                    // The prompt is drawn on 3 of every 6 frames while the banner is fully open.
                    switch (this.blinkTick % 6) {
                        case 0:
                        case 1:
                        case 2:
                            TileMap.drawOutlinedText(g, "按任意键继续", GameScreen.designWidth / 2,
                                    GameScreen.designHeight - 70, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            break;
                    }
                    this.blinkTick++;
                }

                if (SoftKey.getBannerPhase() == 2) {
                    switch (gameMode) {
                        case 0:
                            leaveState(31);

                            // Story levels below 8 begin with the camera pan to the goal (state
                            // 51). Later levels and the other modes start play at once.
                            if (AudioManager.level < 8) {
                                changeState(51);
                            } else {
                                changeState(32);
                            }
                            break;
                        case 1:
                            leaveState(31);
                            changeState(32);
                            break;
                        case 2:
                            leaveState(31);

                            changeState(32);
                            break;
                    }
                }

                break;
            case 32:
                drawWorld(g);
                // Action 31 is the one drawToast sets when time runs out. While the player is in
                // it, the HUD is hidden.
                if (this.state.player.action != 31) {
                    drawHud(g);
                }

                // Once the death sequence reaches stage 1 and the player's first part has finished
                // animating, 20 more frames pass. Then, if taking one candle would go below zero,
                // the losing state opens; otherwise the player respawns on the start cell.
                if (this.state.player.action == 31 && AudioManager.deathStage == 1) {

                    if (!this.state.player.parts[0].isActive()) {
                        this.frameTimer++;
                        if (this.frameTimer > 20) {
                            this.frameTimer = 0;

                            if (this.state.save.candles - 1 < 0) {
                                changeState(37);
                            } else {
                                cameraLocked = false;

                                AudioManager.respawn(this.state.player.startCol, this.state.player.startRow);
                            }
                        }
                    }
                }
                break;

            case 33:
                drawWorld(g);
                this.pickMenu.update();
                this.pickMenu.animate();
                this.pickMenu.paint(g);
                break;
            case 34:
                // The toast is drawn over the screen it interrupted. Only the title, the menu and
                // the in-level screens have a case here, and the world screens also get the HUD,
                // so play time keeps counting under a toast raised from state 32.
                switch (toastReturnState) {
                    case 11:
                        drawTitle(g);
                        drawToast(g);
                        break;

                    case 12:
                        drawMainMenu(g);
                        drawToast(g);
                        break;

                    case 32:
                    case 33:
                    case 40:
                        drawWorld(g);
                        drawHud(g);

                        drawToast(g);
                        break;
                }
                break;
            case 35:
                drawWorld(g);
                drawOptions(g);
                break;
            case 36:
            case 37:
                drawWorld(g);
                state.endingSprite.update();
                state.endingSprite.animate();
                state.endingSprite.paint(g);
                // Both end animations branch when their sprite stops being active. Clearing a
                // story level opens the results, while the other modes load the next level
                // directly. Losing in story mode offers to load the save, while the other modes
                // tear the level down and return to the title.
                if (!state.endingSprite.isActive()) {
                    switch (AudioManager.state) {
                        case 36:
                            leaveState(36);
                            if (gameMode == 0) {
                                changeState(41);
                            } else {
                                state.nextLevel();
                            }

                            break;
                        case 37:
                            leaveState(37);
                            if (gameMode == 0) {
                                changeState(44);
                            } else {
                                // The level must be torn down before the title is entered, because
                                // the title does not release level data.
                                leaveState(32);
                                changeState(11);
                            }

                    }
                }
                break;
            case 38:
                drawEpilogue(g);
                break;
            case 40:
                drawWorld(g);

                drawItemRules(g);
                break;
            case 41:

                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawImageClip(g, this.resultLabels, 60, 65, 0, 0, 60, 15);
                    TileMap.drawOutlinedText(g, this.resultTexts[0] + "秒", 159,
                            64 + 9 - GameScreen.fontHeight / 2, 4092513, 14201221, Graphics.TOP | Graphics.HCENTER);

                    TileMap.drawImageClip(g, this.resultLabels, 60, 85, 0, 15, 60, 15);
                    TileMap.drawOutlinedText(g, this.resultTexts[1] + "个", 159,
                            84 + 9 - GameScreen.fontHeight / 2, 4092513, 14201221, Graphics.TOP | Graphics.HCENTER);

                    TileMap.drawImageClip(g, this.resultLabels, 60, 105, 60, 0, 60, 15);
                    TileMap.drawOutlinedText(g, this.resultTexts[2] + "个", 159,
                            104 + 9 - GameScreen.fontHeight / 2, 4092513, 14201221, Graphics.TOP | Graphics.HCENTER);

                    TileMap.drawImageClip(g, this.resultLabels, 87, 125, 120, 15, 33, 15);
                    TileMap.drawNumber(g, this.resultDigits,
                            timeScore + moveScore + hitScore, 150, 125, 10, 15, 0, false, 0);

                    TileMap.drawImageClip(g, this.resultLabels, 87, 145, 120, 0, 33, 15);

                    // The grade animation chosen from the rating sum in changeState(41) plays
                    // inside the frame.
                    resultMenu.update();
                    resultMenu.animate();
                    resultMenu.paint(g);

                    TileMap.drawImageClip(g, this.resultLabels, 60, 200, 60, 15, 60, 15);
                    // The last row shows the save's room value with the same digit image.
                    TileMap.drawNumber(g, this.resultDigits,
                            this.state.save.room, 150, 200, 10, 15, 0, false, 0);

                    SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                }
                // Closing the results advances to the next level. leaveState(41) releases the
                // results resources first.
                if (SoftKey.getPhase() == 2) {
                    leaveState(41);
                    this.state.nextLevel();
                }

                break;
            case 42:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "是否跳过教程", GameScreen.designWidth / 2,
                            65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 2);
                if (SoftKey.getPhase() == 2) {
                    // Skipping on level 1 gives 20 candles if challenge mode was cleared and 10
                    // otherwise. On levels 1 and 2 it opens the floor tiles the tutorial would
                    // have opened, then resumes play with the tutorial off.
                    if (skipTutorial) {
                        leaveState(42);
                        switch (AudioManager.level) {

                            case 1:
                                if (state.save.challengeCleared) {
                                    state.save.candles = 20;
                                } else {
                                    state.save.candles = 10;
                                }
                                System.out.println("44>>" + state.save.challengeCleared);
                                // open the tiles the tutorial would have revealed
                                state.floor[4][10].tileState = 1;
                                state.floor[4][10].action = 0;
                                state.floor[5][10].tileState = 1;
                                state.floor[5][10].action = 0;
                                break;
                            case 2:
                                state.floor[6][5].tileState = 1;
                                state.floor[6][5].action = 0;
                                state.floor[5][6].tileState = 1;
                                state.floor[5][6].action = 0;
                                state.floor[6][6].tileState = 1;
                                state.floor[6][6].action = 0;
                                break;
                        }
                        AudioManager.setState(32);
                        tutorial.setActive(false);
                    } else {

                        // Taking the tutorial on level 1 starts with 10 candles if challenge mode
                        // was cleared and 0 otherwise. The tutorial script is then advanced with
                        // play resumed.
                        switch (AudioManager.level) {
                            case 1:
                                if (state.save.challengeCleared) {
                                    state.save.candles = 10;
                                } else {
                                    state.save.candles = 0;
                                }
                                break;

                        }
                        leaveState(42);
                        AudioManager.setState(32);
                        tutorial.advance();
                    }
                }

                break;
            case 43:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "是否到达下一关",
                            GameScreen.designWidth / 2, 65 - GameScreen.fontHeight,
                            0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    TileMap.drawOutlinedText(g, "游戏将自动存档", GameScreen.designWidth / 2,
                            65, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                // Confirming plays the level-cleared animation. Declining resumes play without
                // touching the level.
                if (SoftKey.getPhase() == 2) {
                    if (this.confirmed) {
                        changeState(36);
                    } else {
                        AudioManager.setState(32);
                    }

                }
                break;
            case 44:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "是否读取存档", GameScreen.designWidth / 2,
                            65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                // Loading the save tears down the level and reloads it through the loader.
                // Declining goes to the title.
                if (SoftKey.getPhase() == 2) {
                    if (this.confirmed) {
                        leaveState(32);
                        changeState(21);
                    } else {
                        changeState(11);
                    }
                }
                break;
            case 45:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "是否保存游戏", GameScreen.designWidth / 2,
                            65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                // The save is written before the level is reloaded through state 21. Declining
                // just closes the frame and resumes play.
                if (SoftKey.getPhase() == 2) {
                    if (this.confirmed) {
                        this.state.save.save();
                        leaveState(45);
                        changeState(21);
                    } else {
                        leaveState(45);
                        AudioManager.setState(32);
                    }
                }
                break;
            case 46:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    TileMap.drawOutlinedText(g, "是否返回主界面", GameScreen.designWidth / 2,
                            65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                if (SoftKey.getPhase() == 2) {
                    // Returning to the title must tear down the level, because the title never
                    // frees it.
                    if (this.confirmed) {

                        leaveState(46);
                        leaveState(32);
                        changeState(11);
                    } else {
                        leaveState(46);
                        AudioManager.setState(32);
                    }
                }
                break;
            case 47:
                drawWorld(g);
                drawChallengeRules(g);
                break;
            case 48:
                drawWorld(g);
                drawBraveRules(g);
                break;
            case 49:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    if (sound.enabled) {
                        TileMap.drawOutlinedText(g, "声音：开", GameScreen.designWidth / 2,
                                65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        TileMap.drawOutlinedText(g, "声音：关", GameScreen.designWidth / 2,
                                65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                // The left soft key here uses label 6, and in handleKey that key toggles sound
                // instead of closing the frame.
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 6);
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                if (SoftKey.getPhase() == 2) {
                    leaveState(49);
                    changeState(35);
                }
                break;
            case 50:
                drawWorld(g);
                SoftKey.paintFrame(g);
                if (SoftKey.getPhase() == 0) {
                    this.helpPager.paint(g);
                    TileMap.drawOutlinedText(g,
                            "<" + (this.helpPager.getPage() + 1) + "/" + this.helpPager.getPageCount() + ">",
                            GameScreen.designWidth / 2, 215 - GameScreen.fontHeight / 2, 16316640, 2691585,
                            Graphics.TOP | Graphics.HCENTER);
                }
                SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                if (SoftKey.getPhase() == 2) {
                    leaveState(50);
                    AudioManager.setState(32);
                }
                break;
            case 51:
                drawWorld(g);
                // wait until the camera has reached the goal, then pan back to the player
                if (AudioManager.cameraX == AudioManager.cameraTargetX &&
                        AudioManager.cameraY == AudioManager.cameraTargetY) {
                    // The camera waits at the goal for 21 frames and is then sent to the player.
                    // When it arrives there with pendingSwitch cleared, camera mode 1 is set and
                    // play begins.
                    if (this.pendingSwitch) {
                        if (this.fadeOut > 20) {
                            AudioManager.focusCamera(this.state.player);


                            pendingSwitch = false;
                        } else {
                            this.fadeOut++;
                        }
                    } else {
                        AudioManager.setCameraMode((byte) 1);
                        AudioManager.setState(32);
                    }
                }
                break;
            case 61:
                drawWorld(g);
                dialog.paint(g);
                break;
            // Exit screen with two soft keys. handleKey either opens webUrl and exits, or exits
            // directly.
            case 62:
                g.setColor(16503920);
                TileMap.drawImage(g, this.exitBackground, 0, 0);

                TileMap.drawOutlinedText(g, "更多精彩游戏", GameScreen.canvasWidth / 2, GameScreen.designHeight / 2 - GameScreen.fontHeight, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);
                TileMap.drawOutlinedText(g, "尽在游戏频道", GameScreen.canvasWidth / 2, GameScreen.designHeight / 2, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);
                TileMap.drawOutlinedText(g, "wap.games.example", GameScreen.canvasWidth / 2, GameScreen.designHeight / 2 + GameScreen.fontHeight, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);

                TileMap.drawOutlinedText(g, "确定", 30, GameScreen.designHeight - 30, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);
                TileMap.drawOutlinedText(g, "退出", GameScreen.designWidth - 30, GameScreen.designHeight - 30, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);

                break;
        }
    }

    /**
     * Title screen, also drawn under toasts raised from it. It calls leaveState(0) on every frame,
     * so splash resources are dropped however the title was reached.
     */
    private void drawTitle(Graphics g) {
        leaveState(0);
        if (!this.webPrompt) {
            TileMap.drawImage(g, this.titleBackground, 0, 0);
            TileMap.drawImage(g, this.titleLogo, 3, 10);
            // The title strip holds one 16-pixel row per menu entry, so entry 3 is clipped from y
            // 48.
            TileMap.drawImageClip(g, this.titleText, GameScreen.designWidth / 2 - 34, 275, 0, 16 * this.menuIndex, 69, 16);
            this.menu.animate();
            this.menu.update();
            this.menu.paint(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.designWidth, GameScreen.designHeight);

            TileMap.drawOutlinedText(g, "确定", 30, GameScreen.designHeight - 30, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);
            TileMap.drawOutlinedText(g, "返回", GameScreen.designWidth - 30, GameScreen.designHeight - 30, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);

            TileMap.drawOutlinedText(g, "是否确定访问网络", GameScreen.canvasWidth / 2, GameScreen.designHeight / 2 - GameScreen.fontHeight, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);
            TileMap.drawOutlinedText(g, "并退出游戏？", GameScreen.canvasWidth / 2, GameScreen.designHeight / 2, 15856442, 8599592, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Draws state 12, which serves every title sub-screen chosen by menuIndex: mode choice,
     * ratings, sound, help, about and exit. It draws only while the frame is open, and it starts
     * the chosen mode once the frame has closed.
     */
    private void drawMainMenu(Graphics g) {
        TileMap.drawImage(g, this.titleBackground, 0, 0);
        TileMap.drawImage(g, this.titleLogo, GameScreen.designWidth / 2 - 72, 45);
        SoftKey.paintFrame(g);
        if (SoftKey.getPhase() == 0) {
            switch (this.menuIndex) {
                case 0:
                    int i;
                    // Maps a screen row to its row in the text strips: row 0 uses strip row 2, row
                    // 1 uses strip row 0, and row 2 uses strip row 1. So a selected row 1 is
                    // clipped from y 18 * 0 = 0 of the highlighted strip.
                    int[] selIndex = {2, 0, 1};


                    i = 0;
                    while (i < 3) {
                        if (this.difficulty == i) {
                            // The selected row uses the 18-pixel highlighted strip, and other rows
                            // use the 16-pixel plain strip one pixel lower. A locked mode keeps
                            // its text but also shows the lock icon to its left.
                            if (this.state.save.modeUnlocked[i]) {
                                TileMap.drawImageClip(g, this.selectedOptionText, 87, 57 + i * 30, 0,
                                        18 * selIndex[i], 87, 18);
                            } else {
                                TileMap.drawImageClip(g, this.selectedOptionText, 87, 57 + i * 30, 0,
                                        18 * selIndex[i], 87, 18);
                                TileMap.drawImage(g, this.lockIcon, 63, 58 + i * 30);
                            }
                        } else {
                            if (this.state.save.modeUnlocked[i]) {
                                TileMap.drawImageClip(g, this.optionText, 88, 58 + i * 30, 0,
                                        16 * selIndex[i], 87, 16);
                            } else {
                                TileMap.drawImageClip(g, this.optionText, 88, 58 + i * 30, 0,
                                        16 * selIndex[i], 85, 16);
                                TileMap.drawImage(g, this.lockIcon, 63, 58 + i * 30);
                            }
                        }
                        i++;
                    }
                    // Cleared modes get a smile next to their row: row 1 at y 58 + 30 = 88, and
                    // row 2 at y 88 + 30 = 118.
                    if (this.state.save.challengeCleared) {
                        TileMap.drawImage(g, this.smileIcon, 63, 88);
                    }
                    if (this.state.save.braveCleared) {
                        TileMap.drawImage(g, this.smileIcon, 63, 118);
                    }

                    SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                    SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                    break;
                case 3:
                    TileMap.drawImageClip(g, this.titleText,
                            GameScreen.designWidth / 2 - 34, 58, 0, 48, 69, 16);
                    // Five room lines, 25 pixels apart, each showing the room number and the
                    // stored rating for that room.
                    for (i = 0; i < 5; i++) {
                        TileMap.drawNumber(g, this.roomNumbers, i + 1, 57, 97 + i * 25, 10, 15, 0, false, 0);
                        TileMap.drawNumber(g, this.numberDigits, this.state.save.roomRatings[i], 135,
                                97 + i * 25 + 7 - 4, 8, 9, 0, false, 1);
                    }
                    SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                    break;

                case 4:
                    if (SoftKey.getPhase() == 0) {
                        if (sound.enabled) {
                            TileMap.drawOutlinedText(g, "声音：开", GameScreen.designWidth / 2,
                                    65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            TileMap.drawOutlinedText(g, "声音：关", GameScreen.designWidth / 2,
                                    65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    SoftKey.paintSoftKey(g, (byte) 0, (byte) 6);
                    SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                    break;
                case 5:
                    this.helpPager.paint(g);
                    TileMap.drawOutlinedText(g,
                            "<" + (this.helpPager.getPage() + 1) + "/" + this.helpPager.getPageCount() + ">",
                            GameScreen.designWidth / 2, 215 - GameScreen.fontHeight / 2, 16316640, 2691585, Graphics.TOP | Graphics.HCENTER);
                    SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                    break;
                case 6:
                    this.aboutPager.paint(g);
                    // The about page counter is drawn only when there is more than one page, while
                    // help always shows its counter.
                    if (this.aboutPager.getPageCount() > 1) {
                        TileMap.drawOutlinedText(g,
                                "<" + (this.aboutPager.getPage() + 1) + "/" + this.aboutPager.getPageCount() + ">",
                                GameScreen.designWidth / 2, 215 - GameScreen.fontHeight / 2, 16316640, 2691585, Graphics.TOP | Graphics.HCENTER);
                    }

                    SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                    break;
                case 7:
                    SoftKey.paintFrame(g);
                    if (SoftKey.getPhase() == 0) {
                        TileMap.drawOutlinedText(g, "是否退出游戏", GameScreen.designWidth / 2,
                                65 - GameScreen.fontHeight / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    }

                    SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
                    SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
                    break;
            }
        }
        // Phase 2 means the frame closed. A back request returns to the title number, whose
        // resources are still loaded. Otherwise the mode in difficulty starts.
        if (SoftKey.getPhase() == 2) {
            if (this.backPending) {
                AudioManager.setState(11);
                return;
            }
            // A story with no started flag begins fresh with the same reset and brave rewards as a
            // confirmed restart. A started story first asks for confirmation in state 13.
            switch (this.difficulty) {
                case 0:
                    if (!this.state.save.storyStarted) {
                        leaveState(11);
                        leaveState(12);
                        this.state.save.reset();
                        System.out.println("22>>" + this.state.save.challengeCleared);
                        if (this.state.save.braveThirdCleared) {
                            for (int i = 0; i < 6; i++) {
                                this.state.save.itemCounts[i] = 3;
                            }
                        }
                        if (this.state.save.braveCleared) {
                            for (int i = 0; i < 6; i++) {
                                this.state.save.itemCounts[i] = 10;
                            }
                        }

                        this.state.save.save();
                        changeState(2);
                    } else {
                        leaveState(12);
                        changeState(13);
                    }

                    break;
                case 1:
                    leaveState(11);
                    leaveState(12);
                    // Challenge mode always restarts from level 21 and brave mode from level 24
                    // when entered from the menu.
                    state.save.challengeLevel = 21;
                    changeState(21);
                    break;
                case 2:
                    leaveState(11);
                    leaveState(12);
                    state.save.braveLevel = 24;
                    changeState(21);
                    break;
            }
        }
    }

    /**
     * Typewriter intro. Each frame adds one character of the current paragraph and rewraps it.
     * After a paragraph is complete the text stays for 10 more frames, and after the fourth
     * paragraph of each stage the next stage or the loader begins.
     */
    private void drawIntro(Graphics g) {
        switch (this.introStage) {
            case 0:
                TileMap.drawImage(g, this.introImage1, 0, 15);
                if (this.wrappedLines != null) {
                    for (int i = 0; i < this.wrappedLines.length; i++) {
                        TileMap.drawShadowText(g, this.wrappedLines[i], 10, 190 + i * 30, 1, 1,
                                16250814,
                                4204568, Graphics.TOP | Graphics.LEFT);
                    }
                }

                // type the paragraph one character per frame
                if (this.charIndex < this.charCount) {
                    this.typedText.append(this.introParagraphs[this.paragraphIndex].charAt(this.charIndex));
                    this.wrappedLines = Res.wrapText(String.valueOf(this.typedText), GameScreen.font, 220);
                    this.charIndex++;
                } else {
                    if (this.pauseTicks < 10) {
                        this.pauseTicks++;
                    } else {

                        // Both stages assume four paragraphs (indices 0 to 3). Adding or removing
                        // paragraphs in either array needs this limit changed too.
                        if (this.paragraphIndex + 1 <= 3) {
                            this.paragraphIndex++;
                            this.wrappedLines = null;
                            this.charCount = this.introParagraphs[this.paragraphIndex].length();
                            this.charIndex = 0;
                            this.typedText = new StringBuffer();
                            this.pauseTicks = 0;
                        } else {
                            // The gate paragraphs start with the second image. The typed text and
                            // wrapped lines are cleared so no first-stage text remains.
                            this.introStage = 1;
                            this.paragraphIndex = 0;
                            this.wrappedLines = null;
                            this.charCount = this.gateParagraphs[this.paragraphIndex].length();
                            this.charIndex = 0;
                            this.typedText = new StringBuffer();
                            this.pauseTicks = 0;
                        }
                    }
                }
                break;
            case 1:
                TileMap.drawImage(g, this.introImage2, 0, 15);
                if (this.wrappedLines != null) {
                    for (int i = 0; i < this.wrappedLines.length; i++) {
                        TileMap.drawShadowText(g, this.wrappedLines[i], 10, 190 + i * 30, 1, 1,
                                16250814,
                                4204568, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (this.charIndex < this.charCount) {
                    this.typedText.append(this.gateParagraphs[this.paragraphIndex].charAt(this.charIndex));
                    this.wrappedLines = Res.wrapText(String.valueOf(this.typedText), GameScreen.font, 220);
                    this.charIndex++;
                } else {
                    if (this.pauseTicks < 10) {
                        this.pauseTicks++;
                    } else {

                        if (this.paragraphIndex + 1 <= 3) {
                            this.paragraphIndex++;
                            this.wrappedLines = null;
                            this.charCount = this.gateParagraphs[this.paragraphIndex].length();
                            this.charIndex = 0;
                            this.typedText = new StringBuffer();
                            this.pauseTicks = 0;
                        } else {
                            // Reaching the end marks the story as started and saves, so the next
                            // visit offers a skip and the title starts play without the intro.
                            leaveState(2);
                            this.state.save.storyStarted = true;
                            this.state.save.save();
                            changeState(21);
                        }
                    }
                }
                break;
        }
        // The skip label appears only once the story has been seen before, which matches the
        // right-soft-key check in handleKey.
        if (this.state.save.storyStarted) {
            TileMap.drawOutlinedText(g, "跳过", GameScreen.designWidth - 2,
                    GameScreen.designHeight - GameScreen.fontHeight - 2, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws the level and advances it by one frame, since every sprite's update and animate run
     * here and updateWorld runs at the end. Any state that calls this keeps the world moving.
     * Layer order: map, floor, traps, props, goal, the number label, light, neighbour markers,
     * player, upper and top layers, and objects.
     */
    private void drawWorld(Graphics g) {
        int k, h, i;
        AudioManager.map.paint(g);

        for (k = 0; k < AudioManager.map.getColumns(); k++) {
            for (h = 0; h < AudioManager.map.getRows(); h++) {
                if (this.state.floor[k][h] != null) {
                    this.state.floor[k][h].update();
                    this.state.floor[k][h].animate();
                    this.state.floor[k][h].paint(g);
                }
            }
        }


        for (k = 0; k < AudioManager.map.getColumns(); k++) {
            for (h = 0; h < AudioManager.map.getRows(); h++) {
                if (this.state.traps[k][h] != null) {
                    this.state.traps[k][h].update();
                    this.state.traps[k][h].animate();
                    this.state.traps[k][h].paint(g);
                }
            }
        }

        for (k = 0; k < AudioManager.map.getColumns(); k++) {
            for (h = 0; h < AudioManager.map.getRows(); h++) {
                if (this.state.props[k][h] != null) {
                    this.state.props[k][h].update();
                    this.state.props[k][h].animate();
                    this.state.props[k][h].paint(g);
                }
            }
        }
        this.state.goalSprite.update();
        this.state.goalSprite.animate();
        this.state.goalSprite.paint(g);

        // The number label shows only when the mode row is 0 or the title entry is 1, the values
        // used when a story game starts.
        if (this.difficulty == 0 || this.menuIndex == 1) {
            TileMap.drawOutlinedText(g, String.valueOf(displayValue), AudioManager.toScreenX(displayX),
                    AudioManager.toScreenY(displayY) - GameScreen.fontHeight / 2, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
        }

        if (!cameraLocked) {
            // With neither the player nor its first part active, the light centres on the screen.
            // Otherwise it follows the player's screen position and gets the flag set to true.
            if (!this.state.player.isActive() && !this.state.player.parts[0].isActive()) {
                SoftKey.paintLight(g, GameScreen.designWidth / 2, GameScreen.designHeight / 2, false);
            } else {
                SoftKey.paintLight(g, AudioManager.toScreenX(this.state.player.x),
                        AudioManager.toScreenY(this.state.player.y), true);
            }
        }

        for (k = 0; k < 8; k++) {
            this.state.neighborMarks[k].update();
            this.state.neighborMarks[k].animate();
            this.state.neighborMarks[k].paint(g);
        }

        this.state.player.update();
        this.state.player.animate();
        // Horizontal centre used to test which objects overlap the player. For example, with the
        // player at x 64 the centre is 80, so an object at x 70 is 10 pixels away and counts as
        // close.
        int playerCenterX = this.state.player.x + 16;

        // kind 22 objects standing below the player and close to it are drawn after the player
        for (k = 0; k < AudioManager.map.getColumns(); k++) {
            for (i = 0; i < AudioManager.map.getRows(); i++) {
                if (this.state.objects[k][i] != null) {
                    // Only kind 22 has a case in this pass. Other kinds are left for the pass
                    // after the player.
                    switch (this.state.objects[k][i].kind) {
                        case 22:
                            int abs = Math.abs(playerCenterX - this.state.objects[k][i].x);
                            // A kind-22 object at least 16 pixels lower than the player and within
                            // 16 pixels of its centre is skipped here and drawn after the player,
                            // so it covers the player.
                            if (this.state.objects[k][i].y >= this.state.player.y + 16 && abs <= 16) {
                                break;
                            }
                            this.state.objects[k][i].update();
                            this.state.objects[k][i].animate();
                            this.state.objects[k][i].paint(g);
                            break;
                    }

                }
            }
        }
        this.state.player.paint(g);

        this.state.upperLayer.update();
        this.state.upperLayer.animate();
        this.state.upperLayer.paint(g);
        this.state.topLayer.update();
        this.state.topLayer.animate();
        this.state.topLayer.paint(g);

        for (k = 0; k < AudioManager.map.getColumns(); k++) {
            for (i = 0; i < AudioManager.map.getRows(); i++) {
                if (this.state.objects[k][i] != null) {
                    // This pass draws every non-22 object, plus the kind-22 objects the first pass
                    // skipped, so each object is updated exactly once per frame.
                    switch (this.state.objects[k][i].kind) {
                        case 22:
                            int abs = Math.abs(playerCenterX - this.state.objects[k][i].x);
                            // Kind-22 objects that are higher than player.y + 16 or more than 16
                            // pixels away were already drawn before the player.
                            if (this.state.objects[k][i].y < this.state.player.y + 16 || abs > 16) {
                                continue;
                            }
                    }


                    this.state.objects[k][i].update();
                    this.state.objects[k][i].animate();
                    this.state.objects[k][i].paint(g);
                }
            }
        }

        // World logic runs after drawing. The tutorial script advances only during normal play in
        // state 32, not under toasts or menus.
        this.state.updateWorld();
        if (this.tutorial.isActive()) {
            if (AudioManager.state == 32) {
                this.tutorial.update();
            }
        }
    }

    /**
     * Draws candles, soft keys, the timer and the current item, and counts down time in story
     * mode. Both the countdown and timeScore advance only on frames where state 32 is active and
     * the player is active.
     */
    private void drawHud(Graphics g) {
        SoftKey.paintCandles(g, this.state.save.candles);
        if (!this.tutorial.isActive()) {
            SoftKey.paintSoftKey(g, (byte) 0, (byte) 3);
            if (gameMode == 0) {
                SoftKey.paintSoftKey(g, (byte) 1, (byte) 5);
                SoftKey.paintTime(g, this.timeLeft, 15);
                if (AudioManager.state == 32 && this.state.player.isActive()) {
                    // When the countdown cannot go lower, the time-up toast (kind 5) is raised.
                    // When it expires, it puts the player into action 31 and disables the player,
                    // which starts the death sequence in paint.
                    if (this.timeLeft - 1 >= 0) {
                        this.timeLeft--;
                        this.timeScore++;
                    } else {
                        this.frameTimer = 0;
                        showToast(5, "时间消耗完毕");
                    }
                }
                if (this.state.save.currentItem >= 0) {
                    SoftKey.paintSelectedItem(g, this.state.save.currentItem, this.state.save.itemCounts);
                }
            }
        }

        // The hint sprite is shown in story and challenge modes, and only while the player is
        // active with action 0.
        if (gameMode != 2) {
            if (this.state.player.isActive() && this.state.player.action == 0) {
                this.state.hintSprite.update();
                this.state.hintSprite.animate();
                this.state.hintSprite.paint(g);
            }
        }
    }

    /**
     * Draws the toast box 40 pixels above centre: a black box sized to the text width plus 10
     * pixels, with a one-pixel border. Each frame it either counts up or, past 10 frames, carries
     * out the toast's kind.
     */
    private void drawToast(Graphics g) {
        int w = GameScreen.font.stringWidth(toastText) + 10;
        int h = GameScreen.fontHeight + 10;
        TileMap.fillRect(g, GameScreen.designWidth / 2 - w / 2, GameScreen.designHeight / 2 - h / 2 - 40, w, h, 0);
        TileMap.fillRect(g, GameScreen.designWidth / 2 - w / 2 + 1,
                GameScreen.designHeight / 2 - h / 2 + 1 - 40, w - 2, h - 2, 13412992);
        TileMap.drawText(g, toastText, GameScreen.designWidth / 2,
                GameScreen.designHeight / 2 - GameScreen.fontHeight / 2 - 40, 0, Graphics.TOP | Graphics.HCENTER);
        // Once shown for more than 10 frames: kind 0 returns to the title or menu it interrupted,
        // or to play from play or the picker. Kind 5 kills the player. Kind 6 tears down the level
        // for the epilogue. Kinds 12, 14 and 17 reopen the item menu, and kinds 15 and 18 reopen
        // the direction picker.
        if (toastTicks > 10) {
            switch (toastKind) {
                case 0:
                    switch (toastReturnState) {
                        case 11:
                            AudioManager.setState(toastReturnState);
                            break;
                        case 12:
                            AudioManager.setState(toastReturnState);
                            break;
                        case 32:
                        case 33:
                            AudioManager.setState(32);
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    this.state.player.setAction((byte) 31);
                    this.state.player.setEnabled(false);

                    AudioManager.setState(32);
                    break;
                case 6:
                    leaveState(32);
                    changeState(38);
                    break;
                case 12:
                case 14:
                case 17:
                    AudioManager.setState(40);
                    break;
                case 15:
                case 18:
                    AudioManager.setState(33);
                    break;
            }
            return;
        }
        // these kinds stay until the right soft key is pressed
        switch (toastKind) {
            case 11:
            case 13:
            case 16:
                return;
            default:
                toastTicks++;
                break;
        }
    }

    /**
     * In-game options: resume, sound, help and return to title. It draws the entries while the
     * frame is open and branches on settingsIndex once the frame closes.
     */
    private void drawOptions(Graphics g) {
        SoftKey.paintFrame(g);
        SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
        SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);

        // Each pair is the x offset and width of an entry in the image strip. For example,
        // selected entry 3 is clipped from x 213, is 88 pixels wide and is centred at designWidth
        // / 2 - 44. Selected entries are 18 pixels high and others 16.
        int[][] offIconRects = {{0, 69}, {69, 69}, {138, 69}, {207, 86}};

        int[][] onIconRects = {{0, 71}, {71, 71}, {142, 71}, {213, 88}};

        if (SoftKey.getPhase() == 0) {
            for (int i = 0; i < 4; i++) {
                if (settingsIndex == i) {
                    TileMap.drawImageClip(g, this.optionOnIcon, GameScreen.designWidth / 2 - onIconRects[i][1] / 2,
                            52 + i * 20, onIconRects[i][0], 0, onIconRects[i][1], 18);
                } else {
                    TileMap.drawImageClip(g, this.optionOffIcon, GameScreen.designWidth / 2 - offIconRects[i][1] / 2 + 1,
                            53 + i * 20, offIconRects[i][0], 0, offIconRects[i][1], 16);
                }
            }
        }

        // Entry 0 resumes play, 1 opens the sound frame, 2 opens help and 3 asks about returning
        // to the title. The right soft key resets the index to 0 before closing, so it always
        // resumes.
        if (SoftKey.getPhase() == 2) {
            switch (settingsIndex) {
                case 0:
                    leaveState(35);
                    AudioManager.setState(32);
                    break;
                case 1:
                    leaveState(35);
                    changeState(49);
                    break;
                case 2:
                    leaveState(35);
                    changeState(50);
                    break;
                case 3:
                    leaveState(35);
                    changeState(46);
                    break;
            }
        }
    }

    /**
     * Epilogue typewriter with the same timing as the intro: one character per frame and a
     * 10-frame pause per paragraph. After the third paragraph it returns to the title.
     */
    private void drawEpilogue(Graphics g) {
        TileMap.drawImage(g, this.epilogueBackground, 0, 15);

        if (this.epilogueWrapped != null) {
            for (int i = 0; i < this.epilogueWrapped.length; i++) {
                TileMap.drawShadowText(g, this.epilogueWrapped[i], 10, 190 + i * 30, 1, 1,
                        16250814,
                        4204568, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.epilogueCharPos < this.epilogueLength) {
            this.epilogueTypedText.append(this.epilogueParagraphs[this.epilogueParagraph].charAt(this.epilogueCharPos));

            this.epilogueWrapped = Res.wrapText(String.valueOf(this.epilogueTypedText), GameScreen.font, 220);

            this.epilogueCharPos++;
        } else {

            if (this.epiloguePauseTicks < 10) {
                this.epiloguePauseTicks++;
            } else {


                // The limit 2 assumes exactly three epilogue paragraphs.
                if (this.epilogueParagraph + 1 <= 2) {
                    this.epilogueParagraph++;
                    this.epilogueWrapped = null;
                    this.epilogueLength = this.epilogueParagraphs[this.epilogueParagraph].length();
                    this.epilogueCharPos = 0;
                    this.epilogueTypedText = new StringBuffer();
                    this.epiloguePauseTicks = 0;
                } else {

                    this.epilogueWrapped = null;
                    this.epilogueTypedText = null;
                    leaveState(38);
                    // The title state is entered before the toast is raised, so the toast records
                    // 11 as the screen to return to.
                    changeState(11);

                    // finishing the story unlocks the other two modes
                    if (!this.state.save.modeUnlocked[1]) {
                        // Both other modes are unlocked together, and the save is written before
                        // reset is called.
                        this.state.save.modeUnlocked[1] = true;
                        this.state.save.modeUnlocked[2] = true;
                        this.state.save.save();
                        this.state.save.reset();

                        showToast(0, "挑战模式开启");
                    }
                }
            }
        }
    }

    /**
     * Item menu with the selected item's description. During the tutorial it flashes a slot next
     * to the item the last tutorial toast asked for.
     */
    private void drawItemRules(Graphics g) {
        SoftKey.paintItemMenu(g, this.selectedItem, this.state.save.itemCounts);
        if (this.tutorial.isActive()) {
            // blink the slot the tutorial asks the player to pick
            switch (toastKind) {
                case 11:
                case 12:
                    if (this.selectedItem != 1) {
                        switch (this.animationFrame % 4) {
                            case 0:
                            case 1:
                                if (this.selectedItem == 0) {
                                    TileMap.fillRect(g, 211, 158, 27, 19, 16777215);
                                } else {
                                    TileMap.fillRect(g, 211, 171, 27, 19, 16777215);
                                }
                                break;
                        }
                    }
                    break;
                case 13:
                case 14:
                    if (this.selectedItem != 3) {
                        switch (this.animationFrame % 4) {
                            case 0:
                            case 1:
                                if (this.selectedItem < 3) {
                                    TileMap.fillRect(g, 211, 112, 27, 19, 16777215);
                                } else {
                                    TileMap.fillRect(g, 211, 125, 27, 19, 16777215);
                                }
                                break;
                        }
                    }
                    break;
                case 15:
                case 16:
                case 17:
                case 18:
                    if (this.selectedItem != 4) {
                        switch (this.animationFrame % 4) {
                            case 0:
                            case 1:
                                if (this.selectedItem < 4) {
                                    TileMap.fillRect(g, 211, 89, 26, 18, 16777215);
                                } else {
                                    TileMap.fillRect(g, 211, 102, 26, 18, 16777215);
                                }
                                break;
                        }
                    }
                    break;
            }
            this.animationFrame++;
        }
        SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
        SoftKey.paintSoftKey(g, (byte) 1, (byte) 1);
        TileMap.fillRect(g, 0, 218, GameScreen.designWidth, 60, 0);
        // The description wraps to 220 pixels and is centred around y 248. For example, two lines
        // with a 16-pixel font start at 248 - 16 = 232.
        String[] lines = Res.wrapText(this.itemDescriptions[this.selectedItem], GameScreen.font, 220);
        for (int i = 0; i < lines.length; i++) {
            TileMap.drawText(g, lines[i], GameScreen.designWidth / 2,
                    248 - lines.length * GameScreen.fontHeight / 2 + i * GameScreen.fontHeight, 16777215, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Handles one key press for the current state. Codes -1 to -5 are handled together with keypad
     * 2, 8, 4, 6 and 5, and -6 and -7 act as the left and right soft keys. Most frames only record
     * the choice and set phase 3, leaving the transition to paint.
     */
    public final void handleKey(int key) {
        // The first key after a pause only resumes: music restarts, and on the splash the
        // background player is started when sound is on. The key itself is then dropped.
        if (this.paused) {
            this.paused = false;
            sound.play(sound.currentTrack);
            System.out.println(">>>>" + sound.currentTrack);
            sound.playSingle(sound.currentTrack);
            if (AudioManager.state == 0 && sound.enabled) {
                try {
                    AudioManager.bgmPlayer.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        switch (AudioManager.state) {

            case 0:
                switch (this.introPhase) {
                    case 0:
                        switch (key) {
                            // The sound choice on the splash sets the flag and starts the splash
                            // animation. Only the left soft key also starts the background player.
                            case -6:
                                sound.enabled = true;
                                this.introPhase = 1;
                                if (sound.enabled) {
                                    try {
                                        AudioManager.bgmPlayer.start();
                                    } catch (MediaException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case -7:
                                sound.enabled = false;
                                this.introPhase = 1;
                                break;
                        }
                        break;
                }
                break;
            case 1:
                if (SoftKey.getPhase() == 0) {
                    switch (key) {
                        case -6:
                            sound.enabled = true;
                            SoftKey.setPhase((byte) 3);
                            break;
                        case -7:
                            sound.enabled = false;
                            SoftKey.setPhase((byte) 3);
                            break;
                    }
                }
                break;
            case 2:
                switch (key) {
                    case -7:
                        // Skipping is allowed only after the intro has been seen once. It jumps
                        // straight to loading the level.
                        if (this.state.save.storyStarted) {
                            leaveState(2);
                            changeState(21);
                        }
                        break;
                }
                break;
            case 11:
                // The network prompt takes the soft keys before the menu does: the left one opens
                // webUrl and exits, the right one dismisses the prompt.
                if (this.webPrompt) {
                    switch (key) {
                        case -6:
                            AudioManager.openUrl(this.webUrl);
                            _Project.instance.exit();
                            break;
                        case -7:
                            this.webPrompt = false;
                            break;
                    }
                } else {
                    switch (key) {
                        case -4:
                        case Canvas.KEY_NUM6:
                            // Left and right cycle the eight entries. Right past 7 wraps to 0, and
                            // left past 0 wraps to 7.
                            if (this.menuIndex + 1 <= 7) {
                                this.menuIndex++;
                            } else {
                                this.menuIndex = 0;
                            }
                            break;
                        case -3:
                        case Canvas.KEY_NUM4:
                            if (this.menuIndex - 1 >= 0) {
                                this.menuIndex--;
                            } else {
                                this.menuIndex = 7;
                            }
                            break;
                        case -5:
                        case Canvas.KEY_NUM5:
                        case -6:
                            // Entry 1 starts the story in mode 0, skipping the intro if it was
                            // seen. Entry 2 shows the network prompt. The other entries open state
                            // 12, whose content depends on menuIndex.
                            switch (this.menuIndex) {
                                case 0:
                                    changeState(12);
                                    break;
                                case 1:
                                    leaveState(11);
                                    gameMode = 0;
                                    if (this.state.save.storyStarted) {
                                        changeState(21);
                                    } else {
                                        changeState(2);
                                    }
                                    break;
                                case 2:
                                    this.webPrompt = true;
                                    break;
                                case 3:
                                    changeState(12);
                                    break;
                                case 4:
                                    changeState(12);
                                    break;
                                case 5:
                                    changeState(12);
                                    break;
                                case 6:
                                    changeState(12);
                                    break;
                                case 7:
                                    changeState(12);
                                    break;
                            }
                            break;
                    }
                }
                break;
            case 12:
                // Keys count only while the frame is fully open, so a press during opening or
                // closing is ignored.
                if (SoftKey.getPhase() == 0) {
                    switch (this.menuIndex) {
                        case 0:
                            switch (key) {
                                case -1:
                                case Canvas.KEY_NUM2:
                                    if (this.difficulty - 1 >= 0) {
                                        this.difficulty--;
                                    } else {
                                        this.difficulty = 2;
                                    }
                                    break;
                                case -2:
                                case Canvas.KEY_NUM8:
                                    if (this.difficulty + 1 <= 2) {
                                        this.difficulty++;
                                    } else {
                                        this.difficulty = 0;
                                    }
                                    break;
                                case -5:
                                case -6:
                                    // A locked mode raises a kind 0 toast that returns to this
                                    // menu. An unlocked one stores gameMode and closes the frame,
                                    // and drawMainMenu then starts it.
                                    if (this.state.save.modeUnlocked[this.difficulty]) {
                                        this.backPending = false;
                                        SoftKey.setPhase((byte) 3);
                                        gameMode = this.difficulty;
                                    } else {
                                        showToast(0, "该模式尚未开启");
                                    }
                                    break;
                                case -7:
                                    this.backPending = true;
                                    SoftKey.setPhase((byte) 3);
                                    break;
                            }
                            break;
                        case 3:
                            switch (key) {
                                case -7:
                                    this.backPending = true;
                                    SoftKey.setPhase((byte) 3);
                                    break;
                            }
                            break;
                        case 4:
                            switch (key) {
                                case -6:
                                    // Sound toggles immediately and starts or stops the title
                                    // music, and the frame stays open.
                                    sound.enabled = !sound.enabled;
                                    if (sound.enabled) {
                                        sound.play((byte) 1);
                                    } else {
                                        sound.stop((byte) 1);
                                    }

                                    break;
                                case -7:
                                    this.backPending = true;
                                    SoftKey.setPhase((byte) 3);
                                    break;
                            }
                            break;
                        case 5:
                            switch (key) {
                                case -3:
                                case Canvas.KEY_NUM4:
                                    this.helpPager.previousPage();
                                    break;
                                case -4:
                                case Canvas.KEY_NUM6:
                                    this.helpPager.nextPage();
                                    break;
                                case -7:
                                    this.backPending = true;
                                    SoftKey.setPhase((byte) 3);
                                    break;
                            }
                            break;
                        case 6:
                            switch (key) {
                                case -3:
                                case Canvas.KEY_NUM4:
                                    this.aboutPager.previousPage();
                                    break;
                                case -4:
                                case Canvas.KEY_NUM6:
                                    this.aboutPager.nextPage();
                                    break;
                                case -7:
                                    this.backPending = true;
                                    SoftKey.setPhase((byte) 3);
                                    break;
                            }
                            break;
                        case 7:
                            switch (key) {
                                case -7:
                                    this.backPending = true;
                                    SoftKey.setPhase((byte) 3);
                                    break;
                                case -6:

                                    // Confirming exit enters the exit screen without leaving the
                                    // title or menu states.
                                    changeState(62);
                                    break;
                            }
                            break;
                    }
                }
                break;
            case 13:

                switch (key) {
                    case -6:
                        this.confirmed = true;
                        SoftKey.setPhase((byte) 3);
                        break;
                    case -7:
                        this.confirmed = false;
                        SoftKey.setPhase((byte) 3);
                        break;
                }
                break;
            case 31:
                if (SoftKey.getBannerPhase() == 0) {
                    SoftKey.setBannerPhase((byte) 3);
                }
                break;
            case 32:
                // Movement and item keys are ignored while the player is still moving or the
                // tutorial runs. The left soft key below opens the options screen in every case.
                if (!this.state.player.moving && !this.tutorial.isActive()) {
                    switch (key) {
                        case -4:
                        case Canvas.KEY_NUM6:
                            this.state.player.setDirection((byte) 1);
                            this.state.player.step();
                            break;
                        case -3:
                        case Canvas.KEY_NUM4:
                            this.state.player.setDirection((byte) 0);
                            this.state.player.step();
                            break;
                        case -2:
                        case Canvas.KEY_NUM8:
                            this.state.player.setDirection((byte) 3);
                            this.state.player.step();
                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            this.state.player.setDirection((byte) 2);
                            this.state.player.step();
                            break;
                        case -5:
                        case Canvas.KEY_NUM5:
                            // Items are used only in story mode and only when the current item has
                            // a positive count. Items 3 to 5 first need a direction from the
                            // picker, while the others take effect at once.
                            if (gameMode == 0) {
                                if (this.state.save.currentItem >= 0) {
                                    this.selectedItem = this.state.save.currentItem;
                                    if (this.state.save.itemCounts[this.state.save.currentItem] > 0) {
                                        switch (this.state.save.currentItem) {
                                            case 3:
                                            case 4:
                                            case 5:
                                                changeState(33);
                                                break;
                                            default:
                                                this.state.useItem();
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                        case -7:
                            if (gameMode == 0) {
                                changeState(40);
                            }
                            break;
                    }
                }
                switch (key) {
                    case -6:
                        changeState(35);
                        break;
                }
                break;
            case 33:
                // The picker's directions follow the player's: 0 left, 1 right, 2 up, 3 down.
                switch (key) {
                    case -4:
                    case Canvas.KEY_NUM6:
                        this.pickMenu.direction = 1;
                        this.pickMenu.setAction((byte) 0);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.pickMenu.direction = 0;
                        this.pickMenu.setAction((byte) 0);
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        this.pickMenu.direction = 3;
                        this.pickMenu.setAction((byte) 0);
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.pickMenu.direction = 2;
                        this.pickMenu.setAction((byte) 0);
                        break;
                    case -5:
                    case -6:
                    case Canvas.KEY_NUM5:
                        // During the tutorial the picker must point down for toast kinds 13 to 15
                        // and right for kinds 16 to 18. Otherwise a reminder toast is shown, and
                        // when it expires it reopens the picker.
                        if (!this.tutorial.isActive()) {
                            this.state.useItem();
                        } else {
                            switch (toastKind) {
                                case 13:
                                case 14:
                                case 15:
                                    if (this.pickMenu.direction == 3) {
                                        this.state.useItem();
                                        this.tutorial.advance();
                                    } else {
                                        showToast(15, "请设定下方并使用");
                                    }

                                    break;
                                case 16:
                                case 17:
                                case 18:
                                    if (this.pickMenu.direction == 1) {
                                        this.state.useItem();
                                        this.tutorial.advance();
                                    } else {
                                        showToast(18, "请设定右方并使用");
                                    }
                                    break;
                            }
                        }
                        break;
                    case -7:
                        if (!this.tutorial.isActive()) {
                            leaveState(33);
                            // The state number is written directly rather than through setState.
                            AudioManager.state = 32;
                        } else {
                            switch (toastKind) {
                                case 13:
                                case 14:
                                case 15:
                                    showToast(15, "请设定下方并使用");
                                    break;
                                case 16:
                                case 17:
                                case 18:
                                    showToast(18, "请设定右方并使用");
                                    break;
                            }
                        }

                        break;
                }
                break;
            case 34:
                // Only the toasts waiting for a key react, and only to the right soft key, which
                // opens the item menu.
                switch (toastKind) {
                    case 11:
                    case 13:
                    case 16:
                        if (key == -7) {
                            changeState(40);
                        }
                        break;
                }
                break;
            case 35:
                switch (key) {

                    case -2:
                    case Canvas.KEY_NUM8:
                        // Up and down cycle entries 0 to 3. Both the fire key and the left soft
                        // key just close the frame, and drawOptions then acts on the entry.
                        if (this.settingsIndex + 1 <= 3) {
                            this.settingsIndex++;
                        } else {
                            this.settingsIndex = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (this.settingsIndex - 1 >= 0) {
                            this.settingsIndex--;
                        } else {
                            this.settingsIndex = 3;
                        }
                        break;
                    case -5:
                    case -6:

                        SoftKey.setPhase((byte) 3);
                        break;
                    case -7:
                        this.settingsIndex = 0;
                        SoftKey.setPhase((byte) 3);
                        break;
                }
                break;
            case 40:
                switch (key) {
                    case -5:
                    case -6:
                    case Canvas.KEY_NUM5:
                        // Outside the tutorial, items with a count above zero are used, and items
                        // 3 to 5 open the direction picker first. Inside the tutorial only the
                        // item the current toast kind asks for is accepted, and a wrong choice
                        // repeats the instruction toast.
                        if (!this.tutorial.isActive()) {
                            if (this.state.save.itemCounts[this.selectedItem] > 0) {
                                switch (this.selectedItem) {
                                    case 3:
                                    case 4:
                                    case 5:

                                        changeState(33);
                                        break;
                                    default:

                                        this.state.useItem();
                                        break;
                                }
                            }
                        } else {
                            switch (toastKind) {
                                case 11:
                                case 12:
                                    if (this.selectedItem == 1) {
                                        this.state.useItem();
                                        this.tutorial.advance();
                                    } else {
                                        showToast(12, "请选择并使用现形沙");
                                    }
                                    break;
                                case 13:
                                case 14:
                                    if (this.selectedItem == 3) {
                                        changeState(33);
                                    } else {
                                        showToast(14, "请选择并使用具象粉");
                                    }
                                    break;
                                case 16:
                                case 17:
                                    if (this.selectedItem == 4) {
                                        changeState(33);
                                    } else {
                                        showToast(17, "请选择并使用空间粉");
                                    }
                                    break;
                            }
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Up raises the index and down lowers it, each wrapping within 0 to 5.
                        if (this.selectedItem + 1 <= 5) {
                            this.selectedItem++;
                        } else {
                            this.selectedItem = 0;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        if (this.selectedItem - 1 >= 0) {
                            this.selectedItem--;
                        } else {
                            this.selectedItem = 5;
                        }
                        break;
                    case -7:
                        if (!this.tutorial.isActive()) {
                            leaveState(40);
                            AudioManager.state = 32;
                        } else {
                            switch (toastKind) {
                                case 11:
                                case 12:
                                    showToast(12, "请选择并使用现形沙");
                                    break;
                                case 13:
                                case 14:
                                    showToast(14, "请选择并使用具象粉");
                                    break;
                                case 16:
                                case 17:
                                    showToast(17, "请选择并使用空间粉");
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 41:
                switch (key) {
                    case -6:
                        SoftKey.setPhase((byte) 3);
                        break;
                }
                break;
            case 42:
                switch (key) {
                    case -6:
                        this.skipTutorial = true;
                        SoftKey.setPhase((byte) 3);
                        break;
                    case -7:
                        this.skipTutorial = false;
                        SoftKey.setPhase((byte) 3);
                        break;
                }
                break;
            case 47:
                handleRulesKey(key);
                break;
            case 48:
                handleRulesKey(key);
                break;
            case 43:
            case 44:
                switch (key) {
                    case -6:
                        this.confirmed = true;
                        SoftKey.setPhase((byte) 3);
                        break;
                    case -7:
                        this.confirmed = false;
                        SoftKey.setPhase((byte) 3);
                        break;
                }
                break;
            case 45:
            case 46:
                switch (key) {

                    case -6:
                        this.confirmed = true;
                        SoftKey.setPhase((byte) 3);
                        break;
                    case -7:
                        this.confirmed = false;
                        SoftKey.setPhase((byte) 3);
                        break;
                }
                break;
            case 49:
                if (SoftKey.getPhase() == 0) {
                    switch (key) {
                        case -6:
                            sound.enabled = !sound.enabled;
                            // Only track 3 is started or stopped to match the new setting. Other
                            // tracks just see the flag change.
                            if (sound.currentTrack == 3) {
                                if (sound.enabled) {
                                    sound.play((byte) 3);
                                } else {
                                    sound.stop((byte) 3);
                                }
                            }

                            break;
                        case -7:

                            SoftKey.setPhase((byte) 3);
                            break;
                    }
                }
                break;
            case 50:
                if (SoftKey.getPhase() == 0) {
                    switch (key) {
                        case -3:
                        case Canvas.KEY_NUM4:
                            this.helpPager.previousPage();
                            break;
                        case -4:
                        case Canvas.KEY_NUM6:
                            this.helpPager.nextPage();
                            break;
                        case -6:

                            SoftKey.setPhase((byte) 3);
                            break;
                    }
                }
                break;
            case 61:
                this.dialog.keyPressed(key);
                break;
            case 62:
                switch (key) {
                    case -6:
                        AudioManager.openUrl(this.webUrl);
                        _Project.instance.exit();
                        break;
                    case -7:
                        _Project.instance.exit();
                        break;
                }
                break;
        }
    }

    /**
     * Scrolls or closes the rules frame in states 47 and 48. The page is clamped to 0 or 1, and
     * closing resets it to 0 so the next rules screen starts on the first page.
     */
    private void handleRulesKey(int key) {
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                this.ruleScrollPage--;
                if (this.ruleScrollPage < 0) {
                    this.ruleScrollPage = 0;
                    return;
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                this.ruleScrollPage++;
                if (this.ruleScrollPage > 1) {
                    this.ruleScrollPage = 1;
                    return;
                }
                break;
            case -6:
                this.ruleScrollPage = 0;
                SoftKey.setPhase((byte) 3);
                break;
        }
    }

    /**
     * Challenge rules frame shown before the first challenge level. Text lines start at y 66, one
     * font height apart. Closing the frame opens the level banner.
     */
    private void drawChallengeRules(Graphics g) {
        SoftKey.paintFrame(g);

        int i;
        if (SoftKey.getPhase() == 0) {
            SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
            for (i = 0; i < this.challengeRules.length; i++) {
                TileMap.drawText(g, this.challengeRules[i],
                        GameScreen.designWidth / 2 - 110 + 10, 66 + GameScreen.fontHeight * i, 16777215, 0);
            }
            TileMap.drawImageClip(g, this.challengeTitle, 85, 45, 0, 0, 70, 18);
        }
        if (SoftKey.getPhase() == 2) {
            leaveState(47);
            changeState(31);
        }
    }

    private void drawBraveRules(Graphics g) {
        SoftKey.paintFrame(g);

        if (SoftKey.getPhase() == 0) {
            SoftKey.paintSoftKey(g, (byte) 0, (byte) 0);
            int i;
            // the rules are split over two pages
            if (this.ruleScrollPage == 0) {
                for (i = 0; i < this.braveRules.length / 2; i++) {
                    TileMap.drawText(g, this.braveRules[i], GameScreen.designWidth / 2 - 110 + 10, 66 + GameScreen.fontHeight * i, 16777215, 0);
                }
            } else if (this.ruleScrollPage == 1) {
                for (i = this.braveRules.length / 2; i < this.braveRules.length; i++) {
                    TileMap.drawText(g, this.braveRules[i], GameScreen.designWidth / 2 - 110 + 10, 66 + GameScreen.fontHeight * (i - this.braveRules.length / 2), 16777215, 0);
                }
            }
            TileMap.drawImageClip(g, this.braveTitle, 85, 45, 0, 0, 70, 18);

        }
        // Closing goes to the level banner. leaveState(47) also clears braveTitle because the two
        // rules states share that case.
        if (SoftKey.getPhase() == 2) {
            leaveState(47);
            changeState(31);
        }
    }

    /**
     * Opens a Dialog built with the text and value, setting dialogType to 5. In state 61 paint
     * draws the world under it and handleKey passes every key to it.
     */
    public final void showDialog(String text, byte type, int value) {
        dialog = new Dialog(this, text, value);
        dialogType = 5;
        AudioManager.setState(61);
    }
}
