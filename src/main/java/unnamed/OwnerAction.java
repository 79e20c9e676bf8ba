package unnamed;

final class OwnerAction implements Action {
    /**
     * Arena map whose id is looked up each time the action runs.
     */
    private final ArenaMap owner;
    OwnerAction(ArenaMap owner) {
        this.owner = owner;
    }

    public final void perform() {
        GameScreen2.instance.enterMap(ArenaMap.getMapId(owner), 1);
        // Relays code 22 only after entering the map.
        GameScreen2.relayAction(GameScreen2.instance, (short) 22);
    }
}
