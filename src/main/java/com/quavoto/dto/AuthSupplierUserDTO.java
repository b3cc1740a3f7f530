package com.quavoto.dto;

/**
 * The supplier user cached as JSON under supplier_token:<token>.
 */
public class AuthSupplierUserDTO {

    private Long supplierId;

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }
}
