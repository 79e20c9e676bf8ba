package unnamed;

import java.util.Vector;

/**
 * The seats of a six-place Ba Cay table, in server order, with the dealer (host) among them.
 */
public class SeatList {
	private final Vector seats = new Vector();
	private String host;

	public int size() {
		return seats.size();
	}

	public Seat get(int i) {
		return (Seat) seats.elementAt(i);
	}

	public void add(Seat s) {
		s.setIndex(seats.size());
		s.host = s.name != null && s.name.equals(host);
		seats.addElement(s);
	}

	public void remove(int i) {
		seats.removeElementAt(i);
		for (int k = i; k < seats.size(); k++)
			get(k).setIndex(k);
	}

	public void clear() {
		seats.removeAllElements();
	}

	public int indexOf(String name) {
		for (int i = 0; i < seats.size(); i++)
			if (get(i).name != null && get(i).name.equals(name))
				return i;
		return -1;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String name) {
		host = name;
		for (int i = 0; i < seats.size(); i++)
			get(i).host = get(i).name != null && get(i).name.equals(name);
	}

	/**
	 * Shows text under the seat of name. A null text means name is now the dealer (the message
	 * after a dealer change carries only the name).
	 */
	public void setStatus(String text, String name) {
		if (text == null) {
			setHost(name);
			return;
		}
		int i = indexOf(name);
		if (i >= 0)
			get(i).status = text;
	}
}
