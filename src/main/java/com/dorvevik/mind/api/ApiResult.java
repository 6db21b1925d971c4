package com.dorvevik.mind.api;

import java.io.Serializable;

/**
 * The answer to a comment: whether the app shows the thank-you page (first comment on an order).
 */
public class ApiResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean showSuccessPage;

    public boolean shouldShowSuccessPage() {
        return showSuccessPage;
    }
}
