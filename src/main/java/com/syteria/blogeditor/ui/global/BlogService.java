/*
 * Lazily created process-wide data service. getInstance is synchronized, so concurrent first
 * callers share one instance, and the private constructor runs initDataService once.
 */
package com.syteria.blogeditor.ui.global;

import com.qzonex.component.business.dataservice.QzoneBaseDataService;
import com.qzonex.component.requestengine.request.Request;

public class BlogService extends QzoneBaseDataService {

    private static BlogService sInstance;

    public static synchronized BlogService getInstance() {
        if (sInstance == null) {
            sInstance = new BlogService();
        }
        return sInstance;
    }

    private BlogService() {
        initDataService();
    }

    @Override
    protected void onTransFinished(Request req) {
        super.onTransFinished(req);
    }
}
