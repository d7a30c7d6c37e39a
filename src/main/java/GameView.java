/*
 * Drives and draws the player robot, which moves across columns 0 to 7 near the bottom of the
 * screen and extends an arm upward to drop its held blocks into a column. handleInput starts moves
 * and arm strokes from the KeyHandler flags. updatePlayer advances the slide, the arm, energy and
 * the shield each tick. paint draws the robot, arm, held blocks and effects from the same
 * GameState2 fields. handleInput records the column top that paint uses as the arm's full reach,
 * so a stroke must start in handleInput before paint draws it; the single instance lives in a
 * static field until release clears it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameView
{
  /**
   * Shared instance; getInstance creates it on first use and release sets it back to null.
   */
  public static GameView instance = null;

  /**
   * Animation frame of the edge power-up sprite, cycling 0, 1, 2 on each paint while the robot
   * stands in column 0 or 7.
   */
  private int frame;
  /**
   * Vertical anchor of the robot body; every sprite part and the arm are placed at fixed offsets
   * from it.
   */
  public int baseY;
  /**
   * Top y of the target column, captured by handleInput when a stroke starts and used by paint as
   * the distance the arm can cover.
   */
  private int columnTop;
  private GameState2 gameState = GameState2.getInstance();

  public static GameView getInstance()
  {
    if (instance != null) {
      return instance;
    }

    return instance = new GameView();
  }

  public static void release()
  {
    // Does nothing when no instance exists, so a repeated call does not release the robot
    // resources a second time.
    if (instance == null)
      return;

    Resources.releaseRobotResources();

    instance = null;
    System.gc();
  }

  GameView()
  {
    // Runs for each new instance, so calling getInstance after release runs resetAll again.
    this.gameState.resetAll();

    this.frame = 0;

    // Leaves 38 pixels below the body anchor; for example, a 208-pixel-high screen gives baseY
    // 170.
    this.baseY = (ScreenSize.height - 30 - 8);
  }

  public static void loadResources()
  {
    Resources.loadRobotResources(GameState2.instance.difficultyLevel, GameState2.instance.levelFactor, GameState2.instance.colorMode);
  }

  public static void updatePlayer()
  {
    Blocks localBlocks = Blocks.instance;
    GameState2 localGameState = GameState2.instance;

    if (localGameState.slideRemaining > 0)
    {
      // The slide counts down from 100 by speed per tick, or by a quarter of it once energy is
      // gone. With speed 20, a slide ends after 5 ticks, or after 20 ticks at 5 per tick.
      localGameState.slideRemaining -= (localGameState.energy > 0 ? localGameState.speed : localGameState.speed / 4);
      if (localGameState.slideRemaining < 0)
        localGameState.slideRemaining = 0;
    }
    // Standing in an edge column recharges energy by mode + 1 per tick, capped at 100.
    if ((localGameState.column == 0) || (localGameState.column == 7))
    {
      localGameState.energy += (localGameState.mode + 1);
      if (localGameState.energy > 100) localGameState.energy = 100;
    }
    // State 1 extends the arm by size per tick, clamped at 100. The tick after it reaches 100
    // drops the held blocks into the current column and switches the arm to retracting (state 2).
    if (localGameState.armState == 1)
    {
      if (localGameState.armExtension < 100)
      {
        localGameState.armExtension += localGameState.size;
        if (localGameState.armExtension > 100) localGameState.armExtension = 100; 
      }
      else { localBlocks.dropInColumn(localGameState.column);
        localGameState.armState = 2;
      }
    }

    if (localGameState.armState == 2)
    {
      if (localGameState.armExtension > 0)
      {
        // Retracts at twice the extend rate, and the value may end below zero. The next tick with
        // the value at or below zero returns the arm to idle (state 0).
        localGameState.armExtension -= 2 * localGameState.size;
      }
      else {
        localGameState.armState = 0;
      }
    }

    // Shield steps by 1 per tick toward the multiplier set by the last action (-8 for left, 8 for
    // right, 0 for fire). While powerup is above zero, each tick spends one powerup instead of
    // stepping.
    if (localGameState.shield != localGameState.multiplier)
    {
      if (localGameState.powerup > 0) {
        localGameState.powerup -= 1;
      } else {
        if (localGameState.multiplier < localGameState.shield)
          localGameState.shield -= 1;
        else {
          localGameState.shield += 1;
        }
      }
    }
  }

  // Horizontal position of the robot, including the offset while it slides between columns.
  public final int computeX() {
    Blocks localBlocks = Blocks.instance;
    int i = localBlocks.cellWidth;
    int j = this.gameState.column * i + 1;
    // After a left move (spare 3), the robot starts offset to the right of its new column and the
    // offset shrinks as slideRemaining falls. After a right move it starts offset to the left.
    j = this.gameState.spare == 3 ? j + MathUtil.scale(this.gameState.slideRemaining, 100, i) : j - MathUtil.scale(this.gameState.slideRemaining, 100, i);
    j += Blocks.originX;
    return j;
  }

  /**
   * Draws the body parts first, then the arm side pieces, the arm head and the held blocks, then
   * the shield, edge and bonus effects. The clip set for the side pieces is restored to the full
   * screen before the rest is drawn.
   */
  public final void paint(Graphics paramGraphics)
  {
    Blocks localBlocks = Blocks.instance;
    int i = computeX();
    // Frame alternates between 0 and 1 with the parity of x, so this part animates only while x
    // changes during a slide.
    Resources.robotA.setFrame(i % 2);
    Resources.robotA.setPosition(i - 1, this.baseY - 10);
    Resources.robotA.paint(paramGraphics);
    Resources.robotB.setPosition(i, this.baseY);
    Resources.robotB.paint(paramGraphics);
    Resources.robotA.setFrame(i % 2);
    Resources.robotA.setPosition(i - 1, this.baseY + 17);
    Resources.robotA.paint(paramGraphics);
    Resources.robotDA.setFrame(0);
    Resources.robotDA.setPosition(i - 1, this.baseY + 3);
    Resources.robotDA.paint(paramGraphics);
    int j = this.baseY - 2;
    int k = j;
    int m = IntArrays.count(localBlocks.pending);
    // n is the pixel height of the held stack: one cell plus a row step per extra block. For
    // example, cellHeight 12, rowStep 10 and 3 blocks give 32.
    int n = m > 0 ? localBlocks.cellHeight + (m - 1) * localBlocks.getRowStep() : 0;
    int i1 = k - n;
    int i2;
    int i3;
    int i4;
    int i6;
    if (this.gameState.armState != 0)
    {
      // Arm length in pixels, as armExtension out of 100 of the distance from the arm base up to
      // the column top.
      i2 = MathUtil.scale(this.gameState.armExtension, 100, k - this.columnTop);

      k -= i2;
      i3 = k;
      i4 = i3 + 3;
      // The clip starts at the higher of the arm head and the stack top and is at least the stack
      // height, so side pieces stay visible beside the held blocks even while the arm is short.
      int i5 = i4 <= i1 ? i4 : i1;
      if (i2 < n) i2 = n;
      paramGraphics.setClip(0, i5, ScreenSize.width, i2);
      Resources.robotDB.setFrame(0);
      i6 = Resources.robotDB.getHeight();

      // Tiles robotDB upward from just above baseY in steps of its own height until it passes the
      // head; the clip trims the last tile. Each row draws a mirrored copy (transform 2) on the
      // left and an unmirrored copy 27 pixels to its right.
      for (int i7 = j; i7 >= i4 - i6; i7 -= i6)
      {
        int i11 = i7;

        Resources.robotDB.setTransform(2);
        Resources.robotDB.setPosition(i - 1, i11);
        Resources.robotDB.paint(paramGraphics);

        Resources.robotDB.setTransform(0);
        Resources.robotDB.setPosition(i + 26, i11);
        Resources.robotDB.paint(paramGraphics);
      }
    }
    else
    {
      // Idle arm: the side pieces cover only the held stack's height, and nothing is drawn when no
      // blocks are held (n = 0).
      i2 = k - n;

      paramGraphics.setClip(0, i2, ScreenSize.width, n);

      Resources.robotDB.setFrame(0);
      i3 = Resources.robotDB.getHeight();

      for (i4 = j; i4 >= i2 - i3; i4 -= i3)
      {
        int i8 = i4;

        Resources.robotDB.setTransform(2);
        Resources.robotDB.setPosition(i - 1, i8);
        Resources.robotDB.paint(paramGraphics);

        Resources.robotDB.setTransform(0);
        Resources.robotDB.setPosition(i + 26, i8);
        Resources.robotDB.paint(paramGraphics);
      }

    }

    paramGraphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    // The arm head is never drawn below the top of the held stack. Reaching that point while
    // retracting ends the stroke at once.
    if ((m > 0) && (k > i1))
    {
      k = i1;

      if (this.gameState.armState == 2)
        this.gameState.armState = 0;
    }
    Resources.robotDC.setFrame(0);
    Resources.robotDC.setPosition(i - 1, k);
    Resources.robotDC.paint(paramGraphics);

    // Held blocks hang 3 pixels under the head and are drawn downward, one row step apart.
    k += 3;
    Object localObject;
    if (m > 0)
    {
      for (i2 = 0; i2 < m; i2++)
      {
        i3 = IntArrays.get(localBlocks.pending, i2);

        localBlocks.paintBlock(paramGraphics, i3, i - 1, k);

        k += localBlocks.getRowStep();
      }
    }

    // Shield frame is the absolute shield value divided by 3. For example, shield -7 gives frame
    // 2, drawn mirrored (transform 2); frame 0 is never mirrored.
    i6 = Math.abs(this.gameState.shield) / 3;
    localObject = i6 == 0 ? Resources.robotC : Resources.robotC;
    int i8 = i6 == 0 ? 0 : this.gameState.shield < 0 ? 2 : 0;
    ((Sprite)localObject).setTransform(i8);
    Resources.robotC.setFrame(i6);
    Resources.robotC.setPosition(i + 3, this.baseY - 8);
    Resources.robotC.paint(paramGraphics);
    if ((this.gameState.column == 0) || (this.gameState.column == 7))
    {
      Resources.powerUpSprite.setFrame(this.frame);
      Resources.powerUpSprite.setPosition(i - 4, this.baseY - 13);
      Resources.powerUpSprite.paint(paramGraphics);
      this.frame += 1;
      if (this.frame >= 3) this.frame = 0;
    }
    if (this.gameState.extra > 0)
    {
      // The bonus effect counts extra down by one per paint, cycling frames 0 to 2 until extra
      // reaches 0.
      Resources.takeBonusSprite.setFrame(this.gameState.extra % 3);

      Resources.takeBonusSprite.setPosition(i - 2, this.baseY - 11);

      Resources.takeBonusSprite.paint(paramGraphics);

      this.gameState.extra -= 1;
    }
  }

  /**
   * Both moves require a finished slide and an arm that is not extending, so a move can begin
   * while the arm retracts. Left and right are each checked, and both can apply in one call.
   */
  public final void handleInput()
  {
    Blocks localBlocks = Blocks.instance;

    if ((KeyHandler.left) && (this.gameState.slideRemaining == 0) && (this.gameState.armState != 1) && (this.gameState.column > 0))
    {
      this.gameState.column -= 1;
      this.gameState.slideRemaining = 100;
      this.gameState.spare = 3;
      this.gameState.multiplier = -8;
      // A move costs 3 - levelFactor energy unless flashTimer is running. Energy can drop below
      // zero, which slows slides in updatePlayer and prevents fire.
      if (this.gameState.flashTimer == 0)
        this.gameState.energy -= (3 - this.gameState.levelFactor);
    }
    if ((KeyHandler.right) && (this.gameState.slideRemaining == 0) && (this.gameState.armState != 1) && (this.gameState.column < 7))
    {
      this.gameState.column += 1;
      this.gameState.slideRemaining = 100;
      this.gameState.spare = 2;
      this.gameState.multiplier = 8;
      if (this.gameState.flashTimer == 0)
        this.gameState.energy -= (3 - this.gameState.levelFactor);
    }
    if ((KeyHandler.fire) && (this.gameState.armState == 0) && (this.gameState.energy > 0))
    {
      this.gameState.multiplier = 0;
      if (this.gameState.flashTimer == 0)
        this.gameState.energy -= (3 - this.gameState.sizeLevel);
      int i = IntArrays.count(localBlocks.pending);
      // While holding blocks, a column without room cancels the stroke, although the fire energy
      // above has already been charged.
      if (i > 0)
      {
        if (!localBlocks.hasRoom(this.gameState.column))
          return;
      }
      this.gameState.armState = 1;
      // j is the held stack height, computed as in paint; together with the column top it sets the
      // arm's starting extension.
      int j = i > 0 ? localBlocks.cellHeight + (i - 1) * localBlocks.getRowStep() : 0;
      this.columnTop = localBlocks.getColumnTop(this.gameState.column);
      this.gameState.armExtension = MathUtil.scale(j, this.columnTop, 100);
    }
  }
}
