/*
 * Runs one farm scene. Public static arrays, filled before startRound, hold the saved animal
 * slots, field cells and the seed, tool and cure inventories. startRound turns them into Monster
 * plots and FarmCell objects laid out on a fixed grid, and gathers the distinct item ids whose
 * images bindImages attaches once item data is known. Each update finds which cell, animal, pen or
 * buy spot the player stands beside, then the paint methods draw the field, cursor, pens and
 * action bar. The key handlers turn choices into local changes and Network requests, and the
 * lastCell methods later act on the cell confirmed most recently. When GameConfig.isLocal is
 * false, only harvesting ripe cells and collecting are offered; these are recorded in hit buffers
 * and sent by sendPending.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A lazily created singleton whose per-round state sits in instance fields, while the loaded farm
 * data sits in static arrays that destroy sets to null; a startRound with those arrays still null
 * builds no animals and four empty cells.
 */
public final class FarmManager
{
    private static FarmManager instance;

    private FarmManager() {}

    /**
     * destroy resets instance to null, so the next call after a destroy builds a fresh manager
     * with every field back at its default.
     */
    public static synchronized FarmManager getInstance() {
        if (instance == null)
            instance = new FarmManager();
        return instance;
    }

    /**
     * Parallel arrays indexed by slot: item id, kind (1 to 4 are handled), id, status flags,
     * stage, water, fertilizer and amount; a stage of -2 makes startRound skip the slot and leave
     * its plot null.
     */
    public static int[] slotItemIds = null;
    public static int[] slotTypes = null;
    public static int[] slotIds = null;
    public static int[] slotFlags = null;
    public static int[] slotStages = null;
    public static int[] slotWater = null;
    public static int[] slotFertilizer = null;
    /**
     * Size of the plots array, so slotIds must hold no more than this many entries.
     */
    public static int maxSlots = 30;
    /**
     * Shown in the bubble over the buy spot; update captures the value only when the player first
     * arrives there.
     */
    public static int money = 200;
    public static int[] slotAmounts = null;

    /**
     * Parallel arrays indexed by cell: type 0 is an empty cell and any other value is the planted
     * item id, cellX is the total growth and cellY the growth left; plantSeed and advanceGrowth
     * write cellX and cellY back by cell index.
     */
    public static int[] cellTypes = null;
    /**
     * Flag bits read in startRound: 8 means no clearing is needed on an empty cell and dry on a
     * planted one, 4 infested, 1 or 2 ripe, 16 needs care.
     */
    public static int[] cellFlags = null;
    public static int[] cellX = null;
    public static int[] cellY = null;

    /**
     * Seed inventory; planting takes one from the first matching entry, and only entries with a
     * positive count are listed.
     */
    public static int[] seedIds = null;
    public static String[] seedNames = null;
    public static int[] seedCounts = null;

    /**
     * toolTypes picks which menu action a tool serves: type 7 weeds (action 3), type 5 waters
     * (action 4), type 6 sprays (action 5); each use takes one from toolCounts.
     */
    public static int[] toolIds = null;
    public static String[] toolNames = null;
    public static int[] toolTypes = null;
    public static int[] toolCounts = null;

    /**
     * cureCounts is shared: findCureCount indexes it by position in sickIds, while selectOptions
     * and consumeSelectedItem index it by position in potionIds, so both id arrays must line up
     * with it.
     */
    public static int[] potionIds = null;
    public static String[] potionNames = null;
    public static int[] sickIds = null;
    public static int[] cureCounts = null;

    private int slotCount;
    /**
     * Built from the slot arrays at the same indexes; removing an animal shifts later plots down,
     * and only the first slotCount entries are read.
     */
    private Monster[] plots;
    /**
     * Indexed [pen][image]; imageIndices holds the image column (0 or 1) drawn for each of the
     * four pens, and pen 2 has no image 0, so nothing is drawn there while its column is 0.
     */
    private Image[][] farmImages;
    private int[] imageIndices;
    /**
     * Fixed room for 60 cells; only the first cellCount are live.
     */
    private FarmCell[] cells;
    private int cellCount;
    /**
     * Counts frames while something is selected; its value mod 10 picks the blink frame of the
     * cursor.
     */
    private int animTick;
    public boolean isPlotMenu;
    public boolean isCancelMode;
    /**
     * Set by checkAnimals to 1 or 3, the pen being collected from.
     */
    public int selectedTool;
    public int selectedPlot;
    /**
     * -2 is the buy spot, -1 is nothing, any other value is the index of the cell beside the
     * player.
     */
    private int selectedCell;
    /**
     * Copied from selectedCell when an action is confirmed; resetCell, plantSeed, prepareCell,
     * advanceGrowth and the other lastCell methods act on it, so it must index a cell when they
     * run.
     */
    private int lastCell;
    private Image topItemsImage = null;
    private Sprite cursorSprite = null;
    /**
     * Action codes for the bar: 0 clear, 1 dig, 2 plant, 3 weed, 4 water, 5 spray, 6 harvest, 7 to
     * 9 act on the selected animal, 10 asks for cell info, 11 collects from a pen.
     */
    private int[] menuActions;
    private int menuIndex;
    private int menuCount;
    private String message = null;
    /**
     * Map position of the buy spot, the grid position after the last cell; both are -1 when there
     * is no buy spot.
     */
    private int cursorX;
    private int cursorY;
    private boolean isPanelOpen;
    private int panelState;
    private boolean isReady;

    /**
     * True while the player stands on the buy spot, so the bubble text is set only on arrival.
     */
    private boolean isShowingBubble;
    private HealthBar infoBubble;
    private int cellWidth;
    private int cellHeight;
    /**
     * Seed chosen in the planting panel; it is 0 while the panel is open and is set on confirm.
     */
    private int pendingSeed;
    private boolean isAwaitingSeed;
    /**
     * Visit-mode buffers: hitIds holds ids of cells harvested and hitIds2 the pens collected from
     * (1 or 3), each filled up to its count.
     */
    private int[] hitIds = null;
    private int[] hitIds2 = null;
    private int hitCount;
    private int hitCount2;
    /**
     * Set at round start in visit mode; once set, the first harvest or collect sends sendBlocked
     * instead of the buffers being sent later.
     */
    private boolean isBlocked;
    /**
     * Set once the blocked notice has gone out; after that update selects no cell in visit mode.
     */
    private boolean isSentResults;
    private static Image diamondImage = null;

    private int pendingItem;
    private int pendingItem2;
    private ItemListPanel menuPanel;
    /**
     * Distinct item ids in first-seen order; an id's position here is the image index kept by
     * cells and plots, and slotImages holds the images at the same positions.
     */
    private Vector slotIdList;
    private Vector slotImages;
    /**
     * True while the planting panel waits for a choice.
     */
    private boolean isWaitingAction;
    private boolean isMenuVisible;
    /**
     * Set when any slot of kind 4 is loaded; only then can a visit round be blocked.
     */
    private boolean hasPlantings;
    /** True on the update that finds the player at the coop or bucket with something to collect. */
    public boolean panelRequested;
    /**
     * Spot found by the previous checkAnimals, so the bar opens only on the frame the player
     * reaches a pen.
     */
    private int nearSpot = -1;
    /**
     * Loaded once when the class is initialised and kept across rounds.
     */
    private static ItemDatabase itemDatabase = ItemDatabase.load("Farm");

    // Each region: first row, first column, row count, column count
    private int[][] gridRegions = {
            { 10, 17, 3, 4 },
            { 10, 24, 3, 3 },
            { 10, 10, 3, 3 }
    };

    /**
     * Must run after the static data is filled and GameScreen2.instance exists; it resets every
     * per-round field and ends by loading item images, so update and paint must not run before it.
     */
    public final void startRound()
    {
        plots = new Monster[maxSlots];
        farmImages = new Image[4][2];
        imageIndices = new int[4];
        cells = new FarmCell[60];
        cellCount = 0;
        int i = 0;
        animTick = 0;
        lastCell = -1;
        selectedCell = -1;
        menuActions = new int[12];
        pendingSeed = -1;
        menuIndex = -1;
        menuCount = 0;
        isSentResults = false;
        isBlocked = false;
        isAwaitingSeed = false;
        isWaitingAction = false;
        isPanelOpen = false;
        isMenuVisible = false;
        hasPlantings = false;
        isCancelMode = false;

        // Cells match the camera's tile size; without a camera they default to 24 by 24 pixels.
        if (GameScreen2.instance.camera != null)
        {
            cellWidth = GameScreen2.instance.camera.tileWidth;
            cellHeight = GameScreen2.instance.camera.tileHeight;
        }
        else
        {
            cellWidth = 24;
            cellHeight = 24;
        }

        // Any IOException is printed and the images after the failing one stay null.
        try
        {
            topItemsImage = Image.createImage("/farming/farm_top_items.png");
            farmImages[0][0] = Image.createImage("/farming/mang_heo_0.png");
            farmImages[0][1] = Image.createImage("/farming/mang_heo_1.png");
            farmImages[1][0] = Image.createImage("/farming/o_ga_0.png");
            farmImages[1][1] = Image.createImage("/farming/o_ga_1.png");
            farmImages[2][0] = null;
            farmImages[2][1] = Image.createImage("/farming/dong_rom_1.png");
            farmImages[3][0] = Image.createImage("/farming/thung_sua_0.png");
            farmImages[3][1] = Image.createImage("/farming/thung_sua_1.png");
            diamondImage = Image.createImage("/obj/diamond.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The sprite's frames are cell-sized slices of the top-items image: frame 0 marks the buy
        // spot, 1 and 2 are the blinking cursor, 3 to 13 are action icons.
        cursorSprite = new Sprite(topItemsImage, cellWidth, cellHeight);
        slotIdList = new Vector();
        slotImages = new Vector();
        infoBubble = new HealthBar();
        // Starting defaults: pens 1 and 3 show their image 0, pens 0 and 2 their image 1; the loop
        // below changes them from the loaded slots.
        infoBubble.setPercent((short)-1);

        if (slotIds != null)
        {
            int milkTotal = 0;
            int eggTotal = 0;
            slotCount = slotIds.length;
            imageIndices[3] = 0;
            imageIndices[1] = 0;
            imageIndices[2] = 1;
            imageIndices[0] = 1;
            for (int j = 0; j < slotCount; j++)
            {
                // Skipped slots keep a null plot, which is why every later loop over plots checks
                // for null.
                if (slotStages[j] == -2) continue;
                int itemId = slotItemIds[j];
                int imageIndex = getOrAddItem(itemId);
                // Kind 4 animals start at (400, 190), kind 3 at (600, 168) and all others at (103,
                // 136), in map pixels.
                if (slotTypes[j] == 4)
                {
                    plots[j] = new Monster(null, slotIds[j], 400, 190, 20, 30, (byte)slotTypes[j], itemId, imageIndex);
                    hasPlantings = true;
                }
                else if (slotTypes[j] == 3)
                    plots[j] = new Monster(null, slotIds[j], 600, 168, 20, 30, (byte)slotTypes[j], itemId, imageIndex);
                else
                    plots[j] = new Monster(null, slotIds[j], 103, 136, 20, 30, (byte)slotTypes[j], itemId, imageIndex);

                plots[j].setStatus((byte)slotFlags[j]);
                plots[j].setBuffTime(slotStages[j]);
                plots[j].setSlowTime(slotWater[j]);
                plots[j].setPoisonTime(slotFertilizer[j]);
                PlotRegistry.getInstance().register(plots[j]);
                // Kind 1 amounts are summed, and pen 1 switches to image 1 as soon as the running
                // total is positive; kind 3 does the same for pen 3.
                if (slotTypes[j] == 1)
                {
                    eggTotal += slotAmounts[j];
                    if (eggTotal > 0)
                        imageIndices[1] = 1;
                }
                else if (slotTypes[j] == 3)
                {
                    milkTotal += slotAmounts[j];
                    if (milkTotal > 0)
                        imageIndices[3] = 1;
                    // Status bit 1 switches pen 2 (kind 3) or pen 0 (kind 2) to image 0; case 7 in
                    // handleMainKey switches them back to 1.
                    if ((slotFlags[j] & 1) == 1)
                        imageIndices[2] = 0;
                }
                else if (slotTypes[j] == 2)
                {
                    if ((slotFlags[j] & 1) == 1)
                        imageIndices[0] = 0;
                }
            }
        }

        int[] position;
        int l = 0;
        int i1 = -1;
        // Starts at {0, -1}, which nextCellPosition takes as the request for the very first grid
        // position.
        position = new int[2];
        position[0] = l;
        position[1] = i1;
        if (cellTypes != null)
        {
            // Stops at the end of cellTypes or at the end of the grid, whichever comes first; the
            // three regions hold 12 + 9 + 9 = 30 positions, so at most 30 cells are built here.
            for (l = 0; l < cellTypes.length && (position = nextCellPosition(position[0], position[1])) != null; l++)
            {
                if ((i1 = cellTypes[l]) == 0)
                {
                    // Cell ids are 1-based, one more than the index, matching the selectedCell + 1
                    // sent in handleSubKey.
                    cells[cellCount] = new FarmCell(0, cellWidth, cellHeight, cellCount + 1, -1);
                    if (((byte)cellFlags[l] & 8) == 8)
                        cells[cellCount].setState(0);
                    else
                        cells[cellCount].setState(1);
                }
                else
                {
                    // The planted item id gets an image index now; the image itself is attached in
                    // bindImages.
                    i = getOrAddItem(i1);
                    cells[cellCount] = new FarmCell(i1, cellWidth, cellHeight, cellCount + 1, i);
                    cells[cellCount].setState(2);
                    cells[cellCount].setGrowth(cellX[l], cellY[l]);
                    byte b = (byte)cellFlags[l];
                    cells[cellCount].setInfested((b & 4) == 4);
                    cells[cellCount].setRipe((b & 1) == 1 || (b & 2) == 2);
                    cells[cellCount].setDry((b & 8) == 8);
                    cells[cellCount].setNeedsCare((b & 16) == 16);
                    // Grown out but not ripe: already harvested, nothing left to take.
                    cells[cellCount].setHarvested((b & 3) == 0 && cellY[l] <= 0);
                }
                // Pixel position from the grid: x = column × cellWidth, y = row × cellHeight + 5;
                // the first position, row 10 and column 17 with 24-pixel cells, lands at (408,
                // 245).
                cells[cellCount++].setPosition(0 + position[1] * cellWidth, 0 + position[0] * cellHeight + 5);
            }
        }
        else
        {
            // With no saved cells, four empty cells fill the first four positions, row 10 columns
            // 17 to 20.
            for (l = 0; l < 4 && (position = nextCellPosition(position[0], position[1])) != null; l++)
            {
                cells[cellCount] = new FarmCell(0, cellWidth, cellHeight, cellCount + 1, -1);
                cells[cellCount++].setPosition(0 + position[1] * cellWidth, 0 + position[0] * cellHeight + 5);
            }
        }

        // On the local farm the buy spot goes to the position after the last cell; if the grid is
        // already full, it is hidden as -1, -1.
        if (GameConfig.isLocal && position != null)
        {
            if ((position = nextCellPosition(position[0], position[1])) != null)
            {
                cursorX = 0 + position[1] * cellWidth;
                cursorY = 0 + position[0] * cellHeight + 5;
            }
            else
            {
                cursorX = -1;
                cursorY = -1;
            }
        }
        else
        {
            cursorX = -1;
            cursorY = -1;
            // hitIds has one place per saved cell (four when none were saved), and hitIds2 has two
            // places.
            hitIds = new int[cellTypes == null ? 4 : cellTypes.length];
            hitIds2 = new int[2];
            hitCount2 = 0;
            hitCount = 0;
            // The round is blocked when kind 4 animals are present and the start time in
            // milliseconds leaves remainder 0, 1 or 2 when divided by 4.
            if ((hasPlantings) && (System.currentTimeMillis() % 4L < 3L))
                isBlocked = true;
        }
        // Runs last because both loops above add to slotIdList.
        loadItemImages();
    }

    /**
     * Linear search; an id seen before returns its old position. For ids 7, 9, 7 the results are
     * 0, 1, 0, and the list ends as [7, 9].
     */
    private int getOrAddItem(int itemId)
    {
        int size = slotIdList.size();
        for (int i = 0; i < size; i++)
        {
            if (((Integer)slotIdList.elementAt(i)).intValue() == itemId)
                return i;
        }
        slotIdList.addElement(new Integer(itemId));
        return slotIdList.size() - 1;
    }

    /**
     * When findMissing reports ids, a type 4 request goes out and bindImages is not called here;
     * with nothing missing, images are bound at once.
     */
    private void loadItemImages()
    {
        int size = slotIdList.size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++)
            ids[i] = ((Integer)slotIdList.elementAt(i)).intValue();
        int[] missing = itemDatabase.findMissing(ids);
        if (missing != null)
        {
            Network.requestType = 4;
            Network.beginRequest();
            Network.sendRequest(missing);
        }
        else
            bindImages();
    }

    /**
     * Appends one image per listed id in list order, so position i in slotImages matches image
     * index i; cells with image index -1 (empty) are left without an image.
     */
    public final void bindImages()
    {
        for (int i = 0; i < slotIdList.size(); i++)
        {
            int j = ((Integer)slotIdList.elementAt(i)).intValue();
            slotImages.addElement(itemDatabase.getImage(j));
        }
        if (cells != null)
            for (int i = 0; i < cells.length; i++)
                if ((cells[i] != null) && (cells[i].getImageIndex() != -1))
                    cells[i].setImage((Image)slotImages.elementAt(cells[i].getImageIndex()));
        if (plots != null)
            for (int i = 0; i < slotCount; i++)
                if (plots[i] != null)
                    plots[i].setSprite((Image)slotImages.elementAt(plots[i].getImageIndex()));
    }

    /**
     * Marks the last confirmed cell as watered and back in state 2.
     */
    public final void resetCell()
    {
        cells[lastCell].setDry(false);
        cells[lastCell].setState(2);
    }

    /**
     * Runs only while a panel exists, and closes it first if it reports finished. The first
     * inventory entry whose id equals pendingItem, searched among seeds, then tools, then potions,
     * has its count set to 0.
     */
    public final void consumeSelectedItem()
    {
        if (menuPanel != null)
        {
            if (menuPanel.isFinished())
            {
                menuPanel = null;
                isPanelOpen = false;
            }
            int i = 0;
            int j = 0;
            int m = seedIds == null ? 0 : seedIds.length;
            for (; i < m; i++)
            {
                if (seedIds[i] == pendingItem)
                {
                    seedCounts[i] = 0;
                    j = 1;
                    break;
                }
            }
            if (j == 0)
            {
                i = 0;
                m = toolIds == null ? 0 : toolIds.length;
                for (; i < m; i++)
                {
                    if (toolIds[i] == pendingItem)
                    {
                        toolCounts[i] = 0;
                        j = 1;
                        break;
                    }
                }
                if (j == 0)
                {
                    i = 0;
                    m = potionIds == null ? 0 : potionIds.length;
                    for (; i < m; i++)
                    {
                        if (potionIds[i] == pendingItem)
                        {
                            cureCounts[i] = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * pendingSeed must be set by handleSubKey and seedIds must be non-null.
     */
    public final void plantSeed(int growth)
    {
        cells[lastCell].setItemId(pendingSeed);
        int imageIndex;
        // For an id not seen before, getOrAddItem returns the new last position, which equals
        // slotImages.size() once images are bound, so its image is appended to keep both lists
        // aligned.
        if ((imageIndex = getOrAddItem(pendingSeed)) == slotImages.size())
            slotImages.addElement(itemDatabase.getImage(((Integer)slotIdList.elementAt(imageIndex)).intValue()));
        cells[lastCell].setImage((Image)slotImages.elementAt(imageIndex));
        cells[lastCell].setState(2);
        // A fresh planting has total growth and growth left equal, both stored back into cellX and
        // cellY.
        cells[lastCell].setGrowth(cellX[lastCell] = growth, cellY[lastCell] = growth);
        cells[lastCell].setWaiting(false);
        // Only the first seed entry with a matching id loses one.
        for (int i = 0; i < seedIds.length; i++)
        {
            if (seedIds[i] == pendingSeed)
            {
                seedCounts[i] -= 1;
                break;
            }
        }
        // Ends the busy state set when planting was chosen in handleMainKey.
        isAwaitingSeed = false;
    }

    /**
     * Unlike consumeSelectedItem, the panel is closed whether or not it reports finished.
     */
    public final void showStatusMessage()
    {
        if (menuPanel != null)
        {
            menuPanel.isFinished();
            menuPanel = null;
            isPanelOpen = false;
        }
        message = Strings.get(124);
    }

    public final void showHintMessage()
    {
        message = Strings.get(130);
    }

    /**
     * State 1 with no waiting flag is the case buildActionMenu answers with the planting action.
     */
    public final void prepareCell()
    {
        cells[lastCell].setItemId(0);
        cells[lastCell].setWaiting(false);
        cells[lastCell].setNeedsCare(true);
        cells[lastCell].setState(1);
    }

    public final void advanceGrowth()
    {
        if (cells[lastCell].isWaiting())
        {
            cells[lastCell].finishGrowth();
            return;
        }
        // The growth left drops by one fifth of cellX, truncated. With cellX 12, 2.4 is taken off as
        // 2, and with cellX 4 nothing is taken off. A waiting cell finishes its growth instead and
        // leaves the arrays unchanged.
        cellY[lastCell] = cells[lastCell].getGrowLeft() - (int)(cellX[lastCell] / 5.0F);
        // cellY can go below zero here; startRound treats a cell with no ripe bits and cellY at or
        // below zero as harvested.
        cells[lastCell].setGrowth(cellX[lastCell], cellY[lastCell]);
    }

    /**
     * This method and the two after it only pass their value on to the last confirmed cell.
     */
    public final void stopCell()
    {
        cells[lastCell].stop();
    }

    public final void setCellFrame(int frame)
    {
        cells[lastCell].setFrame(frame);
    }

    public final void setCellLevel(int level)
    {
        cells[lastCell].setLevel(level);
    }

    // Walks the grid regions column by column; returns the next {row, column} or null past the last one
    private int[] nextCellPosition(int row, int column)
    {
        if (column == -1)
            return new int[] { gridRegions[0][0], gridRegions[0][1] };
        for (int i = 0; i < gridRegions.length; i++)
        {
            if ((row >= gridRegions[i][0]) && (row < gridRegions[i][0] + gridRegions[i][2]) && (column >= gridRegions[i][1]) && (column < gridRegions[i][1] + gridRegions[i][3]))
            {
                // Example with the first region {10, 17, 3, 4}: (10, 20) is its last column, so
                // the next is (11, 17); (12, 20) is its last position, so the next is the second
                // region's start (10, 24); the third region's last position (12, 12) returns null.
                // A position in no region also returns null.
                if (column == gridRegions[i][1] + gridRegions[i][3] - 1)
                {
                    if (row == gridRegions[i][0] + gridRegions[i][2] - 1)
                    {
                        if (i == gridRegions.length - 1)
                            return null;
                        return new int[] { gridRegions[(i + 1)][0], gridRegions[(i + 1)][1] };
                    }
                    return new int[] { row + 1, gridRegions[i][1] };
                }
                return new int[] { row, column + 1 };
            }
        }
        return null;
    }

    /**
     * Rebuilds the bar from scratch. Local planted ripe cells get up to five actions, the largest
     * count here, well within the 12 places. An empty cell that is neither state 0 nor a plantable
     * state 1 gets no actions.
     */
    private void buildActionMenu(FarmCell cell)
    {
        menuCount = 0;
        menuIndex = 0;
        if (GameConfig.isLocal)
        {
            if (isCancelMode)
            {
                // Collecting from a pen is the only action offered in that mode.
                menuActions[(menuCount++)] = 11;
                return;
            }
            if (isPlotMenu)
            {
                menuActions[(menuCount++)] = 7;
                menuActions[(menuCount++)] = 8;
                // Every animal can be cured or checked; all kinds except 4 can also be removed.
                if (plots[selectedPlot].getKind() != 4)
                {
                    menuActions[(menuCount++)] = 9;
                    return;
                }
            }
            else
            {
                if (cell.isPlanted())
                {
                    if (cell.isRipe())
                    {
                        if (cell.needsSpray())
                            menuActions[(menuCount++)] = 5;
                        if (cell.needsWater())
                            menuActions[(menuCount++)] = 4;
                        if (!cell.isHarvested())
                            menuActions[(menuCount++)] = 6;
                    }
                    else if ((cell.isDead()) || (cell.isWithered()))
                    {
                        // A dead or withered crop can only be cleared.
                        menuActions[(menuCount++)] = 0;
                    }
                    else
                    {
                        if (cell.hasWeeds())
                            menuActions[(menuCount++)] = 3;
                        if (cell.needsSpray())
                            menuActions[(menuCount++)] = 5;
                        if (cell.needsWater()) {
                            menuActions[(menuCount++)] = 4;
                        }
                    }
                    // Digging up and asking for cell info are added for every planted cell,
                    // whatever its state.
                    menuActions[(menuCount++)] = 1;
                    menuActions[(menuCount++)] = 10;
                    return;
                }
                if (cell.getState() == 0)
                {
                    menuActions[(menuCount++)] = 0;
                    return;
                }
                if ((cell.getState() == 1) && (!cell.isWaiting())) {
                    menuActions[(menuCount++)] = 2;
                    return;
                }
            }
        }
        else
        {
            // In visit mode only collecting and harvesting a ripe cell exist; cell is null while a
            // pen is selected.
            if (isCancelMode)
                menuActions[(menuCount++)] = 11;
            if (cell != null && cell.isRipe()) {
                menuActions[(menuCount++)] = 6;
            }
        }
    }

    public final boolean isOwnPlot() {
        // True beside a cell or in either animal mode, but not on the buy spot.
        return ((selectedCell != -1) && (selectedCell != -2)) || (isPlotMenu) || (isCancelMode);
    }

    public final boolean isMainOpen() {
        return isMenuVisible;
    }

    /**
     * Opening from a pen or animal passes no cell, since selectedCell is -1 in those modes.
     */
    public final void openMainPanel()
    {
        isMenuVisible = true;
        if ((!isPlotMenu) && (!isCancelMode))
            buildActionMenu(cells[selectedCell]);
        else {
            buildActionMenu(null);
        }
    }

    /**
     * Keys 14/4 and 15/6 move the highlight with wrap-around, 20 closes the bar, 18 runs the
     * highlighted action. The result is a message for the caller, or null when there is none.
     */
    public final String handleMainKey(int key)
    {
        if (menuActions == null) {
            return null;
        }
        if (menuActions.length == 0) {
            return null;
        }
        String result = null;
        if ((key == 14) || (key == 4))
        {
            // Moving left from the first action wraps to the last; with three actions, index 0
            // becomes 2.
            menuIndex -= 1;
            if (menuIndex < 0)
                menuIndex = (menuCount - 1);
        }
        else if ((key == 15) || (key == 6))
        {
            menuIndex += 1;
            if (menuIndex > menuCount - 1)
                menuIndex = 0;
        }
        else if (key == 20)
        {
            isMenuVisible = false;
            isCancelMode = false;
        }
        else if (key == 18)
        {
            switch (menuActions[menuIndex])
            {
                case 0:
                    cells[selectedCell].clear();
                    break;
                case 1:
                    cells[selectedCell].dig();
                    break;
                case 2:
                {
                    // Seed ids with no item data are requested with type 5 before the list is
                    // built.
                    int[] missing;
                    if ((missing = itemDatabase.findMissing(seedIds)) != null)
                    {
                        Network.requestType = 5;
                        Network.beginRequest();
                        Network.sendRequest(missing);
                    }

                    if (seedIds == null)
                    {
                        message = Strings.get(110);
                    }
                    else
                    {
                        int length;
                        // The array is sized for every seed, so when some counts are zero its tail
                        // stays null.
                        ItemEntry[] entries = new ItemEntry[length = seedIds.length];
                        int i = 0;
                        for (int k = 0; k < length; k++)
                            if (seedCounts[k] > 0)
                                entries[(i++)] = new ItemEntry(seedIds[k], seedNames[k], 19, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1, seedCounts[k], "Farm", false);
                        if (i == 0)
                        {
                            message = Strings.get(110);
                        }
                        else
                        {
                            // Opens the planting panel; handleSubKey then sends the choice and
                            // plantSeed finishes it.
                            isAwaitingSeed = true;
                            isWaitingAction = true;
                            pendingSeed = 0;
                            menuPanel = new ItemListPanel(0, entries, true);
                        }
                    }
                    break;
                }
                case 3:
                {
                    // Takes one from the first type 7 tool with a positive count. With types {5,
                    // 7, 7} and counts {0, 0, 2}, index 2 drops to 1; with no such tool, the
                    // message is returned and the cell is left unchanged.
                    int k = 0;
                    int n = toolIds == null ? 0 : toolIds.length;
                    for (int m = 0; m < n; m++)
                    {
                        if ((toolTypes[m] != 7) || (toolCounts[m] <= 0))
                            continue;
                        toolCounts[m] -= 1;
                        k = 1;
                        break;
                    }
                    if (k != 0)
                    {
                        cells[selectedCell].weed();
                        cells[selectedCell].setNeedsCare(false);
                        break;
                    }

                    result = Strings.get(116);
                    break;
                }
                case 4:
                {
                    int k = 0;
                    int n = toolIds == null ? 0 : toolIds.length;
                    for (int m = 0; m < n; m++)
                    {
                        if ((toolTypes[m] != 5) || (toolCounts[m] <= 0))
                            continue;
                        toolCounts[m] -= 1;
                        k = 1;
                        break;
                    }
                    if (k != 0)
                    {
                        cells[selectedCell].water();
                        break;
                    }

                    result = Strings.get(115);
                    break;
                }
                case 5:
                {
                    int k = 0;
                    int n = toolIds == null ? 0 : toolIds.length;
                    for (int m = 0; m < n; m++)
                    {
                        if ((toolTypes[m] != 6) || (toolCounts[m] <= 0))
                            continue;
                        toolCounts[m] -= 1;
                        k = 1;
                        break;
                    }

                    if (k != 0)
                    {
                        cells[selectedCell].spray();
                        break;
                    }

                    result = Strings.get(114);
                    break;
                }
                case 6:
                {
                    FarmCell cell = cells[selectedCell];
                    // Locally the crop is harvested at once; in visit mode the cell's id is queued
                    // for sendPending or sendBlocked, and level -1 is set on the cell.
                    if (GameConfig.isLocal)
                        cell.harvest();
                    else
                    {
                        hitIds[(hitCount++)] = cell.getId();
                        cell.setLevel(-1);
                    }
                    break;
                }
                case 7:
                {
                    String prefix = Strings.get(90);

                    Monster monster = plots[selectedPlot];
                    // Acting needs status bit 1 on the animal; kinds 1 to 4 then need an entry in
                    // sickIds for their own id, or the prefixed message is returned.
                    if ((monster.getStatus() & 1) != 1)
                        result = Strings.get(86);
                    else
                    {
                        switch (monster.getKind())
                        {
                            case 1:
                                result = prefix + Strings.get(77);
                                // findCureCount returns -1 only for an id absent from sickIds, so
                                // a listed id with a count of 0 still passes.
                                if (findCureCount(1) != -1)
                                {
                                    selectPlot(monster);
                                    result = null;
                                }
                                break;
                            case 2:
                                result = prefix + Strings.get(80);
                                if (findCureCount(2) != -1)
                                {
                                    selectPlot(monster);
                                    // Curing kinds 2 and 3 also switches pens 0 and 2 back to
                                    // image 1.
                                    imageIndices[0] = 1;
                                    result = null;
                                }
                                break;
                            case 3:
                                result = prefix + Strings.get(78);
                                if (findCureCount(3) != -1)
                                {
                                    selectPlot(monster);
                                    imageIndices[2] = 1;
                                    result = null;
                                }
                                break;
                            case 4:
                                result = prefix + Strings.get(79);
                                if (findCureCount(4) != -1)
                                {
                                    selectPlot(monster);
                                    result = null;
                                }
                                break;
                            default:
                                result = Strings.get(94);
                        }
                    }
                    break;
                }
                case 8:
                {
                    Monster plot = plots[selectedPlot];
                    boolean matched = false;
                    // Bits 4, 8 and 2 are checked in that order. Each match sends its own request,
                    // and the last match's message wins. matched records that at least one bit
                    // matched.
                    if ((plot.getStatus() & 4) == 4)
                    {
                        // The three bits map to cure ids 8, 9 and 10, slow-time flags POISON, BURN
                        // and WEAK, and action codes 2, 3 and 4.
                        Monster monster = plots[selectedPlot];
                        if ((monster.getStatus() & 4) != 4)
                        {
                            result = Strings.get(87);
                        }
                        else if (findCureCount(8) != -1)
                        {
                            monster.setSlowTime(Monster.POISON_FLAG);
                            Network.beginRequest();
                            Network.sendAction(monster.getKind(), monster.getTypeId(), 2);
                            result = null;
                        }
                        else
                        {
                            result = Strings.get(91);
                        }
                        matched = true;
                    }
                    if ((plot.getStatus() & 8) == 8)
                    {
                        Monster monster = plots[selectedPlot];
                        if ((monster.getStatus() & 8) != 8)
                        {
                            result = Strings.get(89);
                        }
                        else if (findCureCount(9) != -1)
                        {
                            monster.setSlowTime(Monster.BURN_FLAG);
                            Network.beginRequest();
                            Network.sendAction(monster.getKind(), monster.getTypeId(), 3);
                            result = null;
                        }
                        else
                        {
                            result = Strings.get(92);
                        }
                        matched = true;
                    }
                    if ((plot.getStatus() & 2) == 2)
                    {
                        Monster monster = plots[selectedPlot];
                        if ((monster.getStatus() & 2) != 2)
                        {
                            result = Strings.get(88);
                        }
                        else if (findCureCount(10) != -1)
                        {
                            monster.setSlowTime(Monster.WEAK_FLAG);
                            Network.beginRequest();
                            Network.sendAction(monster.getKind(), monster.getTypeId(), 4);
                            result = null;
                        }
                        else
                        {
                            result = Strings.get(93);
                        }
                        matched = true;
                    }
                    if (!matched) {
                        result = "Vật nuôi của bạn|không bị bệnh gì!";
                    }
                    break;
                }
                case 9:
                {
                    Monster plot = plots[selectedPlot];
                    // Removal is allowed only when the animal's buff time is -1. Only the first
                    // plot with the same type id is removed: later plots shift down one, and the
                    // old last reference is left at the new slotCount index, outside every loop
                    // bound.
                    if (plot.getBuffTime() == -1)
                    {
                        Network.beginRequest();
                        Network.sendPlotRemove(plot.getKind(), plot.getTypeId());
                        int typeId = plot.getTypeId();
                        for (int i = 0; i < slotCount; i++)
                        {
                            if ((plots[i] == null) || (plots[i].getTypeId() != typeId))
                                continue;
                            Monster removed = plots[i];
                            for (int j = i; j < slotCount - 1; j++)
                                plots[j] = plots[(j + 1)];
                            slotCount -= 1;
                            PlotRegistry.getInstance().unregister(removed);
                            break;
                        }
                        isPlotMenu = false;
                    }
                    else
                    {
                        result = Strings.get(85);
                    }
                    break;
                }
                case 10:
                    Network.beginRequest();
                    // The id sent is the 1-based cell id given in startRound.
                    Network.sendCellInfo(cells[selectedCell].getId());
                    break;
                case 11:
                {
                    int k = selectedTool;
                    // Locally the collection is sent at once; in visit mode pen 1 or 3 is queued
                    // in hitIds2. Either way the pen goes back to image 0, so checkAnimals stops
                    // offering it.
                    if (GameConfig.isLocal)
                    {
                        Network.beginRequest();
                        Network.sendTool(k);
                    }
                    else if (k == 1)
                    {
                        hitIds2[(hitCount2++)] = 1;
                    }
                    else if (k == 3)
                    {
                        hitIds2[(hitCount2++)] = 3;
                    }
                    if (k == 1)
                        imageIndices[1] = 0;
                    else if (k == 3)
                        imageIndices[3] = 0;
                    break;
                }
                default:
                    break;
            }
            // Every confirmed action hides the bar and records the cell for the lastCell methods.
            isMenuVisible = false;
            lastCell = selectedCell;
            isCancelMode = false;
        }
        return result;
    }

    public final void paintMain(Graphics graphics)
    {
        if (menuActions == null)
            return;
        if (menuActions.length == 0) {
            return;
        }
        // The bar is centred across the screen, 150 pixels above the bottom: a width of 240 with
        // three 24-pixel actions gives x = (240 − 72) >> 1 = 84, since the shift binds after the
        // subtraction.
        int i = (Core.Screen.width - menuCount * cellWidth >> 1);
        int j = Core.Screen.height - 150;

        // Four layered rounded rectangles, each smaller than the last, draw the border and
        // background behind the icons.
        graphics.setColor(10703104);
        graphics.fillRoundRect(i - 10, j - 10, menuCount * cellWidth + 20, cellHeight + 20, 15, 15);
        graphics.setColor(16750865);
        graphics.fillRoundRect(i - 9, j - 9, menuCount * cellWidth + 18, cellHeight + 18, 15, 15);
        graphics.setColor(16777215);
        graphics.fillRoundRect(i - 6, j - 6, menuCount * cellWidth + 12, cellHeight + 12, 15, 15);
        graphics.fillRoundRect(i - 5, j - 5, menuCount * cellWidth + 10, cellHeight + 10, 15, 15);

        // Each action code picks a sprite frame (0→3, 1→4, 2→9, 3→8, 4→5, 5→7, 6→6, 7→10, 8→11,
        // 9→12, 10→13, 11→6) drawn in its own cell-wide box.
        for (int slot = 0; slot < menuCount; slot++)
            switch (menuActions[slot])
            {
                case 0:
                    cursorSprite.setFrame(3);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 1:
                    cursorSprite.setFrame(4);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 2:
                    cursorSprite.setFrame(9);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 3:
                    cursorSprite.setFrame(8);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 4:
                    cursorSprite.setFrame(5);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 5:
                    cursorSprite.setFrame(7);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 6:
                    cursorSprite.setFrame(6);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 7:
                    cursorSprite.setFrame(10);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 8:
                    cursorSprite.setFrame(11);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 9:
                    cursorSprite.setFrame(12);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 10:
                    cursorSprite.setFrame(13);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
                    break;
                case 11:
                    cursorSprite.setFrame(6);
                    cursorSprite.setPosition(i + slot * cellWidth, j);
                    cursorSprite.paint(graphics);
            }
        // The highlight outlines the box at menuIndex.
        int highlightX = i + menuIndex * cellWidth;
        graphics.setColor(11162880);
        graphics.drawRoundRect(highlightX, j, cellWidth, cellHeight, 5, 5);
    }

    public final boolean isHarvestOpen() {
        return isPanelOpen;
    }

    /**
     * Draws the open item panel; any exception is printed so the rest of the frame still paints.
     */
    public final void paintSub(Graphics graphics)
    {
        try
        {
            if (menuPanel != null)
                menuPanel.draw(graphics);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes each id to the open panel; ignored when no panel is open, and ids must be non-null.
     */
    public final void selectItems(int[] ids) {
        if (menuPanel == null) {
            return;
        }
        for (int i = 0; i < ids.length; i++)
            menuPanel.addItem(ids[i]);
    }

    public final void handleSubKey(int key) {
        if (menuPanel == null)
            return;
        // Navigation keys go to the panel, 18 confirms the choice and 20 cancels.
        if ((key == 14) || (key == 4) || (key == 15) || (key == 6) || (key == 12) || (key == 2) || (key == 13) || (key == 8))
        {
            menuPanel.handleKey(key);
        }
        else
        {
            if (key == 18)
            {
                // The panel's selected index becomes pendingSeed and is sent with the 1-based cell
                // id; marking the cell waiting keeps planting out of its menu until a reply
                // arrives.
                pendingSeed = menuPanel.getSelectedIndex();
                Network.beginRequest();
                Network.sendPlotAction(selectedCell + 1, pendingSeed);
                cells[selectedCell].setWaiting(true);
                // isAwaitingSeed stays set until plantSeed runs, while the panel itself counts as
                // closed for isSubOpen.
                isWaitingAction = false;
            }
            else if (key == 20)
            {
                // Cancelling drops both waiting states and closes the panel without sending
                // anything.
                isWaitingAction = false;
                isAwaitingSeed = false;
                menuPanel.close();
                menuPanel = null;
            }
        }
    }

    /**
     * A missing panel simply marks the harvest panel closed.
     */
    public final void handleHarvestKey(int key) {
        if (menuPanel == null)
        {
            isPanelOpen = false;
            return;
        }

        if ((key == 14) || (key == 4) || (key == 15) || (key == 6) || (key == 12) || (key == 2) || (key == 13) || (key == 8))
            menuPanel.handleKey(key);
        // After navigation the panel's state is read again; state 16 marks it ready, and
        // confirming then sends a sale instead of a plot-state request.
        panelState = menuPanel.getState();
        if (panelState == 16)
            isReady = true;
        else
            isReady = false;
        if (key == 18) {
            if (!isReady)
            {
                pendingItem = menuPanel.getSelectedIndex();
                Network.beginRequest();
                Network.sendPlotState(pendingItem);
            }
            else
            {
                pendingItem2 = menuPanel.getSelectedIndex();
                Network.beginRequest();
                Network.sendSell(pendingItem2);
            }
        }
        else if (key == 20)
        {
            isPanelOpen = false;
            menuPanel.close();
            menuPanel = null;
        }
    }

    public final boolean isOnPlot()
    {
        // Unlike isOwnPlot, the buy spot counts here too.
        if (selectedCell == -1 && !isPlotMenu && !isCancelMode)
            return false;
        return true;
    }

    public final void paintOverlay(Graphics graphics)
    {
        if (selectedCell >= 0)
            cells[selectedCell].drawInfo(graphics, GameScreen2.instance.camera.getOffsetX(), GameScreen2.instance.camera.getOffsetY());
    }

    /**
     * The order matters: cells update, then the player's spot is found, animals are checked,
     * selection and the bar are updated, and last the blocked notice is sent.
     */
    public final void update()
    {
        if (cells != null)
            for (int i = 0; i < cellCount; i++)
                cells[i].update(GameScreen2.instance.camera.getOffsetX(), GameScreen2.instance.camera.getOffsetY());

        // The player's reference point, offset 11 pixels right and 34 down from its position.
        int x = GameScreen2.getPlayer().getX() + 11;
        int y = GameScreen2.getPlayer().getY() + 34;
        // -2 is the spot for buying a new cell, -1 is nothing, otherwise the cell beside the player
        int hit = -1;
        if (cells != null)
        {
            // A spot counts in the half-cell strip just left of it or the half-cell strip just
            // right of it, within its height. For a cell at x 408 that is 24 wide, x must lie in
            // (396, 408) or (432, 444); standing on the cell itself does not count. The buy spot
            // is tested first and wins over cells.
            if (x < cursorX && x > cursorX - (cellWidth >> 1) && y > cursorY && y < cursorY + cellHeight
                    || x < cursorX + (3 * cellWidth >> 1) && x > cursorX + cellWidth && y > cursorY && y < cursorY + cellHeight)
            {
                hit = -2;
            }
            else
            {
                for (int i = 0; i < cellCount; i++)
                {
                    if (x < cells[i].getMapX() && x > cells[i].getMapX() - (cellWidth >> 1) && y > cells[i].getMapY()
                            && y < cells[i].getMapY() + cellHeight || x < cells[i].getMapX() + (3 * cellWidth >> 1)
                            && x > cells[i].getMapX() + cellWidth && y > cells[i].getMapY() && y < cells[i].getMapY() + cellHeight)
                    {
                        hit = i;
                        break;
                    }
                }
            }
        }

        // Runs before selectedCell changes, so it sees the previous selection state.
        checkAnimals(x, y, hit);
        if (selectedCell >= 0 && hit != selectedCell)
            cells[selectedCell].setSelected(false);
        // Outside the animal modes, the bar hides unless the player is still beside the same cell.
        if (!isPlotMenu && !isCancelMode && (hit != -1 && hit != selectedCell || hit == -1 || hit == -2))
            isMenuVisible = false;
        selectedCell = hit;
        // In visit mode only planted ripe cells can be selected, and none after the blocked notice
        // has been sent.
        if (!GameConfig.isLocal && selectedCell >= 0)
        {
            if (cells[selectedCell].isPlanted())
            {
                if (!cells[selectedCell].isRipe() || isSentResults)
                    selectedCell = -1;
            }
            else
            {
                selectedCell = -1;
            }
        }
        if (selectedCell != -1 || isPlotMenu)
        {
            animTick++;
            // Wraps the counter so it never overflows; only its value mod 10 is used.
            if (animTick > 10005)
                animTick = 0;
            if (selectedCell >= 0)
                cells[selectedCell].setSelected(true);
        }
        if (plots != null)
            for (int i = 0; i < slotCount; i++)
                if (plots[i] != null)
                    plots[i].update(GameScreen2.instance.camera);

        if (selectedCell == -2)
        {
            if (!isShowingBubble)
            {
                isShowingBubble = true;
                infoBubble.setVisible(true);
                infoBubble.setText(money + "    ");
            }
        }
        else
        {
            isShowingBubble = false;
            infoBubble.setVisible(false);
        }
        // Sends once, on the first harvest or collect of a blocked round; sendPending sends
        // nothing when a round is blocked.
        if (!isSentResults && isBlocked && (hitCount2 > 0 || hitCount > 0))
        {
            message = Strings.get(247);
            isSentResults = true;
            Network.beginRequest();
            Network.sendBlocked();
        }
    }

    /**
     * Order: cells, registered animals, buy-spot marker, selection cursor and its details, then
     * the four pen images at fixed map points.
     */
    public final void paintField(Graphics graphics)
    {
        if (cells != null)
            for (int i = 0; i < cellCount; i++)
                if (cells[i] != null)
                    cells[i].draw(graphics);
        PlotRegistry.getInstance().paint(graphics, GameScreen2.instance.camera.getOffsetX(), GameScreen2.instance.camera.getOffsetY());

        if (cursorSprite != null)
        {
            if ((cursorX != -1) && (cursorY != -1))
            {
                cursorSprite.setPosition(cursorX + GameScreen2.instance.camera.getOffsetX(), cursorY + GameScreen2.instance.camera.getOffsetY());
                cursorSprite.setFrame(0);
                cursorSprite.paint(graphics);
            }
            if ((selectedCell != -1) || (isPlotMenu))
            {
                if (selectedCell == -2)
                {
                    // On the buy spot, the cursor sits 10 pixels above it, with the money bubble
                    // and a diamond icon above that.
                    cursorSprite.setPosition(cursorX + GameScreen2.instance.camera.getOffsetX(), cursorY + GameScreen2.instance.camera.getOffsetY() - 10);
                    if (isShowingBubble)
                    {
                        infoBubble.draw(graphics, cursorX + GameScreen2.instance.camera.getOffsetX(), cursorY + GameScreen2.instance.camera.getOffsetY() - cellHeight);
                        graphics.drawImage(diamondImage, cursorX + GameScreen2.instance.camera.getOffsetX() + infoBubble.barWidth / 2 - 5, cursorY + GameScreen2.instance.camera.getOffsetY() - (cellHeight << 1) - 4, 0);
                    }
                }
                else if (isPlotMenu)
                {
                    // Over an animal, the cursor is centred 10 pixels left of its middle and 30
                    // pixels above its top.
                    if ((plots != null) && (plots[selectedPlot] != null))
                        cursorSprite.setPosition(plots[selectedPlot].getX() + GameScreen2.instance.camera.getOffsetX() + (plots[selectedPlot].getWidth() >> 1) - 10, plots[selectedPlot].getY() + GameScreen2.instance.camera.getOffsetY() - 30);
                }
                else {
                    cursorSprite.setPosition(cells[selectedCell].getMapX() + GameScreen2.instance.camera.getOffsetX(), cells[selectedCell].getMapY() + GameScreen2.instance.camera.getOffsetY() - 10);
                }
                // The cursor alternates between frames 1 and 2 every five ticks.
                if (animTick % 10 >= 5)
                    cursorSprite.setFrame(1);
                else if (animTick % 10 < 5) {
                    cursorSprite.setFrame(2);
                }
                cursorSprite.paint(graphics);

                if (selectedCell >= 0)
                    cells[selectedCell].drawSelection(graphics, GameScreen2.instance.camera.getOffsetX(), GameScreen2.instance.camera.getOffsetY());
            }
            if (!isShowingBubble)
                infoBubble.draw(graphics, cursorX + GameScreen2.instance.camera.getOffsetX(), cursorY + GameScreen2.instance.camera.getOffsetY());
        }
        if (farmImages[0][imageIndices[0]] != null)
            graphics.drawImage(farmImages[0][imageIndices[0]], 471 + GameScreen2.instance.camera.getOffsetX(), 150 + GameScreen2.instance.camera.getOffsetY(), 0);
        if (farmImages[1][imageIndices[1]] != null)
            graphics.drawImage(farmImages[1][imageIndices[1]], Layout.chickenPos.x + GameScreen2.instance.camera.getOffsetX(), Layout.chickenPos.y + GameScreen2.instance.camera.getOffsetY(), 0);
        if (farmImages[2][imageIndices[2]] != null)
            graphics.drawImage(farmImages[2][imageIndices[2]], 624 + GameScreen2.instance.camera.getOffsetX(), 96 + GameScreen2.instance.camera.getOffsetY(), 0);
        if (farmImages[3][imageIndices[3]] != null)
            graphics.drawImage(farmImages[3][imageIndices[3]], Layout.milkPos.x + GameScreen2.instance.camera.getOffsetX(), Layout.milkPos.y + GameScreen2.instance.camera.getOffsetY(), 0);
    }

    public final boolean isAtBuySpot()
    {
        if (selectedCell == -2)
            return true;
        return false;
    }

    /**
     * Adds an empty cell in state 0, which needs clearing, at the buy spot, up to 60 cells.
     */
    public final void addCell()
    {
        if (cellCount >= 60) {
            return;
        }
        cells[cellCount] = new FarmCell(0, cellWidth, cellHeight, cellCount + 1, -1);
        cells[cellCount].setState(0);
        cells[cellCount++].setPosition(cursorX, cursorY);
        int[] position;
        // The grid row and column come back from pixels; the +5 in y is dropped by integer
        // division, so y 245 with 24-pixel cells gives row 10.
        if ((position = nextCellPosition(cursorY / cellHeight, cursorX / cellWidth)) != null)
        {
            cursorX = 0 + position[1] * cellWidth;
            cursorY = 0 + position[0] * cellHeight + 5;
        }
        else
        {
            cursorX = -1;
            cursorY = -1;
        }
    }

    /**
     * Merges the inventory with the offered items (ids, names, amounts and prices must share one
     * length) into one list for the harvest panel.
     */
    public final void selectOptions(int[] ids, String[] names, int[] amounts, int[] prices)
    {
        int i = ids == null ? 0 : ids.length;
        int j = seedIds == null ? 0 : seedIds.length;
        int k = toolIds == null ? 0 : toolIds.length;
        int m = potionIds == null ? 0 : potionIds.length;
        int n;
        if ((n = j + k + m + i) == 0)
        {
            message = Strings.get(111);
            return;
        }
        // All ids are joined only to request missing item data (type 6), whatever their counts.
        int[] allIds = new int[n];
        if (j > 0)
            System.arraycopy(seedIds, 0, allIds, 0, j);
        if (k > 0)
            System.arraycopy(toolIds, 0, allIds, j, k);
        if (m > 0)
            System.arraycopy(potionIds, 0, allIds, j + k, m);
        if (i > 0)
            System.arraycopy(ids, 0, allIds, j + k + m, i);
        int[] missing;
        if ((missing = itemDatabase.findMissing(allIds)) != null)
        {
            Network.requestType = 6;
            Network.beginRequest();
            Network.sendRequest(missing);
        }

        // Inventory entries with zero count are skipped, while every offered item gets an entry,
        // so the array's tail may stay null.
        ItemEntry[] entries = new ItemEntry[n];

        int filled = 0;
        int i1;
        for (i1 = 0; i1 < j; i1++)
            if (seedCounts[i1] > 0)
                entries[(filled++)] = new ItemEntry(seedIds[i1], seedNames[i1], 19, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1, seedCounts[i1], "Farm", false);
        for (i1 = 0; i1 < k; i1++)
            if (toolCounts[i1] > 0)
                entries[(filled++)] = new ItemEntry(toolIds[i1], toolNames[i1], 18, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1, toolCounts[i1], "Farm", false);
        for (i1 = 0; i1 < m; i1++)
            if (cureCounts[i1] > 0)
                entries[(filled++)] = new ItemEntry(potionIds[i1], potionNames[i1], 18, -1, -1, -1, -1, -1, null, null, -1, -1, -1, -1, cureCounts[i1], "Farm", false);
        for (i1 = 0; i1 < i; i1++) {
            entries[(filled++)] = new ItemEntry(ids[i1], names[i1], 16, -1, -1, -1, -1, -1, null, null, -1, -1, prices[i1], -1, amounts[i1], "Farm", false);
        }
        if (filled == 0)
        {
            message = Strings.get(111);
            return;
        }
        menuPanel = new ItemListPanel(0, entries, true);
        isPanelOpen = true;
    }

    public final void showEmptyMessage() {
        message = Strings.get(113);
    }

    public final int getSlotCount() {
        return slotCount;
    }

    public final boolean hasPlotAt(int index)
    {
        return plots[index] != null;
    }

    public final Monster getPlot(int index) {
        return plots[index];
    }

    /**
     * Sets the slow-time flag and sends action 1 for the animal's kind and type id.
     */
    private static void selectPlot(Monster monster)
    {
        monster.setSlowTime(Monster.SLOW_FLAG);
        Network.beginRequest();
        Network.sendAction(monster.getKind(), monster.getTypeId(), 1);
    }

    /**
     * Beside no cell, the player standing by an animal (own farm) selects it for the action bar
     * (isPlotMenu + selectedPlot); by the coop with eggs or the bucket with milk it selects
     * collecting (isCancelMode + selectedTool 1 or 3), and the bar opens by itself once on arrival
     * (panelRequested). Walking off clears both modes while the bar is closed.
     */
    private void checkAnimals(int x, int y, int hit)
    {
        // Reset every frame so the flag is true for exactly one update; while the bar is shown,
        // both modes and nearSpot stay as they were.
        panelRequested = false;
        if (isMenuVisible)
            return;
        int spot = -1;
        if (hit == -1)
        {
            // Animals are searched only on the local farm, and an animal counts within 24 pixels
            // of its bottom centre on each axis; pens are checked on both farms.
            for (int i = 0; GameConfig.isLocal && plots != null && i < slotCount; i++)
                if (plots[i] != null && Math.abs(plots[i].getX() + (plots[i].getWidth() >> 1) - x) < 24 && Math.abs(plots[i].getY() + plots[i].height - y) < 24)
                {
                    spot = i;
                    break;
                }
            // The coop counts only while its image column is 1, within 30 pixels of the point 12
            // right and 24 below its position; the bucket follows the same rule.
            if (spot == -1 && imageIndices[1] == 1 && Math.abs(Layout.chickenPos.x + 12 - x) < 30 && Math.abs(Layout.chickenPos.y + 24 - y) < 30)
                spot = 101;
            else if (spot == -1 && imageIndices[3] == 1 && Math.abs(Layout.milkPos.x + 12 - x) < 30 && Math.abs(Layout.milkPos.y + 24 - y) < 30)
                spot = 103;
        }
        // Plot indexes stay below 100 since maxSlots is 30, while pen spots are 101 and 103, so
        // subtracting 100 gives selectedTool 1 or 3.
        isPlotMenu = spot >= 0 && spot < 100;
        isCancelMode = spot > 100;
        if (isPlotMenu)
            selectedPlot = spot;
        if (isCancelMode)
        {
            selectedTool = spot - 100;
            if (spot != nearSpot)
            {
                openMainPanel();
                panelRequested = true;
            }
        }
        nearSpot = spot;
    }

    /**
     * index must be 0 to 3; true when that pen shows its image 1.
     */
    public final boolean isFlagSet(byte index) {
        return imageIndices[index] == 1;
    }

    /**
     * Returns the count at the position of id in sickIds, or -1 when id is not listed.
     */
    private static int findCureCount(int id)
    {
        int j = sickIds == null ? 0 : sickIds.length;
        for (int i = 0; i < j; i++)
            if (id == sickIds[i])
                return cureCounts[i];
        return -1;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String text) {
        message = null;
    }

    /**
     * Sends queued collects, then queued hits, each with the player id and its count, since the
     * arrays may hold unused places past the count.
     */
    public final void sendPending()
    {
        if (isBlocked) {
            return;
        }
        if (hitCount2 > 0) {
            Network.beginRequest();
            Network.sendCollects(GameConfig.playerId, hitIds2, hitCount2);
        }
        if (hitCount > 0) {
            Network.beginRequest();
            Network.sendHits(GameConfig.playerId, hitIds, hitCount);
        }
    }

    /**
     * Does nothing once instance is null. It disposes the live plots, every one of the 60 cell
     * places, the registry contents and the panel, and nulls the shared static data, so a new
     * round needs fresh data and a fresh getInstance.
     */
    public final void destroy()
    {
        if (instance == null)
            return;
        // Leaving someone else's farm hands in what was taken there.
        if (!GameConfig.isLocal)
            sendPending();
        if (plots != null)
            for (int i = 0; i < slotCount; i++) {
                if (plots[i] != null)
                    plots[i].dispose();
            }
        plots = null;
        farmImages = null;
        imageIndices = null;
        if (cells != null)
            for (int i = 0; i < 60; i++) {
                if (cells[i] != null)
                    cells[i].dispose();
            }
        cells = null;
        PlotRegistry.getInstance().clear();
        topItemsImage = null;
        cursorSprite = null;
        menuActions = null;
        if (menuPanel != null)
            menuPanel.close();
        menuPanel = null;
        slotIdList.removeAllElements();
        slotIdList = null;
        slotImages.removeAllElements();
        slotImages = null;
        message = null;
        infoBubble = null;
        slotItemIds = null;
        slotTypes = null;
        slotIds = null;
        slotFlags = null;
        slotStages = null;
        slotAmounts = null;
        cellTypes = null;
        cellFlags = null;
        cellX = null;
        cellY = null;
        seedIds = null;
        seedNames = null;
        seedCounts = null;
        toolIds = null;
        toolNames = null;
        toolTypes = null;
        toolCounts = null;
        potionIds = null;
        potionNames = null;
        sickIds = null;
        cureCounts = null;
        instance = null;
    }

    public final boolean isSubOpen() {
        return isWaitingAction;
    }

    public final boolean isSentResults() {
        return isSentResults;
    }

    /**
     * True from choosing to plant until plantSeed runs or the planting panel is cancelled.
     */
    public final boolean isBusy() {
        return isAwaitingSeed;
    }

    /**
     * True while the harvest panel last reported state 16.
     */
    public final boolean canHarvest() {
        return isReady;
    }
}
