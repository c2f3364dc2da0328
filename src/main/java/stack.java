/*
 * Draws and runs a sliding puzzle on an AWT canvas. Containers and cranes stand in stacks on a
 * quay in the left half of a column grid, and the player moves cranes, with what they can carry
 * beneath them, one column at a time onto a ship in the right half. The grid is a byte array of
 * bit flags filled from a definition string. Mouse clicks and arrow keys both go through click,
 * which picks a crane or starts a move, while an animate object supplies the sliding offset. Each
 * paint checks whether the animation has reached its limit and then calls finalizeMove, which
 * shifts the carried cells one column and continues, stops, or starts the ship pulling out once
 * the quay is empty.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class stack extends Canvas
{

	/**
	 * Bit flags kept in each grid cell: CONTAINER or CRANE marks what stands there, and SELECTED
	 * is ORed on top for cells that move with the current crane or are drawn with the animation
	 * offset.
	 */
	final static int CONTAINER  = 1,
					 CRANE      = 2,
					 SELECTED   = 4,
					 CAR        = 3;

	/**
	 * clrCrane is indexed by a crane's row in drawItem, so every crane must sit in a row below
	 * clrCrane.length.
	 */
	final static Color
		clrCongrats = Color.red,
		clrBack   = Color.white,
		clrQuay   = new Color (159, 159,  159),
		clrShip   = Color.red,
		clrSea    = new Color ( 128,  255,  255),
		clrSeaShip= new Color ( 223, 127,  127),
		clrCont   = new Color ( 191, 255,  191),
		clrCrane[]= { new Color (255,  191,  191), new Color (255,  191,  255),
					  new Color (255,  255,  191),  },
		clrLines  = Color.black,
		clrSelected = Color.magenta;
	final static String
		strWellDone = "Well Done!";

	/**
	 * m_InitDim keeps the first non-empty size paint sees and is reported as minimum and preferred
	 * size; m_Dim is the size the current layout and off-screen image were built for.
	 */
	Dimension
		m_InitDim, m_Dim;
	Image m_OffScrImg;

	int     m_Cols,
			m_Rows;
	/**
	 * Indexed [col][row] with row 0 at the bottom; columns below m_Cols/2 are the quay, the rest
	 * the ship.
	 */
	byte    m_puzzle[][];
	String  m_Defn;
	/**
	 * Signed count of columns still to travel; its sign is the direction and it reaches zero when
	 * the move ends.
	 */
	int     m_MoveSize;
	int     m_MoveCount;
	/**
	 * Direction of the last move, +1 or -1, or 0 after a reset; used to tell whether a new move
	 * reverses.
	 */
	int     m_PrevDir;
	/**
	 * Column and top row of the selected crane, both -1 when nothing is selected.
	 */
	int     m_SelX,
			m_SelY;

	animate m_Mover;
	/**
	 * m_Moving is true while a move or the pull-out animates; m_PullingOut stays true after the
	 * win, and with m_Moving false paint shows the congratulation text. m_isNewSel marks a crane
	 * chosen in a different column, so its next move is counted.
	 */
	boolean m_Winner,
			m_Moving,
			m_PullingOut,
			m_isNewSel;
	/**
	 * Pixel layout set in paint: one cell is m_unX by m_unY, m_inc is the animation step, m_xo the
	 * left edge of column 0, m_yo the top of row 0 (higher rows lie higher on screen), m_lthk the
	 * line thickness.
	 */
	int     m_unX,
			m_unY,
			m_inc,
			m_xo, m_yo,
			m_lthk,
			m_txtXo,
			m_txtYo;
	/**
	 * m_workX is scratch space for shifted X corners in drawShip; the other pairs hold the four
	 * corners of each ship polygon at zero offset.
	 */
	int     m_workX[],
			m_hiShipX[],
			m_hiShipY[],
			m_loShipX[],
			m_loShipY[],
			m_deckX[],
			m_deckY[],
			m_leftX[],
			m_leftY[],
			m_rightX[],
			m_rightY[],
			m_bottomX[],
			m_bottomY[];

/**
 * The row -1 filler is drawn first so that a crane's legs and wheels, which reach below its own
 * cell, paint over it.
 */
public void drawCar (final Graphics g, final int col, final int row,
	final int xOffset, final boolean hilite, final boolean crane)
{
	/*	Draw a container or crane; on row 0 a plain container fills the row below it, down to the quay
	*/
	if (row == 0)
		drawItem (g, col, row - 1, xOffset, false, false);
	drawItem (g, col, row, xOffset, hilite, crane);
}

public void drawItem (final Graphics g, final int col, final int row,
	final int xOffset, final boolean hilite, final boolean crane)
{
	/*	Draw a container or crane (a container with legs)
	*/
	int tick;
	g.setColor (crane ? clrCrane[row] : clrCont);
	g.fillRect (m_xo + xOffset + m_unX * col, m_yo - m_unY * row, m_unX, m_unY);
	if (crane)
	{
		// Crane
		g.setColor (clrLines);
		// Each leg is m_unX/12 wide, starts half a cell below the crane's top and runs (2*row+3)/2
		// cells down, ending near the deck line m_yo + 2*m_unY whatever the row; for row 1 with
		// m_unY 25 the leg is 62 pixels long.
		g.fillRect (m_xo + xOffset + m_lthk + m_unX * col + m_unX/12,
			m_yo - m_unY * row + m_lthk + m_unY/2,
			m_unX/12, (m_unY * (2 * row  + 3)) / 2);
		g.fillRect (m_xo + xOffset + m_unX * (col + 1) - m_unX/6,
			m_yo -  m_unY * row + m_lthk + m_unY/2, m_unX/12,
			(m_unY * (2 * row  + 3)) / 2);
		g.setColor (clrCrane[row]);
		// Wheels of diameter m_unX*3/12 rest on the deck line at both outer corners, filled in the
		// crane colour and then outlined.
		g.fillOval (m_xo + xOffset + m_lthk + m_unX * col,
			m_yo +  2 * m_unY - (m_unX * 3 / 12), (m_unX * 3 / 12),
			(m_unX * 3 / 12));
		g.fillOval (m_xo + xOffset + m_unX * (col + 1) - (m_unX * 3 / 12),
				   	m_yo + 2 * m_unY - (m_unX * 3 / 12), (m_unX * 3 / 12),
				(m_unX * 3 / 12));
		g.setColor (clrLines);
		g.drawOval (m_xo + xOffset + m_lthk + m_unX * col,
			m_yo +  2 * m_unY - (m_unX * 3 / 12), (m_unX * 3 / 12),
			(m_unX * 3 / 12));
		g.drawOval (m_xo + xOffset + m_unX * (col + 1) - (m_unX * 3 / 12),
			m_yo + 2 * m_unY - (m_unX * 3 / 12), (m_unX * 3 / 12),
				(m_unX * 3 / 12));
	}
	else
	{
		// Container
		g.setColor (clrLines);
		// Five stroke pairs, tick 1 to 5, step in by m_unX/12 from each side and span the middle
		// half of the cell height.
		tick = 1;
		do
		{
			g.drawLine (m_xo + xOffset - 1 + m_unX * col + m_lthk + (m_unX * tick) / 12, 
				m_yo - (m_unY * row) + m_lthk + (m_unY / 4),
				m_xo + xOffset - 1 + m_unX * col + m_lthk + (m_unX * tick) / 12, 
				m_yo - (m_unY * row) + m_lthk + (m_unY * 3 / 4));
			g.drawLine (m_xo + xOffset - 1 + m_unX * (col + 1) - (m_unX * tick) / 12,
				m_yo -  m_unY * row + m_lthk + m_unY / 4, 
				m_xo + xOffset - 1 + m_unX * (col + 1) - (m_unX * tick) / 12,
				m_yo - (m_unY * row) + m_lthk + (m_unY * 3 / 4));
		} while (++tick < 6);
	}
	// Top, left and right edges use the selection colour for a highlighted crane, which alone also
	// gets a bottom edge at the top of the row below.
	g.setColor (hilite ? clrSelected : clrLines);
	g.fillRect (m_xo + xOffset + m_unX * col, m_yo - m_unY * row, m_unX,
				m_lthk);
	g.fillRect (m_xo + xOffset + m_unX * col, m_yo - m_unY * row, m_lthk,
				m_unY);
	g.fillRect (m_xo + xOffset + m_unX * (col + 1), m_yo - m_unY * row, m_lthk,
				m_unY);
	if (hilite)
	{
		g.fillRect (m_xo + xOffset + m_unX * col, m_yo - m_unY * (row - 1),
				m_unX + m_lthk, m_lthk);
	}
}

/**
 * hCols is the column count of each half, so the grid is twice as wide; defn must hold at least
 * rows * hCols characters for resetPuzzle to read.
 */
stack(final int hCols, final int rows, final String defn)
{
	m_Cols = hCols * 2;
	m_Rows = rows;
	m_Defn = defn;
	m_puzzle = new byte[m_Cols][];
	for (int col = 0; col < m_Cols; col++)
	{
		m_puzzle[col] = new byte[m_Rows];
	}
	// The polygon arrays get their corners in paint, once the canvas size is known.
	m_workX = new int[4];
	m_hiShipX = new int[4];
	m_hiShipY = new int[4];
	m_loShipX = new int[4];
	m_loShipY = new int[4];
	m_deckX = new int[4];
	m_deckY = new int[4];
	m_leftX = new int[4];
	m_leftY = new int[4];
	m_rightX = new int[4];
	m_rightY = new int[4];
	m_bottomX = new int[4];
	m_bottomY = new int[4];
	m_Dim = null;
	m_InitDim = null;
	// Created before resetPuzzle so its reset and setParams calls there reach it; m_inc and m_unX
	// stay 0 until paint computes the layout.
	m_Mover = new animate(0,0, this);
	addMouseListener (new MouseClick(this));
	addKeyListener (new KeyStroke(this));
	resetPuzzle();
}

void drawMoveCount (final Graphics g)
{
	// The count sits right-aligned in the bottom-right corner with a 3-pixel margin, its baseline
	// raised by the maximum descent.
	FontMetrics fm = g.getFontMetrics();
	int maxd = fm.getMaxDescent();
	String s = String.valueOf(m_MoveCount);
	int stw = fm.stringWidth(s);
	g.setColor(clrLines);
	g.drawString(s, m_Dim.width - stw - 3, m_Dim.height - maxd - 3);
}

public void paint (Graphics g)
{
	Dimension	dim = getSize();
	int			off = 0;
	Graphics	offgr;

	if (dim.height != 0 && dim.width != 0)
	{
		// Only the first non-empty size is kept, so getMinimumSize keeps reporting the starting
		// size after resizes.
		if (m_InitDim == null)
			m_InitDim = getSize();
		if (m_Dim == null || !m_Dim.equals(dim))
		{
			m_Dim = dim;
			requestFocus();
			m_OffScrImg = createImage(dim.width, dim.height);
			// Cells fit into cols+2 by rows+5 units and are kept twice as wide as tall. For
			// 400x200 with 6 columns and 3 rows: m_unX 50, m_unY 25, m_inc 5, m_lthk 3, m_xo 36,
			// m_yo = (200-203)/2 + 50 = 49.
			m_unX = dim.width	 / (m_Cols + 2);
			m_unY = dim.height / (m_Rows + 5);
			if (m_unX > 2 * m_unY)
				m_unX = 2 * m_unY;
			// m_inc is m_unX/10 rounded up, and m_unX is cut to a multiple of it so one column
			// splits into whole steps; m_unX 47 gives m_inc 5 and m_unX 45.
			m_inc  = (m_unX + 9) / 10;
			m_unX -= m_unX % m_inc;
			m_unY  = m_unX / 2;
			m_lthk = 1 + m_unX / 20;
			m_xo = (dim.width - (m_Cols * m_unX + m_unX/2 + m_lthk))/2;
			// Centres rows+5 units vertically, then drops m_yo by rows-1 cells so the top row
			// starts at the centred top edge.
			m_yo = (dim.height - ((m_Rows + 5) * m_unY + m_lthk))/2 +
				((m_Rows - 1) * m_unY);
			//	Initialize the containership arrays
			m_hiShipX[0] = m_xo + (m_unX * m_Cols / 2) + m_lthk;
			// The upper hull starts one line width past the half-way point, spans m_Cols/2 columns
			// and narrows by m_unX/5 per side over one cell down to the waterline m_yo + 3*m_unY,
			// where drawQuay's sea begins.
			m_hiShipX[1] = m_hiShipX[0] + (m_unX * m_Cols / 2);
			m_hiShipX[2] = m_hiShipX[1] - m_unX / 5;
			m_hiShipX[3] = m_hiShipX[0] + m_unX / 5;

			// The lower hull runs from the waterline to m_yo + 9*m_unY/2 with the same slope of
			// m_unX/5 per cell height, so both halves form one straight side.
			m_loShipX[0] = m_hiShipX[3];	
			m_loShipX[1] = m_hiShipX[2];
			m_loShipX[2] = m_hiShipX[1] - m_unX / 2;
			m_loShipX[3] = m_hiShipX[0] + m_unX / 2;

			m_hiShipY[0] = m_yo	+ 2 * m_unY;
			m_hiShipY[1] = m_hiShipY[0];
			m_hiShipY[2] = m_hiShipY[1] + m_unY;
			m_hiShipY[3] = m_hiShipY[2];

			m_loShipY[0] = m_hiShipY[3];
			m_loShipY[1] = m_hiShipY[2];
			m_loShipY[2] = m_yo	+ 9 * m_unY / 2;
			m_loShipY[3] = m_loShipY[2];

			m_deckX[0] = m_hiShipX[0];
			m_deckX[1] = m_hiShipX[1];
			// Stepping in by lthk*m_unX/(5*m_unY) keeps the strip's corner on the slanted side;
			// with 3, 50 and 25 that is 150/125 = 1 pixel.
			m_deckX[2]= m_hiShipX[1] - (m_lthk * m_unX)/(5 * m_unY);
			m_deckX[3]= m_hiShipX[0];
			m_deckY[0] = m_hiShipY[0];
			m_deckY[1] = m_hiShipY[1];
			m_deckY[2] = m_hiShipY[1] + m_lthk;
			m_deckY[3] = m_deckY[2];

			// Side outlines are bands m_lthk wide from the deck down 5/2 cells, moving m_unX/2
			// inward, matching the hull slope.
			m_leftX[0] = m_hiShipX[0];
			m_leftX[1] = m_leftX[0] + m_lthk;
			m_leftX[2] = m_leftX[1] + m_unX / 2;
			m_leftX[3] = m_leftX[0] + m_unX / 2;
			m_leftY[0] = m_hiShipY[0];
			m_leftY[1] = m_leftY[0];
			m_leftY[2] = m_leftY[1] + 5 * m_unY / 2;
			m_leftY[3] = m_leftY[2];

			m_rightX[0] = m_hiShipX[1];
			m_rightX[1] = m_rightX[0] + m_lthk;
			m_rightX[2] = m_loShipX[2] + m_lthk;
			m_rightX[3] = m_loShipX[2];
			m_rightY[0] = m_hiShipY[1];
			m_rightY[1] = m_rightY[0];
			m_rightY[2] = m_loShipY[2];
			m_rightY[3] = m_rightY[2];
			m_bottomX[0] = m_leftX[3];
			m_bottomX[1] = m_rightX[2];
			// Adding 5*m_unY/2 before dividing rounds the inset to the nearest pixel: (150 +
			// 62)/125 = 1.
			m_bottomX[2] = m_bottomX[1] - (m_lthk * m_unX + 5 *
				m_unY / 2) / (5 * m_unY);
			m_bottomX[3] = m_bottomX[0] + (m_lthk * m_unX + 5
				* m_unY / 2) / (5 * m_unY);
			m_bottomY[0] = m_loShipY[3];
			m_bottomY[1] = m_bottomY[0];
			m_bottomY[2] = m_bottomY[1] + m_lthk;
			m_bottomY[3] = m_bottomY[2];
			if (m_Mover != null)
				m_Mover.setParams(m_inc, m_unX);
		}
		// Column steps finish inside paint, so the cells shift before this frame is drawn.
		if (m_Mover != null && m_Mover.atLimit())
		{
			finalizeMove();
		}
		if (m_Mover != null && m_MoveSize != 0)
		{
			// The offset is negated for leftward moves, where m_MoveSize is negative.
			off = m_Mover.getOffset();

			if (off > 0 && m_MoveSize < 0)
				off = -off;
		}
		offgr = m_OffScrImg.getGraphics();
		offgr.setColor(clrBack);
		offgr.fillRect(0, 0, dim.width, dim.height);
		drawQuay (offgr);
		// The ship itself moves only during the pull-out; once the pull-out ends, only the text is
		// shown.
		if (!m_PullingOut || m_Moving)
		{
			// Draw ship
			drawShip(offgr, (m_PullingOut && m_Moving) ? off : 0);

			// Draw unselected containers
			for (int col = 0; col < m_Cols; col++)
			{
				for (int row = 0; row < m_Rows; row++)
				{
					byte cell = m_puzzle[col][row];
					boolean sel = (cell & SELECTED) != 0;
					if (!sel)
					{
						if ((cell & CONTAINER) != 0)
						{
							// Ship columns shift right by m_lthk to line up with the hull, which
							// starts one line width past the half-way point.
							drawCar (offgr, col, row,
								col >= m_Cols/2 ? m_lthk : 0, false, false);
						}
						else if ((cell & CRANE) != 0)
						{
							drawCar (offgr, col, row,
								col >= m_Cols/2 ? m_lthk : 0, false, true);
						}
					}
				}
			}

			// Draw selected containers
			for (int col = 0; col < m_Cols; col++)
			{
				// Selected cells go in a second pass so the sliding stack paints over what it
				// passes; only a selected crane gets the highlight frame.
				for (int row = 0; row < m_Rows; row++)
				{
					byte cell = m_puzzle[col][row];
					boolean sel = (cell & SELECTED) != 0;
					if (sel)
					{
						if ((cell & CONTAINER) != 0)
						{
							drawCar (offgr, col, row,
								off + (col >= m_Cols/2 ? m_lthk : 0),
								(cell & (SELECTED + CRANE)) == (SELECTED+CRANE),
								false);
						}
						else if ((cell & CRANE) != 0)
						{
							drawCar (offgr, col, row,
								off + (col >= m_Cols/2 ? m_lthk : 0),
								(cell & (SELECTED + CRANE)) == (SELECTED+CRANE),
								true);
						}
					}
				}
			}
		}
		else
		{
			// pulling out and not moving, so all containers on ship. So
			// the ship was won at this point.
			offgr.setColor(clrCongrats);
			Font font = offgr.getFont();
			// A bold 20-point font of the same family is used for the text and the old font
			// restored, so the move count keeps the normal font.
			offgr.setFont(new Font (font.getName(), Font.BOLD, 20));
			FontMetrics fm = offgr.getFontMetrics();
			int stw = fm.stringWidth(strWellDone);
			offgr.drawString(strWellDone, (m_Dim.width - stw)/ 2,
				m_yo);
			offgr.setFont(font);
		}
		drawMoveCount (offgr);
		offgr.dispose();
		// The whole frame appears in one drawImage, keeping partial drawing off screen.
		g.drawImage(m_OffScrImg, 0, 0, this);
	}
}


/**
 * Won when no quay column holds a container or crane; the result is also stored in m_Winner.
 */
private boolean checkWin()
{
	for (int col = 0; col < m_Cols / 2; col++)
	{
		for (int row = 0; row < m_Rows; row++)
		{
			if ((m_puzzle[col][row] & (CONTAINER | CRANE)) != 0)
			{
				m_Winner = false;
				return false;
			}
		}
	}
	return m_Winner = true;
}

public void resetPuzzle()
{
	int p = 0;
	m_MoveCount = 0;
	m_MoveSize = 0;
	m_PrevDir = 0;
	if (m_Mover != null)
	{
		m_Mover.reset();
		m_Mover.setParams(m_inc, m_unX);
	}
	m_Winner = false;
	m_Moving = false;
	m_PullingOut = false;
	m_isNewSel = false;
	// deSelect leaves m_SelX and m_SelY at -1, so no crane is chosen after a reset.
	deSelect();
	// defn is read row by row from the bottom, m_Cols/2 characters per row: 'C' is a container,
	// 'L' a crane, anything else empty. With hCols 3, rows 2, "CL..C." gives row 0 = C, L, empty
	// and row 1 = empty, C, empty.
	for (int row = 0; row < m_Rows; row++)
	{
		int col;
		for (col = 0; col < m_Cols / 2; col++)
		{
			byte itm;
			char ch = m_Defn.charAt(p++);
			if (ch == 'C')
				itm = CONTAINER;
			else if (ch == 'L')
				itm = CRANE;
			else
				itm = 0;
			m_puzzle[col][row] = itm;
		}
		while (col < m_Cols)
		{
			m_puzzle[col++][row] = 0;
		}
	}
	requestFocus();
	repaint();
}

public void finalizeMove()
{
	/*	Transfer the selected cars to the new position.
	*/
	int dir = m_MoveSize > 0 ? +1 : -1;
	// Copies the carried cells one column over, from the crane's row down to the first unselected
	// cell, SELECTED included; during the pull-out the grid stays put and only the drawing offset
	// moves.
	if (!m_PullingOut)
	{
		for (int row = m_SelY; row >= 0; row--)
		{
			byte itm = m_puzzle[m_SelX][row];
			if ((itm & SELECTED) == 0)
				break;
			m_puzzle[m_SelX + dir][row] = itm;
			m_puzzle[m_SelX][row] = 0;
		}
	}
	// Each animation cycle moves one column, so m_MoveSize counts down to zero while m_SelX
	// follows the crane. The pull-out moves no column, so m_SelX stays on the board.
	m_MoveSize -= dir;
	if (!m_PullingOut)
		m_SelX += dir;
	if (m_MoveSize == 0)
	{
		m_Mover.reset();
		m_Moving = false;
		m_isNewSel = false;
		// Find the top of the stack in this column and set the selector
		// there, clearing the selection below it
		for (int row = 0; row < m_Rows; row++)
		{
			// Walking up from row 0, cells under the top of the stack lose SELECTED and the first
			// cell with nothing above becomes m_SelY, so the crane stays selected.
			byte flg = (byte)(m_puzzle[m_SelX][row] & (CRANE | CONTAINER));
			int flgAbove;
			if (row == m_Rows - 1)
				flgAbove = 0;
			else
				flgAbove = m_puzzle[m_SelX][row + 1] &
					(CRANE | CONTAINER);
			if (flgAbove == 0)
			{
				m_SelY = row;
				break;
			}
			m_puzzle[m_SelX][row] = flg;
		}
		// Testing m_Winner first keeps the end of the pull-out from starting another one.
		if (!m_Winner && checkWin())
		{
			//	We won, pull out the ship
			m_PullingOut = true;
			for (int col = 0; col < m_Cols; col++)
			{
				for (int row = 0; row < m_Rows; row++)
				{
					int cn = m_puzzle[col][row] & (CONTAINER | CRANE);
					if (cn != 0)
					{
						m_puzzle[col][row] = (byte)(cn | SELECTED);
					}
				}
			}
			// The distance m_unX*(m_Cols+3)/2 equals the sea width drawQuay paints; m_MoveSize 1
			// makes it one rightward step, after which paint shows the text.
			m_Mover.setParams(m_inc, m_unX * (m_Cols + 3) / 2);
			m_MoveSize = 1;
			m_Moving = true;
			m_Mover.restart();
		}
	}
	else
	{
		// More columns remain: doSelection re-picks which cells can enter the next column, so
		// blocked ones stay behind.
		doSelection(dir);
		m_Mover.restart();
	}
}

private void deSelect()
{
	m_SelX = -1;
	m_SelY = -1;
	for (int col = 0; col < m_Cols; col++)
	{
		for (int row = 0; row < m_Rows; row++)
		{
			m_puzzle[col][row] &= ~SELECTED;
		}
	}
}

private void drawQuay(final Graphics g)
{
	g.setColor (clrQuay);
	// Quay wall left of column 0, quay ground under the quay half, then the sea under the ship
	// half, then black edges.
	g.fillRect (m_xo - m_unX/2, m_yo -  (m_Rows - 1) * m_unY,
		m_unX/2, m_unY * (m_Rows + 1));
	g.fillRect (m_xo - m_unX/2, m_yo + 2 * m_unY,
		m_unX * m_Cols / 2 + m_unX/2, 4 * m_unY);
	g.setColor (clrSea);
	g.fillRect (m_xo + (m_unX * m_Cols / 2), m_yo	+ 3 * m_unY,
		m_unX * (m_Cols + 3) / 2, 3 * m_unY + m_lthk);
	g.setColor (clrLines);
	g.fillRect (m_xo - m_unX / 2, m_yo -  (m_Rows - 1) * m_unY, m_unX / 2,
		m_lthk);
	g.fillRect (m_xo - m_unX / 2, m_yo -  (m_Rows - 1) * m_unY, m_lthk,
		m_unY * (m_Rows + 5));
	g.fillRect (m_xo - m_unX / 2, m_yo	+ 6 * m_unY, m_unX * (m_Cols + 1)
		/ 2, m_lthk);
	g.fillRect (m_xo + m_unX * m_Cols / 2, m_yo	+ 2 * m_unY, m_lthk,
		4 * m_unY + m_lthk);
	g.fillRect (m_xo, m_yo	+ 2 * m_unY, m_unX * m_Cols / 2, m_lthk);
	g.fillRect (m_xo, m_yo -  (m_Rows - 1) * m_unY, m_lthk,
		m_unY * (m_Rows + 1));
}

public void update (final Graphics g)
{
	// Skips AWT's default background clear; the off-screen image covers every pixel anyway.
	paint (g);
}

public void abort()
{
	if (m_Mover != null)
	{
		// With the mover gone, paint's null checks skip the animation work.
		m_Mover.abort();
		m_Mover = null;
	}
}

public Dimension getPreferredSize()
{
	return getMinimumSize();
}

public synchronized Dimension getMinimumSize()
{
	if (m_InitDim != null)
		return m_InitDim;
	// Falls back to 400 by 200 until paint has seen a real size.
	return new Dimension(400, 200);
}

private void doSelection (final int dir)
{
	// Clears SELECTED under the crane, then reselects downward while the cell in column m_SelX +
	// dir is empty, stopping at the first blocked row. Crane at row 2, neighbour free at row 1 but
	// full at row 0: rows 2 and 1 move, row 0 stays.
	for (int row = m_SelY - 1; row >= 0; row--)
	{
		m_puzzle[m_SelX][row] &= ~SELECTED;
	}
	for (int row = m_SelY - 1; row >= 0; row--)
	{
		if ((m_puzzle[m_SelX + dir][row] & (CONTAINER | CRANE)) != 0)
			break;
		m_puzzle[m_SelX][row] |= SELECTED;
	}
}

private void drawShip(final Graphics g, final int off)
{

	// Draw the top half of the ship
	g.setColor (clrShip);
	int corner = 0;
	do
	{
		// Each polygon's X corners plus off go into m_workX; Y corners are used as stored since
		// the ship moves only sideways.
		m_workX[corner] = off + m_hiShipX[corner];
	} while (++corner < 4);
	g.fillPolygon (m_workX, m_hiShipY, 4);

	// Draw the lower half of the ship
	g.setColor (clrSeaShip);
	corner = 0;
	do
	{
		m_workX[corner] = off + m_loShipX[corner];
	} while (++corner < 4);
	g.fillPolygon (m_workX, m_loShipY, 4);

	// The outline of the ship
	g.setColor (clrLines);
	corner = 0;
	do
	{
		m_workX[corner] = off + m_deckX[corner];
	} while (++corner < 4);
	g.fillPolygon (m_workX, m_deckY, 4);
	corner = 0;
	do
	{
		m_workX[corner] = off + m_leftX[corner];
	} while (++corner < 4);
	g.fillPolygon (m_workX, m_leftY, 4);
	corner = 0;
	do
	{
		m_workX[corner] = off + m_rightX[corner];
	} while (++corner < 4);
	g.fillPolygon (m_workX, m_rightY, 4);
	corner = 0;
	do
	{
		m_workX[corner] = off + m_bottomX[corner];
	} while (++corner < 4);
	g.fillPolygon (m_workX, m_bottomY, 4);
}

void click (final int x, final int y)
{
	// x and y are grid column and row; clicks are ignored while anything moves.
	if (m_Moving || m_PullingOut)
		return;
	if ((m_puzzle[x][y] & (CRANE | CONTAINER)) != 0)
	{
		// Tested before deSelect, which clears m_SelX.
		if (m_SelX != x)
			m_isNewSel = true;
		deSelect();
		m_SelX = x;
		m_SelY = y;
		// Climbs to the top of the clicked stack; only a crane there can be selected, otherwise
		// the selection is cleared.
		for (int row = m_SelY + 1; row < m_Rows; row++)
		{
			if ((m_puzzle[x][row] & (CRANE | CONTAINER)) != 0)
				m_SelY = row;
			else
				break;
		}
		if ((m_puzzle[x][m_SelY] & CRANE) != 0)
		{
			m_puzzle[x][m_SelY] |= SELECTED;
		}
		else
		{
			m_SelX = m_SelY = -1;
		}
		repaint();
	}
	else if (m_SelX >= 0 && m_SelX != x)
	{
		m_MoveSize = x - m_SelX;
		int dir = m_MoveSize > 0 ? +1 : -1;
		// Every column from the next one up to x must be empty in the crane's row, or the move is
		// cancelled.
		for (int col = m_SelX + dir;
			dir > 0 && col <= x || dir < 0 && col >= x; col += dir)
		{
			if ((m_puzzle[col][m_SelY] & (CRANE | CONTAINER)) != 0)
			{
				m_MoveSize = 0;
				return;
			}
		}
		doSelection(dir);
		// A move counts when the crane is new or reverses; right, right, left with one crane
		// counts 2.
		if (m_isNewSel || dir != m_PrevDir)
		{
			m_MoveCount++;
		}
		m_PrevDir = dir;
		m_Moving = true;
		m_Mover.restart();
	}
}

static class KeyStroke extends KeyAdapter
{
	final stack outer;

	KeyStroke (final stack outer)
	{
		this.outer = outer;
	}

	public void keyPressed (final KeyEvent e)
	{
		int key = e.getKeyCode();
		// Acts as a click on the top row of the neighbouring column: empty moves the crane one
		// step, occupied selects that stack; m_SelX > 0 also excludes -1.
		if (key == KeyEvent.VK_LEFT)
		{
			if (outer.m_SelX > 0)
				outer.click (outer.m_SelX - 1, outer.m_Rows - 1);
		}
		else if (key == KeyEvent.VK_RIGHT)
		{
			if (outer.m_SelX >= 0 && outer.m_SelX < outer.m_Cols - 1)
				outer.click (outer.m_SelX + 1, outer.m_Rows - 1);
		}
	}
}

static class MouseClick extends MouseAdapter
{
	final stack outer;

	MouseClick (final stack outer)
	{
		this.outer = outer;
	}

	public void mouseReleased(final MouseEvent e)
	{
		int x, y;

		x = e.getX();
		y = e.getY();
		x -= outer.m_xo;
		y -= outer.m_unY;
		// y becomes m_yo + m_unY minus the pixel row, so rows count upward and most pixels in row
		// r divide to r.
		y = outer.m_yo - y;
		// Clicks left or right of the columns, or above the top row, are ignored.
		if (x < 0 || x >= outer.m_Cols * outer.m_unX ||
			y >= outer.m_Rows * outer.m_unY)
		{
			return;
		}
		// Division truncates toward zero, so -1 to -m_unY+1 give row 0 directly; with m_unY 25,
		// -30 gives -1 and maps to row 0, while -50 gives -2 and is ignored.
		x = x / outer.m_unX;
		y = y / outer.m_unY;
		// Clicks well below the bottom row hit nothing
		if (y < -1)
			return;
		if (y == -1)
			y = 0;
		outer.click(x, y);
	}
}

}
