package com.talrator.freegames.model;

/**
 * Ownership state of one store item as returned by the server.
 */
public class ProductOwnership {
    @h.f.b.x.a
    @h.f.b.x.c("is_owned")
    private boolean owned;
    /**
     * Boxed Integer, so null means the key was absent; unboxing it without a check throws.
     */
    @h.f.b.x.a
    @h.f.b.x.c("ready")
    private Integer ready;
    @h.f.b.x.a
    @h.f.b.x.c("product")
    private StoreItem product;

    public StoreItem getProduct() {
        return this.product;
    }

    public Integer getReady() {
        return this.ready;
    }

    public boolean isOwned() {
        return this.owned;
    }
}
