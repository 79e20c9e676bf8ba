package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The seat game of the fishing rooms (maps 202, 203, 204). The room's chairs are its seats;
 * ActivityHandler feeds the seat states from the server and this class keeps the player's own round:
 * flag 0 seated and ready to cast, 1 line out, 4 a fish bites (strike!), 5 the round's result
 * shows. Keys come from GameScreen2 (state 23) through handleGameKey.
 */
public final class FishingRoom {
	/** Requests sent with Network.sendFishing. */
	public static final int CAST = 0;
	public static final int STRIKE = 1;
	public static final int REEL = 2;
	public static final int LEAVE = 3;

	private static FishingRoom instance;

	public static boolean membersLoaded;
	public static int memberCount;
	/** Seat members from -1 sub 1: ids, {id, seat, coins won}, names. */
	public static int[] memberIds;
	public static int[][] memberInfo;
	public static String[] memberNames;
	/** The player holds a seat and plays rounds. */
	public static boolean playing;
	/** Per seat: where the sitter stands (map x, y of the avatar box). */
	public static int[][] slotPositions = new int[0][];
	/** Per seat: rod offset x, y from the sitter and the mirror (1 = faces left). */
	public static int[][] slotInfo = new int[0][];
	private static int roomId;

	public FishingSeat[] slots = new FishingSeat[0];
	/** The members panel is open (GameScreen2 paints it on map 200 only; a seat does not open it). */
	public boolean panelOpen;
	/** A seat was asked for and the answer has not come yet. */
	public boolean waiting;
	private int stage;
	private int chair = -1;
	private int flags;
	private ItemListPanel panel;

	private FishingRoom() {
	}

	public static FishingRoom getInstance() {
		if (instance == null) {
			instance = new FishingRoom();
		}
		return instance;
	}

	public static int getRoomId() {
		return roomId;
	}

	/** Entering a fishing room (stage 6, joining): one seat per chair of the map. */
	public final void setStage(int stage) {
		this.stage = stage;
		roomId = GameState.mapId;
		int[][] chairs = GameState.chairs;
		int n = chairs == null ? 0 : chairs.length;
		slots = new FishingSeat[n];
		slotPositions = new int[n][];
		slotInfo = new int[n][];
		for (int i = 0; i < n; i++) {
			int[] c = chairs[i];
			slots[i] = new FishingSeat();
			slots[i].rod.setState((byte) -1);
			slotPositions[i] = new int[] { c[0] + ((c.length > 2 ? c[2] : 22) >> 1) - 11, c[1] + (c.length > 3 ? c[3] : 10) - 34 };
			int mirror = i % 2;
			slotInfo[i] = new int[] { mirror == 1 ? 0 : 22, 12, mirror };
		}
		chair = -1;
		flags = 0;
		playing = false;
		membersLoaded = false;
	}

	/** The chair the player walked onto; the seat is ours once the member list says so. */
	public final void setChair(int chair) {
		this.chair = chair;
		waiting = true;
	}

	public final int getPlayerSlot() {
		return chair;
	}

	public final int getTableId() {
		return roomId;
	}

	public final int getSelection() {
		return panel == null ? 0 : panel.getSelectedItemId();
	}

	public final boolean hasFlag(byte flag) {
		return (flags & (1 << flag)) != 0;
	}

	/** The member list came: mark their seats; ours when our id is among them. */
	public final void onMembersLoaded() {
		int me = GameScreen2.player == null ? -1 : GameScreen2.player.id;
		for (int i = 0; i < memberCount; i++) {
			int seat = memberInfo[i][1];
			if (seat >= 0 && seat < slots.length) {
				slots[seat].occupied = true;
				if (memberIds[i] == me) {
					chair = seat;
					playing = true;
				}
			}
		}
		waiting = false;
	}

	public final void refresh() {
		stage = 0;
		if (chair >= 0 && chair < slots.length && playing) {
			slots[chair].rod.setState((byte) -1);
		}
	}

	/** state is a flag number for the player with that id (0 = seated, ready to cast). */
	public final void setPlayerState(byte state, int playerId) {
		if (GameScreen2.player != null && playerId == GameScreen2.player.id && playing) {
			flags = 1 << state;
		}
	}

	public final void occupySlot(int slot) {
		if (slot >= 0 && slot < slots.length) {
			slots[slot].occupied = true;
		}
	}

	public final void clearSlot(int slot) {
		if (slot < 0 || slot >= slots.length) {
			return;
		}
		slots[slot].clear();
		if (slot == chair && !waiting) {
			chair = -1;
			flags = 0;
			playing = false;
		}
	}

	/** -2 cast (0), -3 a fish bites (2), -9 the rod is taken in (-1). */
	public final void setSlotState(int slot, byte state) {
		if (slot < 0 || slot >= slots.length) {
			return;
		}
		FishingSeat s = slots[slot];
		s.occupied = true;
		s.rod.setState(state);
		if (state == 0) {
			s.fishing = true;
			s.bitten = false;
		}
		if (state == 2) {
			s.rod.waiting = true;
			s.rod.waitTicks = 0;
		}
		if (slot == chair && playing) {
			if (state == 0) {
				flags = 1 << 1;
			} else if (state == 2) {
				flags = 1 << 4;
			} else if (state == -1) {
				flags = 1;
			}
		}
	}

	/** -4: the round of that seat ended with result (0 missed, 1 caught with a reward, 2 too early). */
	public final void setSlotResult(int slot, byte state, byte result) {
		if (slot < 0 || slot >= slots.length) {
			return;
		}
		FishingSeat s = slots[slot];
		s.rod.setSubState(result);
		s.rod.setState(state);
		s.rod.waitTicks = 0;
		s.rod.effectPending = result == 1 && slot == chair;
		s.fishing = false;
		if (slot == chair && playing) {
			flags = 1 << 5;
		}
	}

	/** Keys while seated; false refuses them (level under 10, or no seat of ours). */
	public final boolean handleGameKey(int key) {
		if (GameScreen2.player == null || GameScreen2.player.getLevel() < 10) {
			return false;
		}
		if (chair < 0 || chair >= slots.length || !playing) {
			return key != 18;
		}
		if (key == 18) {
			if (hasFlag((byte) 0) || hasFlag((byte) 5) || flags == 0) {
				Network.newPacket();
				Network.sendFishing(CAST);
				slots[chair].rod.setState((byte) 0);
				flags = 1 << 1;
			} else {
				Network.newPacket();
				Network.sendFishing(STRIKE);
			}
		}
		return true;
	}

	/** 4: reel the line in (stay seated); -1: leave the seat. */
	public final void setState(byte state, int chairIndex) {
		if (state == 4) {
			if (chair >= 0 && chair < slots.length) {
				Network.newPacket();
				Network.sendFishing(REEL);
				slots[chair].rod.setState((byte) -1);
				slots[chair].fishing = false;
			}
			flags = 1;
		} else if (state == -1) {
			// GameScreen2 clears playing just before; a chair of ours is what counts here.
			if (chair >= 0) {
				Network.newPacket();
				Network.sendFishing(LEAVE);
				if (chair < slots.length) {
					slots[chair].clear();
				}
			}
			chair = -1;
			flags = 0;
			playing = false;
		}
	}

	public final void reset() {
		waiting = false;
		panelOpen = false;
		panel = null;
		flags = 0;
	}

	/** Panel keys: up/down move, 20 closes (GameScreen2 sends 19 and 18 itself). */
	public final void handleKey(int key) {
		if (panel == null) {
			panelOpen = false;
			return;
		}
		if (key == 20) {
			panelOpen = false;
			panel = null;
		} else {
			panel.handleKey(key);
		}
	}

	public final void paintPanel(Graphics g) {
		if (panel != null) {
			panel.paint(g);
		}
	}

	/** Item pictures came (-12): the panel rows read them again. */
	public static void reloadItems() {
		if (instance != null && instance.panel != null) {
			for (int i = 0; memberIds != null && i < memberIds.length; i++) {
				instance.panel.addItem(memberIds[i]);
			}
		}
	}

	public final void update() {
		for (int i = 0; i < slots.length; i++) {
			FishingRod rod = slots[i].rod;
			rod.update();
			if (rod.isState((byte) 0) && rod.isFinished()) {
				rod.setState((byte) 1);
			}
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		for (int i = 0; i < slots.length && i < slotPositions.length; i++) {
			if (!slots[i].occupied) {
				continue;
			}
			int mirror = slotInfo[i][2];
			slots[i].rod.draw(g, slotPositions[i][0] + slotInfo[i][0] + offsetX, slotPositions[i][1] + slotInfo[i][1] + offsetY, mirror == 1 ? 2 : 0);
		}
	}

	public final void destroy() {
		slots = new FishingSeat[0];
		panel = null;
		panelOpen = false;
		chair = -1;
		flags = 0;
		playing = false;
	}
}
