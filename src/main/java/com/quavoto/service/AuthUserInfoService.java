/*
 * Resolves user profiles from Redis session caches and from an Elasticsearch user index, and
 * normalises each profile before returning it. Token lookups read the token-keyed user entry,
 * reject missing or frozen accounts, and renew the session keys. User-id lookups try the user's
 * token first, then a user-id cache entry, then Elasticsearch. Union-id, mobile and invite-code
 * lookups go straight to Elasticsearch. Results are wrapped in JsonResult with status 200 on
 * success, and every Elasticsearch hit passes through handleUserInfo, which fills in a default
 * nickname and avatar and rewrites avatar hosts.
 */
package com.quavoto.service;

import com.quavoto.dto.WxBaseAuthInfo;
import com.quavoto.entity.UserInfo;
import com.quavoto.entity.UserInfoExtend;
import com.quavoto.es.service.EsHighLevelService;
import com.quavoto.exception.UserAuthException;
import com.quavoto.pojo.UserInfoBase;
import com.quavoto.service.feign.AuthUserServiceFeign;
import com.quavoto.utils.JsonResult;
import com.quavoto.utils.JsonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class AuthUserInfoService {

    private final static Logger log = LoggerFactory.getLogger(AuthUserInfoService.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private EsHighLevelService esHighLevelService;

    @Autowired
    private AuthUserServiceFeign authUserServiceFeign;

    /**
     * Treats any result other than status 200 with non-null data as an authentication failure and
     * throws with the result's message. The map-like data is turned into a UserInfo by writing it
     * to JSON and reading it back.
     */
    public UserInfo getUserInfoThrowExcetion(String token) {
        JsonResult result = getUserInfoByToken(token);
        if (result.getStatus() == 200 && result.getData() != null) {
            return JsonUtils.jsonToPojo(JsonUtils.objectToJson(result.getData()), UserInfo.class);
        }
        throw new UserAuthException(result.getMsg());
    }

    //token获取缓存中的user信息，并续期token相关缓存
    public JsonResult getUserInfoByToken(String token) {
        //根据token获取wx基础信息
        String wxKey = "hscb.user.token-wx-info:" + token;
        String wxAuth = stringRedisTemplate.opsForValue().get(wxKey);
        if (StringUtils.isBlank(wxAuth)) {
        }
        //获取USER信息
        String userKey = "hscb.user.token-userInfo:" + token;
        // The token-keyed user entry decides whether the session is valid; when it is blank the
        // method returns 401 before any key is renewed.
        String userAuth = stringRedisTemplate.opsForValue().get(userKey);
        if (StringUtils.isBlank(userAuth)) {
            return JsonResult.build(401, "请先登录");
        }
        UserInfo userInfo = JsonUtils.jsonToPojo(userAuth, UserInfo.class);
        //账号已经被冻结
        if (userInfo.getStatus() == UserInfoBase.StatusEnum.Frozen.ordinal()){
            return JsonResult.build(503,"您的账号已被冻结，请及时联系客服处理。");
        }
        userInfo = handleUserInfo(userInfo,UserInfo.class);
        // Renewing both keys on every successful read gives a sliding 15-day session; frozen and
        // missing sessions return earlier and are not renewed.
        stringRedisTemplate.expire(wxKey, 15, TimeUnit.DAYS);
        stringRedisTemplate.expire(userKey, 15, TimeUnit.DAYS);
        return JsonResult.ok(userInfo);
    }

    /**
     * 通过userId获取用户信息，优先通过该用户的token获取，其次读取userId缓存，最后从ES获取
     */
    public JsonResult getUserInfoByUserId(Long userId) {
        String tokenKey = "hscb.user.userId-token:" + userId;
        String token = stringRedisTemplate.opsForValue().get(tokenKey);
        if (StringUtils.isNotBlank(token)) {
            JsonResult tokenResult = getUserInfoByToken(token);
            // A token whose session has lapsed or is frozen does not end the lookup, because only
            // status 200 is returned here and anything else falls through to the user-id cache.
            if (tokenResult.getStatus() == 200) {
                return tokenResult;
            }
        }
        //通过userId获取UserInfoBase
        String userKey = "hscb.user.userId-userInfo:" + userId;
        String value = stringRedisTemplate.opsForValue().get(userKey);
        if (StringUtils.isNotBlank(value)) {
            // This cached value is returned as stored, without passing through handleUserInfo,
            // unlike the token and Elasticsearch paths.
            return JsonResult.ok(JsonUtils.jsonToPojo(value, UserInfo.class));
        }
        //ES获取
        JsonResult result = getUserInfoEsByUserId(userId);
        if (result.getStatus() != 200) {
            return result;
        }
        // The Elasticsearch hit has already been normalised as UserInfoExtend; normalising it
        // again as UserInfo changes nothing, because the defaults are only applied to blank
        // fields.
        UserInfo userInfo = JsonUtils.jsonToPojo(JsonUtils.objectToJson(result.getData()),UserInfo.class);
        userInfo = handleUserInfo(userInfo,UserInfo.class);
        return JsonResult.ok(userInfo);
    }

    /**
     * unionId获取user信息
     */
    public JsonResult getUserInfoByUnionId(String unionId) {
        JsonResult jsonResult = getUserInfoEsByUnionId(unionId);
        if (jsonResult.getStatus() != 200) {
            return jsonResult;
        }
        UserInfo userInfo = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), UserInfo.class);
        userInfo = handleUserInfo(userInfo,UserInfo.class);
        return JsonResult.ok(userInfo);
    }

    /**
     * Returns null when the token has no cached entry. Unlike getUserInfoByToken, this method does
     * not renew the key's expiry.
     */
    public WxBaseAuthInfo getWxBaseAuthInfo(String token) {
        WxBaseAuthInfo wxAuthInfo = null;
        String wxKey = "hscb.user.token-wx-info:" + token;
        String wxInfo = stringRedisTemplate.opsForValue().get(wxKey);
        if (StringUtils.isNotBlank(wxInfo)) {
            wxAuthInfo = JsonUtils.jsonToPojo(wxInfo, WxBaseAuthInfo.class);
        }
        return wxAuthInfo;
    }

    /**
     * 根据mobile获取用户信息
     */
    public JsonResult getUserInfoByMobile(Long mobile) {
        return getUserInfoEsByMobile(mobile);
    }

    /**
     * 根据邀请码获取用户信息
     */
    public JsonResult getUserInfoByInviteCode(String inviteCode) {
        // The code is lowercased before the exact-match term query, so the stored keyword must
        // match the lowercased form.
        return getUserInfoEsByInviteCode(inviteCode.toLowerCase());
    }

    /**
     * ES获取userInfo
     */
    public JsonResult getUserInfoEsByUserId(Long userId) {
        return getUserInfoEsByKey("userId", userId.toString());
    }

    /**
     * ES 获取userInfo
     */
    private JsonResult getUserInfoEsByInviteCode(String inviteCode) {
        return getUserInfoEsByKey("inviteCode.keyword", inviteCode);
    }

    /**
     * ES 获取userInfo
     */
    private JsonResult getUserInfoEsByUnionId(String unionId) {
        return getUserInfoEsByKey("wxUnionId.keyword", unionId);
    }

    /**
     * ES 获取userInfo
     */
    private JsonResult getUserInfoEsByMobile(Long mobile) {
        return getUserInfoEsByKey("mobile", mobile.toString());
    }

    /**
     * ES获取用户信息通用方法
     */
    private JsonResult getUserInfoEsByKey(String key, String value) {
        try {
            BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
            queryBuilder.should(QueryBuilders.termQuery(key, value));
            List<Map> resultList = esHighLevelService.searchByBuilder("item-tomato-user-summary", 1, 1, queryBuilder, null, null);
            if (resultList == null || resultList.isEmpty()) {
                return JsonResult.build(500, "用户信息不存在");
            }
            UserInfoExtend userInfoExtend = JsonUtils.jsonToPojo(JsonUtils.objectToJson(resultList.get(0)), UserInfoExtend.class);
            userInfoExtend = handleUserInfo(userInfoExtend,UserInfoExtend.class);
            return JsonResult.ok(userInfoExtend);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonResult.build(500, "用户信息查询异常");
    }

    /**
     * 处理用户基本信息：补全默认昵称、头像，并统一头像域名
     */
    private <T> T handleUserInfo(Object object, Class<T> beanType) {
        if (object == null) {
            return null;
        }
        // The JSON round trip copies any input type into UserInfoExtend. The final line copies the
        // result into the requested beanType, dropping properties that the target class lacks.
        UserInfoExtend userInfo = JsonUtils.jsonToPojo(JsonUtils.objectToJson(object),UserInfoExtend.class);
        Long mobile = userInfo.getMobile();
        if (StringUtils.isBlank(userInfo.getNickName())) {
            // The default nickname is a fixed prefix followed by the last four digits of the
            // mobile number; for example, a mobile number ending in 5678 gives the prefix followed
            // by 5678.
            userInfo.setNickName("花粉" + StringUtils.substring(mobile.toString(), mobile.toString().length() - 4, mobile.toString().length()));
        }
        if (StringUtils.isBlank(userInfo.getHeaderImg())) {
            userInfo.setHeaderImg("https://images.cdn-main.example/public/1701761435180485.png");
        } else {
            // Both the http and https forms of each of the two other image hosts are replaced with
            // the https form of the default host, so the path part of the URL stays unchanged.
            if (StringUtils.isNotBlank(userInfo.getHeaderImg()) && userInfo.getHeaderImg().contains("images.legacy-one.example")) {
                userInfo.setHeaderImg(userInfo.getHeaderImg().replace("http://images.legacy-one.example", "https://images.cdn-main.example").replace("https://images.legacy-one.example", "https://images.cdn-main.example"));
            }
            if (StringUtils.isNotBlank(userInfo.getHeaderImg()) && userInfo.getHeaderImg().contains("images.legacy-two.example")) {
                userInfo.setHeaderImg(userInfo.getHeaderImg().replace("http://images.legacy-two.example", "https://images.cdn-main.example").replace("https://images.legacy-two.example", "https://images.cdn-main.example"));
            }
        }
        return JsonUtils.jsonToPojo(JsonUtils.objectToJson(userInfo),beanType);
    }
}
