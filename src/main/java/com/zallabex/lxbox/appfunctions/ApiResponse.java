/*
 * The reply of the assistant's getApiHelp and callApi functions (LxBoxAppFunctionService's
 * fetchStatus and requestApi): a status code and a body.
 */
package com.zallabex.lxbox.appfunctions;

import org.jetbrains.annotations.NotNull;

public final class ApiResponse {
    public final int status;
    @NotNull
    public final String body;
    public ApiResponse(int status, @NotNull String body) {
        this.status = status;
        this.body = body;
    }
    @Override
    public final boolean equals(Object o) {
        // Equal when both are the same object, or when o is an ApiResponse with the same status
        // and an equal body; null or any other type gives false.
        if (this != o) {
            if (o instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) o;
                if (status == response.status && body.equals(response.body)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // The hash is status times 31 plus the body's hash, built from the same two fields equals
        // compares; for example, status 200 gives 6200 before the body hash is added.
        int result = Integer.hashCode(status) * 31;
        return body.hashCode() + result;
    }
    @Override
    @NotNull public final String toString() {
        // The body goes in unquoted, so status 404 with body x prints as ApiResponse(status=404,
        // body=x).
        return "ApiResponse(status=" + this.status + ", body=" + this.body + ')';
    }
}
