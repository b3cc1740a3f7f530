/*
 * Exercises TomatoRedisService against a live Redis, one test per kind of structure. The tests
 * cover plain values with and without TTLs, counters, set-if-absent, hashes, lists, sets, sorted
 * sets and a Redis-backed lock. Every test key starts with tomato-test:, which is how cleanUp
 * removes them all. The lock test uses a second thread to show that a held lock is refused until
 * it is unlocked.
 */
package com.quavoto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class TomatoRedisServiceTest {

    @Autowired
    private TomatoRedisService redisService;

    @Autowired
    private StringRedisTemplate redis;

    @AfterEach
    void cleanUp() {
        // Only the tomato-test: keys are removed. The lock's own key uses another prefix, so the
        // lock test has to release what it takes.
        redis.delete(redis.keys("tomato-test:*"));
    }

    @Test
    void valuesLiveForTheirTtlAndAreRemovedByKeyOrPattern() {
        assertTrue(redisService.set("tomato-test:a", "plain"));
        // The bare long TTL is in seconds: 100 here, so more than 90 remain right after.
        assertTrue(redisService.set("tomato-test:p:1", 1, 100L));
        // Two minutes is 120 seconds, so more than 100 remain.
        assertTrue(redisService.set("tomato-test:p:22", 2, 2L, TimeUnit.MINUTES));
        assertEquals("plain", redisService.get("tomato-test:a"));
        // -1 means the key has no expiry, and -2 further down means it no longer exists.
        assertEquals(-1L, redisService.getExpire("tomato-test:a"));
        assertTrue(redisService.getExpire("tomato-test:p:1") > 90);
        assertTrue(redisService.getExpire("tomato-test:p:22") > 100);
        redisService.expireKey("tomato-test:a", 50L, TimeUnit.SECONDS);
        assertTrue(redisService.getExpire("tomato-test:a") > 40);

        // The pattern matches p:1 and p:22 but not tomato-test:a, which survives.
        redisService.removePattern("tomato-test:p:*");
        assertFalse(redisService.exists("tomato-test:p:1"));
        assertFalse(redisService.exists("tomato-test:p:22"));
        assertTrue(redisService.exists("tomato-test:a"));
        redisService.remove("tomato-test:a");
        assertNull(redisService.get("tomato-test:a"));
        assertEquals(-2L, redisService.getExpire("tomato-test:a"));
    }

    @Test
    void countersAddUpAndSetIfAbsentKeepsThePresentValue() {
        assertTrue(redisService.incSet("tomato-test:count", 2L));
        // 2 set by incSet plus 3 gives 5, and get then returns it as the Integer 5.
        assertEquals(5L, redisService.incSetLong("tomato-test:count", 3L));
        assertEquals(5, redisService.get("tomato-test:count"));
        redisService.set("tomato-test:text", "x");
        // A non-numeric value cannot be incremented: incSet reports false and incSetLong gives
        // null instead of throwing.
        assertFalse(redisService.incSet("tomato-test:text", 1L));
        assertNull(redisService.incSetLong("tomato-test:text", 1L));

        assertTrue(redisService.setIfAbsent("tomato-test:once", "first", 60, TimeUnit.SECONDS));
        // The second call finds the key present, so neither the value nor the TTL from the first
        // call is replaced.
        assertFalse(redisService.setIfAbsent("tomato-test:once", "second", 60, TimeUnit.SECONDS));
        assertEquals("first", redisService.get("tomato-test:once"));
        assertTrue(redisService.getExpire("tomato-test:once") > 50);
    }

    @Test
    void hashesListsSetsAndSortedSets() {
        assertTrue(redisService.hmSetIfAbsent("tomato-test:h", "k", "v1"));
        // The field k already exists, so v1 stays.
        assertFalse(redisService.hmSetIfAbsent("tomato-test:h", "k", "v2"));
        redisService.hmSet("tomato-test:h", "k2", 2);
        assertEquals("v1", redisService.hmGet("tomato-test:h", "k"));
        assertEquals(new HashSet<>(Arrays.asList("k", "k2")), redisService.hmKeys("tomato-test:h"));
        redisService.hmRemove("tomato-test:h", "k");
        assertFalse(redisService.hmExists("tomato-test:h", "k"));

        redisService.lPush("tomato-test:l", "first");
        redisService.lPush("tomato-test:l", "second");
        // The range comes back in push order, and lGetAndPop then takes from the front, so the
        // list works as a queue. Popping an empty list gives null.
        assertEquals(Arrays.asList("first", "second"), redisService.lRange("tomato-test:l", 0, -1));
        assertEquals(2L, redisService.lLen("tomato-test:l"));
        assertEquals("first", redisService.lGetAndPop("tomato-test:l"));
        assertEquals("second", redisService.lGetAndPop("tomato-test:l"));
        assertNull(redisService.lGetAndPop("tomato-test:l"));

        assertEquals(1L, redisService.add("tomato-test:s", "a"));
        // add returns how many members were new, so two here; removeSet likewise counts the
        // members removed.
        assertEquals(2L, redisService.add("tomato-test:s", "b", "c"));
        assertEquals(1L, redisService.removeSet("tomato-test:s", "b"));
        assertEquals(2L, redisService.size("tomato-test:s"));
        assertTrue(redisService.isMember("tomato-test:s", "c"));
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), redisService.getMembers("tomato-test:s"));

        redisService.zAdd("tomato-test:z", "low", 1);
        redisService.zAdd("tomato-test:z", "high", 9);
        // Only scores from 0 to 5 qualify, so high at 9 is left out.
        assertEquals(Collections.singleton("low"), redisService.rangeByScore("tomato-test:z", 0, 5));
    }

    @Test
    void aHeldLockIsRefusedToAnotherThreadUntilUnlocked() throws Exception {
        Lock lock = redisService.getLock("tomato-test:lock");
        assertTrue(redisService.tryLock(lock));
        // Taking the lock writes a Redis key under the tomato-lock: prefix.
        assertTrue(redis.hasKey("tomato-lock:tomato-test:lock"));
        ExecutorService other = Executors.newSingleThreadExecutor();
        // The same name locked from another thread is refused while this thread holds it.
        assertFalse(other.submit(() -> redisService.tryLock(redisService.getLock("tomato-test:lock"))).get());
        redisService.unLock(lock);
        // After unLock the other thread can take the lock, and it releases it again so no lock key
        // is left held.
        assertTrue(other.submit(() -> {
            Lock again = redisService.getLock("tomato-test:lock");
            boolean taken = redisService.tryLock(again);
            redisService.unLock(again);
            return taken;
        }).get());
        other.shutdown();
    }
}
