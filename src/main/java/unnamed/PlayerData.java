package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Layout data of the player's screens: lineHeight is the height of one line of UI text.
 */
public class PlayerData {

	public int lineHeight = Font.getDefaultFont().getHeight();
}
