/*
 * Base class for widgets that glide between a home point and a destination point. The current
 * position and the alignment flags set the bounding box. moveHome and moveDest pick a target and
 * compute a fixed-point step per time unit. Each update advances by step times dt, snaps to the
 * target once both axes reach or pass it, then recomputes visibility against the range from 0 to
 * LayoutConfig.originX/originY. After a timed moveDest, the sprite deactivates itself once it is
 * fully off that range.
 */
package unnamed;

public abstract class MovingSprite
{
  /**
   * home is the target of moveHome and dest the target of moveDest; cur is the live position and
   * target is whichever of the two is being approached.
   */
  private int homeX = 0;
  private int homeY = 0;
  private int destX = 0;
  private int destY = 0;
  private int curX = 0;
  private int curY = 0;
  private int targetX = 0;
  private int targetY = 0;
  public int width = 0;
  public int height = 0;
  public int minX = 0;
  public int maxX = 0;
  public int minY = 0;
  public int maxY = 0;

  /**
   * Fixed-point distance per time unit, set only by computeSteps and cleared by instant moves.
   */
  private int stepX = 0;
  private int stepY = 0;

  /**
   * 1 after moveHome and 0 after a timed moveDest. In mode 0, updateVisibility clears active once
   * the sprite is off screen.
   */
  private int moveMode = 1;
  private boolean finished = true;
  private boolean visible = false;
  private boolean active = false;

  /**
   * Flags match the MIDP Graphics anchors: 1 centres on x, 4 puts the left edge at x, 8 puts the
   * right edge there, and 2, 16 and 32 do the same vertically. The default of 3 centres on both
   * axes.
   */
  public int align = 3;

  public MovingSprite(int a) {
    this.align = a;
  }

  public final void setHome(int x, int y)
  {
    this.homeX = x;
    this.homeY = y;
  }

  public final void setDest(int x, int y) {
    this.destX = x;
    this.destY = y;
  }

  /**
   * Also resets dest to the same point, so a separate setDest must come after setPos.
   */
  public final void setPos(int x, int y)
  {
    this.curX = x;
    this.curY = y;
    setDest(x, y);

    updateBounds();
  }

  public final void placeAt(int x, int y) {
    setPos(x, y);
    setHome(x, y);
  }

  public final void setSize(int w, int h) {
    this.width = w;
    this.height = h;

    updateBounds();
  }

  /**
   * With align 3, cur (50,40) and size 20x10, the bounds are x 40..60 and y 35..45. An axis with
   * none of its flags set keeps its old bounds.
   */
  public final void updateBounds()
  {
    if ((this.align & 0x1) != 0) {
      int halfW = this.width >> 1;
      this.minX = (this.curX - halfW);
      this.maxX = (this.curX + halfW);
    }
    else if ((this.align & 0x4) != 0) {
      this.minX = this.curX;
      this.maxX = (this.curX + this.width);
    }
    else if ((this.align & 0x8) != 0) {
      this.minX = (this.curX - this.width);
      this.maxX = this.curX;
    }

    if ((this.align & 0x2) != 0) {
      int halfH = this.height >> 1;
      this.minY = (this.curY - halfH);
      this.maxY = (this.curY + halfH);
    }
    else if ((this.align & 0x10) != 0) {
      this.minY = this.curY;
      this.maxY = (this.curY + this.height);
    }
    else if ((this.align & 0x20) != 0) {
      this.minY = (this.curY - this.height);
      this.maxY = this.curY;
    }
  }

  public boolean isMoving() {
    // Stays true after a timed moveDest even when it has finished, because moveMode remains 0
    // until the next moveHome.
    return (this.moveMode != 1) || (!isFinished());
  }

  public boolean isVisible() {
    return this.visible;
  }

  public int toScreenX(int x) {
    return x;
  }

  public int toScreenY(int y) {
    return y;
  }

  public final void updateVisibility()
  {
    // For example, bounds 230..250 on a range of 240 still count as visible. A zero width or
    // height always hides the sprite.
    this.visible = ((this.active) && (toScreenX(this.maxX) > 0) && (toScreenX(this.minX) < LayoutConfig.originX) && (toScreenY(this.maxY) > 0) && (toScreenY(this.minY) < LayoutConfig.originY) && (this.width > 0) && (this.height > 0));

    if (this.moveMode == 0)
      if (!isVisible())
        this.active = false;
  }

  public void update(int dt)
  {
    if (!this.finished) {
      // Arrival is only recorded at the start of the next update. That update still adds a step,
      // but the crossing test below snaps the position back onto the target.
      if ((this.curX == this.targetX) && (this.curY == this.targetY)) {
        this.finished = true;
      }

      int oldX = this.curX;
      int oldY = this.curY;
      // Example: moving from 0 to 100 over time 10 gives a step of 10 per unit, so dt 3 advances
      // 30.
      int dtFixed = FixedMath.toFixed(dt);

      this.curX += FixedMath.toInt(FixedMath.multiply(this.stepX, dtFixed));
      this.curY += FixedMath.toInt(FixedMath.multiply(this.stepY, dtFixed));

      // Snapping needs both axes at or past the target; an axis with no movement already equals
      // its target and passes its test.
      if (((oldX <= this.targetX) && (this.targetX <= this.curX)) || ((oldX >= this.targetX) && (this.targetX >= this.curX)))
      {
        if (((oldY <= this.targetY) && (this.targetY <= this.curY)) || ((oldY >= this.targetY) && (this.targetY >= this.curY)))
        {
          this.curX = this.targetX;
          this.curY = this.targetY;
        }

      }

      updateBounds();
    }

    updateVisibility();
  }

  public boolean isFinished() {
    return this.finished;
  }

  /**
   * Time 0 jumps home at once and marks the sprite visible. Any other time starts an animated
   * move, and it becomes active in either case.
   */
  public void moveHome(int time)
  {
    this.targetX = this.homeX;
    this.targetY = this.homeY;
    this.active = true;

    if (time == 0) {
      this.finished = true;
      this.visible = true;
      this.moveMode = 1;
      this.stepX = 0;
      this.stepY = 0;
      this.curX = this.targetX;
      this.curY = this.targetY;
      updateBounds();
    } else {
      computeSteps(time);
      this.finished = false;
      this.moveMode = 1;
    }
  }

  public void moveDest(int time) {
    this.targetX = this.destX;
    this.targetY = this.destY;

    // An instant move hides and deactivates the sprite straight away and leaves moveMode
    // unchanged.
    if (time == 0) {
      this.finished = true;
      this.visible = false;
      this.active = false;
      this.stepX = 0;
      this.stepY = 0;
      this.curX = this.targetX;
      this.curY = this.targetY;
      updateBounds();
    } else {
      computeSteps(time);
      this.finished = false;
      this.moveMode = 0;
    }
  }

  /**
   * Both callers test time == 0 first, so the divisor is never zero here. Example: 90 to go over
   * time 30 gives 3 per unit.
   */
  private void computeSteps(int time)
  {
    this.stepX = FixedMath.divide(FixedMath.toFixed(this.targetX - this.curX), FixedMath.toFixed(time));
    this.stepY = FixedMath.divide(FixedMath.toFixed(this.targetY - this.curY), FixedMath.toFixed(time));
  }
}
