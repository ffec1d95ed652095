import _Project.engine.data.DataLoader;

public final class ScriptPlayer {
  private AudioManager owner;
  private boolean active;

  private boolean requested = false;   //records that the resource of the current step has been requested. cleared when the script position is advanced.
  private boolean pending = false;   //records that the one-time operation of a synchronizing step has already run. it is not cleared when the script position is advanced, only when a track is started.
  private int waitCount,   //this counts the number of player steps started by the current step.
              waitFrames;   /** this counts the calls made while the current step waits.
                         *the step is left once this exceeds the step's value.
                         */

  /**
   * this holds the index of the track that is being scripted. */
  private int track;

  /**
   * this holds the current position in the script of the track that is being played. */
  private int pos;

  /**
   * the opcode of each step, per track. */
  private int[][] opcodes;

  /**
   * the byte argument of each step, per track.
   */
  private byte[][] argBytes;

  /**
   * the int argument of each step, per track.
   */
  private int[][] values;

  /**
   * this indicates whether a track is enabled for playing.
   * this field should be queried only after a valid track is selected.
   */
  private boolean[] enabled;

  //constructor
  public ScriptPlayer(AudioManager owner) {
    this.owner = owner;
  }

  //helper to start a new track
  public final void startTrack(boolean clearExisting, int trackIndex) {
    waitFrames = 0;
    waitCount = 0;
    track = trackIndex;
    pos = 0;
    // enabled must already exist, so loadScript has to run first, and trackIndex must be below the
    // loaded script's track count.
    enabled[track] = true;
    requested = false;
    // Unlike advance(), this also clears pending, so a 102 step at the start of the track always
    // runs its check.
    pending = false;

    //activate the player
    setActive(true);
  }

  //method to activate or deactivate this player
  public final void setActive(boolean value) {
    active = value;
    if (active) {
      GameScreen2.sound.play((byte)3);

    } else {
      GameScreen2.sound.stop((byte)3);
    }
  }

  //method to check if scripting is enabled
  public final boolean isActive() {
    return active;
  }

  //method to set the script for loading
  public final void loadScript(byte scriptId) {
    opcodes = null;
    enabled = null;
    argBytes = null;
    values = null;

    // allocate(0) leaves every array non-null but empty, so an id that matches no case gives a
    // script with no tracks.
    allocate(0);
 
    //each step: setStep(track, step, opcode, byte argument, value)
    switch (scriptId) {

      case 1: {
        allocate(1);

        //initialize events for the only track
        {
          // Rows hold 100 steps, and setStep positions must stay below that. Unwritten steps keep
          // opcode 0, which matches no case in update(), so a track that reaches one stays there.
          allocateRow(0, 100);

          setStep(0,  0, 102,  0,  0);
          setStep(0,  1,   1,  1,  1);
          setStep(0,  2,   2,  0,  5);
          setStep(0,  3, 201,  0,  0);
          setStep(0,  4,   2,  0,  5);
          setStep(0,  5, 201,  1,  0);
          setStep(0,  6,   2,  0,  5);
          setStep(0,  7, 201,  2,  0);
          setStep(0,  8,   2,  0,  5);
          setStep(0,  9,   1,  1,  2);
          setStep(0, 10,   2,  0,  5);
          setStep(0, 11, 202,  0,  1);
          setStep(0, 12,   2,  0,  5);
          setStep(0, 13,   1,  1,  3);
          setStep(0, 14,   2,  0,  5);
          setStep(0, 15,   3,  4, 12);
          setStep(0, 16,   2,  0, 15);
          setStep(0, 17,   1,  1,  4);
          setStep(0, 18,   2,  0,  5);
          setStep(0, 19,   3,  2, 10);
          setStep(0, 20,   3,  3, 10);
          setStep(0, 21,   3,  4, 10);
          setStep(0, 22,   3,  5, 10);
          setStep(0, 23,   3,  2, 11);
          setStep(0, 24,   3,  3, 11);
          setStep(0, 25,   3,  4, 11);
          setStep(0, 26,   3,  5, 11);
          setStep(0, 27,   2,  0, 15);
          setStep(0, 28,   1,  1,  5);
          setStep(0, 29,   2,  0,  5);
          setStep(0, 30,   3,  3, 13);
          setStep(0, 31,   2,  0, 15);
          setStep(0, 32,   1,  1,  6);
          setStep(0, 33,   2,  0,  5);
          setStep(0, 34, 202,  0,  1);
          setStep(0, 35,   2,  0,  5);
          setStep(0, 36, 201,  3,  0);
          setStep(0, 37,   2,  0,  5);
          setStep(0, 38, 202,  0,  1);
          setStep(0, 39, 201,  2,  0);
          setStep(0, 40,   1,  1,  7);
          setStep(0, 41,   2,  0,  5);
          setStep(0, 42,   3,  3, 10);
          setStep(0, 43,   3,  4, 10);
          setStep(0, 44,   3,  5, 10);
          setStep(0, 45,   3,  3, 11);
          setStep(0, 46,   3,  5, 11);
          setStep(0, 47,   3,  3, 12);
          setStep(0, 48,   3,  4, 12);
          setStep(0, 49,   3,  5, 12);
          setStep(0, 50,   1,  1,  8);
          setStep(0, 51,   2,  0,  5);
          setStep(0, 52,   4,  4, 10);
          setStep(0, 53,   4,  5, 10);
          setStep(0, 54,   2,  0,  5);
          setStep(0, 55,   1,  1,  9);
          setStep(0, 56,   2,  0,  5);
          // Ten opcode 5 steps, each adding one candle, alternate with waits that shrink from 5
          // down to 1.
          setStep(0, 57,   5,  0,  1);
          setStep(0, 58,   2,  0,  5);
          setStep(0, 59,   5,  0,  1);
          setStep(0, 60,   2,  0,  4);
          setStep(0, 61,   5,  0,  1);
          setStep(0, 62,   2,  0,  3);
          setStep(0, 63,   5,  0,  1);
          setStep(0, 64,   2,  0,  2);
          setStep(0, 65,   5,  0,  1);
          setStep(0, 66,   2,  0,  1);
          setStep(0, 67,   5,  0,  1);
          setStep(0, 68,   2,  0,  1);
          setStep(0, 69,   5,  0,  1);
          setStep(0, 70,   2,  0,  1);
          setStep(0, 71,   5,  0,  1);
          setStep(0, 72,   2,  0,  1);
          setStep(0, 73,   5,  0,  1);
          setStep(0, 74,   2,  0,  1);
          setStep(0, 75,   5,  0,  1);
          setStep(0, 76,   2,  0,  1);
          setStep(0, 77,   1,  1, 10);
          setStep(0, 78, 101,  0,  0);   // terminate track
        }
        break;
      }

      case 2: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,   0,  1,  2,  1);
          setStep(0,   1,  2,  0,  5);
          setStep(0,   2,  6,  4,  3);
          setStep(0,   3,  2,  0,  5);
          setStep(0,   4,  6,  1,  3);
          setStep(0,   5,  2,  0,  5);
          setStep(0,   6,  6,  3,  3);
          setStep(0,   7,  2,  0,  5);
          setStep(0,   8,  1,  2,  2);
          setStep(0,   9,102,  0,  0);
          setStep(0,  10,  2,  0,  5);
          setStep(0,  11,  3,  5,  5);
          setStep(0,  12,  2,  0, 15);
          setStep(0,  13,201,  1,  0);
          setStep(0,  14,202,  0,  1);
          setStep(0,  15,  2,  0,  5);
          setStep(0,  16,201,  3,  0);
          setStep(0,  17,202,  0,  3);
          setStep(0,  18,  1,  2,  3);
          setStep(0,  19,  7,  0, 11);
          setStep(0,  20,  2,  0, 10);
          setStep(0,  21,  1,  2,  4);
          setStep(0,  22,  7,  0, 13);
          setStep(0,  23,  2,  0, 10);
          setStep(0,  24,  1,  2,  5);
          setStep(0,  25,  2,  0,  5);
          setStep(0,  26,201,  3,  0);
          setStep(0,  27,202,  0,  1);
          setStep(0,  28,201,  1,  0);
          setStep(0,  29,  3,  7,  6);
          setStep(0,  30,  2,  0, 15);
          setStep(0,  31,  1,  2,  6);
          setStep(0,  32,  7,  0, 16);
          setStep(0,  33,  2,  0, 10);
          setStep(0,  34,  1,  2,  8);
          setStep(0,  35,101,  0,  0);   // terminate track
        }
        break;
      }

      case 5: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,   0,  1,  5,  1);
          setStep(0,   1,  2,  0,  5);
          setStep(0,   2,  3, 11, 12);
          setStep(0,   3,  2,  0, 15);
          setStep(0,   4,  1,  5,  2);
          setStep(0,   5,101,  0,  0);   // terminate track
        }
        break;
      }

      case 6: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,   0,  1,  6,  1);
          setStep(0,   1,  2,  0,  5);
          setStep(0,   2,101,  0,  0);   // terminate track
        }
       break;
      }

      case 8: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,   0,  1,  8,  1);
          setStep(0,   1,  2,  0,  5);
          setStep(0,   2,101,  0,  0);   // terminate track
        }
       break;
      }

      case 13: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,   0,  1, 13,  1);
          setStep(0,   1,  2,  0,  5);
          setStep(0,   2,  6,  2,  2);
          setStep(0,   3,101,  0,  0);   // terminate track
        }
        break;
      }

      case 16: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,  0,  1, 16,  1);
          setStep(0,  1,  2,  0,  5);
          setStep(0,  2,101,  0,  0);   // terminate track
        }
        break;
      }

      case 18: {
        allocate(1);

        //initialize events for the only track
        {
          allocateRow(0, 100);

          setStep(0,  0,  1, 18,  1);
          setStep(0,  1,  2,  0,  5);
          setStep(0,  2,101,  0,  0);   // terminate track
        }
        break;
      }

      case 20: {
        allocate(2);

        //initialize events for the first track
        {
          allocateRow(0, 100);

          setStep(0,  0,  1, 20,  1);
          setStep(0,  1,  2,  0,  5);
          setStep(0,  2,101,  0,  0);   // terminate track
        }

        //initialize events for the second track
        {
          allocateRow(1, 100);

          setStep(1,  0,  1, 20,  2);
          setStep(1,  1,  2,  0,  5);
          setStep(1,  2,  8,  0,  0);
          setStep(1,  3,  2,  0,  3);
          setStep(1,  4,  9,  0,  0);
          setStep(1,  5,  2,  0,  5);
          setStep(1,  6,  1, 20,  3);
          // This track ends with opcode 10 rather than 101, so it is never disabled and no save
          // flag is set.
          setStep(1,  7, 10,  0,  0);
        } 
        break;
      }
    }
  }

  /**
   * helper to set values for a particular step.
   */
  private void setStep(int track, int pos, int opcode, int argByte, int value) {
    this.opcodes[track][pos] = opcode;
    // The argument is narrowed to a byte, so it must lie in -128..127 to be stored unchanged.
    this.argBytes[track][pos] = (byte)argByte;
    this.values[track][pos] = value;
  }

  /**
   * helper to construct track rows.
   */
  private void allocate(int trackCount) {
    this.enabled = new boolean[trackCount];
    // Rows start with a single element until allocateRow replaces them with the real length.
    this.opcodes = new int[trackCount][1];
    this.argBytes = new byte[trackCount][1];
    this.values = new int[trackCount][1];
  }

  /**
   * helper to construct row values.
   */
  private void allocateRow(int track, int rowCount) {
    this.opcodes[track] = new int[rowCount];
    this.argBytes[track] = new byte[rowCount];
    this.values[track] = new int[rowCount];
  }

  //method to run a step
  public final void update() {
    if (track < 0) return;   //protection for non-selected track
    if (!this.active) return;   //protection for deactivated state
    if (!enabled[track]) return;   //protection for disabled tracks

    switch (this.opcodes[track][pos]) {
      // load new resources
      case 1: {
        // This step never advances the position itself. requested keeps the load from being issued
        // again on each call until something calls advance(), which clears it.
        if (!requested) {
          DataLoader.load( "/d_process_"+ argBytes[track][pos] +".ugt", (byte)5, values[track][pos]);

          //indicate that resources have been requested
          requested = true;
        }
        break;
      }

      //wait for elapsed number of frames
      //note that despite the name, this essentially measures the number of calls to this method
      case 2: {
        // The comparison is strict, so a value of 5 takes seven calls: six raise waitFrames from 0
        // to 6 and the seventh advances.
        if (waitFrames > values[track][pos]) {
          advance();
        } else {
          waitFrames++;
        }
        break;
      }

      //place the first free neighbour mark at the given cell
      case 3: {
        boolean started = false;

        // Only the first mark that is inactive and has tileState 0 is used. If none is free, no
        // mark is placed and the step still advances.
        for (int i = 0; i < 8; i++) {
          if ((!started) && (!this.owner.neighborMarks[i].isActive())
                        && (this.owner.neighborMarks[i].tileState == 0)) {
            //move it to the indicated position
            this.owner.neighborMarks[i].x = argBytes[track][pos] << 5;
            this.owner.neighborMarks[i].y = values[track][pos] << 5;

            //activate it
            this.owner.neighborMarks[i].activate((byte)0);

            //indicate that it has been placed by this script
            this.owner.neighborMarks[i].tileState = 1;

            started = true;
          }
        }

        advance();
        break;
      }

      //flag the object in the given cell if it is of kind 16
      case 4: {
        //skip missing objects so the script keeps running
        if (this.owner.floor[argBytes[track][pos]][values[track][pos]] != null) {
          if (this.owner.floor[argBytes[track][pos]][values[track][pos]].kind == 16) {
            // The object is marked only when present and of kind 16. Either way the step advances.
            this.owner.floor[argBytes[track][pos]][values[track][pos]].tileState = 1;
          }
        }

        advance();
        break;
      }

      //add candles
      case 5: {
        this.owner.save.candles += values[track][pos];
        advance();
        break;
      }

      //increment the indicated item count and announce it
      case 6: {
        // argByte indexes itemCounts directly. Only indices 0 to 5 have a name for the toast.
        this.owner.save.itemCounts[argBytes[track][pos]] += values[track][pos];
        String object = "";

        switch (argBytes[track][pos]) {
          case 0: object = "时间粉"; break;
          case 1: object = "现形沙"; break;
          case 2: object = "光芒粉"; break;
          case 3: object = "具象粉"; break;
          case 4: object = "空间粉"; break;
          case 5: object = "标记旗"; break;
        }
        GameScreen2.showToast(0, "获得"+values[track][pos]+"个"+object);

        advance();
        break;
      }

      //show the popup with the given id; the position is not advanced here
      case 7: {
        // Nothing here advances, so the toast is shown again on every call until advance() is
        // called from elsewhere.
        GameScreen2.showToast(values[track][pos], null);
        break;
      }

      //grant the owner's reward
      case 8: {
        this.owner.grantReward();
        advance();
        break;
      }

      //announce the water of life
      case 9: {
        GameScreen2.showToast(0, "获得生命之水");
        advance();
        break;
      }

      //stop the player and switch the game state
      case 10: {
        // Unlike 101, this leaves the track enabled and the position on this step. Only the
        // inactive state keeps it from running again.
        setActive(false);
        this.owner.scene.changeState(36);
        break;
      }

      //terminate execution
      case 101: {
        // The disabled flag and the inactive state each stop update() before the switch, so this
        // step runs once. The flag saved depends on AudioManager.level, not on the script id.
        enabled[track] = false;
        track = pos = 0;

        switch (AudioManager.level) {
          case 1:
            this.owner.save.firstScriptDone = true;
            this.owner.save.save();
            break;

          case 2:
            this.owner.save.secondScriptDone = true;
            this.owner.save.save();
            break;
        }

        //deactivate the player
        setActive(false);
        break;
      }

      //switch the game state if this stage's script already ran, else go on
      case 102: {
        // pending makes this check run once per track start. For levels other than 1 and 2 nothing
        // advances or changes state, so the script stays on this step. pending is still set after
        // advance(), which delays the next 202 step by one call.
        if (!pending) {
          switch (AudioManager.level) {
            case 1:
              if (this.owner.save.firstScriptDone) {
                this.owner.scene.changeState(42);
              } else {
                advance();
              }
              break;
  
            case 2:
              if (this.owner.save.secondScriptDone) {
                this.owner.scene.changeState(42);
              } else {
                advance();
              }
              break;

            default:
              break;
          }

          pending = true;
        }
        break;
      }

      //turn the player to the given direction and make it idle
      case 201:
        this.owner.player.setDirection(argBytes[track][pos]);
        this.owner.player.setAction((byte)0);

        advance();
        break;

      //step the player the given number of times, each once it is idle again
      case 202:
        //only attempt to do anything if first executing
        if (!pending) {
          this.owner.player.step();

          pending = true;

          //increment the count of cycles that have been waited
          waitCount++;
        } else if (this.owner.player.action == 0) {
          //only actually progress past this instruction if waited specified number of cycles
          if (waitCount >= values[track][pos]) {
            advance();
          } else {
            // Clearing pending makes the next call step the player again. advance() never clears
            // pending, so a 202 step reached with pending still set (after a 102 or an earlier
            // 202) first waits here for an idle player and only steps on the call after.
            pending = false;
          }
        }

        break;
    }
  }

  /**
   * sets all state to advance the read position to the next step and reprime the loop.
   */
  public final void advance() {
    // The per-step counters reset here, but pending is left as it is. Only startTrack clears it.
    waitFrames = 0;
    waitCount = 0;
    requested = false;
    pos++;
  }
}
