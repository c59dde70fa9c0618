/*
 * A menu system drawn on a fixed 128x128 area. The integer state picks the page, and both
 * onKeyPressed and draw switch on it. A single cursor is shared by all pages: setState stores the
 * outgoing page's cursor in cursorStack and restores the incoming one, so each page keeps its
 * position. Option lists (state 8) open on the value stored in GameStorage, write the chosen index
 * back, and return to their parent page. Help text is wrapped once per language into character
 * offsets, and only the visible lines are turned into strings while drawing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScreen
{
  /**
   * Page selector: 0 main list, 1 help, 2 credits, 3 profile, 4 settings, 5 team, 6 blank, 8
   * option list; no key handler exists for 7.
   */
  private int state = 0;

  /**
   * Which option list state 8 shows, and also the GameStorage byte index it reads and writes (0 to
   * 9).
   */
  private static int submenu = 0;
  private static String title = "";

  private static Image menuLineImage;
  private static Image buttonImage;
  private static Image arrowImage;
  private static Image upBoardImage;
  /**
   * Loaded when the class initializes, unlike the other images, so releaseImages does not drop it.
   */
  static public final Image downBoardImage = LocalizedText.loadImage("/downboard.png");
  public static final int[] savedCursors = new int[8];
  public static int cursor = 0;
  /**
   * Last cursor per page, indexed by state.
   */
  private static final int[] cursorStack = new int[10];
  public static int variant = 0;
  public static String[] pageLines;
  /**
   * Slide animation: set to +4 or -4 when the cursor moves, and stepped one toward zero each frame
   * by the paint methods; each step shifts the text by 3 pixels.
   */
  private static int scrollOffset = 0;
  /**
   * While true, the main list hides mainMenuItems[0]; the cursor still indexes the full list, so
   * it runs from 1 to 7.
   */
  public static boolean skipFirst = true;

  private static String[] items;
  private static String[] currentItems;
  private static GameMidlet midlet2;
  /**
   * Stays false until the first frame is painted; keys arriving before that are dropped.
   */
  public static boolean drawn = false;
  /**
   * One row per wrapped help line, holding its start offset and end offset into helpText.
   */
  public static int[][] lineBounds = null;
  public static String[] wrappedLines;
  /**
   * Language the wrap was computed for; a different language forces a rewrap.
   */
  public static int lineSource = 0;
  public static int lineCount = 0;
  public static int extraCounter = 0;
  public static int extraIndex = 0;

  public MenuScreen()
  {
  }

  public MenuScreen(GameMidlet midlet)
  {
    midlet2 = midlet;
  }

  /**
   * Switches page: it saves the old page's cursor, restores the new one's, and rebuilds that
   * page's data. For example, leaving the main list at cursor 3 stores cursorStack[0] = 3, and
   * returning restores 3.
   */
  public final void setState(int newState) {
    cursorStack[state] = cursor;

    // Going back from an option list to the settings page persists all stored values.
    if (newState == 4 && state == 8) {
      GameStorage.saveAll();
    }

    state = newState;
    cursor = cursorStack[newState];

    if (newState == 0) {
      int i;
      if (skipFirst) {
        // With the first item hidden, cursor 0 would point at an item that is not shown, so it
        // moves to 1.
        if (cursor == 0) cursor = 1;

        items = new String[LocalizedText.mainMenuItems.length - 1];
        for (i = 0; i < LocalizedText.mainMenuItems.length - 1; i++)
          items[i] = LocalizedText.mainMenuItems[(i + 1)];
      }
      else {
        items = new String[LocalizedText.mainMenuItems.length];

        for (i = 0; i < LocalizedText.mainMenuItems.length; i++)
          items[i] = LocalizedText.mainMenuItems[i];
      }
    }
    else if (newState == 1) {
      selectPageLines();
    }
}

  /**
   * Opens an option list without going through setState. The parent page's cursor is still saved,
   * but the list's cursor comes from the stored value, not from cursorStack.
   */
  private void enterSubmenu(int sub) {
    cursorStack[state] = cursor;
    state = 8;
    submenu = sub;
    cursor = GameStorage.getCachedByte(submenu);
    loadSubmenuItems();
  }

  private static void loadSubmenuItems()
  {
    // Chooses the list entries and title from submenu; settings lists come from settingsValues,
    // and match and team lists come from their option tables.
    switch (submenu) {
    case 0:
      currentItems = LocalizedText.settingsValues[0];
      title = LocalizedText.settingsLabels[0];
      break;
    case 1:
      currentItems = LocalizedText.settingsValues[1];
      title = LocalizedText.settingsLabels[1];
      break;
    case 2:
      currentItems = LocalizedText.settingsValues[2];
      title = LocalizedText.settingsLabels[2];
      break;
    case 3:
      currentItems = LocalizedText.matchOptions[2];
      title = LocalizedText.matchLabels[2];
      break;
    case 4:
      currentItems = LocalizedText.matchOptions[3];
      title = LocalizedText.matchLabels[3];
      break;
    case 5:
      currentItems = LocalizedText.matchOptions[4];
      title = LocalizedText.matchLabels[4];
      break;
    case 6:
      currentItems = LocalizedText.teamOptions[0];
      title = LocalizedText.teamLabels[0];
      break;
    case 7:
      currentItems = LocalizedText.teamOptions[1];
      title = LocalizedText.teamLabels[1];
      break;
    case 8:
      currentItems = LocalizedText.teamOptions[2];
      title = LocalizedText.teamLabels[2];
      break;
    case 9:
      // all teams except the one already chosen in slot 6
      currentItems = new String[LocalizedText.teamOptions[0].length - 1];
      // Becomes 1 once the excluded index is passed, so later entries shift one slot left. For
      // example, with five teams and slot 6 holding 2, the list holds teams 0, 1, 3, 4.
      int offset = 0;
      for (int i = 0; i < currentItems.length; i++) {
        if (i != GameStorage.getCachedByte(6))
          currentItems[i] = LocalizedText.teamOptions[0][(i + offset)];
        else {
          currentItems[i] = LocalizedText.teamOptions[0][(i + (offset = 1))];
        }
      }
      title = LocalizedText.matchLabels[1];
      // The cursor arrives as a raw team index, so it is mapped onto the shortened list. Stored 3
      // becomes 2 when slot 6 holds 2, and stored 0 with slot 6 at 0 gives -1, which is clamped to
      // 0.
      if (cursor >= GameStorage.getCachedByte(6)) cursor -= 1;
      if (cursor < 0) cursor = 0;
    }
  }

  /**
   * Reloads the images and rebuilds the current page's data, using the same main-list rule as
   * setState.
   */
  public final void onEnter()
  {
    loadImages();
    if (state == 0) {
      if (skipFirst) {
        if (cursor == 0) cursor = 1;
        items = new String[LocalizedText.mainMenuItems.length - 1];
        for (int i = 0; i < LocalizedText.mainMenuItems.length - 1; i++)
          items[i] = LocalizedText.mainMenuItems[(i + 1)];
      }
      else {
        items = new String[LocalizedText.mainMenuItems.length];
        for (int i = 0; i < LocalizedText.mainMenuItems.length; i++)
          items[i] = LocalizedText.mainMenuItems[i];
      }
    }
    else if (state == 1)
      selectPageLines();
    else if (state == 8)
      loadSubmenuItems();
  }

  public final void onStart()
  {
    releaseImages();
  }

  public static void loadImages()
  {
    // menuLineImage serves as the loaded marker for all four images.
    if (menuLineImage != null) {
      return;
    }
    System.gc();

    menuLineImage = LocalizedText.loadImage("/menu_line.png");
    buttonImage = LocalizedText.loadImage("/menu_button.png");
    arrowImage = LocalizedText.loadImage("/strelka.png");
    upBoardImage = LocalizedText.loadImage("/upboard.png");
  }

  /**
   * Drops the four menu images; downBoardImage is kept.
   */
  public static void releaseImages()
  {
    menuLineImage = null;
    buttonImage = null;
    arrowImage = null;
    upBoardImage = null;

    System.gc();
  }

  public final void onKeyPressed(int key)
  {
    if (!drawn)
      return;

    switch (state) {
    case 0:
      handleMainKey(key);
      break;
    case 1:
      handleHelpKey(key);
      break;
    case 2:
      handleAboutKey(key);
      break;
    case 3:
      handleProfileKey(key);
      break;
    case 4:
      handleSettingsKey(key);
      break;
    case 5:
      handleTeamKey(key);
      break;
    case 6:
      handleNoKey(key);
      break;
    case 8:
      handleListKey(key);
      break;
    }
  }

  /**
   * Select keys (-10, 53, -6, 49) act on the raw item index. Items 0 to 2 start or resume play and
   * clear skipFirst, so item 0 shows from then on; items 3 to 6 open pages, and item 7 exits.
   */
  private void handleMainKey(int key) {
    if ((key == -10) || (key == 53) || (key == -6) || (key == 49))
    {
      switch (cursor) {
      case 0:
        skipFirst = false;
        switchTo(GameMidlet.gameState);
        GameStorage.commit();
        break;
      case 1:
        skipFirst = false;
        GameStorage.commit();
        BallGame.startRandomMatch();
        if (BallGame.matchCode == 1) {
          GameStorage.commit();
        }
        switchTo(GameMidlet.gameState);
        break;
      case 2:
        BallGame.startFriendly();
        switchTo(GameMidlet.gameState);
        GameStorage.commit();
        break;
      case 3:
        setState(3);
        break;
      case 4:
        setState(4);
        break;
      case 5:
        setState(1);
        break;
      case 6:
        setState(2);
        break;
      case 7:
       MenuScreen.midlet2.destroyApp(true);
      }
    }

    switch (key)
    {
    case -4:
    case -2:
    case 54:
    case 56:
      // Down wraps from item 7 back to the first visible item (1 while skipFirst, else 0). The -4
      // offset makes the new row start one row lower and slide into place.
      cursor = (cursor == 7 ? skipFirst ? 1 : 0 : cursor + (cursor == 7 ? 0 : 1));
      scrollOffset = -4;
      break;
    case -3:
    case -1:
    case 50:
    case 52:
      // Up wraps from the first visible item to 7, otherwise it steps back by one. The +4 offset
      // slides the list the other way.
      cursor = (cursor == 1 ? skipFirst ? 7 : 0 : cursor == 0 ? 7 : cursor - (cursor == (skipFirst ? 1 : 0) ? 0 : 1));
      scrollOffset = 4;
    case -5:
    case -8:
    case -7:
    case -6:
    case -10:
    case -9:
    case 48:
    case 49:
    case 51:
    case 53:
    case 55:
    }
  }

  /**
   * Back returns to the main list. The -6/49 key toggles between wrapped help text and the
   * controls list and restarts at the top.
   */
  private void handleHelpKey(int key) {
    if ((key == -7) || (key == 51)) {
      setState(0);
      return;
    }

    if ((key == -6) || (key == 49)) {
      variant = variant == 0 ? 1 : 0;
      cursor = 0;
      selectPageLines();
      return;
    }

    switch (key)
    {
    case -2:
    case 56:
      // Scrolling stops five lines from the end, so a full page of five rows stays in view.
      cursor += (cursor == pageLines.length - 5 ? 0 : 1);
      break;
    case -1:
    case 50:
      cursor -= (cursor == 0 ? 0 : 1);
    case -3:
    case -5:
    case -8:
    case -4:
    case -7:
    case -10:
    case -9:
    case 48:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    }
  }

  private void handleAboutKey(int key) {
    if ((key == -7) || (key == 51))
      setState(0);
  }

  /**
   * Back returns to the main list. Select on row 0 opens the team page, row 1 opens list 9, and
   * rows 2 to 4 open lists 3 to 5.
   */
  private void handleProfileKey(int key) {
    if ((key == -7) || (key == 51)) {
      setState(0);
      return;
    }

    if ((key == -10) || (key == 53) || (key == -6) || (key == 49))
    {
      switch (cursor) {
      case 0:
        setState(5);
        break;
      case 1:
        enterSubmenu(9);
        break;
      case 2:
        enterSubmenu(3);
        break;
      case 3:
        enterSubmenu(4);
        break;
      case 4:
        enterSubmenu(5);
      }
    }
    switch (key)
    {
    case -2:
    case 56:
      // The cursor stays within 0 to matchLabels.length - 1, one per drawn row.
      cursor += (cursor == LocalizedText.matchLabels.length - 1 ? 0 : 1);
      break;
    case -1:
    case 50:
      cursor -= (cursor == 0 ? 0 : 1);
      break;
    }
  }

  /**
   * Three rows map onto option lists 0 to 2; the cursor is clamped to 0 to 2.
   */
  private void handleSettingsKey(int key) {
    if ((key == -7) || (key == 51)) {
      setState(0);
      return;
    }

    if ((key == -10) || (key == 53) || (key == -6) || (key == 49))
    {
      switch (cursor) {
      case 0:
        enterSubmenu(0);
        break;
      case 1:
        enterSubmenu(1);
        break;
      case 2:
        enterSubmenu(2);
      }
    }
    switch (key)
    {
    case -2:
    case 56:
      cursor += (cursor == 2 ? 0 : 1);
      break;
    case -1:
    case 50:
      cursor -= (cursor == 0 ? 0 : 1);
      break;
    }
  }

  /**
   * Back goes to the profile page, not the main list; rows 0 to 2 open lists 6 to 8.
   */
  private void handleTeamKey(int key) {
    if ((key == -7) || (key == 51)) {
      setState(3);
      return;
    }

    if ((key == -10) || (key == 53) || (key == -6) || (key == 49))
    {
      switch (cursor) {
      case 0:
        enterSubmenu(6);
        break;
      case 1:
        enterSubmenu(7);
        break;
      case 2:
        enterSubmenu(8);
      }
    }
    switch (key)
    {
    case -2:
    case 56:
      cursor += (cursor == 2 ? 0 : 1);
      break;
    case -1:
    case 50:
      cursor -= (cursor == 0 ? 0 : 1);
      break;
    }
  }

  private void handleNoKey(int key)
  {
  }

  /**
   * Back returns to the parent page without storing anything: lists 0 to 2 go to settings, lists 3
   * to 5 and 9 go to profile, and lists 6 to 8 go to the team page.
   */
  private void handleListKey(int key) {
    if ((key == -7) || (key == 51)) {
      switch (submenu) {
      case 0:
      case 1:
      case 2:
        setState(4);
        break;
      case 3:
      case 4:
      case 5:
      case 9:
        setState(3);
        break;
      case 6:
      case 7:
      case 8:
        setState(5);
      }

      return;
    }

    if ((key == -6) || (key == 49) || (key == -10) || (key == 53))
    {
      switch (submenu) {
      case 0:
      case 1:
      case 2:
        GameStorage.setByte(submenu, cursor);
        // The language is reapplied from byte 2 right away, so labels change as soon as a settings
        // list is closed.
        LocalizedText.setLanguage(GameStorage.getCachedByte(2));
        setState(4);
        break;
      case 3:
      case 4:
      case 5:
        GameStorage.setByte(submenu, cursor);
        setState(3);
        break;
      case 6:
      case 7:
      case 8:
        GameStorage.setByte(submenu, cursor);
        setState(5);
        break;
      case 9:
        // Converts the shown index back to a raw team index, skipping slot 6's team. Shown 2 with
        // slot 6 at 2 stores 3.
        if (cursor >= GameStorage.getCachedByte(6)) cursor += 1;
        GameStorage.setByte(submenu, cursor);
        setState(3);
      }
      return;
    }

    switch (key)
    {
    case -1:
    case 50:
      // The slide starts only when the cursor really moves, so there is no animation at either
      // end.
      if (cursor > 0) scrollOffset = 4;
      cursor -= (cursor == 0 ? 0 : 1);
      break;
    case -2:
    case 56:
      if (cursor < currentItems.length - 1) scrollOffset = -4;
      cursor += (cursor == currentItems.length - 1 ? 0 : 1);
    case -3:
    case -5:
    case -8:
    case -4:
    case -7:
    case -10:
    case -9:
    case 48:
    case 49:
    case 51:
    case 52:
    case 53:
    case 54:
    case 55:
    }
  }

  /**
   * Clears the full screen, draws the top and bottom boards (anchors TOP|LEFT and BOTTOM|LEFT),
   * and then draws the current page.
   */
  public final void draw(Graphics graphics)
  {
    graphics.setClip(0, 0, 128, 128);
    graphics.setColor(170);
    graphics.fillRect(0, 0, 128, 128);

    graphics.drawImage(upBoardImage, 0, -2, 16 | 4);
    graphics.drawImage(downBoardImage, 0, 128, 32 | 4);

    switch (state) {
    case 0:
      paintMainMenu(graphics);
      break;
    case 1:
      paintHelp(graphics);
      break;
    case 2:
      paintCredits(graphics);
      break;
    case 3:
      paintProfile(graphics);
      break;
    case 4:
      paintSettings(graphics);
      break;
    case 5:
      paintTeam(graphics);
      break;
    case 6:
      paintEmpty(graphics);
      break;
    case 7:
    default:
      break;
    case 8:
      paintOptions(graphics);
    }

    // The first painted frame enables key handling.
    if (!drawn)
      drawn = true;
  }

  /**
   * Draws the items as a wrapping wheel centred on the cursor. Entries past either end repeat from
   * the other end, and brightness falls off with distance from the centre.
   */
  private void paintMainMenu(Graphics graphics)
  {
    drawTitle(LocalizedText.menuItems[0], graphics);
    drawPanel(graphics);

    int textY = 0;

    // Turns the raw cursor into a position in items, which lacks the hidden first entry.
    int center = skipFirst ? cursor - 1 : cursor;

    int w = 6;
    int x = 20;

    // items wrap around, fading out with distance from the cursor
    for (int y = -4; y < items.length + 4; y++) {
      // Rows are 12 pixels apart and the centred row sits at y = 66 when still. The
      // -3*scrollOffset term offsets by a whole row at ±4 and reaches zero after four frames.
      textY = 15 + (y - center + 4) * 12 - scrollOffset * w / 2 + 3;

      // Rows off screen are skipped only while still; during a slide they are still drawn.
      if (((textY < 3) || (textY > 116)) && (scrollOffset == 0))
      {
        continue;
      }

      // With 7 items the divisor is 16: one row away gives 192, two rows give 128, and three rows
      // give 64, which is below 92 and hidden. So about two rows show on each side.
      int h = 255 - Math.abs(((center - y) * 4 + scrollOffset) * 255 / ((items.length - 3) * 4));
      if (h < 0) {
        h = 0;
      }
      if (92 > h)
      {
        continue;
      }

      graphics.setColor(h, h, 255);
      if (y < 0)
        graphics.drawString(items[(items.length + y)], x, textY, 16 | 4);
      else if (y >= items.length)
        graphics.drawString(items[(y - items.length)], x, textY, 16 | 4);
      else {
        graphics.drawString(items[y], x, textY, 16 | 4);
      }
    }
    if (scrollOffset < 0) scrollOffset += 1;
    if (scrollOffset > 0) scrollOffset -= 1;
  }

  /**
   * Shows up to five help lines starting at the cursor, clipped to y 35 to 108, with halves of the
   * arrow image marking more text above or below.
   */
  private void paintHelp(Graphics graphics)
  {
    int lineHeight = 12;
    drawTitle(LocalizedText.menuItems[4], graphics);
    drawFrame(graphics);
    graphics.setColor(16777215);
    graphics.setClip(0, 35, 128, 73);
    graphics.setFont(boldFont);
    // 73 / 12 - 1 = 5 visible rows, matching the scroll limit in handleHelpKey.
    int visibleLines = graphics.getClipHeight() / lineHeight - 1;

    // Near the end, fewer rows are drawn so that the index never passes the last line.
    if (visibleLines + cursor >= pageLines.length)
      visibleLines = pageLines.length - cursor;

    // Wrapped lines are built as substrings only for the rows about to be drawn.
    if (pageLines == wrappedLines) fillWrappedLines(cursor, visibleLines + cursor);

    for (int line = cursor; line < visibleLines + cursor; line++) {
      graphics.drawString(pageLines[line], 10, 19 + (line - cursor) * lineHeight + 20, 16 | 4);
    }

    if (cursor > 0) {
      // The top half of the arrow image is shown when lines lie above.
      graphics.setClip(0, 30, 128, arrowImage.getHeight() / 2);
      graphics.drawImage(arrowImage, 8, 30, 16 | 4);
    }
    if (visibleLines < pageLines.length - cursor) {
      // The bottom half of the arrow image is shown just under the last visible row when lines lie
      // below.
      graphics.setClip(0, 47 + visibleLines * lineHeight - arrowImage.getHeight() / 2, 128, arrowImage.getHeight() / 2);
      graphics.drawImage(arrowImage, 8, 47 + visibleLines * lineHeight - arrowImage.getHeight(), 16 | 4);
    }

    // The left soft key label follows variant, naming the other help mode.
    drawSoftKey(LocalizedText.menuItems[16 + variant], 0, graphics);
    drawSoftKey(LocalizedText.menuItems[6], 1, graphics);
  }

  private void paintCredits(Graphics graphics)
  {
    drawTitle(LocalizedText.menuItems[5], graphics);
    drawFrame(graphics);
    graphics.setColor(16777215);
    graphics.setFont(boldFont);

    // Credit lines are drawn 12 pixels apart from y = 30, with no scrolling.
    for (int line = 0; line < LocalizedText.credits.length; line++)
      graphics.drawString(LocalizedText.credits[line], 8, 30 + line * 12, 16 | 4);
    drawSoftKey(LocalizedText.menuItems[6], 1, graphics);
  }

  private void paintProfile(Graphics graphics) {
    drawTitle(LocalizedText.menuItems[1], graphics);
    // The highlight bar sits on row cursor + 1, matching the first label on row 1.
    drawTab(cursor, cursor + 1, graphics);

    for (int i = 0; i < LocalizedText.matchLabels.length; i++) {
      drawItem(LocalizedText.matchLabels[i], i + 1, graphics);
    }
    graphics.setFont(boldFont);
    drawSoftKey(LocalizedText.menuItems[9], 0, graphics);
    drawSoftKey(LocalizedText.menuItems[8], 1, graphics);
  }

  private void paintSettings(Graphics graphics) {
    drawTitle(LocalizedText.menuItems[2], graphics);
    // Rows start at 2 here, so the bar goes on row cursor + 2.
    drawTab(cursor + 4, cursor + 2, graphics);

    for (int i = 0; i < LocalizedText.settingsLabels.length; i++) {
      drawItem(LocalizedText.settingsLabels[i], i + 2, graphics);
    }
    graphics.setFont(boldFont);
    drawSoftKey(LocalizedText.menuItems[9], 0, graphics);
    drawSoftKey(LocalizedText.menuItems[8], 1, graphics);
  }

  private void paintTeam(Graphics graphics) {
    drawTitle(LocalizedText.matchLabels[0], graphics);
    drawTab(cursor + 7, cursor + 2, graphics);
    for (int i = 0; i < LocalizedText.teamLabels.length; i++) {
      drawItem(LocalizedText.teamLabels[i], i + 2, graphics);
    }
    graphics.setFont(boldFont);
    drawSoftKey(LocalizedText.menuItems[9], 0, graphics);
    drawSoftKey(LocalizedText.menuItems[8], 1, graphics);
  }

  private void paintEmpty(Graphics graphics)
  {
  }

  /**
   * Same sliding, fading layout as the main list, but with no wrap-around, clipped below the
   * title.
   */
  private void paintOptions(Graphics graphics)
  {
    drawTitle(title, graphics);
    drawPanel(graphics);
    graphics.setFont(boldFont);

    int textY = 0;

    int w = 6;
    int x = 20;
    graphics.setClip(0, 30, 128, 128);

    for (int i = 0; i < currentItems.length; i++) {
      // The centred row again lands at y = 66 when still.
      textY = 15 + (i - cursor + 4) * 12 - scrollOffset * w / 2 + 3;

      if (((textY < 3) || (textY > 116)) && (scrollOffset == 0))
      {
        continue;
      }

      int h = 255 - Math.abs(((cursor - i) * 4 + scrollOffset) * 255 / ((items.length - 3) * 4));
      if (h < 0) {
        h = 0;
      }
      if (92 > h)
      {
        continue;
      }

      graphics.setColor(h, h, 255);
      graphics.drawString(currentItems[i], x, textY, 16 | 4);
    }
    if (scrollOffset < 0) scrollOffset += 1;
    if (scrollOffset > 0) scrollOffset -= 1;
    drawSoftKey(LocalizedText.menuItems[7], 0, graphics);
    drawSoftKey(LocalizedText.menuItems[8], 1, graphics);
  }

  /**
   * Draws the button image right-aligned at the screen edge (TOP|RIGHT) for row i at y = 8 + 21i.
   * The label is drawn in dark grey 1 pixel to the right as a shadow, then in white.
   */
  private static void drawItem(String item, int i, Graphics graphics) {
    graphics.drawImage(buttonImage, 128, 8 + i * 21, 16 | 8);

    graphics.setColor(2236962);
    graphics.setFont(boldFont);
    graphics.drawString(item, 24, 13 + i * 21, 16 | 4);
    graphics.setColor(16777215);
    graphics.setFont(boldFont);
    graphics.drawString(item, 23, 13 + i * 21, 16 | 4);
  }

  /**
   * Resets the clip to the full screen and draws the highlight bar right-aligned, 3 pixels above
   * row i's button.
   */
  private static void drawTab(int select, int i, Graphics graphics) {
    graphics.setClip(0, 0, 128, 128);
    graphics.drawImage(menuLineImage, 128, 5 + i * 21, 16 | 8);
  }

  /**
   * The title is right-aligned at x = 123 on the top edge.
   */
  private static void drawTitle(String text, Graphics graphics)
  {
    graphics.setClip(0, 0, 128, 128);

    graphics.setFont(titleFont);
    graphics.setColor(16777215);
    graphics.drawString(text, 123, 0, 16 | 8);
  }

  /**
   * Side 0 is the left key and any other value the right. A label narrower than 30 pixels is
   * centred at x = 15 or 113 (HCENTER|BOTTOM); a wider one is aligned to the screen edge. So a
   * 20-pixel label spans 5 to 25, while a 40-pixel label starts at x = 1.
   */
  private static void drawSoftKey(String text, int side, Graphics graphics)
  {
    graphics.setClip(0, 0, 128, 128);
    graphics.setFont(boldFont);

    if (side == 0) {
      graphics.setColor(16777215);
      if (boldFont.stringWidth(text) / 2 < 15)
        graphics.drawString(text, 15, 127, 1 | 32);
      else
        graphics.drawString(text, 1, 127, 4 | 32);
    }
    else {
      graphics.setColor(16777215);
      if (boldFont.stringWidth(text) / 2 < 15)
        graphics.drawString(text, 113, 127, 1 | 32);
      else
        graphics.drawString(text, 127, 127, 8 | 32);
    }
  }

  /**
   * Variant 1 shows the fixed controls list. Otherwise it reuses the wrap if it was made for the
   * current language, and rewraps into lineBounds, sized one row per ten characters.
   */
  private static void selectPageLines() {
    if (variant == 1) {
      pageLines = LocalizedText.controlsHelp;
      return;
    }

    if ((lineBounds != null) && (lineSource == LocalizedText.language)) {
      pageLines = wrappedLines;
      return;
    }

    lineSource = LocalizedText.language;
    lineBounds = new int[LocalizedText.helpText.length() / 10][2];
    wrapText();
    pageLines = wrappedLines;
  }

  /**
   * Splits helpText into lines no wider than 105 pixels, recording each as start and end offsets
   * in lineBounds. A newline (character 10) always ends a line.
   */
  public static void wrapText()
  {
    int maxWidth = 105;
    Font font = boldFont;

    char[] text = LocalizedText.helpText.toCharArray();
    int line = 0;
    lineBounds[line][0] = 0;

    for (int pos = 0; pos < text.length; pos++) {
      if (text[pos] == 10) {
        lineBounds[line][1] = pos;
        line++;
        lineBounds[line][0] = (pos + 1);
      }
      else
      {
        // Measures from the line start up to, but not including, pos.
        int width = font.substringWidth(LocalizedText.helpText, lineBounds[line][0], pos - lineBounds[line][0]);

        if (width < maxWidth)
        {
          continue;
        }

        // break the line at the last space before the overflow
        for (int i = pos; i > lineBounds[line][0]; i--) {
          if (text[i] != 32) {
            continue;
          }
          lineBounds[line][1] = i;
          line++;
          lineBounds[line][0] = (i + 1);
          pos = i;
          break;
        }
      }
    }

    // The last line runs to the end of the text.
    lineBounds[line][1] = text.length;

    // The array is replaced only when the line count changes; its strings are filled later by
    // fillWrappedLines.
    if ((wrappedLines == null) || (wrappedLines.length != line + 1)) {
      wrappedLines = new String[line + 1];
    }
  }

  /**
   * Builds the strings for wrapped lines from up to, but not including, to; paintHelp calls it
   * every frame for the visible rows.
   */
  public static void fillWrappedLines(int from, int to)
  {
    for (int i = from; i < to; i++)
      wrappedLines[i] = LocalizedText.helpText.substring(lineBounds[i][0], lineBounds[i][1]);
  }

  /**
   * Fills and outlines the 118x88 rounded panel at (5, 23), leaving the bold font set for the
   * caller.
   */
  public static void drawPanel(Graphics graphics)
  {
    graphics.setColor(2237183);
    graphics.fillRoundRect(5, 23, 118, 88, 4, 4);
    graphics.setColor(6711039);
    graphics.drawRoundRect(5, 23, 118, 88, 4, 4);
    graphics.setFont(boldFont);
  }

  /**
   * Draws the same panel as drawPanel and also leaves the bold font set.
   */
  public static void drawFrame(Graphics graphics)
  {
    graphics.setColor(2237183);
    graphics.fillRoundRect(5, 23, 118, 88, 4, 4);
    graphics.setColor(6711039);
    graphics.drawRoundRect(5, 23, 118, 88, 4, 4);
    graphics.setFont(boldFont);
  }
}
