/*
 * Checks three timing and counting helpers. AbstractNetworkPolicy keeps a check result for a set
 * number of milliseconds and asks again once that time has passed or the state changes.
 * ChangeDetector runs only on a new value. CountingTable orders a row's columns by count or by
 * insertion.
 */
package com.ralderel.cafecore.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralderel.cafecore.net.AbstractNetworkPolicy;
import com.ralderel.cafecore.net.NetworkPolicy;

import org.junit.Test;

public class TimedRulesTest
{
    /** Counts the checks it is asked for; connected every time. */
    static class CountingPolicy extends AbstractNetworkPolicy
    {
        /**
         * Each override increments this counter, so the tests can see how often the policy queried
         * the system.
         */
        int checks = 0;

        CountingPolicy(int duration)
        {
            // The duration is the time in ms that a check result is kept; the test below shows 150
            // ms.
            super(duration);
        }

        @Override
        public boolean isEnabledByDefault()
        {
            checks++;
            return true;
        }

        @Override
        public boolean isConnected()
        {
            checks++;
            return false;
        }

        @Override
        public boolean isWifi()
        {
            checks++;
            return true;
        }
    }

    @Test
    public void networkPolicyKeepsItsCheckUntilTheTimeoutExpires() throws Exception
    {
        CountingPolicy policy = new CountingPolicy(150);
        assertTrue(policy.isAllowed());
        assertTrue(policy.isAllowed());
        // The second call came within 150 ms and reused the first result.
        assertEquals(1, policy.checks);
        // 200 ms is longer than the 150 ms the result is kept.
        Thread.sleep(200);
        assertTrue(policy.isAllowed());
        assertEquals(2, policy.checks);

        policy.setState(NetworkPolicy.State.Connected);
        // The Connected state asks isConnected, which returns false here.
        assertFalse(policy.isAllowed());
        assertEquals(3, policy.checks);
        policy.setState(NetworkPolicy.State.Disabled);
        assertFalse(policy.isAllowed());

        // A duration of 0 keeps nothing, so every call queries again.
        CountingPolicy uncached = new CountingPolicy(0);
        uncached.isAllowed();
        uncached.isAllowed();
        assertEquals(2, uncached.checks);
    }

    @Test
    public void changeDetectorsFireOnChangeOnly()
    {
        // All three variants follow the same contract with the argument 0.
        for (ChangeDetector detector : new ChangeDetector[]{ChangeDetector.createAdler32(0), ChangeDetector.createMd5(0), ChangeDetector.create(0)})
        {
            // The first value always runs, a repeat does not, and a different value runs again.
            assertTrue(detector.shouldRun("a"));
            assertFalse(detector.shouldRun("a"));
            assertTrue(detector.shouldRun("b"));
        }
    }

    @Test
    public void countingTableOrdersColumnsByCountThenFirstAdded()
    {
        CountingTable<String, String> table = new CountingTable<>(true);
        assertTrue(table.isEmpty());
        for (String column : new String[]{"a", "b", "c", "c", "b", "c", "d"})
        {
            table.add("site", column);
        }
        // The counts are c 3, b 2, a 1 and d 1; the tie between a and d goes to a, the one added
        // first.
        assertArrayEquals(new String[]{"c", "b", "a", "d"}, table.getColumns("site", new String[0], true));
        assertArrayEquals(new String[]{"a", "b", "c", "d"}, table.getColumns("site", new String[0], false));
        // A row never added yields the given empty array.
        assertArrayEquals(new String[0], table.getColumns("other", new String[0], true));
    }
}
