package unnamed;

final class OwnerAction implements Action {
    private final ArenaMap owner;
    OwnerAction(ArenaMap owner) {
        this.owner = owner;
    }

    public final void execute() {
        GameScreen2.enterMap(ArenaMap.getMapId(owner), 1);
    }
}
