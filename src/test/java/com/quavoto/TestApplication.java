/*
 * Hosts the tests. @SpringBootApplication scans its own package com.quavoto and everything below
 * it, so the library beans load as they would in a service. Each guard protects one endpoint that
 * returns the user it bound. "/failing" carries all three guards and then throws, while "/open"
 * carries none.
 */
package com.quavoto;

import com.quavoto.dto.AuthBusinessUserDTO;
import com.quavoto.dto.AuthChiefAgentUserDTO;
import com.quavoto.dto.AuthSupplierUserDTO;
import com.quavoto.interceptor.BusinessTokenValidate;
import com.quavoto.interceptor.PreAuthChiefAndAgent;
import com.quavoto.interceptor.SupplierTokenValidate;
import com.quavoto.utils.AuthBusinessUserUtils;
import com.quavoto.utils.AuthChiefAgentUserUtils;
import com.quavoto.utils.AuthSupplierUserUtils;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The tests' host: scans com.quavoto as a service does, with one endpoint behind each guard.
 */
@SpringBootApplication
@RestController
public class TestApplication {

    @BusinessTokenValidate
    @GetMapping("/business")
    public AuthBusinessUserDTO business() {
        return AuthBusinessUserUtils.getUser();
    }

    @SupplierTokenValidate
    @GetMapping("/supplier")
    public AuthSupplierUserDTO supplier() {
        return AuthSupplierUserUtils.getUser();
    }

    @PreAuthChiefAndAgent
    @GetMapping("/chief")
    public AuthChiefAgentUserDTO chief() {
        return AuthChiefAgentUserUtils.getUser();
    }

    @BusinessTokenValidate
    @SupplierTokenValidate
    @PreAuthChiefAndAgent
    @GetMapping("/failing")
    public String failing() {
        // All three interceptors have bound their users before this runs, so GuardsTest can check
        // that each holder is emptied even when the handler fails.
        throw new IllegalStateException("failed after the guards bound their users");
    }

    @GetMapping("/open")
    public String open() {
        // Has no guard annotation, so it answers without any token header.
        return "open";
    }
}
