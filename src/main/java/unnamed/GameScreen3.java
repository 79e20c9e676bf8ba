package unnamed;

public final class GameScreen3 extends Command  {
    private static GameScreen3 instance = null;

    private static int itemId;
    private static int slot;
    private static Network host;

    public static GameScreen3 getInstance() {
        if (instance == null) {
            instance = new GameScreen3();
        }
        return instance;
    }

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

    protected final void apply(Message p) {
        switch (p.getType()) {
            case -13: {
                Message _data = p;
                int size = Dispatcher.readInt(p);
                String names = "";
                int i;
                // Each entry: name, id, amount
                for (i = 0; i < size; i++) {
                    String player = Dispatcher.readString(_data);
                    int id = Dispatcher.readInt(_data);
                    int amount = Dispatcher.readInt(_data);
                    names = names + "|" + id + " " + player + ": " + String.valueOf(BooleanUtil.format((long) amount)) + " xu";
                }
                if ((i = Dispatcher.readInt(_data)) > 0) {
                    if (size > 1) {
                        names = names + Strings.get(76) + String.valueOf(BooleanUtil.format((long) i)) + " xu";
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
                Message _data = p;
                if (Dispatcher.readBoolean(p)) {
                    FarmManager2.getInstance();
                    switch (FarmManager2.getRoomId()) {
                        case 203:
                            GameScreen2.instance.enterBusRoom(203, 4);
                    }
                } else {
                    switch (Dispatcher.readShort(_data)) {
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
                slot = Dispatcher.readInt(p);
                FarmManager2.getInstance().setSlotState(slot, (byte) -1);
                break;
            }
            case -8:
                updateSlots(p);
                break;
            case -7: {
                slot = Dispatcher.readInt(p);
                FarmManager2.getInstance().clearSlot(slot);
                break;
            }
            case -4: {
                Message _data = p;
                slot = Dispatcher.readInt(p);
                byte msg;
                Message _data2;
                if ((msg = (_data2 = _data).getStream().readByte()) == 1 && _data2.hasMore()) {
                    int reward = Dispatcher.readInt(_data);
                    GameScreen2.floatingText = String.valueOf(reward);
                }
                FarmManager2.getInstance().slots[slot].fishing = true;
                if (msg == 2) {
                    GameScreen2.instance.dialog.showText(Strings.get(73), 40, false, false);
                }
                if (msg == 0) {
                    FarmManager2.getInstance().slots[slot].fishing = false;
                }
                FarmManager2.getInstance().setSlotResult(slot, (byte) 3, msg);
                break;
            }
            case -3: {
                slot = Dispatcher.readInt(p);
                FarmManager2.getInstance().slots[slot].entered = true;
                FarmManager2.getInstance().setSlotState(slot, (byte) 2);
                break;
            }
            case -2: {
                slot = Dispatcher.readInt(p);
                FarmManager2.getInstance().setSlotState(slot, (byte) 0);
                break;
            }
            case -1:
                handleCommand(p);
                break;
        }
    }

    private static void updateItems(Message p) {
        int size = Dispatcher.readInt(p);
        int[] ids = new int[size];
        int i;
        for (i = 0; i < size; i++) {
            ids[i] = Dispatcher.readInt(p);
            int flag;
            if ((flag = Dispatcher.readInt(p)) != 0) {
                byte[] itemdata = Dispatcher.readBytes(p);
                ItemDatabase.get("Item").store(ids[i], itemdata);
            }
        }
        FarmManager2.getInstance();
        FarmManager2.reloadItems();
    }

    private static void handleCommand(Message p) {
        int _msg2;
        switch (_msg2 = Dispatcher.readInt(p)) {
            case 0:
                slot = Dispatcher.readInt(p);
                itemId = Dispatcher.readInt(p);
                Pet pet = PetManager.getInstance().findPetById(itemId);
                FarmManager2.getInstance();
                switch (FarmManager2.getRoomId()) {
                    case 203:
                        PetManager.getInstance().addPetTarget(pet, FarmManager2.slotPositions[slot][0], FarmManager2.slotPositions[slot][1]);
                        PetManager.getInstance().rewardPet(itemId);
                        PetManager.getInstance().setPetMirror(itemId, FarmManager2.slotInfo[slot][2]);
                        break;
                }
                FarmManager2.getInstance().occupySlot(slot);
                break;
            case 1:
                FarmManager2.membersLoaded = true;
                if ((FarmManager2.memberCount = Dispatcher.readInt(p)) != 0) {
                    FarmManager2.memberIds = new int[FarmManager2.memberCount];
                    FarmManager2.memberInfo = new int[FarmManager2.memberCount][3];
                    FarmManager2.memberNames = new String[FarmManager2.memberCount];
                    for (int i = 0; i < FarmManager2.memberCount; i++) {
                        int id = Dispatcher.readInt(p);
                        FarmManager2.memberIds[i] = id;
                        FarmManager2.memberInfo[i][0] = id;
                        FarmManager2.memberNames[i] = Dispatcher.readString(p);
                        FarmManager2.memberInfo[i][1] = Dispatcher.readInt(p);
                        FarmManager2.memberInfo[i][2] = Dispatcher.readInt(p);
                    }
                    FarmManager2.getInstance().onMembersLoaded();
                } else {
                    FarmManager2.memberIds = new int[0];
                    FarmManager2.memberInfo = new int[0][];
                    FarmManager2.memberNames = new String[0];
                }
                FarmManager2.getInstance();
                switch (FarmManager2.getRoomId()) {
                    case 203:
                        if (FarmManager2.getInstance().getPlayerSlot() >= 0) {
                            GameScreen2.player.setPosition(FarmManager2.slotPositions[FarmManager2.getInstance().getPlayerSlot()][0], FarmManager2.slotPositions[FarmManager2.getInstance().getPlayerSlot()][1]);
                            GameScreen2.player.setMirror(FarmManager2.slotInfo[FarmManager2.getInstance().getPlayerSlot()][2]);
                        }
                        break;
                }
                GameScreen2.player.updateState();
                GameScreen2.instance.openSideMenu();
                GameScreen2.instance.openGameMenu();
                FarmManager2.getInstance().refresh();
                FarmManager2.getInstance().setPlayerState((byte) 0, GameScreen2.player.getId());
                GameScreen2.sittingOnChair = false;
                break;
            case 2:
                FarmManager2.getInstance();
                switch (FarmManager2.getRoomId()) {
                    case 203:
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
                FarmManager2.getInstance();
                switch (FarmManager2.getRoomId()) {
                    case 203:
                        GameScreen2.instance.showTimedMessage(Strings.get(70), 1200, false);
                    default:
                        resetState();
                        break;
                }
                break;
        }
    }

    private static void resetState() {
        GameScreen2.player.reset();
        GameScreen2.sittingOnChair = false;
        GameScreen2.resetPlayerPosition();
        GameScreen2.instance.setScreen(1);
        GameScreen2.instance.setAction(-1);
    }

    private static void updateSlots(Message p) {
        int size = Dispatcher.readInt(p);
        for (int i = 0; i < size; i++) {
            if ((itemId = Dispatcher.readInt(p)) != 0) {
                FarmManager2.getInstance().occupySlot(i);
                PetManager.getInstance().setPetMirror(itemId, FarmManager2.slotInfo[i][2]);
            } else {
                FarmManager2.getInstance().clearSlot(i);
            }
        }
    }
}
