/*
 * Plugin entry point that gives the host one BlogEditorPluginDAO, created with each plugin
 * instance, and names BlogEditorFragment as the fragment class to show.
 */
package com.syteria.blogeditor.ui;

import com.tencent.component.plugin.Plugin;
import com.tencent.component.plugin.PluginDAO;

public class BlogEditorPlugin extends Plugin
{

    private PluginDAO mDAO = new BlogEditorPluginDAO();
    
    @Override
    public PluginDAO getDAO() {
        return mDAO;
    }

    @Override
    public String getFragment() {
        return BlogEditorFragment.class.getName();
    }

}
