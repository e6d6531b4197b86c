package com.tencent.component.plugin;

/**
 * Stand-in for the host's plug-in entry type: the host makes the plug-in, talks to it through
 * its DAO and opens the fragment that getFragment names.
 */
public abstract class Plugin {

    public abstract PluginDAO getDAO();

    public abstract String getFragment();
}
