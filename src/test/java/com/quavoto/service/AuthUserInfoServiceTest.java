/*
 * Drives AuthUserInfoService against live Redis and Elasticsearch to check how a user is found and
 * what is returned. A token lookup reads the cached user under the token key, refuses a missing or
 * frozen one, and fills in a derived nickname and avatar. A user-id lookup tries the token, then
 * the id cache, then the index, and the other lookups read the index only. The last test calls the
 * Feign client directly. Each test leaves Redis and the index empty through cleanUp.
 */
package com.quavoto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavoto.entity.UserInfo;
import com.quavoto.es.service.EsHighLevelService;
import com.quavoto.exception.UserAuthException;
import com.quavoto.service.feign.AuthUserServiceFeign;
import com.quavoto.utils.JsonResult;

import java.io.IOException;
import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class AuthUserInfoServiceTest {

    /**
     * Index that seedIndex fills and cleanUp deletes after every test.
     */
    private static final String INDEX = "item-tomato-user-summary";

    /**
     * Avatar expected when the user record carries no header image.
     */
    private static final String DEFAULT_AVATAR = "https://images.cdn-main.example/public/1701761435180485.png";

    @Autowired
    private AuthUserInfoService users;

    @Autowired
    private AuthUserServiceFeign feign;

    @Autowired
    private EsHighLevelService es;

    @Autowired
    private RestHighLevelClient client;

    @Autowired
    private StringRedisTemplate redis;

    @AfterEach
    void cleanUp() throws IOException {
        // Deletes every user cache key so that tokens and cached users written by one test cannot
        // answer lookups in the next.
        redis.delete(redis.keys("hscb.user.*"));
        // The lenient options let the delete pass for tests that never created the index.
        client.indices().delete(new DeleteIndexRequest(INDEX).indicesOptions(IndicesOptions.lenientExpandOpen()),
                RequestOptions.DEFAULT);
    }

    private void seedIndex() throws Exception {
        es.addDocs(INDEX, "userId", "[{\"userId\":7,\"mobile\":13800000007,\"status\":0,\"wxUnionId\":\"union-7\","
                + "\"inviteCode\":\"inv7\",\"level\":3,\"headerImg\":\"https://images.legacy-two.example/7.png\"}]");
        // Indexed documents only become searchable after a refresh, so without this the lookups
        // that follow could miss user 7.
        client.indices().refresh(new RefreshRequest(INDEX), RequestOptions.DEFAULT);
    }

    /**
     * Checking the status first makes a failed lookup fail on its status rather than on a null or
     * a cast error.
     */
    private UserInfo user(JsonResult result) {
        assertEquals(200, result.getStatus());
        return (UserInfo) result.getData();
    }

    @Test
    void tokenLookUpAsksForLoginRefusesFrozenAndRenewsAnActiveUser() {
        // With no cached user for the token, the service answers 401, and the throwing variant
        // raises its login message.
        assertEquals(401, users.getUserInfoByToken("ut1").getStatus());
        assertEquals("请先登录", assertThrows(UserAuthException.class, () -> users.getUserInfoThrowExcetion("ut1")).getMessage());

        redis.opsForValue().set("hscb.user.token-userInfo:ut1", "{\"userId\":1,\"mobile\":13812345678,\"status\":1}");
        // A cached user with status 1 is refused with 503 instead of being returned.
        assertEquals(503, users.getUserInfoByToken("ut1").getStatus());

        redis.opsForValue().set("hscb.user.token-wx-info:ut1", "{\"openId\":\"o1\",\"unionId\":\"u1\"}");
        redis.opsForValue().set("hscb.user.token-userInfo:ut1", "{\"userId\":1,\"mobile\":13812345678,\"status\":0,"
                + "\"headerImg\":\"http://images.legacy-one.example/1.png\"}");
        UserInfo user = users.getUserInfoThrowExcetion("ut1");
        // The nickname comes from the mobile's last four digits: 13812345678 ends in 5678.
        assertEquals("花粉5678", user.getNickName());
        // The http legacy host is replaced by the https CDN host, and the path is kept.
        assertEquals("https://images.cdn-main.example/1.png", user.getHeaderImg());
        // Both keys were written with no expiry, so a TTL above 1,209,600 seconds (14 days) shows
        // that the lookup set a new one on each.
        assertTrue(redis.getExpire("hscb.user.token-userInfo:ut1") > 14 * 24 * 3600);
        assertTrue(redis.getExpire("hscb.user.token-wx-info:ut1") > 14 * 24 * 3600);
    }

    @Test
    void userIdLookUpTriesTheTokenThenTheCacheThenTheIndex() throws Exception {
        redis.opsForValue().set("hscb.user.userId-token:1", "ut1");
        redis.opsForValue().set("hscb.user.token-userInfo:ut1", "{\"userId\":1,\"mobile\":13812345678,\"status\":0}");
        // The token leads to a cached user that has no header image, so the default avatar is
        // filled in.
        assertEquals(DEFAULT_AVATAR, user(users.getUserInfoByUserId(1L)).getHeaderImg());

        // a frozen token falls through to the cache, which is returned as stored
        redis.opsForValue().set("hscb.user.userId-token:2", "ut2");
        redis.opsForValue().set("hscb.user.token-userInfo:ut2", "{\"userId\":2,\"mobile\":13812345678,\"status\":1}");
        redis.opsForValue().set("hscb.user.userId-userInfo:2", "{\"userId\":2,\"mobile\":13812345678,\"status\":1}");
        // The null nickname shows that the id-cache entry comes back without the derived fields
        // and is not refused for its status.
        assertNull(user(users.getUserInfoByUserId(2L)).getNickName());

        seedIndex();
        // Only the index holds user 7, and its mobile 13800000007 gives the nickname ending 0007.
        assertEquals("花粉0007", user(users.getUserInfoByUserId(7L)).getNickName());
        JsonResult absent = users.getUserInfoByUserId(8L);
        assertEquals(500, absent.getStatus());
        assertEquals("用户信息不存在", absent.getMsg());
    }

    @Test
    void indexLookUpsByUnionIdMobileAndInviteCode() throws Exception {
        seedIndex();
        UserInfo byUnionId = user(users.getUserInfoByUnionId("union-7"));
        assertEquals(7L, byUnionId.getUserId());
        // The second legacy host is rewritten to the CDN host as well.
        assertEquals("https://images.cdn-main.example/7.png", byUnionId.getHeaderImg());
        assertEquals(7L, user(users.getUserInfoByMobile(13800000007L)).getUserId());
        // The upper-case code still finds the user stored with inv7.
        assertEquals(7L, user(users.getUserInfoByInviteCode("INV7")).getUserId());
        assertEquals(500, users.getUserInfoByUnionId("union-8").getStatus());
    }

    @Test
    void wxBaseAuthInfoByToken() {
        assertNull(users.getWxBaseAuthInfo("ut1"));
        redis.opsForValue().set("hscb.user.token-wx-info:ut1", "{\"openId\":\"o1\",\"unionId\":\"u1\"}");
        assertEquals("u1", users.getWxBaseAuthInfo("ut1").getUnionId());
    }

    @Test
    void feignClientReachesTheUserServiceThroughDiscovery() {
        // Data arrives as a Map, and small numbers come back as Integer, so the expected values
        // are int literals.
        assertEquals(1001, ((Map) feign.getUserInfoByUnionId("union-1001").getData()).get("userId"));
        assertEquals(1001, ((Map) feign.getUserInfoByUserId(1001L).getData()).get("userId"));
        assertEquals(1002, ((Map) feign.getUserInfoByMobile(13987654321L).getData()).get("userId"));
        assertEquals("abc1002", ((Map) feign.getUserInfoByInviteCode("abc1002").getData()).get("inviteCode"));
        JsonResult absent = feign.getUserInfoByUserId(1L);
        assertEquals(500, absent.getStatus());
        assertEquals("用户信息不存在", absent.getMsg());
    }
}
