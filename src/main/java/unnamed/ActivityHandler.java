/*
 * Decodes server messages for the fishing room, the house event and the farm, and applies them to
 * the client's shared game objects. apply branches on the message type; each branch reads its
 * fields through Dispatcher in the exact order the server wrote them, then updates FishingRoom,
 * PetManager, GameScreen2, EventManager or FarmManager. Larger branches live in static helpers,
 * and handleCommand has its own sub-code switch. The static slot and playerId fields keep the last
 * values read, so every branch that sets them overwrites what an earlier message left. A single
 * instance is made lazily by getInstance.
 */
package unnamed;

public final class ActivityHandler extends Command  {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ActivityHandler instance = null;

    /**
     * playerId and slot hold the last player id and slot index read from any message, not
     * per-message state.
     */
    private static int playerId;
    private static int slot;
    private static Network host;

    public static ActivityHandler getInstance() {
        if (instance == null) {
            instance = new ActivityHandler();
        }
        return instance;
    }

    /**
     * start and stop only forward to the static Network hooks.
     */
    public final void start() {
        Network.onStart();
    }
    public final void stop()  {
        Network.onStop();
    }

    public static void setHost(Network n)
    {
        host = n;
    }

    /**
     * Types with no case are ignored without reading anything from the message.
     */
    protected final void apply(Message p) {
        switch (p.getType()) {
            case -13: {
                // Each entry adds a segment that starts with "|", so two entries produce two
                // "|"-prefixed parts after the Strings.get(75) header.
                int size = Dispatcher.readInt(p);
                String names = "";
                int i;
                // Each entry: name, id, amount
                for (i = 0; i < size; i++) {
                    String player = Dispatcher.readString(p);
                    int id = Dispatcher.readInt(p);
                    int amount = Dispatcher.readInt(p);
                    names = names + "|" + id + " " + player + ": " + BooleanUtil.format(amount) + " xu";
                }
                int total = Dispatcher.readInt(p);
                // A positive total shows the list. Only lists with more than one entry also get
                // the Strings.get(76) total line. A zero or negative total shows the timed message
                // for 2000 ms instead, then returns to screen 1 with no action.
                if (total > 0) {
                    if (size > 1) {
                        names = names + Strings.get(76) + BooleanUtil.format(total) + " xu";
                    }
                    GameScreen2.instance.showMessage(Strings.get(75) + names, false);
                } else {
                    GameScreen2.instance.showTimedMessage(Strings.get(74), 2000, false);
                    GameScreen2.instance.setScreen(1);
                    GameScreen2.instance.setAction(-1);
                }
                break;
            }
            case -12:
                updateItems(p);
                break;
            case -11:
                GameScreen2.instance.dialog.showText(Strings.get(73), 40, false, false);
                break;
            case -10: {
                // On true, only room 203 reacts, by entering the bus room. On false a short is
                // read, and only 202, 203 or 204 show message 68.
                if (Dispatcher.readBoolean(p)) {
                    FishingRoom.getInstance();
                    switch (FishingRoom.getRoomId()) {
                        case 203:
                            GameScreen2.instance.enterBusRoom(203, 4);
                    }
                } else {
                    switch (Dispatcher.readShort(p)) {
                        case 202:
                        case 203:
                        case 204:
                            GameScreen2.instance.showMessage(Strings.get(68), false);
                            break;
                    }
                }
                break;
            }
            case -9: {
                // Marks the slot read from the message with state -1.
                slot = Dispatcher.readInt(p);
                FishingRoom.getInstance().setSlotState(slot, (byte) -1);
                break;
            }
            case -8:
                updateSlots(p);
                break;
            case -7: {
                slot = Dispatcher.readInt(p);
                FishingRoom.getInstance().clearSlot(slot);
                break;
            }
            case -4: {
                slot = Dispatcher.readInt(p);
                byte result;
                // The reward int is read only when the result byte is 1 and the message still has
                // data, so a result of 1 without a reward is also accepted.
                if ((result = p.getStream().readByte()) == 1 && p.hasMore()) {
                    int reward = Dispatcher.readInt(p);
                    GameScreen2.floatingText = String.valueOf(reward);
                }
                // fishing is set first and then cleared for result 0. Result 2 keeps it set and
                // shows message 73. Every result is then passed on with state 3.
                FishingRoom.getInstance().slots[slot].fishing = true;
                if (result == 2) {
                    GameScreen2.instance.dialog.showText(Strings.get(73), 40, false, false);
                }
                if (result == 0) {
                    FishingRoom.getInstance().slots[slot].fishing = false;
                }
                FishingRoom.getInstance().setSlotResult(slot, (byte) 3, result);
                break;
            }
            case -3: {
                slot = Dispatcher.readInt(p);
                // A bite marks the slot as bitten and moves it to state 2. The -2 message below
                // puts a slot back to state 0.
                FishingRoom.getInstance().slots[slot].bitten = true;
                FishingRoom.getInstance().setSlotState(slot, (byte) 2);
                break;
            }
            case -2: {
                slot = Dispatcher.readInt(p);
                FishingRoom.getInstance().setSlotState(slot, (byte) 0);
                break;
            }
            case -1:
                handleCommand(p);
                break;
            case -1220:
                readHouse(p);
                break;
            case -1221: {
                // The bet count comes first and sizes the array, then that many ints follow.
                int[] bets = new int[Dispatcher.readInt(p)];
                for (int i = 0; i < bets.length; i++) {
                    bets[i] = Dispatcher.readInt(p);
                }
                EventManager.getInstance().openBets(bets);
                break;
            }
            case -1223:
                EventManager.getInstance().showResult(Dispatcher.readString(p));
                break;
            case -1224:
                readFarm(p);
                break;
            case -1225:
                farmResult(p);
                break;
            case -1226:
                farmNames(p);
                break;
        }
    }

    // ---- house event (map 500) and farm (map 501) ----

    /** -1220: str host, int table, bool started, bool locked, n x {int option id, str name}. */
    private static void readHouse(Message p) {
        // This local host hides the static host field, which is left unchanged.
        String host = Dispatcher.readString(p);
        int table = Dispatcher.readInt(p);
        boolean started = Dispatcher.readBoolean(p);
        boolean locked = Dispatcher.readBoolean(p);
        int n = Dispatcher.readInt(p);
        int[] ids = new int[n];
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = Dispatcher.readInt(p);
            names[i] = Dispatcher.readString(p);
        }
        EventManager.getInstance().open(host, table, started, locked, ids, names);
    }

    /**
     * -1224, the farm of the house's host, read before map 501 starts it: bool own, int owner,
     * int cell price; animals n x {itemId, kind, id, flags, stage, water, fertilizer, amount};
     * cells n x {seed or 0, flags, total growth, growth left}; seeds n x {id, str name, count};
     * tools n x {id, str name, type, count}; feed and medicine n x {id, str name, count}.
     */
    private static void readFarm(Message p) {
        // Every farm array is replaced with a new one sized from the message, so references taken
        // from an earlier farm do not see the new data.
        GameConfig.isLocal = Dispatcher.readBoolean(p);
        GameConfig.playerId = Dispatcher.readInt(p);
        FarmManager.money = Dispatcher.readInt(p);
        int n = Dispatcher.readInt(p);
        FarmManager.slotItemIds = new int[n];
        FarmManager.slotTypes = new int[n];
        FarmManager.slotIds = new int[n];
        FarmManager.slotFlags = new int[n];
        FarmManager.slotStages = new int[n];
        FarmManager.slotWater = new int[n];
        FarmManager.slotFertilizer = new int[n];
        FarmManager.slotAmounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.slotItemIds[i] = Dispatcher.readInt(p);
            FarmManager.slotTypes[i] = Dispatcher.readInt(p);
            FarmManager.slotIds[i] = Dispatcher.readInt(p);
            FarmManager.slotFlags[i] = Dispatcher.readInt(p);
            FarmManager.slotStages[i] = Dispatcher.readInt(p);
            FarmManager.slotWater[i] = Dispatcher.readInt(p);
            FarmManager.slotFertilizer[i] = Dispatcher.readInt(p);
            FarmManager.slotAmounts[i] = Dispatcher.readInt(p);
        }
        n = Dispatcher.readInt(p);
        // cellTypes and cellFlags have exactly n entries, while cellX and cellY get at least 60.
        // For example, n = 12 gives 60 and n = 70 gives 70.
        FarmManager.cellTypes = new int[n];
        FarmManager.cellFlags = new int[n];
        // cellX/cellY have room for every cell (the farm holds 60): plantSeed records cells planted
        // or bought this visit there.
        FarmManager.cellX = new int[Math.max(n, 60)];
        FarmManager.cellY = new int[Math.max(n, 60)];
        for (int i = 0; i < n; i++) {
            FarmManager.cellTypes[i] = Dispatcher.readInt(p);
            FarmManager.cellFlags[i] = Dispatcher.readInt(p);
            FarmManager.cellX[i] = Dispatcher.readInt(p);
            FarmManager.cellY[i] = Dispatcher.readInt(p);
        }
        n = Dispatcher.readInt(p);
        FarmManager.seedIds = new int[n];
        FarmManager.seedNames = new String[n];
        FarmManager.seedCounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.seedIds[i] = Dispatcher.readInt(p);
            FarmManager.seedNames[i] = Dispatcher.readString(p);
            FarmManager.seedCounts[i] = Dispatcher.readInt(p);
        }
        n = Dispatcher.readInt(p);
        FarmManager.toolIds = new int[n];
        FarmManager.toolNames = new String[n];
        FarmManager.toolTypes = new int[n];
        FarmManager.toolCounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.toolIds[i] = Dispatcher.readInt(p);
            FarmManager.toolNames[i] = Dispatcher.readString(p);
            FarmManager.toolTypes[i] = Dispatcher.readInt(p);
            FarmManager.toolCounts[i] = Dispatcher.readInt(p);
        }
        // Feed and medicine: one list read by the potion panel (names) and the animal rules (ids).
        n = Dispatcher.readInt(p);
        FarmManager.potionIds = new int[n];
        FarmManager.potionNames = new String[n];
        FarmManager.cureCounts = new int[n];
        for (int i = 0; i < n; i++) {
            FarmManager.potionIds[i] = Dispatcher.readInt(p);
            FarmManager.potionNames[i] = Dispatcher.readString(p);
            FarmManager.cureCounts[i] = Dispatcher.readInt(p);
        }
        // sickIds becomes the same array object as potionIds, so the two always hold the same ids.
        FarmManager.sickIds = FarmManager.potionIds;
    }

    /** -1225: int code and its fields; each code is the answer to one farm request. */
    private static void farmResult(Message p) {
        FarmManager farm = FarmManager.getInstance();
        // Codes outside 1 to 9 are ignored, and nothing more is read from the message.
        switch (Dispatcher.readInt(p)) {
            case 1: // planted: int growth seconds
                farm.plantSeed(Dispatcher.readInt(p));
                break;
            case 2: // the seed was refused
                farm.prepareCell();
                farm.showHintMessage();
                break;
            case 3: // a cell was bought: int money left
                farm.addCell();
                GameScreen2.player.setMoney(Dispatcher.readInt(p));
                break;
            case 4: // not enough money
                farm.showStatusMessage();
                break;
            case 5: // the item was used on the cell
                farm.advanceGrowth();
                farm.consumeSelectedItem();
                break;
            case 6: { // the cell's goods: n x {int id, str name, int amount, int price}
                int n = Dispatcher.readInt(p);
                int[] ids = new int[n];
                String[] names = new String[n];
                int[] amounts = new int[n];
                int[] prices = new int[n];
                for (int i = 0; i < n; i++) {
                    ids[i] = Dispatcher.readInt(p);
                    names[i] = Dispatcher.readString(p);
                    amounts[i] = Dispatcher.readInt(p);
                    prices[i] = Dispatcher.readInt(p);
                }
                farm.selectOptions(ids, names, amounts, prices);
                break;
            }
            case 7: // money changed: int money
                GameScreen2.player.setMoney(Dispatcher.readInt(p));
                break;
            case 8: { // an animal was tended: int type id, byte status flag it lost
                int typeId = Dispatcher.readInt(p);
                byte flag = Dispatcher.readByte(p);
                // Every plot with the matching type id loses the flag, not just the first one.
                // hasPlotAt skips empty slots before getPlot is called.
                for (int i = 0; i < farm.getSlotCount(); i++) {
                    if (farm.hasPlotAt(i) && farm.getPlot(i).getTypeId() == typeId) {
                        farm.getPlot(i).clearStatus(flag);
                    }
                }
                break;
            }
            case 9: // nothing there
                farm.showEmptyMessage();
                break;
            default:
                break;
        }
    }

    /** -1226: int request type, n x {int id, str name, bytes picture}: names and farm pictures. */
    private static void farmNames(Message p) {
        // The request type decides only the last step: 4 binds the stored pictures to the farm,
        // and any other type selects the ids that were read.
        int type = Dispatcher.readInt(p);
        int n = Dispatcher.readInt(p);
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = Dispatcher.readInt(p);
            String name = Dispatcher.readString(p);
            byte[] png = Dispatcher.readBytes(p);
            // A picture is stored only when it has bytes. Each name is written into the seed, tool
            // and potion lists, because an id may appear in several of them or in none.
            if (png != null && png.length > 0) {
                ItemDatabase.load("Farm").store(ids[i], png);
            }
            setName(FarmManager.seedIds, FarmManager.seedNames, ids[i], name);
            setName(FarmManager.toolIds, FarmManager.toolNames, ids[i], name);
            setName(FarmManager.potionIds, FarmManager.potionNames, ids[i], name);
        }
        if (type == 4) {
            FarmManager.getInstance().bindImages();
        } else {
            FarmManager.getInstance().selectItems(ids);
        }
    }

    private static void setName(int[] ids, String[] names, int id, String name) {
        // A null id or name list is skipped. Every entry with a matching id is renamed, duplicates
        // included.
        for (int i = 0; ids != null && names != null && i < ids.length; i++) {
            if (ids[i] == id) {
                names[i] = name;
            }
        }
    }

    private static void updateItems(Message p) {
        // Each entry is an id followed by a flag int. Only a non-zero flag is followed by a byte
        // block, and that block is stored under the id in the "Item" database. The fishing room
        // reloads its items once, after all entries have been read.
        int size = Dispatcher.readInt(p);
        int[] ids = new int[size];
        int i;
        for (i = 0; i < size; i++) {
            ids[i] = Dispatcher.readInt(p);
            if (Dispatcher.readInt(p) != 0) {
                byte[] itemdata = Dispatcher.readBytes(p);
                ItemDatabase.get("Item").store(ids[i], itemdata);
            }
        }
        FishingRoom.getInstance();
        FishingRoom.reloadItems();
    }

    /**
     * The sub-code decides the outcome. 0 seats a player, 1 loads the member list, and 2 to 5 end
     * the player's fishing with a message and resetState.
     */
    private static void handleCommand(Message p) {
        switch (Dispatcher.readInt(p)) {
            case 0:
                // Room 203 also moves that player's pet to the slot's position, rewards it and
                // mirrors it by slotInfo[slot][2]. The slot is occupied in every room.
                slot = Dispatcher.readInt(p);
                playerId = Dispatcher.readInt(p);
                Pet pet = PetManager.getInstance().findPetById(playerId);
                FishingRoom.getInstance();
                switch (FishingRoom.getRoomId()) {
                    case 203:
                        PetManager.getInstance().moveTo(pet, FishingRoom.slotPositions[slot][0], FishingRoom.slotPositions[slot][1]);
                        PetManager.getInstance().rewardPet(playerId);
                        PetManager.getInstance().setPetMirror(playerId, FishingRoom.slotInfo[slot][2]);
                        break;
                }
                FishingRoom.getInstance().occupySlot(slot);
                break;
            case 1:
                FishingRoom.membersLoaded = true;
                // Each member row in memberInfo is {id, int, int}, with the name kept separately.
                // With zero members the arrays become empty and onMembersLoaded is not called, but
                // membersLoaded is still set.
                if ((FishingRoom.memberCount = Dispatcher.readInt(p)) != 0) {
                    FishingRoom.memberIds = new int[FishingRoom.memberCount];
                    FishingRoom.memberInfo = new int[FishingRoom.memberCount][3];
                    FishingRoom.memberNames = new String[FishingRoom.memberCount];
                    for (int i = 0; i < FishingRoom.memberCount; i++) {
                        int id = Dispatcher.readInt(p);
                        FishingRoom.memberIds[i] = id;
                        FishingRoom.memberInfo[i][0] = id;
                        FishingRoom.memberNames[i] = Dispatcher.readString(p);
                        FishingRoom.memberInfo[i][1] = Dispatcher.readInt(p);
                        FishingRoom.memberInfo[i][2] = Dispatcher.readInt(p);
                    }
                    FishingRoom.getInstance().onMembersLoaded();
                } else {
                    FishingRoom.memberIds = new int[0];
                    FishingRoom.memberInfo = new int[0][];
                    FishingRoom.memberNames = new String[0];
                }
                FishingRoom.getInstance();
                switch (FishingRoom.getRoomId()) {
                    case 203:
                        // In room 203 the player is placed and mirrored at their own slot, but
                        // only if they hold one (slot index 0 or more).
                        if (FishingRoom.getInstance().getPlayerSlot() >= 0) {
                            GameScreen2.player.setPosition(FishingRoom.slotPositions[FishingRoom.getInstance().getPlayerSlot()][0], FishingRoom.slotPositions[FishingRoom.getInstance().getPlayerSlot()][1]);
                            GameScreen2.player.setMirror(FishingRoom.slotInfo[FishingRoom.getInstance().getPlayerSlot()][2]);
                        }
                        break;
                }
                GameScreen2.player.updateState();
                GameScreen2.instance.openSideMenu();
                GameScreen2.instance.openGameMenu();
                FishingRoom.getInstance().refresh();
                // After loading, the player's state is set to 0, the side and game menus are
                // opened, and the player is taken off the chair.
                FishingRoom.getInstance().setPlayerState((byte) 0, GameScreen2.player.getId());
                GameScreen2.sittingOnChair = false;
                break;
            case 2:
                FishingRoom.getInstance();
                switch (FishingRoom.getRoomId()) {
                    case 203:
                        // Only room 203 shows message 72. Every room then resets.
                        GameScreen2.instance.dialog.showText(Strings.get(72), 40, false, false);
                }
                resetState();
                break;
            case 3:
                GameScreen2.instance.dialog.showText(Strings.get(69), 40, false, false);
                resetState();
                break;
            case 4:
                GameScreen2.instance.dialog.showText(Strings.get(67), 40, false, false);
                resetState();
                break;
            case 5:
                FishingRoom.getInstance();
                switch (FishingRoom.getRoomId()) {
                    case 203:
                        // Room 203 has no break, so it shows the timed message for 1200 ms and
                        // then also runs resetState. Other rooms only reset.
                        GameScreen2.instance.showTimedMessage(Strings.get(70), 1200, false);
                    default:
                        resetState();
                        break;
                }
                break;
        }
    }

    private static void resetState() {
        // Puts the player back to their reset state and start position, off the chair, on screen 1
        // with no action.
        GameScreen2.player.reset();
        GameScreen2.sittingOnChair = false;
        GameScreen2.resetPlayerPosition();
        GameScreen2.instance.setScreen(1);
        GameScreen2.instance.setAction(-1);
    }

    private static void updateSlots(Message p) {
        // The entry index is the slot index. A player id of 0 empties the slot, and any other id
        // occupies it and mirrors that player's pet by slotInfo[i][2]. playerId is left holding
        // the last id read, which may be 0.
        int size = Dispatcher.readInt(p);
        for (int i = 0; i < size; i++) {
            if ((playerId = Dispatcher.readInt(p)) != 0) {
                FishingRoom.getInstance().occupySlot(i);
                PetManager.getInstance().setPetMirror(playerId, FishingRoom.slotInfo[i][2]);
            } else {
                FishingRoom.getInstance().clearSlot(i);
            }
        }
    }
}
