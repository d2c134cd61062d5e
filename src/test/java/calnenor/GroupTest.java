/*
 * Checks Group through its public calls: update() after each add and poll, what an empty group
 * reports, the short id string and sick flag, and how Person instances compare, where a lower
 * probability comes first and ties go to the lower id.
 */
package calnenor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

public class GroupTest {

	@Test
	public void cachedLogProductFollowsAddAndPoll() {
		Group group = new Group();
		group.add(new Person(false, 0.9, 1));
		group.add(new Person(false, 0.5, 5));
		group.add(new Person(false, 0.5, 2));
		assertEquals(0.0, group.update(), 1e-12);
		// With probabilities 0.9, 0.5 and 0.5, the first is the 0.5 person with the lower id, 2,
		// and the last is the 0.9 person, id 1.
		assertEquals(2, group.pollFirst().id);
		assertEquals(0.0, group.update(), 1e-12);
		assertEquals(1, group.pollLast().id);
		assertEquals(0.0, group.update(), 1e-12);
		// Only id 5, at 0.5, is left.
		assertEquals(0.5, group.getHealthyProbabilities(), 1e-12);
	}

	@Test
	public void emptyGroupIsHealthy() {
		assertEquals(1.0, new Group().getHealthyProbabilities());
		assertEquals(1.0, new Group(new Vector<Person>()).getHealthyProbabilities());
		assertEquals("", new Group().toShortString());
		assertFalse(new Group().isSick());
	}

	@Test
	public void shortStringAndSicknessCoverEveryMember() {
		Group group = new Group();
		group.add(new Person(false, 0.9, 7));
		group.add(new Person(false, 0.9, 3));
		// Ids come out ascending although 7 was added first.
		assertEquals("3,7", group.toShortString());
		assertFalse(group.isSick());
		group.add(new Person(true, 0.9, 4));
		assertTrue(group.isSick());
	}

	@Test
	public void personsOrderByProbabilityThenId() {
		assertTrue(new Person(false, 0.5, 9).compareTo(new Person(false, 0.9, 1)) < 0);
		assertTrue(new Person(false, 0.5, 1).compareTo(new Person(false, 0.5, 9)) < 0);
		// The sick flag plays no part in the comparison.
		assertEquals(0, new Person(true, 0.5, 4).compareTo(new Person(false, 0.5, 4)));
	}
}
