package com.ralririx.bit.download2;

/**
 * Settings bag with public getters and setters; strings default to null, ints to zero, booleans to
 * false.
 */
public class Config {
    private String host;
    private String path;
    private boolean enabled;
    private boolean secure;
    private String token;
    private String key;
    private String lang;
    private String mode;
    private String agent;
    private String region;
    private String query;
    private String prefix;
    private String origin;
    private String note;
    private String scope;
    private String root;
    private String title;
    private String label;
    private String name;
    private String summary;
    /**
     * No setter exists for ready, so isReady always returns false.
     */
    private boolean ready = false;
    private int priority;
    private int timeout;
    private int retryCount;
    /**
     * Limit has a setter but no getter.
     */
    private int limit;


    /**
     * Mode, lang, key and the other string settings pass through unchanged, including null or
     * empty values.
     */
    public String getTitle() {
        return title;
    }

    public void setLimit(int i) {
    this.limit=i;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean b) {
        this.enabled=b;
    }

    public void setTimeout(int i) {
        this.timeout=i;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSecure(boolean b) {
        this.secure=b;
    }

    public boolean isReady() {
        return ready;
    }

    public String getSummary() {
        return summary;
    }

    public void setRetryCount(int i) {
        this.retryCount = i;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public void setPriority(int i) {
        this.priority=i;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setName(String name) {
        this.name=name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getRoot() {
        return root;
    }

    public void setPrefix(String prefix) {
        this.prefix=prefix;
    }

    public String getName() {
        return name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setNote(String note) {
        this.note=note;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setKey(String key) {
        this.key=key;
    }

    public String getQuery() {
        return query;
    }

    public void setLang(String lang) {
        this.lang=lang;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getOrigin() {
        return origin;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getNote() {
        return note;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getKey() {
        return key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLang() {
        return lang;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getMode() {
        return mode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegion() {
        return region;
    }

    public int getPriority() {
        return priority;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getAgent() {
        return agent;
    }

    public String getToken() {
        return token;
    }
}
