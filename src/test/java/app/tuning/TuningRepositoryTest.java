/*
 * Exercises the repository from AppServices through its callback API. await turns each
 * asynchronous call into a returned value by pumping the main looper. The tests check the seeding
 * of built-in tunings and temperaments and the order of the listing. They also cover storing,
 * copying, fetching and deleting a user tuning, and show that a built-in tuning can be neither
 * changed nor deleted.
 */
package app.tuning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import app.services.AppServices;
import music.audio.Pitch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.TuningRepository;
import storage.TuningRepository.StoredTemperament;
import storage.TuningRepository.StoredTuning;
import tuner2.Tuning;

@RunWith(RobolectricTestRunner.class)
public class TuningRepositoryTest {
	/**
	 * Id of a built-in tuning that is seeded disabled; the second test uses it to try to overwrite
	 * and delete a built-in entry.
	 */
	private static final UUID OTHER = UUID.fromString("85c9b5ad-58a9-4ae4-8353-ed4cbeb55eae");

	private final TuningRepository data = AppServices.getTuningRepository(RuntimeEnvironment.getApplication());

	/** Runs a call and the main looper until its callback has run. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static <T> T await(Consumer<TuningRepository.Callback> call) throws InterruptedException {
		// Slot 0 holds the callback's value and slot 1 a flag, because the value itself can be
		// null, as with a refused store or a missing fetch.
		Object[] result = new Object[2];
		call.accept(r -> {
			result[0] = r;
			result[1] = Boolean.TRUE;
		});
		// Polls for up to 3000 × 10 ms, about 30 seconds, idling the main looper each time so that
		// a callback posted there can run.
		for (int i = 0; result[1] == null && i < 3000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no callback", result[1] != null);
		return (T) result[0];
	}

	private static Tuning tuning(UUID id, String name) {
		return new Tuning(id, name, new Pitch[]{Pitch.parse("D2"), Pitch.parse("A2")}, Pitch.MIDDLE_C, true);
	}

	@Test
	public void firstOpenSeedsBuiltInTuningsAndTemperaments() throws InterruptedException {
		List<StoredTuning> tunings = await(data::listTunings);
		List<StoredTemperament> temperaments = await(data::listTemperaments);
		// Built-in entries are the non-editable ones: 26 tunings and 8 temperaments after the
		// first open.
		assertEquals(26, tunings.stream().filter(e -> !e.isEditable()).count());
		assertEquals(8, temperaments.stream().filter(e -> !e.isEditable()).count());
		assertFalse(tunings.stream().filter(e -> e.getTuning().getId().equals(OTHER)).findFirst().get().getTuning().isEnabled());
	}

	@Test
	public void userTuningIsStoredListedCopiedAndDeletedButBuiltInIsKept() throws InterruptedException {
		Tuning ten = tuning(UUID.randomUUID(), "tuning 10");
		Tuning nine = tuning(UUID.randomUUID(), "Tuning 9");
		Tuning stored = await(cb -> data.storeTuning(ten, cb));
		assertEquals(ten, stored);
		await(cb -> data.storeTuning(nine, cb));
		List<StoredTuning> list = await(data::listTunings);
		// User tunings come first, in an order where "Tuning 9" precedes "tuning 10" even though
		// it was stored later; built-in entries follow.
		assertEquals(nine.getId(), list.get(0).getTuning().getId());
		assertEquals(ten.getId(), list.get(1).getTuning().getId());
		assertFalse(list.get(2).isEditable());

		Tuning copy = await(cb -> data.copyTuning(ten, "Copy", cb));
		assertNotEquals(ten.getId(), copy.getId());
		Tuning fetched = await(cb -> data.fetchTuning(copy.getId(), cb));
		assertEquals("Copy", fetched.getName());
		await(cb -> data.deleteTuning(copy, cb));
		fetched = await(cb -> data.fetchTuning(copy.getId(), cb));
		assertNull(fetched);

		// For a built-in tuning, both storeTuning and deleteTuning hand null to the callback, and
		// the stored entry still carries its name "Other".
		Tuning changed = await(cb -> data.storeTuning(tuning(OTHER, "Changed"), cb));
		Tuning deleted = await(cb -> data.deleteTuning(tuning(OTHER, "Other"), cb));
		fetched = await(cb -> data.fetchTuning(OTHER, cb));
		assertNull(changed);
		assertNull(deleted);
		assertEquals("Other", fetched.getName());
	}
}
