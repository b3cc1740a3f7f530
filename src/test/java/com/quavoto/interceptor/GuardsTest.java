/*
 * Drives the three guards through MockMvc against TestApplication's endpoints, with tokens planted
 * in Redis. Each test writes the token cache key, and where the guard needs it a relation key
 * naming the user's current token, then calls an endpoint with the header btoken, stoken or
 * ca-token. It checks either the returned user JSON or the ApiException that escaped. cleanUp
 * deletes every key the tests write, and the tests also check that no user stays bound to the test
 * thread afterwards.
 */
package com.quavoto.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.quavoto.enums.ExceptionEnum;
import com.quavoto.exception.ApiException;
import com.quavoto.utils.AuthBusinessUserUtils;
import com.quavoto.utils.AuthChiefAgentUserUtils;
import com.quavoto.utils.AuthSupplierUserUtils;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringBootTest
class GuardsTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private StringRedisTemplate redis;

    private MockMvc mvc;

    @BeforeEach
    void setUp() {
        // Built from the full web context, so the interceptors that SecurityConfig registers run
        // on each request.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @AfterEach
    void cleanUp() {
        // The list must hold every key any test sets, or a cached user would leak into the next
        // test.
        redis.delete(Arrays.asList("business_user_token:bt1", "hscb.business.userId.token.rel:7",
                "supplier_token:st1", "supplier_supplier_token:5", "chief_agent_token:ct1"));
    }

    private void assertRefused(ExceptionEnum expected, RequestBuilder request) {
        // The interceptor's ApiException arrives wrapped, as the cause of the exception MockMvc
        // throws; the cast fails if any other cause arrives.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(request));
        ApiException cause = (ApiException) e.getCause();
        assertEquals(expected.getCode(), cause.getCode());
        assertEquals(expected.getMsg(), cause.getMessage());
    }

    @Test
    void businessTokenBindsItsUserUntilAnotherTokenTakesItsPlace() throws Exception {
        redis.opsForValue().set("business_user_token:bt1", "{\"id\":7}");
        // Marks bt1 as the current token of user 7, which the business guard requires.
        redis.opsForValue().set("hscb.business.userId.token.rel:7", "bt1");
        mvc.perform(get("/business").header("btoken", "bt1")).andExpect(jsonPath("$.id").value(7));
        // MockMvc runs the request on the test thread, so null here shows the holder was cleared
        // once the request completed.
        assertNull(AuthBusinessUserUtils.getUser());

        // The cache entry for bt1 remains, but user 7's current token is now bt2, so bt1 is
        // refused.
        redis.opsForValue().set("hscb.business.userId.token.rel:7", "bt2");
        assertRefused(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID, get("/business").header("btoken", "bt1"));
        // A request with no header at all is refused with the same 401.
        assertRefused(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID, get("/business"));
        mvc.perform(get("/open")).andExpect(content().string("open"));
    }

    @Test
    void supplierTokenMustBeTheSuppliersLatest() throws Exception {
        redis.opsForValue().set("supplier_token:st1", "{\"supplierId\":5}");
        redis.opsForValue().set("supplier_supplier_token:5", "st1");
        mvc.perform(get("/supplier").header("stoken", "st1")).andExpect(jsonPath("$.supplierId").value(5));

        redis.opsForValue().set("supplier_supplier_token:5", "st2");
        // A supplier token that is no longer the latest fails with the business code,
        // BUSINESS_USER_TOKEN_INVALID.
        assertRefused(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID, get("/supplier").header("stoken", "st1"));
    }

    @Test
    void chiefAgentTokenBindsAndRenewsAnActiveUserAndRefusesAFrozenOne() throws Exception {
        redis.opsForValue().set("chief_agent_token:ct1", "{\"status\":1}");
        // The cached JSON holds no token, so the "ct1" in the answer comes from the header.
        mvc.perform(get("/chief").header("ca-token", "ct1"))
                .andExpect(jsonPath("$.token").value("ct1")).andExpect(jsonPath("$.status").value(1));
        // The key was set with no expiry, so a remaining life above 14 days (1,209,600 seconds)
        // shows the 15-day renewal.
        assertTrue(redis.getExpire("chief_agent_token:ct1") > 14 * 24 * 3600);

        redis.opsForValue().set("chief_agent_token:ct1", "{\"status\":0}");
        // A status of 0 marks the account frozen and yields code 503.
        assertRefused(ExceptionEnum.USER_IS_FREEZE, get("/chief").header("ca-token", "ct1"));
        redis.delete("chief_agent_token:ct1");
        // Once the cache entry is gone, the same token gets 401.
        assertRefused(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID, get("/chief").header("ca-token", "ct1"));
    }

    @Test
    void aHandlerThatThrowsLeavesNoUserBoundToTheThread() {
        redis.opsForValue().set("business_user_token:bt1", "{\"id\":7}");
        redis.opsForValue().set("hscb.business.userId.token.rel:7", "bt1");
        redis.opsForValue().set("supplier_token:st1", "{\"supplierId\":5}");
        redis.opsForValue().set("supplier_supplier_token:5", "st1");
        redis.opsForValue().set("chief_agent_token:ct1", "{\"status\":1}");
        // All three headers are valid, so every guard binds its user before "/failing" throws.
        assertThrows(Exception.class, () -> mvc.perform(get("/failing")
                .header("btoken", "bt1").header("stoken", "st1").header("ca-token", "ct1")));
        assertNull(AuthBusinessUserUtils.getUser());
        assertNull(AuthSupplierUserUtils.getUser());
        assertNull(AuthChiefAgentUserUtils.getUser());
    }
}
