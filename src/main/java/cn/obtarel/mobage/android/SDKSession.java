/*
 * Holds the fields of one session response as strings, plus an Apache HttpClient Cookie, behind
 * package-level getters and setters that do no checks. Every field starts as null until its setter
 * is called.
 */
package cn.obtarel.mobage.android;

import org.apache.http.cookie.Cookie;

class SDKSession
{
    private String status;
    private String httpStatusCode;
    private String noBoot;
    private String message;
    private String initialURL;
    private String cacheUpdate;
    private Cookie cookie;

    @Override
    public String toString()
    {
        // Builds one comma-separated line for logging. Fields that were never set print as null,
        // the cookie prints through its own toString, and cacheUpdate is labelled cache_update.
        return "httpStatusCode=" + httpStatusCode
               + ",status=" + status
               + ",cookie=" + cookie
               + ",cache_update=" + cacheUpdate
               + ",noBoot=" + noBoot
               + ",message=" + message
               + ",initialURL=" + initialURL;
    }

    String getStatus()
    {
        return status;
    }

    void setStatus(String status)
    {
        this.status = status;
    }

    Cookie getCookie()
    {
        return cookie;
    }

    void setCookie(Cookie cookie)
    {
        this.cookie = cookie;
    }

    String getHttpStatusCode()
    {
        return httpStatusCode;
    }

    void setHttpStatusCode(String httpStatusCode)
    {
        this.httpStatusCode = httpStatusCode;
    }

    String getNoBoot()
    {
        return noBoot;
    }

    void setNoBoot(String noBoot)
    {
        this.noBoot = noBoot;
    }

    String getMessage()
    {
        return message;
    }

    void setMessage(String message)
    {
        this.message = message;
    }

    String getInitialURL()
    {
        return initialURL;
    }

    void setInitialURL(String initialURL)
    {
        this.initialURL = initialURL;
    }

    String getCacheUpdate()
    {
        return cacheUpdate;
    }

    void setCacheUpdate(String cacheUpdate)
    {
        this.cacheUpdate = cacheUpdate;
    }

}
