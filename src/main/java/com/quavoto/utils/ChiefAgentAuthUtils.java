package com.quavoto.utils;

import com.alibaba.fastjson.JSON;
import com.quavoto.dto.AuthChiefAgentUserDTO;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Resolves chief and agent tokens from the cache.
 */
public class ChiefAgentAuthUtils {

    /**
     * Reads the user cached under chief_agent_token:<token> and renews that key for 15 days.
     * Returns null when nothing is cached.
     */
    public static AuthChiefAgentUserDTO getUserInfoByTokenAndRenew(StringRedisTemplate stringRedisTemplate, String token) {
        String key = String.format("chief_agent_token:%s", token);
        String cacheJson = stringRedisTemplate.opsForValue().get(key);
        if (cacheJson == null) {
            return null;
        }
        stringRedisTemplate.expire(key, 15, TimeUnit.DAYS);
        return JSON.parseObject(cacheJson, AuthChiefAgentUserDTO.class);
    }
}
