/*
 * Guards handler methods that carry @BusinessTokenValidate on the method or its class by checking
 * the request's btoken header against Redis. handle reads the user JSON cached for the token, then
 * checks that the token stored under that user's id is this same token before handing the user to
 * AuthBusinessUserUtils. A request is rejected only by the ApiException thrown from handle, since
 * preHandle returns true on every path. afterCompletion clears the stored user after each request.
 */
package com.quavoto.interceptor;

import com.alibaba.fastjson.JSON;
import com.quavoto.dto.AuthBusinessUserDTO;
import com.quavoto.enums.ExceptionEnum;
import com.quavoto.exception.ApiException;
import com.quavoto.utils.AuthBusinessUserUtils;

import java.lang.reflect.Method;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class BusinessTokenValidateInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    private boolean isPreAuth(HandlerMethod handlerMethod) {
        Class<?> beanType = handlerMethod.getBeanType();
        Method method = handlerMethod.getMethod();
        // Either annotation is enough: one on the method or one on its class triggers the check.
        return method.getAnnotation(BusinessTokenValidate.class) != null
                || beanType.getAnnotation(BusinessTokenValidate.class) != null;
    }

    public boolean preHandle(
            HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        // Handlers that are not controller methods skip the check entirely.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        if (!isPreAuth(handlerMethod) || !handle(request, handlerMethod)) {
            return true;
        }

        return true;
    }

    @Override
    public void afterCompletion(
            HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) throws Exception {
        // Spring calls afterCompletion whether the handler returns or throws.
        AuthBusinessUserUtils.clear();
    }

    /**
     * Resolves the cached user for the token and requires the user's token link to still point to that token.
     */
    private boolean handle(HttpServletRequest request, HandlerMethod handlerMethod) {
        // A missing header gives a null token, which String.format writes as the text null in the
        // key.
        String token = request.getHeader("btoken");
        Object cacheJson = stringRedisTemplate.opsForValue().get(String.format("business_user_token:%s", token));
        if(Objects.isNull(cacheJson)){
            throw new ApiException(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID);
        }

        AuthBusinessUserDTO authBusinessUserDTO = JSON.parseObject(String.valueOf(cacheJson), AuthBusinessUserDTO.class);
        // This second lookup ties the token to the user's current link, so a token whose own entry
        // still exists is rejected once the user's id points to a different token.
        cacheJson = stringRedisTemplate.opsForValue().get(String.format("hscb.business.userId.token.rel:%s", authBusinessUserDTO.getId()));
        if(Objects.isNull(cacheJson) || !Objects.equals(token, String.valueOf(cacheJson))){
            throw new ApiException(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID);
        }

        AuthBusinessUserUtils.setUser(authBusinessUserDTO);
        return true;
    }

}
