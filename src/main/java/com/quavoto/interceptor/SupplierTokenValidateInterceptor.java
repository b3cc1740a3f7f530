/*
 * Guards handler methods carrying @SupplierTokenValidate by checking the request's stoken header
 * against Redis. handle reads the supplier user JSON cached for the token and requires the token
 * stored under that user's supplier id to be this same token. It then hands the user to
 * AuthSupplierUserUtils. Failures surface only as ApiException from handle, since preHandle
 * returns true on every path, and afterCompletion clears the stored user after each request.
 */
package com.quavoto.interceptor;

import com.alibaba.fastjson.JSON;
import com.quavoto.dto.AuthSupplierUserDTO;
import com.quavoto.enums.ExceptionEnum;
import com.quavoto.exception.ApiException;
import com.quavoto.utils.AuthSupplierUserUtils;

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
public class SupplierTokenValidateInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    private boolean isPreAuth(HandlerMethod handlerMethod) {
        Class<?> beanType = handlerMethod.getBeanType();
        Method method = handlerMethod.getMethod();
        return method.getAnnotation(SupplierTokenValidate.class) != null
                || beanType.getAnnotation(SupplierTokenValidate.class) != null;
    }

    public boolean preHandle(
            HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        // Handlers that are not controller methods pass through unchecked.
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
        AuthSupplierUserUtils.clear();
    }

    /**
     * Resolves the cached supplier user for the token and requires the supplier's token link to still point to that token.
     */
    private boolean handle(HttpServletRequest request, HandlerMethod handlerMethod) {
        // A missing header gives a null token, which is written as the text null in the formatted
        // key.
        String token = request.getHeader("stoken");
        Object cacheJson = stringRedisTemplate.opsForValue().get(String.format("supplier_token:%s", token));
        if(Objects.isNull(cacheJson)){
            throw new ApiException(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID);
        }

        AuthSupplierUserDTO authSupplierUserDTO = JSON.parseObject(String.valueOf(cacheJson), AuthSupplierUserDTO.class);
        // The link is keyed by supplier id, not by user, so only the token currently stored for
        // that supplier passes, and every other token for the same supplier is rejected.
        cacheJson = stringRedisTemplate.opsForValue().get(String.format("supplier_supplier_token:%s", authSupplierUserDTO.getSupplierId()));
        // The linked value here is a non-null string, so a null token can never equal it and fails
        // at this check.
        if(Objects.isNull(cacheJson) || !Objects.equals(token, String.valueOf(cacheJson))){
            throw new ApiException(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID);
        }

        AuthSupplierUserUtils.setUser(authSupplierUserDTO);
        return true;
    }
}
