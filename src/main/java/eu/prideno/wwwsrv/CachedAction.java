package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;

/**
 * The lines of an @sact block, stored under the hash of its file and scope.
 */
public class CachedAction {

    private StringList message;
    private String path;
    private String scope;
    private StringList code;
    private String key;
    private String hash;

    public void setMessage(StringList message) {
        this.message = message;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public StringList getCode() {
        return code;
    }

    public void setCode(StringList code) {
        this.code = code;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
