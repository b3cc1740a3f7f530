/*
 * Wraps the RedisTemplate bean named "redisTemplate" and a RedisLockRegistry, giving one-line
 * helpers for strings, counters, hashes, lists, sets and sorted sets, plus named distributed
 * locks. Keys and values pass through the template's configured serializers, so data written here
 * must be read back through the same template. The counter, plain set and TTL helpers catch
 * exceptions and return false or null. The other helpers let Redis errors propagate to the caller.
 * Locks follow a fixed order: getLock, then tryLock, then unLock only after tryLock has succeeded.
 */
package com.quavoto.service;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Service;

@Service
public class TomatoRedisService {

    @Autowired
    @Qualifier("redisTemplate")
    private RedisTemplate tomatoRedisTemplate;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    /**
     * Runs INCRBY and reports only whether it completed, discarding the new value. An absent key
     * counts as 0, so incrementing by 5 leaves 5. A stored value that is not an integer makes
     * Redis fail, which is caught and returned as false.
     */
    public boolean incSet(String key,Long value){
        boolean result = false;
        try {
            ValueOperations<Serializable, Long> operations = tomatoRedisTemplate.opsForValue();
            operations.increment(key,value);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //key自增value，返回自增后的结果，异常时返回null
    public Long incSetLong(String key,Long value){
        Long result = null;
        try {
            ValueOperations<Serializable, Long> operations = tomatoRedisTemplate.opsForValue();
            // Returns the value after the increment; for example, a stored 3 incremented by 2
            // returns 5.
            result = operations.increment(key,value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean set(final String key, Object value) {
        boolean result = false;
        try {
            ValueOperations<Serializable, Object> operations = tomatoRedisTemplate.opsForValue();
            operations.set(key, value);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * expireTime is in seconds; for example, 60 makes the key expire one minute after the write. A
     * null expireTime fails when it is unboxed, and that failure is caught and returned as false.
     */
    public boolean set(final String key, Object value, Long expireTime) {
        boolean result = false;
        try {
            ValueOperations<Serializable, Object> operations = tomatoRedisTemplate.opsForValue();
            operations.set(key, value, expireTime, TimeUnit.SECONDS);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean set(final String key, Object value, Long expireTime,TimeUnit timeUnit) {
        boolean result = false;
        try {
            ValueOperations<Serializable, Object> operations = tomatoRedisTemplate.opsForValue();
            operations.set(key, value, expireTime, timeUnit);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Performs the same timed write as the three-argument set.
     */
    public boolean setNew(final String key, Object value, Long expireTime) {
        boolean result = false;
        try {
            ValueOperations<Serializable, Object> operations = tomatoRedisTemplate.opsForValue();
            operations.set(key, value, expireTime, TimeUnit.SECONDS);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a single SET with NX and an expiry, so the existence check and the write cannot
     * interleave with another client. The value is stored with its TTL only when the key is
     * absent. The key and value are serialized with the template's own serializers so that the key
     * matches entries written by the other methods. The method returns false when the key already
     * exists.
     */
    public boolean setIfAbsent(final String key, final Serializable value, long expTime,TimeUnit timeUnit) {
        final Expiration expiration = Expiration.from(expTime, timeUnit);
        return (Boolean) tomatoRedisTemplate.execute(connection -> {
            RedisSerializer<String> keySerializer = (RedisSerializer<String>) tomatoRedisTemplate.getKeySerializer();
            RedisSerializer<Object> valueSerializer = tomatoRedisTemplate.getValueSerializer();
            return connection.set(keySerializer.serialize(key), valueSerializer.serialize(value), expiration,RedisStringCommands.SetOption.ifAbsent());
        }, true);
    }

    public void remove(String... keys) {
        for (String key : keys) {
            remove(key);
        }
    }

    /**
     * Uses the KEYS command, which matches a glob such as "user:*" across the whole keyspace. A
     * DELETE is issued only when at least one key matches.
     */
    public void removePattern(final String pattern) {
        Set<Serializable> keys = tomatoRedisTemplate.keys(pattern);
        if (keys.size() > 0) {
            tomatoRedisTemplate.delete(keys);
        }
    }

    /**
     * Issues a DELETE only when the key is present. A key that expires between the two calls is
     * simply left alone.
     */
    public void remove(final String key) {
        if (exists(key)) {
            tomatoRedisTemplate.delete(key);
        }
    }

    public boolean exists(final String key) {
        return tomatoRedisTemplate.hasKey(key);
    }

    public Object get(final String key) {
        ValueOperations<Serializable, Object> operations = tomatoRedisTemplate.opsForValue();
        return operations.get(key);
    }

    /**
     * 哈希 添加
     *
     * @return 如果已经存在不添加
     */
    public boolean hmSetIfAbsent(String key, Object hashKey, Object value) {
        HashOperations<String, Object, Object> hash = tomatoRedisTemplate.opsForHash();
        return hash.putIfAbsent(key, hashKey, value);
    }

    /**
     * 哈希 添加
     */
    public void hmSet(String key, Object hashKey, Object value) {
        HashOperations<String, Object, Object> hash = tomatoRedisTemplate.opsForHash();
        hash.put(key, hashKey, value);
    }

    /**
     * 哈希获取数据
     */
    public Object hmGet(String key, Object hashKey) {
        HashOperations<String, Object, Object> hash = tomatoRedisTemplate.opsForHash();
        return hash.get(key, hashKey);
    }

    /**
     * 哈希获取所有key
     */
    public Set<Object> hmKeys(String key){
        HashOperations<String, Object, Object> hash = tomatoRedisTemplate.opsForHash();
        return hash.keys(key);
    }

    public boolean hmExists(String key, Object hashKey) {
        HashOperations<String, Object, Object> hash = tomatoRedisTemplate.opsForHash();
        return hash.hasKey(key, hashKey);
    }

    public void hmRemove(String key, Object hashKey) {
        HashOperations<String, Object, Object> hash = tomatoRedisTemplate.opsForHash();
        hash.delete(key, hashKey);
    }


    /**
     * Appends at the right end; together with lGetAndPop, which pops from the left, the list
     * behaves as a first-in, first-out queue.
     */
    public void lPush(String key, Object value) {
        ListOperations<String, Object> list
                = tomatoRedisTemplate.opsForList();
        list.rightPush(key, value);
    }

    /**
     * Both indexes are inclusive, and negative indexes count from the end, so 0 and -1 return the
     * whole list.
     */
    public List<Object> lRange(String key, long start, long end) {
        ListOperations<String, Object> list
                = tomatoRedisTemplate.opsForList();
        return list.range(key, start, end);
    }

    /**
     * Returns null when the list is empty or missing.
     */
    public Object lGetAndPop(String key) {
        ListOperations<String, Object> list
                = tomatoRedisTemplate.opsForList();
        return list.leftPop(key);
    }

    public Long lLen(String key) {
        ListOperations<String, String> list
                = tomatoRedisTemplate.opsForList();
        return list.size(key);
    }

    /**
     * 集合添加
     */
    public Long add(String key, Object value) {
        SetOperations<String, Object> set = tomatoRedisTemplate.opsForSet();
        return set.add(key, value);
    }

    public Long add(String key, Object... value) {
        SetOperations<String, Object> set = tomatoRedisTemplate.opsForSet();
        return set.add(key, value);
    }

    /**
     * 集合大小
     */
    public Long size(String key) {
        SetOperations<String, Object> set = tomatoRedisTemplate.opsForSet();
        return set.size(key);
    }

    /**
     * 集合删除
     */
    public Long removeSet(String key, Object value) {
        SetOperations<String, Object> set = tomatoRedisTemplate.opsForSet();
        return set.remove(key, value);
    }

    /**
     * 获取集合的所有成员
     */
    public Set<Object> getMembers(String key) {
        SetOperations<String, Object> set = tomatoRedisTemplate.opsForSet();
        return set.members(key);
    }

    /**
     * 判断member元素是否是集合key的成员
     */
    public boolean isMember(String key, Object value) {
        SetOperations<String, Object> set = tomatoRedisTemplate.opsForSet();
        return set.isMember(key, value);
    }

    public void zAdd(String key, Object value, double score) {
        ZSetOperations<String, Object> zset = tomatoRedisTemplate.opsForZSet();
        zset.add(key, value, score);
    }

    /**
     * Both score bounds are inclusive, and members come back in ascending score order.
     */
    public Set<Object> rangeByScore(String key, double minScore, double maxScore) {
        ZSetOperations<String, Object> zset = tomatoRedisTemplate.opsForZSet();
        return zset.rangeByScore(key, minScore, maxScore);
    }

    public RedisTemplate getTomatoRedisTemplate() {
        return tomatoRedisTemplate;
    }

    public void expireKey(String key, Long time, TimeUnit timeUnit) {
        tomatoRedisTemplate.expire(key, time, timeUnit);
    }

    //获取过期时间
    public Long getExpire(final String key) {
        Long result = null;
        try {
            ValueOperations<Serializable, Long> operations = tomatoRedisTemplate.opsForValue();
            result = operations.getOperations().getExpire(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each call returns a lock object for the key from the registry; mutual exclusion comes from
     * Redis when tryLock is called.
     */
    public Lock getLock(String key) {
        return this.redisLockRegistry.obtain(key);
    }

    /**
     * A wait of zero makes this a single immediate attempt that returns false if another holder
     * has the lock.
     */
    public boolean tryLock(Lock lock) {
        return this.tryLock(lock, 0, TimeUnit.SECONDS);
    }

    public boolean tryLock(Lock lock, long time, TimeUnit unit) {
        try {
            return lock.tryLock(time, unit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers can still see it, and reports the attempt as failed.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Should only follow a successful tryLock on the same lock object.
     */
    public void unLock(Lock lock) {
        lock.unlock();
    }
}
