/*
 * Holds one seat's tile state: the hand, exposed groups, discards, energy and per-turn decision
 * flags, and draws them at positions read from a GameConfig.layoutTable row. step() drives the
 * turn by mode: mode 2 draws a tile and resolveMatch() checks the new tile for a four of a kind, a
 * ready hand or a match. With none found, mode 2 chains into mode 3, which asks
 * GameCanvas.deck.decideAction for the discard index; mode 4 discards it and moves to mode 6. Mode
 * 7 waits on decideAction(this, 1) and hands any action to GameCanvas.applyAction. Several
 * GameCanvas and deck helpers take this object as an argument.
 */
import javax.microedition.lcdui.Graphics;

public class Tableau 
  {
  /**
   * Hand tiles sit in slots 0 to tileCount-1; -1 marks an empty slot after reset, and -2 marks a
   * slot freed by markRemoved.
   */
  int[] tiles = new int[14];
  int[] pendingTiles = new int[14];
  int[] usedTiles = new int[14];
  /**
   * Discards in order, at most 18; isFull turns true when the 18th arrives.
   */
  int[] capturedTiles = new int[18];
  int capturedCount;
  
  int tileCount;
  /*光标位置*/  int cursor;
  int pendingCount;
  int mergedCount;
  int usedCount;
  
  int lastIndex;
  /**
   * Copy of the hand as rebuilt by mergePending.
   */
  int[] snapshot = new int[14];
  boolean[] visited = new boolean[14];
  
  int pungCount;
  int kongCount;
  int chowCount;
  int energy;
  int moveCount;
  
  boolean isLocked;
  boolean isBlocked;
  boolean isRevealed;
  boolean winOnDraw;
  boolean readyOnDraw;
  boolean isDepleted;
  boolean hasSevenPairs;
  boolean hasThirteenOrphans;
  public int[][] slotIndices = new int[3][3];
  public int[][] slotValues = new int[3][3];
  public int[] targetSlot = new int[3];
  public int[] stepValues = new int[4];
  public int selectedCount;
  public int[] selectedTiles = new int[15];
  public int slotCount;
  boolean[] dirtyFlags = new boolean[5];
  
  boolean isQuiet;
  int pendingAction;
  int level;
  int groupCount;
  int startX;
  int startY;
  int originX;
  int originY;
  int bonusX;
  int bonusY;
  int sumX;
  int sumY;
  int frameImageX;
  int frameImageY;
  int declaredKongs;
  /*方向*/  int direction;
  boolean hasBonus;
  boolean afterKong;
  int tripletCount;
  int sequenceCount;
  int pairCount;
  int quadCount;
  int[][] quads = new int[4][4];
  int[][] triplets = new int[4][3];
  int[][] sequences = new int[4][3];
  int[][] pairs = new int[4][3];
  
  int mode;                 //状态
  int drawShade;
  int lastPicked;   /*   最近一张   */
  int pickCount;
  
  boolean kongOnDraw;
  boolean isFull;   //底部已满
  
  /**
   * reset() runs while level still has its default 0, so it loads layout row 0 and drawShade stays
   * 0; loadLevel(layout) then replaces that row before level is set.
   */
  Tableau(int layout, int gameLevel) {  
    reset();
    loadLevel(layout);
    level = gameLevel;
  }
  
  void reset() {  
    mode = 0;   //模式
    tileCount = 0;    //手里牌
    capturedCount = 0;
    pendingCount = 0;
    usedCount = 0;
    drawShade = 0;
    hasBonus = false;
    isLocked = false;
    isBlocked = false;
    isRevealed = false;
    winOnDraw = false;
    pungCount = 0;
    kongCount = 0;
    chowCount = 0;
    isDepleted = false;
    isQuiet = false;
    kongOnDraw = false;
    readyOnDraw = false;
    hasSevenPairs = false;
    hasThirteenOrphans = false;
    declaredKongs = 0;
    if (level == 0) {
    isQuiet = false;
    }
    // On later resets a nonzero level shades drawn tiles with 2, and the layout row reloaded below
    // is the one indexed by level.
    if (level != 0){
    drawShade = 2;
    }
    
    for (int i = 0; i < 14; i++) {
    tiles[i] = -1;
    pendingTiles[i] = -1;
    }
    
    for (int i = 0; i < 18; i++) {
    capturedTiles[i] = -1;
    }
    
    isFull = false;
    pickCount = 0;
    
    loadLevel(level);
    clearState();
    resetGroups();
    }
  
  void resetGroups() {
    tripletCount = 0;
    sequenceCount = 0;
    pairCount = 0;
    quadCount = 0;
    selectedCount = 0;
    
    for (int i = 0; i < 14; i++) {
    visited[i] = false;
    }
  }
  
/**
 * Copies one layout row: columns 0 and 1 give both the hand start and the exposed-group origin,
 * columns 2 to 7 the bonus, discard and frame-image positions, and column 8 the direction, where 2
 * lays tiles leftward and 3 rightward.
 */
void loadLevel(int index)
{
  startX = GameConfig.layoutTable[index][0];
  startY = GameConfig.layoutTable[index][1];
  originX = GameConfig.layoutTable[index][0];
  originY = GameConfig.layoutTable[index][1];
  bonusX = GameConfig.layoutTable[index][2];
  bonusY = GameConfig.layoutTable[index][3];
  sumX = GameConfig.layoutTable[index][4];
  sumY = GameConfig.layoutTable[index][5];
  frameImageX = GameConfig.layoutTable[index][6];
  frameImageY = GameConfig.layoutTable[index][7];
  
  direction = GameConfig.layoutTable[index][8];
}

/**
 * This holds at most three slots, and further calls are ignored. An index of -1 stands for
 * GameCanvas.lastTile, which is not in the hand.
 */
void addSlot(int first, int second, int third)
{
  if (slotCount > 2) {
    return;
  }
  slotIndices[slotCount][0] = first;
  slotIndices[slotCount][1] = second;
  slotIndices[slotCount][2] = third;
  
  for (int j = 0; j < 3; j++)
  {
    if (slotIndices[slotCount][j] == -1) {
      slotValues[slotCount][j] = GameCanvas.lastTile;
    } else {
      slotValues[slotCount][j] = tiles[slotIndices[slotCount][j]];
    }
  }
  
  slotCount += 1;
  // Flag 0 is set whenever a slot is stored and is cleared only by clearState.
  dirtyFlags[0] = true;
}

void selectTile(int tile)
{
  int j = 1;
  
  // Duplicates are ignored, so selectedTiles holds each value once; after an insert, the first
  // selectedCount entries are passed to Globals.randomUtil.sort.
  for (int k = 0; k < selectedCount; k++)
  {
    if (selectedTiles[k] == tile)
    {
      j = 0;
      break;
    }
  }
  
  if (j != 0)
  {
    selectedTiles[(selectedCount++)] = tile;
    Globals.randomUtil.sort(selectedTiles, selectedCount);
  }
}

void setTarget(int i,int j,int k) { 
    targetSlot[0]=i; 
    targetSlot[1]=j; 
    targetSlot[2]=k; 
    // Flag 1 records that a target was stored; clearState resets the target to -1 values and
    // clears the flag.
    dirtyFlags[1] = true; 
}

void setStep(int a,int b,int c,int d) {
    stepValues[0]=a; 
    stepValues[1]=b; 
    stepValues[2]=c; 
    stepValues[3]=d;
    dirtyFlags[2] = true;
}



  /**
   * 模式
   */
  public void setMode(int k)
  {
    mode = k;
    // The cursor moves to the last hand slot; with an empty hand it becomes -1.
    cursor = (tileCount - 1);
  }
  
  //清空
  public void clearState()
  {
    // Only per-turn decision state is reset here; the hand, exposed groups, discards and energy
    // are untouched.
    for (int i = 0; i < 5; i++)
    {
      dirtyFlags[i] = false;
    }
    
    for (int j = 0; j < 3; j++)
    {
      for (int k = 0; k < 3; k++)
      {
        slotIndices[j][k] = -1;
        slotValues[j][k] = -1;
      }
    }
    
    for (int m = 0; m < 3; m++) {
      targetSlot[m] = -1;
    }
    for (int n = 0; n < 4; n++) {
      stepValues[n] = -1;
    }
    slotCount = 0;
    pendingAction = -1;
    winOnDraw = false;
    readyOnDraw = false;
    hasBonus = false;
    kongOnDraw = false;
    afterKong = false;
    
    for (int i1 = 0; i1 < 14; i1++) {
      visited[i1] = false;
    }
  }
  
  void pushTile(int tile)
  {
    // A full hand of 14 ignores the tile without any sound; otherwise the sound depends on
    // GameCanvas.scene, and the cursor moves onto the new tile.
    if (tileCount <= 13)
    {
      if (GameCanvas.scene == 2) {
        GameCanvas.sound.playSound(11, 1);
      } else {
        GameCanvas.sound.playSound(3, 1);
      }
      tiles[(tileCount++)] = tile;
      cursor = (tileCount - 1);
    }
  }
  
  void drawTiles(Graphics g)
  {
    int j = 0;
    
    for (int k = 0; k < tileCount; k++) {
      if (tiles[k] >= 0)
      {
        int m;
        // In mode 0 each tile is drawn as value 9 instead of its own value.
        if (mode == 0) {
          m = 9;
        } else {
          m = tiles[k];
        }
        
        // Tiles step 9 pixels from startX, rightward for direction 3 and leftward for direction 2;
        // any other direction draws nothing.
        if (direction == 3) {
          GameCanvas.drawTile(g, startX + k * 9, startY, m, drawShade);
        }
        if (direction == 2) {
          GameCanvas.drawTile(g, startX - k * 9, startY, m, drawShade);
        }
      }
    }
  }
  
  void mergePending() {
    mergedCount = 0;
    // pendingCount plus tileCount must not exceed 14, the size of merged and tiles.
    int[] merged = new int[14];
    
    // Exposed tiles come first, then the hand: pending [3,3,3] and hand [5,6] give tiles
    // [3,3,3,5,6] with tileCount 5. The hand tiles are also appended to usedTiles.
    for (int i = 0; i < pendingCount; i++) {
      merged[(mergedCount++)] = pendingTiles[i];
    }
    for (int j = 0; j < tileCount; j++) {
      merged[(mergedCount++)] = tiles[j];
      usedTiles[(usedCount++)] = tiles[j];
    }
    
    for (int k = 0; k < mergedCount; k++) {
      tiles[k] = merged[k];
      snapshot[k] = merged[k];
    }
    
    tileCount = mergedCount;
  }
  
  void removeTile(int index) 
  {
    GameCanvas.sound.playSound(4, 1);
    // A cursor outside the hand falls back to slot 0.
    if ((index <= 0) || (index > tileCount - 1)) {
      index = 0;
    }
    lastPicked = tiles[index];
    // Moving the last tile into the gap keeps the hand contiguous: hand [5,7,9] discarding slot 0
    // gives lastPicked 5, tiles [9,7,-2] and tileCount 2, which sortHand then reorders.
    if (index != tileCount - 1) {
      tiles[index] = tiles[(tileCount - 1)];    //用最后一张补上打出的位置
    }
    markRemoved(tileCount - 1);
    recordCapture();  //添加一张牌到吃牌数组
    GameCanvas.sortHand(this); //整理手牌
  }
  
  void step()
  {
    // When mode 2 finds no match, it falls straight through mode 3 in the same call, so the seat
    // ends in mode 4 with the discard chosen; mode 4 discards unless the round is over and always
    // moves to 6.
    switch (mode) {
    case 2: 
      pushTile(HandAnalyzer.drawFromDeck());
      
      if (!resolveMatch()) {
        mode = 3; //出牌
        step();
      }
      break;
    case 3:  
      mode = advanceState();
      break;
    case 4:
      if (!GameCanvas.roundOver) {
        removeTile(cursor);
      }
      mode = 6;
      break;
    case 7:  
      
      // The returned mode is not stored here; a -1 decision has already set mode 2 inside
      // advanceState.
      advanceState();
    }
  }
  
  int advanceState()
  {
    if (mode == 3)
    {
      pickCount = 0;
      // decideAction with 0 gives the hand index that mode 4 passes to removeTile.
      cursor = GameCanvas.deck.decideAction(this, 0);
      return 4;
    }
    if (mode == 7)
    {
      int action = GameCanvas.deck.decideAction(this, 1);
      // -1 means no action: the decision state is cleared and the seat goes back to drawing.
      if (action == -1)
      {
        clearState();
        mode = 2;
        return 2;
      }
      GameCanvas.applyAction(this, action, 0);
    }
    
    return 3;
  }
  
  void drawEnergy(Graphics graphics, int x, int y)
  {
    // A negative energy is stored as 0 and shown as 0.
    if (energy < 0) {
      energy = 0;
    }
    Globals.spriteSheetDrawer.drawNumber(graphics, GameCanvas.smallNumberImage,
      energy, x, y, 5, 5, 0, 5, 6);
  }
  
  void reduceEnergy(int amount)
  {
    // Energy never stays below 0: energy 3 minus 5 becomes 0 and sets isDepleted.
    energy -= amount;
    if (energy < 0)
    {
      energy = 0;
      isDepleted = true;
    }
  }
  
  void draw(Graphics graphics)
  {
    drawTiles(graphics);     //手里牌
    drawCaptured(graphics);
    drawPending(graphics);
    // The energy counter position comes from columns 13 and 14 of the level's layout row.
    drawEnergy(graphics, GameConfig.layoutTable[level][13],GameConfig.layoutTable[level][14]);//x,y
    if ((isLocked) && (!isQuiet)) {
      graphics.drawImage(GameCanvas.listenImage, frameImageX, frameImageY,
      0);
    }
  }
  
  void drawSelectedRow(Graphics graphics, int row)
  {
    // Row 0 draws at y 81 and any other row at y 112, over a 17-pixel black band that starts one
    // pixel above.
    int rowY = (row == 0 ? 80 : 111) + 1;
    
    graphics.setColor(0);
    graphics.fillRect(0, rowY - 1, GameConfig.screenWidth, 17);
    for (int i = 0; i < selectedCount; i++)
    {
      GameCanvas.drawTile(graphics, 2 + i * 9, rowY, selectedTiles[i], 0);
    }
  }
  
  void drawPending(Graphics graphics)
  {
    for (int i = 0; i < pendingCount; i++)
    {
      //-2 表示四张一组，牌值在下一格
      if (pendingTiles[i] == -2)
      {
        // The group spans three tile widths: the value is drawn at i, twice at i+1 with one copy 2
        // pixels higher, and at i+2; i then skips the value cell and the cell after it.
        if (direction == 2)
        {
          GameCanvas.drawTile(graphics, originX - i * 9, originY, pendingTiles[(i + 1)], 1);
          GameCanvas.drawTile(graphics, originX - (i + 1) * 9, originY, pendingTiles[(i + 1)], 1);
          GameCanvas.drawTile(graphics, originX - (i + 1) * 9, originY - 2, pendingTiles[(i + 1)], 1);
          GameCanvas.drawTile(graphics, originX - (i + 2) * 9, originY, pendingTiles[(i + 1)], 1);
          i += 2;
        }
        else
        {
          GameCanvas.drawTile(graphics, originX + i * 9, originY, pendingTiles[(i + 1)], 1);
          GameCanvas.drawTile(graphics, originX + (i + 1) * 9, originY, pendingTiles[(i + 1)], 1);
          GameCanvas.drawTile(graphics, originX + (i + 1) * 9, originY - 2, pendingTiles[(i + 1)], 1);
          GameCanvas.drawTile(graphics, originX + (i + 2) * 9, originY, pendingTiles[(i + 1)], 1);
          i += 2;
        }
      }
      else if (direction == 2) {
        GameCanvas.drawTile(graphics, originX - i * 9, originY, pendingTiles[i], 1);
      } else {
        GameCanvas.drawTile(graphics, originX + i * 9, originY, pendingTiles[i], 1);
      }
    }
  }
  
  void recordCapture() {
    capturedTiles[(capturedCount++)] = lastPicked;
    if (capturedCount >= 18) {
      isFull = true;
    }
  }
  
  void markRemoved(int index) {
    // The vacated slot gets -2 and tileCount shrinks, so the slot falls outside the hand.
    tiles[index] = -2;
    tileCount -= 1;
  }
  
  void addPending(int tile) {
    pendingTiles[(pendingCount++)] = tile;
    // startX moves past the exposed tiles so the hand is drawn after them: direction 3, originX 20
    // and three exposed tiles give startX 47.
    if (direction == 2) {
      startX = (originX - pendingCount * 9);
    } else {
      startX = (originX + pendingCount * 9);
    }
  }
  
          void drawCaptured(Graphics graphics)
    {
      if (direction == 2) { //左轉
        // Leftward seats lay discards to the left of sumX, nine per row, with the second row 11
        // pixels higher; index 10 is drawn at sumX - 9, sumY - 11.
        for (int i = capturedCount-1; i >=0; i--) {
          if (i/9 <= 0) {
            GameCanvas.drawTile(graphics, sumX - i * 9, sumY, capturedTiles[i], 1);
          } else {
              GameCanvas.drawTile(graphics,sumX-(i-9)*9, sumY-11, capturedTiles[i],1);
            }
          }
        }
      if (direction == 3) { //右轉
        for (int i = 0; i < capturedCount; i++) {
          if (i/9 <= 0) { //i<9 时在第一排,否则在第二排
           GameCanvas.drawTile(graphics,sumX+i*9,sumY, capturedTiles[i], 1);
         }else {
           // The rightward second row is 11 pixels lower: index 10 is drawn at sumX + 9, sumY +
           // 11.
           GameCanvas.drawTile(graphics,sumX+(i-9)*9, sumY+11, capturedTiles[i], 1);
           }
         }
       }
    }
  
  
    boolean resolveMatch()
    {
    boolean matched = false;
    
    winOnDraw = false;
    // Earlier slots and flags are cleared before the new tile is checked; afterKong, set by a kong,
    // stays for the replacement draw's win and is cleared by the next chooseAction.
    boolean wasAfterKong = afterKong;
    clearState();
    afterKong = wasAfterKong;
    
    // A four of a kind is offered when the seat is not locked, or at level 0 whether locked or
    // not, unless GameCanvas.roundFinished is set; it selects action 2 and mode 7.
    if (((!isLocked) || (level == 0)) && 
      (!GameCanvas.roundFinished) && 
      (GameCanvas.hasFourOfAKind(this)))
    {
      pendingAction = 2;
      dirtyFlags[2] = true;
      setMode(7);
      kongOnDraw = true;
      matched = true;
    }
    if ((!isLocked) && 
      (GameCanvas.deck.analyzeHand(this, tileCount - 1)))
    {
      readyOnDraw = true;
    }
    // When the seat is blocked or locked, containsTile is checked against the newest tile, the
    // last hand slot. A match selects action 4 and mode 7, and because this check runs last, it
    // replaces a pending action 2.
    if (((isBlocked) || (isLocked)) && 
      (GameCanvas.deck.containsTile(this, tiles[(tileCount - 1)])))
    {
      pendingAction = 4;
      dirtyFlags[4] = true;
      winOnDraw = true;
      setMode(7);
      matched = true;
    }
    
    return matched;
  }
}
