/*
 * Tests helpers of package o, from inside that package so package-level members are reachable.
 * RecordParser is fed records built with TestSupport.record and bits and turns them into contracts
 * with a derived status. The request dispatcher is wired to a map-backed cache and a counting
 * network function, and delivery is checked on the main looper. The remaining tests cover
 * sequences, cancellation copies, parcelling, creation extras and small helpers, one behaviour
 * each.
 */
package o;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.sequences.Sequence;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.gallavik.android.hce.calypso.TestSupport.bits;
import static com.gallavik.android.hce.calypso.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    /** Contracts 1 to 5; the ticket record makes contract 2 (key 0x1234) the current one. */
    private static JSONArray records(int blacklisted) throws Exception {
        // Only the first record depends on the argument; everything else is the same in both
        // parser tests.
        return new JSONArray()
                .put(record(8, 1, bits(14, 0, 1, blacklisted, 59, 7, 24, 66, 4, 5, 70, 5, 17, 75, 5, 8, 80, 6, 30, 90, 16, 0x1234, 106, 2, 1)))
                .put(record(9, 1, bits(11, 5, 16, 0x1111)))
                .put(record(9, 2, bits(11, 5, 16, 0x1234, 21, 8, 3, 69, 8, 7, 77, 10, 55)))
                .put(record(9, 3, bits(11, 5, 16, 0x3333)))
                .put(record(9, 4, bits(11, 5, 16, 0x4444)))
                .put(record(9, 5, bits(11, 21, 8, 9)))
                .put(record(10, 1, "00"))
                .put(record(12, 1, "09"))
                .put(record(13, 1, "01"))
                .put(record(30, 1, bits(15, 0, 16, 0x1111, 30, 16, 0x3333)));
    }

    private static String statuses(List<Record> records) {
        StringBuilder out = new StringBuilder();
        for (Record record : records)
            out.append(((Transition) record).status).append(' ');
        return out.toString().trim();
    }

    @Test
    public void recordParserDerivesEachContractsStatus() throws Exception {
        List<Record> contracts = RecordParser.parseRecords(records(0));

        // The parser returns four contracts, in this order, from the records above.
        assertEquals("Expired Active Valid Hidden", statuses(contracts));
        // Index 1 is the Active contract, the current one; its fields and record number 2 come
        // from its own record.
        JSONObject active = contracts.get(1).toJson();
        assertEquals(0x1234, active.getLong("key"));
        assertEquals(3, active.getLong("kind"));
        assertEquals(7, active.getLong("type"));
        assertEquals(55, active.getLong("serial"));
        assertEquals(2, active.getInt("recordNumber"));
        assertEquals("2024-05-17T08:30", active.getString("startTravelDate"));
        assertEquals(9, contracts.get(2).toJson().getLong("linkedValue"));
        // Only the Expired contract is marked linked; the Active one is not.
        assertTrue(contracts.get(0).toJson().getBoolean("linked"));
        assertFalse(active.getBoolean("linked"));
    }

    @Test
    public void recordParserBlacklistsTheCurrentContractAndNeedsTheTicketRecord() throws Exception {
        List<Record> contracts = RecordParser.parseRecords(records(1));
        // With the flag set to 1 the current contract becomes BlackListed instead of Active, and
        // its travel start date is dropped.
        assertEquals("Expired BlackListed Valid Hidden", statuses(contracts));
        assertFalse(contracts.get(1).toJson().has("startTravelDate"));

        JSONArray withoutTicket = records(0);
        withoutTicket.remove(0);
        // parseRecords needs the first record and throws NullPointerException when it is missing.
        assertThrows(NullPointerException.class, () -> RecordParser.parseRecords(withoutTicket));
    }

    /** A request whose response is its text; it remembers what it was given and on which thread. */
    private static final class TextRequest extends Request<String> {
        final String key;
        volatile String delivered;
        volatile boolean onMainThread;

        TextRequest(String key) {
            this.key = key;
        }

        @Override
        public String getCacheKey() {
            return key;
        }

        @Override
        protected String parse(byte[] data) {
            // new String(byte[]) decodes with the platform default charset.
            return new String(data);
        }

        @Override
        protected void deliver(String response) {
            delivered = response;
            // Comparing loopers records whether delivery ran on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    private static void awaitDelivery(TextRequest... requests) throws InterruptedException {
        // Polls up to 1000 times, about five seconds, idling the main looper so posted deliveries
        // run; it returns even if some are undelivered, leaving that to the asserts.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (TextRequest request : requests)
                all &= request.delivered != null;
            if (all)
                return;
            Thread.sleep(5);
        }
    }

    @Test
    public void requestDispatcherAnswersFromTheCacheOrTheNetwork() throws Exception {
        // A concurrent map, since the dispatcher's threads read and write the cache; it starts
        // with an entry for "cached".
        Map<String, byte[]> stored = new ConcurrentHashMap<>(Collections.singletonMap("cached", "from cache".getBytes()));
        RequestCache cache = new RequestCache() {
            @Override
            public byte[] get(String key) {
                return stored.get(key);
            }

            @Override
            public void put(String key, byte[] data) {
                stored.put(key, data);
            }
        };
        AtomicInteger networkCalls = new AtomicInteger();
        RequestDispatcher dispatcher = new RequestDispatcher(cache, request -> {
            networkCalls.incrementAndGet();
            return ("from network " + request.getCacheKey()).getBytes();
        }, 2);
        List<String> finished = new CopyOnWriteArrayList<>();
        dispatcher.addRequestFinishedListener(request -> finished.add(request.getCacheKey()));
        dispatcher.start();

        TextRequest cached = new TextRequest("cached");
        TextRequest fresh = new TextRequest("fresh");
        dispatcher.add(cached);
        dispatcher.add(fresh);
        awaitDelivery(cached, fresh);

        assertEquals("from cache", cached.delivered);
        assertEquals("from network fresh", fresh.delivered);
        assertTrue(cached.onMainThread && fresh.onMainThread);
        // Only "fresh" reached the network; "cached" was answered from the cache.
        assertEquals(1, networkCalls.get());
        // The network answer is written into the cache under the request's key.
        assertEquals("from network fresh", new String(stored.get("fresh")));
        assertTrue(finished.containsAll(Arrays.asList("cached", "fresh")));

        dispatcher.stop();
        // The sleeps let the dispatcher stop before the late request is added, and give any stray
        // delivery time to be posted before the check.
        Thread.sleep(50);
        TextRequest late = new TextRequest("late");
        dispatcher.add(late);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(late.delivered);
    }

    @Test
    public void sequencesIterateOnceAndAreNeverWrappedTwice() {
        Sequence<String> source = Sequences.fromIterator(Arrays.asList("a", "b").iterator());
        assertEquals("a", source.iterator().next() + "");
        // A sequence built on an iterator gives its iterator only once; a second request throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, source::iterator);
        // ensureWrapped returns an already-wrapped sequence unchanged instead of wrapping it
        // again.
        assertSame(source, Sequences.ensureWrapped(source));
    }

    @Test
    public void cancellationCopyKeepsSourceAndMessageWithTheOriginalAsCause() {
        CancellationSource source = new CancellationSource() {
        };
        CopyingCancellationException original = new CopyingCancellationException(null, source);
        CopyingCancellationException copy = original.copy();

        // A null message becomes an empty one in the copy, which keeps the source and has the
        // original as its cause.
        assertEquals("", copy.getMessage());
        assertSame(source, copy.source);
        assertSame(original, copy.getCause());
        assertEquals("stopped", ((CopyingCancellationException) new CopyingCancellationException("stopped", source).createCopy()).getMessage());
    }

    @Test
    public void smallHelpersOfThePackage() {
        LinkedNode node = new LinkedNode();
        // unwrapDeferred returns the node inside a NodeWrapper, and a bare node as it is.
        assertSame(node, Sentinels.unwrapDeferred(new NodeWrapper(node)));
        assertSame(node, Sentinels.unwrapDeferred(node));

        IllegalArgumentException zero = assertThrows(IllegalArgumentException.class, () -> ParallelismChecks.checkPositive(0));
        assertEquals("Expected positive parallelism level, but got 0", zero.getMessage());
        ParallelismChecks.checkPositive(1);

        AbstractRandomSource random = new AbstractRandomSource() {
            final Random seeded = new Random(7);

            @Override
            public Random getRandom() {
                return seeded;
            }
        };
        // nextBits(5) keeps the top 5 bits of the next int: shifting right by 27 leaves bits 31 to
        // 27, a value from 0 to 31.
        assertEquals(new Random(7).nextInt() >>> 27, random.nextBits(5));
        // Zero bits gives 0.
        assertEquals(0, random.nextBits(0));
    }

    @Test
    public void creationExtrasComeFromTheOwnerOrTheSharedDefault() {
        CreationExtras own = new CreationExtras();
        // An owner with default creation extras yields its own; any other owner gets the shared
        // EMPTY.
        assertSame(own, CreationExtrasUtils.resolveExtras((HasDefaultCreationExtras) () -> own));
        assertSame(CreationExtras.EMPTY, CreationExtrasUtils.resolveExtras(new ExtrasOwner() {
        }));
        // An owner whose default extras are null makes resolveExtras throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> CreationExtrasUtils.resolveExtras((HasDefaultCreationExtras) () -> null));
    }

    @Test
    public void pendingActionSurvivesAParcel() {
        Intent intent = new Intent("o.ACTION");
        PendingAction action = new PendingAction.Builder(null)
                .setIntent(intent)
                .setRequestCodeAndFlags(5, 3)
                .build();

        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; reading begins where the write left off otherwise.
        parcel.setDataPosition(0);
        PendingAction copy = PendingAction.CREATOR.createFromParcel(parcel);

        assertEquals(5, copy.getRequestCode());
        assertEquals(3, copy.getFlags());
        assertEquals("o.ACTION", copy.getIntent().getAction());
        // The null sender given to the builder stays null through the parcel.
        assertNull(copy.getSender());
    }

    @Test
    public void transitionGroupFlagIsReadFromTheView() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        group.setTransitionGroup(true);
        assertTrue(TransitionGroups.isTransitionGroup(group));
        group.setTransitionGroup(false);
        assertFalse(TransitionGroups.isTransitionGroup(group));
    }
}
