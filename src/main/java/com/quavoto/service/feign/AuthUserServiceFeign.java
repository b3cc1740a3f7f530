/*
 * Declares a Spring Cloud OpenFeign client for the "tomato-user-service" that fetches a user
 * record by union id, user id, mobile number or invite code. Each method sends one named query
 * parameter to its path and returns the response as a JsonResult.
 */
package com.quavoto.service.feign;

import com.quavoto.utils.JsonResult;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient("tomato-user-service")
public interface AuthUserServiceFeign {
    @RequestMapping(value="/user/getUserByUnionId")
    public JsonResult getUserInfoByUnionId(@RequestParam(value = "unionId") String unionId);

    @RequestMapping(value="/user/getUserByUserId")
    public JsonResult getUserInfoByUserId(@RequestParam(value = "userId") Long userId);

    /**
     * The mobile number is typed as Long, so values with a leading zero or a plus sign cannot be
     * passed as they are written.
     */
    @RequestMapping(value="/user/getUserByMobile")
    public JsonResult getUserInfoByMobile(@RequestParam(value="mobile") Long mobile);

    @RequestMapping(value="/user/getUserByInviteCode")
    public JsonResult getUserInfoByInviteCode(@RequestParam(value="inviteCode")String inviteCode);
}
