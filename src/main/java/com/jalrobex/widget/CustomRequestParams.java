package com.jalrobex.widget;

import com.lidroid.xutils.http.RequestParams;

/**
 * Request parameters that carry the server method they call, and its project id, empty when none
 * was given.
 */
public class CustomRequestParams extends RequestParams {
    private String method;
    private String projectId = "";

    public CustomRequestParams(String method) {
        // The method is stored as given; null is not rejected.
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getProjectId() {
        return projectId;
    }
}
