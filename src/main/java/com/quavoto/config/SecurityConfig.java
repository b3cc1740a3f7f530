/*
 * Wires the library into the host's Spring context. The three guard interceptors are added to
 * Spring MVC in a fixed order: business, then supplier, then chief and agent. Feign clients are
 * enabled for com.quavoto.service.feign. It also defines a RedisTemplate and a RedisLockRegistry,
 * and both draw on the context's one RedisConnectionFactory.
 */
package com.quavoto.config;

import com.quavoto.interceptor.BusinessTokenValidateInterceptor;
import com.quavoto.interceptor.PreAuthChiefAndAgentInterceptor;
import com.quavoto.interceptor.SupplierTokenValidateInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registers what the library's parts need from the host's context: the three guards in Spring MVC,
 * the Feign client of tomato-user-service, the lock registry and the template of TomatoRedisService.
 */
@Configuration
@EnableFeignClients(basePackages = "com.quavoto.service.feign")
public class SecurityConfig implements WebMvcConfigurer {

    @Autowired
    private BusinessTokenValidateInterceptor businessTokenValidateInterceptor;

    @Autowired
    private SupplierTokenValidateInterceptor supplierTokenValidateInterceptor;

    @Autowired
    private PreAuthChiefAndAgentInterceptor preAuthChiefAndAgentInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so every interceptor sees every request, and preHandle runs
        // in this registration order; GuardsTest's "/open" call shows that a handler without the
        // annotations still passes.
        registry.addInterceptor(businessTokenValidateInterceptor);
        registry.addInterceptor(supplierTokenValidateInterceptor);
        registry.addInterceptor(preAuthChiefAndAgentInterceptor);
    }

    /**
     * String keys, so patterns match the keys as written; JSON values, so counters read back.
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // The default serializer covers values and hash entries as JSON; only plain keys are
        // switched to strings on the next line, so a key such as "a:b" is stored as exactly those
        // characters.
        template.setDefaultSerializer(new GenericJackson2JsonRedisSerializer());
        template.setKeySerializer(RedisSerializer.string());
        return template;
    }

    @Bean
    public RedisLockRegistry redisLockRegistry(RedisConnectionFactory redisConnectionFactory) {
        // RedisLockRegistry puts this registry key in front of each lock key, which keeps these
        // locks apart from the cache keys that share the same Redis.
        return new RedisLockRegistry(redisConnectionFactory, "tomato-lock");
    }
}
