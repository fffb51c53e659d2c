/*
 * Stands in for the gomobile binding's OpenConnectAuthChallenge: what the server asks before it
 * lets an OpenConnect endpoint in (a form to fill or a browser sign-in).
 */
package io.nekohasekai.libbox;

public final class OpenConnectAuthChallenge {
    String id = "";
    String banner = "";
    String message = "";
    String error = "";
    OpenConnectAuthForm form;
    OpenConnectBrowserRequest browser;

    OpenConnectAuthChallenge() {
    }

    public String getID() {
        return id;
    }

    public String getBanner() {
        return banner;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public OpenConnectAuthForm getForm() {
        return form;
    }

    public OpenConnectBrowserRequest getBrowser() {
        return browser;
    }
}
