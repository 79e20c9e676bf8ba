/*
 * Keeps a 20 by 20 stone-placing board for a networked room and drives its timing, drawing and
 * input. initialize must run after getInstance and before update, paint or handleKey, since it
 * allocates cells. Each update counts down a startup delay, grows the grid in an animation, then
 * times turns and places a random move when the local player's time runs out; paint draws the
 * current phase. handleKey routes keys by the state field to menus, chat input or the board cursor
 * and sends moves through Network, setMove records arriving moves, and onRoundEnd marks the
 * winning run, applies results and rebuilds Game's player tables.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cell index i means row i / 20 and column i % 20, each cell 9 px, so the board is 180 px square;
 * paint, the cursor keys and the win search in onRoundEnd all use this mapping. For example cell
 * 47 is row 2, column 7, drawn from x 63, y 18.
 */
public final class Board
{
    /**
     * Cell indexes of the two ends of the winning run that paint joins with a line; -1 means no
     * line, set by initialize and replaced only when onRoundEnd finds a run.
     */
    private int lineStart, lineEnd;

    /**
     * Cell index of the highlighted square, kept within 0 to 399 by the arrow-key wrapping in
     * handleKey.
     */
    private int                 cursor;
    /**
     * One byte per cell: -1 empty, 0 a stone of the local player, 1 a stone of anyone else; paint
     * uses the value as the index into stoneImages.
     */
    public byte[]               cells;
    /**
     * Cell of the most recent stone, -1 before any; paint highlights it and onRoundEnd starts its
     * win search from it.
     */
    private int                 lastMove;
    /**
     * Input and label mode: 0 board play, 1 toolbar menu, 2 chat typing, 6 toolbar of other
     * players' names, 7 popupScreen open, 8 chat options toolbar, 9 all labels blank.
     * setSoftKeyLabels reads it and handleKey branches on it.
     */
    private byte                state;
    /**
     * Length of a turn in seconds; update and setMove both set it to 20, and update subtracts the
     * whole seconds elapsed from it to get count.
     */
    public static long          turnSeconds;
    /**
     * Loaded by initialize and nulled by release; paint picks each stone's image by its cell
     * value.
     */
    private static Image        stoneImages[];
    /**
     * System.currentTimeMillis() when the current turn began; reset by setMove on every move and
     * by update when the grid animation ends.
     */
    public static long 		turnStart;
    public static boolean       ready = false;
    private static Board instance = null;

    /**
     * Creates the Board on first call and returns the same one afterwards; the new Board has cells
     * null until initialize is called.
     */
    public static Board getInstance()
    {
        if (null == instance)
        {
            instance = new Board();
        }
        return instance;
    }

    /**
     * Drops the static references to the images and the shared Board, so the next getInstance
     * builds a fresh one that again needs initialize.
     */
    static void release()
    {
        if (null != stoneImages)
        {
            stoneImages = null;
        }
        if (null != instance)
        {
            instance = null;
        }
    }

    /**
     * Resets the board for a new game: empty cells, no last move or win line, and the startup
     * countdown and fee display re-armed.
     */
    public final void initialize()
    {
        lineEnd= -1;
        lineStart= -1;
        lastMove = -1;
        // 200 is row 10, column 0.
        cursor  = 200;
        cells = new byte[400];
        for (int i = 0; i < 400; i++)
        {
            cells[i] = -1;
        }
        stoneImages = new Image[2];
        // Load failures are ignored, which leaves the affected entry null.
        try
        {
            stoneImages[0] = Image.createImage("/caro/cr0.png");
            stoneImages[1] = Image.createImage("/caro/cr1.png");
        }
        catch(Exception e){}
        // State 9 blanks the labels and makes handleKey ignore keys until update finishes the grid
        // animation and sets state 0.
        state = 9;
        this.setSoftKeyLabels();
        // Number of update calls before the grid animation starts; paint also uses the remaining
        // value to place the fee text.
        startup = 40;
        // Cleared so the next non-null fee is added to the seats once more.
        bonusApplied = false;
        fee = null;
    }

    // set once the local player has sent a move in the current turn
    private static boolean moveSent;
    /**
     * Counts down by one per update from 40; while positive, paint with exitPending set shows only
     * the seats and fee text.
     */
    private static int startup;
    /**
     * Current edge length in px of the growing grid, stepped from 0 to 180 by update.
     */
    private int gridSize;
    /**
     * True only while the grid animation runs; update then grows gridSize instead of timing the
     * turn, and paint draws the partial grid.
     */
    private static boolean paused=false;
    /**
     * Stops paint from adding the fee more than once per initialize.
     */
    private static boolean bonusApplied = false;
    /**
     * Only read and nulled here; when non-null, paint shows it above seat 0 and parses it as the
     * bonus.
     */
    public static String fee=null;
    /**
     * Whole seconds left in the current turn, computed by update and read by paint for the
     * countdown bar; it goes negative once the turn has run out.
     */
    private static int count;
    /**
     * Advances one step per call: ticks every seat, then either runs the startup countdown and
     * grid animation or checks the turn timer.
     */
    final void update()
    {
        for (int i = 0; i < GameScreen.playerCount; i++)
        {
            Game.seats[i].update();
        }
        // With startup at 40, the 40th call brings it to 0, starts the animation and resets
        // gridSize.
        if (startup > 0)
        {
            --startup;
            if (startup <= 0)
            {
                paused=true;
                gridSize =0;
            }
        }
        // gridSize goes 10, 20 up to 180, then 190 is clamped to 180 and ends the animation: 19
        // calls, counting the one that started it.
        if (paused)
        {
            gridSize += 10;
            if (gridSize > 180)
            {
                gridSize = 180;
                paused = false;
                // The first turn is timed from the end of the animation, with the labels switched
                // to the playing set.
                turnStart = System.currentTimeMillis();
                Board.turnSeconds = 20;
                state = 0;
                this.setSoftKeyLabels();
            }
        }
        else
        {
            long time = System.currentTimeMillis();
            long elapsedMs = time - turnStart;
            // Example: 7500 ms after turnStart, sec is 7 and count is 20 - 7 = 13.
            int sec = (int) (elapsedMs / 1000);
            count = (int) (Board.turnSeconds - sec);

            //time is up: play a random free cell
            if (GameScreen2.playerName.equals(GameScreen.noticeText)
                    && count==0 && !moveSent)
            {
                // Reached only while count is exactly 0, from 20000 to 20999 ms after turnStart
                // with a 20 s turn. moveSent blocks this once the player has pressed fire.
                Random rd  = new Random();
                int pos;
                do
                {
                    // Picks from all cells until it hits an empty one, so the loop needs an empty
                    // cell to end.
                    pos = rd.nextInt(cells.length);
                    if (cells[pos] == -1)
                    {
                        cursor = pos;
                        // Clearing noticeText makes the turn check fail on later calls, so only
                        // one random move is sent this turn; setMove sets noticeText again when
                        // the next move arrives.
                        GameScreen.noticeText = "";
                        Network.prepare();
                        Network.sendMove(GameScreen.roomKey, GameScreen.roomLevel, cursor);
                    }
                }
                while (cells[pos] != -1);
            }
        }
    }

    /**
     * Draws the seats, then one of three scenes: the fee text during the startup countdown or the
     * partly grown grid during the animation, both only when GameScreen.exitPending is true, or
     * else the full board with stones, cursor and countdown bar.
     */
    public final void paint(Graphics g)
    {
        int startX, startY;
        for (int i = 0; i < GameScreen.playerCount; i++)
        {
            Game.seats[i].paint(g);
        }
        //show result
        if (GameScreen.exitPending == true)
        {
            // When exitPending is false, both early scenes are skipped and the full board is drawn
            // even while startup or the animation is running.
            if (startup > 0)
            {
                g.setColor(0xfff000);
                int x1 = (Core.Screen.width/2);
                // y1 rises as startup falls: at 40 the text sits 20 px above seat 0's y, at 2 it
                // sits 39 px above.
                int y1 = Game.seats[0].y - 40 + startup/2;
                if (Board.fee != null)
                {
                    //add the bonus to every player once
                    if (!bonusApplied)
                    {
                        // Set before parsing, so a fee that fails to parse is not retried on later
                        // paints.
                        bonusApplied = true;
                        // fee must be decimal integer text, otherwise parseInt throws
                        // NumberFormatException.
                        int bonus = Integer.parseInt(Board.fee);
                        for (int i = 0; i < GameScreen.playerCount; i++)
                        {
                            long money = Game.seats[i].getMoney();
                            Game.seats[i].setMoney(money + bonus);
                        }
                    }
                    g.drawString(Board.fee,x1,y1, Graphics.HCENTER|Graphics.BOTTOM);
                }
                return ;
            }
            else if (paused)
            {
                int h1 = Core.Screen.height;
                int centY = 0;
                // Centres the 180 px board between an 18 px top margin and a bottom area of 20 px,
                // or 52 px on screens at least 320 px tall. Example: height 320 gives (302 - 232)
                // / 2 + 18 = 53, and width 240 gives x (240 - 180) / 2 = 30.
                if (h1 < 320)
                {
                    centY = (h1 - 18) - (180 + 20);
                }
                else
                {
                    centY = (h1 - 18) - (180 + 32+20);
                }
                centY = (centY >> 1) + 18;
                int centX = Core.Screen.width - 180;
                centX >>= 1;
                g.translate(centX, centY);
                g.setColor(0xffffff);
                // Background and border reach 2 px past gridSize on each side, so they grow with
                // the grid.
                g.fillRect(-2,-2,gridSize+4,gridSize+4);
                g.setColor(0xbfdae4);
                g.drawRect(-2,-2,gridSize+4,gridSize+4);
                // A horizontal line every 3 px with every third one darker, so the dark lines fall
                // on the 9 px cell borders. The count scales with the current gridSize.
                for (int i = 0; i < gridSize/9*3+1; i++)
                {
                    g.setColor((i % 3 == 0) ? 0xa7c7d4 : 0xeef8fc);
                    g.fillRect(0, i*3, gridSize, 1);
                }
                // One vertical line every 9 px up to the current gridSize; at 180 this is 21
                // lines.
                for (int i = 0; i < gridSize/9+1; i++)
                {
                    g.setColor(0xa7c7d4);
                    g.fillRect(i*9, 0, 1, gridSize);
                }

                // Translating by the negated current offset returns the origin to 0,0 for whatever
                // paints next.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                return;
            }
        }
        //center the board on the screen
        int h1 = Core.Screen.height;
        int centY = 0;
        // Same centring as the animation scene, so the finished grid appears where it grew.
        if (h1 < 320)
        {
            centY = (h1 - 18) - (180 + 20);
        }
        else
        {
            centY = (h1 - 18) - (180 + 32+20);
        }
        centY = (centY >> 1) + 18;
        int centX = Core.Screen.width - 180;
        centX >>= 1;
        g.translate(centX, centY);

        g.setColor(0xffffff);
        g.fillRect(-2,-2,180+4,180+4);
        g.setColor(0xbfdae4);
        g.drawRect(-2,-2,180+4,180+4);
        for (int i = 0; i < 61; i++)
        {
            g.setColor((i % 3 == 0) ? 0xa7c7d4 : 0xeef8fc);
            g.fillRect(0, i*3, 180, 1);
        }
        // 21 vertical lines at x 0, 9, up to 180 bound the 20 columns.
        for (int i = 0; i < 21; i++)
        {
            g.setColor(0xa7c7d4);
            g.fillRect(i*9, 0, 1, 180);
        }

        if (lastMove != -1)
        {
            g.setColor(0xFFD482);
            // The highlight fills the 8 px inside of the cell, leaving its 1 px border line
            // visible.
            startX =  (lastMove % 20) * 9 + 1;
            startY =  (lastMove / 20) * 9 + 1;
            g.fillRect(startX, startY ,8, 8);
        }
        //draw win line
        if (lineStart != -1)
        {
            g.setColor(0xc22622);
            // +5 reaches the middle of a 9 px cell, so the line runs from the centre of the first
            // stone of the run to the centre of the last.
            startX =  (lineStart % 20) * 9 + 5;
            startY =  (lineStart / 20) * 9 + 5;
            int endX =  (lineEnd % 20) * 9 + 5;
            int endY =  (lineEnd / 20) * 9 + 5;
            g.drawLine(startX, startY, endX, endY );
        }
        for (int i = 0; i < 400; i++)
        {
            // Stones are centred on the same cell middle point as the win line.
            if (cells[i] != -1)
                g.drawImage(stoneImages[cells[i]], (i % 20) * 9 + 5,
                    (i / 20) * 9 + 5, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (null != GameScreen.noticeText)
        {
            // Red while it is the local player's turn, that is while noticeText equals the local
            // name, green otherwise; fire and the random move empty noticeText, which turns the
            // cursor green.
            g.setColor( (GameScreen.noticeText.equals(GameScreen2.playerName)
                            ? 0xFF0000 : 0x00aa00));
            g.drawRect( (cursor % 20) * 9 , (cursor / 20) * 9
                    , 9, 9);
        }

        // Back to screen coordinates, since the countdown bar is placed relative to seat 0.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        //draw countdown
        if (GameScreen.exitPending==true)
        {
            // The countdown bar is drawn only on the local player's turn and only while count is
            // not negative.
            if ( GameScreen.noticeText!=null
                && GameScreen2.playerName.equals(GameScreen.noticeText))
            {
                g.setColor(0xffffff);
                int x1 = 0, y1 = 0, barWidth = 0, barHeight = 0;
                if (count >= 0)
                {
                    try
                    {
                        //countdown bar
                        if (Core.Screen.height < 320)
                        {
                            // On screens at least 320 px tall the bar sits 32 px further right of
                            // seat 0's x.
                            x1 = Game.seats[0].x + 3;
                        }
                        else
                        {
                            x1 = Game.seats[0].x + 32 + 3;
                        }
                        y1 = Game.seats[0].y - 32 - 6;
                        barWidth = 42;
                        // Dark frame of 42 by 6 px; the green fill inside starts 1 px in and is 4
                        // px tall.
                        barHeight = 6;
                        g.setColor(0x56402a);
                        g.fillRect(x1, y1, barWidth, barHeight);
                        g.setColor(0x008800);
                        x1++;
                        y1++;
                        // Two px per second left: at 20 s the fill is 40 px, exactly the frame's
                        // inner width, shrinking to 0 at the end of the turn.
                        barWidth = count*2; 
                        barHeight = 4;
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        // If getWidth or drawRegion throws, the catch fills a plain rectangle from
                        // the x1 and barWidth reached so far, which is the whole bar when getWidth
                        // is what failed.
                        int segmentWidth = GameScreen.loadingBarImage.getWidth();
                        // Tiles the image left to right in whole segments, then draws the leftover
                        // width. Example: with a 16 px wide image and barWidth 40 it draws 16, 16,
                        // then 8 px.
                        while (barWidth / segmentWidth > 0)
                        {
                            g.drawRegion(GameScreen.loadingBarImage, 0, 0, segmentWidth, barHeight, 0, x1, y1, Graphics.TOP | Graphics.LEFT);
                            barWidth -= segmentWidth;
                            x1 += segmentWidth;
                        }
                        g.drawRegion(GameScreen.loadingBarImage, 0, 0, barWidth, barHeight, 0, x1, y1, Graphics.TOP | Graphics.LEFT);
                    }
                    catch (Exception e)
                    {
                        //if GameScreen.loadingBarImage cannot be drawn
                        g.fillRect(x1, y1, barWidth, barHeight);
                    }
                    g.setColor(0xffffff);
                }
            }
        }
    }

    /**
     * Fills the three footer labels for the current state; it is called by initialize, by update
     * when the animation ends, and at the start of onRoundEnd.
     */
    final void setSoftKeyLabels()
    {
        switch (this.state)
        {
            case 0:
                GameScreen.instance.footerLabels[0] = Strings.get(10);
                GameScreen.instance.footerLabels[1] = Strings.get(185);
                GameScreen.instance.footerLabels[2] = Strings.get(197);
                break;
            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
                GameScreen.instance.footerLabels[0] = Strings.get(15);
                GameScreen.instance.footerLabels[1] = "";
                GameScreen.instance.footerLabels[2] = Strings.get(14);
                break;
            case 2:
                GameScreen.instance.footerLabels[0] = Strings.get(10);
                GameScreen.instance.footerLabels[1] = Strings.get(203);
                GameScreen.instance.footerLabels[2] = Strings.get(12);
                break;
            case 3:
                GameScreen.instance.footerLabels[0] = Strings.get(14);
                GameScreen.instance.footerLabels[1] = Strings.get(199);
                GameScreen.instance.footerLabels[2] = Strings.get(12);
                break;
            case 5:
                GameScreen.instance.footerLabels[0] = Strings.get(14);
                GameScreen.instance.footerLabels[1] = Strings.get(2);
                GameScreen.instance.footerLabels[2] = Strings.get(12);
                break;
            case 9:
                GameScreen.instance.footerLabels[0] = "";
                GameScreen.instance.footerLabels[1] = "";
                GameScreen.instance.footerLabels[2] = "";
                break;
        }
    }

    
    // key codes: 12 up, 13 down, 14 left, 15 right, 18 fire, 19 left soft key, 20 right soft key
    final void handleKey(int c)
    {
        // Toolbar menu open: every key goes to the toolbar first; fire or the left soft key acts
        // on the selected item and the right soft key closes it. Each state branch below also
        // returns after handling, so only one branch runs per key.
        if (this.state == 1)
        {
            GameScreen.instance.toolbar.handleKey(c);
            if (c == 18 || c == 19)
            {
                GameScreen.instance.toolbar.setVisible(false);

                // The three checks run in turn against the selected text, and only the one that
                // matches changes state.
                if (GameScreen.instance.toolbar.getSelectedText().equals(Strings.get(194)))
                {
                    GameScreen.instance.popupScreen.visible = true;
                    this.state = 7;
                }
                if (GameScreen.instance.toolbar.getSelectedText().equals(Strings.get(195)))
                {
                    GameScreen.instance.inputActive=true;
                    Core.App.canvas.clearKeys();
                    if (null == GameScreen.instance.textInput)
                    {
                        GameScreen.instance.textInput = new T9TextBox("",0,true);
                    }
                    this.state = 2;
                }
                if (GameScreen.instance.toolbar.getSelectedText().equals(Strings.get(273)))
                {
                    // One slot per seat except the local player's; null names and the local name
                    // are skipped, and unfilled slots stay null.
                    String options[] = new String[GameScreen.playerCount-1];
                    int j=0;
                    for (int i=0; i<GameScreen.playerCount; i++)
                    {
                        if (Game.playerNames[i]!=null &&
                                !Game.playerNames[i].equals(GameScreen2.playerName))
                        {
                            options[j]=Game.playerNames[i];
                            j++;
                        }
                    }
                    GameScreen.instance.toolbar.setItems(options);
                    GameScreen.instance.toolbar.setVisible(true);
                    // State 6 then lets the player pick one of these names.
                    this.state=6;
                }
            }
            if (c == 20)
            {
                GameScreen.instance.toolbar.setVisible(false);
                this.state = 0;
            }

            
            return;
        }
        
        if (this.state==7)
        {
            // Fire or the left soft key puts the popup's selection into the chat box, creating the
            // box if needed, and switches to typing.
            GameScreen.instance.popupScreen.handleKey(c);
            if (c == 18 || c == 19)
            {
                GameScreen.instance.popupScreen.visible = false;
                
                GameScreen.instance.inputActive=true;
                Core.App.canvas.clearKeys();
                
                if (null == GameScreen.instance.textInput)
                {
                    GameScreen.instance.textInput = new T9TextBox(GameScreen.instance.popupScreen.getSelection(),0,true);
                }
                else
                {
                    GameScreen.instance.textInput.insertText(GameScreen.instance.popupScreen.getSelection());
                }
                
                this.state = 2;
            }
            if (c == 20)
            {
                // The right soft key goes back to typing if a chat box exists, otherwise back to
                // board play.
                GameScreen.instance.popupScreen.visible = false;
                
                if (null == GameScreen.instance.textInput)
                {
                    this.state = 0;
                }
                else
                {
                    this.state = 2;
                }
            }
            return;
        }
        
        if (this.state==6)
        {
            // Confirming sends the selected name through Network.sendInvite; either way the
            // toolbar closes and board play resumes.
            GameScreen.instance.toolbar.handleKey(c);
            if (c == 18 || c == 19)
            {
                GameScreen.instance.toolbar.setVisible(false);

                Network.prepare();
                Network.sendInvite(GameScreen.instance.toolbar.getSelectedText());
                this.state = 0;
            }
            if (c == 20)
            {
                GameScreen.instance.toolbar.setVisible(false);
                this.state = 0;
            }

            return;
        }

        //Nhap noi dung chat
        if (this.state == 2)
        {
            // Keys go to the text box together with KeyState.lastKey. Fire sends non-empty text as
            // chat and closes the box, while empty text just closes it; the left soft key opens a
            // two-item toolbar handled in state 8.
            GameScreen.instance.textInput.handleKey(c, KeyState.lastKey);
            if (c == 18)
            {
                String text = GameScreen.instance.textInput.getText();
                if (text.length()>0)
                {
                    Network.prepare();
                    Network.sendChat(GameScreen.roomKey,
                        GameScreen2.playerName, text,
                        GameScreen.gameMode);
                }
                GameScreen.instance.inputActive = false;
                this.state = 0;
                GameScreen.instance.textInput = null;
            }
            if (c == 19)
            {
                GameScreen.instance.toolbar.setItems(new String[] {
                            Strings.get(194), Strings.get(226)
                        });
                
                GameScreen.instance.toolbar.setVisible(true);
                this.state = 8;
            }
            return;
        }

        if (this.state==8)
        {
            // Index 0 opens the popup (state 7) and index 1 discards the typed text and returns to
            // board play; the right soft key returns to typing with the text kept.
            GameScreen.instance.toolbar.handleKey(c);
            if (c==18 || c==19)
            {
                GameScreen.instance.toolbar.setVisible(false);

                if (GameScreen.instance.toolbar.getSelectedIndex()==0)
                {
                    GameScreen.instance.popupScreen.visible = true;
                    this.state = 7;
                }

                if (GameScreen.instance.toolbar.getSelectedIndex()==1)
                {
                    GameScreen.instance.inputActive=false;
                    this.state = 0;
                    GameScreen.instance.textInput=null;
                }
            }

            if (c==20)
            {
                GameScreen.instance.toolbar.setVisible(false);
                this.state = 2;
            }

            return;
        }
        // Board play: arrow keys move the cursor with wrap-around, fire places a stone, the soft
        // keys open menus, and any other key starts chat typing.
        if(this.state==0)
        {
            switch(c)
            {
                case 14:
                    {
                        // Left wraps within the row: from 40 (row 2, column 0) it goes to 39,
                        // whose column is 19, then +20 gives 59, the end of row 2; from 0 it goes
                        // to -1 and then 19.
                        this.cursor -= 1;
                        if(this.cursor < 0)
                        {
                            this.cursor += 20;
                            return;
                        }
                        if(this.cursor % 20 == 19)    // quay lai goc phai
                        {
                            this.cursor += 20;
                            return;
                        } break;
                    }
                case 15:
                    {
                        // Right wraps within the row: from 59 it goes to 60, column 0, then -20
                        // gives 40.
                        this.cursor += 1;
                        if(this.cursor % 20 == 0)    // quay lai goc trai
                        {
                            this.cursor -= 20;
                            return;
                        } break;
                    }

                case 12:
                    {
                        // Up from the top row wraps to the bottom: 5 - 20 = -15, then +400 = 385.
                        this.cursor -= 20;
                        if(this.cursor < 0)
                        {
                            this.cursor += 400;
                            return;
                        } break;
                    }
                case 13:
                    {
                        // Down from the bottom row wraps to the top: 395 + 20 = 415, then -400 =
                        // 15.
                        this.cursor += 20;
                        if(this.cursor >= 400)
                        {
                            this.cursor -= 400;
                            return;
                        } break;
                    }
                case 20:
                    {
                        // Shows message string 1 and, when GameScreen.busy is set, calls
                        // beginBetting; the state does not change.
                        GameScreen.instance.showMessage(Strings.get(1), true); 
                         if (GameScreen.busy)
                         {
                             GameScreen.instance.beginBetting();
                         }
                        return;

                    }
                     

                case 19:
                    {
                        // Builds the toolbar menu; the third item, which leads to state 6, is
                        // added only when playerCount is above 1.
                        GameScreen.instance.toolbar.setItems(new String [] {
                                    Strings.get(194), Strings.get(195)
                                });
                        if (GameScreen.playerCount > 1)
                        {
                            GameScreen.instance.toolbar.addItem(Strings.get(273));
                        }
                        GameScreen.instance.toolbar.setVisible(true);
                        this.state = 1;
                        return;
                    }
                case 18:
                    // Fire acts only on the local player's turn and only on an empty cell; the
                    // cell is not filled here, setMove fills it when the move comes back.
                    if(GameScreen2.playerName.equals(GameScreen.noticeText))
                    {
                        if(cells[cursor] != -1)
                            return;
                        
                        // moveSent stops update from sending a random move for this turn.
                        Board.moveSent=true;
                        
                        
                        // Emptying noticeText ends the local turn here: later fire presses fail
                        // the check above, the cursor turns green and the countdown bar stops.
                        GameScreen.noticeText = "";
                        
                        Network.prepare();
                        
                        Network.sendMove(GameScreen.roomKey, GameScreen.roomLevel, cursor);
                    }
                    return;
                // Any other key code switches to chat typing; the key itself is not passed to the
                // text box.
                default:
                    //prepare typing
                    GameScreen.instance.inputActive=true;
                    Core.App.canvas.clearKeys();
                    if (null == GameScreen.instance.textInput)
                    {
                        GameScreen.instance.textInput = new T9TextBox("",0,true);
                    }
                    this.state = 2;
                    return;
            }

        }
        // States 3, 4, 5 and 9 reach here and ignore the key.
        return;
    }

    /**
     * apos must be 0 to 399. The local player's stones are 0 and everyone else's 1, matching
     * stoneImages. Clears moveSent and restarts the 20 s turn.
     */
    public final void setMove(String aplayer,int apos,String anotice)
    {
        // Clearing moveSent lets update send a random move again if this new turn runs out.
        Board.moveSent=false;
        // anotice becomes noticeText, which the turn checks compare with the local player's name.
        GameScreen.noticeText = anotice;
        turnSeconds = 20;
        turnStart = System.currentTimeMillis();

        // lastMove drives paint's highlight and onRoundEnd's win search.
        lastMove = apos;
        if(GameScreen2.playerName.equals(aplayer))
            cells[apos] = 0;
        else
            cells[apos] = 1;
    }
    /**
     * Joins the two parts with | and shows them in the message box.
     */
    private static void showResult(String user,String scoreText){
        String text = user+"|"+scoreText;
        GameScreen.instance.messageBox.show(text, false);
    }
    /**
     * Runs on the calling thread in four steps: finds and stores the winning run through lastMove,
     * applies the money in the results, waits about 3 s and shows the local result, then waits
     * about 5 s more before replacing Game's player tables with the seated list and showing the
     * table.
     */
    public final void onRoundEnd(int resultCount,String[] name,long[] scores,long[] money,int seatedCount,String[] seatedNames)
    {
        state = 9;
        this.setSoftKeyLabels();
        String nguoichoi;
        if (lastMove >= 0)
        {
            // Row check: xx walks left and yy walks right from the last stone while cells hold the
            // same mark, stopping at the board edge, so each ends one cell past the run.
            int move = lastMove, mark = cells[move], x = move % 20, y = move / 20, xx = x, yy = x;
            // win row
            while (xx >= 0 && cells[xx + y * 20] == mark)
            {
                --xx;
            }
            while (yy <= 19 && cells[yy + y * 20] == mark)
            {
                ++yy;
            }
            // yy - xx is the run length plus 1, so 6 means five in a row. Example: stones in
            // columns 3 to 7, last at 5: xx stops at 2, yy at 8, 8 - 2 = 6, and the line runs from
            // column 3 to 7.
            if (yy - xx >= 6)
            {
                lineStart = xx + 1 + y * 20;
                lineEnd = yy - 1 + y * 20;
            }
            else
            {
                // Column check, the same walk over rows.
                xx = y; yy = y;
                // win col
                while (xx >= 0 && cells[x + xx * 20] == mark)
                {
                    --xx;
                }
                while (yy <= 19 && cells[x + yy * 20] == mark)
                {
                    ++yy;
                }
                if (yy - xx >= 6)
                {
                    lineStart = x + (xx + 1) * 20;
                    lineEnd = x + (yy - 1) * 20;
                }
                else
                {
                    // win diagonal, top left to bottom right
                    int up = 0, down = 0;
                    // up counts the cells matched going up and left, the last stone included, and
                    // down the same going down and right; so yy - xx = up + down, one more than
                    // the run length, and the >= 6 test again means five.
                    xx = x; yy = x;
                    while (xx >= 0 && y - up >= 0 && cells[xx + (y - up) * 20] == mark)
                    {
                        --xx;
                        ++up;
                    }
                    while (yy <= 19 && y + down <= 19 && cells[yy + (y + down) * 20] == mark)
                    {
                        ++down;
                        ++yy;
                    }
                    if (yy - xx >= 6)
                    {
                        // The ends are one step inside where each walk stopped: row y - (up - 1)
                        // at column xx + 1, and row y + (down - 1) at column yy - 1.
                        lineStart = xx + 1 + (y - (up - 1)) * 20;
                        lineEnd = yy - 1 + (y + (down - 1)) * 20;
                    }
                    else
                    {
                        // win diagonal, bottom left to top right
                        up = 0; down = 0;
                        xx = x; yy = x;
                        // Same walk along the other diagonal, down and left then up and right.
                        // Only the first direction with a run is stored; if none has five, the
                        // line keeps its earlier value.
                        while (xx >= 0 && y + down <= 19 && cells[xx + (y + down) * 20] == mark)
                        {
                            --xx;
                            ++down;
                        }
                        while (yy <= 19 && y - up >= 0 && cells[yy + (y - up) * 20] == mark)
                        {
                            ++up;
                            ++yy;
                        }
                        if (yy - xx >= 6)
                        {
                            lineStart = xx + 1 + (y + (down - 1)) * 20;
                            lineEnd = yy - 1 + (y - (up - 1)) * 20;
                        }
                    }
                }
            }
        }
        // update scores and money
        for (int i=0; i<GameScreen.playerCount; i++)
        {
            // resultCount is the number of entries read from name and money.
            for (int j=0; j<resultCount; j++)
            {
                // Each seat and each player name that matches a result name gets that entry's
                // money; the seat also stops playing, and a result with the local name sets
                // GameScreen.balance.
                if (Game.seats[i]!=null && Game.seats[i].name.equals(name[j]))
                {
                    Game.seats[i].setMoney(money[j]);
                    Game.seats[i].setPlaying(false);
                }
                if (Game.playerNames[i]!=null && Game.playerNames[i].equals(name[j]))
                    Game.playerMoney[i]=money[j];
                if (GameScreen2.playerName.equals(name[j]))
                    GameScreen.balance=money[j];
            }
        }
        //find the local player in the result
        int myIndex=-1;
        // myIndex is the first result entry with the local name.
        for (int i=0; i<resultCount; i++)
        {
            if (GameScreen2.playerName.equals(name[i]))
            {
                myIndex=i;
                break;
            }
        }
        
        String s;
        // name must contain the local player's name, otherwise myIndex stays -1 and scores[-1]
        // throws.
        if (scores[myIndex]>=0) 
            s=Strings.get(211);
        else s=Strings.get(212);
        // s is string 211 for a score of zero or more and 212 otherwise, with the score appended.
        // The loop spins until the whole seconds since t exceed 2, about 3000 ms, blocking the
        // calling thread, then shows the result once and ends.
        long t = System.currentTimeMillis();        
        
        boolean work = true;        
        
        while(work)
        {
            int c;
            if ((c=(int)(System.currentTimeMillis()-t)/1000)>2) // thời gian chờ của lời nhắn
            {
                // The winner is listed first, so index 0 shows the win and any later index the
                // loss. Either clears work.
                switch(myIndex)
                {
                    case 0: 
                        {
                            //hien thi 
                            Board.getInstance();
                            // The first entry gets a space before string 245; any other entry gets
                            // string 246 with no space added.
                            showResult(name[myIndex]+" "+Strings.get(245),s+scores[myIndex]);
                            work=false;
                            break;
                        }
                    default: 
                        {
                            Board.getInstance();
                            showResult(name[myIndex]+Strings.get(246),s+scores[myIndex]);
                            work=false;
                            break;
                        }
                }
            }
        }   

        //update exiting Players status
        
        long[] exitMoney=new long[seatedCount];
        // New per-player arrays in the order of seatedNames, filled by the loop below.
        int[] exitWinCount= new int[seatedCount];
        int[] exitLoseCount= new int[seatedCount];
        int[] exitDrawCount= new int[seatedCount];
        boolean[] exitPaused= new boolean[seatedCount];
        //danh dau cac player đã rot
        boolean gone[]=new boolean [GameScreen.playerCount];
        BooleanUtil.fill(gone, true);
        // Builds the next table in the order of seatedNames. Each listed player's money, counts and
        // pause flag are copied from the old arrays, and a name not found keeps 0 and false. The
        // first playerCount entries of Game.playerNames must not be null, since equals is called
        // on each.
        for (int i=0; i<seatedCount; i++)
        {
            nguoichoi=seatedNames[i];
            for (int j=0; j<GameScreen.playerCount; j++)
            {
                //neu khong bang bo qua
                if (!Game.playerNames[j].equals(nguoichoi))
                    continue;
                //nguoi choi van o lai(chua gui lenh rot)
                gone[j]=false;
                // Copies the stats of the first old entry with this name into slot i.
                exitMoney[i]=Game.playerMoney[j];
                exitWinCount[i]=Game.winCounts[j];
                exitLoseCount[i]=Game.loseCounts[j];
                exitDrawCount[i]=Game.drawCounts[j];
                exitPaused[i]=Game.pausedFlags[j];
                break;
            }
        }
        //xoa cac player da rot
        for (int i=0; i<GameScreen.playerCount; i++)
        {
            if (!gone[i])
                continue;
            for (int j=i; j<GameScreen.playerCount-1; j++)
            {
                Game.playerNames[j]=Game.playerNames[j+1];
                Game.playerMoney[j]=Game.playerMoney[j+1];
                Game.winCounts[j]=Game.winCounts[j+1];
                Game.loseCounts[j]=Game.loseCounts[j+1];
                Game.drawCounts[j]=Game.drawCounts[j+1];
                Game.pausedFlags[j]=Game.pausedFlags[j+1];
            }
        }
        long t1 ,t2;
        // Second busy wait: the loop ends when the whole seconds elapsed exceed 4, about 5000 ms.
        t1 = System.currentTimeMillis();
        while ((int)(t2=(System.currentTimeMillis()-t1)/1000)<=4){}
        
        //show table
        
        GameScreen.playerCount=seatedCount;
        // From here the tables hold seatedCount entries, so seatedNames must have at least seatedCount names.
        Game.playerNames=seatedNames;
        // The new arrays replace Game's tables outright, so old entries not named in seatedNames
        // are dropped from them.
        Game.playerMoney=exitMoney;
        Game.winCounts=exitWinCount;
        Game.loseCounts=exitLoseCount;
        Game.drawCounts=exitDrawCount;
        Game.pausedFlags=exitPaused;
        Flags.playing=false;
        GameScreen.instance.showTable();
        // State 0 makes handleKey accept board keys again.
        this.state = 0;
    }
}
