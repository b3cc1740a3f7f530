/*
 * Boots a Spring Boot host that scans com.quavoto, so the library's configuration, guards and
 * services load into its context. It exposes four GET endpoints. Three of them carry a guard
 * annotation and return the user that guard's interceptor bound to the request thread, read back
 * through the matching utils holder. The fourth passes the optional "token" header to
 * AuthUserInfoService and returns that service's JsonResult as it stands.
 */
package com.quavoto.example;

import com.quavoto.dto.AuthBusinessUserDTO;
import com.quavoto.dto.AuthChiefAgentUserDTO;
import com.quavoto.dto.AuthSupplierUserDTO;
import com.quavoto.interceptor.BusinessTokenValidate;
import com.quavoto.interceptor.PreAuthChiefAndAgent;
import com.quavoto.interceptor.SupplierTokenValidate;
import com.quavoto.service.AuthUserInfoService;
import com.quavoto.utils.AuthBusinessUserUtils;
import com.quavoto.utils.AuthChiefAgentUserUtils;
import com.quavoto.utils.AuthSupplierUserUtils;
import com.quavoto.utils.JsonResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * A host of the library: scans com.quavoto and answers with the user each guard bound.
 */
@SpringBootApplication(scanBasePackages = "com.quavoto")
@RestController
public class ExampleApplication {

    @Autowired
    private AuthUserInfoService authUserInfoService;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @BusinessTokenValidate
    @GetMapping("/business/me")
    public AuthBusinessUserDTO business() {
        // ThreadLocal.get returns null when nothing was bound, so this answers null unless the
        // guard ran first for this request.
        return AuthBusinessUserUtils.getUser();
    }

    @SupplierTokenValidate
    @GetMapping("/supplier/me")
    public AuthSupplierUserDTO supplier() {
        return AuthSupplierUserUtils.getUser();
    }

    @PreAuthChiefAndAgent
    @GetMapping("/chief/me")
    public AuthChiefAgentUserDTO chief() {
        return AuthChiefAgentUserUtils.getUser();
    }

    @GetMapping("/user/me")
    public JsonResult user(@RequestHeader(value = "token", required = false) String token) {
        // The header is optional, so token is null when it is absent and the service alone decides
        // the answer.
        return authUserInfoService.getUserInfoByToken(token);
    }
}
