/*
 * Harbour.main opens the window once, before any test, and the shared frame, harbour and stack
 * fields carry one board from test to test, so every test but the one ordered first presses
 * Restart before it plays. The helpers send each event on the event thread and then poll there
 * until the stack stops moving, so an assertion only sees a finished move. A default handler
 * gathers exceptions thrown on any thread, and each test fails afterwards if one was thrown during
 * it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// Plays the puzzle in the window that Harbour.main opens, by dispatching events to the real
// listeners; the animate thread and paint carry each move to its end. Runs under Xvfb.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HarbourTest {
	/**
	 * Fourteen columns of three cells, bottom row first; column 0 holds two containers with a
	 * crane on top at row 2.
	 */
	static final String START = "CCL CL. CC. L.. C.. C.. C.. ... ... ... ... ... ... ...";
	/**
	 * Synchronized because the event thread and the animation thread can both add to it.
	 */
	static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
	static Frame frame;
	static Harbour harbour;
	static stack s;

	@BeforeAll
	static void startMain() throws Exception {
		// Set before main, so that faults on the event or animation thread are caught from the
		// first paint on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		Harbour.main(new String[0]);
		// If several frames are showing, the last one listed is kept.
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				frame = f;
		harbour = (Harbour) frame.getComponent(0);
		s = harbour.myStack;
		// Later tests read stack's layout fields, so nothing is sent until m_Dim is set.
		await(() -> s.m_Dim != null);
	}

	@AfterEach
	void nothingThrown() {
		// Copying and clearing first means a fault is reported only for the test that raised it.
		List<Throwable> thrown = new ArrayList<>(errors);
		errors.clear();
		assertEquals(List.of(), thrown);
	}

	static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static void await(BooleanSupplier condition) throws Exception {
		boolean[] ok = new boolean[1];
		// Polls every 20 ms for up to 20 s, and tests the condition on the event thread so that it
		// reads stack's fields between listener calls.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			edt(() -> ok[0] = condition.getAsBoolean());
			if (ok[0])
				return;
		}
		fail("timed out");
	}

	static void press(Button b) throws Exception {
		edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
	}

	/** The middle of a cell as drawn. */
	static Point middle(int col, int row) {
		// Rows count upward from m_yo; with m_xo 10 and m_unX 30, column 1 gives x = 10 + 30 + 15
		// = 55.
		return new Point(s.m_xo + col * s.m_unX + s.m_unX / 2, s.m_yo - row * s.m_unY + s.m_unY / 2);
	}

	/** Clicks the middle of a cell, then waits for any move to end. */
	static void click(int col, int row) throws Exception {
		edt(() -> {
			Point p = middle(col, row);
			s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false));
		});
		// The next step then sees the board after the move, not partway through it.
		await(() -> !s.m_Moving);
	}

	static void key(int code) throws Exception {
		edt(() -> s.dispatchEvent(new KeyEvent(s, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
		await(() -> !s.m_Moving);
	}

	/** Each column from the bottom row up: C a container, L a crane, . empty. */
	static String board() {
		StringBuilder b = new StringBuilder();
		for (int col = 0; col < s.m_Cols; col++) {
			b.append(col == 0 ? "" : " ");
			for (int row = 0; row < s.m_Rows; row++)
				b.append((s.m_puzzle[col][row] & stack.CRANE) != 0 ? 'L' : (s.m_puzzle[col][row] & stack.CONTAINER) != 0 ? 'C' : '.');
		}
		return b.toString();
	}

	static boolean selected(int col, int row) {
		// The stored selection and the cell's SELECTED bit must agree.
		return s.m_SelX == col && s.m_SelY == row && (s.m_puzzle[col][row] & stack.SELECTED) != 0;
	}

	@Test
	@Order(1)
	void startShowsTopRowQuayEmptyShipAndCountZero() {
		assertTrue(frame.isShowing());
		assertEquals(About.m_Version, frame.getTitle());
		assertEquals(6, ((GridLayout) harbour.panTop.getLayout()).getColumns());
		List<String> top = new ArrayList<>();
		for (Component c : harbour.panTop.getComponents())
			top.add(c instanceof Button ? ((Button) c).getLabel() : ((Label) c).getText());
		assertEquals(List.of("Exit", "Restart", "Oskar's", "Harbour", "Puzzle", "About"), top);
		assertTrue(s.isShowing());
		assertEquals(START, board());
		assertEquals(0, s.m_MoveCount);
	}

	@Test
	void clickSelectsTheTopCraneOfAStackButNotAContainer() throws Exception {
		press(harbour.btnRestart);
		click(0, 0);
		// A click anywhere in column 0 selects the crane at its top, row 2.
		assertTrue(selected(0, 2));
		// Column 2, row 1 holds a container, so the selection is dropped and no cell keeps the
		// bit.
		click(2, 1);
		assertEquals(-1, s.m_SelX);
		for (byte[] col : s.m_puzzle)
			for (byte cell : col)
				assertEquals(0, cell & stack.SELECTED);
	}

	@Test
	void craneMovesAlongItsRowCarryingWhatTheNextColumnLeavesRoomFor() throws Exception {
		press(harbour.btnRestart);
		click(0, 0);
		click(6, 2);
		// Its own two containers stay at column 0, as column 1 is taken at row 1; at column 2 it
		// picks up the upper container and carries it on.
		assertEquals("CC. CL. C.. L.. C.. C.. CCL ... ... ... ... ... ... ...", board());
		// The crane stays selected where it stops, and the move counts once.
		assertTrue(selected(6, 2));
		assertEquals(1, s.m_MoveCount);
	}

	@Test
	void blockedPathDoesNothingAndCountsNothing() throws Exception {
		press(harbour.btnRestart);
		// This crane sits at row 0, and column 4 has a container at row 0, so its path is shut.
		click(3, 0);
		click(5, 2);
		assertEquals(START, board());
		assertEquals(0, s.m_MoveCount);
		assertTrue(selected(3, 0));
	}

	@Test
	void arrowKeysMoveTheSelectedCraneOneColumn() throws Exception {
		press(harbour.btnRestart);
		click(0, 0);
		key(KeyEvent.VK_RIGHT);
		// Eleven characters cover columns 0 to 2: the crane leaves column 0 for row 2 of column 1.
		assertEquals("CC. CLL CC.", board().substring(0, 11));
		assertTrue(selected(1, 2));
		key(KeyEvent.VK_LEFT);
		assertEquals(START, board());
		assertTrue(selected(0, 2));
	}

	@Test
	void moveCountsFreshSelectionsAndChangesOfDirectionOnly() throws Exception {
		press(harbour.btnRestart);
		click(0, 0);
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		assertEquals(1, s.m_MoveCount);
		// After two moves right the first crane is at column 2; picking it again and going on the
		// same way adds nothing.
		click(2, 0); // the same crane again, going on the same way
		key(KeyEvent.VK_RIGHT);
		assertEquals(1, s.m_MoveCount);
		click(1, 0); // another crane
		key(KeyEvent.VK_RIGHT);
		assertEquals(2, s.m_MoveCount);
		// Picking it again after another crane moved counts, even in the same direction.
		click(3, 0); // back to the first crane, same direction
		key(KeyEvent.VK_RIGHT);
		assertEquals(3, s.m_MoveCount);
		// Turning back counts on its own.
		key(KeyEvent.VK_LEFT);
		assertEquals(4, s.m_MoveCount);
	}

	@Test
	void winningInTheRightmostColumnPullsOutTheShipAndSaysWellDone() throws Exception {
		press(harbour.btnRestart);
		// Pairs of a column clicked at row 0 to select and a column clicked at row 2 as the
		// target; the 19 pairs give the 19 counted moves.
		int[] line = { 0, 13, 1, 12, 13, 0, 1, 12, 0, 11, 3, 10, 11, 0, 3, 10, 12, 1, 0, 13, 12, 1, 3, 10,
			13, 0, 3, 10, 0, 9, 1, 8, 9, 0, 1, 8, 0, 13 };
		for (int i = 0; i < line.length; i += 2) {
			click(line[i], 0);
			click(line[i + 1], 2);
		}
		await(() -> s.m_PullingOut && !s.m_Moving);
		assertEquals(19, s.m_MoveCount);
		BufferedImage img = (BufferedImage) s.m_OffScrImg;
		int red = 0;
		// Counts pure red pixels in the 20-pixel band just above m_yo, across the full width.
		for (int y = s.m_yo - 20; y < s.m_yo; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) == Color.red.getRGB())
					red++;
		assertTrue(red > 20, "Well Done! is drawn in red");
		String won = board();
		// Once won, clicks and keys leave the board and the count as they are.
		click(7, 0);
		key(KeyEvent.VK_LEFT);
		assertEquals(won, board());
		assertEquals(19, s.m_MoveCount);
		press(harbour.btnRestart);
		assertFalse(s.m_PullingOut || s.m_Winner);
		assertEquals(START, board());
	}

	@Test
	void restartLaysOutTheBoardClosesAboutAndGivesBackTheKeys() throws Exception {
		press(harbour.btnRestart);
		click(0, 0);
		key(KeyEvent.VK_RIGHT);
		press(harbour.btnAbout);
		await(harbour.AboutFrame::isShowing);
		press(harbour.btnRestart);
		assertEquals(START, board());
		assertEquals(0, s.m_MoveCount);
		assertEquals(-1, s.m_SelX);
		// Restart closes About and hands the keyboard focus back to stack, which the next line
		// waits for.
		assertNull(harbour.m_about);
		await(s::isFocusOwner);
	}

	@Test
	void aboutOpensBelowItsButtonAndClosesThreeWays() throws Exception {
		press(harbour.btnAbout);
		Frame about = harbour.AboutFrame;
		await(about::isShowing);
		assertEquals("Credits and Copyrights", about.getTitle());
		assertEquals(About.m_Version, harbour.m_about.m_lbVersion.getText());
		assertEquals(7, harbour.m_about.m_pnlInfo.getComponentCount());
		Point b = harbour.btnAbout.getLocationOnScreen();
		// About's right edge lines up with the button's right edge, and its top with the button's
		// bottom.
		Point below = new Point(b.x + harbour.btnAbout.getWidth() - about.getWidth(), b.y + harbour.btnAbout.getHeight());
		await(() -> below.equals(about.getLocationOnScreen()));
		press(harbour.m_about.m_btnAboutOK);
		assertNull(harbour.m_about);
		assertFalse(about.isDisplayable());

		press(harbour.btnAbout);
		Frame again = harbour.AboutFrame;
		// Closing the window is the second way, pressing About again while it is open the third.
		edt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
		assertNull(harbour.m_about);

		press(harbour.btnAbout);
		press(harbour.btnAbout);
		assertNull(harbour.m_about);
	}

	@Test
	void resizeRedrawsToTheNewSizeAndClicksFollow() throws Exception {
		press(harbour.btnRestart);
		edt(() -> frame.setSize(800, 500));
		edt(frame::validate);
		// m_Dim matching the new size shows stack has redrawn at that size; clicks then use the
		// new units.
		await(() -> s.getWidth() > 700 && s.m_Dim.equals(s.getSize()));
		BufferedImage img = (BufferedImage) s.m_OffScrImg;
		assertEquals(s.getWidth(), img.getWidth());
		assertTrue(s.m_unX > 40);
		assertEquals(stack.clrCrane[2].getRGB(), img.getRGB(middle(0, 2).x, middle(0, 2).y));
		click(0, 0);
		click(1, 2);
		assertEquals("CC. CLL CC.", board().substring(0, 11));
		// Packing restores the preferred size for the tests that run after this one.
		edt(frame::pack);
	}

	@Test
	void appletHostRunsTheLifeCycleWithoutExitAndDestroyStopsTheAnimation() throws Exception {
		Harbour applet = new Harbour();
		Frame host = new Frame();
		edt(() -> {
			applet.init();
			host.add(applet);
			host.pack();
			host.show();
			applet.start();
		});
		// Hosted with init and start instead of main, there is no Exit button and the top row has
		// five parts.
		assertNull(applet.btnExit);
		assertEquals(5, applet.panTop.getComponentCount());
		await(() -> applet.myStack.m_Dim != null);
		// Reaches the animation thread inside m_Mover with AnimateTest's reflection helper.
		Thread animation = AnimateTest.thread(applet.myStack.m_Mover);
		edt(() -> {
			applet.stop();
			applet.destroy();
		});
		// stop and destroy must end that thread within five seconds.
		animation.join(5000);
		assertFalse(animation.isAlive());
		edt(host::dispose);
	}
}
