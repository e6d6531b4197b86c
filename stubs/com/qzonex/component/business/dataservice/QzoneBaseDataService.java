package com.qzonex.component.business.dataservice;

import com.qzonex.component.requestengine.request.Request;

/**
 * Stand-in for the host's data-service base. The host's request engine is not rebuilt: no
 * request is ever sent, so onTransFinished is never called here.
 */
public abstract class QzoneBaseDataService {

    protected void initDataService() {
    }

    protected void onTransFinished(Request req) {
    }
}
