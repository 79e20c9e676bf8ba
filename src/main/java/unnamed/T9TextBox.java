/*
 * A one-line text field for keypad and keyboard input with a cursor, horizontal scrolling and an
 * optional masked mode. handleKey receives a key code and a character: key 10 cycles lower, upper
 * and digit modes; once any letter character has arrived, printable characters are inserted
 * directly, otherwise digit keys 0-9 cycle through the letters printed on that key while the same
 * key repeats. update must run once per frame to count charTimer and blinkTimer down, which ends a
 * multi-tap and hides the last typed character in masked mode. paint draws the box, the mode
 * label, the clipped text and a blinking cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class T9TextBox
{
	/**
	 * Letters for each digit key, indexed by key; stays null in mode 1 until key 10 selects a
	 * letter table.
	 */
	private String[] keyChars = null;
	private String[] lowerKeys = new String[] { " 0", ".,?!\"1-()@/:*+<=>;_$%&", "abc2", "def3", "ghi4", "jkl5",
			"mno6", "pqrs7", "tuv8", "wxyz9" };

	private String[] upperKeys = new String[] { " 0", ".,?!\"1-()@/:*+<=>;_$%&", "ABC2", "DEF3", "GHI4", "JKL5",
			"MNO6", "PQRS7", "TUV8", "WXYZ9" };

	private String[] modeNames = new String[] { "abc", "ABC", "123" };

	private int modeIndex = 0;

	/**
	 * Input type restored when key 10 cycles back to a letter mode.
	 */
	private int savedMode = 0;

	private String text = "";
	private boolean masked = false;
	/**
	 * Same length as text, all '*' except the character before the cursor while charTimer is above
	 * zero.
	 */
	private String maskedText = "";
	private String displayText = "";
	private int cursorPos = 0;
	private int tickCount = 0;
	private int maxLength = 255;
	/**
	 * Zero or negative pixel shift of the text that keeps the cursor inside the visible width.
	 */
	private int scrollX = 0;

	/**
	 * Last digit key, or 45 for '-', compared to detect repeated presses; negative values such as
	 * -43 mean no key.
	 */
	private int lastKey = -1983;

	/**
	 * Updates left during which a repeat press replaces the last character and a masked character
	 * stays visible; set to 14.
	 */
	private int charTimer = 0;
	private int repeatIndex = 0;
	/**
	 * Keeps the cursor solid for 10 updates after it moves.
	 */
	private int blinkTimer = 10;

	private int inputType = 0;
	public int height = 0;
	public int width = 0;
	public int x = 0;
	public int y = 0;

	public boolean active = false;

	/**
	 * Static, so shared by every box: once any box gets a character code 65 to 122, all boxes take
	 * characters directly.
	 */
	private static boolean alphaSeen;
	private int clipWidth = 0;
	private int clipHeight = 0;
	public boolean showModeLabel = true;
	private int textOffset = 0;

	private int[] colors = { 0xf9e4cd, 0xffffff, 0xaa000a, 0x050505, 0xfa9100 };

	public final void setBounds(int x, int y, int width, int height, int maxHeight, int clipWidth, int clipHeight)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = 25;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
	}

	public final void activate()
	{
		this.active = true;
	}

	public final void setY(int y)
	{
		this.y = y;
	}

	public T9TextBox(String defaultText, int maxLength, int mode)
	{
		// Mode 1 is digits only: no letter table and modeIndex 2.
		if (mode != 1)
			keyChars = lowerKeys;

		this.text = defaultText;
		this.maxLength = maxLength;
		this.savedMode = mode;
		this.inputType = mode;

		if (mode == 1)
			this.modeIndex = 2;

		// Mode 2 is a masked letter field, stored as type 0 with masked set.
		if (mode == 2)
		{
			this.savedMode = 0;
			this.inputType = 0;
			this.masked = true;
			this.updateMasked();
			displayText = maskedText;
			System.out.println("setpass >> " + displayText + ">>" + maskedText); //$NON-NLS-1$ //$NON-NLS-2$
		}

		this.cursorPos = defaultText.length();
	}

	/**
	 * A chat line along the bottom of the screen, active at once: 100 characters, or 20 digits in
	 * mode 1.
	 */
	public T9TextBox()
	{
		this("", 0);
	}

	public T9TextBox(String defaultText, int mode)
	{
		this(defaultText, mode, true);
	}

	public T9TextBox(String defaultText, int mode, boolean showModeLabel)
	{
		// Mode 1 allows 20 characters, any other mode 100.
		this(defaultText, mode == 1 ? 20 : 100, mode);
		this.showModeLabel = showModeLabel;
		// Placed 51 pixels above the screen bottom, 5 pixels in from each side.
		setBounds(5, Display.height - 22 - 25 - 4, Display.width - 10, 25, 0, Display.width, Display.height);
		activate();
	}

	private String title = null;

	/** A caption drawn just above the box. */
	public final void setTitle(String title)
	{
		this.title = title;
	}

	/** Inserts the text at the cursor, as far as the box has room. */
	public final void insertText(String s)
	{
		// Clearing lastKey stops the inserted text from continuing a multi-tap.
		lastKey = -43;
		charTimer = 0;
		for (int i = 0; i < s.length(); i++)
			insertChar(s.charAt(i));
	}

	public final void destroy()
	{
		reset();
		active = false;
		title = null;
	}

	private void deleteChar()
	{
		if ((cursorPos > 0) && (text.length() > 0))
		{
			// Removes the character before the cursor; the masked copy is cut the same way so both
			// lengths stay equal.
			text = text.substring(0, cursorPos - 1) + text.substring(cursorPos, text.length());

			if (masked)
				maskedText = maskedText.substring(0, cursorPos - 1)
						+ maskedText.substring(cursorPos, maskedText.length());

			cursorPos -= 1;
			this.updateScroll();
		}

	}

	public final void reset()
	{
		this.text = "";
		this.cursorPos = 0;
		this.lastKey = -43;
		this.charTimer = 0;
		this.maskedText = "";
		this.displayText = "";
		this.scrollX = 0;
	}

	private void updateScroll()
	{
		if (masked)
			displayText = maskedText;
		else
			displayText = text;

		// Visible width is the box less 7 pixels of padding on each side and the mode label.
		int maxTextWidth = width - 7 - Fonts.TextFont.stringWidth(modeNames[this.modeIndex]) - 7;
		int textWidth = Fonts.TextFont.stringWidth(displayText);
		int cursorX = Fonts.TextFont.stringWidth(displayText.substring(0, cursorPos));

		// After text shrinks and leaves a gap at the right, the text shifts right to close it.
		if ((scrollX < 0) && (textWidth + scrollX < maxTextWidth))
			scrollX = maxTextWidth - textWidth;

		// E.g. visible width 100, cursorX 130 and scrollX 0 give scrollX -30; the clamp to 0 below
		// keeps short text left-aligned.
		if (scrollX + cursorX <= 0)
			scrollX = -cursorX;
		else if (scrollX + cursorX >= maxTextWidth)
			scrollX = maxTextWidth - cursorX;

		if (scrollX > 0)
			scrollX = 0;
	}

	private void insertChar(int c)
	{
		try
		{
			// A full box ignores the character.
			if (text.length() >= maxLength)
				return;
			String before = "" + text.substring(0, cursorPos) + (char) c;
			if (cursorPos < text.length())
				before = before + text.substring(cursorPos, text.length());
			text = before;
			cursorPos += 1;
			updateMasked();
			this.updateScroll();
		}
		catch (Exception ex)
		{
		}
	}

	public final boolean handleKey(int keyCode, int charCode)
	{
		// Key 10 cycles abc, ABC, 123; entering 123 switches to digit input only from letter input
		// or a masked field, saving the old type for later.
		if (keyCode == 10)
		{
			System.out.println("Mode=" + modeNames[this.modeIndex]); //$NON-NLS-1$
			this.modeIndex += 1;
			if (this.modeIndex >= modeNames.length)
			{
				this.modeIndex = 0;
			}
			if (this.modeIndex == 0)
			{
				inputType = savedMode;
				keyChars = lowerKeys;
			}
			else if (this.modeIndex == 1)
			{
				inputType = savedMode;
				keyChars = upperKeys;
			}
			else if ((this.modeIndex == 2) && ((inputType == 0) || (masked)))
			{
				savedMode = inputType;
				inputType = 1;
			}
			return true;
		}
		// Key 11 is taken with no effect.
		if (keyCode == 11)
		{
			return true;
		}
		if ((charCode >= 65) && (charCode <= 122))
			alphaSeen = true;
		if (alphaSeen)
		{
			// A '-' right after a '-' turns the first into '_' rather than inserting, when
			// charTimer is below 14; lastKey -1984 makes a third '-' start over.
			if (charCode == 45)
			{
				if ((charCode == lastKey) && (charTimer < 14))
				{
					text = "" + text.substring(0, cursorPos - 1) + '_' + text.substring(cursorPos);
					displayText = text;
					updateMasked();
					this.updateScroll();
					lastKey = -1984;
					return false;
				}
				lastKey = 45;
			}
			else
				lastKey = -43;
			// Direct characters skip the active check below: digit input keeps only 0-9, and
			// letter modes force lower or upper case.
			if (charCode >= 32)
			{
				if (masked)
					charTimer = 14;
				if (inputType == 1)
				{
					if ((charCode >= 48) && (charCode <= 57))
					{
						this.insertChar(charCode);
					}
					return false;
				}
				if (modeIndex == 0)
				{
					charCode = ("" + (char) charCode).toLowerCase().charAt(0);
				}
				else if (modeIndex == 1)
				{
					charCode = ("" + (char) charCode).toUpperCase().charAt(0);
				}
				this.insertChar(charCode);
				return false;
			}
		}
		if (!active)
			return false;
		if ((keyCode >= 0) && (keyCode <= 9))
		{
			int n;
			if (inputType == 0)
			{
				n = keyCode;
				// A full box with the cursor at 0 accepts nothing.
				if ((cursorPos == 0) && (text.length() == maxLength))
				{
					lastKey = -43;
				}
				else if (n == lastKey)
				{
					repeatIndex = ((repeatIndex + 1) % keyChars[n].length());
					String before = text.substring(0, cursorPos - 1) + keyChars[n].charAt(repeatIndex);
					if (cursorPos < text.length())
						before = before + text.substring(cursorPos, text.length());
					text = before;
					charTimer = 14;
					this.updateMasked();
				}
				else
				{
					// A new key inserts the key's first letter at the cursor; a full box
					// overwrites the character before the cursor. E.g. maxLength 5, "abcd" with
					// cursor 4 gives "abcde" and cursor 5; typing again gives "abcdx" with the
					// cursor left at 5.
					if (text.length() <= maxLength)
					{
						repeatIndex = 0;
						int tl = text.length();
						String before = text.substring(0, cursorPos - (tl == maxLength ? 1 : 0))
								+ keyChars[n].charAt(repeatIndex);
						if (cursorPos < text.length())
							before = before + text.substring(cursorPos, text.length());
						text = before;
						charTimer = 14;
						if (((cursorPos < text.length()) && (text.length() < maxLength))
								|| ((text.length() == maxLength) && (cursorPos == text.length() - 1)))
						{
							cursorPos += 1;
						}
						this.updateMasked();
						this.updateScroll();
					}
				}
				lastKey = n;
			}
			else if (inputType == 1)
			{
				// Digit input places the key's digit the same way, with no cycling.
				n = keyCode;

				if ((text.length() <= maxLength) && !((cursorPos == 0) && (text.length() == maxLength)))
				{
					int tl = text.length();
					String before = text.substring(0, cursorPos - (tl == maxLength ? 1 : 0)) + String.valueOf(n);
					if (cursorPos < text.length())
						before = before + text.substring(cursorPos, text.length());
					text = before;
					charTimer = 14;
					if (((cursorPos < text.length()) && (text.length() < maxLength))
							|| ((text.length() == maxLength) && (cursorPos == text.length() - 1)))
					{
						cursorPos += 1;
					}
					this.updateMasked();
					this.updateScroll();
				}
			}
		}
		else if (keyCode == 18)
		{
			return true;
		}
		else
		{
			repeatIndex = 0;
			lastKey = -43;
			// Keys 14 and 15 move the cursor left and right, 16 and 20 delete before it, 19 does
			// nothing, and any other code is stored in lastKey and returns true.
			if (keyCode == 14)
			{
				if (cursorPos <= 0)
				{
					return true;
				}
				cursorPos -= 1;
				this.updateScroll();
				blinkTimer = 10;
			}
			else if (keyCode == 15)
			{
				if (cursorPos >= text.length())
				{
					return true;
				}
				cursorPos += 1;
				this.updateScroll();
				blinkTimer = 10;
			}
			else if (keyCode == 16)
			{
				deleteChar();
				return true;
			}
			else if (keyCode == 20)
			{
				deleteChar();
				return true;
			}
			else if (keyCode == 19)
			{

			}
			else
			{
				lastKey = keyCode;
				return true;
			}
		}
		return false;
	}

	public final void paint(Graphics g)
	{
		if (title != null)
		{
			int th = Fonts.SmallFont.getHeight();
			g.setColor(colors[1]);
			g.fillRect(x, y - th - 4, Fonts.SmallFont.stringWidth(title) + 8, th + 4);
			Fonts.SmallFont.drawString(g, title, x + 4, y - th - 2, 0);
		}

		if (masked)
			displayText = maskedText;
		else
			displayText = text;

		if (active)
			g.setColor(colors[0]);
		else
			g.setColor(colors[1]);

		g.fillRoundRect(x, y, width, height, 10, 10);

		if ((active) && (showModeLabel))
		{
			g.setColor(colors[4]);
			g.fillRect(x + width - 5 - Fonts.TextFont.stringWidth(modeNames[this.modeIndex]), y,
					Fonts.TextFont.stringWidth(modeNames[this.modeIndex]) + 3, height);
			Fonts.TextFont.drawString(g, modeNames[this.modeIndex],
					x + width - 5 - Fonts.TextFont.stringWidth((modeNames[this.modeIndex])),
					y + (height - Fonts.TextFont.getHeight()) / 2, 0);
		}
		if (active)
			g.setColor(colors[2]);
		else
			g.setColor(colors[3]);

		g.drawRoundRect(x, y, width, height, 10, 10);
		// Clips to the text area left of the mode label; an inactive box shows text from its start
		// over a wider clip.
		g.setClip(x + 7, y + 2, width - 15 - Fonts.TextFont.stringWidth(modeNames[this.modeIndex]), height - 2);
		textOffset = this.scrollX;
		if (!active)
		{
			if (textOffset < 0)
				textOffset = 0;
			g.setClip(x + 7, y + 2, width - 15, height - 2);
		}
		Fonts.TextFont.drawString(g, displayText, x + 7 + textOffset,
				y + (height - Fonts.TextFont.getHeight()) / 2, 0);

		// The cursor is a 6x2 bar under the cursor position, solid while either timer runs,
		// otherwise on for 5 updates and off for 5.
		if ((active)
				&& ((charTimer > 0) || (blinkTimer > 0) || ((tickCount / 5) % 2 == 0)))
		{
			g.setColor(255);
			g.fillRect(7 + this.scrollX + x + Fonts.TextFont.stringWidth(displayText.substring(0, cursorPos)),
					y + (height + Fonts.TextFont.getHeight()) / 2,
					6, 2);
		}

		// Restores the full clip given to setBounds.
		g.setClip(0, 0, clipWidth, clipHeight);
	}

	private void updateMasked()
	{
		if (masked)
		{
			if (text.equals(""))
			{
				maskedText = "";
			}
			else
			{
				maskedText = "";
				for (int i = 0; i < text.length(); i += 1)
				{
					maskedText += "*";
				}
				// While charTimer runs, the character before the cursor shows plainly, e.g. "ab"
				// then c gives "**c".
				if ((charTimer > 0) && (cursorPos > 0))
					maskedText = maskedText.substring(0, cursorPos - 1) + text.charAt(cursorPos - 1)
							+ maskedText.substring(cursorPos, maskedText.length());
			}
		}
	}

	public final void update()
	{
		tickCount++;
		if (charTimer > 0)
		{
			charTimer -= 1;
			// The multi-tap window ends: the next press starts a new character, and the mask
			// covers the last one.
			if (charTimer == 0)
			{
				repeatIndex = 0;
				lastKey = -43;
				updateMasked();
			}
		}
		if (blinkTimer > 0)
			blinkTimer -= 1;
	}

	public final String getText()
	{
		return text;
	}

	/**
	 * Moves the cursor to the end and resets scrolling; paint refreshes displayText from text or
	 * maskedText anyway.
	 */
	public final void setText(String text)
	{
		this.text = text;
		this.cursorPos = text.length();
		this.scrollX = 0;
		this.lastKey = -43;
		if (masked)
		{
			this.updateMasked();
			this.displayText = this.maskedText;
		}

	}
}
