import static org.junit.jupiter.api.Assertions.*;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

// The animate helper as stack drives it, with a component that records the offset at each repaint.
class AnimateTest {
	static void awaitLimit(animate a) throws Exception {
		for (int i = 0; i < 250 && !a.atLimit(); i++)
			Thread.sleep(20);
		assertTrue(a.atLimit());
	}

	/** The helper's own thread, to see that abort ends it. */
	static Thread thread(animate a) throws Exception {
		java.lang.reflect.Field f = animate.class.getDeclaredField("threadAni");
		f.setAccessible(true);
		return (Thread) f.get(a);
	}

	@Test
	void stepsToTheLimitKeepsTheFirstKeyAndStopsOnAbort() throws Exception {
		animate[] a = new animate[1];
		List<Integer> seen = Collections.synchronizedList(new ArrayList<>());
		a[0] = new animate(7, 20, new Canvas() {
			public void repaint() {
				seen.add(a[0].getOffset());
			}
		});
		assertFalse(a[0].queueKey(KeyEvent.VK_LEFT));
		a[0].restart();
		awaitLimit(a[0]);
		assertEquals(List.of(7, 14, 20), seen);

		a[0].setParams(7, 20, true);
		assertEquals(0, a[0].getOffset());
		assertEquals(20, a[0].getRotation());
		a[0].setParams(7, 20);
		assertEquals(20, a[0].getOffset());
		assertEquals(0, a[0].getRotation());

		a[0].reset();
		assertEquals(0, a[0].getOffset());
		a[0].setParams(5, 40);
		seen.clear();
		a[0].restart();
		assertTrue(a[0].queueKey(KeyEvent.VK_LEFT));
		assertTrue(a[0].queueKey(KeyEvent.VK_RIGHT));
		awaitLimit(a[0]);
		assertTrue(seen.size() <= 2, "a queued key ends the run at once: " + seen);
		assertEquals(KeyEvent.VK_LEFT, a[0].deQueueKey());
		assertEquals(-1, a[0].deQueueKey());

		Thread thread = thread(a[0]);
		a[0].reset();
		a[0].abort();
		thread.join(5000);
		assertFalse(thread.isAlive());

		// Aborted while it rests at its limit, as stack's is before the first paint (limit 0).
		animate resting = new animate(0, 0, new Canvas());
		thread = thread(resting);
		resting.abort();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
