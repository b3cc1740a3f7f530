/*
 * Guards handler methods that carry @PreAuthChiefAndAgent on the method or its class by resolving
 * the ca-token header through ChiefAgentAuthUtils against Redis. handle throws ApiException for an
 * unknown token or a frozen account. Otherwise it records the token on the user and stores the
 * user in AuthChiefAgentUserUtils. preHandle returns true on every path, and afterCompletion
 * clears the stored user when each request ends.
 */
package com.quavoto.interceptor;

import com.quavoto.dto.AuthChiefAgentUserDTO;
import com.quavoto.enums.ExceptionEnum;
import com.quavoto.exception.ApiException;
import com.quavoto.utils.AuthChiefAgentUserUtils;
import com.quavoto.utils.ChiefAgentAuthUtils;

import java.lang.reflect.Method;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class PreAuthChiefAndAgentInterceptor extends HandlerInterceptorAdapter {

    /**
     * The qualifier selects the Redis bean named stringRedisTemplate, which is passed to
     * ChiefAgentAuthUtils for each token lookup.
     */
    @Qualifier("stringRedisTemplate")
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    private boolean isPreAuth(HandlerMethod handlerMethod) {
        Class<?> beanType = handlerMethod.getBeanType();
        Method method = handlerMethod.getMethod();
        return method.getAnnotation(PreAuthChiefAndAgent.class) != null
                || beanType.getAnnotation(PreAuthChiefAndAgent.class) != null;
    }

    public boolean preHandle(
            HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        // Because of the short-circuit, handle runs only for annotated handlers, and it signals
        // failure by throwing rather than by returning false.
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
        AuthChiefAgentUserUtils.clear();
    }

    private boolean handle(HttpServletRequest request, HandlerMethod handlerMethod) {
        String token = request.getHeader("ca-token");

        AuthChiefAgentUserDTO userInfo = ChiefAgentAuthUtils.getUserInfoByTokenAndRenew(stringRedisTemplate, token);
        // The null check comes before getStatus, so an unresolved token fails with the token error
        // instead of a NullPointerException.
        if(Objects.isNull(userInfo)){
            throw new ApiException(ExceptionEnum.BUSINESS_USER_TOKEN_INVALID);
        }
        // status 0 marks a frozen account
        if(userInfo.getStatus() == 0){
            throw new ApiException(ExceptionEnum.USER_IS_FREEZE);
        }
        // The header value is copied onto the user, so the stored user carries the token it was
        // resolved from.
        userInfo.setToken(token);
        AuthChiefAgentUserUtils.setUser(userInfo);
        return true;
    }
}
