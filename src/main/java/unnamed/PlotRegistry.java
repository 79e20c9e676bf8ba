package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The farm animals on the map: FarmManager registers each one it builds and unregisters the ones
 * sold; the field painter draws them in order of their feet (lower ones in front).
 */
public final class PlotRegistry {
	private static PlotRegistry instance;
	private final Vector animals = new Vector();

	private PlotRegistry() {
	}

	public static PlotRegistry getInstance() {
		if (instance == null) {
			instance = new PlotRegistry();
		}
		return instance;
	}

	public final void register(Monster m) {
		if (m != null && !animals.contains(m)) {
			animals.addElement(m);
		}
	}

	public final void unregister(Monster m) {
		animals.removeElement(m);
	}

	public final int size() {
		return animals.size();
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int n = animals.size();
		Monster[] sorted = new Monster[n];
		animals.copyInto(sorted);
		for (int i = 1; i < n; i++) {
			Monster m = sorted[i];
			int j = i - 1;
			while (j >= 0 && sorted[j].y + sorted[j].height > m.y + m.height) {
				sorted[j + 1] = sorted[j];
				j--;
			}
			sorted[j + 1] = m;
		}
		for (int i = 0; i < n; i++) {
			sorted[i].draw(g, offsetX, offsetY);
		}
	}

	/** Forgets every animal (the farm was left). */
	public final void clear() {
		animals.removeAllElements();
	}
}
