package com.tencent.component.plugin;

/**
 * Stand-in for the host's key/value channel into a plug-in.
 */
public abstract class PluginDAO {

    public abstract Object get(String daoKey, Object object);

    public abstract boolean set(String daoKey, Object object);

    public abstract boolean delete(String daoKey);
}
