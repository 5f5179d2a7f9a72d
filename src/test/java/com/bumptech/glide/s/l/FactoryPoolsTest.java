/*
 * Checks the two pool factories. A simple pool sized one keeps a single released item and marks it
 * recycled through that item's StateVerifier until it is acquired again, and once empty it builds
 * new items from the factory. The list pool hands back the same list it was given, emptied.
 */
package com.bumptech.glide.s.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    /**
     * Minimal Poolable whose only state is the verifier the pool sets on release and clears on
     * acquire.
     */
    static class Item implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void simplePoolReusesReleasedAndCreatesPastItsSize() {
        Pools.Pool<Item> pool = FactoryPools.simple(1, Item::new);
        Item a = pool.acquire();
        Item b = pool.acquire();
        assertNotSame(a, b);

        assertTrue(pool.release(a));
        // The single slot already holds a, so b is refused and simply not kept.
        assertFalse(pool.release(b)); // past the size of 1
        try {
            // An item sitting in the pool must throw here; reaching fail means release did not
            // mark it as recycled.
            a.getStateVerifier().throwIfRecycled();
            fail("released item is marked recycled");
        } catch (IllegalStateException expected) {
        }

        assertSame(a, pool.acquire());
        a.getStateVerifier().throwIfRecycled(); // acquired again: no longer recycled
        // The pool emptied again when a was taken back, so the factory builds a third item,
        // distinct from both earlier ones.
        Item c = pool.acquire();
        assertNotSame(a, c);
        assertNotSame(b, c);
    }

    @Test
    public void listPoolHandsOutEmptyLists() {
        Pools.Pool<List<String>> pool = FactoryPools.list();
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));

        List<String> again = pool.acquire();
        assertSame(list, again);
        // The same instance comes back with size 0, so the "x" added before release was cleared
        // somewhere between release and acquire.
        assertEquals(0, again.size());
    }
}
