package com.jalrenor.sysconf;

import java.io.File;

/**
 * Stand-in for the maker's system layout library: the folders of a product home, with only the
 * members that this module calls.
 */
public class SysLayout {

    private final File home;
    private final String serviceName;

    public SysLayout(File home, String serviceName) {
        this.home = home;
        this.serviceName = serviceName;
    }

    public File getProductVar() {
        return new File(home, "var");
    }

    public File getProductEtc() {
        return new File(getProductVar(), "etc");
    }

    public File getProductLog() {
        return new File(getProductVar(), "log");
    }

    public File getServiceEtc() {
        return new File(getProductEtc(), serviceName);
    }

    public File getServiceData() {
        return new File(new File(getProductVar(), "data"), serviceName);
    }

    public File getServiceWork() {
        return new File(new File(getProductVar(), "work"), serviceName);
    }

    public File getServiceBackup() {
        return new File(new File(getProductVar(), "backup"), serviceName);
    }
}
