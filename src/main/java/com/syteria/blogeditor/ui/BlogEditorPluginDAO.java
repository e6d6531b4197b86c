/*
 * Key-based data access for the plugin: delete always reports false, get always returns null, and
 * set reacts only to the application-start key when it comes with a Context.
 */
package com.syteria.blogeditor.ui;

import android.content.Context;

import com.tencent.component.plugin.PluginDAO;

public class BlogEditorPluginDAO extends PluginDAO
{

    public static final String DAO_APPLICATION_START   = "application_start";
    
    public BlogEditorPluginDAO() {
    }
    
    @Override
    public boolean delete(String daoKey) {
        return false;
    }

    @Override
    public Object get(String daoKey, Object object) {
        return null;
    }

    @Override
    public boolean set(String daoKey, Object object) {
        // Stays false on every path, including the application-start key with a Context, because
        // nothing below changes it.
        boolean handled = false;
        
        if (DAO_APPLICATION_START.equals(daoKey) && object != null && object instanceof Context) {
            Context context = (Context) object;
        }
        
        return handled;
    }

}
